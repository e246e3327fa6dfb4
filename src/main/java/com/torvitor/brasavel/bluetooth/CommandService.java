package com.torvitor.brasavel.bluetooth;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import com.brasavel.business.business.Acquisition_ins;
import com.brasavel.business.business.Sequence_body;
import com.torvitor.brasavel.business.CommandLog;
import com.torvitor.brasavel.business.Instruction;
import com.torvitor.brasavel.business.InstructionBox;
import com.torvitor.brasavel.business.ItemInsBody;
import com.torvitor.brasavel.business.OtherCheckItem;
import com.torvitor.brasavel.business.RemoteResultError;
import com.torvitor.brasavel.business.UpdateItem;
import com.torvitor.brasavel.commond.StimulatorConst;
import com.torvitor.brasavel.commond.device.G107R.G107RPulser;
import com.torvitor.brasavel.commond.device.IBluetoothAbility;
import com.torvitor.brasavel.commond.device.IPulser;
import com.torvitor.brasavel.commond.device.base.BasePulser;
import com.torvitor.brasavel.commond.device.controller300.ProtocolBody;
import com.torvitor.brasavel.commond.device.controller300.RespHeader;
import com.torvitor.brasavel.commond.device.g106.AuthorQueryResult;
import com.torvitor.brasavel.commond.device.g106.CmdAuthor;
import com.torvitor.brasavel.commond.device.g106.G106Pulser;
import com.torvitor.brasavel.commond.parse.parse.CommandBuilder;
import com.torvitor.brasavel.config.BlueConst;
import com.torvitor.brasavel.listener.CharacteristicChangeListener;
import com.torvitor.brasavel.listener.ECGProportionListener;
import com.torvitor.brasavel.mq.Singleton;
import com.torvitor.brasavel.utils.BluetoothUtils;
import com.torvitor.brasavel.utils.CommunicationBusinessType;
import com.torvitor.brasavel.utils.IpgCommunicationSetting;
import com.torvitor.brasavel.utils.MyAPIs;
import com.torvitor.brasavel.utils.ThreadUtils;
import com.torvitor.brasavel.utils.UiUtils;
import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.base_common.utils.JsonTools;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.base_common.utils.SystemTools;
import com.torvitor.base_log.config.LogConst;
import com.torvitor.base_log.log.LogUtils;
import com.torvitor.base_log.logFile.LogStorePrinter;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.security.SecureRandom;
import java.util.UUID;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Other code reaches the running service through the static instance field; until onStartCommand
 * has run, instance, bluetoothService and remoteBleService are all null.
 */
public class CommandService extends Service {

    /**
     * Deadline length in milliseconds: entry points set nTimeOut to now + TIME_OUT, and the
     * suspend checks throw a timeout event once the clock passes it (start at t, any check after t
     * + 20000 fails).
     */
    protected static final int TIME_OUT = 20000;            // 20秒
    /**
     * Upper bound on the loops in handshake() and openBlueHandshake(); each try can spend up to
     * two 1000 ms reads, so a full failed round can take roughly 20 s.
     */
    protected static final int MAX_HANDSHAKE_TIME = 10;        // 最大握手次数
    protected static final int HANDSHAKE_INTERVAL = 1000;    // 握手间隔（毫秒）

    /**
     * First byte of a stimulator reply. validReturnCode maps 0x82, 0x83 and 0x84 to failure
     * counters; 0x85 is not listed there, so it falls to the default branch and counts as a
     * failure without touching a counter.
     */
    protected static final byte COM_OK = ((byte) 0x81);            // Serial interface control code
    protected static final byte COM_CRCERROR = ((byte) 0x82);            // Serial interface control code
    protected static final byte COM_INSERROR = ((byte) 0x83);            // Serial interface control code
    protected static final byte COM_DATAERROR = ((byte) 0x84);            // Serial interface control code
    protected static final byte COM_BATTERROR = ((byte) 0x85);            // Serial interface control code
    /**
     * Single handshake byte: it is written alone by handshake() and openBlueHandshake(), and is
     * appended after the ProtocolBody header (followed by 0x00) in every 300 frame built here.
     */
    protected static final byte CMD_HANDSHAKE = ((byte) 0x20);            // Serial interface control code
    /**
     * Shared 100-byte buffer for the latest handshake reply. Index 1 holds the model byte, and
     * indexes 1 to 4 feed the device-match fields in buildCommand300. It is zeroed before each
     * handshake attempt, and getAckData returns this same array rather than a copy.
     */
    byte[] ackData = new byte[100];
    /**
     * Reference used by checkAckData: while it is null the device-change check is skipped. clean()
     * and getAckHeaderCompete reset it to null, and setAckDataCache sets it.
     */
    byte[] ackDataCache;                    //用于存档用户ackData之前的值,用于其他函数在ackData赋值前进行比较

    /**
     * Fixed handshake length used before the model is known: runEmptyCommand300 requests this many
     * bytes, and handshakeFirst copies this many bytes of ackData into its result.
     */
    int ackHeaderLength = 20;
    /**
     * Set by executeNative to a copy of the first getAckLength() bytes of ackData, which are the
     * handshake bytes and not the command reply.
     */
    byte[] responseData;
    /**
     * Absolute deadline in epoch milliseconds shared by all steps. execute, handshakeFirst,
     * getAckHeaderCompete and the stimulator connect paths reset it, and executeNative and the
     * native branch of run(List<InstructionBox>) compare against it.
     */
    long nTimeOut;

    /**
     * Pending exchange records, filled by addProtocalHistory, cleared by begin(), and handed out
     * and emptied by getCommandLogs.
     */
    List<CommandLog> commandLogs = new ArrayList<CommandLog>();

    public long startTime;

    LogStorePrinter mLogStorePrinter = LogStorePrinter.getInstance();

    /**
     * Raw bytes of the last failing or inspected exchange, which getRemoteResultError reports.
     * Connect paths and resetRemoteResultError set it to null, and most exchange steps replace it
     * with a new CommandResult before validating.
     */
    CommandResult remoteCommandResult = null;
    /**
     * Positions reported with remoteCommandResult: the group index and the instruction index
     * within that group; -1 means not set.
     */
    int ins_error_index = -1;                //发生异常的指令组下标
    int ins_body_error_index = -1;            //发生异常的指令组内部指令下标
    /**
     * Last frame sent as a handshake. It is the one-byte {0x20} on the native path or the whole
     * frame in runEmptyCommand300, and it is logged as the command side of the history record.
     */
    byte[] handShankData = null;

    /**
     * Reply-code failure counts, incremented by validReturnCode and reset at the start of
     * executeNative; checkSuspend uses the largest of the three to choose which timeout event to
     * throw.
     */
    int countCRC = 0;                        //CRC异常次数
    int countINS = 0;                        //INS异常次数
    int countData = 0;                        //Data异常次数
    int countLoop = 0;                        //握手次数

    /**
     * When true, isPulserConnectable returns false, so connecting stays on the controller link.
     * setPPMMode sets it, and so does the IpgCommunicationSetting decision in handshakeFirst and
     * getAckHeaderCompete.
     */
    boolean ppmMode = false;
    /**
     * Stimulator Bluetooth address obtained through the controller; startSafeAuth reuses it to
     * reconnect after a failed authentication, and closePulser clears it.
     */
    public String IPGAddress;

    /**
     * Progress listeners told about each group by the run overloads; a plain list, so the same
     * listener registered twice is notified twice.
     */
    private final List<ECGProportionListener> listenerList = new ArrayList<>();        //通信进度监听器

    public static CommandService instance;
    public BluetoothService bluetoothService;
    public RemoteBleService remoteBleService;
    /**
     * Set to true only by startSafeAuth once the stimulator reports BOND_BONDED; startSafeAuth
     * resets it to false at the start of each call.
     */
    boolean bondStatus = false; //记录刺激器是否配对成功
    /**
     * Run flag set by begin() and cleared by finish(). checkSuspend throws MSG_COMM_CANCEL while
     * it is false, and newSleep returns early when it is false.
     */
    boolean runFlg = false;
    Application application = null;
    /**
     * Used as the notification channel id in onCreate; it has nothing to do with the
     * remote-control user id read in addProtocalHistory.
     */
    String userId = "id";
    Notification notification;
    /**
     * Model code taken from ackData[1], a signed byte widened to int, so a byte above 0x7F becomes
     * negative. loadCurrentPulser passes it to ProtocolFactory, and clean() sets it back to 0.
     */
    int model;

    /**
     * Last result of autoBuildConnect or connectPPM as stored by execute, handshakeFirst and run;
     * nothing in this class reads it back.
     */
    BluetoothState bluetoothState;

    /**
     * Link currently used for reads and writes. It holds either bluetoothService or
     * remoteBleService, which means RemoteBleService is assignable to BluetoothService. It stays
     * null until a connect method runs, which getConnection covers.
     */
    BluetoothService connection;

    /**
     * Authentication mode of the last startSafeAuth call: 1 for controller plus Bluetooth, 2 for
     * Bluetooth only.
     */
    int connectMode = 1; //1:PPM+蓝牙方式认证，2:纯蓝牙方式认证

    /**
     * Source of the two 0 to 9 digits mixed into each authentication frame in bluetoothSafeAuthor.
     */
    private static final SecureRandom AUTH_RANDOM = new SecureRandom();

    /**
     * Binding is not offered; callers start the service and then reach it through the static
     * instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * On API 26 and above this creates a low-importance channel named by userId and promotes the
     * service to the foreground with notification id 1. Below API 26 no notification is built and
     * the service does not go to the foreground.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        application = SystemTools.getApplication();
        NotificationManager notificationManager = (NotificationManager) application.getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "示例应用";
            NotificationChannel channel = new NotificationChannel(userId, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            notification = new Notification.Builder(getApplicationContext(), userId).build();
            startForeground(1, notification);
        }

    }

    /**
     * Repeats the startForeground call with the notification from onCreate, again only on API 26
     * and above, where that notification exists.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        PushAutoTrackHelper.onServiceStart(this, intent, startId);
        super.onStart(intent, startId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1, notification);
        }
    }


    /**
     * Publishes this service as instance and takes both Bluetooth service singletons with this
     * service as context. Nothing else here can connect until this has run at least once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushAutoTrackHelper.onServiceStartCommand(this, intent, flags, startId);
        instance = this;

        bluetoothService = BluetoothService.getInstance(this);
        remoteBleService = RemoteBleService.getInstance(this);

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Drops the foreground notification and disconnects the controller link; the stimulator link
     * is left as it is.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        closePPM();
    }


    //连接设备（包括控制器和刺激器）
    public BluetoothState autoBuildConnect() {
        // Cleared so that an error report never shows a capture from an earlier session.
        remoteCommandResult = null;
        if (isPulserConnectable() && connection == remoteBleService) {
            return reconnectPulser();
        } else {
            BluetoothState bluetoothState = connectPPM();
            postLog("控制器连接状态：" + bluetoothState);
            if (bluetoothService.isConnected()) {
                connection = bluetoothService;
                return connectPulser();
            }
            return bluetoothState;
        }
    }

    //连接到控制器
    public BluetoothState connectPPM() {
        connection = bluetoothService;
        if (connection.isConnected()) {
            bluetoothService.postLog("控制器已经连接：BluetoothState.CONNECT_SUCCESS");
            return BluetoothState.CONNECT_SUCCESS;
        }
        remoteCommandResult = null;
        String mac = BluetoothUtils.getControllerMac();
        bluetoothService.postLog("开始连接控制器mac地址：" + mac);
        // The diagnostic log list is cleared first, so the list sent after the attempt covers only
        // this connection try.
        LogStorePrinter.getInstance().clearLogList();
        bluetoothService.addLogList("loop", "第一次开始连接", true);
        BluetoothState ppmBluetoothState = bluetoothService.connect(mac, model).get();
        LogUtils.log(bluetoothService.deviceName() + ppmBluetoothState);
        LogStorePrinter.getInstance().sendLogList(LogConst.warning, "IpgDiagnostics", bluetoothService.isConnected(), "体外设备断连重连流程结束", BluetoothUtils.getErrorCode(ppmBluetoothState), SystemTools.getManufacturer() + SystemTools.getModel());
        // A failed attempt is closed with disconnect(4), so the next call starts from a
        // disconnected link.
        if (!bluetoothService.isConnected()) {
            LogUtils.log("disconnect");
            bluetoothService.disconnect(4);
        }
        return ppmBluetoothState;

    }

    public void setPPMMode(boolean ppmMode) {
        this.ppmMode = ppmMode;
    }

    //连接到刺激器
    private BluetoothState connectPulser() {
        // Models without Bluetooth count as connected, because for them the controller link is
        // enough.
        if (!isPulserConnectable()) {
            return BluetoothState.CONNECT_SUCCESS;
        }
        remoteCommandResult = null;

        // The cast on the next line relies on isPulserConnectable having just confirmed that this
        // pulser implements IBluetoothAbility.
        BasePulser pulser = loadCurrentPulser();
        IBluetoothAbility IBluetoothAbility = (IBluetoothAbility) pulser;

        ThreadUtils.sleep(500);
        IPGAddress = IBluetoothAbility.openBluetooth();
        postLog("刺激器蓝牙地址：" + IPGAddress);
        if (StringUtils.isBlank(IPGAddress)) {
            postLog("刺激器地址为空：" + BluetoothState.CONNECT_PULSER_ERROR);
            return BluetoothState.CONNECT_PULSER_ERROR;
        }
        remoteBleService.connect(IPGAddress, model)
                .get(15 * 1000);
        if (remoteBleService.isConnected()) {
            connection = remoteBleService;
            BluetoothState state = startSafeAuth(pulser, 1, 2); //1是PPM+蓝牙方式验证
            byte[] bytes = new byte[]{(byte) 0xFE, (byte) 0xFE, 0x1b, 0x00, 0x01, 0x01, 0x01, 0x13, 0x00, 0x01, 0x00, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01, 0x01, 0x10, (byte) 0xde};
            bluetoothService.writeData(bytes, 0x1b, 50);
            // Connecting and authenticating use up time, so the shared deadline restarts here and
            // the following command gets a full 20 s.
            nTimeOut = System.currentTimeMillis() + TIME_OUT;
            postLog("刺激器蓝牙连接状态：" + state);
            return state;
        }

        // connection is still the controller at this point because it is switched only after a
        // successful connect.
        remoteBleService.disconnect(4);
        LogUtils.log("CONNECT_PULSER_ERROR:" + connection.bluetoothFinishState);
        postLog("刺激器蓝牙连接失败：" + BluetoothState.CONNECT_PULSER_ERROR);
        return BluetoothState.CONNECT_PULSER_ERROR;
    }

    /**
     * Sends the same open-Bluetooth request as connectPulser but does not connect; the address is
     * stored in IPGAddress and also returned. Returns "" when the model has no Bluetooth.
     */
    public String getPulserAddress() {
        if (!isPulserConnectable()) {
            return "";
        }
        BasePulser pulser = loadCurrentPulser();
        IBluetoothAbility IBluetoothAbility = (IBluetoothAbility) pulser;

        ThreadUtils.sleep(500);
        IPGAddress = IBluetoothAbility.openBluetooth();
        return IPGAddress;
    }

    //获取刺激器蓝牙指令的返回数据
    public Command getOpenBluetoothCommandResult() {
        if (!isPulserConnectable()) {
            return null;
        }
        BasePulser pulser = loadCurrentPulser();
        IBluetoothAbility IBluetoothAbility = (IBluetoothAbility) pulser;

        ThreadUtils.sleep(500);
        return IBluetoothAbility.responseData();
    }

    /**
     * Direct connect to a known stimulator address with a 10 s wait, followed by Bluetooth-only
     * authentication (mode 2). Unlike the no-argument version it checks for an unknown model and
     * then disconnects with code 5. After authentication it writes the same fixed frame to the
     * controller and restarts the deadline.
     */
    public BluetoothState connectPulser(String ipgAddress) {
        remoteCommandResult = null;

        remoteBleService.connect(ipgAddress, model)
                .get(10 * 1000);
        if (remoteBleService.isConnected()) {
            connection = remoteBleService;
            BasePulser pulser = loadCurrentPulser();
            if (pulser == null) {
                postLog("当前刺激器型号：pulser == null");
                remoteBleService.disconnect(5);
                return BluetoothState.CONNECT_PULSER_ERROR;
            } else {
                BluetoothState state = startSafeAuth(pulser, 2, 2);
                byte[] bytes = new byte[]{(byte) 0xFE, (byte) 0xFE, 0x1b, 0x00, 0x01, 0x01, 0x01, 0x13, 0x00, 0x01, 0x00, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01, 0x01, 0x10, (byte) 0xde};
                bluetoothService.writeData(bytes, 0x1b, 50);
                nTimeOut = System.currentTimeMillis() + TIME_OUT;
                postLog("刺激器蓝牙连接状态：" + state);
                return state;
            }
        }

        remoteBleService.disconnect(4);
        LogUtils.log("CONNECT_PULSER_ERROR:" + connection.bluetoothState);
        return BluetoothState.CONNECT_PULSER_ERROR;
    }

    /**
     * Only called when connection is already the stimulator link, so connection.reconnect() here
     * reconnects the stimulator. A link that is already connected is reused without authenticating
     * again; a fresh reconnect goes through mode 1 authentication.
     */
    private BluetoothState reconnectPulser() {
        if (remoteBleService.isConnected()) {
            connection = remoteBleService;
            return BluetoothState.CONNECT_SUCCESS;
        } else {
            connection.reconnect()
                    .get(15 * 1000);

            if (remoteBleService.isConnected()) {
                BasePulser pulser = loadCurrentPulser();
                if (pulser == null) {
                    postLog("当前刺激器型号：pulser == null");
                    remoteBleService.disconnect(5);
                    return BluetoothState.CONNECT_PULSER_ERROR;
                } else {
                    connection = remoteBleService;
                    BluetoothState state = startSafeAuth(pulser, 1, 2);
                    byte[] bytes = new byte[]{(byte) 0xFE, (byte) 0xFE, 0x1b, 0x00, 0x01, 0x01, 0x01, 0x13, 0x00, 0x01, 0x00, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01, 0x01, 0x10, (byte) 0xde};
                    bluetoothService.writeData(bytes, 0x1b, 50);
                    nTimeOut = System.currentTimeMillis() + TIME_OUT;
                    postLog("刺激器蓝牙连接状态：" + state);
                    return state;
                }
            }
            LogUtils.log("disconnect");
            remoteBleService.disconnect(4);

            LogUtils.log("CONNECT_PULSER_ERROR:" + connection.bluetoothState);
            return BluetoothState.CONNECT_PULSER_ERROR;
        }
    }


    /**
     * Returns false in ppmMode, for an unknown model, or when the pulser does not implement
     * IBluetoothAbility; otherwise it returns the pulser's hasBluetooth(). The answer depends on
     * the current model, so after clean() it reflects whatever ProtocolFactory gives for model 0.
     */
    public boolean isPulserConnectable() {
        if (ppmMode) {
            return false;
        }
        //当前刺激器是否支持蓝牙
        BasePulser pulser = loadCurrentPulser();

        boolean isPulserConnectable = false;

        if (pulser == null) {
            return false;
        }
        boolean isInstance = pulser instanceof IBluetoothAbility;
        if (isInstance) {
            postLog("刺激器型号:" + model);
            isPulserConnectable = ((IBluetoothAbility) pulser).hasBluetooth();
        }
        return isPulserConnectable;
    }

    /**
     * Besides disconnecting with code 3, it clears the listener and characteristic maps, so
     * notification listeners must be registered again after a reconnect. Clearing IPGAddress also
     * makes a later failed authentication return PULSER_AUTH_TIMEOUT instead of reconnecting.
     */
    public void closePulser() {
        if (remoteBleService != null) {
            postLog("主动断开刺激器");
            remoteBleService.disconnect(3);
            remoteBleService.characteristicChangeListenerMap.clear();
            remoteBleService.characteristicMap.clear();
        }
        IPGAddress = "";
    }

    public void closePPM() {
        if (bluetoothService != null) {
            postLog("主动断开体外设备");
            bluetoothService.disconnect(3);
        }
    }

    /**
     * Prepares a programming session. It empties the history, clears the error capture and sets
     * runFlg. checkSuspend throws MSG_COMM_CANCEL until this has run, so it must come before
     * getAckHeaderCompete and run(List<UpdateItem>, ...).
     */
    public void begin() {
        commandLogs.clear();
        resetRemoteResultError();
        startTime = System.currentTimeMillis();
        runFlg = true;
    }

    public void finish() {
        runFlg = false;
    }

    public boolean isRunning() {
        return runFlg;
    }

    /**
     * Same as execute(command, true): the connection is built through autoBuildConnect, which may
     * connect the stimulator.
     */
    public Command execute(Command command) {

        return execute(command, true);
    }

    public byte[] getHandShankData() {
        return handShankData;
    }


    /**
     * Stamps the command, starts a 20 s deadline and connects (the whole route, or only the
     * controller when userBle is false). After checking link and deadline it dispatches to
     * execute300 for controller type 2 and to executeNative otherwise. Every exception ends up in
     * command.protocolException, and deserialize runs in every case, including after a failure, on
     * whatever response bytes the command holds.
     */
    public Command execute(Command command, boolean userBle) {

        try {
            LogUtils.log("【程序开始】");
            command.startTime = System.currentTimeMillis();
            nTimeOut = command.startTime + TIME_OUT;
            // autoBuildConnect is not wrapped in its own try here, but it runs inside the
            // surrounding one, so its exceptions are also stored on the command.
            if (userBle) {
                bluetoothState = autoBuildConnect();
            } else {
                bluetoothState = connectPPM();
            }
            remoteCheckSuspend(nTimeOut);

            if (connection.getUserControllerType() == 2) {
                execute300(command);
            } else {
                executeNative(command);
            }
        } catch (ProtocolException e) {
            command.protocolException = e;
        } catch (Exception e) {
            command.protocolException = new ProtocolException(ProtocolEvent.MSG_ERROR);
            LogUtils.e(e.getMessage(), e);
        } finally {
            command.deserialize();
        }

        return command;
    }

    //【构建指令300】握手：构建数据+发送数据+读取数据
    private void runEmptyCommand300() {
        LogUtils.log("【300通信Handshake】");
        ProtocolBody headerProtocolBody = new ProtocolBody();
        headerProtocolBody.sequence.setInt(1);
        // The extra 1 + 1 covers the CMD_HANDSHAKE and 0x00 bytes appended to the header below.
        headerProtocolBody.instructionlength.setInt(headerProtocolBody.length() + 1 + 1);//指令长度，内容长度+回包长度+头制位
        headerProtocolBody.respLength.setInt(ackHeaderLength);//响应长度
        headerProtocolBody.timeout.setInt(3);//响应超时
        headerProtocolBody.tryCount.setInt(10);//状态码长度
        headerProtocolBody.sleepTime.setInt(200);//单个指令间隔
        headerProtocolBody.crcCheck.setInt(0);
        byte[] headerSourceBytes = ArrayUtils.addAll(headerProtocolBody.getTarget(), CMD_HANDSHAKE, (byte) 0x00);

        CommandBuilder commandBuilder300 = new CommandBuilder();
        commandBuilder300.addParamInfo(0xFEFE, 2);//指令头
        // The total adds 2 + 4 + 2 bytes of framing to the instruction length; buildCommand300
        // computes its total the same way.
        commandBuilder300.addParamInfo(headerProtocolBody.instructionlength.intValue() + 2 + 4 + 2, 2);//指令总长度,包括CRC
        commandBuilder300.addParamInfo(0x01);//指令总数
        commandBuilder300.addParamInfo(0x37);//结果长度（头制位+蓝牙）19+15（蓝牙固定）+1+8+12
        commandBuilder300.addParamInfo(headerSourceBytes);
        Command command300 = commandBuilder300
                .build(ackHeaderLength + headerProtocolBody.tryCount.intValue() + 2 + 4 + 2 + 4 + 2);

        // The whole frame is kept as handShankData so history records show exactly what was sent.
        handShankData = command300.getCommandData();
        //清空蓝牙buffer，防止未置空的数据
        connection.resetReceiveBuffer();
        sendData(command300.getCommandData(), command300.getCommandLength());
        byte[] headerResponseData = command300.getResponseData();
        int iHeaderLen = command300.getResponseLength();

        // Waits up to 1500 * 10 = 15000 ms for the 44 bytes.
        int responseLength = connection.readData(headerResponseData, iHeaderLen, 1500 * 10, false);

        // The raw reply is captured before any check, so getRemoteResultError can show what
        // arrived even when a later check throws.
        remoteCommandResult = new CommandResult();
        if (responseLength == 0) {
            addProtocalHistory(System.currentTimeMillis(), command300.commandData, new byte[0], true);
            remoteCommandResult.addResultZip(new byte[0]);
            postLog("300协议握手返回数据：" + JsonTools.toString(BlueConst.EMPTY_BYTE));
        } else {
            byte[] newTemp = new byte[responseLength];
            System.arraycopy(headerResponseData, 0, newTemp, 0, responseLength);
            remoteCommandResult.addResultZip(newTemp);
            addProtocalHistory(System.currentTimeMillis(), command300.commandData, newTemp, true);
            postLog("300协议握手返回数据：" + JsonTools.toString(newTemp));
        }
        // A short reply is reported as a connection interruption when the link has dropped and as
        // a data timeout when it is still up.
        if (responseLength < command300.getResponseLength()) {
            if (!connection.isConnected()) {
                postLog("300协议握手返回长度不够：MSG_CONNECTION_INTERRUPTION");
                throw new ProtocolException(ProtocolEvent.MSG_CONNECTION_INTERRUPTION);
            } else {
                postLog("300协议握手返回长度不够：MSG_COMMTIMEOUT_DATA");
                throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA);
            }
        }

        RespHeader respHeader = new RespHeader();
        respHeader.setSource(headerResponseData);
        LogUtils.log("【300通信应答码】" + respHeader.ackCode.toHexString());
        // Any ack code other than 0x8181 throws here, before any bytes are copied.
        parseResult300(respHeader);

        //回包头部占11个字节
        System.arraycopy(headerResponseData, 11, ackData, 0, ackHeaderLength);
        byte[] tryResponseCode = new byte[headerProtocolBody.tryCount.intValue()];
        System.arraycopy(headerResponseData, ackHeaderLength + 11, tryResponseCode, 0, headerProtocolBody.tryCount.intValue());
        LogUtils.log("【状态码】" + MyAPIs.toHexString(tryResponseCode));
        // Takes the model from the copied handshake; if ProtocolFactory knows no pulser for it,
        // MSG_UNKNOWN_MODEL is thrown even though the frame itself was valid.
        model = ackData[1];

        if (loadCurrentPulser() == null) {
            postLog("未知型号刺激器：" + model + "\n握手解包数据：" + JsonTools.toString(ackData));
            throw new ProtocolException(ProtocolEvent.MSG_UNKNOWN_MODEL);
        }
        postLog("【300通信Handshake】成功，型号：刺激器型号：" + model + "\n握手解包数据：" +
                JsonTools.toString(ackData));
        // Pause of 500 ms after a successful handshake, before the caller sends anything else.
        ThreadUtils.sleep(500);
    }

    public CommandResult getRemoteResponseData() {
        return remoteCommandResult;
    }

    /**
     * Builds a new snapshot from the current capture and indexes; later exchanges do not change a
     * snapshot already returned.
     */
    public RemoteResultError getRemoteResultError() {
        return new RemoteResultError(remoteCommandResult, ins_error_index, ins_body_error_index);
    }

    /*****************START 获取完整的握手数据*****************/
    public CommandResult getAckHeaderCompete() {
        return getAckHeaderCompete(CommunicationBusinessType.default_type);
    }

    /**
     * Full handshake for a model that is already known: unlike the first handshake it requests the
     * pulser's own ack length instead of the fixed 20. It zeroes ackData, drops the cache and
     * restarts the deadline, and because checkSuspend needs runFlg, begin() must have been called.
     * It then sets ppmMode from IpgCommunicationSetting and returns the ack bytes, with any
     * exception stored in the result.
     */
    public CommandResult getAckHeaderCompete(CommunicationBusinessType businessType) {
        LogUtils.log("-------------------------------------\n【完整握手开始】-------------------------------------");
        BasePulser pulser = loadCurrentPulser();
        if (pulser == null) {
            // This check sits outside the try, so an unknown model is thrown to the caller instead
            // of being stored in the result.
            throw new ProtocolException(ProtocolEvent.MSG_UNKNOWN_MODEL);
        }
        Arrays.fill(ackData, (byte) 0x00);
        ackDataCache = null;
        startTime = System.currentTimeMillis();
        nTimeOut = startTime + TIME_OUT;

        CommandResult commandResult = new CommandResult();

        try {
            checkSuspend(nTimeOut);

            if (connection.getUserControllerType() == 2) {
                runHeadshakeCommand300(); //避免未知型号
            } else {
                handshake();
            }
            // The decision reads exactly getAckLength() bytes of the fresh handshake, and its
            // answer replaces any earlier ppmMode.
            boolean ppm = IpgCommunicationSetting.Companion.getInstance().
                    userPPM(Arrays.copyOf(ackData, pulser.getAckLength()), businessType);
            if (ppm) {
                ppmMode = true;
            } else {
                ppmMode = false;
            }
            commandResult.addResultZip(Arrays.copyOf(ackData, pulser.getAckLength()));

        } catch (Exception exception) {
            if (exception instanceof ProtocolException) {
                commandResult.setProtocolException((ProtocolException) exception);
            } else {
                LogUtils.e(exception.getMessage(), exception);
                commandResult.setProtocolException(new ProtocolException(ProtocolEvent.MSG_ERROR));
            }
        } finally {
            return commandResult;
        }
    }

    //避免未知型号
    private void runHeadshakeCommand300() {
        IPulser pulser = loadCurrentPulser();
        if (pulser == null) {
            throw new ProtocolException(ProtocolEvent.MSG_UNKNOWN_MODEL);
        }

        ProtocolBody headerProtocolBody = new ProtocolBody();
        headerProtocolBody.sequence.setInt(1);
        headerProtocolBody.instructionlength.setInt(headerProtocolBody.length() + 1 + 1);//指令长度，内容长度+回包长度+头制位
        headerProtocolBody.respLength.setInt(pulser.getAckLength());//响应长度
        headerProtocolBody.timeout.setInt(3);//响应超时
        headerProtocolBody.tryCount.setInt(10);//状态码长度
        headerProtocolBody.sleepTime.setInt(200);//单个指令间隔
        headerProtocolBody.crcCheck.setInt(0);
        byte[] headerSourceBytes = ArrayUtils.addAll(headerProtocolBody.getTarget(), CMD_HANDSHAKE, (byte) 0x00);

        CommandBuilder commandBuilder300 = new CommandBuilder();
        commandBuilder300.addParamInfo(0xFEFE, 2);//指令头
        commandBuilder300.addParamInfo(headerProtocolBody.instructionlength.intValue() + 2 + 4 + 2, 2);//指令总长度,包括CRC
        commandBuilder300.addParamInfo(0x01);//指令总数
        commandBuilder300.addParamInfo(0x37);//19+15（蓝牙固定）+1+8+12
        commandBuilder300.addParamInfo(headerSourceBytes);
        Command command300 = commandBuilder300
                .build(pulser.getAckLength() + headerProtocolBody.tryCount.intValue() + 2 + 4 + 2 + 4 + 2);

        //清空蓝牙buffer，防止未置空的数据

        connection.resetReceiveBuffer();
        sendData(command300.getCommandData(), command300.getCommandLength());

        byte[] headerResponseData = command300.getResponseData();
        int iHeaderLen = command300.getResponseLength();

        int responseLength = connection.readData(headerResponseData, iHeaderLen, 10000, false);

        RespHeader respHeader = new RespHeader();
        respHeader.setSource(headerResponseData);
        LogUtils.log("【300通信应答码】" + respHeader.ackCode.toHexString());
        parseResult300(respHeader);

        if (responseLength < iHeaderLen) {
            throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA);
        }

        // Same layout as the empty handshake: the ack bytes start at offset 11 and the 10 status
        // bytes follow at ackLength + 11.
        System.arraycopy(headerResponseData, 11, ackData, 0, pulser.getAckLength());
        byte[] tryResponseCode = new byte[headerProtocolBody.tryCount.intValue()];
        System.arraycopy(headerResponseData, pulser.getAckLength() + 11, tryResponseCode, 0, headerProtocolBody.tryCount.intValue());
        LogUtils.log("【状态码】" + MyAPIs.toHexString(tryResponseCode));
        model = ackData[1];

        LogUtils.log("【300通信Handshake】成功，型号：" + model);
        ThreadUtils.sleep(500);
    }
    /*****************END 获取完整的握手数据*****************/

    protected void parseResult300(RespHeader respHeader) {
        switch (respHeader.ackCode.intValue()) {
            case 0x8181:
                return;
            case 0x8282:
            case 0x8383:
                throw new ProtocolException(ProtocolEvent.MSG_RESPONSE_CODE_ERROR);
            case 0x8484://设备变更
                throw new ProtocolException(ProtocolEvent.MSG_DEVICE_CHANGE);
            default:
                throw new ProtocolException(ProtocolEvent.MSG_RESPONSE_CODE_ERROR);
        }
    }

    //【开始300通信】构建300的内容并执行
    private Command execute300(Command command) {
        LogUtils.log("【开始300通信】");

        BasePulser pulser = loadCurrentPulser();
        if (pulser == null) {
            LogUtils.log("pulser不存在");
            runEmptyCommand300();
        }
        // Looked up again because runEmptyCommand300 may just have set model; if it is still
        // unknown the exchange ends with MSG_ERROR.
        pulser = loadCurrentPulser();
        if (pulser == null) {
            throw new ProtocolException(ProtocolEvent.MSG_ERROR);
        }
        if (command.getResponceLengthCalculater() != null) {
            command.setResponseLength(command.getResponceLengthCalculater().calcResponceLength(ackData));
            command.setResponseData(new byte[command.getResponseLength()]);
        }
        Command command300 = buildCommand300(command);
        //清空蓝牙buffer，防止未置空的数据
        connection.resetReceiveBuffer();
        sendData(command300.getCommandData(), command300.getCommandLength());
        LogUtils.log("激活蓝牙：" + JsonTools.toString(command300.getCommandData()));
        byte[] responseData = command300.getResponseData();
        int iLen = command300.getResponseLength();
        //读取超时：按指令读取时间及回包长度估算
        int timeOut = (command.getReadTime() + 1) * 10 + ((command300.getResponseLength()) / 2) * 40;
        int responseLength = connection.readData(responseData, iLen, timeOut, false);
        // A 300 exchange is one group at index 0; the body index stays -1 because the whole frame
        // is one unit.
        ins_error_index = 0;
        ins_body_error_index = -1;
        remoteCommandResult = new CommandResult();
        if (responseLength == 0) {
            remoteCommandResult.addCommandResult(BlueConst.EMPTY_BYTE);
            addProtocalHistory(startTime, command300.getCommandData(), BlueConst.EMPTY_BYTE, true);
        } else {
            byte[] newTemp = new byte[responseLength];
            System.arraycopy(responseData, 0, newTemp, 0, responseLength);
            remoteCommandResult.addCommandResult(newTemp);
            addProtocalHistory(startTime, command300.getCommandData(), newTemp, true);
        }
        if (responseLength < iLen) {
            if (!connection.isConnected()) {
                command.setProtocolException(new ProtocolException(ProtocolEvent.MSG_CONNECTION_INTERRUPTION));
            } else {
                command.setProtocolException(new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA));
            }
            return command;
        }

        // CRC is checked over the whole frame length, before the header's ack code is read.
        if (!MyAPIs.validCRC(responseData, iLen)) {
            command.setProtocolException(new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_CRC));
            return command;
        }

        RespHeader respHeader = new RespHeader();
        respHeader.setSource(responseData);
        LogUtils.log("【300通信应答码】" + respHeader.ackCode.toHexString());
        parseResult300(respHeader);

        // The frame's handshake section refreshes ackData, so later device checks compare against
        // this exchange.
        System.arraycopy(responseData, 11, ackData, 0, pulser.getAckLength());
        byte[] tryResponseCode = new byte[10];
        System.arraycopy(responseData, pulser.getAckLength() + 11, tryResponseCode, 0, 10);
        LogUtils.log("【状态码】" + MyAPIs.toHexString(tryResponseCode));
        // The business reply starts at ackLength + 5 + 10 + 1 + 6 + 5 = ackLength + 27, for
        // example offset 47 when the ack length is 20, and exactly getResponseLength() bytes are
        // copied.
        System.arraycopy(responseData, pulser.getAckLength() + 5 + 10 + 1 + 6 + 5, command.getResponseData(), 0, command.getResponseLength());
        command.endTime = System.currentTimeMillis();
        LogUtils.log("【结束300通信】");
        return command;
    }

    //【构建300指令】握手指令+业务指令
    private Command buildCommand300(Command command) {
        BasePulser pulser = loadCurrentPulser();
        ProtocolBody headerProtocolBody = new ProtocolBody();
        headerProtocolBody.sequence.setInt(1);
        headerProtocolBody.instructionlength.setInt(headerProtocolBody.length() + 1 + 1);//指令长度，内容长度+回包长度+头制位
        headerProtocolBody.respLength.setInt(pulser.getAckLength());
        headerProtocolBody.timeout.setInt(5);
        headerProtocolBody.tryCount.setInt(10);
        headerProtocolBody.sleepTime.setInt(5);
        headerProtocolBody.crcCheck.setInt(1);
        // With a known model, bytes 1 to 4 of the last handshake are sent as offset/value pairs,
        // so the device must match them. While ackData[1] is zero (after clean) no match is
        // requested.
        if (ackData[1] != 0x00) {
            headerProtocolBody.offset1.setInt(1);//偏移位置
            headerProtocolBody.verify1.setInt(ackData[1]);//验证数值
            headerProtocolBody.offset2.setInt(2);//偏移位置
            headerProtocolBody.verify2.setInt(ackData[2]);//验证数值
            headerProtocolBody.offset3.setInt(3);//偏移位置
            headerProtocolBody.verify3.setInt(ackData[3]);//验证数值
            headerProtocolBody.offset4.setInt(4);//偏移位置
            headerProtocolBody.verify4.setInt(ackData[4]);//验证数值
        }
        byte[] headerSourceBytes = ArrayUtils.addAll(headerProtocolBody.getTarget(), CMD_HANDSHAKE, (byte) 0x00);

        ProtocolBody protocolBody = new ProtocolBody();
        protocolBody.sequence.setInt(2);
        // The + 1 counts the trailing 0x00 appended to the command bytes below.
        protocolBody.instructionlength.setInt(protocolBody.length() + command.getCommandLength() + 1);//指令长度，内容长度+回包长度+头制位
        protocolBody.respLength.setInt(command.getResponseLength());
        // Divides readTime by 200 and adds 1: a 1000 ms read time becomes 6.
        protocolBody.timeout.setInt(command.getReadTime() / 200 + 1);
        protocolBody.tryCount.setInt(1);
        protocolBody.sleepTime.setInt(0);
        protocolBody.crcCheck.setInt(1);

        byte[] commondByte = command.getCommandData();
        // Covers the first length - 2 bytes and writes the CRC into the last two, the same
        // convention sendData uses.
        MyAPIs.generateCRC(commondByte, command.getCommandLength() - 2);
        byte[] dataSourceBytes = ArrayUtils.addAll(protocolBody.getTarget(), commondByte);
        dataSourceBytes = ArrayUtils.add(dataSourceBytes, (byte) 0x00);

        CommandBuilder commandBuilder300 = new CommandBuilder();
        commandBuilder300.addParamInfo(0xFEFE, 2);//指令头
        commandBuilder300.addParamInfo(headerSourceBytes.length + 2 + 4 + dataSourceBytes.length + 2, 2);//指令总长度,包括CRC
        commandBuilder300.addParamInfo(0x02);//指令总数
        // Sum of both timeout fields times 11: with 5 and 6 this is 121.
        commandBuilder300.addParamInfo((headerProtocolBody.timeout.intValue() + protocolBody.timeout.intValue()) * 11);
        commandBuilder300.addParamInfo(headerSourceBytes);
        commandBuilder300.addParamInfo(dataSourceBytes);
        Command command300 = commandBuilder300
                .build(headerProtocolBody.respLength.intValue() + 5 + headerProtocolBody.tryCount.intValue() + 1 + 2 + 4 + (protocolBody.respLength.intValue() + 5 + protocolBody.tryCount.intValue() + 1) + 2);
        return command300;
    }

    //执行指令
    public Command executeNative(Command command) {
        int iLen, iTmp;
        countCRC = 0;
        countINS = 0;
        countData = 0;
        countLoop = 0;
        // Fresh capture so that failures in this exchange do not report leftovers from an earlier
        // call.
        remoteCommandResult = new CommandResult();
        while (true) {
            countLoop++;
            LogUtils.log("第" + countLoop + "次【通信】");
            LogUtils.log("handshake");
            // Counts finished handshake rounds: 0 on the first pass, 1 after one failed round, and
            // so on.
            ins_body_error_index = countLoop - 1;
            if (!openBlueHandshake()) {
                // Before the deadline a failed round simply loops again; no pause is added between
                // rounds.
                if (System.currentTimeMillis() > nTimeOut) {
                    //超时了，还是没握手成功，取接收数据
                    iTmp = connection.readData(ackData, COM_OK, 0, 7, 1000);
                    if (iTmp == 0) {
                        remoteCommandResult.addCommandResult(BlueConst.EMPTY_BYTE);
                        addProtocalHistory(System.currentTimeMillis(), handShankData, BlueConst.EMPTY_BYTE, false);
                        if (!connection.isConnected()) {
                            //连接中断
                            throw new ProtocolException(ProtocolEvent.MSG_CONNECTION_INTERRUPTION_IPG);
                        } else {
                            //通信超时
                            throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA);
                        }
                    } else if (iTmp < 2) {
                        //长度不够
                        sendRemoteLogOpenBlue(handShankData, ackData, iTmp);
                        if (!bluetoothService.isConnected()) {
                            //连接中断
                            throw new ProtocolException(ProtocolEvent.MSG_CONNECTION_INTERRUPTION_IPG);
                        } else {
                            throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA);
                        }
                    }
                    // The short read is enough to learn the model, and the model decides how many
                    // bytes make up the full handshake.
                    model = ackData[1];

                    IPulser ipulser = (IPulser) loadCurrentPulser();
                    if (ipulser == null) {
                        //未知型号
                        sendRemoteLogOpenBlue(handShankData, ackData, iTmp);
                        throw new ProtocolException(ProtocolEvent.MSG_UNKNOWN_MODEL);
                    }

                    iLen = ipulser.getAckLength();

                    //读取完整的握手数据
                    iTmp = connection.readData(ackData, COM_OK, 0, iLen, 1000);
                    sendRemoteLogOpenBlue(handShankData, ackData, iTmp);
                    if (iTmp < iLen) {
                        if (!bluetoothService.isConnected()) {
                            //连接中断
                            throw new ProtocolException(ProtocolEvent.MSG_CONNECTION_INTERRUPTION_IPG);
                        } else {
                            throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA);
                        }
                    } else {
                        if (!MyAPIs.validCRC(ackData, ackData.length)) {
                            //CRC校验错误
                            throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_CRC);
                        }
                        // A complete, CRC-valid late reply counts as a successful handshake, and
                        // the command is sent after all.
                        break;
                    }
                }
                continue;
            } else {
                //握手成功
                break;
            }
        }
        LogUtils.log("handshake success");

        // Throws MSG_DEVICE_CHANGE when a cached handshake is set and the pulser says the new one
        // belongs to another device.
        checkAckData(command);
        connection.resetReceiveBuffer();
        sendData(command.getCommandData(), command.getCommandLength());

        byte[] responseData = command.getResponseData();
        int iLen1 = command.getResponseLength();
        int responseLength = connection.readData(responseData, iLen1, command.getReadTime());
        // The capture holds the handshake bytes; the command itself is logged to history just
        // below, with an empty array when nothing came back.
        this.responseData = Arrays.copyOf(ackData, loadCurrentPulser().getAckLength());
        remoteCommandResult = new CommandResult();
        remoteCommandResult.addCommandResult(this.responseData);
        addProtocalHistory(System.currentTimeMillis(), handShankData, this.responseData, false);
        if (responseLength == 0) {
            addProtocalHistory(System.currentTimeMillis(), command.getCommandData(), BlueConst.EMPTY_BYTE, false);
        } else {
            byte[] newTemp = new byte[responseLength];
            System.arraycopy(responseData, 0, newTemp, 0, responseLength);
            addProtocalHistory(System.currentTimeMillis(), command.getCommandData(), newTemp, false);

        }
        if (responseLength < iLen1) {
            //通信超时(主要用来读蓝牙中的数据)
            if (!connection.isConnected()) {
                //连接中断
                throw new ProtocolException(ProtocolEvent.MSG_CONNECTION_INTERRUPTION_IPG);
            } else {
                throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA);
            }
        }

        // Also increments the matching failure counter, which checkSuspend later uses.
        if (!validReturnCode(responseData[0])) {
            //响应码错误
            throw new ProtocolException(ProtocolEvent.MSG_RESPONSE_CODE_ERROR);
        }

        // Two-stage replies: the first read is only a header from which the calculator derives the
        // full length. A new buffer of that size replaces the command's response data and is read
        // with the same read time.
        if (command.getResponceLengthCalculater() != null) {
            iLen1 = command.getResponceLengthCalculater().calcResponceLength(responseData);
            responseData = new byte[iLen1];
            command.setResponseLength(iLen1);
            command.setResponseData(responseData);
            responseLength = connection.readData(responseData, iLen1, command.getReadTime());
        }

        if (responseLength < iLen1) {
            //通信超时(主要用来读蓝牙中的数据)
            if (!bluetoothService.isConnected()) {
                //连接中断
                throw new ProtocolException(ProtocolEvent.MSG_CONNECTION_INTERRUPTION_IPG);
            } else {
                throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA);
            }
        }

        if (!MyAPIs.validCRC(responseData, iLen1)) {
            LogUtils.log("CRC ERROR");
            //CRC校验错误
            throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_CRC);
        }

        return command;
    }

    /**
     * Captures the first iTmp bytes of the handshake buffer and logs them against the handshake
     * frame; with iTmp 0 both arrays are empty and addProtocalHistory skips the record.
     */
    private void sendRemoteLogOpenBlue(byte[] handShankData, byte[] ackData, int iTmp) {
        //长度不够
        remoteCommandResult = new CommandResult();
        byte[] newTemp = new byte[iTmp];
        System.arraycopy(ackData, 0, newTemp, 0, iTmp);
        remoteCommandResult.addCommandResult(newTemp);
        addProtocalHistory(System.currentTimeMillis(), handShankData, newTemp, false);
    }

    /**
     * 校验设备是否变更
     */
    protected void checkAckData(Command command) throws ProtocolException {
        if (ackDataCache == null) {
            return;
        } else if (loadCurrentPulser().checkDeviceChanged(ackData, ackDataCache)) {
            throw new ProtocolException(ProtocolEvent.MSG_DEVICE_CHANGE);
        }
    }

    /**
     * Checks in this order: cancellation (runFlg), a missing or dropped link, then the deadline.
     * After the deadline the most frequent failure code picks the event: countCRC 3, countData 1,
     * countINS 0 gives MSG_COMMTIMEOUT_CRC. A tie such as CRC 2 and Data 2 matches no branch and
     * gives plain MSG_COMMTIMEOUT.
     */
    private void checkSuspend(long nTimeOut) throws ProtocolException {
        if (!isRunning()) {
            throw new ProtocolException(ProtocolEvent.MSG_COMM_CANCEL);
        }

        // A lost link is reported as a stimulator connect failure when the model can take
        // Bluetooth, and as a controller connect failure otherwise.
        if (connection == null || !connection.isConnected()) {
            if (isPulserConnectable()) {
                throw new ProtocolException(ProtocolEvent.MSG_CONNECT_PULSER_FAIL);
            } else {
                throw new ProtocolException(ProtocolEvent.MSG_CONNECT_FAIL);
            }

        }
        if (System.currentTimeMillis() > nTimeOut) {
            if (countCRC > countData && countCRC > countINS) {
                throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_CRC);
            } else if (countData > countINS && countData > countCRC) {
                throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA);
            } else if (countINS > countCRC && countINS > countData) {
                throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_INS);
            }
            throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT);
        }

    }

    public CommandResult handshakeFirst() {
        return handshakeFirst(CommunicationBusinessType.default_type);
    }

    /**
     * First contact with a device. clean() sets the model back to 0, so the connect route is
     * chosen without the previous model. It then connects, checks link and deadline, handshakes
     * (300 or native) and sets ppmMode from the first 20 handshake bytes. G106RS and G107R go on
     * to getAckHeaderCompete, which needs runFlg set; without begin() their result carries
     * MSG_COMM_CANCEL. Other models return the 20 bytes.
     */
    public CommandResult handshakeFirst(CommunicationBusinessType businessType) {
        LogUtils.log("-------------------------------------\n【首次握手开始】-------------------------------------");
        CommandResult commandResult = new CommandResult();
        clean();
        startTime = System.currentTimeMillis();
        nTimeOut = startTime + TIME_OUT;
        bluetoothState = autoBuildConnect();
        try {
            //报错会抛异常，没报错就继续下一步
            this.remoteCheckSuspend(nTimeOut);
            if (connection.getUserControllerType() == 2) {
                runEmptyCommand300();
            } else {
                handshake();
            }
            // A successful handshake clears the capture so that later error reports do not show
            // this exchange.
            remoteCommandResult = null;

            // Only ackHeaderLength (20) bytes are judged here, even for models whose full
            // handshake is longer.
            boolean ppm = IpgCommunicationSetting.Companion.getInstance().userPPM(Arrays.copyOf(ackData, ackHeaderLength), businessType);
            if (ppm) {
                ppmMode = true;
            } else {
                ppmMode = false;
            }

            if (model == StimulatorConst.MODEL_G106RS || model == StimulatorConst.MODEL_G107R) {
                postLog("当刺激器型号：" + StimulatorConst.MODEL_NAME.get(model) + "，需要进行完整握手");
                commandResult = this.getAckHeaderCompete(businessType);
            } else {
                commandResult.addResultZip(Arrays.copyOf(ackData, ackHeaderLength));
            }
        } catch (Exception exception) {
            if (exception instanceof ProtocolException) {
                commandResult.setProtocolException((ProtocolException) exception);
            } else {
                LogUtils.e(exception.getMessage(), exception);
                commandResult.setProtocolException(new ProtocolException(ProtocolEvent.MSG_ERROR));
            }
        } finally {
            return commandResult;
        }
    }

    //判断连接状态及是否超时
    protected void remoteCheckSuspend(long nTimeOut) {
        if (connection == null || !connection.isConnected()) {
            if (isPulserConnectable()) {
                throw new ProtocolException(ProtocolEvent.MSG_CONNECT_PULSER_FAIL);
            } else {
                throw new ProtocolException(ProtocolEvent.MSG_CONNECT_FAIL);
            }
        }
        if (System.currentTimeMillis() > nTimeOut) {
            throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT);
        }
    }


    /*****************START 底层判断发送数据是否成功相关*****************/
    /**
     * 发送指令并校验返回数据
     */
    protected boolean sendCommand(Command command) {
        connection.resetReceiveBuffer();
        sendData(command.getCommandData(), command.getCommandLength());
        byte[] responseData = command.getResponseData();
        int iLen1 = command.getResponseLength();
        int responseLength = connection.readData(responseData, iLen1, command.getReadTime());

        if (!validReturnCode(responseData[0])) {
            LogUtils.log("错误码：【" + MyAPIs.toHexString(responseData[0]) + "】");
            return false;
        }

        if (responseLength < iLen1) {
            //通信超时(主要用来读蓝牙中的数据)
            return false;
        }

        if (command.getResponceLengthCalculater() != null) {
            iLen1 = command.getResponceLengthCalculater().calcResponceLength(responseData);
            responseData = new byte[iLen1];
            command.setResponseLength(iLen1);
            command.setResponseData(responseData);
            responseLength = connection.readData(responseData, iLen1, command.getReadTime());
        }

        if (responseLength < iLen1) {
            return false;
        }

        if (!MyAPIs.validCRC(responseData, iLen1)) {
            LogUtils.log("CRC ERROR");
            return false;
        }
        return true;
    }

    /**
     * Writes the CRC into the last two bytes of data in place, so the buffer must leave those
     * bytes free. On a connected stimulator link the write interval comes from
     * remoteBleService.getSleepTime(); otherwise it is 50 ms.
     */
    public void sendData(byte[] data, int length) {
        MyAPIs.generateCRC(data, length - 2);
        if (isPulserConnected()) {
            int sleepTime = remoteBleService.getSleepTime();
            LogUtils.log("###### 连接间隔" + sleepTime);
            connection.writeData(data, length, sleepTime);
        } else {
            connection.writeData(data, length, 50);
        }
    }

    //按20字节长度写入
    public void sendDataLength20(byte[] data, int length) {
        MyAPIs.generateCRC(data, length - 2);
        if (isPulserConnected()) {
            int sleepTime = remoteBleService.getSleepTime();
            LogUtils.log("###### 连接间隔" + sleepTime);
            connection.writeDataLength20(data, length, sleepTime);
        } else {
            connection.writeDataLength20(data, length, 50);
        }
    }

    /**
     * Adds the CRC like sendData but writes the whole array, ignoring length for the write itself,
     * with no explicit interval.
     */
    public void sendDataAll(byte[] data, int length) {
        MyAPIs.generateCRC(data, length - 2);
        connection.writeData(data);
    }

    /**
     * Generates no CRC, so the content must already carry its own; the write interval is 70 ms.
     */
    protected void sendDataNew(byte[] data, int length) {
        connection.writeDataNew(data, length, 70);
    }
    /*****************END 底层判断发送数据是否成功相关*****************/

    /*****************START 握手相关*****************/
    protected boolean handshake(Instruction ins) throws ProtocolException {
        int count = 1;
        while (count <= ins.retry_cnt) {
            if (!connection.isConnected()) {
                remoteCommandResult = new CommandResult();
                remoteCommandResult.addCommandResult(BlueConst.EMPTY_BYTE);
                addProtocalHistory(System.currentTimeMillis(), ins.ins_content, BlueConst.EMPTY_BYTE, false);
                throw new ProtocolException(ProtocolEvent.MSG_CONNECTION_INTERRUPTION_IPG);
            }

            LogUtils.log("第" + count + "次握手");
            Arrays.fill(ackData, (byte) 0x00);
            //清空蓝牙buffer，防止未置空的数据
            connection.resetReceiveBuffer();
            connection.writeData(ins.ins_content);
            byte ret_code[] = {COM_OK, COM_CRCERROR, COM_INSERROR, COM_DATAERROR};
            // Reads ins.recv_length bytes with the four listed codes accepted; recv_timeout is in
            // 200 ms steps, so 5 gives 1000 ms.
            int readCount = connection.readData(ackData, ret_code, 0, ins.recv_length, (ins.recv_timeout * 200));
            // The CRC is checked only when the instruction asks for it (crc_check non-zero).
            if (readCount < ins.recv_length || (ins.crc_check != 0 && !MyAPIs.validCRC(ackData, ins.recv_length))) {
                count++;
                continue;
            }

            if (ackData[0] == COM_OK) {
                model = ackData[1];
                if (loadCurrentPulser() != null) {
                    return true;
                }
                sleep(ins.delay);
            }
            count++;
        }
        return false;
    }

    /**
     * 握手，通过指定的特征值写入握手指令
     *
     * @param ins instruction
     * @param c   gatt
     * @return 是否成功
     * @throws ProtocolException Protocol异常
     */
    protected boolean handshake(Instruction ins, BluetoothGattCharacteristic c) throws ProtocolException {
        int count = 1;
        while (count <= ins.retry_cnt) {
            if (!connection.isConnected()) {
                remoteCommandResult = new CommandResult();
                remoteCommandResult.addCommandResult(BlueConst.EMPTY_BYTE);
                addProtocalHistory(System.currentTimeMillis(), ins.ins_content, BlueConst.EMPTY_BYTE, false);
                throw new ProtocolException(ProtocolEvent.MSG_CONNECTION_INTERRUPTION_IPG);
            }

            LogUtils.log("第" + count + "次握手");
            Arrays.fill(ackData, (byte) 0x00);
            //清空蓝牙buffer，防止未置空的数据
            connection.resetReceiveBuffer();
            // The request goes to the given characteristic on the stimulator link, while the reply
            // is still read through connection.
            remoteBleService.writeData(ins.ins_content, c);
            byte ret_code[] = {COM_OK, COM_CRCERROR, COM_INSERROR, COM_DATAERROR};
            int readCount = connection.readData(ackData, ret_code, 0, ins.recv_length, (ins.recv_timeout * 200));
            if (readCount < ins.recv_length || (ins.crc_check != 0 && !MyAPIs.validCRC(ackData, ins.recv_length))) {
                count++;
                continue;
            }

            if (ackData[0] == COM_OK) {
                model = ackData[1];
                if (loadCurrentPulser() != null) {
                    return true;
                }
                sleep(ins.delay);
            }
            count++;
        }
        return false;
    }

    /**
     * Native handshake of up to MAX_HANDSHAKE_TIME single-byte attempts; it returns true on the
     * first CRC-valid reply whose code is COM_OK. A CRC-valid reply with another code only starts
     * the next attempt. After the last attempt every path throws, even a complete, valid, OK
     * leftover reply, which still ends in MSG_COMMTIMEOUT_DATA because the attempts are spent; the
     * method never returns false.
     */
    public boolean handshake() throws ProtocolException {
        int iTmp, iLen;
        ins_error_index = -1;
        ins_body_error_index = -1;
        for (int i = 0; i < MAX_HANDSHAKE_TIME; i++) {
            // A dropped link ends the handshake at once, with an empty capture logged against the
            // handshake byte.
            if (!connection.isConnected()) {
                remoteCommandResult = new CommandResult();
                remoteCommandResult.addResultZip(BlueConst.EMPTY_BYTE);
                addProtocalHistory(System.currentTimeMillis(), new byte[]{CMD_HANDSHAKE}, BlueConst.EMPTY_BYTE, false);
                throw new ProtocolException(ProtocolEvent.MSG_CONNECTION_INTERRUPTION_IPG);
            }
            postLog("第" + (i + 1) + "次握手");
            Arrays.fill(ackData, (byte) 0x00);
            //清空蓝牙buffer，防止未置空的数据
            connection.resetReceiveBuffer();
            connection.writeData(CMD_HANDSHAKE);
            handShankData = new byte[]{CMD_HANDSHAKE};
            byte[] data = receiveAnswerData();
            if (data.length > 0) {
                if (MyAPIs.validCRC(data, data.length)) {
                    postLog("应答码：" + MyAPIs.toHexString(data[0]).trim());
                    if (data[0] == COM_OK) {
                        //握手成功
                        return true;
                    }
                }
            }
        }
        remoteCommandResult = new CommandResult();
        byte ret_code[] = {COM_OK, COM_CRCERROR, COM_INSERROR, COM_DATAERROR};
        //取接收数据
        iTmp = connection.readData(ackData, ret_code, 0, 7, 1000);
        postLog("握手先读7个数据：" + JsonTools.toString(ackData));
        if (iTmp == 0) {
            remoteCommandResult.addResultZip(BlueConst.EMPTY_BYTE);
            addProtocalHistory(System.currentTimeMillis(), handShankData, BlueConst.EMPTY_BYTE, false);
            if (!connection.isConnected()) {
                //连接中断
                throw new ProtocolException(ProtocolEvent.MSG_CONNECTION_INTERRUPTION_IPG);
            } else {
                //通信超时
                throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA);
            }

        } else if (iTmp < 2) {
            //长度不够
            sendRemoteLog(handShankData, ackData, iTmp);
            if (!bluetoothService.isConnected()) {
                //连接中断
                throw new ProtocolException(ProtocolEvent.MSG_CONNECTION_INTERRUPTION_IPG);
            } else {
                //通信超时
                throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA);
            }
        }

        model = ackData[1];

        IPulser ipulser = (IPulser) loadCurrentPulser();
        if (ipulser == null) {
            postLog("未知型号" + model);
            //未知型号
            sendRemoteLog(handShankData, ackData, iTmp);
            throw new ProtocolException(ProtocolEvent.MSG_UNKNOWN_MODEL);
        }
        // The full read uses the length of the model just learned, as receiveAnswerData does.
        iLen = ipulser.getAckLength();
        iTmp = connection.readData(ackData, ret_code, 0, iLen, 1000);
        sendRemoteLog(handShankData, ackData, iTmp);
        if (iTmp < iLen) {
            if (!bluetoothService.isConnected()) {
                //连接中断
                throw new ProtocolException(ProtocolEvent.MSG_CONNECTION_INTERRUPTION_IPG);
            } else {
                //通信超时
                throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA);
            }
        }

        if (!MyAPIs.validCRC(ackData, ackData.length)) {
            //CRC校验错误
            throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_CRC);
        }

        // Compares the first byte's hex text with "81", which is COM_OK.
        if (!MyAPIs.toHexString(ackData[0]).trim().equals("81")) {
            //响应码错误
            throw new ProtocolException(ProtocolEvent.MSG_RESPONSE_CODE_ERROR);
        }
        //超过握手次数
        throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA);
    }

    /**
     * Clears both indexes and the capture; begin() calls it at the start of each session.
     */
    public void resetRemoteResultError() {
        ins_error_index = -1;                //发生异常的指令组下标
        ins_body_error_index = -1;            //发生异常的指令组内部指令下标
        remoteCommandResult = null;
    }

    /**
     * Same attempt loop as handshake(), but any CRC-valid reply counts as success whatever its
     * response code. It returns false after MAX_HANDSHAKE_TIME attempts instead of reading
     * leftovers, which executeNative does itself. CRC failures are recorded as warning events.
     */
    protected boolean openBlueHandshake() throws ProtocolException {
        int i;
        for (i = 0; i < MAX_HANDSHAKE_TIME; i++) {
            if (!connection.isConnected()) {
                remoteCommandResult = new CommandResult();
                remoteCommandResult.addCommandResult(BlueConst.EMPTY_BYTE);
                addProtocalHistory(System.currentTimeMillis(), new byte[]{CMD_HANDSHAKE}, BlueConst.EMPTY_BYTE, false);
                throw new ProtocolException(ProtocolEvent.MSG_CONNECTION_INTERRUPTION_IPG);
            }
            LogUtils.log("第" + (i + 1) + "次握手");
            Arrays.fill(ackData, (byte) 0x00);
            //清空蓝牙buffer，防止未置空的数据
            connection.resetReceiveBuffer();
            connection.writeData(CMD_HANDSHAKE);
            handShankData = new byte[]{CMD_HANDSHAKE};
            byte[] data = receiveAnswerData();
            if (data.length > 0) {
                if (MyAPIs.validCRC(data, data.length)) {
                    return true;
                } else {
                    mLogStorePrinter.putEvent("握手返回：" + JsonTools.toString(data) + "\n异常：CRC ERROR", LogConst.warning, "");
                    LogUtils.log("CRC ERROR");
                }
            }
        }

        return false;
    }

    /**
     * Same capture as sendRemoteLogOpenBlue, but the bytes go in through addResultZip.
     */
    private void sendRemoteLog(byte[] handShankData, byte[] ackData, int iTmp) {
        //长度不够
        remoteCommandResult = new CommandResult();
        byte[] newTemp = new byte[iTmp];
        System.arraycopy(ackData, 0, newTemp, 0, iTmp);
        remoteCommandResult.addResultZip(newTemp);
        addProtocalHistory(System.currentTimeMillis(), handShankData, newTemp, false);
    }

    /**
     * Two-stage handshake read: first up to 7 bytes within 1000 ms to learn the model from byte 1,
     * then that model's full ack length. It returns the shared ackData buffer itself (all 100
     * bytes), or an empty array when nothing arrived, the model is unknown or the second read
     * falls short. It sets model as a side effect.
     */
    protected byte[] receiveAnswerData() throws ProtocolException {
        //取接收数据
        int iTmp = connection.readData(ackData, COM_OK, 0, 7, 1000);
        postLog("握手先读7个数据：" + JsonTools.toString(ackData));
        if (iTmp == 0) {
            return BlueConst.EMPTY_BYTE;
        }

        this.model = ackData[1];

        IPulser ipulser = loadCurrentPulser();

        if (ipulser == null) {
            //未知型号
            return BlueConst.EMPTY_BYTE;
        }

        int iLen = ipulser.getAckLength();

        int readCount = connection.readData(ackData, COM_OK, 0, iLen, 1000);
        if (readCount < iLen) {
            //通信超时
            return BlueConst.EMPTY_BYTE;
        }
        return ackData;
    }

    /**
     * Unchecked generic cast: the caller's declared type decides T, so a wrong target type fails
     * only at the caller's assignment. Callers treat null as an unknown model.
     */
    public <T extends BasePulser> T loadCurrentPulser() {
        return (T) ProtocolFactory.getPulser(model);
    }


    /**
     * Only COM_OK passes. The three known error codes also increment their counters, and any other
     * byte fails silently.
     */
    protected boolean validReturnCode(byte retCode) {
        switch (retCode) {
            case COM_CRCERROR:
                countCRC++;
                return false;
            case COM_INSERROR:
                countINS++;
                return false;
            case COM_DATAERROR:
                countData++;
                return false;
            case COM_OK:
                return true;
            default:
                return false;
        }
    }
    /*****************END 握手相关*****************/

    public int loadModel() throws ProtocolException {
        if (connection.getUserControllerType() == 2) {
            runEmptyCommand300();
        } else {
            handshake();
        }
        return model;
    }

    /**
     * Forgets the device: model 0, zeroed handshake bytes, no cache and no error indexes. Because
     * model is 0 afterwards, buildCommand300 stops requesting the device match.
     */
    public void clean() {
        model = 0x00;
        Arrays.fill(ackData, (byte) 0x00);
        ackDataCache = null;
        ins_error_index = -1;
        ins_body_error_index = -1;
    }

    public void removeModel() {
        this.model = 0x00;
    }

    public int getModel() {
        return model;
    }

    public byte[] getAckData() {
        return ackData;
    }

    /**
     * Keeps the array reference that is passed in; checkAckData later compares it with ackData, so
     * later changes to that array change the reference too.
     */
    public void setAckDataCache(byte[] ackData) {
        this.ackDataCache = ackData;
    }


    public void sleep(int iTime) {
        ThreadUtils.sleep(iTime);
    }

    /**
     * Sleeps in 10 ms steps and returns early once runFlg is cleared, the link drops or iTime has
     * passed. It is a do-while, so even iTime 0 sleeps once; 500 ms takes about 50 steps.
     */
    public void newSleep(int iTime) {
        long outTime = System.currentTimeMillis() + iTime;
        do {
            sleep(10);
            if (!isRunning()) return;
        } while ((connection != null && connection.isConnected() && System.currentTimeMillis() <= outTime));
    }

    /**
     * True only when the current link is the stimulator link and is connected; sendData and
     * postLog use it to tell the two links apart.
     */
    public boolean isPulserConnected() {
        return connection != null && connection.isPulserConnetion() && connection.isConnected();
    }

    /**
     * Records one exchange for upload. Nothing is recorded when no remote-control user is signed
     * in (user_id 0) or when either side is empty. The error code (ack[0]) and command type
     * (command[0]) are filled only for non-300 frames longer than one byte, so the one-byte
     * handshake {0x20} gets no type.
     */
    public void addProtocalHistory(long startTime, byte[] commandData, byte[] ackData, boolean ppmOpenBlue) {
        if (Singleton.getCurrentRemoteCtrlDoctor().user_id == 0) {
            return;
        } else if (ArrayUtils.isEmpty(commandData) || ArrayUtils.isEmpty(ackData)) {
            return;
        }
        CommandLog commandLog = new CommandLog();
        commandLog.Comm_answerdata = JsonTools.toJson(ackData);
        commandLog.Comm_cmddata = JsonTools.toJson(commandData);
        commandLog.Comm_device = SystemTools.getDeviceId();
        if (ackData.length > 1 && !ppmOpenBlue) {
            commandLog.Comm_errcode = ackData[0];
        }
        commandLog.Comm_model = getModel();
        commandLog.Comm_note = "Remotectrl_Android";
        commandLog.Comm_source = 3;
        commandLog.Comm_starttime = DateFormatUtils.format(new Date(startTime));
        commandLog.Comm_stoptime = DateFormatUtils.format(new Date());
        if (commandData.length > 1 && !ppmOpenBlue) {
            commandLog.Comm_type = commandData[0];
        }
        commandLog.Createdate = DateFormatUtils.format(new Date());
        commandLog.Createuserid = Singleton.getCurrentRemoteCtrlDoctor().user_id;
        commandLog.User_id = Singleton.getCurrentRemoteCtrlDoctor().user_id;
        commandLogs.add(commandLog);
    }

    /**
     * Returns a copy and empties the list, so each record is handed out once.
     */
    public List<CommandLog> getCommandLogs() {
        List<CommandLog> commandLogs = new ArrayList<>(this.commandLogs);
        this.commandLogs.clear();
        return commandLogs;
    }

    /**
     * Falls back to the controller service before any connection has been chosen.
     */
    public BluetoothService getConnection() {
        return connection == null ? bluetoothService : connection;
    }

    /**
     * Runs prepared instruction groups after connecting. For controller type 2 each group is one
     * prebuilt frame, checked for length, CRC and ack code, with the business reply cut out of it.
     * Otherwise each group is a handshake instruction ins0 followed by a command ins1, with
     * handshake retries, device checks on chosen ack bytes and a read of the reply. A failure
     * stops the loop and ends up in the returned result.
     */
    public CommandResult run(List<InstructionBox> ins_box_ary) {
        LogUtils.log("-------------------------------------\n【编程开始】\n-------------------------------------");
        ProtocolException protocolException;
        long checkTimeOut = System.currentTimeMillis() + TIME_OUT;
        bluetoothState = autoBuildConnect();
        CommandResult commandResult = new CommandResult();
        try {
            remoteCheckSuspend(checkTimeOut);
            int index = 0;
            for (InstructionBox box : ins_box_ary) {
                LogUtils.log("第 " + index + "/" + ins_box_ary.size() + " 组 " + "通信");
                index++;
                for (ECGProportionListener listener : listenerList) {
                    // index is increased before notifying, so with 4 groups the first call reports
                    // 0.25 and 2.
                    listener.onUpdate(index * 1.0f / ins_box_ary.size(), index + 1);
                }
                if (connection.getUserControllerType() == 2) {
                    Instruction ins0 = box.ins_body[0];
                    Instruction ins1 = box.ins_body[1];
                    byte[] ackData200 = new byte[box.ins_recv_length];
                    //清空蓝牙buffer，防止未置空的数据
                    connection.resetReceiveBuffer();
                    // sendData writes the CRC into the last two bytes of the prebuilt array before
                    // sending.
                    this.sendData(box.ins_array, box.ins_array.length);
                    // Timeout of ins_total_timeout 200 ms steps plus 5000 ms, for example 10 gives
                    // 2000 + 5000 = 7000 ms.
                    int receiveLength = connection.readData(ackData200, box.ins_recv_length, (box.ins_total_timeout * 200 + 5 * 1000), false);
                    remoteCommandResult = new CommandResult();
                    ins_error_index = index - 1;
                    if (receiveLength == 0) {
                        remoteCommandResult.addCommandResult(BlueConst.EMPTY_BYTE);
                        addProtocalHistory(System.currentTimeMillis(), box.ins_array, new byte[0], true);
                        postLog("300协议指令，发送：" + JsonTools.toString(box.ins_array) + "\n返回结果：" +
                                JsonTools.toString(BlueConst.EMPTY_BYTE));
                    } else {
                        byte[] newTemp = new byte[receiveLength];
                        System.arraycopy(ackData200, 0, newTemp, 0, receiveLength);
                        remoteCommandResult.addCommandResult(newTemp);
                        addProtocalHistory(System.currentTimeMillis(), box.ins_array, newTemp, true);
                        postLog("300协议指令，发送：" + JsonTools.toString(box.ins_array) + "\n返回结果：" +
                                JsonTools.toString(newTemp));
                    }
                    if (receiveLength < box.ins_recv_length) {
                        if (!connection.isConnected()) {
                            throw new ProtocolException(ProtocolEvent.MSG_CONNECTION_INTERRUPTION);
                        } else {
                            throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA);
                        }
                    } else {
                        if (!MyAPIs.validCRC(ackData200, box.ins_recv_length)) {
                            throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_CRC);
                        }
                        RespHeader respHeader0 = new RespHeader();
                        respHeader0.setSource(ackData200);
                        LogUtils.log("【300通信应答码】" + respHeader0.ackCode.toHexString());
                        parseResult300(respHeader0);
                        // The frame's handshake part refreshes ackData, as execute300 does.
                        System.arraycopy(ackData200, 11, ackData, 0, ins0.recv_length);
                        byte[] commondData300 = new byte[ins1.recv_length];
                        // The business reply of ins1 starts at ins0.recv_length + 27, for example
                        // offset 47 for a 20-byte handshake.
                        System.arraycopy(ackData200, ins0.recv_length + 5 + 10 + 1 + 6 + 5, commondData300, 0, ins1.recv_length);
                        commandResult.addResultZip(commondData300);
                        // The zip list gets the extracted reply and the command list gets the
                        // whole frame.
                        commandResult.addCommandResult(ackData200);
                    }
                } else {
                    countLoop = 0;
                    // Handshake retry window for this group: ins_total_timeout 5 gives 1000 ms.
                    long tryTime = System.currentTimeMillis() + box.ins_total_timeout * 200;
                    Instruction ins0 = box.ins_body[0];
                    Instruction ins1 = box.ins_body[1];
                    byte[] ackData200 = new byte[ins1.recv_length];
                    while (true) {
                        countLoop++;
                        LogUtils.log("第" + countLoop + "次【尝试通信】");
                        boolean handshakeOk = handshake(ins0);
                        // Inside the window a failed handshake waits ins1.delay and tries again.
                        if (!handshakeOk && System.currentTimeMillis() <= tryTime) {
                            sleep(ins1.delay);
                            continue;
                        } else {
                            // Once the window has passed, remoteCheckHandShake reads the pending
                            // reply and throws unless it is complete with a valid CRC; if it
                            // passes, the group carries on as if the handshake had succeeded.
                            if (!handshakeOk) {
                                //读蓝牙数据
                                remoteCheckHandShake(ins0, ackData);
                            }
                            LogUtils.log("【握手成功（" + countLoop + "）】");
                            remoteCommandResult = new CommandResult();
                            // An offset of 0 disables a check. Otherwise the unsigned ack byte at
                            // that offset must equal the expected value (offset 2, value 0x12
                            // passes when ackData[2] is 0x12); a mismatch is reported as a device
                            // change on instruction 0.
                            if (ins0.other_check1_offset != 0 && MyAPIs.unsigned(ackData[ins0.other_check1_offset]) != ins0.other_check1_value) {
                                addProtocalHistory(startTime, ins0.ins_content, ackData, false);
                                remoteCommandResult.addCommandResult(ackData);
                                ins_body_error_index = 0;
                                throw new ProtocolException(ProtocolEvent.MSG_DEVICE_CHANGE);
                            }
                            if (ins0.other_check2_offset != 0 && MyAPIs.unsigned(ackData[ins0.other_check2_offset]) != ins0.other_check2_value) {
                                addProtocalHistory(startTime, ins0.ins_content, ackData, false);
                                remoteCommandResult.addCommandResult(ackData);
                                ins_body_error_index = 0;
                                throw new ProtocolException(ProtocolEvent.MSG_DEVICE_CHANGE);
                            }
                            if (ins0.other_check3_offset != 0 && MyAPIs.unsigned(ackData[ins0.other_check3_offset]) != ins0.other_check3_value) {
                                addProtocalHistory(startTime, ins0.ins_content, ackData, false);
                                remoteCommandResult.addCommandResult(ackData);
                                ins_body_error_index = 0;
                                throw new ProtocolException(ProtocolEvent.MSG_DEVICE_CHANGE);
                            }
                            if (ins0.other_check4_offset != 0 && MyAPIs.unsigned(ackData[ins0.other_check4_offset]) != ins0.other_check4_value) {
                                addProtocalHistory(startTime, ins0.ins_content, ackData, false);
                                remoteCommandResult.addCommandResult(ackData);
                                ins_body_error_index = 0;
                                throw new ProtocolException(ProtocolEvent.MSG_DEVICE_CHANGE);
                            }
                            //清空蓝牙buffer，防止未置空的数据
                            connection.resetReceiveBuffer();
                            sendData(ins1.ins_content, ins1.ins_content.length);
                            int iLen1 = ins1.recv_length;
                            int receiveLength = connection.readData(ackData200, iLen1, ins1.recv_timeout * 200);
                            // A short reply before the shared nTimeOut sleeps and loops back,
                            // which repeats the handshake as well. After nTimeOut it logs both
                            // exchanges and throws.
                            if (receiveLength < iLen1) {
                                if (System.currentTimeMillis() > nTimeOut) {
                                    remoteAddLogList200(startTime, ins0, ackData, ins1, ackData200, receiveLength);
                                    if (connection == null || !connection.isConnected()) {
                                        throw new ProtocolException(ProtocolEvent.MSG_CONNECTION_INTERRUPTION_IPG);
                                    } else if (connection != null && connection.isConnected()) {
                                        throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA);
                                    }
                                } else {
                                    sleep(ins1.delay);
                                    continue;
                                }
                            } else {
                                // 读到的数据是否正确
                                remoteAddLogList200(startTime, ins0, ackData, ins1, ackData200, receiveLength);
                            }

                            if (!MyAPIs.validCRC(ackData200, iLen1)) {
                                LogUtils.log("【CRC ERROR】");
                                throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_CRC);
                            }
                            // Checked after the CRC, so a damaged reply is reported as a CRC error
                            // even when its first byte is wrong.
                            if (ackData200[0] != COM_OK) {
                                LogUtils.log("【ERROR】刺激器状态码：" + ackData200[0]);
                                throw new ProtocolException(ProtocolEvent.MSG_RESPONSE_CODE_ERROR);
                            }
                        }
                        break;
                    }
                    commandResult.addCommandResult(ackData200);
                    commandResult.addResultZip(ackData200);
                }

                // Pause between groups in 100 ms units, so 3 means 300 ms.
                sleep(box.ins_delay * 100);
            }
        } catch (ProtocolException e) {
            protocolException = e;
            commandResult.setProtocolException(protocolException);
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
            commandResult.setProtocolException(new ProtocolException(ProtocolEvent.MSG_ERROR));
        } finally {
            return commandResult;
        }
    }

    /**
     * Skipped when the stored flag for this model name is set, and counted as success when UiUtils
     * says the handshake bytes do not support authentication. It waits up to 5 s for bonding, then
     * runs bluetoothSafeAuthor. An auth error, auth timeout or pair error waits 2 s, waits for the
     * link to settle, reconnects and retries in mode 2 with one retry fewer. Callers pass 2,
     * giving three attempts: 2, then 1, then 0, after which PULSER_AUTH_TIMEOUT is returned.
     */
    private BluetoothState startSafeAuth(IPulser pulser, int connectMode, int surplusConnectCount) {
        boolean skipSecurityAuthor = SpTools.getBoolean("KEY_NOT_NEED_AUTHENTICATION" + StimulatorConst.MODEL_NAME.get(getModel()), false); //刺激器号
        if (skipSecurityAuthor) {
            return BluetoothState.CONNECT_SUCCESS;
        }

        bondStatus = false;
        this.connectMode = connectMode;
        //判断型号是否支持安全认证
        if (UiUtils.isSupportSafeAuthor(getAckData())) {
            // The attempt number is 3 - surplusConnectCount, so a first call with 2 logs attempt
            // 1.
            postLog("蓝牙安全认证：第" + (3 - surplusConnectCount) + "次尝试安全认证");
            long timeOut = System.currentTimeMillis() + (5 * 1000);
            boolean mandatoryLogout = true;
            // Authentication applies only on the stimulator link; from the controller link this
            // returns CONNECT_PULSER_ERROR.
            if (connection instanceof RemoteBleService) {
                if (connection.getBondState() != BluetoothDevice.BOND_BONDED) {//未配对
                    bondStatus = false;
                }
                postLog("蓝牙安全认证：蓝牙配对状态：" + connection.getBondState());
                while (!bondStatus && !skipSecurityAuthor) {
                    if (System.currentTimeMillis() >= timeOut) {
                        break;
                    }
                    if (connection.getBondState() == BluetoothDevice.BOND_NONE) {// 未配对
                        bondStatus = false;
                        // mandatoryLogout stays true until a bond request has been sent. After
                        // that, seeing BOND_NONE again is taken as the user refusing the pairing,
                        // and the wait ends.
                        if (!mandatoryLogout) {
                            postLog("蓝牙安全认证：用户拒绝了配对请求");
                            break;
                        } else {
                            postLog("蓝牙安全认证：未配对，主动发起一次配对");
                            if (connection.createBond()) {//启动配对
                                postLog("蓝牙安全认证：配对请求已发送，等待用户确认");
                                SystemClock.sleep(1000);
                                mandatoryLogout = false;
                            } else {
                                postLog("蓝牙安全认证：配对请求发送失败，请重试");
                            }
                        }

                    } else if (connection.getBondState() == BluetoothDevice.BOND_BONDING) {
                        postLog("蓝牙安全认证：配对中...");
                    } else {//配对了
                        postLog("蓝牙安全认证：配对成功");
                        bondStatus = true;
                        break;
                    }
                    // One poll per second, so the 5 s window allows about five state checks.
                    SystemClock.sleep(1000);
                }

                //配对完成后
                BluetoothState bluetoothState = bluetoothSafeAuthor(pulser, connectMode);
                if (bluetoothState == BluetoothState.PULSER_AUTH_ERROR
                        || bluetoothState == BluetoothState.PULSER_AUTH_TIMEOUT
                        || bluetoothState == BluetoothState.PULSER_PAIR_ERROR) {
                    SystemClock.sleep(2000);
                    //认证失败后，重连刺激器
                    if (IPGAddress == null || IPGAddress.isEmpty()) {
                        // Without a stored address there is nothing to reconnect to, so the
                        // failure becomes a timeout.
                        return BluetoothState.PULSER_AUTH_TIMEOUT;
                    }
                    // Polls every 200 ms for as long as remoteBleService.connectStatus stays true;
                    // this loop sets no time limit of its own.
                    while (remoteBleService.connectStatus) {
                        SystemClock.sleep(200);
                    }

                    if (surplusConnectCount > 0) {
                        postLog("蓝牙安全认证：重连刺激器蓝牙，重新走纯蓝牙模式验证");
                        return safeAuthorConnectIpg(IPGAddress, surplusConnectCount);
                    } else {
                        return BluetoothState.PULSER_AUTH_TIMEOUT;
                    }
                }
                return bluetoothState;
            } else {
                return BluetoothState.CONNECT_PULSER_ERROR;
            }
        } else {
            return BluetoothState.CONNECT_SUCCESS;
        }
    }

    /**
     * Reconnects to the stimulator within 10 s and runs authentication again in mode 2 with the
     * remaining retry count. An unknown model disconnects with code 5, and a failed connect
     * disconnects with code 4.
     */
    private BluetoothState safeAuthorConnectIpg(String address, int surplusConnectCount) {
        remoteCommandResult = null;

        remoteBleService.connect(address, model)
                .get(10 * 1000);

        if (remoteBleService.isConnected()) {
            connection = remoteBleService;
            BasePulser pulser = loadCurrentPulser();
            if (pulser == null) {
                postLog("蓝牙安全认证：当前刺激器型号：pulser == null");
                remoteBleService.disconnect(5);
                return BluetoothState.CONNECT_PULSER_ERROR;
            } else {
                return startSafeAuth(pulser, 2, surplusConnectCount - 1);
            }
        }

        remoteBleService.disconnect(4);
        LogUtils.log("CONNECT_PULSER_ERROR:" + connection.bluetoothState);
        return BluetoothState.CONNECT_PULSER_ERROR;
    }

    /**
     * Needs a bonded device (or the skip flag), otherwise it disconnects with code 2 and reports a
     * pair error. Mode 1 sends [0x00, 0x04, two random digits, CRC], where the CRC covers six
     * bytes of the pulser's tempRandom plus those digits. Mode 2 first queries the device's auth
     * info and checks its CRC, then sends [0x00, 0x04, two digits, CRC over six bytes], where the
     * six are two reply bytes, the session counter plus 1 and the digits. Other modes return
     * PULSER_AUTH_NONE.
     */
    private BluetoothState bluetoothSafeAuthor(IPulser pulser, int connectType) {
        boolean skipSecurityAuthor = SpTools.getBoolean("KEY_NOT_NEED_AUTHENTICATION" + StimulatorConst.MODEL_NAME.get(getModel()), false); //刺激器号
        if (skipSecurityAuthor || connection.getBondState() == BluetoothDevice.BOND_BONDED) {
            if (connectType == 1) {//ppm+蓝牙认证
                postLog("蓝牙安全认证：PPM+蓝牙认证流程");
                byte[] command = new byte[10];
                // G106RS takes tempRandom from G106Pulser; every other model is treated as
                // G107RPulser.
                if (getModel() == StimulatorConst.MODEL_G106RS) {
                    G106Pulser g106Pulser = (G106Pulser) pulser;
                    System.arraycopy(g106Pulser.tempRandom, 0, command, 0, 6);
                } else {
                    G107RPulser g107RPulser = (G107RPulser) pulser;
                    System.arraycopy(g107RPulser.tempRandom, 0, command, 0, 6);
                }

                for (int i = 0; i < 2; i++) {
                    // Digits are 0 to 9, so a draw of 3 then 7 puts bytes 3 and 7 at positions 6
                    // and 7.
                    int randomNumber = AUTH_RANDOM.nextInt(10);
                    command[i + 6] = (byte) randomNumber;
                }
                postLog("蓝牙安全认证：6+2位随机数：" + JsonTools.toString(command));
                // Computes the CRC over bytes 0 to 7 and writes it into bytes 8 and 9, so the six
                // tempRandom bytes affect the CRC but are not sent.
                MyAPIs.generateCRC(command, 8);
                //[0x00,0x04]+2位随机数+2位CRC
                byte[] picc1 = new byte[6];
                // Takes bytes 6 to 9 (the two digits and the CRC) into positions 2 to 5 after the
                // [0x00, 0x04] prefix.
                System.arraycopy(command, 6, picc1, 2, 4);
                picc1[0] = 0;
                picc1[1] = 4;

                postLog("蓝牙安全认证：蓝牙验证发送[0x00,0x04]+2位随机数+crc：" + JsonTools.toString(picc1));
                CmdAuthor cmdAuthor = new CmdAuthor();
                cmdAuthor.setSource(picc1);
                Command newCommand = Command.newCommand(cmdAuthor, 2);
                return sendCommandSafe(true, newCommand);

            } else if (connectType == 2) { //纯蓝牙模式验证
                postLog("蓝牙安全认证：纯蓝牙模式验证流程");
                Command authorQueryCommand = ((IBluetoothAbility) pulser).queryAuthorInfo();
                postLog("蓝牙安全认证：发送0x8400获取刺激器认证信息");
                // A mode 2 query counts as successful when sendCommandSafe sees a full reply
                // starting with 0x00 0x00.
                BluetoothState bluetoothState = sendCommandSafe(true, authorQueryCommand);
                if (bluetoothState == BluetoothState.PULSER_AUTH_SUCCESS) {
                    AuthorQueryResult authorQueryResult = new AuthorQueryResult();
                    authorQueryResult.setSource(authorQueryCommand.getResponseData());
                    postLog("蓝牙安全认证：刺激器返回的认证信息:" + JsonTools.toString(authorQueryCommand.getResponseData()));
                    byte[] add_CRC_temp = new byte[6];
                    // Bytes 2 to 5 of the reply get a CRC appended at positions 4 and 5, which
                    // must equal the device's bytes 6 and 7.
                    System.arraycopy(authorQueryCommand.getResponseData(), 2, add_CRC_temp, 0, 4);
                    MyAPIs.generateCRC(add_CRC_temp, 4);
                    byte[] add_crc_pulser = new byte[2];
                    System.arraycopy(authorQueryCommand.getResponseData(), 6, add_crc_pulser, 0, 2);

                    int endPosition = add_CRC_temp.length;
                    byte[] add_crc_app = new byte[2];
                    System.arraycopy(add_CRC_temp, endPosition - 2, add_crc_app, 0, 2);
                    postLog("蓝牙安全认证：app计算的crc：" + JsonTools.toString(add_crc_app) + "\n刺激器返回crc:" + JsonTools.toString(add_crc_pulser));

                    if (Arrays.equals(add_crc_app, add_crc_pulser)) {
                        byte[] s_code_new = new byte[2];
                        // The session value is incremented and written back into the parsed reply,
                        // and its two serialized bytes become the new code.
                        authorQueryResult.session.setInt(authorQueryResult.session.intValue() + 1);
                        authorQueryResult.writeToSource();
                        System.arraycopy(authorQueryResult.session.serialize(), 0, s_code_new, 0, 2);


                        byte[] commands = new byte[8];
                        // Layout: reply bytes 2 and 3, then the incremented session, then two
                        // digits, then the CRC at positions 6 and 7.
                        System.arraycopy(authorQueryCommand.getResponseData(), 2, commands, 0, 2);
                        System.arraycopy(s_code_new, 0, commands, 2, 2);//安全码
                        for (int i = 0; i < 2; i++) {
                            int randomNumber = AUTH_RANDOM.nextInt(10);
                            commands[i + 4] = (byte) randomNumber;
                        }
                        postLog("蓝牙安全认证：2byte随机数 + (2byte安全码+1)+ 2byte随机数：" + JsonTools.toString(commands));
                        MyAPIs.generateCRC(commands, 6);
                        byte[] commands2 = new byte[6];
                        commands2[0] = 0;
                        commands2[1] = 4;
                        // Only the digits and the CRC are sent; the first four bytes affect the
                        // CRC but do not go on the wire.
                        System.arraycopy(commands, 4, commands2, 2, 2);
                        System.arraycopy(commands, 6, commands2, 4, 2);
                        postLog("蓝牙安全认证：发送[0x00,0x04]2byte随机数+crc：" + JsonTools.toString(commands2));
                        CmdAuthor cmdAuthor = new CmdAuthor();
                        cmdAuthor.setSource(commands2);
                        Command newCommand = Command.newCommand(cmdAuthor, 2);
                        bluetoothState = sendCommandSafe(true, newCommand);
                        return bluetoothState;
                    } else {
                        return BluetoothState.PULSER_AUTH_TIMEOUT;
                    }
                } else {
                    return bluetoothState;
                }
            } else {
                return BluetoothState.PULSER_AUTH_NONE;
            }
        } else {
            postLog("蓝牙安全认证：配对失败，主动断开刺激器蓝牙");
            remoteBleService.disconnect(2);
            return BluetoothState.PULSER_PAIR_ERROR;
        }
    }

    //认证流程中，设置connection为安全认证状态后发送指令
    private BluetoothState sendCommandSafe(boolean safeOrConnect, Command command) {
        connection.setSafeOrConnect(safeOrConnect);

        connection.resetReceiveBuffer();
        if (!isPulserConnected()) {
            remoteBleService.disconnect(4);
            postLog("蓝牙安全认证：刺激器已断连:" + BluetoothState.PULSER_AUTH_TIMEOUT);
            return BluetoothState.PULSER_AUTH_TIMEOUT;
        }
        sendDataSafe(command.getCommandData());

        byte[] responseData = command.getResponseData();
        int responseLength = command.getResponseLength();
        int receiveLength = remoteBleService.readData(responseData, responseLength, 1000);
        if (receiveLength == 0) {//未进行交互
            remoteBleService.disconnect(2);
            postLog("蓝牙安全认证：刺激器返回数据为空:：" + BluetoothState.PULSER_AUTH_TIMEOUT);
            return BluetoothState.PULSER_AUTH_TIMEOUT;
        }

        postLog("蓝牙安全认证：刺激器返回数据：" + JsonTools.toString(responseData));
        if (receiveLength < responseLength) {//认证失败
            remoteBleService.disconnect(2);
            postLog("蓝牙安全认证：刺激器返回数据长度不够:：" + BluetoothState.PULSER_AUTH_ERROR);
            return BluetoothState.PULSER_AUTH_ERROR;
        } else {
            if (responseData[0] == 0x00 && responseData[1] == 0x00) {
                postLog("蓝牙安全认证：刺激器返回数据校验通过:" + BluetoothState.PULSER_AUTH_SUCCESS);
                return BluetoothState.PULSER_AUTH_SUCCESS;
            } else {//认证失败，断开刺激器蓝牙
                postLog("蓝牙安全认证：刺激器返回数据校验校验失败:" + BluetoothState.PULSER_AUTH_ERROR);
                remoteBleService.disconnect(2);
                return BluetoothState.PULSER_AUTH_ERROR;
            }
        }
    }

    /**
     * Same interval choice as sendData, but through the writeData overload that takes true as its
     * first argument and without generating a CRC.
     */
    private void sendDataSafe(byte[] data) {
        if (connection.isPulserConnetion()) {
            int sleepTime = remoteBleService.getSleepTime();
            connection.writeData(true, data, data.length, sleepTime);
        } else {
            connection.writeData(true, data, data.length, 50);
        }
    }


    /**
     * Failure capture for a native group: it marks instruction 1 as the failing one, logs the
     * handshake ack, then logs and captures what came back for ins1 (an empty array when nothing
     * did).
     */
    protected void remoteAddLogList200(long startTime, Instruction ins0, byte[] ins_content0, Instruction ins1, byte[] ackData200, int receiveLength) {
        remoteCommandResult = new CommandResult();
        ins_body_error_index = 1;
        addProtocalHistory(startTime, ins0.ins_content, ins_content0, false);

        if (receiveLength == 0) {
            remoteCommandResult.addCommandResult(BlueConst.EMPTY_BYTE);
            addProtocalHistory(startTime, ins1.ins_content, BlueConst.EMPTY_BYTE, false);
            postLog("200协议远程指令，发送：" + JsonTools.toString(ins1.ins_content) + "\n返回结果：" +
                    JsonTools.toString(BlueConst.EMPTY_BYTE));
        } else {
            byte[] newTemp = new byte[receiveLength];
            System.arraycopy(ackData200, 0, newTemp, 0, receiveLength);
            remoteCommandResult.addCommandResult(newTemp);
            addProtocalHistory(startTime, ins1.ins_content, newTemp, false);
            postLog("200协议远程指令，发送：" + JsonTools.toString(ins1.ins_content) + "\n返回结果：" +
                    JsonTools.toString(newTemp));
        }
    }

    /**
     * Reads the pending handshake reply for ins1 within recv_timeout * 200 ms and captures it as
     * instruction 0. It throws a link interruption or data timeout when the reply is short, and a
     * CRC error when it is corrupt.
     */
    protected void remoteCheckHandShake(Instruction ins1, byte[] ackData) {
        int iTmp;
        remoteCommandResult = new CommandResult();
        ins_body_error_index = 0;
        iTmp = connection.readData(ackData, COM_OK, 0, ins1.recv_length, (ins1.recv_timeout * 200));
        if (iTmp == 0) {
            remoteCommandResult.addCommandResult(BlueConst.EMPTY_BYTE);
            addProtocalHistory(System.currentTimeMillis(), ins1.ins_content, BlueConst.EMPTY_BYTE, false);
            postLog("200协议远程握手指令，发送：" + JsonTools.toString(ins1.ins_content) + "\n返回结果：" +
                    JsonTools.toString(BlueConst.EMPTY_BYTE));
        } else {
            byte[] newTemp = new byte[iTmp];
            System.arraycopy(ackData, 0, newTemp, 0, iTmp);
            remoteCommandResult.addCommandResult(newTemp);
            addProtocalHistory(System.currentTimeMillis(), ins1.ins_content, newTemp, false);
            postLog("200协议远程握手指令，发送：" + JsonTools.toString(ins1.ins_content) + "\n返回结果：" +
                    JsonTools.toString(newTemp));
        }

        if (iTmp < ins1.recv_length) {
            if (connection == null || !connection.isConnected()) {

                throw new ProtocolException(ProtocolEvent.MSG_CONNECTION_INTERRUPTION_IPG);
            }
            throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA);
        }
        if (!MyAPIs.validCRC(ackData, ins1.recv_length)) {
            throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_CRC);
        }
    }


    /**
     * Group runner for update bodies: checkSuspendNew checks link and deadline without needing
     * runFlg. Type 2 groups go through cycleUpdate300 and other groups item by item through
     * cycleUpdate200 with only20Length true. The cycle methods return the same result object they
     * were given, so doneError reflects the exception they stored, and the run stops at the first
     * one.
     */
    public CommandResult run(List<ItemInsBody> insBodyList, CommandResult commandResult, boolean sendProgress) {
        try {
            LogUtils.log("-------------------------------------\n【编程开始】\n-------------------------------------");
            long nTimeOut = System.currentTimeMillis() + TIME_OUT;
            checkSuspendNew(nTimeOut);
            for (int tmpInt = 0; tmpInt < insBodyList.size(); tmpInt++) {
                if (sendProgress) {
                    for (ECGProportionListener listener : listenerList) {
                        listener.onUpdate((tmpInt + 1) * 1.0f / insBodyList.size(), tmpInt + 1);
                    }
                }
                LogUtils.log("指令执行位置" + tmpInt);
                ItemInsBody insBox = insBodyList.get(tmpInt);
                if (connection.getUserControllerType() == 2) {
                    CommandResult newCommandResult = this.cycleUpdate300(commandResult, insBox, insBox.getIns_retry(), tmpInt);
                    if (newCommandResult.doneError()) {
                        //如果有错误，立即停止所有操作
                        return commandResult;
                    }
                } else {
                    for (int index = 0; index < insBox.getIns_body().size(); index++) {
                        UpdateItem item = insBox.getIns_body().get(index);
                        CommandResult newCommandResult = this.cycleUpdate200(commandResult, item, item.getRetry_cnt(), tmpInt, true);
                        if (newCommandResult.doneError()) {
                            //如果有错误，立即停止所有操作
                            return commandResult;
                        }
                    }

                    // Pause after each non-300 group in 100 ms units; 300 groups get no pause
                    // here.
                    sleep(insBox.getIns_delay() * 100);
                }
            }
        } catch (ProtocolException e) {
            commandResult.setProtocolException(e);
        }
        return commandResult;
    }

    /**
     * Same as the three-argument run, but checkSuspendNew is not inside a try, so a lost link or
     * expired deadline is thrown to the caller. only20Length is also passed through instead of
     * being fixed at true.
     */
    public CommandResult run(List<ItemInsBody> insBodyList, CommandResult commandResult, boolean sendProgress, boolean only20Length) {
        LogUtils.log("-------------------------------------\n【编程开始】\n-------------------------------------");
        long nTimeOut = System.currentTimeMillis() + TIME_OUT;
        checkSuspendNew(nTimeOut);
        for (int tmpInt = 0; tmpInt < insBodyList.size(); tmpInt++) {
            if (sendProgress) {
                for (ECGProportionListener listener : listenerList) {
                    listener.onUpdate((tmpInt + 1) * 1.0f / insBodyList.size(), tmpInt + 1);
                }
            }
            LogUtils.log("指令执行位置" + tmpInt);
            ItemInsBody insBox = insBodyList.get(tmpInt);
            if (connection.getUserControllerType() == 2) {
                CommandResult newCommandResult = this.cycleUpdate300(commandResult, insBox, insBox.getIns_retry(), tmpInt);
                if (newCommandResult.doneError()) {
                    //如果有错误，立即停止所有操作
                    return commandResult;
                }
            } else {
                for (int index = 0; index < insBox.getIns_body().size(); index++) {
                    UpdateItem item = insBox.getIns_body().get(index);
                    CommandResult newCommandResult = this.cycleUpdate200(commandResult, item, item.getRetry_cnt(), tmpInt, only20Length);
                    if (newCommandResult.doneError()) {
                        //如果有错误，立即停止所有操作
                        return commandResult;
                    }
                }

                sleep(insBox.getIns_delay() * 100);
            }
        }
        return commandResult;
    }


    /**
     * Sends one update item and retries it recursively with retryCount - 1 on any failure, so
     * retryCount 2 allows up to three sends. The read timeout is recv_length * 16 s (8 bytes gives
     * 128000 ms). A non-OK first byte is reported as MSG_COMMTIMEOUT_DATA. crc_check 1 uses
     * validCRC, 2 uses validCRCNew and any other value skips the check. A passing reply is
     * appended to the result, followed by the item's delay.
     */
    public CommandResult cycleUpdate200(CommandResult commandResult, UpdateItem insBox, int retryCount, int tmpInt, boolean only20Length) {
        try {
            int receiveLength;
            //清空蓝牙buffer，防止未置空的数据
            connection.resetReceiveBuffer();
            // G106RS with only20Length uses sendDataAll (CRC added); without it, writeData sends
            // the bytes unchanged. Other models use sendDataLength20 (CRC added) or
            // writeDataLength20 without a CRC.
            if (model == StimulatorConst.MODEL_G106RS) {
                if (only20Length) {
                    sendDataAll(insBox.getIns_content(), insBox.getIns_content().length);
                } else {
                    connection.writeData(insBox.getIns_content());
                }
            } else {
                if (only20Length) {
                    sendDataLength20(insBox.getIns_content(), insBox.getIns_content().length);
                } else {
                    connection.writeDataLength20(insBox.getIns_content(), insBox.getIns_content().length, remoteBleService.getSleepTime());
                }
            }
            int iLen2 = insBox.getRecv_length();
            byte[] ackDataUpd = new byte[iLen2];
            receiveLength = connection.readData(ackDataUpd, iLen2, insBox.getRecv_length() * 16 * 1000);
            if (receiveLength < iLen2) {
                if (retryCount > 0) {
                    return this.cycleUpdate200(commandResult, insBox, retryCount - 1, tmpInt, only20Length);
                }
                mLogStorePrinter.putEvent("IPG_update-index:" + tmpInt + "\n指令：" + JsonTools.toString(insBox) + "\n返回：" + JsonTools.toString(ackDataUpd) + "\n异常：MSG_COMMTIMEOUT_DATA", LogConst.warning, "");
                throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA);
            }
            // 读到的数据是否正确
            if (ackDataUpd[0] != COM_OK) {
                if (retryCount > 0) {
                    return this.cycleUpdate200(commandResult, insBox, retryCount - 1, tmpInt, only20Length);
                }
                mLogStorePrinter.putEvent("IPG_update-index:" + tmpInt + "\n指令：" + JsonTools.toString(insBox) + "\n返回：" + JsonTools.toString(ackDataUpd) + "\n异常：MSG_RESPONSE_CODE_ERROR", LogConst.warning, "");
                throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA);
            }
            //如果需要进行校验
            if (insBox.getCrc_check() != 0 && iLen2 != 0) {
                if (insBox.getCrc_check() == 1) {
                    if (!MyAPIs.validCRC(ackDataUpd, iLen2)) {
                        if (retryCount > 0) {
                            return this.cycleUpdate200(commandResult, insBox, retryCount - 1, tmpInt, only20Length);
                        }
                        mLogStorePrinter.putEvent("IPG_update-index:" + tmpInt + "\n指令：" + JsonTools.toString(insBox) + "\n返回：" + JsonTools.toString(ackDataUpd) + "\n异常：MSG_COMMTIMEOUT_CRC", LogConst.warning, "");
                        throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_CRC);
                    }
                } else if (insBox.getCrc_check() == 2) {
                    if (!MyAPIs.validCRCNew(ackDataUpd)) {
                        if (retryCount > 0) {
                            return this.cycleUpdate200(commandResult, insBox, retryCount - 1, tmpInt, only20Length);
                        }
                        mLogStorePrinter.putEvent("IPG_update-index:" + tmpInt + "\n指令：" + JsonTools.toString(insBox) + "\n返回：" + JsonTools.toString(ackDataUpd) + "\n异常：MSG_COMMTIMEOUT_CRC", LogConst.warning, "");
                        throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_CRC);
                    }
                }
            }
            commandResult.getCommandResult().add(ackDataUpd);
            sleep(insBox.getDelay());
        } catch (ProtocolException e) {
            commandResult.setProtocolException(e);
        }
        return commandResult;
    }

    /**
     * Sends a prebuilt 300 group frame with its CRC and waits ins_total_timeout * 200 + 5000 ms.
     * The reply must be full length, start with two COM_OK bytes (the 0x8181 that parseResult300
     * accepts) and pass CRC; each failure is retried recursively while retries remain. The retry
     * log numbers attempts from the configured count: ins_retry 3 and retryCount 3 logs attempt 1.
     */
    private CommandResult cycleUpdate300(CommandResult commandResult, ItemInsBody insBox, int retryCount, int tmpInt) {
        try {
            int receiveLength;
            //清空蓝牙buffer，防止未置空的数据
            connection.resetReceiveBuffer();
            int iLen3 = insBox.getIns_recv_length();
            byte[] ackDataUpd = new byte[iLen3];
            sendDataLength20(insBox.getIns_array(), insBox.getIns_array().length);
            int countTime = insBox.getIns_total_timeout() * 200 + 5 * 1000;
            receiveLength = connection.readData(ackDataUpd, iLen3, countTime, false);
            if (receiveLength < iLen3) {
                if (retryCount > 0) {
                    LogUtils.log("ins_retry第" + ((insBox.getIns_retry() - retryCount) + 1));
                    return cycleUpdate300(commandResult, insBox, retryCount - 1, tmpInt);
                }
                mLogStorePrinter.putEvent("IPG_update-index:" + tmpInt + "\n指令：" + JsonTools.toString(insBox) + "\n返回：" + JsonTools.toString(ackDataUpd) + "\n异常：MSG_COMMTIMEOUT_DATA", LogConst.warning, "");
                throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA);
            }
            // 读到的数据是否正确
            if (ackDataUpd[0] != COM_OK || ackDataUpd[1] != COM_OK) {
                if (retryCount > 0) {
                    LogUtils.log("ins_retry第" + ((insBox.getIns_retry() - retryCount) + 1));
                    return cycleUpdate300(commandResult, insBox, retryCount - 1, tmpInt);
                }
                mLogStorePrinter.putEvent("IPG_update-index:" + tmpInt + "\n指令：" + JsonTools.toString(insBox) + "\n返回：" + JsonTools.toString(ackDataUpd) + "\n异常：MSG_CRESPONSE_CODE_ERROR", LogConst.warning, "");
                throw new ProtocolException(ProtocolEvent.MSG_RESPONSE_CODE_ERROR);
            } else {
                if (!MyAPIs.validCRC(ackDataUpd, iLen3)) {
                    if (retryCount > 0) {
                        LogUtils.log("ins_retry第" + ((insBox.getIns_retry() - retryCount) + 1));
                        return cycleUpdate300(commandResult, insBox, retryCount - 1, tmpInt);
                    }
                    mLogStorePrinter.putEvent("IPG_update-index:" + tmpInt + "\n指令：" + JsonTools.toString(insBox) + "\n返回：" + JsonTools.toString(ackDataUpd) + "\n异常：MSG_COMMTIMEOUT_CRC", LogConst.warning, "");
                    throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_CRC);
                }
                commandResult.getCommandResult().add(ackDataUpd);
            }
        } catch (ProtocolException e) {
            commandResult.setProtocolException(e);
        }
        return commandResult;
    }

    /**
     * Sends update items from nBeginIndex and needs runFlg (checkSuspend). Each reply is stored at
     * the item's own index, appended if the list is shorter and overwritten otherwise, so a rerun
     * replaces earlier replies. Length, CRC and other_check failures go to retryInstruction, which
     * may call this method again from another index, and its result is returned.
     */
    public CommandResult run(List<UpdateItem> insBox, int nBeginIndex, CommandResult commandResult) {
        LogUtils.log("-------------------------------------\n【编程开始】\n-------------------------------------");
        long nTimeOut = System.currentTimeMillis() + TIME_OUT;
        int iTmp = nBeginIndex;
        try {
            checkSuspend(nTimeOut);
            for (iTmp = nBeginIndex; iTmp < insBox.size(); iTmp++) {
                for (ECGProportionListener listener : listenerList) {
                    // Progress uses the index before the item is sent, so the first item reports 0
                    // and 1.
                    listener.onUpdate(iTmp * 1.0f / insBox.size(), iTmp + 1);
                }
                int receiveLength;

                UpdateItem anInsBox = insBox.get(iTmp);
                //清空蓝牙buffer，防止未置空的数据
                connection.resetReceiveBuffer();
                // sendDataNew adds no CRC, so each item's content must already carry its CRC.
                sendDataNew(anInsBox.getContent(), anInsBox.getLength());
                int iLen2 = anInsBox.getRecv_length();
                byte[] ackDataUpd = new byte[iLen2];
                receiveLength = connection.readData(ackDataUpd, iLen2, anInsBox.getRecv_length() * 16 * 1000);
                if (commandResult.getCommandResult().size() < iTmp + 1) {
                    commandResult.getCommandResult().add(ackDataUpd);
                } else {
                    commandResult.getCommandResult().set(iTmp, ackDataUpd);
                }
                if (receiveLength < iLen2) {
                    postLog("更新过程中失败的指令index:" + iTmp + "\n指令：" + JsonTools.toString(insBox.get(iTmp)) + "\n返回：" + JsonTools.toString(ackDataUpd) + "\n异常：MSG_COMMTIMEOUT_DATA");
                    throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA);
                }
                if (anInsBox.getCrc_check() != 0) {
                    if (iLen2 != 0) {
                        if (anInsBox.getCrc_check() == 1) {
                            if (!MyAPIs.validCRC(ackDataUpd, iLen2)) {
                                postLog("更新过程中失败的指令index:" + iTmp + "\n指令：" + JsonTools.toString(insBox.get(iTmp)) + "\n返回：" + JsonTools.toString(ackDataUpd) + "\n异常：MSG_COMMTIMEOUT_CRC");
                                throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_CRC);
                            }
                        } else if (anInsBox.getCrc_check() == 2) {
                            if (!MyAPIs.validCRCNew(ackDataUpd)) {
                                postLog("更新过程中失败的指令index:" + iTmp + "\n指令：" + JsonTools.toString(insBox.get(iTmp)) + "\n返回：" + JsonTools.toString(ackDataUpd) + "\n异常：MSG_COMMTIMEOUT_CRC");
                                throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_CRC);
                            }
                        }
                    }
                }

                if (anInsBox.getOther_check() != null && !anInsBox.getOther_check().isEmpty()) {
                    for (OtherCheckItem item : anInsBox.getOther_check()) {
                        // Each extra check compares the unsigned reply byte at the given offset
                        // with the expected value.
                        if ((ackDataUpd[item.getOffset()] & 0xFF) != item.getValue()) {
                            postLog("更新过程中失败的指令index:" + iTmp + "\n指令：" + JsonTools.toString(insBox.get(iTmp)) + "\n返回：" + JsonTools.toString(ackDataUpd) + "\n异常：OTHER_CHECK_ERROR");
                            throw new ProtocolException(ProtocolEvent.OTHER_CHECK_ERROR);
                        }
                    }
                }

                sleep(anInsBox.getDelay());
            }
        } catch (ProtocolException e) {
            commandResult = retryInstruction(e, insBox, iTmp, commandResult);
        } catch (Exception e) {
            commandResult = retryInstruction(new ProtocolException(ProtocolEvent.MSG_ERROR), insBox, iTmp, commandResult);
        } finally {
            return commandResult;
        }
    }

    /**
     * Retry policy for a failing update item. No retry happens when restart_index is outside the
     * list. With retries left on the item, its retry_cnt is decreased and the run resumes at the
     * same index. Otherwise, if the item at restart_index still has restart_cnt, that count is
     * decreased and the run resumes at restart_index - 1 (not below 0). Example: item 5 fails with
     * retry_cnt 0, restart_index 3 and restart_cnt 2 leaves restart_cnt 1 and resumes at 2. The
     * counts live on the items, so the recursion uses them up.
     */
    private CommandResult retryInstruction(ProtocolException protocolException, List<UpdateItem> insBox, int iTmp, CommandResult commandResult) {
        UpdateItem anInsBox = insBox.get(iTmp);
        int ins_retry = anInsBox.getRetry_cnt();
        if (anInsBox.getRestart_index() < 0 || anInsBox.getRestart_index() >= insBox.size()) {
            commandResult.setProtocolException(protocolException);
            return commandResult;
        } else {
            int group_retry = insBox.get(anInsBox.getRestart_index()).getRestart_cnt();
            if (group_retry != 0 || ins_retry != 0) {
                if (ins_retry == 0) {//指令重试次数用尽后，从restart_index处重新开始
                    commandResult.setProtocolException(null);
                    insBox.get(anInsBox.getRestart_index()).setRestart_cnt(group_retry - 1);
                    return run(insBox, Math.max(anInsBox.getRestart_index() - 1, 0), commandResult);
                } else {
                    commandResult.setProtocolException(null);
                    anInsBox.setRetry_cnt(ins_retry - 1);
                    return run(insBox, iTmp, commandResult);
                }
            } else {
                commandResult.setProtocolException(protocolException);
                return commandResult;
            }
        }
    }

    /**
     * Resumes a sequence of acquisition groups at group iTmp, entry nTmp, checking link and
     * deadline first. Replies go into one flat result list whose position counts entries across
     * groups. Any failure hands over to the Acquisition retryInstruction and returns what it gives
     * back. After a group finishes, nTmp becomes 0 so the next group starts at its first entry.
     */
    public CommandResult run(List<Acquisition_ins> insBox, int iTmp, int nTmp, CommandResult commandResult) {
        LogUtils.log("-------------------------------------\n【编程开始】\n-------------------------------------");
        long nTimeOut = System.currentTimeMillis() + TIME_OUT;
        checkSuspendNew(nTimeOut);
        int mResultIndex = 0;
        //统计之前各组已执行的指令数
        for (int i = 0; i < iTmp; i++) {
            Acquisition_ins anInsBox = insBox.get(i);
            for (int ii = 0; ii < anInsBox.getSequence_body().size(); ii++) {
                mResultIndex += 1;
            }
        }
        mResultIndex = mResultIndex + nTmp;
        int ins_box_index = 0;
        int mStartIndex = 0;
        while (iTmp < insBox.size()) {
            for (ECGProportionListener listener : listenerList) {
                listener.onUpdate(iTmp * 1.0f / insBox.size(), iTmp + 1);
            }
            int receiveLength;
            Acquisition_ins anInsBox = insBox.get(iTmp);//主下标
            ins_box_index = nTmp;//指令所在下标
            for (int index = ins_box_index; index < anInsBox.getSequence_body().size(); index++) {
                mStartIndex = index;
                connection.resetReceiveBuffer();
                mResultIndex += 1;
                try {
                    Sequence_body ins = anInsBox.getSequence_body().get(index);
                    sendDataNew(ins.getIns_content(), ins.getIns_content().length);
                    LogUtils.log("currentIndex" + iTmp + "  mStartIndex" + mStartIndex + "  mResultIndex" + mResultIndex);
                    int iLen2 = ins.getRecv_length();
                    byte[] ackDataUpd = new byte[iLen2];
                    receiveLength = connection.readData(ackDataUpd, iLen2, ins.getRecv_length() * 16 * 1000);
                    // Slots already filled by an earlier pass are overwritten, so a rerun does not
                    // grow the list.
                    if (commandResult.getCommandResult().size() < mResultIndex) {
                        commandResult.getCommandResult().add(ackDataUpd);
                    } else {
                        commandResult.getCommandResult().set(mResultIndex - 1, ackDataUpd);
                    }
                    if (receiveLength < iLen2) {
                        throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA);
                    }
                    if (ins.getCrc_check() != 0) {
                        if (iLen2 != 0) {
                            if (ins.getCrc_check() == 1) {
                                if (!MyAPIs.validCRC(ackDataUpd, iLen2)) {
                                    throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_CRC);
                                }
                            } else if (ins.getCrc_check() == 2) {
                                if (!MyAPIs.validCRCNew(ackDataUpd)) {
                                    throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_CRC);
                                }
                            }
                        }
                    }
                } catch (ProtocolException e) {
                    commandResult = retryInstruction(e, insBox, iTmp, mStartIndex, commandResult);
                    return commandResult;
                } catch (Exception e) {
                    commandResult = retryInstruction(new ProtocolException(ProtocolEvent.MSG_ERROR), insBox, iTmp, mStartIndex, commandResult);
                    return commandResult;
                }

                // Set to 0 after the last entry so that nTmp points at the start of the next
                // group.
                if (index == anInsBox.getSequence_body().size() - 1) {
                    ins_box_index = 0;
                } else ins_box_index = index + 1;
                Sequence_body insResult = anInsBox.getSequence_body().get(index);
                sleep(insResult.getDelay());
            }

            // Pause after each group in 100 ms units.
            sleep(anInsBox.getDelay() * 100);
            iTmp += 1;
            nTmp = ins_box_index;
        }

        return commandResult;
    }

    /**
     * Same policy as the UpdateItem variant, but the group budget is the retry_cnt of the group at
     * restart_index. With retries left on the failing entry, that entry's retry_cnt is decreased
     * and the run resumes at the same group and entry. Otherwise the group budget is decreased and
     * the run restarts at group restart_index - 1 (not below 0), entry 0.
     */
    private CommandResult retryInstruction(ProtocolException protocolException,List<Acquisition_ins> insBox,int iTmp, int mStartIndex, CommandResult commandResult){
        Acquisition_ins anInsBox = insBox.get(iTmp);
        Sequence_body ins = anInsBox.getSequence_body().get(mStartIndex);
        int ins_retry = ins.getRetry_cnt();
        if (anInsBox.getRestart_index() < 0 || anInsBox.getRestart_index() >= insBox.size()) {
            commandResult.setProtocolException(protocolException);
            return commandResult;
        }else{
            int group_retry=insBox.get(anInsBox.getRestart_index()).getRetry_cnt();
            if(group_retry!=0||ins_retry!=0){
                if (ins_retry==0){   //指令重试次数用尽后，从restart_index处重新开始
                    insBox.get(anInsBox.getRestart_index()).setRetry_cnt(group_retry-1);
                    commandResult=run(insBox,Math.max(anInsBox.getRestart_index()-1,0),0,commandResult);
                    return commandResult;
                }else{
                    commandResult.setProtocolException(null);
                    ins.setRetry_cnt(ins_retry-1);
                    commandResult=run(insBox,iTmp,mStartIndex,commandResult);
                    return commandResult;
                }
            }else{
                commandResult.setProtocolException(protocolException);
                return commandResult;
            }
        }
    }

    /**
     * Asks the link to start heart data, waits 10 s, then returns the link's result once it
     * reports finished; otherwise it calls itself and waits another 10 s, adding a nested call
     * each round. Every exception, including a dropped stimulator link, becomes
     * MSG_COMMTIMEOUT_DATA in cr.
     */
    public CommandResult getData(CommandResult cr) {
        try {
            connection.setStartHeartData();
            sleep(1000 * 10);
            if (remoteBleService == null || !remoteBleService.isConnected()) {
                throw new ProtocolException(ProtocolEvent.MSG_CONNECT_FAIL);
            }
            if (!connection.isHaveFinished()) {
                cr = getData(cr);
            } else {
                cr = connection.getCommandResult();
            }
        } catch (Exception e) {
            cr.setProtocolException(new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA));
        }
        return cr;
    }

    /**
     * Checks only the link and the deadline; unlike checkSuspend it ignores runFlg and reports any
     * lost link as MSG_CONNECT_FAIL.
     */
    private void checkSuspendNew(long nTimeOut) throws ProtocolException {
        if (connection == null || !connection.isConnected()) {
            throw new ProtocolException(ProtocolEvent.MSG_CONNECT_FAIL);
        }
        if (System.currentTimeMillis() > nTimeOut) {
            throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT);
        }

    }

    //连续数据接收回调
    public interface DataContinuousReceiver {

        @interface Status {
            int stop = 1;
            int reading = 2;
        }

        boolean isStop();

        void onReceive(byte[] data, int length);
    }

    public void registerProportionListener(ECGProportionListener ecgProportionListener) {
        listenerList.add(ecgProportionListener);
    }

    public void removeProportionListener(ECGProportionListener ecgProportionListener) {
        listenerList.remove(ecgProportionListener);
    }

    /**
     * Enables notifications for the characteristic and stores the listener under the
     * characteristic UUID string. It does nothing before onStartCommand has set remoteBleService,
     * and closePulser wipes both maps.
     */
    public void registerCharacteristicAndNotifyListener(UUID serviceUUID, UUID charUUID, CharacteristicChangeListener characteristicChangeListener) {
        if (remoteBleService == null) {
            return;
        }
        remoteBleService.registerCharacteristicNotification(serviceUUID, charUUID);
        remoteBleService.registerCharacteristicChangeListener(charUUID.toString(), characteristicChangeListener);
    }

    /**
     * Removes the notification and the listener stored under the same UUID string key used at
     * registration.
     */
    public void unregisterCharacteristicAndNotifyListener(UUID charUUID) {
        if (remoteBleService == null) {
            return;
        }
        remoteBleService.unregisterCharacteristicNotification(charUUID);
        remoteBleService.unregisterCharacteristicChangeListener(charUUID.toString());
    }

    /**
     * Returns null before onStartCommand has set remoteBleService.
     */
    public BluetoothGattCharacteristic getCharacteristic(UUID serviceUUID, UUID charUUID) {
        if (remoteBleService == null) {
            return null;
        }
        return remoteBleService.getCharacteristic(serviceUUID, charUUID);
    }

    public RemoteBleService getRemoteBleService() {
        return remoteBleService;
    }

    /**
     * Disconnects with the same code as closePulser but keeps the listener maps and IPGAddress.
     */
    public void disconnectPulser() {
        if (remoteBleService != null) {
            postLog("主动断连刺激器");
            remoteBleService.disconnect(3);
        }
    }

    /**
     * Prefixes each message with the device type: the serial prefix for the current model while
     * the stimulator link is active, and the controller label otherwise. It writes to the log and
     * also stores the message as a warning event under the IpgDiagnostics tag.
     */
    protected void postLog(String value) {
        LogUtils.log(value);
        String message = "当前设备类型：";
        if (isPulserConnected()) {
            message += StimulatorConst.SERIAL_PREFIX.get(model);
        } else {
            message += "患者控制器";
        }
        LogStorePrinter.getInstance().putEvent(message + "," + value, LogConst.warning, "IpgDiagnostics");
    }

    /**
     * Reflects only the latest startSafeAuth attempt, which sets the flag back to false at its
     * start.
     */
    public boolean isBondStatus() {
        return bondStatus;
    }
}
