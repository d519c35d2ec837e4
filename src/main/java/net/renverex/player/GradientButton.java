/*
 * Builds a fixed-size button that starts hidden and is placed at the top right of a RelativeLayout
 * parent. It uses a font loaded from assets, or the default typeface if loading throws. On API 16
 * and later its background is an anonymous Drawable that paints a vertical translucent gradient in
 * a rounded rectangle and then a dark stroked outline. Both are sized from the button's current
 * width and height on every draw. Older versions get a flat color instead. A caller must change
 * its visibility before it appears.
 */
package net.renverex.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

// Gradient Button

@SuppressLint("NewApi")
public final class GradientButton  extends Button {
    private Typeface typeface;
    /**
     * topOffset is used as a raw pixel margin. The right margin, width and height are dp values
     * multiplied by density, so at density 2 the button is 240x80 px with a 20 px right margin.
     */
    public GradientButton(Context context, int topOffset) {
        super(context);
        try {
            this.typeface = Typeface.createFromAsset(context.getAssets(), PlayerConstants.FONT_PATH);
        } catch (Exception e) {   this.typeface = Typeface.DEFAULT; }
        float d = getResources().getDisplayMetrics().density;
        setTypeface(this.typeface);
        // alignWithParent makes the parent the anchor when a rule's anchor is missing or GONE.
        RelativeLayout.LayoutParams nativeButtonLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nativeButtonLayout.alignWithParent = true;
        nativeButtonLayout.topMargin = topOffset;
        nativeButtonLayout.rightMargin = (int) (10*d);
        nativeButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        nativeButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        nativeButtonLayout.width = (int)(120*d);
        nativeButtonLayout.height =(int)(40*d);
        // The single-argument setTextSize takes scaled pixels (sp), so the text follows the user's
        // font scale.
        setTextSize(14f);


        setTextColor(Color.parseColor("#f5f5f5"));

        setBackgroundColor(Color.parseColor("#1a1a1a"));

        this.setLayoutParams(nativeButtonLayout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            this.setBackground(new Drawable() {

                @Override
                public void draw(Canvas canvas) {

                    // The gradient runs from top to bottom over the current height. Both ARGB
                    // colors carry partial alpha, so whatever is behind the button shows through.
                    LinearGradient gradient = new LinearGradient(0, 0, 0, GradientButton.this.getHeight(),  Color.parseColor("#cc464646"), Color.parseColor("#cc1a1a1a") , Shader.TileMode.CLAMP);

                    Rect  sizeFrame = new Rect(0, // left
                            0,   // top
                            GradientButton.this.getWidth(), // right
                            GradientButton.this.getHeight());
                    RectF sizeF = new RectF();
                    sizeF.set(sizeFrame);

                    Paint paint = new Paint();
                    paint.setDither(true);
                    paint.setShader(gradient);
                    // The 5 px corner radius is not scaled by density.
                    canvas.drawRoundRect(sizeF, 5f, 5f, paint);

                    Paint paint2 = new Paint();

                    paint2.setColor(Color.parseColor("#111111"));
                    paint2.setStyle(Paint.Style.STROKE);
                    // The 5 px stroke is drawn centred on the edge of the same rectangle.
                    paint2.setStrokeWidth(5.0f);

                    RectF sizeF2 = new RectF();
                    sizeF2.set(sizeFrame);
                    canvas.drawRoundRect(sizeF2,5f,5f,paint2);
                }

                @Override
                public int getOpacity() {


                    // UNKNOWN gives the framework no opacity hint, so it cannot skip drawing what
                    // lies beneath.
                    return PixelFormat.UNKNOWN;
                }

                // Alpha and color-filter requests are ignored; draw always uses its own freshly
                // made paints.
                @Override
                public void setAlpha(int alpha) {


                }

                @Override
                public void setColorFilter(ColorFilter colorFilter) {


                }});
        }
        else
        {
            setBackgroundColor(Color.parseColor("#333333"));

        }


        // GONE keeps the button out of layout entirely until a caller shows it.
        this.setVisibility(View.GONE);
    }
}
