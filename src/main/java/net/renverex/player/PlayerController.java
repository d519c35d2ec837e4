/*
 * A MediaController that calls one optional listener after it shows and one after it hides, so the
 * player can show or hide other controls in step with it. show() always uses a 3000 ms timeout
 * instead of the default. The false passed to the super constructor turns off the fast-forward and
 * rewind buttons.
 */
package net.renverex.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.MediaController;

@SuppressLint("ViewConstructor")
public final class PlayerController extends MediaController {
    private OnShowListener showListener;
    private OnHideListener hideListener;

    public final void setShowListener(OnShowListener listener) {
        this.showListener = listener;
    }

    @Override
    public final void show() {

        // The listener runs after super, so the controller is already on screen when the listener
        // is called.
        super.show(3000);
        if ( this.showListener != null) {
            this.showListener.onShow();
        }
    }

    public static abstract interface OnShowListener {
        public abstract void onShow();
    }
    public final void setHideListener(OnHideListener listener) {
        this.hideListener = listener;
    }

    @Override
    public final void hide() {
        super.hide();
        if (this.hideListener != null) {
            this.hideListener.onHide();
        }
    }

    public static abstract interface OnHideListener {
        public abstract void onHide();
    }

    /**
     * MediaPlayer and anchor view must be set by the caller before show is used.
     */
    public PlayerController(Context context) {
        super(context, false);
    }
}
