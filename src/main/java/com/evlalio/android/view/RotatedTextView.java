/*
 * Draws a TextView's text turned by a Rotation's degrees and optionally mirrored, and with the
 * rotated flag measures the view with width and height traded. setTextRotation stores the settings
 * and asks for a new measure and a redraw. onMeasure then swaps the specs, and onDraw rotates the
 * canvas about a pivot chosen from the vertical gravity. While drawing, the horizontal gravity
 * sets a temporary padding that the compound-padding getters fold in; it is reset to zero before
 * the canvas is restored.
 */
package com.evlalio.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.evlalio.core.Orientation;
import com.evlalio.core.Rotation;

public class RotatedTextView extends TextView {

    public RotatedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotatedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private Orientation orientation;

    private Rotation rotation;

    private boolean lastRotated;

    private boolean rotated;

    /**
     * Turns the text by rotation. With rotated set the view also trades its width for its height;
     * a non-null orientation mirrors the text along that axis.
     */
    public final void setTextRotation(Rotation rotation, boolean rotated, Orientation orientation) {
        this.rotation = rotation;
        this.rotated = rotated;
        this.orientation = orientation;
        requestLayout();
        invalidate();
    }

    @Override public final int getCompoundPaddingLeft() {
        return super.getCompoundPaddingLeft() + leftPadding;
    }

    @Override public final int getCompoundPaddingRight() {
        return super.getCompoundPaddingRight() - rightPadding;
    }

    private int rightPadding;
    private int leftPadding;

    @Override protected void onDraw(Canvas canvas) {
        final TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();

        int dx = getCompoundPaddingLeft();

        int scrollX = getScrollX();
        int scrollY = getScrollY();

        int extendedPaddingTop = getExtendedPaddingTop();

        dx += scrollX;
        int dy = extendedPaddingTop + scrollY;
        // Paired with the restore at the end, so the rotation, translation and scale touch only
        // this view's drawing.
        canvas.save();
        int pivotX = getWidth() / 2 + dx;
        int pivotY = getHeight() / 2 + dy;
        if (rotation != null) {
            if (rotated) {
                lastRotated = rotated;
                // Height minus width of the traded box; a view measured 40 wide and 100 tall gives
                // 60.
                int diffRect = getHeight()-getWidth();
                int minRot = 0;
                // For a 90-degree turn, minRot equals diffRect, so the top and bottom cases get an
                // offset of zero; for other rotations those cases shift by the full difference, 60
                // in the example.
                if (rotation == Rotation._90) {
                    minRot = diffRect;
                }
                int offset = 0;
                pivotX = dx + getWidth()/2;
                int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
                int horizontalGravity = getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
                if (horizontalGravity==Gravity.LEFT) rightPadding = diffRect;
                if (horizontalGravity==Gravity.RIGHT) leftPadding = diffRect;
                if (horizontalGravity==Gravity.CENTER_HORIZONTAL) rightPadding = diffRect;
                // Centred text keeps the view's centre as pivot and shifts by half the difference,
                // 30 in the example.
                if (verticalGravity == Gravity.CENTER_VERTICAL) {
                    pivotY = dy + getHeight()/2;
                    offset = diffRect/2;
                }
                if (verticalGravity == Gravity.TOP) {
                    // The pivot becomes the centre of a width-sized square at the top; the bottom
                    // case uses the same square at the bottom.
                    pivotY = dy + getWidth()/2;
                    offset = Math.abs(minRot - diffRect);
                }
                if (verticalGravity == Gravity.BOTTOM) {
                    pivotY = dy + getHeight() - getWidth()/2;
                    offset = Math.abs(minRot - diffRect);
                }
                canvas.rotate(rotation.degrees, pivotX, pivotY);
                // Applied after the rotate, so the shift runs along the rotated x axis.
                canvas.translate(-offset, 0);
            } else {
                canvas.rotate(rotation.degrees, pivotX, pivotY);
            }
        }
        if (orientation != null) {
            float sx = 1;
            if (orientation == Orientation.HORIZONTAL) sx *= -1;
            float sy = 1;
            if (orientation == Orientation.VERTICAL) sy *= -1;
            // A factor of -1 about the same pivot mirrors the text in place.
            canvas.scale(sx, sy, pivotX, pivotY);
        }

        super.onDraw(canvas);
        // Cleared after super.onDraw has read them, so the padding getters return plain values
        // outside drawing.
        rightPadding = 0;
        leftPadding = 0;
        canvas.restore();
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is used as the width limit; the swap then reports the result
        // turned, so a 100 by 40 text becomes 40 wide and 100 tall.
        if (rotated)
        {
            // Set width and height in reversed order
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
