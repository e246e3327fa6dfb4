package com.torvitor.gardaza.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * A round page indicator dot, 6 dp across with 3 dp on each side.
 */
public class Dot extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Dot(Context context) {
        this(context, null);
    }

    public Dot(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFF1F8FF);
        int padding = dp(3);
        setPadding(padding, 0, padding, 0);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setDotColor(@ColorRes int color) {
        paint.setColor(ContextCompat.getColor(getContext(), color));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = dp(6);
        setMeasuredDimension(size + getPaddingLeft() + getPaddingRight(), size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        canvas.drawCircle(getPaddingLeft() + radius, getHeight() / 2f, radius, paint);
    }
}
