/*
 * Draws an open ring whose rotation follows the drawable's level. The ProgressBar changes the
 * level, onLevelChange requests a redraw, and draw paints the arc from the new angle.
 */
package com.hd.fashion.videosong.dpstatus.storyvideo.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A spinner for an indeterminate ProgressBar: an open ring that the bar turns through its level.
 */
public class ProgressDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();

    public ProgressDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setColor(0xFFC2185B);
    }

    @Override
    public void draw(Canvas canvas) {
        ring.set(getBounds());
        // The inset keeps the 8-wide stroke, which is centred on the oval's line, inside the
        // bounds.
        ring.inset(8, 8);
        // The level runs from 0 to 10000 and maps to a start angle from 0 to 360 degrees. For
        // example, level 2500 starts the arc at 90 degrees, and the 270-degree sweep leaves a
        // quarter gap.
        canvas.drawArc(ring, getLevel() * 360f / 10000f, 270, false, paint);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
