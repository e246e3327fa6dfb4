// Stand-in for Agora RTC 4.x's RtcEngineConfig (io.agora.rtc2).
package io.agora.rtc2;

import android.content.Context;

public class RtcEngineConfig {
    public Context mContext;
    public String mAppId;
    public IRtcEngineEventHandler mEventHandler;
}
