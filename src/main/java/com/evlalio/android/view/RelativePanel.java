package com.evlalio.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evlalio.android.event.EventCallback;

public class RelativePanel extends RelativeLayout {

	public RelativePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	private EventCallback pendingAction;

	/**
	 * Runs action once, after the next layout pass, which this asks for.
	 */
	public void setPendingAction(EventCallback action) {
		this.pendingAction = action;
		requestLayout();
	}

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Run the pending action once, after the first layout pass
		if (pendingAction != null) {
			EventCallback action = pendingAction;
			// Cleared before firing, so a layout the action triggers cannot run it twice, and a
			// new action set inside fire() is kept.
			pendingAction = null;
			action.fire();
		}
	}

}
