/*
 * Android foreground service that runs all device traffic over two Bluetooth links: the controller
 * through bluetoothService and, when the current stimulator model supports it, the pulser through
 * remoteBleService. The field connection holds whichever link commands currently go through.
 * Callers connect (autoBuildConnect or connectPPM), then handshake to learn the model byte and the
 * acknowledgement header in ackData, then send command frames and read replies. Frames go either
 * directly, with per-frame CRC and return-code checks, or, when the active link's controller type
 * is 2, wrapped in a "300" envelope whose reply is unpacked at fixed offsets. The begin/finish run
 * flag, the shared nTimeOut deadline and the error counters are read by checkSuspend between
 * steps, so begin() has to come before execute or the handshakes. Batch runners replay instruction
 * lists with retries, progress listeners and a command log that getCommandLogs drains.
 */
package com.torvitor.gardaza.support.bluetooth;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.torvitor.brasavel.business.UpdateItem;
import com.torvitor.brasavel.listener.ECGProportionListener;
import com.torvitor.brasavel.mq.Singleton;
import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.base_common.utils.SystemTools;
import com.torvitor.pins_android_log.logFile.LogStorePrinter;
import com.torvitor.gardaza.MainApplication;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.component.remoteDataECG.business.Acquisition_ins;
import com.torvitor.gardaza.component.remoteDataECG.business.Sequence_body;
import com.torvitor.gardaza.component.remoteUpdate.ItemInsBody;
import com.torvitor.gardaza.component.remotectrl.business.CommandLog;
import com.torvitor.gardaza.component.remotectrl.business.Instruction;
import com.torvitor.gardaza.component.remotectrl.business.InstructionBox;
import com.torvitor.gardaza.constant.CommonConst;
import com.torvitor.gardaza.support.command.MyAPIs;
import com.torvitor.gardaza.support.command.ProtocolFactory;
import com.torvitor.gardaza.support.command.device.IBluetoothAbility;
import com.torvitor.gardaza.support.command.device.IPulser;
import com.torvitor.gardaza.support.command.device.base.BasePulser;
import com.torvitor.gardaza.support.command.device.controller300.ProtocolBody;
import com.torvitor.gardaza.support.command.device.controller300.RespHeader;
import com.torvitor.gardaza.support.command.parse.CommandBuilder;
import com.torvitor.gardaza.utils.LogUtils;
import com.torvitor.gardaza.utils.ThreadUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.utils.JsonTools;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Every protocol call blocks the calling thread on reads and sleeps, often for tens of seconds.
 * The links are obtained in onStartCommand, so connect and execute methods dereference null fields
 * until the first start command has arrived.
 */
public class CommandService extends Service {
    /**
     * Assigned on each onStartCommand; onDestroy leaves it assigned.
     */
    public static CommandService instance;
    /**
     * Controller link; getConnection also returns it as the fallback before any link has been
     * chosen.
     */
    public BluetoothService bluetoothService;
    /**
     * Link that every send, read and readiness check goes through. connectPPM sets it to
     * bluetoothService, and a successful pulser connect switches it to remoteBleService. It stays
     * null until the first connect attempt, and checkSuspend reports that as a connect failure.
     */
    BluetoothService connection;
    /**
     * Pulser link, obtained in onStartCommand; the characteristic helpers do nothing while it is
     * null.
     */
    RemoteBleService remoteBleService;
    // 日志输出器
    LogStorePrinter mLogStorePrinter = LogStorePrinter.getInstance();
    /**
     * Single-byte handshake request that handshake() sends on the direct, non-300 path.
     */
    protected static final byte CMD_HANDSHAKE = (byte) 0x20;

    // -125表示指令错误
    // -126表示CRC错误
    // -124表示数据接收完成有误，也就是实际接收字节数少于预期字节数
    protected static final byte COM_OK = (byte) 0x81;
    protected static final byte COM_CRCERROR = (byte) 0x82;
    protected static final byte COM_DATAERROR = (byte) 0x84;
    protected static final byte COM_INSERROR = (byte) 0x83;
    protected static final byte COM_BATTERROR = (byte) 0x85;

    protected static final int HANDSHAKE_INTERVAL = 1000;
    protected static final int MAX_HANDSHAKE_TIME = 10;

    /**
     * 新设备型号时，返回的握手协议加上头部长度
     */
    byte[] handShankData = null;


    /* 接收数据超时间隔 */
    protected static final int TIME_OUT = 20 * 1000;
    /* 接收响应报文最长等待时间(当前时间大于 nTimeOut 时抛出超时异常) */
    long nTimeOut;
    /* 命令开始时间 */
    public long startTime;
    /* 应答头部 */
    byte[] ackData = new byte[100];
    /**
     * Copy of the ack header from the previous successful executeNative, trimmed to the pulser's
     * ack length. checkAckData compares each new handshake against it, and null switches that
     * comparison off, which is how clean() and getAckHeaderCompete start fresh.
     */
    byte[] ackDataCache;
    /* 应答长度 */
    int ackHeaderLength = 20;
    /* 命令日志 */
    List<CommandLog> commandLogs = new ArrayList<>();
    /* 错误码timeout计数 */
    int countCRC = 0;
    /* 错误码timeout计数 */
    int countINS = 0;
    /* 错误码timeout计数 */
    int countData = 0;
    /* 通信循环计数 */
    int countLoop = 0;
    /* 蓝牙状态(连接失败、设备故障) */
    BluetoothState bluetoothState;
    /* 型号 */
    int model;
    /* 刺激器MAC */
    public String IPGAddress = "";
    /* PPM模式 */
    boolean ppmMode = false;

    /* 运行标志 */
    boolean runFlg = false;

    /* =================================== register  listener  ====================================*/
    private List<ECGProportionListener> listenerList = new ArrayList<ECGProportionListener>();

    /**
     * Built once in onCreate on API 26 and above and reused by onStart; on older versions it stays
     * null and startForeground is never called.
     */
    Notification notification;


    /* =================================== 初始化 ====================================*/

    @Override
    public void onCreate() {
        // On API 26 and above the service is promoted to the foreground with notification id 1. A
        // low-importance channel named after the app is created for it, using the current user id
        // as the channel id.
        super.onCreate();

        NotificationManager notificationManager = (NotificationManager) MainApplication.getInstance().getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(UserUtils.getUserId(), getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);

            Notification.Builder builder = new Notification.Builder(getApplicationContext(), UserUtils.getUserId());
            notification = builder.build();
            startForeground(1, notification);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        PushAutoTrackHelper.onServiceStart(this, intent, startId);
        super.onStart(intent, startId);
        // Repeats the promotion with the same id and the same notification, so repeated starts
        // keep a single notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushAutoTrackHelper.onServiceStartCommand(this, intent, flags, startId);
        // Only here are instance and the two link singletons set.
        instance = this;
        bluetoothService = BluetoothService.getInstance(this);
        remoteBleService = RemoteBleService.getInstance(this);
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Removes the notification; closePPM then closes only the controller link, and the
            // pulser link is left to closePulser or disconnectPulser.
            stopForeground(true);
        }
        closePPM();
    }

    /* =================================== 蓝牙连接  ====================================*/
    public BluetoothState autoBuildConnect() {
        // If a pulser is expected and the pulser link was already the active one, the controller
        // step is skipped and only the pulser link is restored. Otherwise the controller is
        // connected first. Only if that works is connection pinned to it and the pulser step
        // attempted; a failed controller returns its own state.
        if (isPulserConnectable() && connection == remoteBleService) {
            return reconnectPulser();
        }
        BluetoothState bluetoothState = connectPPM();
        mLogStorePrinter.putEvent("控制器连接状态：" + bluetoothState, 3, "IpgDiagnostics");
        if (bluetoothService.isConnected()) {
            connection = bluetoothService;
            return connectPulser();
        }
        return bluetoothState;
    }

    /**
     * 创建控制器通信连接.
     *
     * @return
     */
    public BluetoothState connectPPM() {
        // The controller is selected before it is checked, so later calls talk to the controller
        // even when this method returns a failure state.
        connection = bluetoothService;
        if (connection.isConnected()) {
            mLogStorePrinter.putEvent("控制器已经连接：BluetoothState.CONNECT_SUCCESS", 3, "IpgDiagnostics");
            return BluetoothState.CONNECT_SUCCESS;
        }

        String ctrlBleAddress = com.torvitor.gardaza.utils.BluetoothUtils.getControllerMac();
        mLogStorePrinter.putEvent("控制器mac地址：" + ctrlBleAddress, 3, "IpgDiagnostics");
        BluetoothState connectState;
        // Blocks until the connect call yields a state; that state is passed back even on failure,
        // after the half-open link has been torn down.
        connectState = bluetoothService.connect(ctrlBleAddress).get();

        if (!bluetoothService.isConnected()) {
            LogUtils.log("disconnect");
            bluetoothService.disconnect();
        }
        return connectState;
    }

    /**
     * 创建脉冲激励器通信连接.
     *
     * @return
     */
    private BluetoothState connectPulser() {
        // Returns CONNECT_SUCCESS when the model has no Bluetooth pulser, so autoBuildConnect
        // treats a controller-only setup as fully connected.
        BluetoothState connectState;
        if (!isPulserConnectable()) {
            return BluetoothState.CONNECT_SUCCESS;
        }

        // 0、加载当前刺激器
        IBluetoothAbility pulser = loadCurrentPulser();

        // 一次初始化通信连接 发送
        ThreadUtils.sleep(500);
        // The pulser's address is kept in IPGAddress. A blank reply ends the attempt before any
        // pulser connect is tried.
        IPGAddress = pulser.openBluetooth();
        mLogStorePrinter.putEvent("刺激器蓝牙地址：" + IPGAddress, 3, "IpgDiagnostics");
        if (StringUtils.isBlank(IPGAddress)) {
            mLogStorePrinter.putEvent("刺激器地址为空：" + BluetoothState.CONNECT_PULSER_ERROR, 3, "IpgDiagnostics");
            return BluetoothState.CONNECT_PULSER_ERROR;
        }

        // 1、连接脉冲
        connectState = remoteBleService.connect(IPGAddress).get(10000);
        // 2、跳转模式
        if (remoteBleService.isConnected()) {
            mLogStorePrinter.putEvent("刺激器蓝牙连接成功", 3, "IpgDiagnostics");
            // 开始传送激活数据
            byte[] bytes = {(byte) 0xfe, (byte) 0xfe, (byte) 0x1b, (byte) 0x00, (byte) 0x01, (byte) 0x01, (byte) 0x01, (byte) 0x13, (byte) 0x00, (byte) 0x01, (byte) 0x00, (byte) 0x01, (byte) 0x01, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x01, (byte) 0x10, (byte) 0xde};
            // The fixed 27-byte frame, whose count equals the array length, goes out on the
            // controller link, bluetoothService, with a 50 ms write interval.
            bluetoothService.writeData(bytes, 27, 50);
            // 等待20S
            nTimeOut = System.currentTimeMillis() + 20000;
            // The line above resets the shared deadline to 20 s from now, replacing the one set by
            // the caller; from here on, connection points at the pulser link.
            this.connection = remoteBleService;
        } else {
            // The failed pulser link is closed while connection stays on the controller, so later
            // sends still reach the controller.
            remoteBleService.disconnect();
            connectState = BluetoothState.CONNECT_PULSER_ERROR;
            // Logs the state of connection, which at this point is still the controller link.
            LogUtils.log("CONNECT_PULSER_ERROR:" + connection.bluetoothState);
            mLogStorePrinter.putEvent("刺激器蓝牙连接失败：" + connectState, 3, "IpgDiagnostics");
        }
        return connectState;
    }

    /**
     * 获取脉冲激励器蓝牙地址，一次初始化通信连接 发送命令.
     *
     * @return
     */
    public String getPulserAddress() {

        // Performs only the address lookup half of connectPulser and leaves the connect itself to
        // connectPulser(String). An empty string means the current model has no Bluetooth pulser.
        if (!isPulserConnectable()) {
            return "";
        }

        // 0、加载当前刺激器
        IBluetoothAbility pulser = loadCurrentPulser();
        // 一次初始化通信连接 发送
        ThreadUtils.sleep(500);
        IPGAddress = pulser.openBluetooth();
        mLogStorePrinter.putEvent("刺激器蓝牙地址：" + IPGAddress, 3, "IpgDiagnostics");

        return IPGAddress;
    }

    /**
     * 创建脉冲激励器通信连接.
     *
     * @return
     */
    public BluetoothState connectPulser(String address) {

        // 1、连接脉冲
        BluetoothState connectState = remoteBleService.connect(address).get(10000);

        // 2、跳转模式
        if (remoteBleService.isConnected()) {
            // 开始传送激活数据
            byte[] bytes = {(byte) 0xfe, (byte) 0xfe, (byte) 0x1b, (byte) 0x00, (byte) 0x01, (byte) 0x01, (byte) 0x01, (byte) 0x13, (byte) 0x00, (byte) 0x01, (byte) 0x00, (byte) 0x01, (byte) 0x01, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x01, (byte) 0x10, (byte) 0xde};
            // Same activation sequence as the private connectPulser, but for an address supplied
            // by the caller and without the blank-address check or the diagnostics events.
            bluetoothService.writeData(bytes, 27, 50);
            // 等待20S
            nTimeOut = System.currentTimeMillis() + 20000;
            this.connection = remoteBleService;
        } else {
            remoteBleService.disconnect();
            connectState = BluetoothState.CONNECT_PULSER_ERROR;
            LogUtils.log("CONNECT_PULSER_ERROR:" + connection.bluetoothState);
        }
        return connectState;
    }

    /**
     * 创建脉冲激励器通信连接.断开后再次连接
     *
     * @return
     */
    public BluetoothState reconnectPulser() {

        // autoBuildConnect calls this only while connection already points at remoteBleService, so
        // reconnect() below reuses the pulser link's previous target.
        BluetoothState connectState;
        IPGAddress = bluetoothService.address;
        // A pulser link that is already live is simply made current, and no activation frame is
        // resent.
        if (remoteBleService.isConnected()) {
            connection = remoteBleService;
            return BluetoothState.CONNECT_SUCCESS;
        }

        // 1、连接脉冲
        connectState = connection.reconnect().get(10000);
        // 2、跳转模式
        if (remoteBleService.isConnected()) {
            // 开始传送激活数据
            byte[] bytes = {(byte) 0xfe, (byte) 0xfe, (byte) 0x1b, (byte) 0x00, (byte) 0x01, (byte) 0x01, (byte) 0x01, (byte) 0x13, (byte) 0x00, (byte) 0x01, (byte) 0x00, (byte) 0x01, (byte) 0x01, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x01, (byte) 0x10, (byte) 0xde};
            // A successful reconnect repeats the activation frame and the deadline reset exactly
            // as the first connect does.
            bluetoothService.writeData(bytes, 27, 50);
            // 等待20S
            nTimeOut = System.currentTimeMillis() + 20000;
            this.connection = remoteBleService;
        } else {
            LogUtils.log("disconnect");
            remoteBleService.disconnect();
            connectState = BluetoothState.CONNECT_PULSER_ERROR;
            LogUtils.log("CONNECT_PULSER_ERROR:" + connection.bluetoothState);
        }
        return connectState;
    }

    /**
     * Decides from the model byte alone. It is false in PPM mode, false when ProtocolFactory has
     * no pulser for model or the pulser lacks Bluetooth ability, and otherwise whatever
     * hasBluetooth reports.
     */
    public boolean isPulserConnectable() {
        if (ppmMode) {
            return false;
        }
        BasePulser basePulser = loadCurrentPulser();
        mLogStorePrinter.putEvent("刺激器型号", 3, "IpgDiagnostics");

        if (basePulser != null && basePulser instanceof IBluetoothAbility) {
            IBluetoothAbility pulser = (IBluetoothAbility) basePulser;
            mLogStorePrinter.putEvent("是蓝牙刺激器", 3, "IpgDiagnostics");
            return pulser.hasBluetooth();
        }
        return false;
    }

    /* =================================== 关闭脉冲 ====================================*/
    public void closePulser() {
        // The null check covers calls made before onStartCommand has set the field.
        if (remoteBleService != null) {
            LogUtils.log("disconnect");
            remoteBleService.disconnect();
        }
    }

    /* =================================== 关闭PPM ====================================*/

    public void closePPM() {
        if (bluetoothService != null) {
            LogUtils.log("disconnect");
            bluetoothService.disconnect();
        }
    }

    /* =================================== 任务状态 ====================================*/
    public void begin() {
        // Must run before execute, the handshakes and the InstructionBox run, because checkSuspend
        // and handshake throw MSG_COMM_CANCEL while the flag is false. Clearing the log here drops
        // any entries that getCommandLogs has not yet taken.
        commandLogs.clear();
        startTime = System.currentTimeMillis();
        runFlg = true;
    }

    public void finish() {
        // Clearing the flag makes the next checkSuspend or handshake iteration throw
        // MSG_COMM_CANCEL and makes newSleep return early, which stops a loop in progress at its
        // next check.
        runFlg = false;
    }

    public boolean isRunning() {
        return runFlg;
    }

    /* =================================== 执行\命令\发送\接收 ====================================*/

    /**
     * 执行命令
     *
     * @param command
     * @return
     */
    public Command execute(Command command) {
        // Defaults to also connecting the pulser, through autoBuildConnect.
        return execute(command, true);
    }

    /**
     * The last handshake frame sent: the one-byte CMD_HANDSHAKE on the direct path, or the full
     * frame built by runEmptyCommand300 on the 300 path.
     */
    public byte[] getHandShankData() {
        return handShankData;
    }


    public Command execute(Command command, boolean hasModel) {
        try {
            LogUtils.log("【程序开始】");
            // Deadline for the whole command, connect included, set 20 s ahead; a pulser
            // activation during the connect moves it to 20 s after activation.
            command.startTime = System.currentTimeMillis();
            // 执行命令超时（受控）
            nTimeOut = command.startTime + TIME_OUT;

            // 0、*** 注意：首先进行 自动连接 ==================================================
            if (hasModel) {
                bluetoothState = autoBuildConnect();
            } else {
                bluetoothState = connectPPM();
            }

            // 0.1、*** 检测挂起 ==================================================
            checkSuspend(nTimeOut);

            // 1、如果是300通信，走300通信
            if (connection.getUserControllerType() == 2) {
                // Controller type 2 wraps the command in the 300 envelope. Any other type talks to
                // the device frame by frame, with a handshake before each attempt.
                return execute300(command);
            }

            // 0.2、*** 执行通信 ===================================================
            return executeNative(command);
        } catch (ProtocolException e) {
            // Failures are stored on the command rather than thrown, and callers read
            // protocolException.
            command.protocolException = e;
        } catch (Exception e) {
            command.protocolException = new ProtocolException(ProtocolEvent.MSG_ERROR);
            LogUtils.e(e.getMessage(), e);
        } finally {
            // Runs on success and on failure, so deserialize always sees either the final response
            // data or the stored exception.
            command.deserialize();
        }
        return command;
    }

    /**
     * 执行300协议指令
     *
     * @return
     */
    private void runEmptyCommand300() {
        // Handshake over the 300 envelope, used when the model is not yet known. The requested
        // reply length is the fixed 20-byte ackHeaderLength instead of a pulser's ack length, and
        // the model byte is taken from the reply.
        LogUtils.log("【300通信Handshake】");
        int retry = 10;
        ProtocolBody body = new ProtocolBody();
        // 设备发来的第几个指令1个byte
        body.sequence.setInt(0x01);
        // 带循环指示的指令长度2个byte
        body.instructionlength.setInt(body.length() + 1 + 1);
        // 接收到的内层指令的结果内容长度2个byte
        body.respLength.setInt(ackHeaderLength);
        // 内层指令接收到结果后的延后发送时间1个byte
        body.timeout.setInt(3);
        // 重试次数1个byte
        body.tryCount.setInt(retry);
        // 未收到回复时的延后再次发送时间（延时=保留字节*200）1个byte
        body.sleepTime.setInt(200);
        // CRC校验（1为校验）1个byte
        body.crcCheck.setInt(0);

        // The inner request is the encoded body followed by the handshake byte 0x20 and a trailing
        // zero.
        byte[] target = ArrayUtils.addAll(body.getTarget(), (byte) 0x20, (byte) 0x00);

        CommandBuilder builder = new CommandBuilder();
        // Frame layout: 0xfefe in two bytes, a two-byte length of instructionlength + 6 + 2, two
        // single-value fields, then the body.
        builder.addParamInfo(0xfefe, 2);
        builder.addParamInfo(body.instructionlength.intValue() + 6 + 2, 2);
        builder.addParamInfo(1);
        builder.addParamInfo(0x37);
        builder.addParamInfo(target);
        // Expected reply: 20 ack bytes + 10 status bytes + 6 + 6 + 2 = 44 bytes.
        Command command = builder.build(ackHeaderLength + retry + 6 + 6 + 2);

        handShankData = command.getCommandData();
        // 清空接收缓存
        connection.resetReceiveBuffer();
        sendData(command.getCommandData(), command.getCommandLength());
        byte[] responseData = command.getResponseData();
        // Reads with a 10 s limit. Every 300 read in this file passes false as the last argument,
        // while the direct path uses the three-argument overload.
        int ackLength = connection.readData(responseData, command.getResponseLength(), 10 * 1000, false);
        RespHeader respHeader = new RespHeader();
        respHeader.setSource(responseData);
        LogUtils.log("【300通信应答码】" + respHeader.ackCode.toHexString());

        // The ack code is checked before the length, so a reply whose code is not 0x8181 fails
        // with that code's error even when it is short.
        parseResult300(respHeader);

        if (ackLength < ackHeaderLength) {
            mLogStorePrinter.putEvent("握手返回：" + JsonTools.toString(responseData) + "\n异常：MSG_COMMTIMEOUT", 3, "");
            throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA);
        }

        // Reply layout: 11 bytes of envelope, then the ack header, then 10 status bytes. With the
        // 20-byte header, the header sits at 11..30 and the status at 31..40.
        System.arraycopy(responseData, 11, ackData, 0, ackHeaderLength);
        byte[] respState = new byte[retry];
        System.arraycopy(responseData, ackHeaderLength + 11, respState, 0, retry);
        LogUtils.log("【状态码】" + MyAPIs.toHexString(respState));

        // The second header byte is the model. If it maps to no pulser, MSG_UNKNOWN_MODEL is
        // thrown and model keeps that unknown value.
        model = ackData[1];
        IPulser pulser = loadCurrentPulser();
        if (pulser == null) {
            throw new ProtocolException(ProtocolEvent.MSG_UNKNOWN_MODEL);
        }
        LogUtils.log("【300通信Handshake】成功，型号：" + model);
        ThreadUtils.sleep(500);
    }

    /**
     * 第一次完整握手指令
     *
     * @return
     */
    public CommandResult getAckHeaderCompete() {
        // Full-length handshake that needs the model to be known already, from handshakeFirst or
        // loadModel, and performs no connect. It also needs begin() and a live link, because
        // checkSuspend runs first.
        LogUtils.log("-------------------------------------\n【完整握手开始】-------------------------------------");
        IPulser pulser = loadCurrentPulser();
        if (pulser == null) {
            throw new ProtocolException(ProtocolEvent.MSG_UNKNOWN_MODEL);
        }
        // Clearing the cache switches checkAckData off for the next executeNative, so the fresh
        // header becomes the new reference instead of being compared with an older one.
        Arrays.fill(ackData, (byte) 0);
        ackDataCache = null;
        startTime = System.currentTimeMillis();
        nTimeOut = startTime + TIME_OUT;
        CommandResult result = new CommandResult();
        try {
            // 0、*** 检测挂起 ==================================================
            checkSuspend(nTimeOut);

            // 0、*** 执行握手 ==================================================
            if (connection.getUserControllerType() == 2) {
                runHeadshakeCommand300();
            } else {
                handshake();
            }

            // Only the pulser's ack length of ackData is returned, not the whole 100-byte buffer.
            result.addResultZip(Arrays.copyOf(ackData, pulser.getAckLength()));
        } catch (Exception e) {
            if (e instanceof ProtocolException) {
                result.setProtocolException((ProtocolException) e);
            } else {
                LogUtils.e(e.getMessage(), e);
                result.setProtocolException(new ProtocolException(ProtocolEvent.MSG_ERROR));
            }
        }

        return result;
    }

    /**
     * 执行300协议握手指令
     */
    private void runHeadshakeCommand300() {
        // Same envelope as runEmptyCommand300, except that the reply length comes from the known
        // pulser and the read must return the entire expected response, not just the header.
        IPulser pulser = loadCurrentPulser();
        if (pulser == null) {
            throw new ProtocolException(ProtocolEvent.MSG_UNKNOWN_MODEL);
        }
        int retry = 10;
        ProtocolBody body = new ProtocolBody();
        // 设备发来的第几个指令1个byte
        body.sequence.setInt(0x01);
        // 带循环指示的指令长度2个byte
        body.instructionlength.setInt(body.length() + 1 + 1);
        // 接收到的内层指令的结果内容长度2个byte
        body.respLength.setInt(pulser.getAckLength());
        // 内层指令接收到结果后的延后发送时间1个byte
        body.timeout.setInt(3);
        // 重试次数1个byte
        body.tryCount.setInt(retry);
        // 未收到回复时的延后再次发送时间（延时=保留字节*200）1个byte
        body.sleepTime.setInt(200);
        // CRC校验（1为校验）1个byte
        body.crcCheck.setInt(0);

        byte[] target = ArrayUtils.addAll(body.getTarget(), (byte) 0x20, (byte) 0x00);

        CommandBuilder builder = new CommandBuilder();
        builder.addParamInfo(0xfefe, 2);
        builder.addParamInfo(body.instructionlength.intValue() + 6 + 2, 2);
        builder.addParamInfo(1);
        builder.addParamInfo(0x37);
        builder.addParamInfo(target);
        Command command = builder.build(pulser.getAckLength() + retry + 6 + 6 + 2);

        // 清空接收缓存
        connection.resetReceiveBuffer();
        sendData(command.getCommandData(), command.getCommandLength());
        byte[] responseData = command.getResponseData();
        int ackLength = connection.readData(responseData, command.getResponseLength(), 10 * 1000, false);

        RespHeader respHeader = new RespHeader();
        respHeader.setSource(responseData);
        LogUtils.log("【300通信应答码】" + respHeader.ackCode.toHexString());

        parseResult300(respHeader);

        // Requires the whole reply; for a pulser ack length of 30 that is 30 + 10 + 6 + 6 + 2 = 54
        // bytes.
        if (ackLength < command.getResponseLength()) {
            throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT);
        }

        System.arraycopy(responseData, 11, ackData, 0, pulser.getAckLength());
        byte[] respState = new byte[retry];
        System.arraycopy(responseData, pulser.getAckLength() + 11, respState, 0, retry);
        LogUtils.log("【状态码】" + MyAPIs.toHexString(respState));

        model = ackData[1];

        if (pulser == null) {
            throw new ProtocolException(ProtocolEvent.MSG_UNKNOWN_MODEL);
        }
        LogUtils.log("【300通信Handshake】成功，型号：" + model);
        ThreadUtils.sleep(500);

    }

    /**
     * 解析应答码
     *
     * @param respHeader
     */
    private void parseResult300(RespHeader respHeader) {
        // Maps the two-byte ack code of a 300 reply to an outcome. Only 0x8181 passes; 0x8383 is a
        // CRC error, 0x8484 a device change, and 0x8282 or any other value a communication
        // timeout.
        switch (respHeader.ackCode.intValue()) {
            case 0x8181:
                // 正常
                break;
            case 0x8282:
                throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT);
            case 0x8383:
                throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_CRC);
            case 0x8484:
                throw new ProtocolException(ProtocolEvent.MSG_DEVICE_CHANGE);
            default:
                throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT);
        }
    }


    /**
     * 执行300协议指令
     *
     * @param command 指令
     * @return
     */
    private Command execute300(Command command) {
        // When the model is unknown, an empty 300 handshake is run first to learn it. If the model
        // still maps to no pulser, the command fails with MSG_ERROR.
        LogUtils.log("【开始300通信】");
        IPulser pulser = loadCurrentPulser();
        if (pulser == null) {
            LogUtils.log("pulser不存在");
            runEmptyCommand300();
            pulser = loadCurrentPulser();
        }
        if (pulser == null) {
            throw new ProtocolException(ProtocolEvent.MSG_ERROR);
        }
        // A command whose reply length depends on the device header computes that length from
        // ackData here, so the header from the latest handshake must already be in place.
        if (command.getResponceLengthCalculater() != null) {
            command.setResponseLength(command.getResponceLengthCalculater().calcResponceLength(ackData));
            command.setResponseData(new byte[command.getResponseLength()]);
        }

        // The caller's command travels inside command300; the caller's own response buffer
        // receives only the unpacked data at the end.
        Command command300 = buildCommand300(command);
        // 清空接收缓存
        connection.resetReceiveBuffer();
        postLog("激活蓝牙300协议指令：" + JsonTools.toString(command300.getCommandData()));
        sendData(command300.getCommandData(), command300.getCommandLength());
        byte[] responseData = command300.getResponseData();
        int responseLength = command300.getResponseLength();
        // The read limit in ms scales with the inner read time and the envelope size. For example,
        // readTime 1000 and a 60-byte envelope reply give 1001 * 10 + 30 * 40 = 11210.
        int readTime = (1 + command.getReadTime()) * 10 + command300.getResponseLength() / 2 * 40;
        int ackLength = connection.readData(responseData, responseLength, readTime, false);
        RespHeader respHeader = new RespHeader();
        respHeader.setSource(responseData);
        LogUtils.log("【300通信应答码】" + respHeader.ackCode.toHexString());
        postLog("激活蓝牙300协议返回数据：" + JsonTools.toString(responseData));

        parseResult300(respHeader);

        // Short or CRC-failing replies are recorded on the command and returned, unlike ack-code
        // failures, which throw.
        if (ackLength < responseLength) {
            command.setProtocolException(new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA));
            return command;
        }
        if (!MyAPIs.validCRC(responseData, responseLength)) {
            command.setProtocolException(new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_CRC));
            return command;
        }
        // The pulser header is refreshed from this reply, so the next buildCommand300 device
        // checks use it.
        System.arraycopy(responseData, 11, ackData, 0, pulser.getAckLength());
        byte[] respState = new byte[10];
        System.arraycopy(responseData, pulser.getAckLength() + 11, respState, 0, 10);
        // Inner data starts after the ack header plus 27 bytes (5 + 10 + 1 + 6 + 5). With a
        // 20-byte ack it begins at 47, matching the layout buildCommand300 asks for.
        LogUtils.log("【状态码】" + MyAPIs.toHexString(respState));

        // 1、 获取最终实际数据
        System.arraycopy(responseData, pulser.getAckLength() + 5 + 10 + 1 + 6 + 5, command.getResponseData(), 0, command.getResponseLength());

        command.endTime = System.currentTimeMillis();
        LogUtils.log("【结束300通信】");
        return command;
    }

    /**
     * 生成300协议
     *
     * @param command 原始命令
     * @return
     */
    private Command buildCommand300(Command command) {

        // Builds a two-step envelope. Step one re-handshakes and lets the controller compare
        // header bytes 1 to 4 with the values read last time; step two carries the caller's frame.
        // A known model is required, because the pulser's ack length sizes step one.
        IPulser pulser = loadCurrentPulser();
        ProtocolBody body = new ProtocolBody();
        // 设备发来的第几个指令 1
        body.sequence.setInt(0x01);
        // 带循环指示的指令长度2个byte
        body.instructionlength.setInt(body.length() + 1 + 1);
        // 接收到的内层指令的结果内容长度  2个byte
        body.respLength.setInt(pulser.getAckLength());
        // 内层指令接收到结果后的延后发送时间1个byte
        body.timeout.setInt(5);
        // 重试次数1个byte
        body.tryCount.setInt(10);
        // 未收到回复时的延后再次发送时间（延时=保留字节*200）1个byte
        body.sleepTime.setInt(5);
        // CRC校验（1为校验）1个byte
        body.crcCheck.setInt(1);

        // When ackData[1] is zero, no model header has been read yet and the four byte checks are
        // left unset.
        if (ackData[1] != 0) {
            // 校验数据开始地址（从0开始，0为数据部分第1byte）1个byte
            body.offset1.setInt(1);
            // 校验值1个byte
            body.verify1.setInt(ackData[1]);
            // 校验数据开始地址（从0开始，0为数据部分第1byte）1个byte
            body.offset2.setInt(2);
            // 校验值1个byte
            body.verify2.setInt(ackData[2]);
            // 校验数据开始地址（从0开始，0为数据部分第1byte）1个byte
            body.offset3.setInt(3);
            // 校验值1个byte
            body.verify3.setInt(ackData[3]);
            // 校验数据开始地址（从0开始，0为数据部分第1byte）1个byte
            body.offset4.setInt(4);
            // 校验值1个byte
            body.verify4.setInt(ackData[4]);
        }

        byte[] target = ArrayUtils.addAll(body.getTarget(), (byte) 0x20, (byte) 0x00);

        // 执行指令
        // 加入新协议头部信息
        ProtocolBody body2 = new ProtocolBody();

        // 设备发来的第几个指令1个byte
        body2.sequence.setInt(0x02);
        // 带循环指示的指令长度2个byte
        body2.instructionlength.setInt(body2.length() + command.getCommandLength() + 1);
        // 接收到的内层指令的结果内容长度2个byte
        body2.respLength.setInt(command.getResponseLength());
        // 内层指令接收到结果后的延后发送时间1个byte
        body2.timeout.setInt(command.getReadTime() / 200 + 1);
        // 重试次数1个byte
        body2.tryCount.setInt(1);
        // 未收到回复时的延后再次发送时间（延时=保留字节*200）1个byte
        body2.sleepTime.setInt(0);
        // CRC校验（1为校验）1个byte
        body2.crcCheck.setInt(1);

        // Step two asks for the caller's exact reply length, with a single try and a wait of
        // readTime / 200 + 1 units (1000 ms gives 6). The caller's frame gets its CRC generated
        // before it is embedded.
        byte[] pulseCommand = command.getCommandData();
        MyAPIs.generateCRC(pulseCommand, command.getCommandLength() - 2);

        byte[] target2 = body2.getTarget();
        target2 = ArrayUtils.addAll(target2, pulseCommand);

        // A zero byte closes step two, as a zero also closes step one.
        target2 = ArrayUtils.add(target2, (byte) 0x00);

        // 主体
        CommandBuilder builder = new CommandBuilder();
        builder.addParamInfo(0xfefe, 2);
        // The length field covers both steps plus 6 + 2. The next field is the combined step waits
        // times 11, for example (5 + 6) * 11 = 121 for a 1000 ms readTime.
        builder.addParamInfo(target.length + 6 + target2.length + 2, 2);
        builder.addParamInfo(0x02);
        builder.addParamInfo((body.timeout.intValue() + body2.timeout.intValue()) * 11);
        builder.addParamInfo(target);
        builder.addParamInfo(target2);
        // Expected reply: header + 5, 10 status bytes, 1 and 6, then the inner reply + 5, 1 status
        // byte, 1 and 2. That totals ack length + inner length + 31, so a 20-byte ack and a
        // 10-byte reply give 61.
        return builder.build(
                // 前指令发送完，等待返回
                body.respLength.intValue() + 5
                        // 状态码
                        + body.tryCount.intValue()
                        // 空命令
                        + 1
                        // CRC校验
                        + 6
                        // 执行的命令
                        + body2.respLength.intValue() + 5 + body2.tryCount.intValue() + 1 + 2);
    }


    /**
     * 执行命令
     *
     * @param command 命令
     */
    public Command executeNative(Command command) {
        // Counters restart for each command, so a timeout reports the error category seen most
        // often during this command only.
        countCRC = 0;
        countData = 0;
        countINS = 0;
        countLoop = 0;
        // Repeats handshake, device check and send until a send passes. The loop ends only on
        // success or when something throws, most often checkSuspend on cancel, lost link or
        // deadline.
        while (true) {
            // 0、*** 检测挂起 ==================================================
            checkSuspend(nTimeOut);
            countLoop++;
            LogUtils.log("第" + countLoop + "次【通信】");
            LogUtils.log("handshake");
            if (!handshake()) {
                continue;
            }
            LogUtils.log("handshake success");
            // 0.1、*** 对比带回包中的校验码,判断设备是否被更换 ==================================================
            checkAckData(command);
            LogUtils.log("checkAckData success");
            // 2、 握手成功后，开始发送指令和接收结果
            if (sendCommand(command)) {
                break;
            }
        }
        // Clears any error left from an earlier attempt on this command.
        command.protocolException = null;
        command.endTime = System.currentTimeMillis();


        // 3、缓存返回包
        // 获取当前指令的返回包的长度
        IPulser pulser = loadCurrentPulser();
        // Becomes the reference header for checkAckData on the next command, so a later command
        // fails with MSG_DEVICE_CHANGE if a different device answers.
        ackDataCache = Arrays.copyOf(ackData, pulser.getAckLength());

        return command;
    }

    /**
     * 对比带回包中的校验码,判断设备是否被更换
     *
     * @throws ProtocolException 异常
     */
    protected void checkAckData(Command command) throws ProtocolException {
        // The comparison rule belongs to the pulser class. What matters here is the order: this
        // runs right after a handshake has refilled ackData.
        if (ackDataCache == null) {
            return;
        }
        IPulser pulser = loadCurrentPulser();
        if (pulser.checkDeviceChanged(ackData, ackDataCache)) {
            throw new ProtocolException(ProtocolEvent.MSG_DEVICE_CHANGE);
        }
    }

    /**
     * 检测是否正常执行中
     *
     * @throws ProtocolException 异常
     */
    private void checkSuspend(long ltime) throws ProtocolException {
        // Checks, in this order, the run flag, a live link and the deadline. A lost link is
        // reported as a pulser failure when the model expects a pulser, and as a controller
        // failure otherwise.
        if (!isRunning()) {
            throw new ProtocolException(ProtocolEvent.MSG_COMM_CANCEL);
        }
        if (connection == null || !connection.isConnected()) {
            if (isPulserConnectable()) {
                throw new ProtocolException(ProtocolEvent.MSG_CONNECT_PULSER_FAIL);
            }
            throw new ProtocolException(ProtocolEvent.MSG_CONNECT_FAIL);
        }
        // On timeout the error is chosen by the strictly largest counter. For example, countCRC 3,
        // countData 1, countINS 0 gives MSG_COMMTIMEOUT_CRC, while a tie such as CRC 2 and data 2
        // falls through to the generic MSG_COMMTIMEOUT.
        if (System.currentTimeMillis() > ltime) {
            if (countCRC > countData && countCRC > countINS) {
                throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_CRC);
            }
            if (countData > countINS && countData > countCRC) {
                throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA);
            }
            if (countINS > countCRC && countINS > countData) {
                throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_INS);
            }
            throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT);
        }
    }

    /**
     * 首次握手
     *
     * @return 结果
     */
    public CommandResult handshakeFirst() {
        // Forgets the previous model and header, connects with the pulser included, and handshakes
        // to learn the model. The returned zip holds the first 20 bytes of ackData, whatever the
        // model's ack length.
        LogUtils.log("-------------------------------------\n【首次握手开始】-------------------------------------");
        clean();
        startTime = System.currentTimeMillis();
        nTimeOut = startTime + TIME_OUT;

        // 0、*** 注意：首先进行 自动连接 ==================================================
        bluetoothState = autoBuildConnect();
        CommandResult result = new CommandResult();
        try {
            // 0、*** 检测挂起 ==================================================
            checkSuspend(nTimeOut);

            // 0、*** 执行握手 ==================================================
            if (connection.getUserControllerType() == 2) {
                runEmptyCommand300();
            } else {
                handshake();
            }

            result.addResultZip(Arrays.copyOf(ackData, ackHeaderLength));
        } catch (Exception e) {
            if (e instanceof ProtocolException) {
                result.setProtocolException((ProtocolException) e);
            } else {
                LogUtils.e(e.getMessage(), e);
                result.setProtocolException(new ProtocolException(ProtocolEvent.MSG_ERROR));
            }
        }

        return result;
    }


    /**
     * 发送指令. (从控制器发出)
     *
     * @param command 指令
     * @return 操作成功为true, 失败为false
     */
    protected boolean sendCommand(Command command) {

        // 清空接收 所有接收
        connection.resetReceiveBuffer();

        // 发送
        sendData(command.getCommandData(), command.getCommandLength());

        byte[] responseData = command.getResponseData();
        int responseLength = command.getResponseLength();
        // 接收
        int ackLength = connection.readData(responseData, responseLength, command.getReadTime());

        postLog("激活蓝牙非300协议返回数据：" + JsonTools.toString(responseData));

        // 返回值不是81
        boolean isError = false;
        // A first byte other than COM_OK bumps its error counter and fails this attempt before the
        // length is checked.
        if (!validReturnCode(responseData[0])) {
            isError = true;
            LogUtils.log("错误码：【" + MyAPIs.toHexString(responseData[0]) + "】");
        }
        if (isError) {
            return false;
        }
        // ACK数据不全
        if (ackLength < responseLength) {
            return false;
        }
        // 需要再次计算返回包的长度，即 含多指令
        if (command.getResponceLengthCalculater() != null) {
            // For multi-part replies, the length is recomputed from the first reply and a second
            // read into a new buffer of that size fetches the rest. The command then holds the new
            // buffer instead of the first one.
            responseLength = command.getResponceLengthCalculater().calcResponceLength(responseData);
            responseData = new byte[responseLength];
            command.setResponseLength(responseLength);
            command.setResponseData(responseData);
            // 接收
            ackLength = connection.readData(responseData, responseLength, command.getReadTime());
        }

        // ACK数据不全
        if (ackLength < responseLength) {
            return false;
        }

        // CRC检验
        boolean validCRC = MyAPIs.validCRC(responseData, responseLength);
        // The CRC covers the whole final reply; a failure returns false, and executeNative retries
        // from the handshake.
        if (!validCRC) {
            LogUtils.log("CRC ERROR");
            return false;
        }
        return true;
    }

    /**
     * Calls generateCRC with length - 2 before writing. While a pulser link is active, the pause
     * between writes comes from remoteBleService; otherwise it is 50 ms.
     */
    public void sendData(byte[] data, int Datalength) {
        // 生成CRC校验码
        MyAPIs.generateCRC(data, Datalength - 2);

        // 激活
        if (isPulserConnected()) {
            int sleepTime = remoteBleService.getSleepTime();
            LogUtils.log("###### 连接间隔" + sleepTime);
            connection.writeData(data, Datalength, sleepTime);
        } else {
            // 发送
            connection.writeData(data, Datalength, 50);
        }
    }

    /**
     * Same as sendData but through writeDataLength20; the update runs below use it.
     */
    public void sendDataLength20(byte[] data, int Datalength) {
        // 生成CRC校验码
        MyAPIs.generateCRC(data, Datalength - 2);

        // 激活
        if (isPulserConnected()) {
            int sleepTime = remoteBleService.getSleepTime();
            LogUtils.log("###### 连接间隔" + sleepTime);
            connection.writeDataLength20(data, Datalength, sleepTime);
        } else {
            // 发送
            connection.writeDataLength20(data, Datalength, 50);
        }
    }

    /**
     * Writes with a fixed 70 ms interval and generates no CRC, so the frame goes out exactly as
     * given.
     */
    protected void sendDataNew(byte[] data, int Datalength) {
        // 发送
        connection.writeDataNew(data, Datalength, 70);
    }


    /**
     * 第一次握手
     *
     * @return 是否握手成功
     */
    protected boolean handshake(Instruction instruction) throws ProtocolException {
        // Attempt count, reply length, read timeout, CRC flag and retry delay all come from the
        // instruction; the read timeout is recv_timeout * 200 ms, so 5 gives 1000 ms. The method
        // returns true or throws, and with retry_cnt 0 it throws MSG_HANDSHAKE_ERROR at once.
        int count = 0;
        while (count < instruction.retry_cnt) {
            if (!isRunning()) {
                throw new ProtocolException(ProtocolEvent.MSG_COMM_CANCEL);
            }
            if (!connection.isConnected()) {
                throw new ProtocolException(ProtocolEvent.MSG_CONNECT_FAIL);
            }
            count++;
            LogUtils.log("第" + count + "次握手");
            Arrays.fill(ackData, (byte) 0);
            // 清空接收缓存
            connection.resetReceiveBuffer();
            connection.writeData(instruction.ins_content);
            // 接收型号和返回数组的长度
            int receiveSize = connection.readData(ackData, COM_OK, 0, instruction.recv_length, instruction.recv_timeout * 200);
            // 如果实际返回长度大于所需返回的长度
            if (receiveSize >= instruction.recv_length) {
                // A full reply passes outright when crc_check is 0. A CRC failure sleeps for delay
                // before the next try, while a short reply retries immediately.
                if (instruction.crc_check != 0) {
                    if (MyAPIs.validCRC(ackData, instruction.recv_length)) {
                        return true;
                    } else {
                        LogUtils.log("CRC ERROR");
                    }
                } else {
                    return true;
                }
                sleep(instruction.delay);
            }
        }
        throw new ProtocolException(ProtocolEvent.MSG_HANDSHAKE_ERROR);
    }

    /**
     * 第一次握手
     *
     * @return 是否握手成功
     */
    protected boolean handshake() throws ProtocolException {
        // Up to 10 attempts, each sending CMD_HANDSHAKE and taking the reply through
        // receiveAnswerData. It returns true on the first reply whose whole length passes CRC and
        // otherwise throws MSG_HANDSHAKE_ERROR, so callers never receive false.
        int count = 0;
        while (count < 10) {
            if (!isRunning()) {
                throw new ProtocolException(ProtocolEvent.MSG_COMM_CANCEL);
            }
            if (!connection.isConnected()) {
                throw new ProtocolException(ProtocolEvent.MSG_CONNECT_FAIL);
            }
            count++;
            LogUtils.log("第" + count + "次握手");
            // Zeroing first keeps bytes from an earlier, longer reply out of this one.
            Arrays.fill(ackData, (byte) 0);
            // 清空接收缓存
            connection.resetReceiveBuffer();
            connection.writeData(CMD_HANDSHAKE);
            handShankData = new byte[]{CMD_HANDSHAKE};
            byte[] bytes = receiveAnswerData();
            if (bytes.length > 0) {
                if (MyAPIs.validCRC(bytes, bytes.length)) {
                    return true;
                } else {
                    mLogStorePrinter.putEvent("握手返回：" + JsonTools.toString(bytes) + "\n异常：CRC ERROR", 3, "");
                    LogUtils.log("CRC ERROR");
                }
            }
        }
        throw new ProtocolException(ProtocolEvent.MSG_HANDSHAKE_ERROR);
    }

    /**
     * Two-stage read into ackData, each with a 1 s limit. The first reads 7 bytes so the model can
     * be taken from byte 1; the second reads that model's full ack length into the same buffer. An
     * empty array means nothing or too little arrived, and a non-empty result is ackData itself,
     * not a copy.
     */
    protected byte[] receiveAnswerData() throws ProtocolException {
        // 接收型号和返回数组的长度
        int handShankLength = 7;
        int receiveSize = connection.readData(ackData, COM_OK, 0, handShankLength, 1000);
        // 未收到握手返回
        if (receiveSize == 0) {
            return CommonConst.EMPTY_BYTE;
        }

        // 型号
        model = ackData[1];
        // 加载脉冲型号返回数组的长度
        IPulser pulser = loadCurrentPulser();
        if (pulser == null) {
            // An unrecognised model throws out of the handshake loop instead of being retried.
            throw new ProtocolException(ProtocolEvent.MSG_UNKNOWN_MODEL);
        }
        int ackLength = pulser.getAckLength();
        // 返回长度小于刺激器反回长度
        if (connection.readData(ackData, COM_OK, 0, ackLength, 1000) < ackLength) {
            return CommonConst.EMPTY_BYTE;
        }
        return ackData;
    }

    /**
     * The pulser is looked up from the current model every time, so the result changes whenever a
     * handshake rewrites model. The generic return is an unchecked cast decided by the caller's
     * target type.
     */
    public <T extends BasePulser> T loadCurrentPulser() {
        return ProtocolFactory.getPulser(model);
    }

    /**
     * Only COM_OK passes. Instruction, CRC and data error codes each bump their counter for
     * checkSuspend's timeout choice, and any other byte fails without counting.
     */
    protected boolean validReturnCode(byte b) {
        switch (b) {
            case COM_OK:
                return true;
            case COM_INSERROR:
                countINS++;
                break;
            case COM_CRCERROR:
                countCRC++;
                break;
            case COM_DATAERROR:
                countData++;
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 首次握手之完整握手
     *
     * @return 刺激器型号
     */
    public int loadModel() throws ProtocolException {
        // 0、*** 执行握手
        if (connection.getUserControllerType() == 2) {
            // Unlike handshakeFirst, this neither connects nor clears the previous model, and it
            // does not call checkSuspend; the direct handshake still checks the run flag and the
            // link itself.
            runEmptyCommand300();
        } else {
            handshake();
        }

        return model;
    }

    /* =================================== getter and setter ====================================*/

    public void clean() {
        // Model 0 and a null cache make the next handshake start from scratch and make
        // checkAckData skip its comparison.
        model = 0;
        Arrays.fill(ackData, (byte) 0);
        ackDataCache = null;
    }

    public int getModel() {
        return model;
    }

    public byte[] getAckData() {
        // Returns the live buffer, which the next handshake or 300 reply overwrites.
        return ackData;
    }

    public void setAckDataCache(byte[] ackData) {
        // Replaces the reference header for checkAckData; null switches the device check off.
        this.ackDataCache = ackData;
    }


    @Override
    public IBinder onBind(Intent arg0) {
        // Returns null, so clients cannot bind to this service.
        return null;
    }


    public void sleep(int millisecond) {
        // Plain blocking sleep; unlike newSleep, it ignores cancellation and link loss.
        ThreadUtils.sleep(millisecond);
    }

    /**
     * 暂停
     *
     * @param millisecond 毫秒
     */
    public void newSleep(int millisecond) {
        // Polls every 10 ms until the time is up. It returns early when finish() was called or the
        // link dropped, and the caller cannot tell which of these happened.
        long endTime = System.currentTimeMillis() + millisecond;
        while (true) {
            ThreadUtils.sleep(10);
            // 0、*** 检测挂起 ==================================
            if (!isRunning()) {
                return;
            }
            if (connection == null || !connection.isConnected()) {
                return;
            }
            if (System.currentTimeMillis() > endTime) {
                break;
            }
        }
    }

    /**
     * 是否刺激器已经连接.
     *
     * @return
     */
    public boolean isPulserConnected() {
        // Three conditions must hold: a link is selected, that link is flagged as the pulser link,
        // and it is still connected.
        return connection != null && connection.isPulserConnetion() && connection.isConnected();
    }


    /**
     * 设备抓取历史指令
     *
     * @param
     */
    public void addProtocalHistory(long startTime, byte[] send, byte[] read, boolean is_300) {
        //非医生账号返回
        if (Singleton.getCurrentRemoteCtrlDoctor().user_id == 0) {
            // Entries are recorded only for a doctor session with a non-zero user id, and only
            // when both frames are non-empty.
            return;
        }
        if (ArrayUtils.isEmpty(send) || ArrayUtils.isEmpty(read)) {
            return;
        }
        CommandLog commandLog = new CommandLog();

        //响应包 json字符串
        commandLog.Comm_answerdata = JsonTools.toJson(read);
        //发送的命令 json字符串
        commandLog.Comm_cmddata = JsonTools.toJson(send);
        //设备唯一识别号
        commandLog.Comm_device = SystemTools.getDeviceId();
        // For direct frames, byte 0 of the reply is the return code and byte 0 of the request is
        // the command code; 300 envelopes leave both fields unset.
        if (read.length > 1 && !is_300) {
            //返回数据中的第0位为错误码
            commandLog.Comm_errcode = read[0];
        }
        //刺激器型号
        commandLog.Comm_model = getModel();
        //说明
        commandLog.Comm_note = "Remotectrl_Android";
        //来源
        commandLog.Comm_source = 3;
        //通信时间
        commandLog.Comm_starttime = DateFormatUtils.format(new Date(startTime));
        // The start time comes from the caller, so the entries of a run can share one start time
        // while each entry takes its own stop time.
        commandLog.Comm_stoptime = DateFormatUtils.format(new Date());
        //命令码
        if (send.length > 1 && !is_300) {
            //发送数据中的第0位为命令码
            commandLog.Comm_type = send[0];
        }
        //保存日期
        commandLog.Createdate = DateFormatUtils.format(new Date());
        //创建用户id
        commandLog.Createuserid = Singleton.getCurrentRemoteCtrlDoctor().user_id;
        //关联用户id
        commandLog.User_id = Singleton.getCurrentRemoteCtrlDoctor().user_id;
        // The list grows until getCommandLogs drains it or begin() clears it.
        commandLogs.add(commandLog);
    }

    public List<CommandLog> getCommandLogs() {
        // Hands out a copy and empties the list, so each entry is returned once.
        List<CommandLog> result = new ArrayList<>(commandLogs);
        commandLogs.clear();
        return result;
    }

    public BluetoothService getConnection() {
        // Before any connect has chosen a link, the controller service is returned.
        return connection == null ? bluetoothService : connection;
    }

    /**
     * Callback contract for streamed reads: onReceive gets each chunk with its valid length, and
     * isStop lets the receiver ask for the stream to end.
     */
    public interface DataContinuousReceiver {

        /**
         * Groups two int constants, stop = 1 and reading = 2, under an annotation type.
         */
        @interface Status {
            int stop = 1;
            int reading = 2;
        }

        /**
         * 数据的接收
         *
         * @param data   回传的数据
         * @param length 实际长度
         */
        void onReceive(byte[] data, int length);

        /**
         * 是否要停止接收
         *
         * @return 是否要停止接收
         */
        boolean isStop();
    }

    /**
     * @param instructionBoxList
     * @return
     */
    public CommandResult run(List<InstructionBox> instructionBoxList) {
        // Runs prepared instruction boxes in order. It connects first, pulser included, and stops
        // at the first exception, which is stored on the result while results already added stay
        // in it. Each box carries its own handshake in ins_body[0] and its operation in
        // ins_body[1].
        LogUtils.log("-------------------------------------\n【编程开始】\n-------------------------------------");
        // This local 20 s deadline guards only the first check; after that each box uses its own
        // deadline.
        long nTimeOut = System.currentTimeMillis() + TIME_OUT;
        bluetoothState = autoBuildConnect();
        CommandResult result = new CommandResult();
        try {
            // 0、*** 检测挂起 ==================================================
            checkSuspend(nTimeOut);
            int current2 = 1;
            for (InstructionBox instructionBox : instructionBoxList) {
                LogUtils.log("第 " + current2++ + "/" + instructionBoxList.size() + " 组 通信");

                // 1、普通通信
                if (connection.getUserControllerType() != 2) {
                    countLoop = 0;
                    // Each box gets ins_total_timeout * 200 ms in all for every handshake and send
                    // attempt; for example, 50 gives 10 s.
                    long timeOut = System.currentTimeMillis() + instructionBox.ins_total_timeout * 200;
                    Instruction headshake = instructionBox.ins_body[0];
                    Instruction op = instructionBox.ins_body[1];
                    int dataLen = op.recv_length;
                    byte[] dataBuffers = new byte[dataLen];
                    while (true) {
                        // 0、*** 检测挂起 ==================================================
                        checkSuspend(timeOut);
                        countLoop++;
                        LogUtils.log("第" + countLoop + "次【尝试通信】");
                        if (!handshake(headshake)) {
                            continue;
                        }

                        // 0、*** 检测挂起 ==================================================
                        checkSuspend(timeOut);
                        LogUtils.log("【握手成功（" + countLoop + "）】");

                        // Up to four header bytes are compared, unsigned, with expected values.
                        // Offset 0 switches a check off, so byte 0 of the header can never be
                        // checked, and any mismatch ends the whole run with MSG_DEVICE_CHANGE.
                        if (headshake.other_check1_offset != 0) {
                            // 无符号 byte buffer
                            if (MyAPIs.unsigned(ackData[headshake.other_check1_offset]) != headshake.other_check1_value) {
                                // 设备改变了
                                throw new ProtocolException(ProtocolEvent.MSG_DEVICE_CHANGE);
                            }
                        }
                        if (headshake.other_check2_offset != 0) {
                            // 无符号 byte buffer
                            if (MyAPIs.unsigned(ackData[headshake.other_check2_offset]) != headshake.other_check2_value) {
                                // 设备改变了
                                throw new ProtocolException(ProtocolEvent.MSG_DEVICE_CHANGE);
                            }
                        }
                        if (headshake.other_check3_offset != 0) {
                            // 无符号 byte buffer
                            if (MyAPIs.unsigned(ackData[headshake.other_check3_offset]) != headshake.other_check3_value) {
                                // 设备改变了
                                throw new ProtocolException(ProtocolEvent.MSG_DEVICE_CHANGE);
                            }
                        }
                        if (headshake.other_check4_offset != 0) {
                            // 无符号 byte buffer
                            if (MyAPIs.unsigned(ackData[headshake.other_check4_offset]) != headshake.other_check4_value) {
                                // 设备改变了
                                throw new ProtocolException(ProtocolEvent.MSG_DEVICE_CHANGE);
                            }
                        }

                        // 清空接收缓存
                        connection.resetReceiveBuffer();

                        sendData(op.ins_content, op.ins_content.length);
                        int readLength;
                        readLength = connection.readData(dataBuffers, dataLen, op.recv_timeout * 200);
                        // Both exchanges are logged on every attempt, failed ones included, with
                        // the header buffer standing as the handshake reply.
                        addProtocalHistory(startTime, headshake.ins_content, ackData, false);
                        addProtocalHistory(startTime, op.ins_content, dataBuffers, false);
                        // A short read goes straight back to the top of the loop. A CRC failure or
                        // a non-OK first byte sleeps for op.delay before retrying, and only an OK
                        // reply is added to the result and ends the box.
                        if (readLength >= dataLen) {
                            if (op.crc_check != 0) {
                                if (!MyAPIs.validCRC(dataBuffers, dataLen)) {
                                    LogUtils.log("【CRC ERROR】");
                                    sleep(op.delay);
                                    continue;
                                }
                            }
                            // OK
                            if (dataBuffers[0] == COM_OK) {
                                result.addCommandResult(dataBuffers);
                                result.addResultZip(dataBuffers);
                            } else {
                                // 失败
                                LogUtils.log("【ERROR】刺激器状态码：" + dataBuffers[0]);
                                sleep(op.delay);
                                continue;
                            }
                            break;
                        }
                    }
                    // 2、300通信
                } else {
                    // On the 300 path the box supplies a ready-made envelope in ins_array and its
                    // total reply length. There is no per-box retry, so any failure ends the run.
                    Instruction headshake = instructionBox.ins_body[0];
                    Instruction op = instructionBox.ins_body[1];
                    int dataTotal = instructionBox.ins_recv_length;
                    byte[] dataBuffers = new byte[dataTotal];
                    // 清空接收缓存
                    connection.resetReceiveBuffer();
                    sendData(instructionBox.ins_array, instructionBox.ins_array.length);
                    // The read limit is the box total times 200 ms plus 5 s; for example, 50 gives
                    // 15000 ms.
                    int readTimeOut = instructionBox.ins_total_timeout * 200 + 5000;
                    int ackLength = connection.readData(dataBuffers, dataTotal, readTimeOut, false);
                    RespHeader respHeader = new RespHeader();
                    respHeader.setSource(dataBuffers);
                    addProtocalHistory(startTime, instructionBox.ins_array, dataBuffers, true);
                    LogUtils.log("【300通信应答码】" + respHeader.ackCode.toHexString());

                    parseResult300(respHeader);

                    if (ackLength < dataTotal) {
                        throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA);
                    }
                    if (!MyAPIs.validCRC(dataBuffers, dataTotal)) {
                        throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_CRC);
                    }
                    // The header is copied from offset 11 using the handshake's reply length, and
                    // the operation's reply is taken from that length + 27, the same layout
                    // execute300 unpacks.
                    System.arraycopy(dataBuffers, 11, ackData, 0, headshake.recv_length);
                    byte[] respData = new byte[op.recv_length];
                    System.arraycopy(dataBuffers, headshake.recv_length + 5 + 10 + 1 + 6 + 5, respData, 0, op.recv_length);
                    result.addResultZip(respData);
                    result.addCommandResult(dataBuffers);
                }
                // Boxes are separated by ins_delay * 100 ms; for example, 5 gives 500 ms.
                sleep(instructionBox.ins_delay * 100);
            }
        } catch (ProtocolException e) {
            result.setProtocolException(e);
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
            result.setProtocolException(new ProtocolException(ProtocolEvent.MSG_ERROR));
        }
        return result;
    }

    // =================================== 进度 ====================================

    /**
     * 注册监听
     *
     * @param ecgProportionListener 监听
     */
    public void registerProportionListener(ECGProportionListener ecgProportionListener) {
        // Listeners are called synchronously from the update and acquisition runs, each time with
        // a fraction and a 1-based position.
        listenerList.add(ecgProportionListener);
    }

    /**
     * 删除监听
     *
     * @param ecgProportionListener 监听
     */
    public void removeProportionListener(ECGProportionListener ecgProportionListener) {
        listenerList.remove(ecgProportionListener);
    }

    /**
     * 编程
     *
     * @param instructionList instructionList
     * @param result          result
     * @return 状态
     */
    public CommandResult run(List<ItemInsBody> instructionList, CommandResult result, boolean isNum) {
        // Update run. checkSuspendNew checks only the link and a 20 s deadline, not the run flag,
        // so begin() is not needed and finish() does not stop it. Items go out in order, and the
        // run returns at the first item whose result reports an error; the same result object is
        // filled and returned throughout.
        LogUtils.log("-------------------------------------\n【编程开始】\n-------------------------------------");
        long nTimeOut = System.currentTimeMillis() + TIME_OUT;

        // 0、*** 检测挂起 ==================================================
        checkSuspendNew(nTimeOut);

        for (int i = 0; i < instructionList.size(); i++) {

            // With isNum set, listeners get the fraction done including the current item; for
            // example, index 4 of 10 reports 0.5 and position 5.
            if (isNum) {
                for (ECGProportionListener ecgProportionListener : listenerList) {
                    ecgProportionListener.onUpdate((float) (i + 1) / instructionList.size(), i + 1);
                }
            }

            LogUtils.log("指令执行位置" + i);
            ItemInsBody instructionBox = instructionList.get(i);

            // 1、普通通信
            if (connection.getUserControllerType() != 2) {
                // 当前指令开始（时间＋受控）
                long startTimeNew = System.currentTimeMillis();
                long timeOutNew = startTimeNew + instructionBox.getIns_total_timeout() * 200;

                // 握手指令全部走完
                for (int j = 0; j < instructionBox.getIns_body().size(); j++) {
                    UpdateItem instruction = (UpdateItem) instructionBox.getIns_body().get(j);
                    // Each inner item is sent with its own retry budget.
                    CommandResult commandResult = cycleUpdate200(result, instruction, instruction.getRetry_cnt(), i);
                    if (commandResult.doneError()) {
                        return result;
                    }
                }
                // 2、300通信
            } else {
                // On the 300 path the whole box is one envelope, retried up to ins_retry more
                // times.
                CommandResult commandResult = cycleUpdate300(result, instructionBox, instructionBox.getIns_retry(), i);
                if (commandResult.doneError()) {
                    return result;
                }
            }
        }

        return result;
    }

    /**
     * Sends one update frame and reads its reply, retrying by recursion: a retry value of n allows
     * n + 1 attempts before the error is stored in result. It returns result either way, so the
     * caller checks doneError.
     */
    public CommandResult cycleUpdate200(CommandResult result, UpdateItem instruction,
                                        int retry, int position) {
        // 清空接收缓存
        try {
            connection.resetReceiveBuffer();
            sendDataLength20(instruction.getIns_content(), instruction.getIns_content().length);
            int dataLen = instruction.getRecv_length();
            byte[] dataBuffers = new byte[dataLen];
            int recv_timeout = instruction.getRecv_timeout();
            // The read limit scales with the expected length at recv_length * 16 s; for example, 8
            // bytes allow 128000 ms.
            int readLength = connection.readData(dataBuffers, dataLen, instruction.getRecv_length() * 16 * 1000);
            if (readLength < dataLen) {
                if (retry <= 0) {
                    mLogStorePrinter.putEvent("IPG_update-index:" + position + "\n指令：" + JsonTools.toString(instruction) + "\n返回：" + JsonTools.toString(dataBuffers) + "\n异常：MSG_COMMTIMEOUT_DATA", 3, "");
                    throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA);
                }
                return cycleUpdate200(result, instruction, retry - 1, position);
            }
            // crc_check 1 checks the first dataLen bytes with validCRC, and 2 uses validCRCNew on
            // the whole buffer. Any other non-zero value skips the check, and zero-length replies
            // are never checked.
            if (instruction.getCrc_check() != 0 && dataLen != 0) {
                if (instruction.getCrc_check() == 1) {
                    if (!MyAPIs.validCRC(dataBuffers, dataLen)) {
                        if (retry <= 0) {
                            mLogStorePrinter.putEvent("IPG_update-index:" + position + "\n指令：" + JsonTools.toString(instruction) + "\n返回：" + JsonTools.toString(dataBuffers) + "\n异常：MSG_COMMTIMEOUT_CRC", 3, "");
                            throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_CRC);
                        }
                        return cycleUpdate200(result, instruction, retry - 1, position);
                    }
                } else if (instruction.getCrc_check() == 2) {
                    if (!MyAPIs.validCRCNew(dataBuffers)) {
                        if (retry <= 0) {
                            mLogStorePrinter.putEvent("IPG_update-index:" + position + "\n指令：" + JsonTools.toString(instruction) + "\n返回：" + JsonTools.toString(dataBuffers) + "\n异常：MSG_COMMTIMEOUT_CRC", 3, "");
                            throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_CRC);
                        }
                        return cycleUpdate200(result, instruction, retry - 1, position);
                    }
                }

            }
            // Only a reply that passed is appended to the shared list.
            result.getCommandResult().add(dataBuffers);

        } catch (ProtocolException e) {
            result.setProtocolException(e);
        }
        return result;
    }

    /**
     * 300 counterpart of cycleUpdate200. The box's envelope is sent, and the whole reply, read
     * within ins_total_timeout * 200 ms + 5 s, must be complete and pass CRC; the ack code is not
     * examined here.
     */
    private CommandResult cycleUpdate300(CommandResult result, ItemInsBody instructionBox,
                                         int retry, int position) {
        try {
            connection.resetReceiveBuffer();
            int dataTotal = instructionBox.getIns_recv_length();
            byte[] dataBuffers = new byte[dataTotal];
            sendDataLength20(instructionBox.getIns_array(), instructionBox.getIns_array().length);
            int readTimeOut = instructionBox.getIns_total_timeout() * 200 + 5000;
            int ackLength = connection.readData(dataBuffers, dataTotal, readTimeOut, false);

            if (ackLength < dataTotal) {
                if (retry <= 0) {
                    mLogStorePrinter.putEvent("IPG_update-index:" + position + "\n指令：" + JsonTools.toString(instructionBox) + "\n返回：" + JsonTools.toString(dataBuffers) + "\n异常：MSG_COMMTIMEOUT_DATA", 3, "");
                    throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA);
                }
                // The logged number is the retry about to happen; with ins_retry 3, the first
                // failure logs 1.
                LogUtils.log("ins_retry第" + (instructionBox.getIns_retry() - retry + 1));
                return cycleUpdate300(result, instructionBox, retry - 1, position);
            }
            if (!MyAPIs.validCRC(dataBuffers, dataTotal)) {
                if (retry <= 0) {
                    mLogStorePrinter.putEvent("IPG_update-index:" + position + "\n指令：" + JsonTools.toString(instructionBox) + "\n返回：" + JsonTools.toString(dataBuffers) + "\n异常：MSG_COMMTIMEOUT_CRC", 3, "");
                    throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_CRC);
                }
                LogUtils.log("ins_retry第" + (instructionBox.getIns_retry() - retry + 1));

                return cycleUpdate300(result, instructionBox, retry - 1, position);

            }
            result.getCommandResult().add(dataBuffers);

            return result;

        } catch (ProtocolException e) {
            result.setProtocolException(e);
        }
        return result;
    }

    /**
     * Acquisition run that can resume mid-list: analysysStartIndex picks the instruction and
     * analysysStartIndexInstructIndex the sequence within it. Replies go into a flat list where
     * each sequence keeps a fixed slot, so a retry overwrites its slot instead of appending. Like
     * the update run, it skips the run-flag check.
     */
    public CommandResult run(List<Acquisition_ins> instructionList, int analysysStartIndex,
                             int analysysStartIndexInstructIndex, CommandResult result) {
        LogUtils.log("-------------------------------------\n【编程开始】\n-------------------------------------");
        long nTimeOut = System.currentTimeMillis() + TIME_OUT;
        // 0、*** 检测挂起 ==================================================
        checkSuspendNew(nTimeOut);

        int resultPosition = 0;
        int mStartIndex = analysysStartIndexInstructIndex;
        // Counts the sequences of all earlier instructions to find the flat slot of the resume
        // point. For example, sizes 3, 2, 4 and a resume at instruction 1, sequence 1 give slot 3
        // + 1 = 4.
        for (int i = 0; i < analysysStartIndex; i++) {
            for (int j = 0; j < instructionList.get(i).getSequence_body().size(); j++) {
                resultPosition++;
            }
        }
        int mResultIndex = resultPosition + analysysStartIndexInstructIndex;

        for (int i = analysysStartIndex; i < instructionList.size(); i++) {
            for (ECGProportionListener ecgProportionListener : listenerList) {
                ecgProportionListener.onUpdate((float) (i) / instructionList.size(), i + 1);
            }

            Acquisition_ins instruction = instructionList.get(i);
            // 清空接收缓存
            for (int j = mStartIndex; j < instruction.getSequence_body().size(); j++) {
                // 记录当前指令位置，出错时从该位置重试
                mStartIndex = j;
                connection.resetReceiveBuffer();
                // Incremented before use, so slot mResultIndex - 1 belongs to the current
                // sequence.
                mResultIndex++;
                Sequence_body sequence_body = (Sequence_body) instruction.getSequence_body().get(j);
                try {
                    // Acquisition frames use sendDataNew, with a fixed 70 ms interval and no CRC
                    // generation.
                    sendDataNew(sequence_body.getIns_content(), sequence_body.getIns_content().length);
                    LogUtils.log("currentIndex" + i + "  mStartIndex" + mStartIndex + "  mResultIndex" + mResultIndex);

                    int recv_timeout = sequence_body.getRecv_timeout();
                    int dataLen = sequence_body.getRecv_length();
                    byte[] dataBuffers = new byte[dataLen];
                    int readLength = connection.readData(dataBuffers, dataLen, sequence_body.getRecv_length() * 16 * 1000);
                    // The reply is stored before the length and CRC checks, so a failed reply
                    // holds its slot until a retry replaces it.
                    if (result.getCommandResult().size() < mResultIndex) {
                        result.getCommandResult().add(dataBuffers);
                    } else {
                        result.getCommandResult().set(mResultIndex - 1, dataBuffers);

                    }
                    if (readLength < dataLen) {
                        throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA);
                    }
                    if (sequence_body.getCrc_check() != 0 && dataLen != 0) {
                        if (sequence_body.getCrc_check() == 1) {
                            if (!MyAPIs.validCRC(dataBuffers, dataLen)) {
                                throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_CRC);
                            }
                        } else if (sequence_body.getCrc_check() == 2) {
                            if (!MyAPIs.validCRCNew(dataBuffers)) {
                                throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_CRC);
                            }
                        }
                    }
                    // After the last sequence of an instruction, the next instruction starts from
                    // sequence 0; otherwise mStartIndex keeps the position a retry resumes from.
                    if (j == instruction.getSequence_body().size() - 1) {
                        mStartIndex = 0;
                    }
                    sleep(sequence_body.getDelay());
                } catch (ProtocolException e) {
                    // Any failure hands off to retryInstruction, which either re-runs from a
                    // computed position or stores the error; this loop does not continue after it.
                    return retryInstruction(e, instructionList, i, mStartIndex, result);
                } catch (Exception e) {
                    return retryInstruction(new ProtocolException(ProtocolEvent.MSG_ERROR), instructionList, i, mStartIndex, result);
                }
            }
            // Instructions are separated by delay * 100 ms.
            sleep(instruction.getDelay() * 100);
        }
        return result;
    }

    private CommandResult retryInstruction(ProtocolException e, List<Acquisition_ins> instructionList, int i,
                                           int mStartIndex, CommandResult result) {
        // Retries draw on two budgets stored on the instruction objects, so decrements persist
        // across the recursive runs. The failing sequence's retry_cnt pays for repeating it in
        // place, and the retry_cnt of the instruction at restart_index pays for restarting further
        // back once the first is spent.
        Acquisition_ins instruction = instructionList.get(i);
        Sequence_body sequence_body = (Sequence_body) instruction.getSequence_body().get(mStartIndex);
        int i1 = sequence_body.getRetry_cnt();

        // A restart_index outside the list, such as -1, disables retrying and stores the error.
        if (instruction.getRestart_index() < 0 || instruction.getRestart_index() >= instructionList.size()) {
            result.setProtocolException(e);
            return result;
        }
        Acquisition_ins instruction1 = instructionList.get(instruction.getRestart_index());

        int i2 = instruction1.getRetry_cnt();
        if (i1 == 0 && i2 == 0) {
            result.setProtocolException(e);
            return result;
        }

        // With the sequence budget spent, the restart budget is used, and the run resumes at
        // sequence 0 one instruction before restart_index, never below 0; for example,
        // restart_index 3 resumes at instruction 2.
        if (i1 == 0) {
            instruction1.setRetry_cnt(i2 - 1);
            return run(instructionList, Math.max(instruction.getRestart_index() - 1, 0), 0, result);
        }
        // Otherwise the error is cleared and the same sequence is repeated; each retry adds a
        // level of recursion.
        result.setProtocolException(null);
        sequence_body.setRetry_cnt(i1 - 1);
        return run(instructionList, i, mStartIndex, result);
    }

    /**
     * Calls setStartHeartData on the link, then polls every 10 s, recursing until the link reports
     * it has finished. It then returns the link's own result rather than the one passed in. Any
     * failure, a dropped pulser link included, is reported as MSG_COMMTIMEOUT_DATA on the passed
     * result.
     */
    public CommandResult getData(CommandResult result) {
        try {
            connection.setStartHeartData();
            sleep(10000);
            if (remoteBleService != null && remoteBleService.isConnected()) {
                if (connection.isHaveFinished()) {
                    return connection.getCommandResult();
                } else {
                    return getData(result);
                }
            } else {
                throw new ProtocolException(ProtocolEvent.MSG_CONNECT_FAIL);

            }
        } catch (Exception e1) {
            result.setProtocolException(new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA));

        }
        return result;
    }

    /**
     * Variant without the run-flag check and without the counter-based choice: a missing or
     * dropped link gives MSG_CONNECT_FAIL, and a passed deadline gives MSG_COMMTIMEOUT.
     */
    private void checkSuspendNew(long ltime) throws ProtocolException {
        if (connection == null || !connection.isConnected()) {
            throw new ProtocolException(ProtocolEvent.MSG_CONNECT_FAIL);
        }
        if (System.currentTimeMillis() > ltime) {
            throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT);
        }
    }

    /**
     * 注册characteristic
     *
     * @param serviceUUID
     * @param characterUUID
     */
    public void registerCharacteristicAndNotifyListener(UUID serviceUUID, UUID characterUUID,
                                                        CharacteristicChangeListener characteristicChangeListener) {
        // Enables notification for the characteristic first, then registers the listener under the
        // string form of the characteristic UUID; unregistering removes both in the same order.
        if (remoteBleService == null) {
            return;
        }
        remoteBleService.registerCharacteristicNotification(serviceUUID, characterUUID);
        remoteBleService.registerCharacteristicChangeListener(characterUUID.toString(), characteristicChangeListener);
    }

    /**
     * 取消注册characteristic
     *
     * @param characterUUID
     */
    public void unregisterCharacteristicAndNotifyListener(UUID characterUUID) {
        if (remoteBleService == null) {
            return;
        }
        remoteBleService.unregisterCharacteristicNotification(characterUUID);
        remoteBleService.unregisterCharacteristicChangeListener(characterUUID.toString());
    }


    public BluetoothGattCharacteristic getCharacteristic(UUID serviceUUID, UUID characterUUID) {
        // Null when the pulser service has not been obtained yet.
        if (remoteBleService == null) {
            return null;
        }
        return remoteBleService.getCharacteristic(serviceUUID, characterUUID);
    }

    /**
     * 获取连接类
     *
     * @return remoteBleService
     */

    public RemoteBleService getRemoteBleService() {
        return remoteBleService;
    }

    public void disconnectPulser() {
        // Same effect as closePulser, without the log line.
        if (remoteBleService != null) {
            remoteBleService.disconnect();
        }
    }

    private void postLog(String log) {
        // Every entry gets the same prefix and the IpgDiagnostics tag that the connect logs use.
        LogStorePrinter.getInstance().putEvent("蓝牙通信-" + log, 3, "IpgDiagnostics");
    }
}
