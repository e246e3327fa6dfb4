/*
 * A StateListDrawable that can paint a red dot over its normal state drawing, switched on and off
 * through setShowRedPoint.
 */
package com.torvitor.gardaza.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.StateListDrawable;

public class RedPointStateListDrawable extends StateListDrawable {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private boolean mShowRedPoint;
    private int mRadius;

    public RedPointStateListDrawable() {
        super();
        mPaint.setColor(Color.RED);
        mRadius = 8;
    }

    /**
     * 设置是否显示红点，主动调用才能刷新
     */
    public void setShowRedPoint(boolean show) {
        mShowRedPoint = show;
        // draw only reads the flag, so this redraw request is what makes a change appear.
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mShowRedPoint) {
            int right = getBounds().right;
            int top = getBounds().top;
            // The 8-pixel dot is centred on the right edge and 8 pixels down, so it touches the
            // top and half of it falls outside the bounds.
            canvas.drawCircle(right, top + mRadius, mRadius, mPaint);
        }
    }
}
