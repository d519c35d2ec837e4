/*
 * A TextView for subtitles that renders its text as HTML, turning newlines into line breaks. It
 * also converts shadow offsets from dp to pixels using the screen density. The last HTML string
 * set is kept in htmlText, and clearText empties both that field and the display.
 */
package net.renverex.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Html;
import android.widget.TextView;

// Subtitle view

public final class SubtitleView extends TextView {
    private int shadowColor = Color.BLACK;
    private int lineLimit  = 6;
    private int offset = 0;

    private float density = 0.0f;
    private String htmlText = "";
    private String fallbackTag ="-1";





    public final void setHtmlText(String html) {
        this.htmlText = html;
        // HTML rendering collapses raw newlines into spaces, so they are turned into <br/> first.
        html = html.replace("\n", "<br/>");
        setText(Html.fromHtml(html));
    }

    public SubtitleView(Context context) {
        super(context);
        this.density = getResources().getDisplayMetrics().density;
    }

    public final void setShadow(float strength, float offsetX, float offsetY) {

        // Offsets are dp converted to px. The blur strength is passed unscaled, and the shadow is
        // black.
        setShadowLayer(strength, offsetX * this.density, offsetY * this.density, Color.BLACK);
    }

    public final void clearText() {
        this.htmlText = "";

        this.setText("");
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


}
