/*
 * Holds the adapter that an adapter view shows and caches its item count, so subclasses read
 * getCount() without asking the adapter again. setAdapter moves the single data observer from the
 * old adapter to the new one. After that, each onChanged or onInvalidated from the adapter
 * refreshes the count, calls the subclass's onSelectionReset, and asks for a new layout and draw.
 * Subclasses supply onSelectionReset and place their children during that layout pass.
 */
package com.evlalio.android.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Base of the library's adapter views. It keeps the adapter and its item count, follows the
 * adapter's data changes, and gives subclasses the shared scrolling state.
 *
 * @param <T> the adapter type.
 */
public abstract class FriendAdapterView<T extends Adapter> extends AdapterView<T>
{
    /**
     * The adapter shown, or null.
     */
    protected T adapter;

    /**
     * The adapter's item count, as of the last change.
     */
    protected int itemCount;

    /**
     * Duration of a smooth scroll, in milliseconds.
     */
    protected int scrollDuration = 400;

    /**
     * While true, requestLayout() calls are ignored.
     */
    protected boolean blockLayoutRequests;

    /**
     * One observer instance is both registered and unregistered, so the same reference reaches
     * both calls.
     */
    private final DataSetObserver dataObserver = new DataSetObserver()
    {
        @Override
        public void onChanged()
        {
            // The count is re-read before onSelectionReset and requestLayout, so the coming layout
            // already sees it. adapter is non-null here because the observer is registered only on
            // a non-null adapter and removed when that adapter is replaced.
            itemCount = adapter.getCount();
            onSelectionReset();
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated()
        {
            // Invalidation takes the same path as a change: the count is re-read and the view laid
            // out again.
            onChanged();
        }
    };

    public FriendAdapterView(Context context)
    {
        super(context);
    }

    public FriendAdapterView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FriendAdapterView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public T getAdapter()
    {
        return adapter;
    }

    @Override
    public void setAdapter(T adapter)
    {
        // Unregistering first stops a replaced adapter from still driving this view.
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(dataObserver);
        this.adapter = adapter;
        // A null adapter reads as zero items, so setAdapter(null) leaves getCount() at 0.
        itemCount = adapter == null ? 0 : adapter.getCount();
        if (adapter != null)
            adapter.registerDataSetObserver(dataObserver);
        onSelectionReset();
        requestLayout();
    }

    @Override
    public int getCount()
    {
        return itemCount;
    }

    /**
     * Called when a new adapter is set or its data changes: the current selection no longer holds.
     */
    protected abstract void onSelectionReset();

    /**
     * Called when the finger leaves the view, or the gesture is cancelled.
     */
    protected void onTouchReleased()
    {
    }

    /**
     * Tells accessibility services that the content scrolled.
     */
    protected void notifyScrolled()
    {
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SCROLLED);
    }
}
