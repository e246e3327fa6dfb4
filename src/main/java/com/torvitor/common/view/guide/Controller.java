package com.torvitor.common.view.guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torvitor.common.view.guide.model.GuidePage;
import com.torvitor.common.view.guide.model.RelativeGuide;

/**
 * Shows the pages of a guide one after another over the activity's content and removes the
 * guide after the last one.
 */
public class Controller {
    private final NewbieGuide.Builder builder;
    private final Activity activity;
    private final SharedPreferences sp;
    private FrameLayout layer;
    private int index;

    Controller(NewbieGuide.Builder builder) {
        this.builder = builder;
        this.activity = (Activity) builder.context;
        this.sp = activity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
    }

    public void show() {
        int shown = sp.getInt(builder.label, 0);
        if (builder.pages.isEmpty() || (!builder.alwaysShow && shown >= builder.showCounts)) return;
        sp.edit().putInt(builder.label, shown + 1).apply();
        index = 0;
        showPage(builder.pages.get(0));
        if (builder.listener != null) builder.listener.onShowed(this);
    }

    private void showPage(GuidePage page) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (layer != null) content.removeView(layer);
        layer = new PageLayer(activity, page);
        if (page.layoutRes != 0) {
            View view = LayoutInflater.from(activity).inflate(page.layoutRes, layer, false);
            layer.addView(view);
            for (int id : page.closeIds) {
                View close = view.findViewById(id);
                if (close != null) close.setOnClickListener(v -> next());
            }
        }
        for (int i = 0; i < page.highLights.size(); i++) {
            RelativeGuide relative = page.relativeGuides.get(i);
            if (relative != null) addRelative(page.highLights.get(i), relative);
        }
        layer.setOnClickListener(page.everywhereCancelable ? v -> next() : null);
        layer.setClickable(true);
        content.addView(layer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void addRelative(View target, RelativeGuide relative) {
        View view = LayoutInflater.from(activity).inflate(relative.layoutRes, layer, false);
        RectF rect = PageLayer.rectOf(target, activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        switch (relative.gravity) {
            case Gravity.TOP:
                lp.topMargin = (int) rect.top - view.getMeasuredHeight() - relative.padding;
                lp.leftMargin = (int) rect.left;
                break;
            case Gravity.BOTTOM:
                lp.topMargin = (int) rect.bottom + relative.padding;
                lp.leftMargin = (int) rect.left;
                break;
            case Gravity.LEFT:
                lp.topMargin = (int) rect.top;
                lp.leftMargin = (int) rect.left - view.getMeasuredWidth() - relative.padding;
                break;
            default:
                lp.topMargin = (int) rect.top;
                lp.leftMargin = (int) rect.right + relative.padding;
        }
        layer.addView(view, lp);
    }

    private void next() {
        index++;
        if (index < builder.pages.size()) {
            showPage(builder.pages.get(index));
        } else {
            remove();
        }
    }

    public void remove() {
        if (layer == null) return;
        ((ViewGroup) layer.getParent()).removeView(layer);
        layer = null;
        if (builder.listener != null) builder.listener.onRemoved(this);
    }

    /**
     * The dimmed background with a clear hole over each highlighted view.
     */
    private static class PageLayer extends FrameLayout {
        private final GuidePage page;
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

        PageLayer(Context context, GuidePage page) {
            super(context);
            this.page = page;
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        static RectF rectOf(View target, View relativeTo) {
            int[] a = new int[2];
            int[] b = new int[2];
            target.getLocationInWindow(a);
            relativeTo.getLocationInWindow(b);
            return new RectF(a[0] - b[0], a[1] - b[1], a[0] - b[0] + target.getWidth(), a[1] - b[1] + target.getHeight());
        }

        static RectF rectOf(View target, Activity activity) {
            return rectOf(target, activity.findViewById(android.R.id.content));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(page.backgroundColor);
            for (View view : page.highLights) {
                canvas.drawRect(rectOf(view, this), clear);
            }
        }
    }
}
