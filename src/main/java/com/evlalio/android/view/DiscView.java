/*
 * Lets the user pick an adapter item by spinning a strip of icons laid along one side, while a
 * partly visible disc beside it turns in step and shows a pointer and labels for each slot. Drags
 * scroll the strip directly. Flings and taps on unselected items drive a Scroller through
 * FlingRunnable, which reposts itself each frame and feeds per-frame deltas to scrollByDelta. All
 * selection state comes from the strip's scroll offset: updateSelection turns it into scrollPos,
 * scrollRemainder and selectedIndex, which both children's onDraw and the hit tests in onDown
 * read. Every strip scroll redraws the dial. onDown's disc hit test relies on outerRadius,
 * angleStep and rotation as left by the dial's latest draw.
 */
package com.evlalio.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.evlalio.android.ResourceHelper;
import com.evlalio.android.adapter.IconListAdapter;
import com.evlalio.core.Face;
import com.evlalio.core.Numbers;
import com.evlalio.core.Rotation;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.atan2;
import static java.lang.Math.toRadians;

/**
 * An intuitive {@link android.widget.Adapter Adapter} visual representation used for selecting items from the underlying {@code Adapter}.
 *
 */
public class DiscView extends FriendAdapterView<IconListAdapter> implements GestureDetector.OnGestureListener
{
    /**
     * Default item size.
     */
    private int itemSize = ResourceHelper.dpToPx(TypedValue.COMPLEX_UNIT_DIP, 48);

    /**
     * Default margin between disc and pointer.
     */
    private int pointerGap = ResourceHelper.dpToPx(TypedValue.COMPLEX_UNIT_DIP, 1);

    /**
     * Default distance between the pointer end and the labels.
     */
    private int pointerLength = ResourceHelper.dpToPx(TypedValue.COMPLEX_UNIT_DIP, 10);

    /**
     * Default gap between items.
     */
    private int itemSpacing = ResourceHelper.dpToPx(TypedValue.COMPLEX_UNIT_DIP, 5);

    /**
     * Default margin between disc and side of the view.
     */
    private int dialMargin = ResourceHelper.dpToPx(TypedValue.COMPLEX_UNIT_DIP, 19);

    /**
     * By default the list of items is on the left side of the view with the disc on the right side.
     * {@linkplain Face#RIGHT Right}, {@linkplain Face#TOP top}, and {@linkplain Face#BOTTOM bottom} are the other options.
     */
    private Face side = Face.LEFT;


    /**
     * The dial and indicator colors apply only when the matching bitmap is null; pointerColor
     * colors every pointer line.
     */
    private int dialFillColor = Color.LTGRAY;
    private int dialStrokeColor = Color.WHITE;
    private int pointerColor = Color.DKGRAY;
    private int indicatorFillColor = Color.WHITE;
    private int indicatorStrokeColor = Color.DKGRAY;
    private int highlightColor = Color.YELLOW;

    /**
     * Typeface, color and size for the title (primary) and subtitle (secondary) drawn beside each
     * pointer; the sizes also feed the dial's angular step.
     */
    private Typeface primaryTypeface = Typeface.DEFAULT_BOLD;
    private Typeface secondaryTypeface = Typeface.DEFAULT;
    private int primaryTextColor = Color.BLACK;
    private int secondaryTextColor = Color.DKGRAY;
    private int primaryTextSize = ResourceHelper.dpToPx(TypedValue.COMPLEX_UNIT_SP, 14);
    private int secondaryTextSize = ResourceHelper.dpToPx(TypedValue.COMPLEX_UNIT_SP, 13);

    /**
     * Created during field initialization, after the superclass constructor has supplied the
     * context; it routes touch events to the OnGestureListener methods below.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), this);

    /*
     * The bitmap to use when drawing the dial; plain circles are drawn when it is null.
     */
    private Bitmap dialBackground;

    /*
     * The bitmap to use when drawing the selection indicator.
     */
    private Bitmap indicatorBitmap;


    /**
     * One runnable serves both flings and tap-driven smooth scrolls, so starting either one
     * restarts the shared Scroller and replaces the motion in progress.
     */
    private final FlingRunnable flinger = new FlingRunnable();

    /**
     * Both widen the strip in onLayout beyond itemSize; itemOffset also shifts each icon across
     * the strip in ItemsView.onDraw.
     */
    private int itemOffset = 0;
    private int innerPadding = 0;
    /**
     * Assigned only in updateSelection, from the strip's scroll offset.
     */
    private int selectedIndex;
    private int scrollPos;

    /**
     * Computed from side at field initialization; changing side later does not update it by
     * itself.
     */
    private boolean horizontal = side == Face.TOP || side == Face.BOTTOM;
    /**
     * Stays false until init has added both children, which gates the refresh in requestLayout.
     */
    private boolean laidOut = false;
    private boolean scrollAborted;
    /**
     * The slot index onDown found for the current touch, or -1 when the touch hit neither the
     * strip nor the disc; onSingleTapUp acts on it.
     */
    private int pressedIndex;
    private int scrollRemainder;
    /**
     * onDown sets this to the opposite of its strip test, so it is true when the touch lands on
     * the dial's side.
     */
    private boolean touchOnDial;
    /**
     * When false, tapping a non-selected item clicks it at once as well as scrolling it into
     * place; when true the tap only scrolls.
     */
    private boolean tapSelects;

    private boolean scrollable = true;

    /**
     * Constructor for inflation by layout engine.
     *
     * @param context the context with which to work.
     * @param attrs the attributes used to configure this view.
     */
    public DiscView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    /**
     * Constructor for inflation by layout engine, with support for inline style.
     *
     * @param context the context with which to work.
     * @param attrs the attributes used to configure this view.
     */
    public DiscView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Adds the dial at index 0 and the strip at index 1 without requesting a layout, then marks
     * the view ready for requestLayout's refresh.
     */
    private void init()
    {
        addViewInLayout(dialView, 0, generateDefaultLayoutParams());
        addViewInLayout(listView, 1, generateDefaultLayoutParams());
        setBackgroundColor(Color.GRAY);
        laidOut = true;
    }

    /**
     * Derives scrollPos, scrollRemainder and selectedIndex from listView's scroll offset along the
     * active axis. With an empty adapter only scrollPos is taken.
     */
    private void updateSelection()
    {
        scrollPos = horizontal ? listView.getScrollX() : listView.getScrollY();
        int count = getCount();
        // Returning early avoids a zero divisor in the modulo below, which would throw
        // ArithmeticException.
        if (count == 0) return;
        int size = itemSize + itemSpacing;
        // Java's % keeps the sign of scrollPos, so the result lies strictly between -(count *
        // size) and count * size; with count 4 and size 53, scrollPos 500 gives 76 and -250 gives
        // -38.
        scrollRemainder = scrollPos % (count * size);
        // Negative remainders round down and wrap from the end of the list, as positive ones
        // count whole slots. For example, with size 53 and count 4: remainder 130 gives 130 / 53
        // = 2; -30 gives -1 + 4 = 3; -100 gives -2 + 4 = 2. The min() keeps the result at most
        // count - 1.
        selectedIndex = Numbers.min(count - 1, scrollRemainder >= 0 ? scrollRemainder / size : (scrollRemainder + 1) / size - 1 + count);
    }

    @Override
    protected final void onSelectionReset()
    {
    }

    @Override
    public View getSelectedView()
    {
        return null;
    }

    /**
     * <p>Spins through the items in the adapter with a fling or a smooth scroll.</p>
     */
    private final class FlingRunnable implements Runnable
    {
        /**
         * Scroller positions are absolute, so lastOffset keeps the previous frame's position and
         * run turns each new position into a delta.
         */
        private Scroller scroller;
        private int lastOffset;

        public FlingRunnable()
        {
            scroller = new Scroller(getContext());
        }

        /**
         * Drops any queued frame so a restart does not leave this runnable posted twice and
         * running twice per frame.
         */
        private void unschedule()
        {
            removeCallbacks(this);
        }

        private void stopScroller()
        {
            scroller.forceFinished(true);
        }

        /**
         * onDown calls this so a touch catches a spinning disc.
         */
        public final void stop()
        {
            removeCallbacks(this);
            stopScroller();
        }

        public final void fling(int velocity)
        {
            if (velocity != 0)
            {
                unschedule();

                // A negative velocity starts at Integer.MAX_VALUE and a positive one at 0, so the
                // fling always has the whole 0 to Integer.MAX_VALUE range in its direction and the
                // bounds never cut it short.
                lastOffset = (velocity < 0) ? Integer.MAX_VALUE : 0;
                if (horizontal)
                    scroller.fling(lastOffset, 0, velocity, 0, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
                else
                    scroller.fling(0, lastOffset, 0, velocity, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);

                post(this);
            }
        }

        public final void smoothScrollBy(int distance)
        {
            if (distance != 0)
            {
                unschedule();

                // startScroll begins at 0 and moves by distance over scrollDuration, so deltas are
                // measured from 0.
                lastOffset = 0;
                if (horizontal)
                    scroller.startScroll(0, 0, distance, 0, scrollDuration);
                else
                    scroller.startScroll(0, 0, 0, distance, scrollDuration);

                post(this);
            }
        }

        public final void run()
        {
            // With no items there is nothing to scroll, and the loop ends without reposting.
            if (itemCount == 0)
            {
                stopScroller();
                return;
            }

            // Cleared before scrolling so the check below sees only an abort raised during this
            // frame.
            scrollAborted = false;
            int offset;
            // computeScrollOffset advances the scroller to the current time and reports whether it
            // is still moving; the position it sets is read right after.
            boolean isActive = scroller.computeScrollOffset();
            if (horizontal)
            {
                offset = scroller.getCurrX() - lastOffset;
            }
            else
            {
                offset = scroller.getCurrY() - lastOffset;
            }

            // For example, lastOffset 100 and getCurrY 130 scroll the strip by 30 this frame.
            scrollByDelta(offset);

            if (isActive && !scrollAborted)
            {
                lastOffset = horizontal ? scroller.getCurrX() : scroller.getCurrY();
                post(this);
            }
            else
            {
                stopScroller();
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent event)
    {
        // Halting any fling first keeps selectedIndex and scrollRemainder still while the touch is
        // hit-tested against them.
        flinger.stop();
        int x = (int) event.getX(), y = (int) event.getY();

        boolean onDial;
        // onDial is true when the touch falls on the strip's side of the strip's inner edge; the
        // default case covers LEFT.
        switch (side)
        {
            case TOP:
                onDial = y < listView.getBottom();
                break;
            case BOTTOM:
                onDial = y > listView.getTop();
                break;
            case RIGHT:
                onDial = x > listView.getLeft();
                break;
            default:
                onDial = x < listView.getRight();
                break;
        }

        touchOnDial = !onDial;

        int selIndex = -1, count;
        int size = itemSize + itemSpacing;

        if (onDial)
        {
            // One slot is taken from the strip's length before halving, on either axis.
            int scrollOff = ((horizontal ? listView.getWidth() : listView.getHeight()) - size) >> 1;
            // Subtracting the fraction of a slot already scrolled, rounded down as in
            // updateSelection, puts scrollOff at the start of the selected slot.
            scrollOff -= (scrollRemainder % size + size) % size;
            // The touch, in the strip's own coordinates.
            int absPos;
            if (horizontal)
            {
                absPos = x - listView.getLeft();
            }
            else
            {
                absPos = y - listView.getTop();
            }
            count = getCount();
            // itemsSize is one full cycle of items, and positions are reduced modulo it so slot
            // indices wrap around.
            int itemsSize = count * size;

            // Touch at or after the start of the selected slot counts slots forward. With size 53,
            // count 4, strip length 400 and scrollRemainder 0, scrollOff is 173; a touch at 250
            // gives modPos 77 and index 1 from selectedIndex 0, and 236 % 212 = 24, so index 0,
            // from selectedIndex 3.
            if (absPos >= scrollOff)
            {
                int modPos = selectedIndex * size - scrollOff + absPos;
                selIndex = (modPos % itemsSize) / size;
            }
            else
            {
                // A touch before the selected slot counts whole extra slots back, and one more is
                // subtracted for the slot touched. With scrollOff 173 and a touch at 100, modPos
                // is 73 / 53 = 1, so selectedIndex 3 gives 1 and selectedIndex 0 wraps to 0 + 4 -
                // 1 - 1 = 2.
                int modPos = (scrollOff - absPos) % itemsSize / size;
                if (selectedIndex > modPos)
                    selIndex = selectedIndex - modPos - 1;
                else
                    selIndex = selectedIndex + count - modPos - 1;
            }
        }
        else
        {
            // center is in the dial's own coordinates, so the dial's left and top are added to
            // compare it with the touch in this view's coordinates.
            int radius = dialView.outerRadius;
            int dx = x - dialView.center.x - dialView.getLeft();
            int dy = y - dialView.center.y - dialView.getTop();

            // Touches outside the disc leave selIndex at -1.
            if (Math.sqrt(dx * dx + dy * dy) <= radius)
            {
                double axisAngle, touchAngle;
                // touchAngle runs from -PI/2 to PI/2 away from the axis through the center at
                // right angles to the strip; its sign tells which side of that axis the touch is
                // on.
                if (horizontal)
                {
                    axisAngle = PI / 2;
                    touchAngle = atan2(abs(y - dialView.getTop() - dialView.center.y), dialView.center.x - x + dialView.getLeft()) - axisAngle;
                }
                else
                {
                    axisAngle = 0;
                    touchAngle = atan2(y - dialView.getTop() - dialView.center.y, abs(dialView.center.x - x + dialView.getLeft())) - axisAngle;
                }
                double sign = Math.signum(touchAngle);
                double bias = dialView.angleStep / 2;

                double direction = side == Face.LEFT || side == Face.BOTTOM ? -1 : +1;
                // Takes away the dial's current turn, with direction flipping it for LEFT and
                // BOTTOM, then adds half a step to the magnitude before truncating, which rounds
                // to the nearest slot and keeps the sign. If the subtracted term is 0, angleStep
                // 0.3 and touchAngle 0.4 give (0.4 + 0.15) / 0.3 = 1.83, so index 1.
                int index = (int) ((abs(touchAngle - (axisAngle + toRadians(dialView.rotation)) * direction) + bias) * sign / dialView.angleStep);

                count = getCount();
                // After this |index| is below count, so one add or subtract below brings selIndex
                // into 0 to count - 1; count 5, selectedIndex 4 and index 2 give 6, then 1.
                if (abs(index) >= count) index %= count;
                selIndex = selectedIndex + index;
                if (selIndex < 0)
                    selIndex += count;
                else if (selIndex >= count) selIndex -= count;
            }
        }

        pressedIndex = selIndex;
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event)
    {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event)
    {
        boolean handled = false;

        // A press that hit neither the strip nor the disc is left unhandled.
        if (pressedIndex >= 0)
        {
            // Tapping the item already under the pointer clicks it without scrolling.
            if (pressedIndex == selectedIndex)
            {
                performItemClick(this, pressedIndex, adapter.getItemId(pressedIndex));
            }
            else
            {
                if (touchOnDial)
                {
                    // sign is +1 when the touch lies past the dial's midpoint along the strip's
                    // axis and -1 before it, which picks the spin direction.
                    int sign = (int) Math.signum(
                            horizontal ? event.getX() - dialView.getWidth() / 2
                                    : event.getY() - dialView.getHeight() / 2);

                    // jump is the number of slots to travel in that direction, wrapping past the
                    // ends; with count 5 and selectedIndex 1, pressedIndex 3 gives 2 for a
                    // positive sign and 5 - 2 = 3 for a negative one.
                    int jump = sign > 0
                            ? pressedIndex > selectedIndex ? pressedIndex - selectedIndex : getCount() - (selectedIndex - pressedIndex)
                            : pressedIndex > selectedIndex ? getCount() - (pressedIndex - selectedIndex) : selectedIndex - pressedIndex;

                    int delta = itemSize + itemSpacing;
                    // Each slot is delta pixels of strip scroll, so diff is the signed scroll that
                    // brings the pressed item under the pointer; a touch exactly at the midpoint
                    // gives sign 0 and no scroll.
                    int diff = jump * sign * delta;
                    if (horizontal)
                        flinger.smoothScrollBy(diff);
                    else
                        flinger.smoothScrollBy(diff);
                }
                else
                {
                    // A tap on the strip scrolls by the tap coordinate minus half the strip's
                    // length, moving the tapped spot toward the middle.
                    if (horizontal)
                        flinger.smoothScrollBy((int) (event.getX() - listView.getWidth() / 2));
                    else
                        flinger.smoothScrollBy((int) (event.getY() - listView.getHeight() / 2));
                }

                if (!tapSelects)
                {
                    performItemClick(this, pressedIndex, adapter.getItemId(pressedIndex));
                }
            }
            handled = true;
        }

        return handled;
    }

    @Override
    public void onLongPress(MotionEvent event)
    {
    }

    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY)
    {
        // Stops an enclosing parent from taking over the gesture once dragging starts.
        getParent().requestDisallowInterceptTouchEvent(true);

        // GestureDetector reports distance as the previous position minus the current one, so
        // scrolling by it moves the strip with the finger; the scroll also fires
        // ItemsView.onScrollChanged, which redraws the dial.
        if (horizontal)
            listView.scrollBy((int) distanceX, 0);
        else
            listView.scrollBy(0, (int) distanceY);

        // Unlike scrollByDelta, this path refreshes the selection but does not call
        // notifyScrolled.
        updateSelection();

        invalidate();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
    {
        // Velocities are negated because a downward or rightward fling must lower the scroll
        // offset, matching the sign onScroll uses.
        if (horizontal)
            flinger.fling((int) -velocityX);
        else
            flinger.fling((int) -velocityY);
        return true;
    }


    public boolean onTouchEvent(MotionEvent event)
    {
        // GestureDetector has no callback for a lifted or cancelled pointer, so onTouchReleased is
        // called here after the detector has seen the event.
        boolean ret = gestureDetector.onTouchEvent(event);

        switch (event.getAction())
        {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                onTouchReleased();
        }

        return ret;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Left and right D-pad keys are reported unhandled so they pass on to other handlers;
        // every other key goes to the superclass.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void setSelection(int i)
    {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // Child bounds are relative to this view, so the right and bottom edges come from its size
        // minus padding.
        int childLeft = getPaddingLeft();
        int childTop = getPaddingTop();
        int childRight = right - left - getPaddingRight();
        int childBottom = bottom - top - getPaddingBottom();

        // The strip takes itemSize + innerPadding + itemOffset on the chosen side and the dial
        // takes the rest; on LEFT with no padding, itemSize 144 and the other two 0, the strip
        // spans x 0 to 144 and the dial 144 to the right edge.
        switch (side)
        {
            case TOP:
                int listBottom = childTop + itemSize + innerPadding + itemOffset;
                listView.layout(childLeft, childTop, childRight, listBottom);
                dialView.layout(childLeft, listBottom, childRight, childBottom);
                break;
            case RIGHT:
                int listLeft = childRight - itemSize - innerPadding - itemOffset;
                listView.layout(listLeft, childTop, childRight, childBottom);
                dialView.layout(childLeft, childTop, listLeft, childBottom);
                break;
            case BOTTOM:
                listBottom = childBottom - itemSize - innerPadding - itemOffset;
                listView.layout(childLeft, listBottom, childRight, childBottom);
                dialView.layout(childLeft, childTop, childRight, listBottom);
                break;
            default:
                int listRight = childLeft + itemSize + innerPadding + itemOffset;
                listView.layout(childLeft, childTop, listRight, childBottom);
                dialView.layout(listRight, childTop, childRight, childBottom);
                break;
        }

        super.onLayout(changed, left, top, right, bottom);

        // Recomputing after every layout keeps the dial and hit tests in line with the strip's
        // current scroll.
        updateSelection();
    }

    public void requestLayout()
    {
        // blockLayoutRequests, from the superclass, suppresses both the request and the refresh.
        if (!blockLayoutRequests)
        {
            super.requestLayout();
            // requestLayout can be called before init finishes, while listView and dialView may
            // still be null; laidOut skips the refresh until both children are in place.
            if (laidOut)
            {
                updateSelection();
                listView.invalidate();
                dialView.invalidate();
            }
        }
    }

    protected final void scrollByDelta(int diff)
    {
        if (itemCount == 0) return;
        {
            if (horizontal)
                listView.scrollBy(diff, 0);
            else
                listView.scrollBy(0, diff);

            updateSelection();
            notifyScrolled();

            // scrollBy fires onScrollChanged only when the position changes; this direct call
            // makes the dial redraw on every frame, zero-delta ones included.
            listView.onScrollChanged(0, 0, 0, 0);
        }
    }

    protected final class ItemsView extends View
    {
        private Rect itemBounds = new Rect();

        public ItemsView(Context context)
        {
            super(context);
            setBackgroundColor(Color.LTGRAY);
        }

        /**
         * Bitmap icons are scaled into the slot with drawBitmap, other drawables get the slot as
         * bounds, and a null icon leaves the slot empty.
         */
        private static void drawItem(Canvas canvas, Drawable icon, Rect itemBounds)
        {
            if (icon instanceof BitmapDrawable)
                canvas.drawBitmap(((BitmapDrawable) icon).getBitmap(), null, itemBounds, null);
            else if (icon != null)
            {
                icon.setBounds(itemBounds);
                icon.draw(canvas);
            }
        }

        @Override
        protected final void onDraw(Canvas canvas)
        {
            IconListAdapter a = getAdapter();

                int unitSize = itemSize + itemSpacing;

                if (horizontal)
                {
                    // The canvas is already shifted by the view's scroll, so adding scrollPos maps
                    // the visible window into content coordinates.
                    int lastX = scrollPos + getWidth();
                    int startX = scrollPos + ((getWidth() - itemSize) >> 1) - scrollRemainder % unitSize;
                    for (int x = startX; x < lastX; x += unitSize)
                    {
                        itemBounds.set(x, itemOffset, x + itemSize, itemOffset + itemSize);
                        // Every slot draws the adapter's single getIcon() result.
                        drawItem(canvas, a.getIcon(), itemBounds);
                    }

                    // The second loop fills the slots before startX back to the window's leading
                    // edge.
                    for (int x = startX - unitSize; x > scrollPos - unitSize; x -= unitSize)
                    {
                        itemBounds.set(x, itemOffset, x + itemSize, itemOffset + itemSize);
                        drawItem(canvas, a.getIcon(), itemBounds);
                    }
                }
                else
                {
                    int lastY = scrollPos + getHeight();
                    // startY is where the selected slot starts: centered in the strip, less the
                    // part of a slot already scrolled past. With height 400, itemSize 48, spacing
                    // 5, count 4 and scrollPos 1000, scrollRemainder is 152 and 152 % 53 is 46, so
                    // startY = 1000 + 176 - 46 = 1130.
                    int startY = scrollPos + ((getHeight() - itemSize) >> 1) - scrollRemainder % unitSize;
                    for (int y = startY; y < lastY; y += unitSize)
                    {
                        itemBounds.set(itemOffset, y, itemOffset + itemSize, y + itemSize);
                        drawItem(canvas, a.getIcon(), itemBounds);
                    }

                    for (int y = startY - unitSize; y > scrollPos - unitSize; y -= unitSize)
                    {
                        itemBounds.set(itemOffset, y, itemOffset + itemSize, y + itemSize);
                        drawItem(canvas, a.getIcon(), itemBounds);
                    }
                }
        }

        @Override
        public final void onScrollChanged(int l, int t, int oldl, int oldt)
        {
            super.onScrollChanged(l, t, oldl, oldt);
            // Every scroll of the strip redraws the dial, so the disc turns with it.
            dialView.invalidate();
        }
    }

    private final ItemsView listView = new ItemsView(getContext());
    private final DialView dialView = new DialView(getContext());

    /**
     * Implements the simulated rotating shaft representing the current selection of the underlying list of items.
     */
    protected final class DialView extends View
    {
        /**
         * strokePaint draws the outlines, the pointer lines and the label text; its text settings
         * are changed for each label.
         */
        private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint fillPaint = new Paint();
        private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

        /**
         * Center of the disc.
         */
        private final Point center = new Point();

        /**
         * Recomputed on every onDraw for the current size and side.
         */
        private PointF pointerEnd = new PointF();
        private PointF labelPos = new PointF();
        private Paint.Align labelAlign = Paint.Align.LEFT;
        private Rect clipRect = new Rect();
        private Rect dialBounds = new Rect();
        private Rect indicatorBounds = new Rect();

        private int size;
        private int maxDimension;

        /**
         * outerRadius, angleStep and rotation are also read by onDown, which sees the values from
         * the latest draw.
         */
        private int outerRadius;
        private int innerRadius;

        private double angleStep;
        private int baseAngle;
        private float rotation;

        public DialView(Context context)
        {
            super(context);

            strokePaint.setStyle(Paint.Style.STROKE);
            fillPaint.setStyle(Paint.Style.FILL);
        }

        /**
         * Turns the canvas by rotate about the center, draws the line, then turns it by rotate
         * again, so the line sits at +rotate and the caller's canvas ends turned by twice rotate.
         */
        private void drawPointer(Canvas canvas, float rotate)
        {
            canvas.rotate(rotate, center.x, center.y);
            strokePaint.setColor(pointerColor);
            canvas.drawLine(pointerEnd.x, pointerEnd.y, center.x, center.y, strokePaint);
            canvas.rotate(rotate, center.x, center.y);
        }

        /**
         * Draws the title at labelPos and the subtitle one secondary text size lower, then the
         * pointer, leaving the canvas turned by twice rotate for the next call.
         */
        private void drawLabels(Canvas canvas, IconListAdapter category, float rotate)
        {
            strokePaint.setColor(primaryTextColor);
            strokePaint.setTypeface(primaryTypeface);
            strokePaint.setTextSize(primaryTextSize);
            canvas.drawText(category.getTitle(), labelPos.x, labelPos.y, strokePaint);

            strokePaint.setColor(secondaryTextColor);
            strokePaint.setTypeface(secondaryTypeface);
            strokePaint.setTextSize(secondaryTextSize);
            canvas.drawText(category.getSubtitle(), labelPos.x, labelPos.y + strokePaint.getTextSize(), strokePaint);

            drawPointer(canvas, rotate);
        }

        @Override
        protected final void onDraw(Canvas canvas)
        {
            // Compute the global values.

            int w = getWidth();
            int h = getHeight();
            size = Math.min(w, h);
            maxDimension = Math.max(w, h);

            // Shrink the dial when the available space is larger than the smaller dimension.
            int availableSpace = horizontal ? h : w;
            // dialSize is 0.7 when the dial's thickness across the strip's axis is strictly the
            // larger dimension, and 1 otherwise.
            float dialSize = availableSpace > size ? 0.7f : 1;

            innerRadius = (int) (size * 0.7 * dialSize);
            int indicatorRadius = (int) (innerRadius * 0.7);
            // The center sits indicatorRadius beyond the far edge, so the rim lands dialMargin
            // short of the strip; with w 300 and h 800 on LEFT, innerRadius is 210,
            // indicatorRadius 147, and dialMargin 20 gives 300 - 20 + 147 = 427.
            outerRadius = (horizontal ? h : w) - dialMargin + indicatorRadius;

            // The pointer starts pointerGap inside the rim, and labels start pointerLength further
            // in.
            int pointerRadius = outerRadius - pointerGap;
            int pointerBaseRadius = pointerRadius - pointerLength;

            float pointerEndX, pointerEndY, labelPosX, labelPosY;

            // Placing the center beyond the edge away from the strip leaves only the part of the
            // disc facing the strip visible. Pointer and label points lie at angle 0 or PI from
            // it, and the canvas rotation turns them into place.
            switch (side)
            {
                case TOP:
                    center.set(w >> 1, h + indicatorRadius);
                    pointerEndX = (float) (center.x + pointerRadius * Math.cos(0));
                    pointerEndY = (float) (center.y + pointerRadius * Math.sin(0));
                    labelPosX = (float) (center.x + pointerBaseRadius * Math.cos(0));
                    labelPosY = (float) (center.y + pointerBaseRadius * Math.sin(0));

                    labelAlign = Paint.Align.RIGHT;
                    baseAngle = -Rotation._90.degrees;
                    break;

                case BOTTOM:
                    center.set(w >> 1, -indicatorRadius);
                    pointerEndX = (float) (center.x + pointerRadius * Math.cos(PI));
                    pointerEndY = (float) (center.y + pointerRadius * Math.sin(PI));
                    labelPosX = (float) (center.x + pointerBaseRadius * Math.cos(PI));
                    labelPosY = (float) (center.y + pointerBaseRadius * Math.sin(PI));

                    labelAlign = Paint.Align.LEFT;
                    baseAngle = -Rotation._90.degrees;
                    break;

                case RIGHT:
                    center.set(-indicatorRadius, h >> 1);
                    pointerEndX = (float) (center.x + pointerRadius * Math.cos(0));
                    pointerEndY = (float) (center.y + pointerRadius * Math.sin(0));
                    labelPosX = (float) (center.x + pointerBaseRadius * Math.cos(0));
                    labelPosY = (float) (center.y + pointerBaseRadius * Math.sin(0));

                    labelAlign = Paint.Align.RIGHT;
                    baseAngle = 0;
                    break;

                default: // LEFT
                    center.set(w + indicatorRadius, h >> 1);
                    pointerEndX = (float) (center.x + pointerRadius * Math.cos(PI));
                    pointerEndY = (float) (center.y + pointerRadius * Math.sin(PI));
                    labelPosX = (float) (center.x + pointerBaseRadius * Math.cos(PI));
                    labelPosY = (float) (center.y + pointerBaseRadius * Math.sin(PI));

                    labelAlign = Paint.Align.LEFT;
                    baseAngle = 0;

                    // The bitmap bounds are squares around the center; h / 2 equals center.y here.
                    dialBounds.set(center.x - outerRadius, (h / 2) - outerRadius, center.x + outerRadius, (h / 2) + outerRadius);
                    indicatorBounds.set(center.x - innerRadius, (h / 2) - innerRadius, center.x + innerRadius, (h / 2) + innerRadius);
                    break;
            }

            pointerEnd.set(pointerEndX, pointerEndY);
            labelPos.set(labelPosX, labelPosY);

            if (dialBackground != null)
            {
                canvas.drawBitmap(dialBackground, null, dialBounds, bitmapPaint);
            }
            else
            {
                fillPaint.setColor(dialFillColor);
                canvas.drawCircle(center.x, center.y, outerRadius, fillPaint);
                strokePaint.setColor(dialStrokeColor);
                canvas.drawCircle(center.x, center.y, outerRadius, strokePaint);
            }

            IconListAdapter a = getAdapter();

            int delta = itemSize + itemSpacing;
            // fullDelta is the larger of the slot count across maxDimension and a title plus two
            // subtitles' height. With maxDimension 800, delta 53 and text sizes 42 and 39 it is
            // max(15, 120) = 120, and the integer division 800 / 120 = 6 makes angleStep PI / 6.
            int fullDelta = Math.max(maxDimension / delta, primaryTextSize + 2 * secondaryTextSize);

            // Radians per item slot.
            angleStep = PI / (maxDimension / fullDelta);

            // Used to position the category labels that are above / below the center.
            float maxAngle = (float) Math.toDegrees(angleStep / 2);
            // maxAngle is half a slot in degrees, so twice alignAngle is one full slot; the sign
            // flips for RIGHT and TOP so the disc turns the matching way.
            final float alignAngle = maxAngle * (side == Face.RIGHT || side == Face.TOP ? -1 : +1);

            // Rotation for the partially scrolled item.
            float anglePart = (float) (scrollRemainder % delta);
            // The scrolled fraction of a slot times one slot's angle: delta 53, anglePart 26.5 and
            // alignAngle 15 give 2 * 15 / 2 = 15 degrees. The zero check skips the division on a
            // slot boundary, and a negative remainder turns the disc the other way.
            rotation = anglePart == 0 ? 0 : 2 * alignAngle / (delta / anglePart);
            rotation += baseAngle;

            strokePaint.setTextAlign(labelAlign);

                /*
                 * The labels are drawn in two passes around the dial center, each starting from
                 * the current rotation; every drawLabels() call rotates the canvas further by
                 * twice the given angle.
                 */
                canvas.save();
                canvas.rotate(rotation, center.x, center.y);
                // The first pass fans out to one side from the current rotation, each call
                // stepping the canvas by one slot in the -alignAngle direction.
                double step = angleStep, i = Rotation._90.radians, maxI = PI;
                for (; i < maxI; i += step)
                    drawLabels(canvas, a, -alignAngle);

                canvas.restore();
                // The second pass restarts from the same rotation; drawPointer first steps one
                // slot, so this fan starts beside the label the first pass drew at the start.
                canvas.save();
                canvas.rotate(rotation, center.x, center.y);
                drawPointer(canvas, alignAngle);
                for (double start = Rotation._90.radians + step; start < maxI; start += step)
                    drawLabels(canvas, a, alignAngle);
                canvas.restore();

            strokePaint.setTextAlign(Paint.Align.LEFT);

            // The indicator is drawn last, over the inner ends of the pointer lines, so only their
            // parts beyond innerRadius show.
            if (indicatorBitmap!= null)
            {
                canvas.drawBitmap(indicatorBitmap, null, indicatorBounds, bitmapPaint);
            }
            else
            {
                fillPaint.setColor(indicatorFillColor);
                canvas.drawCircle(center.x, center.y, innerRadius, fillPaint);
                strokePaint.setColor(indicatorStrokeColor);
                canvas.drawCircle(center.x, center.y, innerRadius, strokePaint);
            }
        }
    }
}
