package com.torvitor.base_common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.torvitor.base_common.R;

/**
 * A FrameLayout that draws its watermark text, rotated by degrees, in a grid over its children.
 * Attributes: water_text, water_textColor, water_textSize, water_bgColor, degrees, hSpace and
 * vSpace (gaps between the texts).
 */
public class WaterMarkView extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;
    private float degrees;
    private int hSpace;
    private int vSpace;
    private int bgColor;

    public WaterMarkView(Context context) {
        this(context, null);
    }

    public WaterMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WaterMarkView);
        text = a.getString(R.styleable.WaterMarkView_water_text);
        degrees = a.getFloat(R.styleable.WaterMarkView_degrees, -30f);
        hSpace = a.getDimensionPixelSize(R.styleable.WaterMarkView_hSpace, dp(80));
        vSpace = a.getDimensionPixelSize(R.styleable.WaterMarkView_vSpace, dp(80));
        bgColor = a.getColor(R.styleable.WaterMarkView_water_bgColor, Color.TRANSPARENT);
        paint.setColor(a.getColor(R.styleable.WaterMarkView_water_textColor, 0x22000000));
        paint.setTextSize(a.getDimension(R.styleable.WaterMarkView_water_textSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics())));
        a.recycle();
        setWillNotDraw(false);
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Sets the watermark text.
     */
    public void setParams(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(bgColor);
        super.dispatchDraw(canvas);
        if (text == null || text.isEmpty()) return;
        float textWidth = paint.measureText(text);
        canvas.save();
        canvas.rotate(degrees, getWidth() / 2f, getHeight() / 2f);
        int diagonal = (int) Math.hypot(getWidth(), getHeight());
        for (int y = -diagonal / 2; y < getHeight() + diagonal / 2; y += vSpace) {
            for (float x = -diagonal / 2f; x < getWidth() + diagonal / 2f; x += textWidth + hSpace) {
                canvas.drawText(text, x, y, paint);
            }
        }
        canvas.restore();
    }
}
