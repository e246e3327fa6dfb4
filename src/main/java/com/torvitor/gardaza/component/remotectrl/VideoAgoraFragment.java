/*
 * Runs a two-party Agora video call inside a fragment and records the session through backend
 * calls. build sizes the small preview window and creates and configures the engine with the local
 * camera in the large layout. joinChannel enters a channel named after the numeric id. Engine
 * callbacks, which may arrive off the UI thread, post view changes to the UI thread. When a remote
 * user's video appears, onDecoded puts it in the large view and starts recording once. When the
 * remote user leaves, or finishVideo is called, recording stops and the session duration is
 * reported. haveStart, mVideoData and mVideoRecord carry that recording state between the
 * asynchronous server responses.
 */
package com.torvitor.gardaza.component.remotectrl;

import android.content.ContextWrapper;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.common.config.VideoData;
import com.torvitor.common.config.VideoRecord;
import com.torvitor.network.Ant;
import com.torvitor.network.Callback;
import com.torvitor.network.HttpResponse;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils;
import com.torvitor.gardaza.utils.LogUtils;
import com.torvitor.gardaza.utils.UserUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class VideoAgoraFragment extends BaseVideoFragment {

    @BindView(R.id.small_video_layout)
    FrameLayout smallLayout;

    @BindView(R.id.big_video_layout)
    FrameLayout bigLayout;

    @BindView(R.id.video_layout)
    RelativeLayout videoLayout;

    @BindView(com.lihang.R.id.text)
    TextView logText;

    /**
     * Stays null when creation in build fails, so the public call methods check it and do nothing.
     */
    RtcEngine engine;

    SurfaceView remoteSurfaceView;

    SurfaceView localSurfaceView;

    // 本地流id
    long localUserId;

    /**
     * True while the local view fills the large layout; clickVideo and the layout methods flip it.
     */
    boolean showLocal = true;
    // 是否只放本地视频
    boolean isLocalOnly = true;

    // 视屏通话相关
    String orderSn = "";
    int doctor_id = 0;
    VideoData mVideoData = null;
    VideoRecord mVideoRecord = null;

    String channelName;

    Long startTime = 0L;
    /**
     * Starts at the same zero as startTime; addDurating overwrites it with the current time.
     */
    Long endTime = startTime;

    /**
     * Set to 104 when there is no order number and to 103 otherwise, in addFileRecord.
     */
    int serveSource;


    /**
     * Guards against starting a second recording for the same session. It is set in onDecoded, and
     * cleared when the start request fails or after a successful stop that had a file record.
     */
    boolean haveStart=false;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_agora;
    }

    @Override
    protected void build() {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        ViewGroup.LayoutParams layoutParams = smallLayout.getLayoutParams();
        // The small window is 30% of each screen dimension; for example, 1080 by 1920 pixels gives
        // 324 by 576.
        layoutParams.width = (int) (dm.widthPixels * 0.3);
        layoutParams.height = (int) (dm.heightPixels * 0.3);
        smallLayout.setLayoutParams(layoutParams);

        try {
            String agoraAppId = RemoteSettingUtils.getHolder().agoraAppId;

            // On failure the error is logged and the rest of setup is skipped, leaving engine
            // null.
            engine = RtcEngine.create(context, agoraAppId, mEngineEventHandler);
        } catch (Exception e) {
            LogUtils.e("声网初始化错误", e);
            return;
        }
        int uid = UserUtils.getUserDetail().user_real_id;
        localSurfaceView = RtcEngine.CreateRendererView(getActivity());
        engine.setChannelProfile(3);
        engine.setVideoProfile(20, true);
        // 双流模式，及对端看的到高清视屏也看的到低清
        engine.enableDualStreamMode(true);
        engine.setDefaultAudioRoutetoSpeakerphone(true);
        engine.setEnableSpeakerphone(true);
        engine.enableAudioVolumeIndication(1000, 3, true);
        engine.enableWebSdkInteroperability(true);
        // 主播角色
        engine.setClientRole(1);
        engine.enableVideo();
        engine.setParameters("{\"che.audio.opensl\":false}");
        // Writes the SDK log under the app's external DCIM files directory, in a folder named
        // after the package, as log/agora-rtc.log.
        engine.setParameters(String.format(Locale.US, "{\"rtc.log_file\":\"%s\"}", (new ContextWrapper(context)).getExternalFilesDir(Environment.DIRECTORY_DCIM) + File.separator + getActivity().getPackageName() + "/log/agora-rtc.log"));
        // The local canvas uses uid 0 for the local user. The local view starts in the large
        // layout until a remote video arrives.
        engine.setupLocalVideo(new VideoCanvas(localSurfaceView, 1, 0));
        bigLayout.addView(localSurfaceView);
    }

    @Override
    public void switchCamera() {
        if (engine == null) return;
        engine.switchCamera();
    }

    @Override
    public void joinChannel(int channelId) {
        if (engine == null) return;
        engine.startPreview();
        // The call passes no token and uid 0, so the SDK assigns the local uid, which is reported
        // back in onJoinChannelSuccess. The channel name is kept for the recording requests.
        engine.joinChannel(null, channelId + "", null, 0);
        channelName = String.valueOf(channelId);
    }

    @Override
    public void setRemoteData(String orderSn, int doctor_id) {
        this.orderSn = orderSn;
        this.doctor_id = doctor_id;
    }

    @Override
    public void finishVideo() {
        // Stops the recording only if one was started, so ending a call that never got a remote
        // video makes no server request.
        if (this.haveStart){
            stopVideoRecording(channelName);
        }

    }

    @Override
    public void leaveChannel() {
        if (engine == null) return;
        engine.leaveChannel();
    }

    @OnClick(R.id.small_video_layout)
    protected void clickVideo() {
        // Swapping does nothing before a remote video exists.
        if (isLocalOnly) {
            return;
        }
        if (remoteSurfaceView == null) return;
        smallLayout.removeAllViews();
        bigLayout.removeAllViews();
        if (showLocal) {
            bigLayout.addView(remoteSurfaceView);
            smallLayout.addView(localSurfaceView);
            // Whichever view sits in the small layout is put on top in z-order, so it draws above
            // the full-size surface behind it.
            remoteSurfaceView.setZOrderMediaOverlay(false);
            remoteSurfaceView.setZOrderOnTop(false);
            localSurfaceView.setZOrderMediaOverlay(true);
            localSurfaceView.setZOrderOnTop(true);

            showLocal = false;
        } else {
            bigLayout.addView(localSurfaceView);
            smallLayout.addView(remoteSurfaceView);
            remoteSurfaceView.setZOrderMediaOverlay(true);
            remoteSurfaceView.setZOrderOnTop(true);
            localSurfaceView.setZOrderMediaOverlay(false);
            localSurfaceView.setZOrderOnTop(false);
            showLocal = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (engine == null) return;
        engine.stopPreview();
        engine.leaveChannel();
        // Releases the engine created in build, after stopping the preview and leaving the
        // channel.
        RtcEngine.destroy();
    }


    IRtcEngineEventHandler mEngineEventHandler = new IRtcEngineEventHandler() {
        /// 加入频道回调
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            // Reads the signed int uid as unsigned; for example, -1 becomes 4294967295.
            localUserId = uid & 0xffFFffFFL;
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onRejoinChannelSuccess(channel, uid, elapsed);
        }


        @Override
        public void onWarning(int warn) {
            super.onWarning(warn);
        }

        @Override
        public void onError(int err) {
            super.onError(err);
        }

        /// 通话统计回调
        @Override
        public void onRtcStats(final RtcStats stats) {
            super.onRtcStats(stats);
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The SDK reports rates in kilobits per second, and the division by 8
                        // gives kilobytes with integer rounding down; for example, 803 becomes
                        // 100. getString needs the fragment attached, and any failure here simply
                        // skips that update.
                        String s = getString(R.string.label_receive) + stats.rxKBitRate / 8 + " KB/s" + "\n" + getString(R.string.label_send) + stats.txKBitRate / 8 + " KB/s";
                        logText.setText(s);
                    } catch (Exception e) {
                    }
                }
            });
        }

        /// 远端用户加入回调
        @Override
        public void onUserJoined(final int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.log("shengwang" + localUserId);
                    VideoAgoraFragment.this.onDecoded(uid);
                }
            });
        }

        /// 远端用户离线回调
        @Override
        public void onUserOffline(final int uid, int reason) {
            super.onUserOffline(uid, reason);
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stops recording only for a nonzero unsigned uid while a recording is
                    // running; the view falls back to local only in every case.
                    if ((uid & 0xffFFffFFL) > 0 && haveStart) {
                        stopVideoRecording(channelName);
                    }
                    VideoAgoraFragment.this.showLocalVideoOnly();

                }
            });
        }

        @Override
        public void onRemoteVideoStateChanged(final int uid, int state, int reason, int elapsed) {
            if (state == 1) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VideoAgoraFragment.this.onDecoded(uid);
                    }
                });
            }
        }

        @Override
        public void onAudioRouteChanged(int routing) {
            super.onAudioRouteChanged(routing);
            // For any route other than 3, audio is forced back to the speakerphone.
            if (routing == 3) return;
            engine.setDefaultAudioRoutetoSpeakerphone(true);
            engine.setEnableSpeakerphone(true);
        }
    };

    /**
     * Creates a new renderer view for the remote uid on each call, fills the large layout with it
     * and moves the local view into the small layout above it. Nothing happens if the fragment is
     * not visible. A nonzero uid starts recording only while haveStart is false, and the local uid
     * is what is sent.
     */
    protected void onDecoded(final int uid) {
        if (!isVisible()) return;
        remoteSurfaceView = RtcEngine.CreateRendererView(context.getApplicationContext());
        engine.setupRemoteVideo(new VideoCanvas(remoteSurfaceView, 1, uid));
        bigLayout.removeAllViews();
        bigLayout.addView(remoteSurfaceView);
        smallLayout.removeAllViews();
        smallLayout.addView(localSurfaceView);
        remoteSurfaceView.setZOrderMediaOverlay(false);
        remoteSurfaceView.setZOrderOnTop(false);
        localSurfaceView.setZOrderMediaOverlay(true);
        localSurfaceView.setZOrderOnTop(true);
        showLocal = false;
        isLocalOnly = false;
        if ((uid & 0xffFFffFFL) > 0 && !haveStart) {
            haveStart=true;
            startVideoRecording(localUserId);
        }
    }

    protected void showLocalVideoOnly() {
        if (!isVisible()) return;
        bigLayout.removeAllViews();
        smallLayout.removeAllViews();
        bigLayout.addView(localSurfaceView);
        // A remote view may not exist yet if the remote user never appeared, hence the null check.
        if (remoteSurfaceView != null) {
            remoteSurfaceView.setZOrderMediaOverlay(true);
            remoteSurfaceView.setZOrderOnTop(true);
        }
        localSurfaceView.setZOrderMediaOverlay(false);
        localSurfaceView.setZOrderOnTop(false);
        showLocal = true;
        isLocalOnly = true;
    }

    public void onSwitchCameraClicked() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (engine != null) engine.switchCamera();
            }
        });
    }

    /**
     * Needs the resource and session ids from a successful start. Without them, nothing is sent
     * and haveStart stays as it is.
     */
    private void stopVideoRecording(String cname) {
        if (mVideoData != null) {
            ParamMap paramMap = new ParamMap()
                    .addParam("cname", cname)
                    .addParam("resource_id", mVideoData.getResource_id())
                    .addParam("sid", mVideoData.getSid());

            Ant.fly(context, pinsDevApiService.stopVideoRecording(paramMap), new Callback<Object>() {
                @Override
                public void onSuccess(Object info) {
                    // The duration is reported only when a file record exists; only then are the
                    // record and haveStart cleared.
                    if (mVideoRecord != null) {
                        addDurating(mVideoRecord);
                        mVideoRecord = null;
                        haveStart=false;
                    }
                }
            });
        }
    }

    private void addDurating(VideoRecord videoRecord) {
        endTime = System.currentTimeMillis();
        ParamMap paramMap = new ParamMap()
                .addParam("id", videoRecord.getId())
                .addParam("duration", (endTime - startTime) / 1000L);
        Ant.fly(context, pinsDevApiService.addDuring(paramMap), new Callback<Object>() {
            @Override
            public void onSuccess(Object o) {

            }
        });
    }


    private void startVideoRecording(long remote_id) {
        LogUtils.log("remote_id" + remote_id);
        ParamMap paramMap = newParam()
                .addParam("cname", channelName)
                .addParam("uid", String.valueOf(remote_id))
                .addParam("patient_id", userId)
          .addParam("doctor_id", doctor_id);
        Ant.flyForWholeResponse(pinsDevApiService.startVideoRecording(paramMap), new Callback<HttpResponse<VideoData>>() {
            @Override
            public void onSuccess(HttpResponse<VideoData> result) {
                // When the response is not successful, mVideoData stays unset and haveStart stays
                // true. On an app error, haveStart is cleared instead, so a later decoded video
                // can try again.
                if (result.success) {
                    mVideoData = result.data;
                    addFileRecord(result.server_time.getTime());
                    // The duration clock starts on the device when the server confirms, while the
                    // server time is used only for the file path date.
                    startTime = System.currentTimeMillis();
                }
            }

            @Override
            public boolean onAppError(HttpResponse<HttpResponse<VideoData>> error) {
                haveStart=false;
                return super.onAppError(error);
            }
        });
    }

    private void addFileRecord(long server_time) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
        // The file path is built from the patient id, the server date as yyyyMMdd, the doctor id,
        // the session id and the channel name.
        String videoURL = "https://documents.example/agora/recording/" + userId + "/" + sf.format(server_time) + "/" + doctor_id + "/" + mVideoData.getSid() + "_" + channelName + "_0.mp4";
        if (orderSn.isEmpty()) {
            serveSource = 104;
        } else {
            serveSource = 103;
        }
        LogUtils.log("本地Url:" + videoURL);
        ParamMap paramMap = new ParamMap()
                .addParam("patient_id", userId)
                .addParam("service_source", serveSource)
                .addParam("service_type", 503)
                .addParam("file_url", videoURL)
                .addParam("doctor_real_id", doctor_id);
        if (!orderSn.isEmpty()) {
            // With an order number, the service serial is that number prefixed with "fw"; for
            // example, "123" becomes "fw123".
            paramMap.addParam("service_sn", "fw" + orderSn);

        }
        Ant.fly(context, pinsDevApiService.addRecordFile(paramMap), new Callback<VideoRecord>() {
            @Override
            public void onSuccess(VideoRecord videoRecord) {
                // The record returned here is what stopVideoRecording later needs in order to
                // report the duration.
                mVideoRecord = videoRecord;
            }
        });

    }


}
