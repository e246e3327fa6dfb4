/*
 * Runs a two-party video call on the Agora RtcEngine inside a fragment, and starts and stops a
 * server-side recording of the call. build() sizes the small preview, creates the engine with an
 * event handler, configures video and audio, and puts the local preview in the big frame.
 * joinChannel() must come after build(), because it starts the preview and joins the channel.
 * Engine callbacks hop to the UI thread, where onDecoded() moves the remote view into the big
 * frame and starts recording, and onUserOffline() stops recording and falls back to local-only.
 * Recording is a chain of HTTP calls (start, file record, stop, duration), linked through
 * mVideoData, mVideoRecord and the flag haveStart.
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
import com.torvitor.pins_android_log.logFile.LogStorePrinter;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils;
import com.torvitor.gardaza.utils.LogUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.pins_android_log.config.LogConst;

import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class VideoOldAgoraFragment extends BaseOldVideoFragment {

    @BindView(R.id.big_video_layout) FrameLayout bigLayout;
    @BindView(R.id.small_video_layout) FrameLayout smallLayout;
    @BindView(com.lihang.R.id.text) TextView logText;

    IRtcEngineEventHandler mEngineEventHandler;
    RtcEngine engine;
    SurfaceView localSurfaceView;
    SurfaceView remoteSurfaceView;
    @BindView(R.id.video_layout) RelativeLayout videoLayout;

    /**
     * True while the local view fills the big frame; clickVideo() flips it, onDecoded() clears it
     * and showLocalVideoOnly() sets it.
     */
    boolean showLocal = true;
    /**
     * Stays true until onDecoded() has shown a remote view, and while it is true clickVideo() does
     * nothing.
     */
    boolean isLocalOnly = true;
    String channelName;//频道号
    /**
     * Own uid from onJoinChannelSuccess, widened to unsigned; onDecoded() passes this value to
     * startVideoRecording().
     */
    long localUserId;
    /**
     * An empty value means no order; addFileRecord() uses it to choose serveSource and to decide
     * whether to send service_sn.
     */
    String orderSn = "";
    int serveSource;
    int doctor_id = 0;

    /**
     * Set by a successful start-recording response; while it is null, stopVideoRecording() sends
     * nothing.
     */
    VideoData mVideoData = null;
    /**
     * Set by the add-file-record response and used once to report the duration after a successful
     * stop.
     */
    VideoRecord mVideoRecord = null;
    /**
     * Both hold System.currentTimeMillis values; the duration sent is (endTime-startTime)/1000, so
     * 125000 ms apart gives 125.
     */
    Long startTime = 0L, endTime = 0L;    //录制开始和结束时间
    /**
     * Blocks a second recording start; it is set before the start request goes out and cleared on
     * an app error or after a stop that reported a duration.
     */
    boolean haveStart = false;

    String dimensions = "";

    /**
     * Every message gets the same prefix and is stored at warning level under a single event tag.
     */
    private void postLog(String log){
        LogStorePrinter.getInstance().putEvent("声网视频通话："+log, LogConst.warning, "V4RemoteProgram");
    }

    /**
     * If engine creation throws, this returns early and leaves engine null, which the null checks
     * in the other methods rely on.
     */
    @Override protected void build() {
        //设置视频预览窗口
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);

        ViewGroup.LayoutParams layoutParams = smallLayout.getLayoutParams();
        // The small preview takes 30% of each screen dimension, so a 1080x1920 display gives
        // 324x576.
        layoutParams.width = (int) (dm.widthPixels * 0.3);
        layoutParams.height = (int) (dm.heightPixels * 0.3);
        smallLayout.setLayoutParams(layoutParams);

        mEngineEventHandler = new IRtcEngineEventHandler() {//回调
            @Override public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                super.onJoinChannelSuccess(channel, uid, elapsed);
                // Masking keeps a uid above Integer.MAX_VALUE positive, so -1 becomes 4294967295.
                localUserId = (long)uid & 0xFFFFFFFFL;//int转unsigned int uid类型

            }

            @Override public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
                super.onRejoinChannelSuccess(channel, uid, elapsed);
            }

            /**错误码*/
            @Override public void onError(int err) {
                postLog("声网视频通话onError："+err);
                super.onError(err);
            }

            /**频道发送和接收的比特率*/
            @Override public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {
                super.onRtcStats(stats);
                /**头部显示频道发送和接收的比特率*/
                context.runOnUiThread(new Runnable() {//在主线程中执行此操作
                    @Override public void run() {
                        try {
                            // The stats are in kilobits per second, and integer division by 8
                            // turns them into kilobytes, so 15 Kbps shows as 1 KB/s.
                            String text = getString(R.string.label_receive) + stats.rxKBitRate / 8 + " KB/s\n"
                                + getString(R.string.label_send) + stats.txKBitRate / 8 + " KB/s";

                            logText.setText(text);
                        } catch (Exception e) {
                            // Any failure while building or showing the rate text is logged
                            // instead of propagating.
                            postLog("获取视频传输速率失败："+e.getMessage());
                        }
                    }
                });
            }

            /**用户加入房间*/
            @Override public void onUserJoined(final int uid, int elapsed) {
                super.onUserJoined(uid, elapsed);
                context.runOnUiThread(new Runnable() {//在主线程中执行此操作
                    @Override public void run() {
                        LogUtils.log("shengwang"+localUserId);
                        postLog("onUserJoined，uid："+uid);
                        onDecoded(uid);
                    }
                });
            }

            /**用户离开房间*/
            @Override public void onUserOffline(final int uid, int reason) {
                super.onUserOffline(uid, reason);
                context.runOnUiThread(new Runnable() {//在主线程中执行此操作
                    @Override public void run() {
                        // Recording stops only when the departing uid is nonzero as unsigned and a
                        // recording was started; the view falls back to local-only either way.
                        if (((long)uid & 0xFFFFFFFFL) > 0 && haveStart){
                            stopVideoRecording(channelName);
                        }
                        postLog("onUserOffline："+"uid："+uid);
                        showLocalVideoOnly();
                    }
                });
            }

            @Override public void onRemoteVideoStateChanged(final int uid, final int state, int reason, int elapsed) {
                // Only state value 1 rebinds the remote view; all other states are ignored.
                if (state == 1){
                    context.runOnUiThread(new Runnable() {//在主线程中执行此操作
                        @Override public void run() {
                            postLog("onRemoteVideoStateChanged,uid:"+uid+",state:"+state);
                            onDecoded(uid);
                        }
                    });
                }
            }
            /**
             * 音频外放
             * */
            @Override
            public void onAudioRouteChanged(int routing) {
                super.onAudioRouteChanged(routing);
                postLog("onAudioRouteChanged："+"routing："+routing);
                // Routing value 3 is left alone, and any other route is forced back to the
                // speakerphone.
                if (routing == 3){
                    return;
                }
                engine.setDefaultAudioRoutetoSpeakerphone(true);
                engine.setEnableSpeakerphone(true);
            }
        };

        try {
            // The app id comes from remote settings.
            String CTAPPID = RemoteSettingUtils.getHolder().agoraAppId;
            engine = RtcEngine.create(context, CTAPPID, mEngineEventHandler);
        } catch (Exception e) {
            postLog("初始化失败，"+e.getMessage());
            return;
        }

        int user_id =  UserUtils.getUserDetail().user_real_id;
        //  本地视频窗口初始化
        localSurfaceView = RtcEngine.CreateRendererView(getActivity());

        /**
         * 设置频道场景
         * */
        engine.setChannelProfile(3);
        /**
         * 分辨率        分辨率setVideoEncoderConfiguration
         * 帧率
         * VD_160x120      VD_240x180
         * VD_320x240      VD_640x480     VD_960x720
         * FRAME_RATE_FPS_1        软件1s的图像数  FRAME_RATE_FPS_5        FRAME_RATE_FPS_7
         * FRAME_RATE_FPS_10         FRAME_RATE_FPS_15      FRAME_RATE_FPS_30*/
        engine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
            VideoEncoderConfiguration.VD_960x720,
            VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
            0,
            VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));

        // 开启双流模式
        engine.enableDualStreamMode(true);
        //设置扬声器
        engine.setDefaultAudioRoutetoSpeakerphone(true);
        engine.setEnableSpeakerphone(true);
        //音量提示
        engine.enableAudioVolumeIndication(1000, 3, true);
        //引擎兼容
        engine.enableWebSdkInteroperability(true);
        //设置角色
        engine.setClientRole(1);
        //开启视频
        engine.enableVideo();
        //关闭 OpenSL 音频
        engine.setParameters("{\"che.audio.opensl\":false}");

        // The engine's own log file goes under the app's external DCIM files directory, in a
        // folder named after the package.
        final String logPath = new ContextWrapper(context).getExternalFilesDir(Environment.DIRECTORY_DCIM) + File.separator
            + getActivity().getPackageName() + "/log/" + "agora-rtc.log";
        // Locale.US keeps the path text from being changed by locale-specific formatting.
        engine.setParameters(String.format(Locale.US, "{\"rtc.log_file\":\"%s\"}", logPath));
        // Binds the local preview with uid 0, which stands for the local user in setupLocalVideo.
        engine.setupLocalVideo(new VideoCanvas(localSurfaceView, 1, 0));
        bigLayout.addView(localSurfaceView);//本地视频设置
    }

    /**视屏界面切换*/
    @OnClick(R.id.video_layout) protected void clickVideo() {
        // Swapping is only possible once onDecoded() has shown a remote view.
        if (isLocalOnly) {
            postLog("仅显示本地视频预览");
            return;
        }
        if (remoteSurfaceView == null){
            postLog("远程视频预览为空：remoteSurfaceView==null");
            return;
        }
        // Both frames are emptied first because a view can have only one parent, and adding a view
        // that is still attached elsewhere throws.
        smallLayout.removeAllViews();
        bigLayout.removeAllViews();
        if (showLocal) {
            bigLayout.addView(remoteSurfaceView);
            smallLayout.addView(localSurfaceView);
            // 小窗口中的本地视图置于远端视图之上
            remoteSurfaceView.setZOrderMediaOverlay(false);
            remoteSurfaceView.setZOrderOnTop(false);
            localSurfaceView.setZOrderMediaOverlay(true);
            localSurfaceView.setZOrderOnTop(true);
            showLocal = false;
        } else {
            bigLayout.addView(localSurfaceView);
            smallLayout.addView(remoteSurfaceView);
            // In this reverse swap the remote view sits in the small frame, so it takes the
            // overlay and on-top flags.
            remoteSurfaceView.setZOrderMediaOverlay(true);
            remoteSurfaceView.setZOrderOnTop(true);
            localSurfaceView.setZOrderMediaOverlay(false);
            localSurfaceView.setZOrderOnTop(false);
            showLocal = true;
        }
    }

    /**接收过来对方视频*/
    protected void onDecoded(final int uid) {
        // When the fragment is hidden nothing is rebound, and isLocalOnly and the recording state
        // stay unchanged.
        if (!isVisible()){
            postLog("远程视频预览隐藏");
            return;
        }
        // Each call creates a new renderer view, which replaces the previous remote view.
        remoteSurfaceView = RtcEngine.CreateRendererView(context.getApplicationContext());
        //设置远端视图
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

        // Starts recording once; haveStart blocks repeats until a failed start or a stop that
        // reported a duration clears it.
        if (((long)uid & 0xFFFFFFFFL) > 0 && !haveStart){
            haveStart = true;
            startVideoRecording(localUserId);
        }

    }

    /**只显示自己 不接收对方视频*/
    protected void showLocalVideoOnly() {
        if (!isVisible()){
            postLog("本地视频预览隐藏");
            return;
        }
        bigLayout.removeAllViews();
        smallLayout.removeAllViews();
        bigLayout.addView(localSurfaceView);
        // remoteSurfaceView stays null until the first onDecoded() call.
        if (remoteSurfaceView != null) {
            remoteSurfaceView.setZOrderMediaOverlay(true);
            remoteSurfaceView.setZOrderOnTop(true);
        }
        localSurfaceView.setZOrderMediaOverlay(false);
        localSurfaceView.setZOrderOnTop(false);
        showLocal = true;
        isLocalOnly = true;
    }
    @Override protected int getLayoutId() {
        return R.layout.fragment_old_video_agora;
    }

    public void onSwitchCameraClicked() {
        // The camera switch is posted to the UI thread and does nothing while engine is null.
        getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                if (engine != null) engine.switchCamera();
            }
        });
    }

    @Override public void setParam(VideoEncoderConfiguration param) {
        //视频属性设置（视频分辨率、码率、帧率）
        if (engine == null) return;
        // Replaces the encoder settings chosen in build().
        engine.setVideoEncoderConfiguration(param);
    }

    /**结束回放 关闭录制*/
    private void stopVideoRecording(String channelName){
        // Without a start response there is no resource_id or sid to stop, so no request is made.
        if (mVideoData != null) {
            ParamMap paramMap = new ParamMap().addParam("cname", channelName)
                .addParam("resource_id", mVideoData.getResource_id())
                .addParam("sid", mVideoData.getSid());

            Ant.fly(context, pinsDevApiService.stopVideoRecording(paramMap), new Callback<Object>() {
                @Override public void onSuccess(Object JsonElement) {
                    // The duration is reported and haveStart cleared only when the file record has
                    // come back; otherwise haveStart stays true.
                    if (mVideoRecord!=null){
                        addDurating(mVideoRecord);
                        mVideoRecord = null;
                        haveStart=false;
                    }
                }
            });
        }
    }

    private void addDurating(VideoRecord mVideoRecord){
        // The end time is taken when the stop succeeds, not when the stop was requested.
        endTime = System.currentTimeMillis();
        ParamMap paramMap = new ParamMap().addParam("id", mVideoRecord.getId())
            .addParam("duration",(endTime-startTime)/1000);
        Ant.fly(context, pinsDevApiService.addDuring(paramMap), new Callback<Object>() {
            @Override public void onSuccess(Object baseResponse) {

            }
        });
    }

    /**开始回放 开启录制*/
    private void startVideoRecording(final long remoteUid){
        LogUtils.log("remote_id"+remoteUid);
        ParamMap paramMap = newParam()
            .addParam("cname", channelName).addParam("uid", remoteUid+"")
            .addParam("patient_id", userId).addParam("doctor_id", doctor_id);
        // The whole-response variant gives access to the envelope's success flag and server_time.
        Ant.flyForWholeResponse(pinsDevApiService.startVideoRecording(paramMap), new Callback<HttpResponse<VideoData>>() {
            @Override public void onSuccess(HttpResponse<VideoData> JsonElement) {
                if (JsonElement.success){
                    mVideoData = JsonElement.data;
                    // Server time dates the file path, while startTime uses the device clock.
                    addFileRecord(JsonElement.server_time.getTime());
                    startTime = System.currentTimeMillis();
                }
            }

            @Override public boolean onAppError(HttpResponse<HttpResponse<VideoData>> JsonElement) {
                // A failed start clears haveStart, so a later onDecoded() can try again.
                haveStart = false;
                return super.onAppError(JsonElement);
            }
        });
    }

    private void addFileRecord(long calendar){
        // Formats the server timestamp as a yyyyMMdd folder name for the file path.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String fileUrl = "https://files.example/agora/recording/"+userId+"/"+sdf.format(calendar)+"/"+doctor_id+"/"+mVideoData.getSid()+"_"+channelName+"_0.mp4";
        // An order number selects the service source code and adds service_sn with an fw prefix.
        if (orderSn.isEmpty()){
            serveSource = 104;
        }else {
            serveSource = 103;
        }
        LogUtils.log("本地Url:"+fileUrl);
        ParamMap paramMap = new ParamMap().addParam("patient_id", userId)
            .addParam("service_source", serveSource)
            .addParam("service_type", 503)
            .addParam("file_url", fileUrl)
            .addParam("doctor_real_id", doctor_id);//MUST BE REAL ID
        if (!orderSn.isEmpty()){
            paramMap.addParam("service_sn","fw"+orderSn);
        }
        Ant.fly(context, pinsDevApiService.addRecordFile(paramMap), new Callback<VideoRecord>() {
            @Override public void onSuccess(VideoRecord mVideoRecord) {
                VideoOldAgoraFragment.this.mVideoRecord = mVideoRecord;
            }
        });
    }
    @Override public void onDestroy() {
        super.onDestroy();
        // The preview and the channel are ended here, then the engine is destroyed.
        if (engine == null) return;
        engine.stopPreview();
        engine.leaveChannel();
        // The static destroy tears down the engine instance that create() returned.
        RtcEngine.destroy();
    }

    /**切换摄像头方向，使用前置或后置摄像头*/
    @Override public void switchCamera() {
        if (engine == null) return;
        engine.switchCamera();
    }

    @Override public void joinChannel(int channelName) {
        if (engine == null) return;
        engine.startPreview();
        // The int id becomes the channel name, which is stored for the recording calls; uid 0 lets
        // the server assign one, and onJoinChannelSuccess reports it back.
        engine.joinChannel(null, channelName+"", null, 0);
        //加入频道
        this.channelName = channelName+"";
        postLog("加入房间channelName："+channelName);
    }

    @Override public void setRemoteData(String order, int aimDoctor) {
        orderSn = order;
        doctor_id = aimDoctor;
    }

    @Override public void finishVideo() {
        // Only stops a recording that was started; the engine stays in the channel.
        if (haveStart)stopVideoRecording(channelName);
    }

    /**离开频道*/
    @Override public void leaveChannel() {
        if (engine == null) return;
        engine.leaveChannel();
    }

}
