// Stand-in for jzxiang pickerview's TimeWheel (com.jzxiang.pickerview): adds year, month, day, hour and minute wheels
// (NumberPickers, each labelled with the config's unit text) to the given view and reads the picked values back.
package com.jzxiang.pickerview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.jzxiang.pickerview.config.PickerConfig;
import com.jzxiang.pickerview.data.WheelCalendar;

import java.util.Calendar;

public class TimeWheel {
    private final NumberPicker year, month, day, hour, minute;

    public TimeWheel(View view, PickerConfig config) {
        LinearLayout row = new LinearLayout(view.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        if (view instanceof ViewGroup) ((ViewGroup) view).addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        WheelCalendar now = config.mCurrentCalendar != null ? config.mCurrentCalendar : new WheelCalendar(System.currentTimeMillis());
        int minYear = config.mMinCalendar != null ? config.mMinCalendar.year : now.year - 100;
        int maxYear = config.mMaxCalendar != null ? config.mMaxCalendar.year : now.year + 100;
        year = wheel(row, minYear, maxYear, now.year, config.mYear, config.cyclic);
        month = wheel(row, 1, 12, now.month, config.mMonth, config.cyclic);
        day = wheel(row, 1, 31, now.day, config.mDay, config.cyclic);
        hour = wheel(row, 0, 23, now.hour, config.mHour, config.cyclic);
        minute = wheel(row, 0, 59, now.minute, config.mMinute, config.cyclic);
        NumberPicker.OnValueChangeListener days = (p, o, n) -> fitDays();
        year.setOnValueChangedListener(days);
        month.setOnValueChangedListener(days);
        fitDays();
    }

    private static NumberPicker wheel(LinearLayout row, int min, int max, int value, String unit, boolean cyclic) {
        NumberPicker picker = new NumberPicker(row.getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(Math.max(min, Math.min(max, value)));
        picker.setWrapSelectorWheel(cyclic);
        final String suffix = unit == null ? "" : unit;
        picker.setFormatter(v -> (v < 10 && max <= 59 ? "0" + v : String.valueOf(v)) + suffix);
        row.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private void fitDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, 1);
        day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public int getCurrentYear() { return year.getValue(); }
    public int getCurrentMonth() { return month.getValue(); }
    public int getCurrentDay() { return day.getValue(); }
    public int getCurrentHour() { return hour.getValue(); }
    public int getCurrentMinute() { return minute.getValue(); }
}
