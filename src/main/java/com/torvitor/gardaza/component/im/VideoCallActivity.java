/*
 * Runs one incoming video call screen. The screen reads the peer and channel details from the
 * launch intent and sets up an Agora RtcEngine. A LiveData of VideoCallState, fed by the buttons,
 * the handlers and a local broadcast, drives the screen. Accepting checks permissions, asks the
 * server whether the channel still exists, then previews and joins. A remote video state of 1
 * calls onDecoded, which puts the remote view in the big frame and starts a thread that posts
 * elapsed milliseconds each second. channelName doubles as the marker that a channel may still
 * need leaving, and onDestroy releases the engine, thread, handlers, receiver and the shared
 * calling flag.
 */
package com.torvitor.gardaza.component.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.MutableLiveData;

import butterknife.BindView;
import butterknife.OnClick;

import com.netease.nim.avchatkit.VideoCallHolder;
import com.torvitor.base_common.utils.SystemTools;
import com.torvitor.common.config.VideoData;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.home.business.ChannelStatusBean;
import com.torvitor.gardaza.component.home.business.EventVideoCall;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils;
import com.torvitor.gardaza.support.im.extension.VideoCallContent;
import com.torvitor.gardaza.utils.ImUtils;
import com.torvitor.gardaza.utils.ImageUtils;
import com.torvitor.gardaza.utils.LogUtils;
import com.torvitor.gardaza.utils.PermissionUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import io.agora.rtc2.Constants;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.RtcEngineConfig;
import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 视频通话界面
 */
public class VideoCallActivity extends BaseActivity {
    /**
     * One string serves as both the broadcast action and the extra key: onReceive accepts only
     * this action and reads the notice from the extra of the same name.
     */
    public static String VIDEO_CALL_RECEIVER = "VIDEO_CALL_RECEIVER";

    /**
     * Static, so it is shared by every instance of this screen; build resets it to 0 each time a
     * call screen opens.
     */
    public static long lastMissedCallTime = 0;

    @BindView(R.id.big_video_layout)
    FrameLayout bigLayout;
    @BindView(R.id.small_video_layout)
    FrameLayout smallLayout;
    @BindView(R.id.video_layout)
    ConstraintLayout videoLayout;
    @BindView(R.id.avchat_video_call_before)
    LinearLayout callBeforeLayout;
    @BindView(R.id.avchat_video_bottom_control)
    RelativeLayout bottomControlLayout;
    @BindView(R.id.videoTotalTimeTv)
    TextView videoTotalTimeTv;
    @BindView(R.id.beforeTipTv)
    TextView beforeTipTv;
    /**
     * Peer that every call_success, call_reject and call_over notification from this screen is
     * sent to.
     */
    String doctorId;
    VideoCallContent videoCallContent;

    @Override
    protected int getLayoutId() {
        return R.layout.test_video;
    }

    public static EventVideoCall eventVideoCall = null;

    @Override
    protected void build() {
        lastMissedCallTime = 0;
        doctorId = getIntent().getStringExtra("doctorId");
        videoCallContent = getIntent().getParcelableExtra("videoCallContent");
        // Formatting in GMT makes a millisecond count read as elapsed time, e.g. 3,725,000 ms
        // gives "01:02:05"; 24 hours or more wraps back to 00.
        sdf = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        hideToolbar();
        initEngine();
        initSmallLayout();
        initDoctorInfo();
        registerReceiver();
        initVideoCallStateObserver();
        // Passing CALLING through the observer schedules the 30-second timeout message.
        videoCallStateLiveData.setValue(VideoCallState.CALLING);
        VideoCallHolder.INSTANCE.setCalling(true);
        PermissionUtils permissionUtils = new PermissionUtils();
        // This request sets no listener; startPreview repeats the check with a listener before it
        // joins.
        permissionUtils.checkPermission(this, permissionUtils.AUDIO_CAMERA_STORAGE);
    }

    private void initDoctorInfo() {
        // videoCallContent must be present in the intent, because its getters are called without a
        // null check.
        ImageUtils.display(findViewById(R.id.ivDoctorImg), videoCallContent.getDoctor_face_url(), R.drawable.icon_default_doctor);
        ((TextView) findViewById(R.id.tvDoctorName)).setText(videoCallContent.getDoctor_name());
        ((TextView) findViewById(R.id.tvHospitalName)).setText(videoCallContent.getDoctor_hospital());
    }

    private void initVideoCallStateObserver() {
        // Bound to this activity's lifecycle; each state set by the buttons, the receiver or the
        // handlers is acted on here.
        videoCallStateLiveData.observe(this, videoCallState -> {
            switch (videoCallState) {
                case CALLING:
                    // Message 1 fires after 30,000 ms and mHandler turns it into CALL_OVERTIME
                    // unless onDecoded or onDestroy removes it first.
                    mHandler.sendEmptyMessageDelayed(1, 30 * 1000);
                    break;
                case CALL_END:
                case CALL_CANCEL:
                    // Clearing channelName makes hangUp ignore CALLING and stops endVideo from
                    // leaving the channel again.
                    channelName = null;
                    finish();
                    break;
                case CALL_REJECT:
                    ImUtils.sendVideoCallCustomNotification(doctorId, "", "call_reject");
                    channelName = null;
                    finish();
                    break;
                // BUSY and OVERTIME only close the screen and leave channelName as it is.
                case CALL_BUSY:
                    UiUtils.showToast(context, "对方正忙");
                    finish();
                    break;
                case CALL_OVERTIME:
                    UiUtils.showToast(context, "对方已取消");
                    finish();
                    break;
            }
        });
    }

    private MutableLiveData<VideoCallState> videoCallStateLiveData = new MutableLiveData<>();

    /**
     * 接受到其他状态的通知广播时，对当前状态进行更新，然后对该状态作出处理
     */
    private BroadcastReceiver videoCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            if (VIDEO_CALL_RECEIVER.equals(intent.getAction())) {
                String videoCallString = intent.getStringExtra(VIDEO_CALL_RECEIVER);
                // parseNotice maps the notice text to a state; setValue is allowed here because a
                // receiver registered without a handler runs on the main thread.
                videoCallStateLiveData.setValue(VideoCallState.Companion.parseNotice(videoCallString));
            }
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(VIDEO_CALL_RECEIVER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the receiver is registered as not exported, so broadcasts from other
            // apps are not delivered to it.
            registerReceiver(videoCallReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(videoCallReceiver, filter);
        }
    }

    RtcEngine engine;
    SimpleDateFormat sdf;
    long localUserId;
    String channelName;

    /**
     * event handler callbacks
     */
    IRtcEngineEventHandler mEngineEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            // The engine reports uid as a signed int; masking restores the unsigned value, e.g. -1
            // becomes 4294967295.
            localUserId = (long) uid & 0xFFFFFFFFL;
            // Logging is posted to the UI thread so it runs there rather than on the thread that
            // delivered the callback.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.log("uid:" + localUserId + "," + "channel_name:" + channelName + ","
                            + "userId:" + userId);
                }
            });
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            UiUtils.showToast(context, "用户加入了");
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            super.onUserOffline(uid, reason);
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When the remote user goes offline, the local view goes back to the big frame
                    // and the call ends once.
                    showLocalVideoOnly();
                    LogUtils.log("engine" + reason);
                }
            });
        }

        @Override
        public void onRemoteVideoStateChanged(final int uid, int state, int reason, int elapsed) {
            // Only state value 1 leads to onDecoded, and onDecoded itself ignores every call after
            // the first.
            if (state == 1) {
                context.runOnUiThread(() -> onDecoded(uid));
            }
        }

        @Override
        public void onAudioRouteChanged(int routing) {
            super.onAudioRouteChanged(routing);
            // Route 3 is accepted as it is; any other route is forced back to the speakerphone.
            if (routing == 3) {
                return;
            } else {
                engine.setDefaultAudioRoutetoSpeakerphone(true);
                engine.setEnableSpeakerphone(true);
            }
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
            LogUtils.log("engine" + stats);
            // After leaving, a null channelName tells endVideo not to call leaveChannel again.
            channelName = null;
        }
    };

    private void initEngine() {
        // Errors from engine creation or setup are logged and close the screen, and build carries on.
        try {
            // The engine is given this screen's handler, so each callback above reaches this
            // instance.
            String appId = RemoteSettingUtils.getHolder().agoraAppId;
            RtcEngineConfig engineConfig = new RtcEngineConfig();
            engineConfig.mContext = context;
            engineConfig.mAppId = appId;
            engineConfig.mEventHandler = mEngineEventHandler;
            engine = RtcEngine.create(engineConfig);
            // updateView needs a non-null engine, so it runs only once create has succeeded.
            updateView();
        } catch (Exception e) {
            LogUtils.e("声网初始化错误", e);
            finish();
        }
    }

    private boolean remoteIsBig = true;

    SurfaceView localSurfaceView;
    SurfaceView remoteSurfaceView;

    /**
     * Configures the engine and creates the local SurfaceView that every later layout reuses; it
     * does not join a channel.
     */
    public void updateView() {
        localSurfaceView = new SurfaceView(context);
        engine.setChannelProfile(3);
        // The encoder is set to 640x360 at 15 fps with bitrate argument 0 and fixed portrait
        // orientation.
        engine.setVideoEncoderConfiguration(
                new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_640x360,
                        VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                        0,
                        VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
        engine.setDualStreamMode(Constants.SimulcastStreamMode.ENABLE_SIMULCAST_STREAM);
        engine.setDefaultAudioRoutetoSpeakerphone(true);
        engine.setEnableSpeakerphone(true);
        engine.enableAudioVolumeIndication(1000, 3, true);
        engine.enableWebSdkInteroperability(true);
        engine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);

        engine.enableVideo();
        // 音频参数与播放、采集音量
        engine.setParameters("{\"che.audio.opensl\":false}");
        engine.adjustPlaybackSignalVolume(200);
        engine.adjustRecordingSignalVolume(200);

        String sdRoot = Environment.DIRECTORY_DCIM;
        ContextWrapper contextWrapper = new ContextWrapper(SystemTools.getApplication());
        String path = contextWrapper.getExternalFilesDir(sdRoot) + File.separator + getPackageName() + "/log" + "/agora-rtc.log";
        // Locale.US keeps the formatting independent of the device locale, and the path is
        // embedded directly in the JSON string.
        engine.setParameters(String.format(Locale.US, "{\"rtc.log_file\":\"%s\"}", path));
    }

    @OnClick(R.id.receive)
    protected void startPreview() {
        PermissionUtils permissionUtils = new PermissionUtils();
        // The listener runs after the permission result; only a grant goes on, and a denial leaves
        // the screen in CALLING.
        permissionUtils.setListener(granted -> {
            if (granted.booleanValue()) {
                // The channel name is read from the intent only here, once the user has accepted.
                channelName = getIntent().getStringExtra("channel_name");
                ant.run(apiService.getChannelStatus(new ParamMap().addParam("channel", channelName)), new Callback<ChannelStatusBean>() {
                    /**
                     * 频道存在时加入通话，否则取消通话
                     */
                    @Override
                    public void onSuccess(ChannelStatusBean result) {
                        // Joining only when the server still reports the channel avoids entering a
                        // channel the caller has already left; otherwise CALL_CANCEL closes the
                        // screen.
                        if (result.getChannel_exist()) {
                            // The local canvas and preview are set up before the join; joining
                            // with uid 0 lets the engine assign one, which onJoinChannelSuccess
                            // then receives.
                            engine.setupLocalVideo(new VideoCanvas(localSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
                            engine.startPreview();
                            engine.joinChannel(null, channelName, null, 0);
                            // The local view fills the big frame until onDecoded moves it into the
                            // small frame.
                            bigLayout.addView(localSurfaceView);
                            callBeforeLayout.setVisibility(View.INVISIBLE);
                            beforeTipTv.setVisibility(View.INVISIBLE);
                            bottomControlLayout.setVisibility(View.VISIBLE);
                            // CALL_SUCCESS has no observer case; it enables switchCamera and the
                            // in-call hang-up path, while the CALLING timeout stays pending until
                            // onDecoded removes it.
                            videoCallStateLiveData.setValue(VideoCallState.CALL_SUCCESS);
                            ImUtils.sendVideoCallCustomNotification(doctorId, "", "call_success");
                        } else {
                            videoCallStateLiveData.setValue(VideoCallState.CALL_CANCEL);
                            channelName = null;
                        }
                    }
                });
            }
            return null;
        });
        permissionUtils.checkPermission(this, permissionUtils.AUDIO_CAMERA_STORAGE);
    }

    @OnClick({R.id.refuse})
    protected void refuseCall() {
        AlertDialog.showDialog(this, "是否结束视频通话", () -> {
            // The observer then sends call_reject to the peer and finishes.
            videoCallStateLiveData.setValue(VideoCallState.CALL_REJECT);
            channelName = null;
            return true;
        }, true);
    }

    /**
     * 初始化小的视频布局
     */
    private void initSmallLayout() {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        ViewGroup.LayoutParams localParams = smallLayout.getLayoutParams();
        // Each side is 30% of the screen, e.g. a 1080x1920 display gives a 324x576 frame.
        localParams.width = (int) (dm.widthPixels * 0.3);
        localParams.height = (int) (dm.heightPixels * 0.3);
        smallLayout.setLayoutParams(localParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // engine is null when creation failed in initEngine, so there is then nothing to stop or
        // leave.
        if (engine != null) {
            engine.stopPreview();
            engine.leaveChannel();
            RtcEngine.destroy();
        }
        LogUtils.log("engine：患者已经离开");
        channelName = null;
        if (timeThread != null) {
            // Interrupting wakes the thread's sleep with an exception, and that ends its loop.
            timeThread.interrupt();
        }
        // Removing pending messages keeps the 30-second timeout from firing after destruction.
        mHandler.removeCallbacksAndMessages(null);
        mVideoTotalTimeHandler.removeCallbacksAndMessages(null);
        // Pairs with the registration in build, which must have run before this.
        unregisterReceiver(videoCallReceiver);
        VideoCallHolder.INSTANCE.setCalling(false);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                videoCallStateLiveData.setValue(VideoCallState.CALL_OVERTIME);
            }
        }
    };

    private Handler mVideoTotalTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Only message 2 from the timer thread is handled, and its obj is the elapsed
            // milliseconds boxed as a Long.
            if (message.what != 2) {
                return;
            }
            long videoTotalDuration = (long) message.obj;
            // The first tick (0) only reveals the text view; later ticks write the formatted time,
            // e.g. 61,000 gives "00:01:01".
            if (videoTotalDuration == 0) {
                videoTotalTimeTv.setVisibility(View.VISIBLE);
            } else {
                String date = sdf.format(new Date(videoTotalDuration));
                videoTotalTimeTv.setText(date);
            }
        }
    };

    /**
     * 切换摄像头
     */
    @OnClick(R.id.avchat_switch_camera)
    protected void switchCamera() {
        // The camera can be switched only in CALLING or CALL_SUCCESS.
        if (videoCallStateLiveData.getValue() == VideoCallState.CALLING || videoCallStateLiveData.getValue() == VideoCallState.CALL_SUCCESS) {
            engine.switchCamera();
        } else {
            UiUtils.showToast(context, "不在通话中时不能切换摄像头");
        }
    }

    /**
     * 切换大小画面视频
     */
    @OnClick(R.id.small_video_layout)
    protected void switchVideo() {
        // No swap is possible until onDecoded has created the remote view.
        if (remoteSurfaceView == null) {
            return;
        }
        if (remoteIsBig) {
            remoteIsBig = false;
            bigLayout.removeAllViews();
            smallLayout.removeAllViews();
            bigLayout.addView(localSurfaceView);
            smallLayout.addView(remoteSurfaceView);
            // Whichever view is in the small frame is put on top, so it draws over the big one.
            remoteSurfaceView.setZOrderOnTop(true);
            localSurfaceView.setZOrderOnTop(false);
        } else {
            remoteIsBig = true;
            bigLayout.removeAllViews();
            smallLayout.removeAllViews();
            bigLayout.addView(remoteSurfaceView);
            smallLayout.addView(localSurfaceView);
            remoteSurfaceView.setZOrderOnTop(false);
            localSurfaceView.setZOrderOnTop(true);
        }
    }

    @OnClick(R.id.avchat_video_logout)
    protected void hangUp() {
        if (videoCallStateLiveData.getValue() == VideoCallState.CALLING) {
            // While still CALLING, this does nothing until startPreview has stored a channel name.
            if (channelName == null) return;
            refuseCall();
        } else if (videoCallStateLiveData.getValue() == VideoCallState.CALL_SUCCESS) {
            // Once the call is connected, confirming sends call_over, leaves the channel and
            // closes the screen.
            AlertDialog.showDialog(this, "是否结束视频通话", () -> {
                ImUtils.sendVideoCallCustomNotification(doctorId, "", "call_over");
                engine.leaveChannel();
                finish();
                return true;
            }, true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it goes through hangUp and does nothing in other
        // states.
        hangUp();
    }

    /**
     * 对方离开频道时只显示本地视频并结束通话
     */
    protected void showLocalVideoOnly() {
        bigLayout.removeAllViews();
        smallLayout.removeAllViews();
        bigLayout.addView(localSurfaceView);
        // haveEndVideo makes repeated offline callbacks end the call only once.
        if (haveEndVideo == false) {
            endVideo();
            haveEndVideo = true;
        }
    }

    private boolean haveEndVideo = false;
    VideoData mVideoData = null;

    protected void endVideo() {
        ImUtils.sendVideoCallCustomNotification(doctorId, "", "call_over");
        // A null channelName means the channel was already left or never joined.
        if (channelName != null) {
            engine.leaveChannel();
        }
        finish();
    }

    private boolean hasDecoded;
    private Thread timeThread;

    /**
     * 视频通话开启，开始计时
     *
     * @param uid 视频拉流uid
     */
    protected void onDecoded(int uid) {
        if (hasDecoded) {
            return;
        }
        hasDecoded = true;
        // Clears every pending mHandler message, including the CALLING timeout.
        mHandler.removeCallbacksAndMessages(null);
        // The renderer view is made with the application context, then bound to the remote uid.
        remoteSurfaceView = RtcEngine.CreateRendererView(context.getApplicationContext());
        engine.setupRemoteVideo(new VideoCanvas(remoteSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        bigLayout.removeAllViews();
        bigLayout.addView(remoteSurfaceView);
        smallLayout.removeAllViews();
        smallLayout.addView(localSurfaceView);
        remoteSurfaceView.setZOrderOnTop(false);
        localSurfaceView.setZOrderOnTop(true);
        startTimeThread();
    }

    private void startTimeThread() {
        timeThread = new Thread() {
            // The counter is read and written only by this thread; the handler gets the value
            // through each message.
            long videoTotalDuration = 0;

            @Override
            public void run() {
                super.run();
                try {
                    while (true) {
                        // The value is boxed into the message, so later increments do not change
                        // ticks already sent.
                        Message handMessage = mVideoTotalTimeHandler.obtainMessage(2, videoTotalDuration);
                        mVideoTotalTimeHandler.sendMessage(handMessage);
                        videoTotalDuration += 1000;
                        // The loop ends only through an exception, such as an interrupt during
                        // this sleep.
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        timeThread.start();
    }
}
