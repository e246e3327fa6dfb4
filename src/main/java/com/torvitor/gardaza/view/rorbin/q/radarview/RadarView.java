package com.torvitor.gardaza.view.rorbin.q.radarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A radar chart: one axis per vertex text, `layer` rings (polygons in web mode 1, circles in
 * mode 2), and each data set's values (relative to the axis's maximum) as a filled area. Unless
 * the web is transparent, the rings are filled with the layer colours, the innermost first.
 */
public class RadarView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<RadarData> dataList = new ArrayList<>();
    private List<Float> maxValues = new ArrayList<>();
    private List<String> vertexText = new ArrayList<>();
    private List<Integer> layerColor = new ArrayList<>();
    private int layer = 5;
    private int webMode = 1;
    private boolean webTransparent;
    private boolean rotationEnable = true;
    private int vertexLineColor = 0xFF7FBFFE;
    private float vertexLineWidth = 1;
    private int layerLineColor = 0xFF7FA9FE;
    private float layerLineWidth = 1;
    private int vertexTextColor = 0xFF292F38;
    private float vertexTextSize = 30;
    private float vertexTextOffset = 20;

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addData(RadarData data) {
        dataList.add(data);
        invalidate();
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = Math.max(1, layer);
        invalidate();
    }

    public void setWebMode(int webMode) {
        this.webMode = webMode;
        invalidate();
    }

    public void setWebTransparent(boolean webTransparent) {
        this.webTransparent = webTransparent;
        invalidate();
    }

    /**
     * Kept for callers; the chart is drawn with its first axis straight up and doesn't turn.
     */
    public void setRotationEnable(boolean rotationEnable) {
        this.rotationEnable = rotationEnable;
    }

    public void setMaxValues(List<Float> maxValues) {
        this.maxValues = maxValues;
        invalidate();
    }

    public void setVertexText(List<String> vertexText) {
        this.vertexText = vertexText;
        invalidate();
    }

    public void setLayerColor(List<Integer> layerColor) {
        this.layerColor = layerColor;
        invalidate();
    }

    public void setVertexLineColor(int color) {
        vertexLineColor = color;
        invalidate();
    }

    public void setVertexLineWidth(float width) {
        vertexLineWidth = width;
        invalidate();
    }

    public void setLayerLineColor(int color) {
        layerLineColor = color;
        invalidate();
    }

    public void setLayerLineWidth(int width) {
        layerLineWidth = width;
        invalidate();
    }

    public void setVertexTextColor(int color) {
        vertexTextColor = color;
        invalidate();
    }

    public void setVertexTextSize(int size) {
        vertexTextSize = size;
        invalidate();
    }

    public void setVertexTextOffset(int offset) {
        vertexTextOffset = offset;
        invalidate();
    }

    private int axisCount() {
        return Math.max(vertexText.size(), maxValues.size());
    }

    private float angle(int i, int count) {
        return (float) (-Math.PI / 2 + 2 * Math.PI * i / count);
    }

    private Path ring(float cx, float cy, float radius, int count) {
        Path path = new Path();
        if (webMode == 2) {
            path.addCircle(cx, cy, radius, Path.Direction.CW);
            return path;
        }
        for (int i = 0; i < count; i++) {
            float x = cx + (float) (radius * Math.cos(angle(i, count)));
            float y = cy + (float) (radius * Math.sin(angle(i, count)));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = axisCount();
        if (count < 3) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - vertexTextOffset - vertexTextSize;
        if (radius <= 0) {
            return;
        }

        for (int l = layer; l >= 1; l--) {
            Path path = ring(cx, cy, radius * l / layer, count);
            if (!webTransparent && l - 1 < layerColor.size()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(layerColor.get(l - 1));
                canvas.drawPath(path, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(layerLineColor);
            paint.setStrokeWidth(layerLineWidth);
            canvas.drawPath(path, paint);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(vertexLineColor);
        paint.setStrokeWidth(vertexLineWidth);
        for (int i = 0; i < count; i++) {
            canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(angle(i, count))),
                    cy + (float) (radius * Math.sin(angle(i, count))), paint);
        }

        for (RadarData data : dataList) {
            Path path = new Path();
            for (int i = 0; i < count; i++) {
                float value = i < data.values.size() ? data.values.get(i) : 0;
                float max = i < maxValues.size() && maxValues.get(i) > 0 ? maxValues.get(i) : 1;
                float r = radius * Math.max(0, Math.min(1, value / max));
                float x = cx + (float) (r * Math.cos(angle(i, count)));
                float y = cy + (float) (r * Math.sin(angle(i, count)));
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(data.color);
            canvas.drawPath(path, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(vertexTextColor);
        paint.setTextSize(vertexTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < vertexText.size() && i < count; i++) {
            float r = radius + vertexTextOffset;
            float x = cx + (float) (r * Math.cos(angle(i, count)));
            float y = cy + (float) (r * Math.sin(angle(i, count))) + vertexTextSize / 3;
            canvas.drawText(vertexText.get(i), x, y, paint);
        }
    }
}
