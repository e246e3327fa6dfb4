package com.torvitor.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A timeline node: a circle of radius circleR with an inner circle of radius circleSmallR, and
 * dashed lines from the top and to the bottom edge (dashTop / dashBottom). isFill fills the outer
 * circle instead of stroking it.
 */
public class CircleRing extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int circleR;
    private int circleColor = 0xFFE0E0E0;
    private int circleSmallR;
    private int circleSmallRColor = 0xFFE0E0E0;
    private boolean dashTop;
    private boolean dashBottom;
    private int dashTopColor = 0xFFE0E0E0;
    private int dashBottomColor = 0xFFE0E0E0;
    private int dashWidth;
    private boolean isFill;

    public CircleRing(Context context) {
        this(context, null);
    }

    public CircleRing(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        circleR = (int) (6 * density);
        circleSmallR = (int) (4 * density);
        dashWidth = Math.max(1, (int) density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(dashWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(new DashPathEffect(new float[]{4 * dashWidth, 3 * dashWidth}, 0));
        if (dashTop) {
            paint.setColor(dashTopColor);
            canvas.drawLine(cx, 0, cx, cy - circleR, paint);
        }
        if (dashBottom) {
            paint.setColor(dashBottomColor);
            canvas.drawLine(cx, cy + circleR, cx, getHeight(), paint);
        }
        paint.setPathEffect(null);
        paint.setStyle(isFill ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setColor(circleColor);
        canvas.drawCircle(cx, cy, circleR, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(circleSmallRColor);
        canvas.drawCircle(cx, cy, circleSmallR, paint);
    }

    public int getCircleR() {
        return circleR;
    }

    public void setCircleR(int circleR) {
        this.circleR = circleR;
        invalidate();
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        invalidate();
    }

    public int getCircleSmallR() {
        return circleSmallR;
    }

    public void setCircleSmallR(int circleSmallR) {
        this.circleSmallR = circleSmallR;
        invalidate();
    }

    public int getCircleSmallRColor() {
        return circleSmallRColor;
    }

    public void setCircleSmallRColor(int circleSmallRColor) {
        this.circleSmallRColor = circleSmallRColor;
        invalidate();
    }

    public boolean isDashTop() {
        return dashTop;
    }

    public void setDashTop(boolean dashTop) {
        this.dashTop = dashTop;
        invalidate();
    }

    public boolean isDashBottom() {
        return dashBottom;
    }

    public void setDashBottom(boolean dashBottom) {
        this.dashBottom = dashBottom;
        invalidate();
    }

    public int getDashTopColor() {
        return dashTopColor;
    }

    public void setDashTopColor(int dashTopColor) {
        this.dashTopColor = dashTopColor;
        invalidate();
    }

    public int getDashBottomColor() {
        return dashBottomColor;
    }

    public void setDashBottomColor(int dashBottomColor) {
        this.dashBottomColor = dashBottomColor;
        invalidate();
    }

    public int getDashWidth() {
        return dashWidth;
    }

    public void setDashWidth(int dashWidth) {
        this.dashWidth = dashWidth;
        invalidate();
    }

    public void setIsFill(boolean isFill) {
        this.isFill = isFill;
        invalidate();
    }
}
