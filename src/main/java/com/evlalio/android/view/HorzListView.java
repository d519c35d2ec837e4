/*
 * Lays the adapter's item views out in a row and moves that row with the view's horizontal scroll
 * offset. A GestureDetector turns touches into drags, flings and taps. Drags call scrollBy, flings
 * start a Scroller that the flinger Runnable steps once per posted frame, and taps map the touch x
 * to a child position. Every scroll change and every layout calls fill(), which hands all children
 * back to the recycled list and then attaches and positions only the items that overlap the
 * visible range. Item width is measured once from item 0 and cleared whenever the adapter changes.
 */
package com.evlalio.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A horizontal list: the adapter's views stand side by side and scroll with the finger or a
 * fling. Only the views in sight are attached, and views that scroll out are handed back to the
 * adapter. Every item is taken to be as wide as the first one.
 */
public class HorzListView extends FriendAdapterView<ListAdapter>
{
    /**
     * Views detached by recycleChildren; they are offered to the adapter as convertView before new
     * views are made, so the list grows and shrinks with each fill.
     */
    private final ArrayList<View> recycled = new ArrayList<View>();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    private int spacing;
    /**
     * Width of item 0 as measured; it stays 0 until fill measures it, and all scroll positions
     * derive from it.
     */
    private int itemWidth;
    /**
     * Adapter position of the leftmost attached child, so child i shows position firstPosition +
     * i.
     */
    private int firstPosition;

    private final Runnable flinger = new Runnable()
    {
        @Override
        public void run()
        {
            // computeScrollOffset returns false once the fling ends or forceFinished stops it, and
            // that ends the chain of posts.
            if (scroller.computeScrollOffset())
            {
                scrollTo(scroller.getCurrX(), 0);
                post(this);
            }
        }
    };

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener()
    {
        @Override
        public boolean onDown(MotionEvent event)
        {
            // A new touch stops any running fling, so the flinger's next run finds it finished;
            // returning true claims the gesture so later events reach the detector.
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY)
        {
            // distanceX is the previous x minus the current x, so a finger moving left gives a
            // positive value and raises scrollX, showing later items.
            scrollBy((int) distanceX, 0);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
        {
            // Velocity is negated because a rightward fling must lower scrollX, and the bounds 0
            // to maxScroll() keep the fling inside the content.
            scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScroll(), 0, 0);
            post(flinger);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event)
        {
            // Children are laid out at content coordinates, so the tap x is shifted by the scroll
            // offset before it is compared with child bounds.
            int x = (int) event.getX() + getScrollX();
            for (int i = 0; i < getChildCount(); i++)
            {
                View child = getChildAt(i);
                if (x >= child.getLeft() && x < child.getRight())
                {
                    // Children were added in position order starting at firstPosition, so the
                    // child index maps directly to the adapter position.
                    int position = firstPosition + i;
                    performItemClick(child, position, adapter.getItemId(position));
                    return true;
                }
            }
            return false;
        }
    };

    public HorzListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    /**
     * Sets the gap between two items.
     *
     * @param spacing the gap in pixels.
     */
    public void setSpacing(int spacing)
    {
        this.spacing = spacing;
        requestLayout();
    }

    @Override
    protected void onSelectionReset()
    {
        // Clearing itemWidth makes the next fill measure item 0 of the new data.
        itemWidth = 0;
        recycleChildren();
    }

    @Override
    public View getSelectedView()
    {
        return null;
    }

    @Override
    public void setSelection(int position)
    {
        // Each item takes itemWidth + spacing, so with width 100 and spacing 10, position 3
        // scrolls to 330; scrollTo then clamps it.
        scrollTo(position * (itemWidth + spacing), 0);
    }

    @Override
    public int getFirstVisiblePosition()
    {
        return firstPosition;
    }

    @Override
    public int getLastVisiblePosition()
    {
        // With no children attached this gives firstPosition - 1.
        return firstPosition + getChildCount() - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // The detector is fed first, and the release hook runs on up or cancel whatever the
        // detector returned.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            onTouchReleased();
        return handled;
    }

    @Override
    public void scrollTo(int x, int y)
    {
        // Clamps x to the range 0 to maxScroll() and ignores y, so every scroll path, including
        // scrollBy and the flinger, stays horizontal and inside the content.
        super.scrollTo(Math.max(0, Math.min(x, maxScroll())), 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        // Refilling on every scroll change keeps the attached views in step with the new offset.
        fill();
        notifyScrolled();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        fill();
    }

    /**
     * The furthest the content can scroll, 0 while it fits.
     */
    private int maxScroll()
    {
        // Example: with padding 0, 5 items, width 100 and spacing 10, the content is 5*110-10 =
        // 540, so in a 300 px view the limit is 240.
        int content = getPaddingLeft() + itemCount * (itemWidth + spacing) - spacing + getPaddingRight();
        return Math.max(0, content - getWidth());
    }

    private void recycleChildren()
    {
        // Views are collected before removeAllViewsInLayout detaches them; the in-layout removal
        // avoids asking for another layout from inside fill.
        for (int i = 0; i < getChildCount(); i++)
            recycled.add(getChildAt(i));
        removeAllViewsInLayout();
    }

    private View obtainView(int position, int height)
    {
        // Takes the most recently recycled view; the adapter may reuse it or return a different
        // one.
        View convertView = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
        View child = adapter.getView(position, convertView, this);
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null)
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Passing true adds the child without requesting a layout, which matters because fill runs
        // during layout and scrolling.
        addViewInLayout(child, -1, params, true);
        // The width is unspecified so the child takes its natural width, while the height is
        // capped at the view's inner height.
        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        return child;
    }

    /**
     * Attaches the views of the items that the current scroll offset shows, and lays them out.
     */
    private void fill()
    {
        // Starting with no children means each fill rebuilds the visible set from scratch.
        recycleChildren();
        // A zero width means the view has not been laid out yet, so there is no visible range to
        // fill.
        if (adapter == null || itemCount == 0 || getWidth() == 0)
            return;
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (itemWidth == 0)
        {
            View first = obtainView(0, height);
            // Keeping itemWidth at least 1 stops unit from being zero when spacing is 0, because
            // unit is used as a divisor below.
            itemWidth = Math.max(1, first.getMeasuredWidth());
            // The measuring view goes back to the recycled list so the loop below can reuse it.
            recycleChildren();
        }
        // After the data or the size changes, for example to fewer items, the scroll can exceed
        // the new limit, so it is pulled back before positions are computed.
        if (getScrollX() > maxScroll())
            super.scrollTo(maxScroll(), 0);

        int unit = itemWidth + spacing;
        int scrollX = getScrollX();
        // Example: with padding 0, unit 110 and scrollX 250, firstPosition is 2, the item spanning
        // 220 to 320; the result is clamped to the range 0 to itemCount - 1.
        firstPosition = Math.min(itemCount - 1, Math.max(0, (scrollX - getPaddingLeft()) / unit));
        int end = scrollX + getWidth();
        for (int position = firstPosition; position < itemCount; position++)
        {
            int x = getPaddingLeft() + position * unit;
            // Stops at the first item that starts at or past the right edge. With scrollX 250 and
            // width 300, end is 550, so positions 2 to 4 are attached at x 220, 330 and 440.
            if (x >= end)
                break;
            View child = obtainView(position, height);
            // Each child keeps its own measured width, while the positions assume itemWidth for
            // every item.
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
    }
}
