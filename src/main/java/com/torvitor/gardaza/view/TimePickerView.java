/*
 * Wraps a wheel date-time picker in a LinearLayout. The constructor inflates the wheel layout into
 * this view and creates an empty PickerConfig, the fluent setters fill that config, and initialize
 * builds the TimeWheel from the layout and the config. getTimeInMillis then reads the selected
 * year, month, day, hour and minute from the wheels. Each setter returns this, so calls can be
 * chained before initialize.
 */
package com.torvitor.gardaza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jzxiang.pickerview.TimeWheel;
import com.jzxiang.pickerview.config.PickerConfig;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.data.WheelCalendar;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.torvitor.gardaza.R;

import java.util.Calendar;

public class TimePickerView extends LinearLayout {
    private TimeWheel mTimeWheel;
    PickerConfig mPickerConfig;
    private View view;

    public TimePickerView(Context context) {
        this(context, null);
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With this as root, the layout is attached here and inflate returns this. So view is the
        // picker itself, and TimeWheel looks for its wheels among this view's children.
        view = LayoutInflater.from(context).inflate(R.layout.view_timepicker, this);
        mPickerConfig = new PickerConfig();

    }
    /**
     * Must run before getTimeInMillis; until then mTimeWheel is null and reading the time throws
     * NullPointerException. Each call creates a new wheel from the current config.
     */
    public void initialize() {
        mTimeWheel = new TimeWheel(view, mPickerConfig);
    }

    public long getTimeInMillis() {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes every field, so seconds and milliseconds are 0 and nothing from the current
        // moment leaks into the result.
        calendar.clear();
        calendar.set(Calendar.YEAR, mTimeWheel.getCurrentYear());
        // Calendar months start at 0, so a wheel month of 3 is set as 2, which is March.
        calendar.set(Calendar.MONTH, mTimeWheel.getCurrentMonth() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, mTimeWheel.getCurrentDay());
        calendar.set(Calendar.HOUR_OF_DAY, mTimeWheel.getCurrentHour());
        calendar.set(Calendar.MINUTE, mTimeWheel.getCurrentMinute());
        // The fields are interpreted in the default time zone, which getInstance uses.
        return calendar.getTimeInMillis();

    }

    public TimePickerView setType(Type type) {
        mPickerConfig.mType = type;
        return this;
    }

    public TimePickerView setWheelItemTextNormalColor(int normalColor) {
        mPickerConfig.mWheelTVNormalColor = normalColor;
        return this;
    }

    public TimePickerView setWheelItemTextSelectorColor(int selectorColor) {
        mPickerConfig.mWheelTVSelectorColor = selectorColor;
        return this;
    }

    public TimePickerView setWheelItemTextSize(int textSize) {
        mPickerConfig.mWheelTVSize = textSize;
        return this;
    }

    public TimePickerView setCyclic(boolean cyclic) {
        mPickerConfig.cyclic = cyclic;
        return this;
    }

    /**
     * Millisecond bounds are wrapped in WheelCalendar before being stored in the config;
     * setMaxMillseconds and setCurrentMillseconds do the same.
     */
    public TimePickerView setMinMillseconds(long minMillseconds) {
        mPickerConfig.mMinCalendar = new WheelCalendar(minMillseconds);
        return this;
    }

    public TimePickerView setMaxMillseconds(long maxMillseconds) {
        mPickerConfig.mMaxCalendar = new WheelCalendar(maxMillseconds);
        return this;
    }

    public TimePickerView setThemeColor(int themeColor) {
        mPickerConfig.mThemeColor = themeColor;
        return this;
    }

    public TimePickerView setCurrentMillseconds(long currentMillseconds) {
        mPickerConfig.mCurrentCalendar = new WheelCalendar(currentMillseconds);
        return this;
    }

    public TimePickerView setYearText(String yearText) {
        mPickerConfig.mYear = yearText;
        return this;
    }

    public TimePickerView setMonthText(String monthText) {
        mPickerConfig.mMonth = monthText;
        return this;
    }

    public TimePickerView setDayText(String dayText) {
        mPickerConfig.mDay = dayText;
        return this;
    }

    public TimePickerView setHourText(String hourText) {
        mPickerConfig.mHour = hourText;
        return this;
    }

    public TimePickerView setMinuteText(String minuteText) {
        mPickerConfig.mMinute = minuteText;
        return this;
    }

    /**
     * The listener is only stored in the config; nothing in this class calls it.
     */
    public TimePickerView setCallBack(OnDateSetListener listener) {
        mPickerConfig.mCallBack = listener;
        return this;
    }
}
