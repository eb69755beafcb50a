package com.belneza.hyber.utilities.extras;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Fills its bounds with a half disc of one colour, round on the side the direction names.
 */
public class SemiCircleDrawable extends Drawable {

    public enum Direction {
        LEFT
    }

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Direction mDirection;

    public SemiCircleDrawable(int color, Direction direction) {
        mPaint.setColor(color);
        mDirection = direction;
    }

    @Override
    public void draw(Canvas canvas) {
        RectF oval = new RectF(getBounds());
        // LEFT: the left half of an oval twice as wide as the bounds.
        oval.right += oval.width();
        // The arc starts at 90 degrees (the bottom) and sweeps 180 degrees clockwise through the
        // left side to the top. useCenter closes it into a filled half disc.
        canvas.drawArc(oval, 90, 180, true, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The corners outside the half disc stay clear, so the drawable is never opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
