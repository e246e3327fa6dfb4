/*
 * Runs the pulse generator check. When a controller MAC is stored, the start button launches one
 * RxJava chain on an io thread: it handshakes over the command service, may connect the pulser,
 * gets telemetry instructions from the server, runs them, sends the raw bytes back for parsing,
 * then uploads the parsed record. The progress bar's visibility serves as the "check running"
 * flag, so each navigation click first asks to stop a running check. The cancelCheck field is
 * shared between the UI callbacks and the chain, so a stopped check opens neither the result
 * screen nor the failure screen. Every error ends in onErrorReturn, which stops the devices and
 * opens the failure screen unless the check was cancelled.
 */
package com.torvitor.gardaza.component.device;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.torvitor.brasavel.bluetooth.BluetoothState;
import com.torvitor.brasavel.bluetooth.CommandResult;
import com.torvitor.brasavel.bluetooth.CommandService;
import com.torvitor.brasavel.bluetooth.ProtocolEvent;
import com.torvitor.brasavel.bluetooth.ProtocolException;
import com.torvitor.brasavel.bluetooth.ProtocolFactory;
import com.torvitor.brasavel.business.InstructionBox;
import com.torvitor.brasavel.mq.Singleton;
import com.torvitor.brasavel.utils.BluetoothUtils;
import com.torvitor.brasavel.utils.CommunicationBusinessType;
import com.torvitor.brasavel.utils.MyAPIs;
import com.torvitor.brasavel.view.bean.IPulserParser;
import com.torvitor.base_common.base.Environment;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.base_common.utils.SystemTools;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.pins_android_log.logFile.LogStorePrinter;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.device.business.EventPulserAdd;
import com.torvitor.gardaza.component.device.business.TeleResultZipBean;
import com.torvitor.gardaza.component.device.business.TelemetryDataBean;
import com.torvitor.gardaza.component.person.remotectrl.business.PackagingInstructionsBean;
import com.torvitor.gardaza.component.person.remotectrl.business.TeleReportBean;
import com.torvitor.gardaza.component.remoteProgram.BindOldControllerActivity0;
import com.torvitor.gardaza.component.remoteProgram.BindOldControllerActivity3;
import com.torvitor.gardaza.component.remoteProgram.BindOldControllerVideoActivity;
import com.torvitor.gardaza.component.remoteProgram.BindoldOldFailNewActivity;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.PinsDevApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.http.common.HttpResponse;
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.EasyToCallUtilsKt;
import com.torvitor.gardaza.utils.LogUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.pins_android_log.config.LogConst;
import com.torvitor.utils.JsonTools;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class DetectionMainActivity extends BaseActivity {

    @BindView(com.torvitor.pinsble.R.id.mTitleLayout)
    View mTitleLayout;

    @BindView(R.id.mBindCl)
    ConstraintLayout mBindCl;
    @BindView(R.id.mNoBindCl)
    ConstraintLayout mNoBindCl;
    @BindView(R.id.mControllerTv)
    TextView mControllerTv;
    @BindView(R.id.mLogo)
    ImageView mLogo;
    @BindView(R.id.mViewTop)
    View mViewTop;

    @BindView(R.id.mImageRv)
    RelativeLayout mImageRv;
    @BindView(R.id.mVideoPlayer)
    RelativeLayout mVideoPlayer;
    @BindView(R.id.mVideoInfo)
    ConstraintLayout mVideoInfo;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.button_start)
    TextView buttonStart;
    @BindView(R.id.mBlueAddress)
    TextView mBlueAddress;
    @BindView(R.id.mCheckRecord)
    ConstraintLayout mCheckRecord;

    /**
     * Handle of the chain started in clickButtonStart. It is overwritten by each new start and is
     * kept so onDestroy can dispose it.
     */
    Disposable disposable;
    /**
     * Set true when the user stops a check (stop dialog or back press) and reset to false on each
     * start. The chain's last steps read it on the io thread to decide whether to open the result
     * or failure screen.
     */
    boolean cancelCheck = false;
    /**
     * Record built in the chain's third step. The map step reads it to hand to the result screen,
     * because the upload response does not carry it.
     */
    TelemetryDataBean telemetryData;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_detection_main;
    }


    @Override
    protected void build() {
        hideToolbar();
        // The command service is started and the protocol factory initialised here.
        // clickButtonStart later reads CommandService.instance, and the chain parses telemetry
        // through ProtocolFactory.
        ComponentUtils.startService(context, CommandService.class);
        ProtocolFactory.init();
        // The title bar views are looked up with ids from another module's R class. Back goes
        // through onBackPressed, so it also cancels and closes a running check.
        RelativeLayout back = mTitleLayout.findViewById(com.torvitor.pinsble.R.id.mBackRv);
        TextView title = mTitleLayout.findViewById(com.torvitor.pinsble.R.id.mTitleTv);
        title.setText("脉冲发生器检查");
        back.setOnClickListener(v -> onBackPressed());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-evaluated on every resume, so returning from a bind flow switches the panels. A blank
        // stored MAC shows the unbound panel and a gray start button; otherwise the bound panel
        // shows the stored programmer name and MAC. clickButtonStart relies on the mNoBindCl
        // visibility set here to refuse starting.
        if (StringUtils.isBlank(BluetoothUtils.getControllerMac())){
            UiUtils.hide(mBindCl);
            UiUtils.show(mNoBindCl);
            UiUtils.hide(mViewTop);
            UiUtils.hide(mLogo);
            UiUtils.hide(mVideoInfo);
            buttonStart.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_circle_gray_default));
        } else if (StringUtils.isNotBlank(BluetoothUtils.getControllerMac())){
            UiUtils.show(mBindCl);
            UiUtils.hide(mNoBindCl);
            UiUtils.show(mViewTop);
            UiUtils.show(mLogo);
            UiUtils.show(mVideoInfo);
            buttonStart.setBackground(ContextCompat.getDrawable(context, R.drawable.selector_circle_blue));

            mControllerTv.setText(SpTools.getString("KEY_PROGRAMER_NAME"));
            mBlueAddress.setText(BluetoothUtils.getControllerMac());
        }
    }



    @OnClick(R.id.mCheckRecord)
    protected void toCheckRecord() {
        // A visible progress bar means a check is running. Navigation then happens only inside the
        // confirm callback, after the cancel flag is set and the devices are stopped. If the
        // dialog is not confirmed, the early return leaves the check running and the screen in
        // place.
        if (progressBar.getVisibility() == View.VISIBLE) {
            AlertDialog.showDialog(context, "正在检查，是否停止？", () -> {
                cancelCheck = true;
                stopDetection();
                DetectionRecordActivity.startActivity(context, "");
                return true;
            });

            return;
        }

        DetectionRecordActivity.startActivity(context, "");
    }

    @OnClick(R.id.mVideoPlayer)
    protected void toVideoList() {
        // Same stop-then-navigate pattern as toCheckRecord, opening the video screen with the
        // arguments 2 and true.
        if (progressBar.getVisibility() == View.VISIBLE) {
            AlertDialog.showDialog(context, "正在检查，是否停止？", () -> {
                cancelCheck = true;
                stopDetection();
                BindOldControllerVideoActivity.Companion.start(context, 2, true);
                return true;
            });

            return;
        }
        BindOldControllerVideoActivity.Companion.start(context, 2, true);
    }

    @OnClick(R.id.mImageRv)
    protected void toBindControllerImage() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            AlertDialog.showDialog(context, "正在检查，是否停止？", () -> {
                cancelCheck = true;
                stopDetection();
                toBindPicture();
                return true;
            });

            return;
        }

        toBindPicture();
    }

    /**
     * Chooses the controller_type extra from substrings of the stored programmer name. For
     * example, a name containing "732" gives 701 and one containing "721" gives 702. A missing
     * name is read as "", and any name matching none of the listed codes falls back to 802. The
     * checks run in order, so a name containing both "701" and "802" gets 701.
     */
    private void toBindPicture() {
        Intent intent = new Intent();
        String programName;
        if (SpTools.getString("KEY_PROGRAMER_NAME") != null) {
            programName =  SpTools.getString("KEY_PROGRAMER_NAME");
        } else {
            programName = "";
        }

        if (programName.contains("701") || programName.contains("732")) {
            intent.putExtra("controller_type", 701);
        } else if (programName.contains("702") || programName.contains("721") || programName.contains("733")) {
            intent.putExtra("controller_type", 702);
        } else if (programName.contains("802") || programName.contains("821")) {
            intent.putExtra("controller_type", 802);
        } else {
            intent.putExtra("controller_type", 802);
        }
        intent.putExtra("isInBindingProcess", false);
        intent.setClass(this, BindOldControllerActivity3.class);

        startActivity(intent);
    }

    @OnClick({R.id.mBindCl, R.id.button_start_bind})
    protected void toBind() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            AlertDialog.showDialog(context, "正在检查，是否停止？", () -> {
                cancelCheck = true;
                stopDetection();
                toBindController();
                return true;
            });

            return;
        }

        toBindController();
    }

    private void toBindController() {
        // With Bluetooth permission granted, the bind video screen opens directly with argument 1.
        // Without it, the user is sent to BindOldControllerActivity0 first.
        if (EasyToCallUtilsKt.checkBluetoothPermisson(context)) {
            BindOldControllerVideoActivity.Companion.start(context, 1, false);
        } else {
            ComponentUtils.openActivity(context, BindOldControllerActivity0.class);
        }
    }


    @OnClick(R.id.button_start)
    protected void clickButtonStart() {
        // Reset before the guards so a previous stop does not suppress this run's result screens.
        // If a guard returns, the flag just stays false.
        cancelCheck = false;
        // mNoBindCl is visible exactly when onResume found no stored controller MAC.
        if (mNoBindCl.getVisibility() == View.VISIBLE) {
            showToast("请选绑定患者控制器");
            return;
        }
        if (!BluetoothUtils.checkBluetoothStatus(context)) {
            return;
        }
        if (BluetoothUtils.getControllerMac() == null) {
            return;
        }
        // A click while a check is running offers to stop it rather than starting a second chain.
        if (progressBar.getVisibility() == View.VISIBLE) {
            //显示为正在运行，可以停止
            AlertDialog.showDialog(context, "正在检查，是否停止？", () -> {
                cancelCheck = true;
                stopDetection();
                return true;
            });
            return;
        }
        //显示为开始，可以启动脉冲发生器检测
        UiUtils.show(progressBar);
        // From here until stopDetection resets them, the visible progress bar and the running
        // label mark a check in progress for every click handler.
        buttonStart.setText(R.string.detection_text_running);
        CommandService commandService = CommandService.instance;

        // observeOn(Schedulers.io()) moves every following step off the main thread, which is why
        // stopDetection posts its view changes through runOnUiThread. Each step either passes one
        // value on or throws, and every throw lands in onErrorReturn.
        disposable = Observable.just(commandService).observeOn(Schedulers.io())
                .flatMap(new Function<CommandService, Observable<PackagingInstructionsBean>>() {
                    // First step: begins a session, handshakes for an ipg_check and verifies the
                    // model. A handshake error, a model with no known pulser (MSG_UNKNOWN_MODEL)
                    // or a failed pulser connection is thrown as a ProtocolException. On success
                    // it returns the server call that packages the telemetry instructions.
                    @Override
                    public Observable<PackagingInstructionsBean> apply(CommandService commandService) throws Exception {

                        // 开始
                        commandService.begin();

                        // 握手

                        CommandResult handshakeResult = commandService.handshakeFirst(CommunicationBusinessType.ipg_check);

                        postLog("握手指令：" + JsonTools.toJson(commandService.getHandShankData()));
                        if (handshakeResult.doneError()) {
                            postLog("握手异常：" + handshakeResult.getProtocolException().toString());
                            throw handshakeResult.getProtocolException();
                        }
                        postLog("握手返回结果：" + JsonTools.toString(handshakeResult.getResultZip()));

                        int model = commandService.getModel();
                        postLog("刺激器型号:" + model);
                        if (commandService.loadCurrentPulser() == null) {
                            handshakeResult.setProtocolException(new ProtocolException(ProtocolEvent.MSG_UNKNOWN_MODEL));
                            postLog("刺激器型号匹配异常：" + handshakeResult.getProtocolException().toString());
                            throw handshakeResult.getProtocolException();
                        }

                        // The decoded serial number goes only to LogUtils, not to the log store
                        // used by postLog.
                        LogUtils.log("刺激器序列号：" + MyAPIs.getSerialString(EasyToCallUtilsKt.getSerialNum(handshakeResult.getResultZip()), commandService.getModel()));
                        postLog("握手返回数据：" + JsonTools.toJson(handshakeResult.getResultZip()));

                        // 检查是否可连接刺激器
                        if (commandService.isPulserConnectable()) {
                            postLog("刺激器开始连接：");
                            // A connection is tried only when the pulser is reported connectable.
                            // If it is still not connected afterwards, the returned state picks
                            // the error: auth error, auth timeout or pair error give
                            // MSG_PULSER_AUTH_FAIL, and any other state gives
                            // MSG_CONNECT_PULSER_FAIL.
                            BluetoothState bluetoothState = commandService.autoBuildConnect();
                            if (!commandService.isPulserConnected()) {
                                if (bluetoothState == BluetoothState.PULSER_AUTH_ERROR || bluetoothState == BluetoothState.PULSER_AUTH_TIMEOUT || bluetoothState == BluetoothState.PULSER_PAIR_ERROR) {
                                    handshakeResult.setProtocolException(new ProtocolException(ProtocolEvent.MSG_PULSER_AUTH_FAIL));
                                } else {
                                    handshakeResult.setProtocolException(new ProtocolException(ProtocolEvent.MSG_CONNECT_PULSER_FAIL));
                                }
                                postLog("刺激器连接失败：" + handshakeResult.getProtocolException().toString());
                                throw handshakeResult.getProtocolException();
                            }
                        }


                        ApiService service = RetrofitTools.createApi(ApiService.class);

                        // Asks for a Telemetry command for this model with SN 0 and an empty
                        // ArgsString. ExtendArgs wraps the handshake result JSON as
                        // {"Handshake":<result json>}.
                        ParamMap paramMap = newParam()
                                .addParam("Model", commandService.getModel())
                                .addParam("SN", 0)
                                .addParam("CmdType", "Telemetry")
                                .addParam("ProtocolType", commandService.getConnection().getUserControllerType())
                                .addParam("ArgsString", "")
                                .addParam("ExtendArgs", "{\"Handshake\":" + JsonTools.toJson(handshakeResult.getResultZip()) + "}");


                        postLog("获取指令入参：" + paramMap.toString());

                        Observable<PackagingInstructionsBean> packagingInstructions;
                        // The production environment uses the production endpoint, and any other
                        // environment uses the test endpoint. The report call in the next step
                        // splits the same way.
                        if (RemoteSettingUtils.getEnvironment() == Environment.ProductionEnvironment.INSTANCE) {
                            packagingInstructions = service.packagingInstructions(header(), paramMap);
                        } else {
                            packagingInstructions = service.packagingInstructionsTest(header(), paramMap);
                        }
                        return packagingInstructions;
                    }
                }).flatMap(new Function<PackagingInstructionsBean, ObservableSource<TeleResultZipBean>>() {
                    @Override
                    public ObservableSource<TeleResultZipBean> apply(PackagingInstructionsBean packagingInstructionsBean) throws Exception {
                        // Second step: any result_code other than 200 becomes MSG_NETWORK_ERROR.
                        // Otherwise instruction_body is read as a JSON list of InstructionBox and
                        // run on the device.
                        postLog("获取指令回参：" + packagingInstructionsBean.toString());
                        if (200 != packagingInstructionsBean.result_code) {
                            throw new ProtocolException(ProtocolEvent.MSG_NETWORK_ERROR);
                        }
                        TypeToken<List<InstructionBox>> typeToken = new TypeToken<List<InstructionBox>>() {
                        };
                        List<InstructionBox> param = JsonTools.fromJson(packagingInstructionsBean.instruction_body, typeToken);

                        // 执行指令

                        CommandResult commandResult = commandService.run(param);
                        // A failed run rethrows the result's own exception, so the failure screen
                        // shows the device event rather than a network error.
                        if (commandResult.doneError()) {
                            postLog("执行指令异常：" + commandResult.getProtocolException().toString());
                            throw commandResult.getProtocolException();
                        }
                        byte[] zip = commandResult.getResultZip();


                        ApiService service = RetrofitTools.createApi(ApiService.class);

                        Observable<TeleReportBean> observable;
                        // The single raw result is sent as a one-element array of byte arrays
                        // serialized to JSON, so rawdata always holds exactly one entry.
                        ParamMap paramMap = new ParamMap().addParam("rawdata", JsonTools.toJson(new byte[][]{zip}));
                        postLog("获取解析结果入参：" + paramMap.toString());
                        if (RemoteSettingUtils.getEnvironment() == Environment.ProductionEnvironment.INSTANCE) {
                            observable = service.getTeleReport(header(), paramMap);
                            // Zipping Observable.just(commandResult) with the report call emits
                            // one pair once the report arrives. This keeps the raw bytes together
                            // with the parsed text for the next step.
                            return Observable.just(commandResult).zipWith(observable, new BiFunction<CommandResult, TeleReportBean, TeleResultZipBean>() {
                                @Override
                                public TeleResultZipBean apply(CommandResult commandResult, TeleReportBean bodyObj) throws Exception {

                                    if (200 != bodyObj.result_code) {
                                        postLog("获取解析结果异常：" + new ProtocolException(ProtocolEvent.MSG_NETWORK_ERROR));
                                        throw new ProtocolException(ProtocolEvent.MSG_NETWORK_ERROR);
                                    }
                                    postLog("获取解析结果回参：" + bodyObj);
                                    // Cuts off the first and last characters of result_body, so
                                    // "[abc]" becomes "abc". An empty body makes substring throw;
                                    // that is not a ProtocolException, so onErrorReturn maps it to
                                    // MSG_NETWORK_ERROR.
                                    String jsonParser = bodyObj.result_body.substring(1, bodyObj.result_body.length() - 1);


                                    return new TeleResultZipBean(commandResult.getResultZip(), jsonParser);

                                }
                            });
                        } else {
                            observable = service.getTeleReportTest(header(), paramMap);
                            // Identical to the production branch except that it uses the test
                            // report endpoint.
                            return Observable.just(commandResult).zipWith(observable, new BiFunction<CommandResult, TeleReportBean, TeleResultZipBean>() {
                                @Override
                                public TeleResultZipBean apply(CommandResult commandResult, TeleReportBean bodyObj) throws Exception {

                                    if (200 != bodyObj.result_code) {
                                        postLog("获取解析结果异常：" + new ProtocolException(ProtocolEvent.MSG_NETWORK_ERROR));
                                        throw new ProtocolException(ProtocolEvent.MSG_NETWORK_ERROR);
                                    }
                                    postLog("获取解析结果回参：" + bodyObj);
                                    String jsonParser = bodyObj.result_body.substring(1, bodyObj.result_body.length() - 1);


                                    return new TeleResultZipBean(commandResult.getResultZip(), jsonParser);
                                }
                            });
                        }
                    }
                }).flatMap(new Function<TeleResultZipBean, ObservableSource<HttpResponse<Object>>>() {
                    @Override
                    public ObservableSource<HttpResponse<Object>> apply(TeleResultZipBean teleResultZipBean) throws Exception {
                        IPulserParser ipgData ;
                        try {
                            // Third step: any parse failure is logged and rethrown as
                            // MSG_NETWORK_ERROR, so it reaches the failure screen like a network
                            // fault.
                            ipgData =  ProtocolFactory.parseParam(commandService.getModel(), teleResultZipBean.jsonParser) ;
                        }catch (Exception e){
                            postLog("解析遥测数据异常1："+ e.getMessage());
                            LogUtils.e("解析遥测数据出错", e);
                            throw new ProtocolException(ProtocolEvent.MSG_NETWORK_ERROR);

                        }
                        TelemetryDataBean telemetryDataBean = new TelemetryDataBean();
                        // tele_stimid takes the serial's origin form, while serial takes its
                        // parser form.
                        telemetryDataBean.tele_stimid = ipgData.getSerial().origin;
                        telemetryDataBean.serial = ipgData.getSerial().parser;
                        telemetryDataBean.tele_model = commandService.getModel();
                        // tele_result holds the raw result bytes as JSON, and tele_parser holds
                        // the trimmed report text from the previous step.
                        telemetryDataBean.tele_result = JsonTools.toJson(teleResultZipBean.param);
                        telemetryDataBean.tele_parser = teleResultZipBean.jsonParser;
                        telemetryDataBean.tele_source = String.valueOf(3);


                        telemetryDataBean.tele_device = SystemTools.getDeviceId();
                        PatientDetail userDetail = UserUtils.getUserDetail();
                        // A missing user detail throws NullPointerException, which ends the chain
                        // as a network error. A null patient name is stored as "".
                        Objects.requireNonNull(userDetail);
                        if (userDetail.patient_name != null){
                            telemetryDataBean.tele_patientname = UserUtils.getUserDetail().patient_name;
                        }else{
                            telemetryDataBean.tele_patientname ="";
                        }
                        telemetryDataBean.tele_note = "起搏器自诊（Android）-用户自检";
                        telemetryDataBean.tele_createdate = new Date();

                        // userId is not declared in this class, so it comes from BaseActivity.
                        telemetryDataBean.user_id = userId;

                        // Stored in the field before the upload so the map step can pass this
                        // exact record to the result screen.
                        telemetryData = telemetryDataBean;
                        postLog("上传解析结果入参：" + telemetryDataBean);

                        return RetrofitTools.createApi(PinsDevApiService.class).addTelemetryData(header(), telemetryDataBean);
                    }
                }).map(new Function<HttpResponse<Object>, Object>() {
                    @Override
                    public HttpResponse<Object> apply(HttpResponse<Object> tHttpResponse) throws Exception {

                        // Final step: an error response becomes MSG_NETWORK_ERROR. On success it
                        // posts EventPulserAdd, stops the devices from the io thread and then,
                        // unless cancelled, opens the result screen through the login-aware
                        // opener.
                        if (tHttpResponse.error()) {
                            postLog("上传解析结果异常：" + new ProtocolException(ProtocolEvent.MSG_NETWORK_ERROR));
                            throw new ProtocolException(ProtocolEvent.MSG_NETWORK_ERROR);
                        }
                        postEvent(new EventPulserAdd());
                        stopDetection();
                        // A check the user stopped opens no result screen.
                        if (!cancelCheck) {
                            Intent intent = new Intent(context, DetectionResultActivity.class);
                            intent.putExtra("P_TELEPRO_BEAN", telemetryData);

                            ComponentUtils.openActivityOnLogin(context, intent);
                        }


                        return tHttpResponse;
                    }
                }).onErrorReturn(new Function<Throwable, Throwable>() {
                    @Override
                    public Throwable apply(Throwable throwable) throws Exception {

                        // Every error becomes a ProtocolException; other throwables are logged and
                        // replaced by MSG_NETWORK_ERROR. The devices are stopped in every case.
                        // MSG_COMM_CANCEL or a user cancel is only logged, while any other event
                        // opens the failure screen with the event under P_ERROR_TYPEM.
                        postLog("解析遥测数据出错throwable:"+throwable.getMessage());
                        final ProtocolException protocolException;
                        if (throwable instanceof ProtocolException) {
                            protocolException = (ProtocolException) throwable;
                        } else {
                            LogUtils.e("解析遥测数据出错", throwable);
                            protocolException = new ProtocolException(ProtocolEvent.MSG_NETWORK_ERROR);
                        }

                        stopDetection();

                        if (protocolException.getProtocolEvent() == ProtocolEvent.MSG_COMM_CANCEL || cancelCheck) {
                            postLog("解析遥测数据异常2：" + protocolException);

                        } else {
                            Intent intent = new Intent(context, BindoldOldFailNewActivity.class);
                            intent.putExtra("P_ERROR_TYPEM", protocolException.getProtocolEvent());
                            startActivity(intent);
                            postLog("解析遥测数据异3：" + protocolException);
                        }

                        // Returning the exception as an ordinary item ends the chain normally, so
                        // the subscriber never receives an error.
                        return protocolException;
                    }
                }).subscribe();

    }

    @Override
    public void onBackPressed() {
        // Marking the check cancelled first means a chain still running opens neither result nor
        // failure screen. closeDetection then closes both the pulser and PPM links before the
        // activity finishes.
        cancelCheck = true;
        closeDetection();
        finish();
    }

    private void stopDetection() {
        // Closes the pulser, resets the button and progress bar on the main thread, then finishes
        // the service session. It is called from both the UI thread and the io thread.
        CommandService commandService = CommandService.instance;
        commandService.closePulser();
        runOnUiThread(() -> {
            progressBar.setVisibility(View.INVISIBLE);
            buttonStart.setText(R.string.detection_text_start);
        });
        commandService.finish();
    }

    private void closeDetection() {
        // Goes further than stopDetection by also closing the PPM link, then finishes the session
        // again.
        stopDetection();
        CommandService commandService = CommandService.instance;
        commandService.closePPM();
        commandService.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the chain means later steps of a running check are not started once the
        // activity is destroyed.
        if (disposable != null) {
            disposable.dispose();
        }
        // 不再监听蓝牙状态
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver not registered
            // with this context, and the empty catch ignores that.
            if (null != Singleton.bluetoothStatusReceiver) {
                unregisterReceiver(Singleton.bluetoothStatusReceiver);
            }
        } catch (Exception e) {
        }
    }


    private void postLog(String content) {
        // Each entry is stored at warning level under the IpgDiagnostics tag with the check's name
        // as a prefix, so one run can be followed step by step in the log store.
        LogStorePrinter.getInstance().putEvent("脉冲发生器检查-"+content,LogConst.warning,"IpgDiagnostics");
    }
}
