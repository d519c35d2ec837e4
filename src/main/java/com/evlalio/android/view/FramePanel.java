package com.evlalio.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evlalio.android.event.EventCallback;

public class FramePanel extends FrameLayout
{
/**
 * Fired once, after the next layout pass.
 */
private EventCallback pendingCallback;

	/**
     * Constructor for inflation by layout engine.
     *
     * @param context the context with which to work.
     * @param attrs the attributes used to configure this view.
     */
    public FramePanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Constructor for inflation by layout engine, with support for inline style.
     *
     * @param context the context with which to work.
     * @param attrs the attributes used to configure this view.
     */
    public FramePanel(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Fires callback once, after the next layout pass, which this asks for.
     */
    public void setPendingCallback(EventCallback callback)
    {
        this.pendingCallback = callback;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

		if (pendingCallback != null)
		{
			EventCallback callback = this.pendingCallback;
			// Cleared before firing, so a callback that triggers another layout runs only once.
			this.pendingCallback = null;
			callback.fire();
		}
    }
}
