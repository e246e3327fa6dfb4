package com.torvitor.gardaza.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvitor.gardaza.view.wheel.WheelView;
import com.torvitor.gardaza.view.wheel.adapter.AbstractWheelTextAdapter;

/**
 * A bottom sheet with one wheel, a title, and cancel and ok buttons. Ok hands the wheel's item to
 * the listener and closes the sheet.
 */
public class OnePickerDialog extends Dialog {

    public interface onSelectListener {
        void onSelect(AbstractWheelTextAdapter adapter, int position);
    }

    private final WheelView wheelView;

    public OnePickerDialog(Context context, AbstractWheelTextAdapter adapter, onSelectListener listener) {
        this(context, "", adapter, listener);
    }

    public OnePickerDialog(Context context, String title, AbstractWheelTextAdapter adapter, onSelectListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = button(context, "取消", 0xFF919499, padding);
        TextView titleView = button(context, title, 0xFF19191A, padding);
        titleView.setGravity(Gravity.CENTER);
        TextView ok = button(context, "确定", 0xFF1A75D2, padding);
        bar.addView(cancel);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ok);
        root.addView(bar);

        wheelView = new WheelView(context);
        wheelView.setViewAdapter(adapter);
        root.addView(wheelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        cancel.setOnClickListener(v -> dismiss());
        ok.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSelect(adapter, wheelView.getCurrentItem());
            }
            dismiss();
        });

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    static TextView button(Context context, String text, int color, int padding) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    /**
     * Turns the wheel to this position; call after show().
     */
    public void setPostion(int position) {
        wheelView.setCurrentItem(position);
    }
}
