/*
 * Reads the screen density from the given context's display metrics once, when the object is
 * built, and exposes it as a public field.
 */
package net.renverex.player;

import android.content.Context;

// Display info

public final class DisplayInfo {
    Context context;
    public float density = 0.0f;



    public DisplayInfo(Context context) {
        this.context = context;
        this.density = this.context.getResources().getDisplayMetrics().density;
    }
}
