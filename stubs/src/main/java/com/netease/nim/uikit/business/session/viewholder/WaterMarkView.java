// Stand-in for the NetEase IM UIKit's WaterMarkView (com.netease.nim.uikit.business.session.viewholder): a FrameLayout
// that draws its text as a rotated, repeated watermark over its children.
package com.netease.nim.uikit.business.session.viewholder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.netease.nim.uikit.R;

public class WaterMarkView extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;
    private float degrees = -30;
    private float hSpace, vSpace;

    public WaterMarkView(Context context) {
        this(context, null);
    }

    public WaterMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        hSpace = 60 * density;
        vSpace = 80 * density;
        paint.setColor(0x1A000000);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WaterMarkView);
            degrees = a.getFloat(R.styleable.WaterMarkView_degrees, degrees);
            hSpace = a.getDimension(R.styleable.WaterMarkView_hSpace, hSpace);
            vSpace = a.getDimension(R.styleable.WaterMarkView_vSpace, vSpace);
            if (a.hasValue(R.styleable.WaterMarkView_water_bgColor)) setBackgroundColor(a.getColor(R.styleable.WaterMarkView_water_bgColor, 0));
            text = a.getString(R.styleable.WaterMarkView_water_text);
            paint.setColor(a.getColor(R.styleable.WaterMarkView_water_textColor, paint.getColor()));
            paint.setTextSize(a.getDimension(R.styleable.WaterMarkView_water_textSize, paint.getTextSize()));
            a.recycle();
        }
        setWillNotDraw(false);
    }

    /** The watermark text. */
    public void setParams(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (text == null || text.isEmpty()) return;
        float step = paint.measureText(text) + hSpace;
        float diagonal = (float) Math.hypot(getWidth(), getHeight());
        canvas.save();
        canvas.rotate(degrees, getWidth() / 2f, getHeight() / 2f);
        for (float y = -diagonal / 2; y < getHeight() + diagonal / 2; y += vSpace) {
            for (float x = -diagonal / 2; x < getWidth() + diagonal / 2; x += step) {
                canvas.drawText(text, x, y, paint);
            }
        }
        canvas.restore();
    }
}
