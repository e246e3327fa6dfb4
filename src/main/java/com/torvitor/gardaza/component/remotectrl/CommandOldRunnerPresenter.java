/*
 * Runs one remote-control command received as a Telecommand against an external controller and an
 * implant pulse generator (IPG) over Bluetooth, then reports the outcome through MQTT. run first
 * waits for the shared CommandService to start, then checks the controller address, Bluetooth,
 * location and permissions. It then either performs a handshake or connects as needed and forwards
 * the command's InstructionBox list. Every path ends in sendResponse or doError, and both of these
 * go through writeResultBack. That call publishes a TeleResult and clears executeFlg, which run
 * also clears in its finally block.
 */
package com.torvitor.gardaza.component.remotectrl;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.google.gson.reflect.TypeToken;
import com.torvitor.brasavel.bluetooth.BluetoothService;
import com.torvitor.brasavel.bluetooth.BluetoothState;
import com.torvitor.brasavel.bluetooth.CommandResult;
import com.torvitor.brasavel.bluetooth.CommandService;
import com.torvitor.brasavel.bluetooth.ProtocolEvent;
import com.torvitor.brasavel.bluetooth.ProtocolException;
import com.torvitor.brasavel.bluetooth.ProtocolFactory;
import com.torvitor.brasavel.business.ExtraInfo;
import com.torvitor.brasavel.business.InstructionBox;
import com.torvitor.brasavel.business.RemoteResultError;
import com.torvitor.brasavel.business.TeleResult;
import com.torvitor.brasavel.business.Telecommand;
import com.torvitor.brasavel.commond.CommandType;
import com.torvitor.brasavel.mq.Message;
import com.torvitor.brasavel.mq.MqttConnection;
import com.torvitor.brasavel.mq.Singleton;
import com.torvitor.brasavel.utils.CommunicationBusinessType;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.base_common.utils.SystemTools;
import com.torvitor.pins_android_log.log.LogUtils;
import com.torvitor.pins_android_log.logFile.LogStorePrinter;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.database.GreenDaoManager;
import com.torvitor.gardaza.database.model.ParamBackup;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.BluetoothUtils;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.EasyToCallUtilsKt;
import com.torvitor.gardaza.utils.ThreadUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.pins_android_log.config.LogConst;
import com.torvitor.utils.JsonTools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

public class CommandOldRunnerPresenter {

    /**
     * Held weakly so that the presenter does not keep the activity alive. Each UI message and
     * Context lookup goes through get().
     */
    WeakReference<CommandOldVideoActivity> activityReference;
    /**
     * Cleared at the end of run and by every reporting path (doError, writeResultBack,
     * writeResultBackExtraInfo).
     */
    AtomicBoolean executeFlg = new AtomicBoolean(false);// 是否开始执行
    Telecommand telecommand;
    AtomicBoolean doctorConnected = new AtomicBoolean(false);
    MqttConnection mqtt = Singleton.getMqttConnection();
    BluetoothService bluetoothService;
    CommandService commandService = null;
    /**
     * Set to false after the first Telemetry result is backed up, so that saveTelemetry stores at
     * most one backup per presenter instance.
     */
    boolean isFirstTele = true;
    LogStorePrinter mLogStorePrinter = LogStorePrinter.getInstance();
    /**
     * Serialized as the result payload by the early-exit errors and by those error codes whose
     * remote result is not attached.
     */
    List<byte[]> byteResult = new ArrayList<>();
    /**
     * Starts ProtocolFactory.init on a separate thread so that the constructor returns at once.
     * run does not wait for that initialization.
     */
    public CommandOldRunnerPresenter(CommandOldVideoActivity activity) {
        ThreadUtils.runOnNewThread(new Runnable() {
            @Override
            public void run() {
                ProtocolFactory.init();
            }
        });
        activityReference = new WeakReference<>(activity);
    }

    /**
     * Runs one command. It reports each failure through doError and returns early. Otherwise it
     * builds a CommandResult and hands it to sendResponse. Exceptions thrown inside the body are
     * stored in commandResult before the throw, so the catch block can report them.
     */
    public void run(final Telecommand tel) {
        telecommand = tel;
        // Starts CommandService. The loop below depends on CommandService.instance and its
        // bluetoothService being filled in once the service is up.
        ComponentUtils.startService(activityReference.get(), CommandService.class);

        //循环等待共享对象BluetoothService和commandService建立
        while (CommandService.instance == null || CommandService.instance.bluetoothService == null) {
            ThreadUtils.sleep(200);
        }
        commandService = CommandService.instance;
        commandService.begin();

        ExtraInfo extraInfo = new ExtraInfo();
        // With no stored controller MAC there is nothing to connect to, so the command fails at
        // once with code 111.
        if (StringUtils.isBlank(BluetoothUtils.getControllerMac())) {
            doError(tel, 111, R.string.error_111, JsonTools.toString(byteResult),JsonTools.toString(extraInfo));
            return;
        }
        // Each environment check below reports code 112. It sets PermissionType to tell the cases
        // apart: 1 when Bluetooth is off, 3 when location is off, 2 for the Android 12 Bluetooth
        // permission, and 4 for the location permissions on older systems.
        if (!BluetoothUtils.isBluetoothEnabled(activityReference.get())) {
            extraInfo.PermissionType = 1;
            doError(tel, 112, R.string.error_112, JsonTools.toString(byteResult),JsonTools.toString(extraInfo));
            return;
        }

        if(!SystemTools.isLocationOpen(activityReference.get())){
            extraInfo.PermissionType = 3;
            doError(tel, 112, R.string.error_112, JsonTools.toString(byteResult),JsonTools.toString(extraInfo));
            return;
        }

        if(EasyToCallUtilsKt.isAndroid12()){
            if(!EasyToCallUtilsKt.haveBluetoothPermission(activityReference.get())){
                extraInfo.PermissionType= 2;
                doError(tel, 112, R.string.error_112, JsonTools.toString(byteResult),JsonTools.toString(extraInfo));
                return;
            }
        }else{
            // Below Android 12, both the coarse and the fine location permission must be granted.
            // If either one is missing, the command fails.
            if (ActivityCompat.checkSelfPermission(activityReference.get(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(activityReference.get(), Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED){
                extraInfo.PermissionType = 4;
                doError(tel, 112, R.string.error_112, JsonTools.toString(byteResult),JsonTools.toString(extraInfo));
                return;
            }
        }

        // Filled by each branch. On every error path this object receives the ProtocolException
        // before the throw, so the catch block can pass it to sendResponse.
        CommandResult commandResult = new CommandResult();
        try {
            LogUtils.log("远程：握手指令"+tel.Commandtype);
            // A HandShake command builds the whole link: controller, then IPG model, then the
            // Bluetooth IPG connection and its handshake. Every other command assumes a pulser is
            // already cached from an earlier handshake.
            if(CommandType.HandShake.name().equals(tel.Commandtype)) {
                //防止IPG处于连接状态
                if(commandService.isPulserConnected()){
                    LogUtils.log("IPG处于连接状态，先断连");
                    commandService.disconnectPulser();
                }

                //1.判断控制器连接状态，未连接去连接并发密码指令
                LogUtils.log("判断控制器连接状态，未连接去连接并发密码指令");
                boolean connect =  connectController(tel);
                // connectController has already reported the failure through doError, so run
                // returns without calling sendResponse.
                if(!connect)
                    return;

                //2.获取IPG型号信息
                commandResult = getIPGModel(tel);
                if(commandResult.doneError()) {
                    throw commandResult.getProtocolException();
                }else{
                    //3.如果是蓝牙IPG，去连接IPG并握手
                    if(commandService.isPulserConnectable()){
                        LogUtils.log("蓝牙IPG型号，去连接");
                        BluetoothState   blueState = commandService.autoBuildConnect();
                        if(!commandService.isPulserConnected()){
                            // Picks the failure event in this order. A failed open-Bluetooth
                            // result takes its own event first. Otherwise the three auth or
                            // pairing states map to MSG_PULSER_AUTH_FAIL, and any other state maps
                            // to MSG_CONNECT_PULSER_FAIL.
                            if(commandService.getOpenBluetoothCommandResult()!=null &&commandService.getOpenBluetoothCommandResult().doneError()){
                                commandResult.setProtocolException(new ProtocolException(commandService.getOpenBluetoothCommandResult().getProtocolEvent()));
                            }else{
                                if(blueState==BluetoothState.PULSER_AUTH_ERROR||blueState==BluetoothState.PULSER_AUTH_TIMEOUT||blueState==BluetoothState.PULSER_PAIR_ERROR){
                                    commandResult.setProtocolException(new ProtocolException(ProtocolEvent.MSG_PULSER_AUTH_FAIL));
                                }else{
                                    commandResult.setProtocolException(new ProtocolException(ProtocolEvent.MSG_CONNECT_PULSER_FAIL));
                                }
                            }
                            postLog("远程执行指令：异常刺激器蓝牙连接失败");
                            throw commandResult.getProtocolException();
                        }else{
                            //蓝牙IPG也需要发握手
                            try {
                                commandService.handshake();
                            } catch (Exception e) {
                                // Any non-protocol exception is logged and turned into MSG_ERROR,
                                // so the outer catch, which handles only ProtocolException, still
                                // reports it.
                                if(e instanceof ProtocolException){
                                    commandResult.setProtocolException((ProtocolException)e);
                                }else{
                                    LogUtils.e(e.getMessage(),e);
                                    commandResult.setProtocolException(new ProtocolException(ProtocolEvent.MSG_ERROR));
                                }
                                throw commandResult.getProtocolException();
                            }
                        }
                    }
                }
            }else if(commandService.loadCurrentPulser()!=null){
                //非握手指令，发指令前判断IPG是否处于连接状态
               if(commandService.isPulserConnectable()){
                    // 1.连接IPG
                    if(StringUtils.isBlank(commandService.IPGAddress)){
                        //刺激器mac地址为空，返回异常刺激器连接失败 -> MSG_NO_IPG_INFO
                        commandResult.setProtocolException(new ProtocolException(ProtocolEvent.MSG_NO_IPG_INFO));
                        postLog("远程执行指令：刺激器mac地址为空->"+commandResult.getProtocolException().toString());
                        throw commandResult.getProtocolException();
                    }
                    if(!commandService.isPulserConnected()) {
                        LogUtils.log("蓝牙IPG处于断连状态，去重新连接");

                        // Tries one reconnect to the stored address. If the pulser is still not
                        // connected afterwards, the command fails with MSG_CONNECT_PULSER_FAIL,
                        // which maps to code 108.
                        commandService.connectPulser(commandService.IPGAddress);
                        if (!commandService.isPulserConnected()) {
                            commandResult.setProtocolException(new ProtocolException(ProtocolEvent.MSG_CONNECT_PULSER_FAIL));
                            postLog("远程执行指令：刺激器蓝牙连接失败");
                            throw commandResult.getProtocolException();
                        }
                   }
                   // 拿到发送的json数据，内有蓝牙指令
                   List<InstructionBox> list = JsonTools.fromJson(tel.Parameter, new TypeToken<List<InstructionBox>>() {});
                   // 发送蓝牙指令
                   commandResult = commandService.run(list);

               }else{
                   //无蓝牙IPG，先判断控制器蓝牙连接状态，未连接去连接,之后走控制器指令
                   LogUtils.log("无蓝牙IPG");
                   // If the controller link has dropped, it is rebuilt here. A freshly connected
                   // controller needs its IPG model read again before any instructions are sent.
                   if(!commandService.bluetoothService.isConnected()){
                       LogUtils.log("控制器连接未连接，去连接");
                       boolean connect =  connectController(tel);
                       if(!connect)
                           return;
                       //新连接的控制器，非握手指令也先获取IPG型号
                       LogUtils.log("控制器首次握手获取IPG型号");
                       commandResult = getIPGModel(tel);
                       if(commandResult.doneError()) {
                           throw commandResult.getProtocolException();
                       }

                   }
                   // 拿到发送的json数据，内有蓝牙指令
                   List<InstructionBox> list = JsonTools.fromJson(tel.Parameter, new TypeToken<List<InstructionBox>>() {});
                    // 发送蓝牙指令
                   commandResult = commandService.run(list);
               }
            }else{
                //缓存的刺激器信息为空
                commandResult.setProtocolException(new ProtocolException(ProtocolEvent.MSG_NO_IPG_INFO));
                postLog("远程执行指令：->缓存的刺激器信息为空"+commandResult.getProtocolException().toString());
                throw commandResult.getProtocolException();
            }
            sendResponse(commandResult);
        } catch (ProtocolException e) {
            LogUtils.log("给PC端上传异常的信息");
            // Reports the stored exception. At this point commandResult carries the event that
            // sendResponse maps to an error code.
            sendResponse(commandResult);
        } finally {
            // Runs on success, on a caught ProtocolException and after the early returns inside
            // the try. It does not run for the returns before the try, but those go through
            // doError, which clears the flag itself.
            executeFlg.set(false);
        }
    }


    /**
     * Connects the controller through connectPPM. Any state other than CONNECT_SUCCESS is reported
     * as a failure with CommDeviceType 1: code 101 for CONNECT_FOBBID and code 100 for every other
     * state. The method then returns false so that the caller stops.
     */
    private boolean connectController(Telecommand tel){
        ExtraInfo extraInfo = new ExtraInfo();
        BluetoothState  connState = commandService.connectPPM();
        if (connState != BluetoothState.CONNECT_SUCCESS) {
            extraInfo.CommDeviceType = 1;
            if (BluetoothState.CONNECT_FOBBID == connState) {
                doError(tel, 101, R.string.error_101, JsonTools.toString(byteResult),JsonTools.toString(extraInfo));
                postLog("体外设备连接失败：" + tel.Commandtype +"\n"+activityReference.get().getString(R.string.error_101));
            } else {
                doError(tel, 100, R.string.error_100,JsonTools.toString(byteResult),JsonTools.toString(extraInfo));
                postLog("体外设备连接失败：" + tel.Commandtype +"\n"+activityReference.get().getString(R.string.error_100));
            }
            return false;

        } else {
            //获取体外设备连接模式
            int model = commandService.bluetoothService.getUserControllerType();
            // Only logs the controller type for the values 0, 1 and 2. Any other value is
            // connected just the same, with nothing logged.
            switch (model) {
                case 0:
                    postLog("控制器类型：ok100");
                    break;
                case 1:
                    postLog("控制器类型：ok200");
                    break;
                case 2:
                    postLog("控制器类型：ok300");
                    break;
            }
            return true;
        }
    }


    //握手指令，连接控制器后，获取IPG型号
    private CommandResult getIPGModel(Telecommand telecommand){
        long start=System.currentTimeMillis();
        CommandResult result=null;
        try{
            result = commandService.handshakeFirst(CommunicationBusinessType.remote_control);
            postLog("握手指令->"+telecommand.Commandtype + "\n"+  JsonTools.toString(commandService.getHandShankData()));
            // A failed handshake returns at once, so the model lookup below runs only after a
            // handshake without error.
            if (result.doneError()) {
                postLog("握手异常->"+telecommand.Commandtype + "\n" +result.getProtocolException().toString()) ;
                return result;
            }else{
                postLog("握手结果->"+telecommand.Commandtype + "\n" +JsonTools.toString(result.getResultZip())) ;
            }
            // 2. 获取IPG型号
            postLog("刺激器型号：" + commandService.getModel());
            // A null current pulser means the reported model is not supported. The result gets
            // MSG_UNKNOWN_MODEL, which sendResponse maps to code 102 with CommDeviceType 1.
            if(commandService.loadCurrentPulser()==null){
                //不支持的IPG型号，返回IPG型号错误
                result.setProtocolException(new ProtocolException(ProtocolEvent.MSG_UNKNOWN_MODEL));
                postLog("不支持型号IPG->"+telecommand.Commandtype + "\n" + result.getProtocolException().toString());
            }
        }catch (Exception e){
            //异常时返回已得到的结果
            if(result==null){
                result = new CommandResult();
            }
            if(e instanceof ProtocolException){
                result.setProtocolException((ProtocolException)e);
            }else{
                LogUtils.e(e.getMessage(),e);
                result.setProtocolException(new ProtocolException(ProtocolEvent.MSG_ERROR));
            }
        }
        return  result;
    }


    /**
     * Safe to call before run: nothing happens until commandService has been assigned.
     */
    public void removeBind() {
        if (commandService != null) {
            commandService.removeModel();
        }
    }



    /**
     * Turns a CommandResult into an MQTT reply. On success it sends the payload and may back up
     * telemetry. On failure it maps the ProtocolEvent to an error code and a CommDeviceType,
     * attaches the remote error details, and reports through doError.
     */
    private void sendResponse(CommandResult result) {

        if (result.doneSucess()) {
            LogUtils.log("操作成功，开始传输数据");
            activityReference.get().addMsg(R.string.operator_success);
            // A HandShake reply carries the zipped handshake result. Every other command carries
            // the per-instruction command result.
            String responseData = CommandType.HandShake.name().equals(telecommand.Commandtype) ? JsonTools.toJson(result.getResultZip()) : JsonTools.toJson(result.getCommandResult());
            postLog("远程执行指令成功-telecommand:"+JsonTools.toString(telecommand)+"\nresponseData:"+responseData);
            ExtraInfo extraInfo = new ExtraInfo();
            // CommDeviceType is 2 while the pulser link is up and 1 otherwise, even if the
            // controller is not connected.
            if(commandService.isPulserConnected()){
                extraInfo.CommDeviceType =2;
            }else{
                extraInfo.CommDeviceType =1;
            }
            writeResultBack(true, telecommand, 0, responseData,JsonTools.toString(extraInfo));
            saveTelemetry(result);
        } else {
            postLog("CommandExecFaild");
            LogUtils.log("【ERROR】程控指令运行出错 " + result.getProtocolEvent());
            // The event's message resource is shown to the user as-is. The numeric error code
            // below is derived separately.
            int message = result.getProtocolEvent().getMessage();
            int errorCode;
            int connDevice = 0;//当前连接设备

            // Starts from the live link state: 2 for pulser, 1 for controller, 0 for none. Some
            // cases below override it. For example, MSG_COMMTIMEOUT keeps the live value with code
            // 116, while MSG_CONNECT_FAIL forces 0 with code 100.
            if(commandService.isPulserConnected()){
                connDevice = 2;
            }else if(commandService.bluetoothService.isConnected()){
                connDevice = 1;
            }
            switch (result.getProtocolEvent()) {
                case MSG_CONNECT_FAIL:
                    //控制器连接失败
                    errorCode = 100;
                    connDevice = 0;
                    break;
                case MSG_UNKNOWN_MODEL:
                    //未知刺激器型号
                    errorCode = 102;
                    connDevice = 1;
                    break;
                    case MSG_DEVICE_CHANGE:
                    //设备更变（IPG/控制器）
                    errorCode = 106;
                    break;
                // Falls through on purpose: both pulser connection failures report code 108 with
                // CommDeviceType 1.
                case MSG_CONNECT_PULSER_FAIL:
                    //返回蓝牙刺激器故障
                case MSG_PULSER_BLUETOOTH_ERROR://故障IPG蓝牙连接
                    errorCode = 108;
                    connDevice = 1;
                    break;
                case MSG_NO_IPG_INFO:
                    //设备更变，当前未绑定刺激器
                    errorCode = 110;
                    connDevice = 0;
                    break;
                case MSG_CONNECTION_INTERRUPTION:
                    //连接中断
                    errorCode = 114;
                    connDevice = 1;
                    break;
                    case MSG_RESPONSE_CODE_ERROR:// 返回错误
                    errorCode = 113;
                    break;
                case MSG_PULSER_AUTH_FAIL:
                    errorCode = 118;
                    break;
                case MSG_COMMTIMEOUT_CRC:
                    //返回错误
                    errorCode = 115;
                    break;
                // Shares code 114 with MSG_CONNECTION_INTERRUPTION. The two are told apart only by
                // CommDeviceType: 2 here, 1 there.
                case MSG_CONNECTION_INTERRUPTION_IPG:
                    //连接中断
                    errorCode = 114;
                    connDevice = 2;
                    break;
                // Falls through on purpose: both timeout events report code 116 and keep the live
                // device state.
                case MSG_COMMTIMEOUT:
                    //通讯超时
                case MSG_COMMTIMEOUT_DATA:
                    errorCode = 116;
                    break;
                default:
                    //返回错误
                    errorCode = 117;
                    connDevice = 0;
                    break;
            }

            ExtraInfo extraInfo = new ExtraInfo();
            extraInfo.CommDeviceType = connDevice;
            // Holds the last remote error from the service, including the partial result and the
            // failing instruction indexes.
            RemoteResultError error=commandService.getRemoteResultError();
            CommandResult commandResult=error.getCommandResult();
            String resultData="";
            // For codes 100, 110 and 117, or when no remote result exists, byteResult is sent
            // instead. Otherwise the zipped result is preferred, and the plain command result is
            // the fallback when no zip is present.
            if(commandResult!=null&&errorCode!=100&&errorCode!=110&&errorCode!=117)
               resultData= commandResult.getResultZip()!=null?JsonTools.toString(commandResult.getResultZip()):JsonTools.toString( commandResult.getCommandResult());
            else
               resultData=JsonTools.toString(byteResult);
            // An index of -1 or less means no single instruction failed, so both indexes are left
            // out of ExtraInfo.
            if(error.getIns_error_index()>-1){
                extraInfo.ins_error_index=error.getIns_error_index();
                extraInfo.ins_body_error_index=error.getIns_body_error_index();
            }
            doError(telecommand, errorCode, message,resultData ,JsonTools.toString(extraInfo));
            postLog("远程执行指令出错："+result.getProtocolEvent()+"\nerrorCode:"+errorCode+"\ntelecommand:"+JsonTools.toString(telecommand)+"\nresponseData:"+JsonTools.toString(result.getCommandResult()));
        }
    }


    //插入缓存参数
    private void saveTelemetry(CommandResult result) {
        // Any exception during the backup is logged and swallowed, so a storage failure never
        // changes the reply that has already been sent.
        try{
            // Only the first successful Telemetry reply per presenter is stored, keyed by the
            // current pulser model and the saved user id.
            if (CommandType.Telemetry.name().equals(telecommand.Commandtype) && isFirstTele) {
                String mUserId= SpTools.getString("KEY_USER_ID");
                //插入备份
                ParamBackup backup = new ParamBackup(result.getResultZip(), commandService.getModel(), mUserId);
                GreenDaoManager.getSession().insert(backup);
                isFirstTele = false;
            }
        }catch (Exception e){
            LogUtils.e("保存恢复参数",e);
        }
    }

    /**
     * 将结果通过MQTT发送上去
     *
     * ExtraInfo 中的 CommDeviceType 为体外设备状态：
     * 0=未连接, 1=控制器, 2=IPG
     */
    public void writeResultBack(boolean success, Telecommand tele, int errCode, String result,String extraInfo) {
        // Wraps the outcome in a TeleResult. That object is serialized to JSON as MsgString, next
        // to the doctor id and the patient id.
        TeleResult teleResult = new TeleResult();
        teleResult.Success = success;
        // A null command is still reported, with an empty CMDType, so that callers such as doError
        // can send failures without a command.
        if (tele != null) {
            teleResult.CMDType = tele.Commandtype;
        } else {
            teleResult.CMDType = "";
        }
        teleResult.ExtraInfo = extraInfo;//额外的信息
        teleResult.Result = result;//操作结果存储的内容
        teleResult.DeviceSource = 3;//设备来源
        // Device type, command logs and model are filled in only once the service is bound. Before
        // run reaches CommandService, they stay at their defaults.
        if (commandService != null) {
            teleResult.DeviceType= commandService.getConnection().getUserControllerType();//连接设备的类型
            teleResult.LogList=commandService.getCommandLogs();
            teleResult.Model = commandService.getModel();//ipg型号
        }
        teleResult.ErrorCode = errCode;//错误码

        PatientDetail detail = UserUtils.getUserDetail();
        ParamMap map = new ParamMap()
                .addParam("doctorId", Singleton.getCurrentRemoteCtrlDoctor().user_id)
                .addParam("patientId", detail.user_real_id)
                .addParam("MsgString", JsonTools.toString(teleResult));
        Message message = new Message("WriteCommandResult", map);
        // With MQTT down, the result is not queued or retried. It is only logged as a warning and
        // then dropped.
        if (mqtt.isConnected()) {
            mqtt.sendTopNotice(message);
        } else {
            mLogStorePrinter.putEvent("MQTT未连接，发送远程程控结果数据失败", LogConst.warning, "V4RemoteProgram");
        }
        // Clearing the flag here covers the success path, where sendResponse calls this method
        // directly instead of going through doError.
        executeFlg.set(false);
    }

    /**
     * Same reply as writeResultBack, with an extra joinpinsPatientId parameter from UserUtils.
     * Unlike writeResultBack, it reads tele and commandService without null checks, so both must
     * already be set.
     */
    public void writeResultBackExtraInfo(boolean success, Telecommand tele, int errCode, String result,String extraInfo) {
        TeleResult teleResult = new TeleResult();
        teleResult.Success = success;
        teleResult.CMDType=tele.Commandtype;
        teleResult.Result = result;
        teleResult.DeviceSource=3;
        teleResult.DeviceType=commandService.getConnection().getUserControllerType();
        teleResult.Model = commandService.getModel();
        teleResult.ErrorCode = errCode;
        teleResult.LogList=commandService.getCommandLogs();
        teleResult.ExtraInfo = extraInfo;//额外的信息
        PatientDetail detail = UserUtils.getUserDetail();
        ParamMap map = new ParamMap()
                .addParam("doctorId", Singleton.getCurrentRemoteCtrlDoctor().user_id)
                .addParam("patientId", detail.user_real_id)
                .addParam("joinpinsPatientId", UserUtils.getUserId())
                .addParam("MsgString", JsonTools.toString(teleResult));
        Message message = new Message("WriteCommandResult", map);
        if (mqtt.isConnected()) {
            mqtt.sendTopNotice(message);
        } else {
            mLogStorePrinter.putEvent("MQTT未连接，发送远程程控结果数据失败", LogConst.warning, "V4RemoteProgram");
        }
        executeFlg.set(false);
    }

    /**
     * Clears the flag, shows the error resource in the activity, and publishes a failed
     * TeleResult. connectCode becomes ErrorCode, and error is only the string resource that is
     * displayed.
     */
    protected void doError(Telecommand tele, int connectCode, int error, String data, String extraInfo) {
        LogUtils.log("已发送错误码：" + connectCode);
        executeFlg.set(false);
        activityReference.get().addMsg(error);
        writeResultBack(false, tele, connectCode,data,extraInfo);
    }

    protected void doErrorExtraInfo(Telecommand tele, int connectCode, int error, String extraInfo) {
        LogUtils.log("已发送错误码：" + connectCode);
        executeFlg.set(false);
        activityReference.get().addMsg(error);
        // With no command, the message is still shown, but nothing is published. In every case the
        // reply carries a null Result.
        if(tele==null){
            return ;
        }
        writeResultBackExtraInfo(false, tele, connectCode, null,extraInfo);
    }

    /**
     * Writes every message both to the console log and, as a warning event under the
     * V4RemoteProgram tag, to the stored log.
     */
    private void postLog(String message) {
        LogUtils.log(message);
        LogStorePrinter.getInstance().putEvent(message, LogConst.warning, "V4RemoteProgram");
    }

}
