/*
 * Draws a fixed 270-degree arc whose starting angle follows the drawable level; each level change
 * triggers a redraw.
 */
package hd.fashion.nameonpics.nameart.progress;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Spinning arc for indeterminate progress bars: the bar animates the level from 0 to 10000, which
 * turns the arc twice.
 */
public class ProgressDrawable extends Drawable
{
    /**
     * Matches the top of the platform's drawable level range.
     */
    private static final int MAX_LEVEL = 10000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public ProgressDrawable()
    {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFFE91E63);
    }

    @Override
    public void draw(Canvas canvas)
    {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        float stroke = size / 10f;
        // Example: 100 by 80 bounds give size 80, stroke 8 and radius 36, so the stroke's outer
        // edge lies 40 from the centre and the circle fits the shorter side.
        float radius = (size - stroke) / 2f;
        paint.setStrokeWidth(stroke);
        arcBounds.set(bounds.exactCenterX() - radius, bounds.exactCenterY() - radius,
                bounds.exactCenterX() + radius, bounds.exactCenterY() + radius);
        // Level 0 starts at -90, the top; level 5000 gives 5000 * 720 / 10000 - 90 = 270.
        float start = getLevel() * 720f / MAX_LEVEL - 90f;
        canvas.drawArc(arcBounds, start, 270f, false, paint);
    }

    @Override
    protected boolean onLevelChange(int level)
    {
        invalidateSelf();
        // True tells the platform the level change altered the drawing.
        return true;
    }

    @Override
    public void setAlpha(int alpha)
    {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity()
    {
        // Translucent because the arc leaves most of the bounds uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}
