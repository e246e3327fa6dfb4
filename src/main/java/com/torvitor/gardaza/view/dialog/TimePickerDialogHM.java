package com.torvitor.gardaza.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * A bottom sheet to pick an hour and minute (24-hour). Ok hands "HH:mm", the hour and the minute
 * to the listener.
 */
public class TimePickerDialogHM extends Dialog {

    public interface OnSelectListener {
        void onSelect(String time, int hour, int minute);
    }

    private final TimePicker timePicker;

    public TimePickerDialogHM(Context context, OnSelectListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        TextView cancel = OnePickerDialog.button(context, "取消", 0xFF919499, padding);
        TextView ok = OnePickerDialog.button(context, "确定", 0xFF1A75D2, padding);
        bar.addView(cancel);
        bar.addView(new TextView(context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(ok);
        root.addView(bar);

        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        root.addView(timePicker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        cancel.setOnClickListener(v -> dismiss());
        ok.setOnClickListener(v -> {
            int hour = timePicker.getHour();
            int minute = timePicker.getMinute();
            if (listener != null) {
                listener.onSelect(String.format(Locale.getDefault(), "%02d:%02d", hour, minute), hour, minute);
            }
            dismiss();
        });

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Sets the picker from "HH:mm"; other text is ignored.
     */
    public void setTime(String time) {
        if (time == null) {
            return;
        }
        String[] parts = time.split(":");
        try {
            int hour = Integer.parseInt(parts[0].trim());
            int minute = Integer.parseInt(parts[1].trim());
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
        } catch (RuntimeException e) {
            // not a time: the picker keeps its value
        }
    }
}
