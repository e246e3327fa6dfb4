// Stand-in for jzxiang pickerview's TimePickerDialog (com.jzxiang.pickerview): its Builder, which collects the picker settings.
package com.jzxiang.pickerview;

import com.jzxiang.pickerview.config.PickerConfig;
import com.jzxiang.pickerview.data.Type;

public class TimePickerDialog {

    public static class Builder {
        final PickerConfig mPickerConfig = new PickerConfig();

        public Builder setCancelStringId(String s) { mPickerConfig.mCancelString = s; return this; }
        public Builder setSureStringId(String s) { mPickerConfig.mSureString = s; return this; }
        public Builder setTitleStringId(String s) { mPickerConfig.mTitleString = s; return this; }
        public Builder setYearText(String s) { mPickerConfig.mYear = s; return this; }
        public Builder setMonthText(String s) { mPickerConfig.mMonth = s; return this; }
        public Builder setDayText(String s) { mPickerConfig.mDay = s; return this; }
        public Builder setHourText(String s) { mPickerConfig.mHour = s; return this; }
        public Builder setMinuteText(String s) { mPickerConfig.mMinute = s; return this; }
        public Builder setCyclic(boolean cyclic) { mPickerConfig.cyclic = cyclic; return this; }
        public Builder setThemeColor(int color) { mPickerConfig.mThemeColor = color; return this; }
        public Builder setType(Type type) { mPickerConfig.mType = type; return this; }
        public Builder setWheelItemTextNormalColor(int color) { mPickerConfig.mWheelTVNormalColor = color; return this; }
        public Builder setWheelItemTextSelectorColor(int color) { mPickerConfig.mWheelTVSelectorColor = color; return this; }
        public Builder setWheelItemTextSize(int size) { mPickerConfig.mWheelTVSize = size; return this; }
    }
}
