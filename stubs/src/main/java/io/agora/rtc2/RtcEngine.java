// Stand-in for Agora RTC 4.x's RtcEngine (io.agora.rtc2): no camera, media or network. Engines in this process that join
// the same channel name meet in an in-memory channel: each gets onJoinChannelSuccess, sees the others join (and their
// video start, when enabled) and leave, through its handler on the main thread. Settings are kept and not used.
package io.agora.rtc2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RtcEngine {
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    private static final Random RANDOM = new Random();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final IRtcEngineEventHandler handler;
    private String channel;
    private int uid;
    private boolean videoEnabled;
    private VideoEncoderConfiguration videoConfig;
    private VideoCanvas localCanvas;
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(RtcEngineConfig config) throws Exception {
        if (config == null || config.mContext == null || config.mAppId == null || config.mAppId.isEmpty()) {
            throw new IllegalArgumentException("context and app id are required");
        }
        return new RtcEngine(config.mEventHandler);
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        RtcEngineConfig config = new RtcEngineConfig();
        config.mContext = context;
        config.mAppId = appId;
        config.mEventHandler = handler;
        return create(config);
    }

    // The SDK's release of its engine: here nothing is held beyond what leaveChannel frees.
    public static void destroy() {
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty()) return -2;
        if (channel != null) return -17;
        channel = channelName;
        uid = optionalUid != 0 ? optionalUid : 1 + RANDOM.nextInt(Integer.MAX_VALUE - 1);
        List<RtcEngine> others;
        synchronized (CHANNELS) {
            List<RtcEngine> members = CHANNELS.get(channelName);
            if (members == null) CHANNELS.put(channelName, members = new ArrayList<>());
            others = new ArrayList<>(members);
            members.add(this);
        }
        final int me = uid;
        post(h -> h.onJoinChannelSuccess(channelName, me, 0));
        for (RtcEngine other : others) {
            final int them = other.uid;
            final boolean theirVideo = other.videoEnabled;
            post(h -> {
                h.onUserJoined(them, 0);
                if (theirVideo) h.onRemoteVideoStateChanged(them, 1, 0, 0);
            });
            final boolean myVideo = videoEnabled;
            other.post(h -> {
                h.onUserJoined(me, 0);
                if (myVideo) h.onRemoteVideoStateChanged(me, 1, 0, 0);
            });
        }
        return 0;
    }

    public int leaveChannel() {
        if (channel == null) return 0;
        List<RtcEngine> others;
        synchronized (CHANNELS) {
            List<RtcEngine> members = CHANNELS.get(channel);
            members.remove(this);
            if (members.isEmpty()) CHANNELS.remove(channel);
            others = new ArrayList<>(members);
        }
        final int me = uid;
        for (RtcEngine other : others) other.post(h -> h.onUserOffline(me, 0));
        channel = null;
        remoteCanvases.clear();
        post(h -> h.onLeaveChannel(new IRtcEngineEventHandler.RtcStats()));
        return 0;
    }

    private interface Event {
        void fire(IRtcEngineEventHandler h);
    }

    private void post(Event event) {
        if (handler != null) main.post(() -> event.fire(handler));
    }

    public int enableVideo() { videoEnabled = true; return 0; }
    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) { videoConfig = config; return 0; }
    public int setupLocalVideo(VideoCanvas canvas) { localCanvas = canvas; return 0; }
    public int setupRemoteVideo(VideoCanvas canvas) { remoteCanvases.put(canvas.uid, canvas); return 0; }
    public int setChannelProfile(int profile) { return 0; }
    public int setClientRole(int role) { return 0; }
    public int setDualStreamMode(Constants.SimulcastStreamMode mode) { return 0; }
    public int enableDualStreamMode(boolean enabled) { return 0; }
    public int setDefaultAudioRoutetoSpeakerphone(boolean speaker) { return 0; }
    public int setEnableSpeakerphone(boolean speaker) { return 0; }
    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) { return 0; }
    public int enableWebSdkInteroperability(boolean enabled) { return 0; }
    public int setParameters(String parameters) { return 0; }
    public int adjustPlaybackSignalVolume(int volume) { return 0; }
    public int adjustRecordingSignalVolume(int volume) { return 0; }
    public int startPreview() { return 0; }
    public int stopPreview() { return 0; }
    public int switchCamera() { return 0; }
}
