/*
 * Runs the patient side of a remote video session with a doctor. On arrival it rings and vibrates
 * until the patient accepts; accepting joins the video channel and swaps the waiting panel for the
 * ongoing-call panel and message log. Two channels feed it: `mqtt` dispatches named notices to
 * callbacks, and MqttConnectManager delivers request-topic messages, which a single-thread
 * executor hands to the EEG collection presenter. Commands go to CommandOldRunnerPresenter.
 * Finish, offline and error notices show one dialog whose OK leads out. onResume (re)connects both
 * channels, and finish() tears down listeners, executor, video and CommandService.
 */
package com.torvitor.gardaza.component.remotectrl;

import android.app.Activity;
import android.app.Service;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.netease.nim.avchatkit.common.util.NetworkUtil;
import com.torvitor.brasavel.bluetooth.CommandService;
import com.torvitor.brasavel.business.ConnectBean;
import com.torvitor.brasavel.business.ExtraInfo;
import com.torvitor.brasavel.business.MsgBean;
import com.torvitor.brasavel.business.Telecommand;
import com.torvitor.brasavel.business.UserCommon;
import com.torvitor.brasavel.config.BlueConst;
import com.torvitor.brasavel.listener.CommonCallback;
import com.torvitor.brasavel.mq.Message;
import com.torvitor.brasavel.mq.MqttConnection;
import com.torvitor.brasavel.mq.Singleton;
import com.torvitor.brasavel.utils.MyAPIs;
import com.torvitor.base_communication.data.AppServerCommunicationImp;
import com.torvitor.base_communication.data.AppServerCommunicationState;
import com.torvitor.base_communication.data.AppServerConnectStateImp;
import com.torvitor.base_communication.emqx.MqttConnectManager;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.pins_android_log.logFile.LogStorePrinter;
import com.torvitor.gardaza.ActivityCounter;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseRecyclerViewActivity;
import com.torvitor.gardaza.component.home.business.RemoteKeyInfo;
import com.torvitor.gardaza.component.remoteProgram.RemoteOldProgramMainNewActivity;
import com.torvitor.gardaza.component.remoteProgram.RemoteOldWaitingRoomNewActivity;
import com.torvitor.gardaza.component.remotectrl.business.AppInfo;
import com.torvitor.gardaza.component.remotectrl.business.AppMsgInfo;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.support.SensorData;
import com.torvitor.gardaza.utils.BluetoothUtils;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.EasyToCallUtilsKt;
import com.torvitor.gardaza.utils.EmqxUtils;
import com.torvitor.gardaza.utils.ImageUtils;
import com.torvitor.gardaza.utils.LogUtils;
import com.torvitor.gardaza.utils.ThreadUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.torvitor.pins_android_log.config.LogConst;
import com.torvitor.utils.JsonTools;

import io.agora.rtc2.video.VideoEncoderConfiguration;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

/**
 * Rows of the inherited dataList are MsgBean entries (message plus HH:mm time) drawn by
 * buildAdapterView into the msgBox list.
 */
public class CommandOldVideoActivity extends BaseRecyclerViewActivity<MsgBean> {

    /**
     * cl_accept and tv_wait are visible while the call waits for acceptance, and cl_ongoing and
     * msgBox after it; build() sets the first state and agreeVideo() the second.
     */
    @BindView(R.id.cl_accept)
    ConstraintLayout cl_accept;
    @BindView(R.id.cl_ongoing)
    ConstraintLayout cl_ongoing;
    @BindView(R.id.tv_wait)
    TextView tv_wait;
    @BindView(R.id.video_layout)
    FrameLayout videoLayout;
    @BindView(R.id.doctor_image)
    ImageView doctorImage;
    @BindView(R.id.doctor_name)
    TextView doctorName;
    @BindView(R.id.hospital_name)
    TextView hospitalName;
    @BindView(R.id.msg_box)
    RecyclerView msgBox;
    @BindView(R.id.icon_handon)
    ImageView iconHandon;

    /**
     * Created in build(). Its executeFlg lets only one remote command run at a time, and the
     * GetCommand handler checks and sets it.
     */
    CommandOldRunnerPresenter commandRunner;


    /**
     * Taken from Singleton when the activity object is constructed. It is used for notice
     * callbacks, PatientDisconnect and CommonMsg sends.
     */
    MqttConnection mqtt = Singleton.getMqttConnection();

    /**
     * Stays null until the first request-topic message arrives, and is then created on the
     * executor thread, so every other use checks it for null first.
     */
    RemoteOldCollectEegPresenter remoteCollectEegPresenter = null;

    /**
     * Read at construction; requestTopic below dereferences doctor.user_id during field
     * initialisation, so a current doctor must already exist when the activity is instantiated.
     */
    UserCommon doctor = Singleton.getCurrentRemoteCtrlDoctor();

    /**
     * Stays empty when the launching intent carries no "order_sn" extra.
     */
    String orderSn = "";


    BaseOldVideoFragment videoFragment = new VideoOldAgoraFragment();
    /**
     * patient and pid are filled in build(); FinishTele notices are acted on only when their
     * requestId equals pid.
     */
    PatientDetail patient;
    int pid;


    FragmentManager fragmentManager;

    LogStorePrinter mLogStorePrinter = LogStorePrinter.getInstance();

    /**
     * Used only to build requestTopic during field initialisation, before build() fetches the same
     * user detail again into patient.
     */
    PatientDetail detail = UserUtils.getUserDetail();

    /**
     * Set by onStop when no activity of the app is counted as running; onResume consumes it once
     * to send the patient back to the waiting room.
     */
    boolean showPauseDialog = false;
    /**
     * The last dialog opened by showDialog; while it is showing, further showDialog calls are
     * dropped.
     */
    AlertDialog alertDialog = null;
    /**
     * Ringtone player created in build(); StopNoise releases it and sets it to null, so later
     * StopNoise calls skip the player.
     */
    MediaPlayer mMediaPlayer;
    /**
     * Serialized as the byte-result payload of the error replies sent from the GetCommand handler.
     */
    List<byte[]> byteResult = new ArrayList<>();

    /**
     * Handles request-topic messages one at a time, in arrival order, off the listener's thread.
     * After finish() shuts it down, submit throws RejectedExecutionException, which the catch in
     * the listener logs.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * For example, doctor user_id 12 and patient user_real_id 34 give
     * "/pins/wave-control/req/12-34". Subscribed in updateSubScribe and unsubscribed in finish().
     */
    String requestTopic = "/pins/wave-control/req/" + doctor.user_id + "-" + detail.user_real_id;

    /**
     * Passed to connectMqtt as well as registered as a listener, so the request topic is
     * subscribed again every time the connection reports connected, including after a reconnect.
     */
    AppServerConnectStateImp appServerConnectStateImp = new AppServerConnectStateImp() {
        @Override
        public void appServerCommunicationStateChange(AppServerCommunicationState state) {
            if (state == AppServerCommunicationState.connected) {
                updateSubScribe();
            }
        }
    };

    AppServerCommunicationImp appServerCommunicationImp = new AppServerCommunicationImp() {
        @Override
        public void appServerCommunicationReceive(String message, String topic) {
            // Messages on any other topic are ignored here.
            if (topic.equals(requestTopic)) {
                try {
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            ExtraInfo extra = new ExtraInfo();
                            // While a previous collection is still executing, the new request is
                            // answered with error 109, an empty byte payload and an empty
                            // ExtraInfo, and is not started.
                            if (remoteCollectEegPresenter != null && remoteCollectEegPresenter.getExecuteFlg().get()) {
                                remoteCollectEegPresenter.responseResult(false, 109, MyAPIs.byteArrayToHexString(BlueConst.EMPTY_BYTE), JsonTools.toString(extra), 4, R.string.error_109);
                            } else {
                                if (remoteCollectEegPresenter == null) {
                                    // Created lazily with the running CommandService. The 200 ms
                                    // sleep gives the new presenter time before initData receives
                                    // the raw message.
                                    remoteCollectEegPresenter = RemoteOldCollectEegPresenter.Companion.getInstance(CommandOldVideoActivity.this, CommandService.instance, doctor.user_id);
                                    ThreadUtils.sleep(200);
                                }
                                if (remoteCollectEegPresenter == null) {
                                    LogStorePrinter.getInstance().putEvent("脑电实时采集：remoteCollectEegPresenter初始化失败", LogConst.warning, "EEGDataCollect");
                                }
                                remoteCollectEegPresenter.initData(message);
                            }
                        }
                    });
                } catch (Exception ee) {
                    LogUtils.log(ee.getMessage());
                }
            }
        }

        // Outgoing-send notifications need no handling here.
        @Override
        public void appServerCommunicationSend(@NotNull String topic) {

        }
    };

    @Override
    protected int getAdapterLayout() {
        return R.layout.adapter_remotectrl_msgbox;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_old_remotectrl_video;
    }

    @Override
    protected void build() {
        if (getIntent().getStringExtra("order_sn") != null) {
            orderSn = getIntent().getStringExtra("order_sn");
        }
        // Must run before the fragment is added below, so the video fragment has the order and
        // doctor id when it starts.
        videoFragment.setRemoteData(orderSn, doctor.user_id);

        // Lets the layout draw behind a transparent status bar and keeps the screen on for the
        // whole call.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Each failure while loading or preparing the default ringtone is only printed, so start()
        // and the vibration below still run.
        Uri notifyUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(this, notifyUri);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING); // 设置为铃声播放类型
        mMediaPlayer.setLooping(true); // 设置是否循环播放
        try {
            mMediaPlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaPlayer.start();
        // The pattern waits 1 s, vibrates 1 s, pauses 1 s and vibrates 1 s; a repeat index of 0
        // loops it from the start until virateCancle runs.
        vibrate(CommandOldVideoActivity.this, new long[]{1000, 1000, 1000, 1000}, 0);

        // Starts CommandService when it has no instance, since FinishTele, finish() and the EEG
        // presenter all dereference CommandService.instance.
        if (CommandService.instance == null) {
            ComponentUtils.startService(context, CommandService.class);
        }


        hideToolbar();
        setTitleBack((View v) -> {
            onBackPressed();
        });

        patient = UserUtils.getUserDetail();
        pid = patient.user_real_id;
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // commitAllowingStateLoss lets the add go through even if state was already saved, at the
        // cost of the transaction not being kept in saved state.
        transaction.add(R.id.video_layout, videoFragment).commitAllowingStateLoss();
        commandRunner = new CommandOldRunnerPresenter(CommandOldVideoActivity.this);
        msgBox.setLayoutManager(new LinearLayoutManager(context));
        setAdapter(msgBox);
        // Both "connecting" and "connected" are logged at once, and doctorConnected is set without
        // waiting for any reply.
        addMsg(R.string.connecting);

        ImageUtils.displayRound(doctorImage, doctor.face_url, R.mipmap.icon_default_doctor);
        doctorName.setText(doctor.user_name);
        hospitalName.setText(doctor.hospital_name);

        commandRunner.doctorConnected.set(true);

        addMsg(R.string.connected);
        // Initial state: the accept panel and wait text are shown, and the call panel and message
        // log stay hidden until agreeVideo().
        UiUtils.show(cl_accept);
        UiUtils.show(tv_wait);
        UiUtils.hide(cl_ongoing);
        UiUtils.hide(msgBox);

        // These listeners stay registered until finish() removes them.
        registerListener();
    }

    private void registerListener() {
        MqttConnectManager.INSTANCE.addConnectStateListener(appServerConnectStateImp);
        MqttConnectManager.INSTANCE.addDataListener(appServerCommunicationImp);
    }

    /**
     * Runs on every onResume. When mqtt is down it connects with the stored access key only if
     * checkAppKeyInfo passes; the notices are bound in either case, each time on a new thread.
     */
    protected void connectSignalR() {
        if (!mqtt.isConnected()) {
            ThreadUtils.runOnNewThread(new Runnable() {
                @Override
                public void run() {
                    if (EasyToCallUtilsKt.checkAppKeyInfo(CommandOldVideoActivity.this)) {
                        mqtt.connect(RemoteKeyInfo.INSTANCE.getAccess_key_id(), RemoteKeyInfo.INSTANCE.getAccess_key_secret(), String.valueOf(patient.user_real_id));
                    }
                    bindConnection();
                }
            });
        } else {
            ThreadUtils.runOnNewThread(new Runnable() {
                @Override
                public void run() {
                    bindConnection();
                }
            });
        }
    }

    /**
     * 绑定MQTT连接通知
     */
    private void bindConnection() {
        // Acts only when the notice's requestId equals this patient's pid. It stops the pulser,
        // logs the end, sends PatientDisconnect and then offers the way back to the remote main
        // screen.
        mqtt.onNotice("FinishTele", (CommonCallback<String>) object -> {
            ConnectBean connectBean = JsonTools.fromJson(object, ConnectBean.class);
            if (pid != connectBean.requestId) {
                return;
            }
            CommandService.instance.closePulser();
            addMsg(R.string.doctor_disconnected);
            mLogStorePrinter.putEvent("远程医生已结束程控：:", LogConst.warning, "V4RemoteProgram");
            disconnectMqtt();

            showDialog(getString(R.string.doctor_disconnected), () -> {
                toRemoteMain();
                return true;
            });

        });
        // Commands arrive as Telecommand JSON; they are logged both in short and in full form.
        mqtt.onNotice("GetCommand", new CommonCallback<String>() {
            @Override
            public void callback(@NotNull String object) {
                ExtraInfo extra = new ExtraInfo();
                try {
                    Telecommand telecommand = JsonTools.fromJson(object, Telecommand.class);
                    LogUtils.log("【收到程控指令】：" + telecommand.Commandtype);
                    mLogStorePrinter.putEvent("远程【收到程控指令】：" + object, LogConst.warning, "V4RemoteProgram");
                    // A command arriving while the previous one still runs is answered with error
                    // 109 and dropped.
                    if (commandRunner.executeFlg.get()) {
                        commandRunner.doError(telecommand, 109, R.string.error_109, JsonTools.toString(byteResult), JsonTools.toString(extra));
                        mLogStorePrinter.putEvent("远程【收到程控指令】：收到程控指令，上一条操作尚未结束，忽略该条指令", LogConst.warning, "V4RemoteProgram");
                        return;
                    }
                    addMsg(R.string.remote_msg_received);
                    // The flag is set here, before the worker thread starts, so a command arriving
                    // in between already sees the runner as busy.
                    commandRunner.executeFlg.set(true);
                    ThreadUtils.runOnNewThread(new Runnable() {
                        @Override
                        public void run() {
                            commandRunner.run(telecommand);
                        }
                    });

                } catch (Exception ee) {
                    // A payload that fails to parse is answered with error 107 and a null command.
                    commandRunner.doError(null, 107, R.string.error_107, JsonTools.toString(byteResult), JsonTools.toString(extra));
                }
            }
        });

        mqtt.onNotice("DownNotice", new CommonCallback<String>() {
            @Override
            public void callback(@NotNull String object) {
                ConnectBean connectBean = JsonTools.fromJson(object, ConnectBean.class);
                // Only a notice whose requestId matches the doctor's user_id is handled. OK closes
                // the waiting room and this activity directly, without going through toRemoteMain.
                if (doctor.user_id != connectBean.requestId) {
                    return;
                }

                disconnectMqtt();

                showDialog(getString(R.string.doctor_downline), new AlertDialog.OnOkListener() {
                    @Override
                    public boolean callback() {
                        mLogStorePrinter.putEvent("远程程控：医生已经离线:", LogConst.warning, "V4RemoteProgram");
                        RemoteOldWaitingRoomNewActivity.Companion.finishRemoteWaitingRoomNewActivity();
                        StopNoise();
                        finish();
                        return true;
                    }
                });
            }
        });

        // Carries no id check: any such notice disconnects, leaves the video channel and, on OK,
        // goes home, which also closes the remote program main screen.
        mqtt.onNotice("OnlineUserDownLine", new CommonCallback<String>() {
            @Override
            public void callback(@NotNull String object) {
                disconnectMqtt();
                videoFragment.leaveChannel();
                mLogStorePrinter.putEvent("远程程控：患者在在其他终端上使用远程程控服务，将自动退出本界面 ", LogConst.warning, "V4RemoteProgram");
                showDialog("您正在其他终端上使用远程程控服务，将自动退出本界面！", new AlertDialog.OnOkListener() {
                    @Override
                    public boolean callback() {
                        toHome();
                        return true;
                    }
                });
            }
        });
        mqtt.onNotice("GetCommonMsg", new CommonCallback<String>() {
            @Override
            public void callback(@NotNull String object) {
                try {
                    postEvent("远程【收到程控指令】：收到指令：" + object);

                    // Only "video_resolution" is handled, and its MsgContent is itself a JSON
                    // string parsed a second time. A missing MsgName or a non-integer orientation
                    // throws, and the empty catch drops the message.
                    JSONObject json = JSONObject.parseObject(object);
                    String MsgName = json.getString("MsgName");
                    if (MsgName.equals("video_resolution")) {
                        JSONObject MsgContent = JSONObject.parseObject(json.getString("MsgContent"));
                        int orientation = (int) MsgContent.get("orientation");
                        VideoEncoderConfiguration.VideoDimensions videoDimensions;
                        // Orientation 2 selects 1280x720 and 1 selects 960x720; any other value
                        // leaves the encoder unchanged. Both run at 15 fps in fixed portrait with
                        // 0 passed as bitrate.
                        if (orientation == 2) {
                            videoDimensions = VideoEncoderConfiguration.VD_1280x720;
                        } else if (orientation == 1) {
                            videoDimensions = VideoEncoderConfiguration.VD_960x720;
                        } else {
                            return;
                        }
                        VideoEncoderConfiguration videoEncoderConfiguration = new VideoEncoderConfiguration(videoDimensions,
                                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                                0,
                                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);
                        videoFragment.setParam(videoEncoderConfiguration);
                    }
                } catch (Exception e) {

                }
            }
        });
        mqtt.onNotice("ErrorMsg", new CommonCallback<String>() {
            @Override
            public void callback(@NotNull String object) {
                ConnectBean connectBean = JsonTools.fromJson(object, ConnectBean.class);
                // The default text embeds the code, so code 500 shows "未知异常（500）…"; codes 701
                // (patient offline) and 702 (doctor offline) replace it with specific texts.
                String dialogMsg = "未知异常（" + connectBean.ErrorCode + "），请重新申请远程程控！";
                mLogStorePrinter.putEvent("远程程控：异常-> ErrorCode:" + connectBean.ErrorCode, LogConst.warning, "V4RemoteProgram");
                switch (connectBean.ErrorCode) {
                    case 701:
                        dialogMsg = "您已处于离线状态，请重新申请远程程控！";
                        break;
                    case 702:
                        dialogMsg = "医生不在线，请稍候重新申请远程程控！";
                        break;
                    default:
                        break;
                }
                showDialog(dialogMsg, new AlertDialog.OnOkListener() {
                    @Override
                    public boolean callback() {
                        toRemoteMain();
                        return true;
                    }
                });
            }
        });

        // When the connection drops, the network state decides the dialog: with a network the
        // fault is shown as an MQTT problem, without one as a network problem.
        mqtt.onNotice("_MQTT_CONNECTION_LOST", object -> {
            if (NetworkUtil.isNetworkConnected(context)) {
                showMqttError();
            } else {
                showNetError();
            }
        });
    }

    /**
     * Both error dialogs log the cause only when OK is pressed, then leave through toRemoteMain.
     */
    private void showNetError() {
        showDialog(Html.fromHtml("“网络出现异常！为了避免网络不稳定等因素影响程控操作，程序已主动断开连接。请选择稳定的网络环境，并退出当前页面，重新进入【候诊室】申请远程程控。"), () -> {
            mLogStorePrinter.putEvent("远程程控：网络异常", LogConst.warning, "V4RemoteProgram");
            toRemoteMain();
            return true;
        });
    }

    private void showMqttError() {
        showDialog(Html.fromHtml("连接出现异常！请退出当前页面，稍后重新进入【候诊室】申请远程程控。"), () -> {
            mLogStorePrinter.putEvent("远程程控：mqtt连接断开", LogConst.warning, "V4RemoteProgram");
            toRemoteMain();
            return true;
        });
    }

    /**
     * Unlike toRemoteMain, this one does not disconnect mqtt, which its caller has already done,
     * and it also finishes the remote program main activity.
     */
    private void toHome() {
        StopNoise();
        if (remoteCollectEegPresenter != null) {
            remoteCollectEegPresenter.disconnect();
        }
        LogUtils.log("CommandVideoActivity:toHome");
        RemoteOldWaitingRoomNewActivity.Companion.finishRemoteWaitingRoomNewActivity();
        RemoteOldProgramMainNewActivity.Companion.finishRemoteProgramMainNewActivity();
        finish();
    }

    /**
     * Silences the ringtone, stops EEG collection, tells the server the patient left, closes the
     * waiting room and finishes; the remote program main activity stays open.
     */
    private void toRemoteMain() {
        StopNoise();
        if (remoteCollectEegPresenter != null) {
            remoteCollectEegPresenter.disconnect();
        }
        LogUtils.log("CommandVideoActivity:toRemoteMain");
        disconnectMqtt();
        RemoteOldWaitingRoomNewActivity.Companion.finishRemoteWaitingRoomNewActivity();

        finish();
    }

    private void disconnectMqtt() {
        // PatientDisconnect is sent before notices are removed and the client disconnects, because
        // sending needs a live connection; once disconnected, further calls do nothing.
        if (mqtt.isConnected()) {
            sendPatientDisconnect();
            mqtt.removeAllNotices();
            mqtt.disconnect();
        }
    }

    /**
     * Called from onResume after the app came back from the background; OK only finishes this
     * activity.
     */
    private void toRemoteWaitRoom() {
        if (remoteCollectEegPresenter != null) {
            remoteCollectEegPresenter.disconnect();
        }
        showDialog("程控中断，请返回【候诊室】重新申请远程程控", () -> {
            finish();
            return true;
        });
    }

    public void addMsg(int id) {
        addMsg(getString(id));
    }

    /**
     * Posts to the UI thread because callers include MQTT callbacks and worker threads. Each entry
     * goes to index 0 with an HH:mm stamp such as "09:05", and the list scrolls to the top, so the
     * newest message is first.
     */
    protected void addMsg(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String currentTime = new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis()));
                dataList.add(0, new MsgBean(msg, currentTime));
                adapter.notifyDataSetChanged();
                msgBox.smoothScrollToPosition(0);
            }
        });
    }

    @Override
    public void finish() {
        // The base finish runs first, then teardown. CommandService.instance is dereferenced
        // without a check, and any failure while unregistering the bluetooth receiver is ignored.
        super.finish();
        MqttConnectManager.INSTANCE.unSubScribe(requestTopic);
        MqttConnectManager.INSTANCE.removeDataListener(appServerCommunicationImp);
        MqttConnectManager.INSTANCE.removeConnectStateListener(appServerConnectStateImp);
        executor.shutdown();

        videoFragment.finishVideo();
        EventBus.getDefault().unregister(commandRunner);
        CommandService.instance.closePulser();
        CommandService.instance.closePPM();
        CommandService.instance.finish();
        try {
            if (Singleton.bluetoothStatusReceiver != null) {
                unregisterReceiver(Singleton.bluetoothStatusReceiver);
            }
        } catch (Exception e) {
        }
    }


    private void sendPatientDisconnect() {
        // Pairs the patient's real id with the inherited userId. The attempt is logged every time,
        // but the message is sent only while connected.
        ConnectBean connectBean = new ConnectBean(patient.user_real_id, userId);
        mLogStorePrinter.putEvent("远程程控：患者离线请求", LogConst.warning, "V4RemoteProgram");
        if (mqtt.isConnected()) {
            mqtt.sendTopNotice(new Message("PatientDisconnect", connectBean));
        } else {
            mLogStorePrinter.putEvent("远程程控：mqtt未连接,发送PatientDisconnect失败", LogConst.warning, "V4RemoteProgram");
        }
    }

    @OnClick(R.id.switch_camera)
    protected void clickSwitchCamera() {
        videoFragment.switchCamera();
    }

    /**
     * Accepting stops ring and vibration, joins the video channel under pid, switches to the call
     * panels and tells the PC side with msg_type 1.
     */
    @OnClick(R.id.agree_video)
    protected void agreeVideo() {
        mLogStorePrinter.putEvent("远程程控：同意视频请求", LogConst.warning, "V4RemoteProgram");
        StopNoise();
        videoFragment.joinChannel(pid);
        UiUtils.hide(cl_accept);
        UiUtils.hide(tv_wait);
        UiUtils.show(cl_ongoing);
        UiUtils.show(msgBox);
        sendMsgToPc(1, "给PC端发送消息开始下发分辨率按钮");
    }

    /**
     * All three hang-up controls route to the confirmation in onBackPressed.
     */
    @OnClick(R.id.icon_handon)
    protected void clickHandon() {
        onBackPressed();
    }

    @OnClick(R.id.btn_handon)
    protected void clickHandon2() {
        onBackPressed();
    }

    @OnClick(R.id.left_btn)
    protected void left_btn() {
        onBackPressed();
    }

    @Override
    protected void buildAdapterView(ViewHolder holder, MsgBean data, int position) {
        // Renders a row as time, a space and the text, for example "09:05 connected".
        holder.setText(R.id.text, data.getTime() + " " + data.getMsg());
    }

    @Override
    protected void onResume() {
        super.onResume();
        BluetoothUtils.checkBluetoothStatus(context);

        // The pending background flag is handled before reconnecting, so the
        // return-to-waiting-room dialog is queued first and blocks later dialogs while it is
        // showing.
        if (showPauseDialog) {
            toRemoteWaitRoom();
            showPauseDialog = false;
        }
        connectSignalR();
        checkEMQX();
    }

    /**
     * On a new thread: if MqttConnectManager is not connected it initialises and connects, and the
     * state listener subscribes once connected; otherwise it subscribes straight away.
     */
    private void checkEMQX() {
        ThreadUtils.runOnNewThread(new Runnable() {
            @Override
            public void run() {
                if (!MqttConnectManager.INSTANCE.mqttHaveConnect()) {
                    MqttConnectManager.INSTANCE.init(context, EmqxUtils.Companion.getAppServerConnectConfig());
                    MqttConnectManager.INSTANCE.connectMqtt(appServerConnectStateImp);
                } else {
                    updateSubScribe();
                }
            }
        });
    }

    private void updateSubScribe() {
        LogStorePrinter.getInstance().putEvent("远程实时采集：开始订阅主题：" + requestTopic, LogConst.warning, "EEGDataCollect");
        MqttConnectManager.INSTANCE.subScribe(requestTopic);
    }

    /**
     * Wraps AppInfo as an "app_msg" Message, serializes it into AppMsgInfo.MsgString and sends it
     * as "CommonMsg" only while connected. msg itself appears only in the log line, which is
     * written either way.
     */
    private void sendMsgToPc(int msg_type, String msg) {
        AppInfo appInfo = new AppInfo();
        appInfo.patient_id = patient.user_real_id;
        appInfo.msg_type = msg_type;
        AppMsgInfo appMsgInfo = new AppMsgInfo(doctor.user_id, patient.user_real_id, doctor.user_id);
        appMsgInfo.MsgString = JsonTools.toString(new Message("app_msg", appInfo));
        if (mqtt.isConnected()) {
            mqtt.sendTopNotice(new Message("CommonMsg", appMsgInfo));
        }
        mLogStorePrinter.putEvent("远程程控-给pc端发送消息：" + msg, LogConst.warning, "V4RemoteProgram");
    }

    @Override
    public void onBackPressed() {
        // Does not call super; leaving requires OK, which runs toRemoteMain, while cancel keeps
        // the session.
        AlertDialog dialog = AlertDialog.showDialog(context, getString(R.string.operator_exit_warn), () -> {
            toRemoteMain();
            return true;
        }, true);
        dialog.setCancelBtnLabel("取消");
        dialog.setOkLabel("确定");
    }

    /**
     * Runs on the UI thread and keeps at most one dialog visible. For example, if FinishTele shows
     * its dialog and the connection-lost notice follows, the second message is dropped.
     */
    private void showDialog(CharSequence message, AlertDialog.OnOkListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (alertDialog != null) {
                    if (alertDialog.isShowing()) {
                        return;
                    }
                }

                alertDialog = AlertDialog.showDialog(context, message, listener, false);
            }
        });
    }

    /**
     * The ringtone is stopped if it is playing, then released and cleared. Vibration is always
     * cancelled, and any exception is ignored.
     */
    private void StopNoise() {
        try {
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            virateCancle(CommandOldVideoActivity.this);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs only when the activity counter reports zero. It marks the pause for onResume,
        // silences the ringtone, announces the disconnect and leaves the video channel, but the
        // mqtt connection itself stays open.
        if (ActivityCounter.Companion.getActivityCount() == 0) {
            showPauseDialog = true;
            if (UiUtils.isBackGround(context)) {
                LogUtils.log("onStop");
                SensorData.SensorCustomEvent("enterBackground", userId, "CommandVideoActivity");
            }
            StopNoise();
            sendPatientDisconnect();
            videoFragment.leaveChannel();
        }
    }

    private void vibrate(Activity activity, long milliseconds) {
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    //从pattern的该下标开始重复，指定0则从头循环震动
    private void vibrate(Activity activity, long[] pattern, int isRepeat) {
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        vib.vibrate(pattern, isRepeat);
    }

    /**
     * Cancels any running vibration; StopNoise calls it even when the player is already null.
     */
    private void virateCancle(Activity activity) {
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        vib.cancel();
    }
}
