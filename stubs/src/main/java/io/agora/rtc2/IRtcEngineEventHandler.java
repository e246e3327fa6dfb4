// Stand-in for Agora RTC 4.x's IRtcEngineEventHandler (io.agora.rtc2): the engine's callbacks, all empty by default.
package io.agora.rtc2;

public abstract class IRtcEngineEventHandler {

    public static class RtcStats {
        public int txKBitRate;
        public int rxKBitRate;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) { }
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) { }
    public void onLeaveChannel(RtcStats stats) { }
    public void onError(int err) { }
    public void onRtcStats(RtcStats stats) { }
    public void onUserJoined(int uid, int elapsed) { }
    public void onUserOffline(int uid, int reason) { }
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) { }
    public void onAudioRouteChanged(int routing) { }
}
