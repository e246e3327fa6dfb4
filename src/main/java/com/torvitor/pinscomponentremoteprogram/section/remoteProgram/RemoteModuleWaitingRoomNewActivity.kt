/*
 * Runs a patient's waiting room for a remote programming session. It signs in, fetches an order
 * number, checks Bluetooth, location and permissions, then connects to or re-binds the bound
 * Bluetooth device and shows one of three status cards. Alongside that it connects MQTT, registers
 * notice handlers and asks the server whether the doctor is online. While the doctor is online it
 * sends a "Request" notice every 10 seconds until a "RequestSuccess" or a matching "AgreeTele"
 * notice arrives; "AgreeTele" opens RemoteCommandVideoActivity. Shared mutable flags tie the
 * background threads, callbacks and lifecycle methods together: canBack, isOnPause, doctorOnline,
 * mqttRequestSuccess, needRetryBind and pinsBLEError.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteProgram

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Handler
import android.os.SystemClock
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.google.android.material.imageview.ShapeableImageView
import com.lihang.ShadowLayout
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.base_common.utils.NetworkUtils
import com.torvitor.base_common.utils.SpTools
import com.torvitor.base_common.utils.SystemTools
import com.torvitor.base_common.utils.glide.ImageUtils
import com.torvitor.base_common.view.AlertDialog
import com.torvitor.base_communication.data.AppServerCommunicationState
import com.torvitor.base_communication.data.AppServerConnectStateImp
import com.torvitor.base_communication.emqx.MqttConnectManager
import com.torvitor.base_net.network.Ant
import com.torvitor.base_net.network.Callback
import com.torvitor.base_net.network.HttpResponse
import com.torvitor.base_net.network.ParamMap
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.central.PinsBLEConnectionManager
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.PinsBLEConnectOption
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLECommandError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PatientProgramListener
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.scanDevices
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.stopScan
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.saveBindDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.connect
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.connectPatientProgrammer
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.PinsBLEBindDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.connectPatientProgrammer
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinscomponentremoteprogram.base.BaseNewActivity
import com.torvitor.pinscomponentremoteprogram.mq.ConnectBean
import com.torvitor.pinscomponentremoteprogram.mq.Message
import com.torvitor.pinscomponentremoteprogram.mq.RemoteSingleton
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteActivityCounter
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteContext
import com.torvitor.pinscomponentremoteprogram.section.data.DirectRemoteBean
import com.torvitor.pinscomponentremoteprogram.section.data.DoctorStateBean
import com.torvitor.pinscomponentremoteprogram.section.data.RemoteOrderSn
import com.torvitor.pinscomponentremoteprogram.section.deviceBinding.RemoteVideoPlayActivity
import com.torvitor.pinscomponentremoteprogram.section.main.RemoteProgramMainNewActivity
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.data.UpdateCheckingEvent
import com.torvitor.pinscomponentremoteprogram.utils.BluetoothUtils
import com.torvitor.pinscomponentremoteprogram.utils.LanguageType
import com.torvitor.pinscomponentremoteprogram.utils.getCurrentLanguage
import com.torvitor.pinscomponentremoteprogram.utils.getRemoteDoctorBean
import com.torvitor.pinscomponentremoteprogram.utils.getUserId
import com.torvitor.pinscomponentremoteprogram.utils.getAppServerConnectConfig
import com.torvitor.pinscomponentremoteprogram.utils.checkAppKey
import com.torvitor.pinscomponentremoteprogram.utils.isAndroid12
import com.torvitor.pinscomponentremoteprogram.view.ChangeTextView

import java.lang.ref.WeakReference
import java.util.concurrent.Executors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

/**
 * build starts the device check once per instance. onResume runs every time the screen comes back,
 * and on each of those runs it re-registers the MQTT handlers and re-checks the subscription.
 */
class RemoteModuleWaitingRoomNewActivity: BaseNewActivity() {

    override fun getLayoutId(): Int = R.layout.activity_remote_waiting_room_new

    var bluetoothAdapter: BluetoothAdapter? = null

    var directRemoteBean: DirectRemoteBean? = null
    /**
     * Set only by updateDoctorStatus. The request loop on the executor thread reads it, so turning
     * it false ends that loop at its next check, up to 10 s later.
     */
    var doctorOnline = false
    /**
     * Cleared in onResume and set true once AgreeTele opens the command video. While true, the
     * request loop and sendRequest stop, and further AgreeTele notices are ignored.
     */
    var isOnPause = false
    /**
     * showDialog skips showing a new dialog only when this has been initialized and is currently
     * showing.
     */
    lateinit var showErrorDialog: AlertDialog

    /**
     * Comes from the "have_sign" extra. When false, build sends the sign-in and onBackPressed asks
     * for confirmation before leaving.
     */
    var haveSign = false //是否已签到过

    /**
     * 连接蓝牙相关的标识及错误
     */
    var isScanning = false
    /**
     * Set true by showChargeFail on error 0x8B. The next startScan then scans and re-binds instead
     * of connecting, and the check, fail and video texts switch to bind-mode wording. build resets
     * it to false.
     */
    var needRetryBind = false
    /**
     * The three status cards. showView makes the requested one visible and hides the other two.
     */
    val mViewList = listOf(R.id.mSuccessCard, R.id.mFailCard, R.id.mCheckCard)
    /**
     * The first scanned device that matched the bound record. Once it is non-null, the scan
     * callback skips every remaining device.
     */
    var selectBindingDevide: PinsBLEDevice? = null
    /**
     * The last Bluetooth error. It picks both the fail-card wording and the help video. It is
     * cleared after a successful bind, after the video button is used and when AgreeTele fires.
     */
    var pinsBLEError: PinsBLEError? = null

    /**
     * mqtt, doctor and patient are read once when the activity is constructed. Only the AgreeTele
     * handler and updateDoctorStatusFromMqtt re-read the current doctor from RemoteSingleton.
     */
    private val mqtt = RemoteSingleton.getMqttConnection()
    private val doctor = RemoteSingleton.getCurrentRemoteCtrlDoctor()
    private val patient = RemoteContext.share.remotePatientDetail
    /**
     * Set by "RequestSuccess" or "AgreeTele" and reset in onResume. While true the 10-second
     * Request loop stops and sendRequest does nothing.
     */
    var mqttRequestSuccess = false
    /**
     * When true, onStop disconnects MQTT and finishes this screen. It is set false before opening
     * the help video or the command video, so leaving for those keeps this screen alive. onResume
     * resets it to true.
     */
    private var canBack = true
    /**
     * Stays "" until fetchOrderSn gets a non-empty value. An AgreeTele that arrives before that
     * reply passes "" as "order_sn".
     */
    var orderSn = ""

    /**
     * Created during construction, so it posts to the thread that built the activity. It carries
     * the 2 s delayed sendRequest, and onDestroy clears it.
     */
    val mHandler = Handler()
    var macAddress = ""

    /**
     * Sets up the header, the doctor card, sign-in, the order number and the click handlers, then
     * starts the first device check. MQTT is started separately, in onResume.
     */
    override fun build() {
        needRetryBind = false
        context.hideToolbar()
        findViewById<View>(R.id.mTitleLayout).apply {
            findViewById<RelativeLayout>(R.id.mBackRv).setOnClickListener {
                onBackPressed()
            }
            findViewById<TextView>(R.id.mTitleTv).text =
                context.getString(R.string.wait_room)
        }

        val bluetoothConnect = BluetoothUtils.getControllerMac()
        macAddress = bluetoothConnect

        // Lets the companion's finishRemoteWaitingRoomNewActivity close this instance without the
        // static field keeping the activity in memory.
        mActivityRef = WeakReference(this)
        haveSign = intent.getBooleanExtra("have_sign", false)
        // The doctor is shown as offline until the HTTP query or an "OnNotice" message reports
        // them online.
        findViewById<TextView>(R.id.tv_doctor_status).text = getString(R.string.offline)
        findViewById<TextView>(R.id.tv_doctor_status).setTextColor(resources.getColor(R.color.C_626466))
        findViewById<TextView>(R.id.tv_doctor_status).background = resources.getDrawable(R.drawable.corner_4_e8eaed)

        directRemoteBean = getRemoteDoctorBean()
        val stringBuilder = SpannableStringBuilder()
        // In English the name gets "'s " so that, joined with wait_room_doctor, it reads as a
        // possessive; other languages join the parts directly. For example, doctor_name "Li" gives
        // a bold "Li's " followed by the normal-weight text.
        val spanString1 = if (getCurrentLanguage(RemoteContext.share.mApplication) == LanguageType.EN) {
            SpannableString("${directRemoteBean?.doctor_name}'s ")
        }else{
            SpannableString("${directRemoteBean?.doctor_name}")
        }
        // Bold covers only the name part; the second span is set to normal explicitly.
        spanString1.setSpan(StyleSpan(Typeface.BOLD), 0, spanString1.length, 0)
        stringBuilder.append(spanString1)

        val spanString2 = SpannableString(getString(R.string.wait_room_doctor))
        spanString2.setSpan(StyleSpan(Typeface.NORMAL), 0, spanString2.length, 0)
        stringBuilder.append(spanString2)

        findViewById<TextView>(R.id.tv_doctor_name).text = stringBuilder
        findViewById<TextView>(R.id.tv_doctor_name).setTextSize(TypedValue.COMPLEX_UNIT_DIP,18f)

        ImageUtils.displayRound15(
            findViewById<ShapeableImageView>(R.id.iv_doctor_photo),
            directRemoteBean?.face_url,
            R.drawable.icon_default_doctor
        )

        // Keeps the screen on, because a screen turning off would trigger onStop, which
        // disconnects MQTT and finishes this screen while canBack is true.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // The sign-in is sent only when the caller did not say it had already been done.
        if (!haveSign) {
            saveSignSusses()
        }

        fetchOrderSn()

        findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).setOnClickListener {
            // Opening the video must not count as leaving, so onStop keeps this screen and its
            // MQTT session.
            canBack = false
            val deviceName = BluetoothUtils.getControllerName()
            val bindedType = bindDevice?.type?:PinsBLEDeviceType.PINS
            // Device-name substrings are checked before the bound type. For example, a name
            // containing "721" picks C721 even when the bound type is T902. New charger or
            // programmer types pick a help video from pinsBLEError: the charger variant if they
            // support recharge, the programmer variant otherwise. All other cases fall back to
            // R802.
            val type = when {
                deviceName.contains("701") || deviceName.contains("732") -> {
                    getString(R.string.C701_REMOTE_CONTROL)
                }
                deviceName.contains("721") -> {
                    getString(R.string.C721_REMOTE_CONTROL)
                }
                deviceName.contains("811") -> {
                    getString(R.string.R811_REMOTE_CONTROL)
                }
                bindedType == PinsBLEDeviceType.T902 -> {
                    getString(R.string.T902_REMOTE_CONTROL)
                }
                bindedType.isNewChargerOrProgrammer() -> {
                    if(bindedType.supportRecharge()){
                        toChargerVideoPlayActivity()
                    }else{
                        toProgrammerVideoPlayActivity(bindedType)
                    }
                }
                else -> {
                    getString(R.string.R802_REMOTE_CONTROL)
                }
            }
            // Cleared after the video is chosen, so the next failure decides the next video.
            pinsBLEError = null
            val intent = Intent(context, RemoteVideoPlayActivity::class.java).also {
                it.putExtra("path", type)
            }
            context.startActivity(intent)
        }
        findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).setOnClickListener {
            checkController()
        }
        directRemoteBean?.let {
            SpTools.saveProp("KEY_DOCTOR_REAL_ID", it.doctor_real_id)
        }

        // The connection-state listener is registered only for this app name. When the server
        // connection becomes connected, the listener re-subscribes to the doctor-patient topic.
        if (RemoteContext.share.appName == "app_joinpins_patient") {
            registerListener()
        }
        checkController()
    }

    private fun registerListener() {
        MqttConnectManager.addConnectStateListener(appServerConnectStateImp)
    }

    /**
     * A single worker means only one Request loop runs at a time. A second submit waits until the
     * running loop exits. onDestroy shuts it down.
     */
    val mExeutor = Executors.newSingleThreadExecutor()

    /**
     * The loop checks all four flags before each send and then sleeps 10 s, so it stops at the
     * first check after any flag changes. For example, with the doctor online at t=0 it sends at 0
     * and 10 s; after a RequestSuccess at 15 s, the check at 20 s fails and the loop exits without
     * sending.
     */
    private fun initCountDownTime() {
        mExeutor.submit {
            while (mqtt.isConnected && !mqttRequestSuccess && doctorOnline && !isOnPause) {
                val connectBean = ConnectBean(doctor.user_id, patient.user_real_id, patient.user_real_id, com.torvitor.pinscomponentremoteprogram.utils.getUserId())
                // Checked again because the connection can drop between the loop check and the
                // send.
                if (mqtt.isConnected) {
                    mqtt.sendTopNotice(Message("Request", connectBean))
                }
                PinsLogger.logInfo("发起Request--> did:${doctor.user_id} pid:${patient.user_real_id}")
                postLog("候诊室MQ发送Request--> did:${doctor.user_id} pid:${patient.user_real_id}")
                SystemClock.sleep(10_000)
            }
        }
    }

    /**
     * 60 × 60 × 24 × 1000 = 86,400,000 ms, which is 24 hours.
     */
    val mAllTime: Long = 60 * 60 * 24 * 1000L

    /**
     * This is a snapshot taken at construction, which startScan, showTipView and the video choice
     * use. showChargeFail and the re-bind path read PinsBLE.shared.bindDevice fresh instead.
     */
    val bindDevice = PinsBLE.shared.bindDevice

    /**
     * 检查控制器及蓝牙相关
     */
    private fun checkController() {
        // The check card goes up first so its progress texts show while startCheck runs.
        showView(R.id.mCheckCard)
        val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = bluetoothManager.adapter
        startCheck()
    }

    /**
     * Checks in a fixed order: Bluetooth is on, location services are on, then the permissions.
     * The first failure shows an alert and the fail card and stops. Permissions are only checked
     * here, never requested. On Android 12 both Bluetooth scan and connect permissions are
     * required; on earlier versions both location permissions are.
     */
    private fun startCheck() {

        // Check for Bluetooth
        if (BluetoothUtils.isBluetoothEnabled(this).not()) {
            showAlert(getString(R.string.bluetooth_not_open))
            showView(R.id.mFailCard)
            return
        }
        // Check for location
        if (!SystemTools.isLocationOpen(context)) {
            showAlert(getString(R.string.location_not_open))
            showView(R.id.mFailCard)
            return
        }

        if (isAndroid12()) {
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.BLUETOOTH_SCAN
                ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                    this, Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                showAlert(getString(R.string.bluetooth_permission_not_granted))
                showView(R.id.mFailCard)
            } else {
                startScan()
            }
        } else {
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                    this, Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                showAlert(getString(R.string.location_permission_not_granted))
                showView(R.id.mFailCard)
            } else {
                startScan()
            }
        }
    }


    /**
     * 开始扫描
     */
    private fun startScan() {
        // Runs on the Default dispatcher and branches on the bound type. IPG connects with a 10 s
        // limit. Types needing security auth connect for up to 20 s, or re-bind after a 0x8B
        // error. New charger or programmer types connect with no explicit limit. Every other type,
        // including no bound device (each `== true` test is then false), only scans for 5 s and
        // logs the results, which leaves the check card showing.
        GlobalScope.launch(Dispatchers.Default) {
            if (bindDevice?.type?.isIpg() == true) {
                val connectResult = PinsBLE.shared.connect(
                    setOf(PinsBLEConnectOption.FIRST_TELEMETRY),
                    PinsBLECommandOperatorType.charge,
                    PatientProgrammerCommuType.PPMBLE,
                    10_000
                )
                // Posted after each connect attempt, whether it succeeded or not. The scan-only
                // and re-bind paths do not post it.
                EventBus.getDefault().post(UpdateCheckingEvent(false))
                if (connectResult.isSuccess) {
                    // showView may be called from this background coroutine because it posts its
                    // view work with runOnUiThread.
                    showView(R.id.mSuccessCard, connectResult.error)
                } else {
                    showView(R.id.mFailCard, connectResult.error)
                }
            } else {
                if (bindDevice?.type?.needSendSSecurityAuth() == true) {
                    if (needRetryBind) {
                        startBindScan(PinsBLE.shared.bindDevice)
                    } else {
                        val result = PinsBLE.shared.patientProgramService.connectPatientProgrammer(setOf(), bindDevice, 20_000)
                        EventBus.getDefault().post(UpdateCheckingEvent(false))
                        if (result.isSuccess) {
                            showView(R.id.mSuccessCard)
                        } else {
                            showView(R.id.mFailCard, result.error)
                        }
                    }
                } else if (bindDevice?.type?.isNewChargerOrProgrammer() == true) {
                    val result = PinsBLE.shared.connectPatientProgrammer(setOf(), bindDevice)
                    EventBus.getDefault().post(UpdateCheckingEvent(false))
                    if (result.isSuccess) {
                        showView(R.id.mSuccessCard)
                    } else {
                        showView(R.id.mFailCard, result.error)
                    }
                }else {
                    PinsBLE.shared.patientProgramService.scanDevices(5_000) { devices, _ ->
                        devices.forEach {
                            PinsBLELogUtils.share.PinsBLELogWaring("扫描设备名：${it.name}，设备id：${it.deviceId}")
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns early with the fail card if BLE is not usable. Otherwise it scans for up to 15 s and
     * matches devices by deviceId when the bound record has one, or by comparing serialString to
     * sn when it does not. For example, a bound record with an empty deviceId is matched by serial
     * number.
     */
    private fun startBindScan(bindDevice: PinsBLEBindDevice?) {
        val enabled = PinsBLEConnectionManager.instance.checkBLEEnable()
        if (!enabled.isSuccess) {
            pinsBLEError = enabled.error
            pinsBLEError?.let { showView(R.id.mFailCard, it) }
            return
        }
        // Cleared so that a match from an earlier attempt does not make this scan skip every
        // device.
        selectBindingDevide = null
        isScanning = false
        GlobalScope.launch(Dispatchers.Default) {
            PinsBLE.shared.scanDevices(15_000) { devices, _ ->
                isScanning = true
                val bindDeviceId = bindDevice?.deviceId
                devices.forEach { device ->
                    if (selectBindingDevide != null) return@forEach
                    if (!bindDeviceId.isNullOrEmpty()) {
                        if (device.deviceId == bindDeviceId) {
                            startBindDevice(device)
                        }
                    } else if (device.serialString == bindDevice?.sn) {
                        startBindDevice(device)
                    }
                }
            }
        }
    }

    /**
     * Runs on the scan callback's thread and blocks it for up to 2 s. It then starts the bind work
     * on a separate Default coroutine.
     */
    internal fun startBindDevice(device: PinsBLEDevice) {
        // Set before stopping, so the check at the top of the scan callback skips every later
        // device, including the final callback that stopping delivers, and only the first match is
        // bound.
        selectBindingDevide = device
        PinsBLE.shared.stopScan()
        // 等待扫描结束，最多 2 秒
        val st = System.currentTimeMillis() + 2000
        // Polls in 200 ms steps, so at most about ten sleeps before the deadline st ends the wait.
        while (isScanning && System.currentTimeMillis() < st) {
            SystemClock.sleep(200)
        }
        GlobalScope.launch(Dispatchers.Default) {
            // On an error the callback stores it and shows the fail card. A PinsBLEDevice result
            // is persisted by saveBindeDevice, which also shows the success card. A
            // PinsBLEBindDevice result only shows a toast and writes a log, leaving the current
            // card unchanged.
            PinsBLE.shared.startBindDeviceWork(device, object : PatientProgramListener {
                override fun programCallback(error: PinsBLEError?, device: Any?) {
                    error?.let {
                        pinsBLEError = it
                        showView(R.id.mFailCard, it)
                        // This returns from programCallback, so no device handling runs after an
                        // error.
                        return
                    }
                    if (device is PinsBLEDevice) {
                        saveBindeDevice(device)
                    } else if (device is PinsBLEBindDevice) {
                        runOnUiThread {
                            showToast(context.getString(R.string.bind_success))
                            PinsBLELogUtils.share.PinsBLELogWaring("绑定充电器成功,deviceType: ${device?.type?.name}, sn: ${device.sn},deviceId: ${device.deviceId}")
                        }
                    }
                }
            })
        }
    }


    /**
     * Persists the deviceId, the type derived from the name (PINS when the name is not
     * recognised), the serial and the original name, storing "" for each null field. It then reads
     * the record back through binded() for the log, clears the error and shows the success card.
     * Everything runs on the UI thread.
     */
    internal fun saveBindeDevice(selectBindingDevide: PinsBLEDevice) {
        runOnUiThread {
            PinsBLE.shared.saveBindDevice(
                selectBindingDevide.deviceId ?: "",
                PinsBLEDeviceType.getPinsBLEDeviceType(selectBindingDevide.name ?: "")
                    ?: PinsBLEDeviceType.PINS,
                selectBindingDevide.serialString ?: "",
                selectBindingDevide.getDeviceOriginName() ?: ""
            )
            PinsBLE.shared.stopScan()
            showToast(getString(R.string.bind_success))
            val bindDevice = PinsBLEBindDevice.binded()
            PinsBLELogUtils.share.PinsBLELogWaring("绑定充电器成功,deviceType: ${bindDevice?.type?.name}, sn: ${bindDevice?.sn},deviceId: ${bindDevice?.deviceId}")
            pinsBLEError = null
            showView(R.id.mSuccessCard)
        }
    }

    internal fun showView(viewId: Int, error: PinsBLEError? = null) {
        // Nothing is drawn while the remote activity counter is at zero.
        if (RemoteActivityCounter.remoteActivityCount == 0) return
        // One runnable is posted per card, so the cards change in list order within the UI queue.
        // Only the selected card also gets its texts from showTipView.
        for (i in mViewList) {
            runOnUiThread {
                if (i == viewId) {
                    findViewById<View>(i).apply {
                        visibility = View.VISIBLE
                        showTipView(i, error)
                    }
                } else {
                    findViewById<View>(i).apply {
                        visibility = View.GONE
                    }
                }
            }
        }
    }


    /**
     * Only the check card and the fail card get text here; the success card keeps its layout text.
     * The method returns if the activity is finishing or destroyed, because it is reached from
     * posted runnables.
     */
    private fun showTipView(it: Int, error: PinsBLEError?) {
        if (isFinishing || isDestroyed) return
        when (it) {
            R.id.mCheckCard -> {
                // Bind-mode wording appears only for security-auth types that are in a re-bind
                // retry. All other cases get the generic checking texts.
                if (bindDevice?.type?.needSendSSecurityAuth() == true) {
                    if (needRetryBind) {
                        findViewById<ChangeTextView>(R.id.mCheckCardTitleTv).text = getString(R.string.is_binding_device, BluetoothUtils.getDeviceName(this))
                        findViewById<TextView>(R.id.mCheckTv).text = getString(R.string.wat_room_not_enter_bind_mode, BluetoothUtils.getDeviceName(this))
                    } else {
                        findViewById<ChangeTextView>(R.id.mCheckCardTitleTv).text = getString(R.string.checking_cotroller_device)
                        findViewById<TextView>(R.id.mCheckTv).text = getString(R.string.checking_remote_mode)
                    }
                } else {
                    findViewById<ChangeTextView>(R.id.mCheckCardTitleTv).text = getString(R.string.checking_cotroller_device)
                    findViewById<TextView>(R.id.mCheckTv).text = getString(R.string.checking_remote_mode)
                }
            }
            R.id.mFailCard -> {
                // T902 always gets the open_ipg text, whatever the error. Security-auth types get
                // error-specific texts, and every other type gets a generic text.
                if (bindDevice?.type == PinsBLEDeviceType.T902) {
                    findViewById<ChangeTextView>(R.id.checkFailTv).text =
                        getString(R.string.open_ipg)
                } else {
                    if (bindDevice?.type?.needSendSSecurityAuth() == true) {
                        // Stored so that the video button later picks the help video that matches
                        // this failure.
                        pinsBLEError = error
                        showChargeFail(error)
                    } else {
                        findViewById<ChangeTextView>(R.id.checkFailTv).text =
                            getString(R.string.device_remote_not_open)
                    }
                }
            }
        }
    }

    /**
     * Maps the error to a title and a hint. The controller is disconnected for most errors, but
     * not for scanTimeout or enterRemoteModeFail. Errors are compared by equality, so an unlisted
     * error or null falls to else.
     */
    private fun showChargeFail(pinsBLEError: PinsBLEError?) {
        runOnUiThread {
            val bindDevice = PinsBLE.shared.bindDevice
            val checkFailTv = findViewById<ChangeTextView>(R.id.checkFailTv)
            val mFailContentTv = findViewById<TextView>(R.id.mFailContentTv)
            when {
                pinsBLEError == PinsBLECommandError.answerBackCode0x89 -> {
                    PinsBLE.shared.disconnectController()
                    checkFailTv.text = getString(R.string.charge_is_bind_mode, BluetoothUtils.getDeviceName(this))
                    mFailContentTv.text = getString(R.string.retry_open_charge, BluetoothUtils.getDeviceName(this))
                }
                pinsBLEError == PinsBLEProgramError.notExternalCoil -> {
                    PinsBLE.shared.disconnectController()
                    checkFailTv.text = getString(R.string.no_check_coil)
                    mFailContentTv.text = getString(R.string.wait_room_coil_not_find)
                }
                pinsBLEError == PinsBLECommandError.answerBackCode0x8B -> {
                    // This makes the next check re-bind, through startBindScan, instead of
                    // connecting.
                    needRetryBind = true
                    PinsBLE.shared.disconnectController()
                    // If the system still has a pairing for the bound deviceId, the pairing-lost
                    // texts showing the sn are used. Otherwise the status-change texts are used. A
                    // null deviceId is looked up as "".
                    if (PinsBLEConnectionManager.instance.getPairDeviceByDeviceId(bindDevice?.deviceId?:"").isSuccess) {
                        checkFailTv.text = getString(R.string.charge_pair_lost, BluetoothUtils.getDeviceName(this))
                        mFailContentTv.text = getString(R.string.reset_charge_pair, bindDevice?.sn)
                    }else {
                        checkFailTv.text = getString(R.string.charge_staus_change, BluetoothUtils.getDeviceName(this))
                        mFailContentTv.text = getString(R.string.solve_charge_status_charge, BluetoothUtils.getDeviceName(this))

                    }
                }
                pinsBLEError == PinsBLECommandError.answerBackCode0x8A -> {
                    PinsBLE.shared.disconnectController()
                    checkFailTv.text = getString(R.string.charge_no_enter_bind_mode, BluetoothUtils.getDeviceName(this))
                    mFailContentTv.text = getString(R.string.wat_room_not_enter_bind_mode, BluetoothUtils.getDeviceName(this))
                }
                pinsBLEError == PinsBLEConnectionError.scanTimeout -> {
                    if (needRetryBind) {
                        // String.format on the resource gives the same result as getString with
                        // format arguments.
                        checkFailTv.text = String.format(getString(R.string.bind_charge_fail), BluetoothUtils
                            .getDeviceName(this))
                        mFailContentTv.text =
                            getString(R.string.wait_room_tip_bind_100,BluetoothUtils.getDeviceName(this))
                    } else {
                        checkFailTv.text = getString(R.string.wait_room_to_open_charge, BluetoothUtils.getDeviceName(this))
                        mFailContentTv.text = getString(R.string.to_open_and_restart)
                    }
                }
                pinsBLEError == PinsBLEProgramError.enterRemoteModeFail-> {
                    checkFailTv.text = String.format(getString(R.string.charger_enter_remote_mode_failed), BluetoothUtils
                        .getDeviceName(this))
                    mFailContentTv.text =
                        getString(R.string.tap_button_check_again)
                }
                else -> {
                    PinsBLE.shared.disconnectController()
                    if (needRetryBind) {
                        checkFailTv.text = getString(R.string.bind_charge_fail, BluetoothUtils.getDeviceName(this))
                        mFailContentTv.text =
                            getString(R.string.wait_room_tip_bind_100, BluetoothUtils.getDeviceName(this))
                    } else {
                        checkFailTv.text = getString(R.string.retry_open_charge, BluetoothUtils.getDeviceName(this))
                        mFailContentTv.text = getString(R.string.to_open_and_restart)
                    }
                }
            }
        }
    }

    /**
     * Returns the path of a help video; it starts nothing itself, and the click handler passes the
     * path to RemoteVideoPlayActivity. The error cases mirror showChargeFail. scanTimeout and
     * enterRemoteModeFail fall to else, which picks the bind-mode video only while a re-bind is
     * pending.
     */
    fun toChargerVideoPlayActivity(): String {
        return when (pinsBLEError) {
            PinsBLECommandError.answerBackCode0x89 -> {
                context.getString(R.string.R803_REMOTE_CONTROL)
            }
            PinsBLECommandError.answerBackCode0x8B -> {
                if (PinsBLEConnectionManager.instance.getPairDeviceByDeviceId(bindDevice?.deviceId?:"").isSuccess) {
                    context.getString(R.string.unbind_pair_video)
                } else {
                    context.getString(R.string.enter_mode_video)
                }
            }
            PinsBLECommandError.answerBackCode0x8A -> {
                context.getString(R.string.enter_mode_video)
            }
            PinsBLEProgramError.notExternalCoil-> {
                context.getString(R.string.coil_use_video)
            }
            else -> {
                if (needRetryBind) {
                    context.getString(R.string.enter_mode_video)
                } else {
                    context.getString(R.string.R803_REMOTE_CONTROL)
                }
            }
        }
    }

    /**
     * Types that do not need security auth always get C751. The rest follow the charger mapping
     * but with programmer videos and no coil case.
     */
    private fun toProgrammerVideoPlayActivity(deviceType: PinsBLEDeviceType): String {
        if (deviceType.needSendSSecurityAuth()==false) {
            return context.getString(R.string.C751_REMOTE_CONTROL)
        }
        return when (pinsBLEError) {
            PinsBLECommandError.answerBackCode0x89 -> {
                context.getString(R.string.C751_REMOTE_CONTROL)
            }
            PinsBLECommandError.answerBackCode0x8B -> {
                if (PinsBLEConnectionManager.instance.getPairDeviceByDeviceId(bindDevice?.deviceId?:"").isSuccess) {
                    context.getString(R.string.unbind_programmer_pair_video)
                } else {
                    context.getString(R.string.enter_programmer_mode_video)
                }
            }
            PinsBLECommandError.answerBackCode0x8A -> {
                context.getString(R.string.enter_programmer_mode_video)
            }
            else -> {
                if (needRetryBind) {
                    context.getString(R.string.enter_programmer_mode_video)
                } else {
                    context.getString(R.string.C751_REMOTE_CONTROL)
                }
            }
        }
    }

    /**
     * The flags are reset so that returning from the video screens restarts the doctor-status and
     * Request flow. initMqtt and checkEMQX run again on every resume.
     */
    override fun onResume() {
        super.onResume()
        canBack = true
        isOnPause = false
        mqttRequestSuccess = false
        PinsLogger.logInfo("RemoteWaitingRoomActivity:onResume")

        initMqtt()
        checkEMQX()
    }


    /**
     * Works on a background thread. If the manager has no connection, it initialises and connects;
     * the listener then subscribes once the connection is up. Otherwise it subscribes right away.
     */
    private fun checkEMQX() {
        Thread {
            if (!MqttConnectManager.mqttHaveConnect()) {
                MqttConnectManager.init(context, getAppServerConnectConfig())
                MqttConnectManager.connectMqtt(appServerConnectStateImp)
            } else {
                updateSubScribe()
            }
        }.start()
    }

    var topic = ""

    /**
     * The topic is built from doctor_real_id and the patient's real id joined by '-'. For example,
     * 12 and 34 give "/pins/wave-control/req/12-34". The topic is kept in a field so onDestroy can
     * unsubscribe from it.
     */
    private fun updateSubScribe() {
        Thread {
            topic = "/pins/wave-control/req/" + directRemoteBean?.doctor_real_id + '-' + patient.user_real_id
            MqttConnectManager.subScribe(topic)
        }.start()
    }

    override fun onStop() {
        super.onStop()
        RemoteActivityCounter.remoteActivityCount
        // When canBack is true (pressing Home, the screen turning off, or finishing), MQTT is
        // disconnected and the screen closes. When it is false, the screen was left on purpose for
        // a video and stays.
        if (canBack) {
            disconnectMqtt()
            finish()
        }
    }

    private val appServerConnectStateImp = object : AppServerConnectStateImp() {
        override fun appServerCommunicationStateChange(states: AppServerCommunicationState) {
            PinsLogger.logInfo("RemoteWaitingRoomNewActivity=================：$states")
            if (states == AppServerCommunicationState.connected) {
                updateSubScribe()
            }
        }
    }


    /**
     * On connection loss, the dialog depends on whether the network is still up: an MQTT error
     * dialog if it is, a network dialog if not. Both dialogs disconnect and finish on OK.
     */
    private fun initMqtt() {
        mqtt.onNotice("_MQTT_CONNECTION_LOST") {
            if (NetworkUtils.isNetworkConnected(context)) {
                showMqttError()
                postLog("MQTT连接出现异常")
            } else {
                showNet()
                postLog("网络出现异常")
            }
        }
        // bindConnection(false) runs even when checkAppKey fails. In that case the doctor status
        // query waits for MQTT_CONNECTION_SUCCESS. It runs before the connect, whose success notice
        // would otherwise come before its listener.
        if (!mqtt.isConnected) {
            Thread {
                bindConnection(false)
                if (checkAppKey(context)) {
                    mqtt.connect(
                        RemoteContext.share.access_key_id,
                        RemoteContext.share.access_key_secret,
                        patient.user_real_id.toString()
                    )
                }
            }.start()
        } else {
            Thread {
                bindConnection(true)
            }.start()
        }
    }

    /**
     * Registers the handlers for doctor up/down notices, request acknowledgement, the doctor's
     * agreement and a login from another device. The doctor status is queried now if MQTT is
     * already connected; otherwise it waits for the connection-success notice.
     */
    private fun bindConnection(haveConnect: Boolean) {
        mqtt.onNotice("DownNotice") {
            updateDoctorStatusFromMqtt(false, it)
        }

        mqtt.onNotice("OnNotice") {
            updateDoctorStatusFromMqtt(true, it)
        }

        mqtt.onNotice("RequestSuccess") {
            mqttRequestSuccess = true
            postLog("候诊室接收到Request响应--> did:${doctor.user_id} pid:${patient.user_real_id}")
        }

        mqtt.onNotice("AgreeTele") {
            // Set before any checks, so even an ignored AgreeTele stops onStop from finishing this
            // screen.
            canBack = false
            //主动关闭视频播放页
            RemoteVideoPlayActivity.FinishVideoPlayNewActivity()
            val directRemoteBean = RemoteSingleton.getCurrentRemoteCtrlDoctor()
            val connectBean = JsonTools.fromJson(it, ConnectBean::class.java)
            // The notice is ignored unless it parses and both its doctor and patient ids match the
            // current doctor and this patient.
            if (connectBean == null || directRemoteBean.user_id != connectBean.doctorId || patient.user_real_id != connectBean.patientId) {
                return@onNotice
            }
            if (isOnPause) {
                return@onNotice
            }

            val intent = Intent(context, RemoteCommandVideoActivity::class.java).also { in_ ->
                in_.putExtra("order_sn", this.orderSn)
                // True when the device check had not finished when the doctor agreed.
                in_.putExtra("isChecking", findViewById<ShadowLayout>(R.id.mCheckCard).visibility == View.VISIBLE)
            }
            context.startActivity(intent)
            // These flags end the Request loop and make a repeated AgreeTele a no-op.
            // removeAllNotices then drops every handler until onResume registers them again.
            mqttRequestSuccess = true
            isOnPause = true
            pinsBLEError = null
            PinsLogger.logInfo("调用计时器停止方法")
            mqtt.removeAllNotices()
        }

        mqtt.onNotice("OnlineUserDownLine") {
            // Another login ends this session: MQTT is disconnected first, and then OK closes both
            // the main screen and this one.
            disconnectMqtt()
            showDialog(getString(R.string.user_remote_progrm_on_other_device)) {
                toHome()
                true
            }
        }

        if (haveConnect) {
            getDoctorStatus()
        } else {
            mqtt.onNotice("MQTT_CONNECTION_SUCCESS") {
                postLog("候诊室MQTT连接成功-->did:${doctor.user_id} pid:${patient.user_real_id}")
                getDoctorStatus()
            }
        }

    }

    private fun showMqttError() {
        showDialog(getString(R.string.connect_exception_to_restart)) {
            disconnectMqtt()
            finish()
            true
        }
    }

    private fun showNet() {
        showDialog(getString(R.string.network_abnormality_to_restart)) {
            disconnectMqtt()
            finish()
            true
        }
    }

    private fun toHome() {
        RemoteProgramMainNewActivity.finishRemoteProgramMainNewActivity()
        finish()
    }

    /**
     * Shown on the UI thread, and only while canBack is true, so no dialog appears while a video
     * screen covers this one.
     */
    private fun showDialog(
        msg: CharSequence,
        onOkListener: AlertDialog.OnOkListener
    ) {
        runOnUiThread {
            if (this::showErrorDialog.isInitialized && showErrorDialog.isShowing) {
                return@runOnUiThread
            }
            if (canBack) {
                AlertDialog.showDialog(context, msg, onOkListener, false)
            }
        }
    }

    /**
     * 查询医生是否在线
     */
    private fun getDoctorStatus() {
        // Treats online_state == 1 as online; a null body counts as offline. When online, the
        // Request loop starts after 2 s through mHandler. Either error callback shows the
        // server-error dialog.
        val onLineDoctor = pinsDevApiService?.getOnLineDoctor(directRemoteBean?.doctor_real_id)
        Ant.fly(this, onLineDoctor, object : Callback<DoctorStateBean>() {
            override fun onSuccess(data: DoctorStateBean?) {
                val online = data != null && data.online_state == 1
                if (online) {
                    PinsLogger.logInfo("延迟两秒发request")
                    updateDoctorStatus(true)
                    val type = bindDevice?.type?:PinsBLEDeviceType.PINS
                    if (type != PinsBLEDeviceType.T902 && type.supportRecharge() && type.needSendSSecurityAuth()) {
                    }
                    mHandler.postDelayed({
                        sendRequest()
                    }, 2000)
                } else {
                    updateDoctorStatus(false)
                }
            }

            override fun onError(throwable: Throwable): Boolean {
                showAppError()
                return true
            }

            override fun onAppError(response: HttpResponse<DoctorStateBean>): Boolean {
                showAppError()
                return true
            }
        })
    }

    /**
     * On OK this removes all notices and finishes without calling disconnectMqtt; onStop then
     * disconnects if canBack is true.
     */
    private fun showAppError() {
        showDialog(getString(R.string.serve_exception_to_restart)) {
            mqtt.removeAllNotices()
            finish()
            true
        }
    }

    private fun sendRequest() {
        // The flags are checked again here because they may have changed during the 2 s delay;
        // after onDestroy the executor is shut down and takes no more work.
        if (!isOnPause && !mqttRequestSuccess && !mExeutor.isShutdown) {
            // Starts the 10-second Request loop on the executor.
            initCountDownTime()
        }
    }

    /**
     * Sent only while connected. disconnectMqtt calls this before it removes the notices and
     * disconnects.
     */
    private fun sendPatientDisconnect() {
        val connectBean = ConnectBean(patient.user_real_id, com.torvitor.pinscomponentremoteprogram.utils.getUserId())
        if (mqtt.isConnected) {
            mqtt.sendTopNotice(Message("PatientDisconnect", connectBean))
        }
    }


    /**
     * Runs on the MQTT callback thread. Notices that fail to parse, or whose requestId is not this
     * doctor's real id, are dropped. The singleton's online flag is updated and the UI is
     * refreshed. When the doctor comes online, one Request is sent at once; this path does not
     * start the 10-second loop.
     */
    private fun updateDoctorStatusFromMqtt(online: Boolean, data: String) {
        val fromJson = JsonTools.fromJson(data, ConnectBean::class.java)
        fromJson ?: return
        val direct_real_id = directRemoteBean?.doctor_real_id
        if (direct_real_id != null && fromJson.requestId == direct_real_id) {
            val directRemoteBean = RemoteSingleton.getCurrentRemoteCtrlDoctor()
            directRemoteBean.setOnline(online)

            runOnUiThread {
                updateDoctorStatus(online)
                if (online) {
                    val connectBean = ConnectBean(doctor.user_id, patient.user_real_id, patient.user_real_id, com.torvitor.pinscomponentremoteprogram.utils.getUserId())
                    if (mqtt.isConnected) {
                        mqtt.sendTopNotice(Message("Request", connectBean))
                    }
                    PinsLogger.logInfo("发起Request--> did:${doctor.user_id} pid:${patient.user_real_id}")
                    postLog("候诊室MQ发送Request--> did:${doctor.user_id} pid:${patient.user_real_id}")
                }
            }
        }
    }

    /**
     * Must run on the UI thread; the MQTT path wraps it in runOnUiThread and the HTTP callback
     * calls it directly. Setting offline stops a running Request loop at its next check.
     */
    private fun updateDoctorStatus(isOnline: Boolean) {
        val status = if (isOnline) {
            getString(R.string.online)
        } else {
            getString(R.string.offline)
        }
        postLog("候诊室接收到医生:$status--> did:${doctor.user_id} pid:${patient.user_real_id}")
        if (isOnline) {
            doctorOnline = true
            findViewById<ImageView>(R.id.mWaitImg).setImageResource(R.drawable.icon_wait_room)
            findViewById<TextView>(R.id.tv_doctor_status).text = getString(R.string.online)
            findViewById<TextView>(R.id.tv_doctor_status).setTextColor(resources.getColor(R.color.C_1bb359))
            findViewById<TextView>(R.id.tv_doctor_status).background = resources.getDrawable(R.drawable.corner_4_e3fcf7)

        } else {
            doctorOnline = false
            findViewById<TextView>(R.id.tv_doctor_status).text = getString(R.string.offline)
            findViewById<ImageView>(R.id.mWaitImg).setImageResource(R.drawable.icon_wait_room_off)
            findViewById<TextView>(R.id.tv_doctor_status).setTextColor(resources.getColor(R.color.C_626466))
            findViewById<TextView>(R.id.tv_doctor_status).background = resources.getDrawable(R.drawable.corner_4_e8eaed)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Failures in these cleanup calls are swallowed so that the executor shutdown below still
        // runs.
        try {
            MqttConnectManager.removeConnectStateListener(appServerConnectStateImp)
            MqttConnectManager.unSubScribe(topic)
            mHandler.removeCallbacksAndMessages(null)
        } catch (err: Exception) {

        }
        // shutdown does not interrupt a loop that is already running; it only rejects new
        // submissions, and sendRequest checks for that through isShutdown.
        mExeutor.shutdown()
    }

    /**
     * Runs on the IO dispatcher and does nothing when not connected. PatientDisconnect has to go
     * out before the disconnect, because sending needs a live connection.
     */
    fun disconnectMqtt() {
        GlobalScope.launch(Dispatchers.IO) {
            if (mqtt.isConnected) {
                sendPatientDisconnect()
                mqtt.removeAllNotices()
                mqtt.disconnect()
            }
        }
    }

    /**
     * When not signed in, the dialog's cancel button is labelled confirm and its OK button is
     * labelled cancel. The cancel listener therefore performs the leave, while OK only closes the
     * dialog. When signed in, the screen finishes directly, and onStop disconnects MQTT while
     * canBack is true.
     */
    override fun onBackPressed() {
        if (!haveSign) {
            val alertDialog = AlertDialog.showDialog(
                context,
                getString(R.string.wait_doctor_remote_program),
                {
                    true
                }, true
            )
            alertDialog.setCancelBtnLabel(getString(R.string.confirm))
            alertDialog.setOkLabel(getString(R.string.cancel))
            alertDialog.setOnCancelListener {
                canBack = true
                disconnectMqtt()
                cancelAllTask()
                finish()
            }
        } else {
            cancelAllTask()
            finish()
        }
    }


    /**
     * Fire-and-forget: finish runs before cancelAllTaskWork completes.
     */
    fun cancelAllTask() {
        GlobalScope.launch {
            cancelAllTaskWork()
        }
    }

    companion object {
        /**
         * Each build overwrites this, so only the most recently built instance can be finished
         * through it.
         */
        private var mActivityRef: WeakReference<RemoteModuleWaitingRoomNewActivity>? = null
        fun finishRemoteWaitingRoomNewActivity() {
            mActivityRef?.get()?.finish()
        }
    }

    /**
     * 签到
     */
    private fun saveSignSusses() {
        val postSignSuccess = apiService?.signIn(ParamMap().apply {
            put("patient_id", com.torvitor.pinscomponentremoteprogram.utils.getUserId())
            put("doctor_id", directRemoteBean?.doctor_id)
            put("patient_real_id", patient.user_real_id)
            put("doctor_real_id", directRemoteBean?.doctor_real_id)
        })
        Ant.fly(context, postSignSuccess, object : Callback<Any?>() {
            override fun onSuccess(data: Any?) {
            }
        })
        SpTools.saveProp("REMOTESIGNIN" + BluetoothUtils.getControllerMac() + com.torvitor.pinscomponentremoteprogram.utils.getUserId(), "${System.currentTimeMillis()}")
    }

    /**
     * Both error callbacks return true and change nothing, so on failure orderSn stays "".
     */
    private fun fetchOrderSn() {
        val postServiceSn = apiService?.getServiceSn(ParamMap().apply {
            put("patient_id", com.torvitor.pinscomponentremoteprogram.utils.getUserId())
            put("doctor_id", directRemoteBean?.doctor_id)
        })
        Ant.fly(context, postServiceSn, object : Callback<RemoteOrderSn>() {
            override fun onSuccess(data: RemoteOrderSn?) {
                if (data != null && !TextUtils.isEmpty(data.order_sn)) {
                    orderSn = data.order_sn.toString()
                }
            }

            override fun onAppError(response: HttpResponse<RemoteOrderSn>): Boolean {
                return true
            }

            override fun onError(throwable: Throwable): Boolean {
                return true
            }
        })
    }

    /**
     * Waiting-room events are written at warning level.
     */
    private fun postLog(evenInfo: String) {
        PinsLogger.logWarn(evenInfo)
    }

}
