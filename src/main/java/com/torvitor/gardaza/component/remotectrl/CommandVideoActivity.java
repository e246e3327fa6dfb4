/*
 * Runs the patient side of a remote control session. It rings and vibrates until the patient
 * accepts, then shows the doctor's details, a message log and the video fragment. Two messaging
 * paths feed it. The mqtt singleton delivers named notices, bound in bindConnection on each
 * resume, for commands, session end, doctor offline, duplicate login, errors and connection loss.
 * MqttConnectManager delivers EEG collection requests on a topic built for this doctor/patient
 * pair, which run on a single-thread executor. Commands go through CommandRunnerPresenter, whose
 * executeFlg rejects new work while one runs. The exit paths end in finish(), which releases
 * ringtone, listeners, subscription, video and service resources.
 */
package com.torvitor.gardaza.component.remotectrl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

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
import com.torvitor.base_log.log.LogStorePrinter;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.gardaza.ActivityCounter;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseRecyclerViewActivity;
import com.torvitor.gardaza.component.remoteProgram.RemoteProgramMainNewActivity;
import com.torvitor.gardaza.component.remoteProgram.RemoteWaitingRoomNewActivity;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.support.SensorData;
import com.torvitor.gardaza.utils.BluetoothUtils;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.EmqxUtils;
import com.torvitor.gardaza.utils.ImageUtils;
import com.torvitor.gardaza.utils.LogUtils;
import com.torvitor.gardaza.utils.ThreadUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.torvitor.utils.JsonTools;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class CommandVideoActivity extends BaseRecyclerViewActivity<MsgBean> {
    @BindView(R.id.cl_ongoing)
    ConstraintLayout cl_ongoing;
    @BindView(R.id.cl_accept)
    ConstraintLayout cl_accept;
    @BindView(R.id.msg_box)
    RecyclerView msgBox;
    @BindView(R.id.doctor_image)
    ImageView doctorImage;
    @BindView(R.id.doctor_name)
    TextView doctorName;
    @BindView(R.id.hospital_name)
    TextView hospitalName;
    @BindView(R.id.video_layout)
    FrameLayout videoLayout;
    @BindView(R.id.tv_wait)
    TextView tv_wait;
    @BindView(R.id.icon_handon)
    ImageView iconHandon;
    /**
     * Shared connection from Singleton; the same object may be connected or disconnected by other
     * screens.
     */
    MqttConnection mqtt = Singleton.getMqttConnection();
    /**
     * Created lazily on the executor thread when the first collection request arrives, then reused
     * for later requests.
     */
    RemoteCollectEegPresenter remoteCollectEegPresenter = null;
    /**
     * Read when the activity is instantiated, so the current doctor must already be set in
     * Singleton before this screen starts; requestTopic below depends on it.
     */
    UserCommon doctor = Singleton.getCurrentRemoteCtrlDoctor();
    CommandRunnerPresenter commandRunner;
    FragmentManager fragmentManager;
    /**
     * Stays empty when the launching intent carries no "order_sn" extra.
     */
    String orderSn = "";
    /**
     * Patient real id, set in build(); it filters FinishTele notices and is the channel id passed
     * to joinChannel.
     */
    int pid;
    BaseVideoFragment videoFragment = new VideoAgoraFragment();
    LogStorePrinter mLogStorePrinter = LogStorePrinter.getInstance();
    PatientDetail patient;
    /**
     * Read at construction for requestTopic, whereas patient is read again in build().
     */
    PatientDetail detail = UserUtils.getUserDetail();
    /**
     * Set by onStop when the activity count drops to zero and consumed once by the next onResume.
     */
    boolean showPauseDialog = false;
    /**
     * Holds the dialog opened by showDialog so that only one such dialog is visible at a time.
     */
    AlertDialog alertDialog = null;
    /**
     * Set to null by StopNoise after release, so later StopNoise calls skip the player.
     */
    MediaPlayer mMediaPlayer;
    /**
     * Serialized to JSON and sent with each doError report from the command handler.
     */
    List<byte[]> byteResult = new ArrayList<>();
    /**
     * One worker thread, so collection requests are handled one at a time in arrival order;
     * finish() shuts it down.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Example: doctor user_id 12 and patient user_real_id 34 give "/pins/wave-control/req/12-34".
     */
    String requestTopic = "/pins/wave-control/req/" + doctor.user_id + "-" + detail.user_real_id;
    /**
     * Resubscribes every time the connection reports connected, so the request topic is restored
     * after a reconnect.
     */
    AppServerConnectStateImp appServerConnectStateImp = (AppServerCommunicationState state) -> {
        if (state == AppServerCommunicationState.connected) {
            updateSubScribe();
        }
    };
    /**
     * Only messages on requestTopic are handled; messages on any other topic are ignored.
     */
    AppServerCommunicationImp appServerCommunicationImp = new AppServerCommunicationImp() {
        @Override
        public void appServerCommunicationReceive(String message, String topic) {
            if (topic.equals(requestTopic)) {
                try {
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            ExtraInfo extraInfo = new ExtraInfo();
                            // If a collection is already running, the request is answered with
                            // failure code 109, an empty byte payload and an empty ExtraInfo, and
                            // no second collection starts.
                            if (remoteCollectEegPresenter != null && remoteCollectEegPresenter.getExecuteFlg().get()) {
                                remoteCollectEegPresenter.responseResult(false,
                                        109,
                                        MyAPIs.byteArrayToHexString(BlueConst.EMPTY_BYTE),
                                        JsonTools.toString(extraInfo),
                                        4,
                                        R.string.error_109);
                                return;
                            }
                            if (remoteCollectEegPresenter == null) {
                                remoteCollectEegPresenter = RemoteCollectEegPresenter.Companion.getInstance(CommandVideoActivity.this,
                                        CommandService.instance,
                                        doctor.user_id);
                                // The 200 ms pause runs on the executor thread, so it delays only
                                // this request and never the UI.
                                ThreadUtils.sleep(200);
                            }
                            if (remoteCollectEegPresenter == null) {
                                LogStorePrinter.getInstance().putEvent("脑电实时采集：remoteCollectEegPresenter初始化失败", 3, "EEGDataCollect");
                            }
                            // The raw message text is handed to the presenter unparsed.
                            remoteCollectEegPresenter.initData(message);
                        }
                    });
                } catch (Exception e) {
                    // Catches failures of submit itself, such as the RejectedExecutionException
                    // that follows executor.shutdown() in finish().
                    LogUtils.log(e.getMessage());
                }
            }
        }

        @Override
        public void appServerCommunicationSend(String s) {

        }
    };

    @Override
    protected int getAdapterLayout() {
        return R.layout.adapter_remotectrl_msgbox;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_remotectrl_video;
    }

    @Override
    protected void build() {
        if (getIntent().getStringExtra("order_sn") != null) {
            orderSn = getIntent().getStringExtra("order_sn");
        }
        // Remote data is given to the fragment before the fragment is added below.
        videoFragment.setRemoteData(orderSn, doctor.user_id);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // Lets content draw behind the now-transparent status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Keeps the screen on while ringing and during the session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The default ringtone plays on the ring stream and loops until StopNoise stops it.
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        mMediaPlayer = new MediaPlayer();
        // A failure to set the source is only printed, and the player is still prepared and
        // started.
        try {
            mMediaPlayer.setDataSource(CommandVideoActivity.this, uri);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        mMediaPlayer.setLooping(true);
        try {
            mMediaPlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaPlayer.start();
        // The pattern alternates wait and vibrate durations and repeat index 0 loops it. Traced:
        // wait 1 s, vibrate 1 s, wait 1 s, vibrate 1 s, then start over until virateCancle.
        vibrate(this, new long[]{1000, 1000, 1000, 1000}, 0);//自定义震动效果
        // Starts CommandService only when no instance exists; later code calls
        // CommandService.instance directly.
        if (CommandService.instance == null) {
            ComponentUtils.startService(context, CommandService.class);
        }
        hideToolbar();
        setTitleBack(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        patient = UserUtils.getUserDetail();
        pid = patient.user_real_id;
        fragmentManager = getSupportFragmentManager();
        // commitAllowingStateLoss lets the commit go through even after state was saved, at the
        // cost of that transaction being lost on restore.
        fragmentManager.beginTransaction().add(R.id.video_layout, videoFragment).commitAllowingStateLoss();
        commandRunner = new CommandRunnerPresenter(this);
        msgBox.setLayoutManager(new LinearLayoutManager(context));
        setAdapter(msgBox);
        // Both entries are added at once, so the log reads connected above connecting, newest
        // first.
        addMsg(R.string.connecting);
        ImageUtils.displayRound(doctorImage, doctor.face_url, R.mipmap.icon_default_doctor);
        doctorName.setText(doctor.user_name);
        hospitalName.setText(doctor.hospital_name);
        // Marks the doctor as connected in the runner before any command can arrive through
        // bindConnection.
        commandRunner.doctorConnected.set(true);
        addMsg(R.string.connected);
        // Accept panel and waiting text visible; session controls and the log stay hidden until
        // the patient accepts.
        UiUtils.show(cl_accept);
        UiUtils.show(tv_wait);
        UiUtils.hide(cl_ongoing);
        UiUtils.hide(msgBox);
        registerListener();
    }

    private void registerListener() {
        // Registered once here and removed in finish(); the topic subscription itself happens in
        // checkEMQX or the state listener.
        MqttConnectManager.INSTANCE.addConnectStateListener(appServerConnectStateImp);
        MqttConnectManager.INSTANCE.addDataListener(appServerCommunicationImp);
    }


    protected void connectSignalR() {
        // Called on every onResume. Connecting, when needed, runs before bindConnection on the
        // same new thread, so the handlers are bound after connect returns.
        if (!mqtt.isConnected()) {
            ThreadUtils.runOnNewThread(new Runnable() {
                @Override
                public void run() {
                    mqtt.connect("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET", String.valueOf(patient.user_real_id));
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

    private void bindConnection() {
        // Session ended by the doctor. The notice is ignored unless its requestId equals this
        // patient's pid. The pulser is closed and MQTT disconnected before the dialog, whose OK
        // goes to toRemoteMain.
        mqtt.onNotice("FinishTele", new CommonCallback<String>() {
            @Override
            public void callback(String data) {
                ConnectBean bean = JsonTools.fromJson(data, ConnectBean.class);
                if (pid != bean.requestId) {
                    return;
                }
                CommandService.instance.closePulser();
                addMsg(R.string.doctor_disconnected);
                mLogStorePrinter.putEvent("远程医生已结束程控：:", 3, "V4RemoteProgram");
                disconnectMqtt();
                showDialog(getString(R.string.doctor_disconnected), new AlertDialog.OnOkListener() {
                    @Override
                    public boolean callback() {
                        toRemoteMain();
                        return true;
                    }
                });
            }
        });
        mqtt.onNotice("GetCommand", new CommonCallback<String>() {
            @Override
            public void callback(String data) {
                ExtraInfo extraInfo = new ExtraInfo();
                try {
                    Telecommand telecmd = JsonTools.fromJson(data, Telecommand.class);
                    LogUtils.log("【收到程控指令】：" + telecmd.Commandtype);
                    mLogStorePrinter.putEvent("远程【收到程控指令】：" + data, 3, "V4RemoteProgram");
                    // The flag is checked and set on the callback thread before the worker starts,
                    // so a second command arriving in between is answered with error 109 instead
                    // of running.
                    if (commandRunner.executeFlg.get()) {
                        commandRunner.doError(telecmd, 109, R.string.error_109, JsonTools.toString(byteResult), JsonTools.toString(extraInfo));
                        mLogStorePrinter.putEvent("远程【收到程控指令】：收到程控指令，上一条操作尚未结束，忽略该条指令", 3, "V4RemoteProgram");
                    } else {
                        addMsg(R.string.remote_msg_received);
                        commandRunner.executeFlg.set(true);
                        ThreadUtils.runOnNewThread(new Runnable() {
                            @Override
                            public void run() {
                                commandRunner.run(telecmd);
                            }
                        });
                    }
                } catch (Exception ex) {
                    // A parse failure reports error 107 with a null command.
                    commandRunner.doError(null, 107, R.string.error_107, JsonTools.toString(byteResult), JsonTools.toString(extraInfo));
                }
            }
        });
        mqtt.onNotice("DownNotice", new CommonCallback<String>() {
            @Override
            public void callback(String data) {
                ConnectBean bean = JsonTools.fromJson(data, ConnectBean.class);
                // Filtered by the doctor's user_id, not the patient id; OK closes the waiting room
                // and this screen, with the ringtone stopped by finish().
                if (doctor.user_id != bean.requestId) {
                    return;
                }
                disconnectMqtt();
                showDialog(getString(R.string.doctor_downline), new AlertDialog.OnOkListener() {
                    @Override
                    public boolean callback() {
                        mLogStorePrinter.putEvent("远程程控：医生已经离线:", 3, "V4RemoteProgram");
                        RemoteWaitingRoomNewActivity.Companion.finishRemoteWaitingRoomNewActivity();
                        finish();
                        return true;
                    }
                });
            }
        });
        mqtt.onNotice("OnlineUserDownLine", new CommonCallback<String>() {
            @Override
            public void callback(String data) {
                // No id filter here. MQTT is dropped and the video channel left at once, before
                // the dialog appears; OK goes to toHome, which also closes the program main
                // screen.
                disconnectMqtt();
                videoFragment.leaveChannel();
                mLogStorePrinter.putEvent("远程程控：患者在在其他终端上使用远程程控服务，将自动退出本界面 ", 3, "V4RemoteProgram");
                showDialog("您正在其他终端上使用远程程控服务，将自动退出本界面！", new AlertDialog.OnOkListener() {
                    @Override
                    public boolean callback() {
                        toHome();
                        return true;
                    }
                });
            }
        });
        mqtt.onNotice("ErrorMsg", new CommonCallback<String>() {
            @Override
            public void callback(String data) {
                ConnectBean bean = JsonTools.fromJson(data, ConnectBean.class);
                // Example: ErrorCode 701 or 702 each get a specific message; any other code, say
                // 500, keeps this generic text with "500" embedded.
                String msg = "未知异常（" + bean.ErrorCode + "），请重新申请远程程控！";
                mLogStorePrinter.putEvent("远程程控：异常-> ErrorCode:" + bean.ErrorCode, 3, "V4RemoteProgram");
                switch (bean.ErrorCode) {
                    case 701:
                        msg = "您已处于离线状态，请重新申请远程程控！";
                        break;
                    case 702:
                        msg = "医生不在线，请稍候重新申请远程程控！";
                        break;
                    default:
                        break;
                }
                showDialog(msg, new AlertDialog.OnOkListener() {
                    @Override
                    public boolean callback() {
                        toRemoteMain();
                        return true;
                    }
                });
            }
        });
        mqtt.onNotice("_MQTT_CONNECTION_LOST", msg -> {
            // A live Wi-Fi or data connection means the MQTT link itself failed, so the connection
            // dialog is shown; otherwise the network dialog.
            if (NetworkUtil.isNetworkConnected(context)) {
                //wifi或者数据
                showMqttError();
            } else {
                showNetError();
            }
        });
    }

    private void showNetError() {
        // Both error dialogs log the cause and leave through toRemoteMain.
        showDialog(Html.fromHtml("“网络出现异常！为了避免网络不稳定等因素影响程控操作，程序已主动断开连接。请选择稳定的网络环境，并退出当前页面，重新进入【候诊室】申请远程程控。"),
                () -> {
                    mLogStorePrinter.putEvent("远程程控：网络异常", 3, "V4RemoteProgram");
                    toRemoteMain();
                    return true;
                });
    }

    private void showMqttError() {
        showDialog(Html.fromHtml("连接出现异常！请退出当前页面，稍后重新进入【候诊室】申请远程程控。"),
                () -> {
                    mLogStorePrinter.putEvent("远程程控：mqtt连接断开", 3, "V4RemoteProgram");
                    toRemoteMain();
                    return true;
                });
    }

    private void toHome() {
        // Does not call disconnectMqtt; the duplicate-login handler that leads here has already
        // disconnected.
        if (remoteCollectEegPresenter != null) {
            remoteCollectEegPresenter.disconnect();
        }
        LogUtils.log("CommandVideoActivity:toHome");
        RemoteWaitingRoomNewActivity.Companion.finishRemoteWaitingRoomNewActivity();
        RemoteProgramMainNewActivity.Companion.finishRemoteProgramMainNewActivity();
        finish();
    }

    private void toRemoteMain() {
        // Stops the ringtone, stops EEG collection, notifies and disconnects MQTT, closes the
        // waiting room, then finishes.
        StopNoise();
        if (remoteCollectEegPresenter != null) {
            remoteCollectEegPresenter.disconnect();
        }
        LogUtils.log("CommandVideoActivity:toRemoteMain");
        disconnectMqtt();
        RemoteWaitingRoomNewActivity.Companion.finishRemoteWaitingRoomNewActivity();
        finish();
    }

    private void disconnectMqtt() {
        // PatientDisconnect is sent before the notices are removed and the link closed, because
        // sending needs the live connection. When already disconnected, nothing is sent.
        if (mqtt.isConnected()) {
            sendPatientDisconnect();
            mqtt.removeAllNotices();
            mqtt.disconnect();
        }
    }

    private void toRemoteWaitRoom() {
        if (remoteCollectEegPresenter != null) {
            remoteCollectEegPresenter.disconnect();
        }
        // Only finishes this screen; unlike toRemoteMain, the waiting room stays open.
        showDialog("程控中断，请返回【候诊室】重新申请远程程控", () -> {
            finish();
            return true;
        });
    }

    @Override
    protected void buildAdapterView(ViewHolder holder, MsgBean item, int position) {
        // Row text is time then message, for example "14:05 " followed by the connected string.
        holder.setText(com.lihang.R.id.text, item.getTime() + " " + item.getMsg());
    }

    public void addMsg(int msg) {
        addMsg(getString(msg));
    }

    protected void addMsg(String msg) {
        // Posted to the UI thread, so MQTT and worker threads may call it. Each entry is inserted
        // at index 0, and the list scrolls to the top to show it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                String dt = sdf.format(new Date(System.currentTimeMillis()));
                dataList.add(0, new MsgBean(msg, dt));
                adapter.notifyDataSetChanged();
                msgBox.smoothScrollToPosition(0);
            }
        });
    }

    @Override
    public void finish() {
        // Cleanup runs after super.finish(): ringtone and vibration, request executor, topic,
        // listeners, video, EventBus registration and the pulser/PPM in CommandService.
        super.finish();
        StopNoise();
        // The cleanup below runs after super.finish() has been called.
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
            // unregisterReceiver throws when the receiver was never registered with this context;
            // that exception is ignored.
            if (Singleton.bluetoothStatusReceiver != null)
                unregisterReceiver(Singleton.bluetoothStatusReceiver);
        } catch (Exception ignored) {
        }
    }

    private void sendPatientDisconnect() {
        // Carries this patient's real id and the inherited userId; called from disconnectMqtt and
        // from onStop.
        ConnectBean bean = new ConnectBean(patient.user_real_id, userId);
        mLogStorePrinter.putEvent("远程程控：患者离线请求", 3, "V4RemoteProgram");
        if (mqtt.isConnected()) {
            mqtt.sendTopNotice(new Message("PatientDisconnect", bean));
        } else {
            mLogStorePrinter.putEvent("远程程控：mqtt未连接,发送PatientDisconnect失败", 3, "V4RemoteProgram");
        }
    }

    @OnClick(R.id.switch_camera)
    protected void clickSwitchCamera() {
        videoFragment.switchCamera();
    }

    @OnClick(R.id.agree_video)
    protected void agreeVideo() {
        StopNoise();
        videoFragment.joinChannel(pid);
        UiUtils.hide(cl_accept);
        UiUtils.hide(tv_wait);
        UiUtils.show(cl_ongoing);
        UiUtils.show(msgBox);
    }

    @OnClick(R.id.icon_handon)
    protected void clickHandon() {
        onBackPressed();
    }

    @OnClick(R.id.back)
    protected void clickHandon2() {
        onBackPressed();
    }

    @OnClick(R.id.left_btn)
    protected void left_btn() {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BluetoothUtils.checkBluetoothStatus(context);
        if (showPauseDialog) {
            toRemoteWaitRoom();
            showPauseDialog = false;
        }
        connectSignalR();
        checkEMQX();
    }

    private void checkEMQX() {
        // Connects on first use with the state listener, which subscribes once connected; with an
        // existing connection it subscribes directly.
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
        // May run on each resume and on each reconnect, so the same topic can be subscribed more
        // than once.
        LogStorePrinter.getInstance().putEvent("远程实时采集：开始订阅主题：" + requestTopic, 3, "EEGDataCollect");
        MqttConnectManager.INSTANCE.subScribe(requestTopic);
    }

    @Override
    public void onBackPressed() {
        AlertDialog dlg = AlertDialog.showDialog(context, getString(R.string.operator_exit_warn), () -> {
            toRemoteMain();
            return true;
        }, true);
        dlg.setCancelBtnLabel("取消");
        dlg.setOkLabel("确定");
    }

    private void showDialog(CharSequence msg, AlertDialog.OnOkListener onOkListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If a dialog from this method is still showing, the new one is dropped, so the
                // first message wins. Dialogs from onBackPressed are not tracked here.
                if (alertDialog != null && alertDialog.isShowing()) {
                    return;
                }
                alertDialog = AlertDialog.showDialog(context, msg, onOkListener, false);
            }
        });
    }

    /**
     * Reached from several paths. The ringtone is stopped if it is playing, then released and
     * cleared, so a later call only cancels the vibration.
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
            // Any exception from the player or vibrator is discarded so that the calling exit path
            // keeps going.
            virateCancle(this);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (ActivityCounter.Companion.getActivityCount() == 0) {
            showPauseDialog = true;
            if (UiUtils.isBackGround(context)) {
                LogUtils.log("onStop");
                // The sensor event is recorded only when the app is also reported as in the
                // background.
                SensorData.SensorCustomEvent("enterBackground", userId, "CommandVideoActivity");
            }
            StopNoise();
            sendPatientDisconnect();
            videoFragment.leaveChannel();
        }
    }

    /**
     * 震动milliseconds毫秒
     */
    private void vibrate(Activity activity, long milliseconds) {
        Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    /**
     * pattern alternates off and on durations in milliseconds; isRepeat is the index to loop from,
     * or -1 for a single run.
     */
    private void vibrate(Activity activity, long[] pattern, int isRepeat) {
        Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(pattern, isRepeat);
    }

    private void virateCancle(Activity activity) {
        // Cancels any ongoing vibration, including the looping pattern started in build().
        Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vib.cancel();
    }
}
