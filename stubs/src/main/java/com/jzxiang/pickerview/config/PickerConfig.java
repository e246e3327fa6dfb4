// Stand-in for jzxiang pickerview's PickerConfig (com.jzxiang.pickerview.config): the settings a picker is built from.
package com.jzxiang.pickerview.config;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.data.WheelCalendar;
import com.jzxiang.pickerview.listener.OnDateSetListener;

public class PickerConfig {
    public Type mType = Type.ALL;
    public int mThemeColor = 0xFF1A75D2;
    public String mCancelString = "取消";
    public String mSureString = "确定";
    public String mTitleString = "";
    public String mYear = "", mMonth = "", mDay = "", mHour = "", mMinute = "";
    public boolean cyclic = true;
    public WheelCalendar mMinCalendar;
    public WheelCalendar mMaxCalendar;
    public WheelCalendar mCurrentCalendar;
    public int mWheelTVNormalColor = 0xFF999999;
    public int mWheelTVSelectorColor = 0xFF404040;
    public int mWheelTVSize = 12;
    public OnDateSetListener mCallBack;
}
