package com.torvitor.gardaza.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/**
 * Wraps an icon (a state list too: states pass through) and draws a red dot at its top right
 * corner while setShowRedPoint(true).
 */
public class RedPointDrawable extends Drawable {
    private final Drawable drawable;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius;
    private boolean showRedPoint;

    private RedPointDrawable(Drawable drawable, int radius) {
        this.drawable = drawable;
        this.radius = radius;
        paint.setColor(Color.RED);
    }

    /**
     * The dot's radius is 4 dp.
     */
    public static RedPointDrawable wrap(Context context, Drawable drawable) {
        int radius = (int) (4 * context.getResources().getDisplayMetrics().density + 0.5f);
        return new RedPointDrawable(drawable, radius);
    }

    public void setShowRedPoint(boolean show) {
        showRedPoint = show;
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        drawable.draw(canvas);
        if (showRedPoint) {
            canvas.drawCircle(getBounds().right - radius, getBounds().top + radius, radius, paint);
        }
    }

    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        drawable.setBounds(bounds);
    }

    @Override
    public boolean isStateful() {
        return drawable.isStateful();
    }

    @Override
    protected boolean onStateChange(@NonNull int[] state) {
        boolean changed = drawable.setState(state);
        if (changed) {
            invalidateSelf();
        }
        return changed;
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
