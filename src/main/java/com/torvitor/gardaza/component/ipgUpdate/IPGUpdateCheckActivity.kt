package com.torvitor.gardaza.component.ipgUpdate

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.net.Uri
import android.os.Handler
import android.os.SystemClock
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import com.alibaba.fastjson.JSONObject
import com.google.gson.reflect.TypeToken
import com.torvitor.brasavel.commond.device.base.BasePulser
import com.torvitor.brasavel.view.bean.IPulserParser
import com.torvitor.brasavel.bluetooth.BluetoothState
import com.torvitor.brasavel.bluetooth.CommandResult
import com.torvitor.brasavel.bluetooth.CommandService
import com.torvitor.brasavel.bluetooth.ProtocolEvent
import com.torvitor.brasavel.bluetooth.ProtocolException
import com.torvitor.brasavel.bluetooth.ProtocolFactory
import com.torvitor.brasavel.business.IPgUpdateInfoBean
import com.torvitor.brasavel.business.ItemInsBody
import com.torvitor.brasavel.business.InstructionBox
import com.torvitor.brasavel.business.UpdateInfoBean
import com.torvitor.base_common.base.Environment
import com.torvitor.base_common.utils.MD5
import com.torvitor.base_common.utils.NetworkUtils
import com.torvitor.base_common.utils.SpTools
import com.torvitor.base_common.utils.SystemTools
import com.torvitor.common.view.AlertDialog
import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.network.HttpResponse
import com.torvitor.pins_android_log.logFile.LogStorePrinter
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.device.business.TelemetryDataBean
import com.torvitor.gardaza.component.evaluation.Business.NetUtil
import com.torvitor.gardaza.component.person.setting.PermissionManagementActivity
import com.torvitor.gardaza.component.remoteDataECG.PlusDetailActivity
import com.torvitor.gardaza.component.remoteDataECG.business.IPGUpdateBean
import com.torvitor.gardaza.component.remoteProgram.business.ParamRecoverData
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.PinsDevApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils
import com.torvitor.gardaza.utils.BluetoothUtils
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.FileUtils
import com.torvitor.gardaza.utils.LogUtils
import com.torvitor.gardaza.utils.ThreadUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.utils.checkLocationPermission
import com.torvitor.gardaza.utils.getConnectDevice
import com.torvitor.gardaza.utils.haveBluetoothPermission
import com.torvitor.gardaza.utils.isAndroid12
import com.torvitor.pins_android_log.config.LogConst
import com.torvitor.utils.JsonTools
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

/**
 * Steps hand results to later steps through callbacks rather than return values, so the mutable
 * fields below carry state across the chain. StartUpdateActivity receives most of these fields as
 * intent extras, both from the checkPackageTest observer and from the exit dialog in
 * onBackPressed.
 */
class IPGUpdateCheckActivity : BaseActivity() {

    /**
     * Shared by every step and every observer. Steps call postValue rather than setValue, so they
     * can report from the executor thread, the io scheduler, network callbacks or the main thread
     * alike.
     */
    internal val mViewModel: IPGUpdateViewModel by viewModels<IPGUpdateViewModel>()

    /**
     * Assigned only inside connectDevice, once CommandService.instance and its bluetoothService
     * both exist. Code that can run before that point, namely onBackPressed and the latest-version
     * dialogs, tests ::commandService.isInitialized before closing the links.
     */
    lateinit var commandService: CommandService

    /**
     * Created while the activity is being constructed on the main thread, so this no-argument
     * Handler posts to the main looper; the delayed runnable in startCheck therefore runs on the
     * main thread. onDestroy removes any runnable that is still pending.
     */
    val mHandler = Handler()
    /**
     * A single worker thread, so connectDevice, getDeviceInfo and the download write run one after
     * another. A task submitted from inside another task waits until that task returns. It is shut
     * down in onDestroy, and downLoadPackage checks isShutdown before submitting.
     */
    val mChangeExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Handshake result JSON from getDeviceInfo, sent as ipg_info by getUpdateNoticeID and embedded
     * in the telemetry instruction request. startDetection later replaces it with the telemetry
     * result, so getInstructionData_2 sends the newer data.
     */
    var mDevInfo = ""
    /**
     * Holds the same handshake JSON as mDevInfo but is never overwritten afterwards. It is
     * forwarded to StartUpdateActivity under the HANSDSHAKEDEVICE extra.
     */
    var mHandShakeInfo = ""
    /**
     * Selects the text shown when the download row fails: 1 gives the no-server-response text, 2
     * the no-update-source text, and any other value the failed-download text. Every writer sets
     * it before posting the Fail state, so the observer reads the new value.
     */
    var downLoadErrorType = 1
    /**
     * Telemetry result as JSON text. It is filled either from the stored upgrade record or by
     * startDetection, and forwarded as the param_result extra.
     */
    var telepro_data = ""
    /**
     * Parameter-restore instructions as JSON text. It is set from the upgrade record or from
     * recovery_ins_body in an update-info reply, and forwarded as
     * RESTORE_PARAMETERS_KEY_PARAMETERS. getUpdateNoticeID also uses it to decide whether to wrap
     * recovery_ins_body into a list.
     */
    var instructionData = ""
    /**
     * Upgrade record id returned by getUpgradeRecordByNoticeId. A value above zero is one of the
     * conditions for reusing stored data instead of running telemetry, and it is forwarded as
     * RESTORE_PARAMETERS_KEY_ID.
     */
    var recordId: Int = 0
    /**
     * True while the exit dialog from onBackPressed is open. During that time a checkPackageTest
     * Success does not launch StartUpdateActivity by itself, and the dialog's continue button
     * decides instead. startCheck and the continue button reset it to false.
     */
    var canBack = false
    /**
     * Written by the upload stage of startDetection and read by the stage after it, which passes
     * it to saveTeleproInfo.
     */
    lateinit var telemetryDataBean: TelemetryDataBean

    /**
     * Assigned in build. downLoadPackage registers netUtil on it, and the download callbacks and
     * onDestroy unregister it.
     */
    lateinit var connectivityManager: ConnectivityManager
    /**
     * Assigned only when an update-info reply has a file_path, update_flag 101 and an acceptable
     * reset_ins_body. checkPackageExit, checkMD5 and getUpgradeRecordByNoticeId read it without a
     * guard, so they run only after that assignment. The two launch paths test isInitialized
     * first.
     */
    lateinit var updateInfoBean: UpdateInfoBean
    /**
     * Built from the builder's defaults and used only when registering netUtil for the duration of
     * a download.
     */
    val request: NetworkRequest = NetworkRequest.Builder().build()

    /**
     * Device serial and model read from the serial_id and DEVICE_MODE extras of the launching
     * intent. They are sent in the upgrade-record request and forwarded to StartUpdateActivity,
     * and are an empty string when the extra is missing.
     */
    var serialId = ""
    var deviceName = ""


    /**
     * Called by BaseActivity to set up the page. It initializes the protocol layer, wires the
     * buttons of the header panel, queues the first check, sets the title bar, reads the device
     * extras and attaches the row observers.
     */
    @SuppressLint("CheckResult")
    override fun build() {
        // Runs before any device or parsing work; startDetection later relies on
        // ProtocolFactory.parseParam.
        ProtocolFactory.init()
        connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        // The header holds both the in-progress and the failed layouts. Tapping the failed layout
        // or the recheck button restarts the whole check from the network row.
        findViewById<View>(R.id.mCheckTop).let {
            //错误布局
            it.findViewById<ConstraintLayout>(R.id.checkFailedCl).setOnClickListener { view ->
                startCheck()
                // Reports the click to the auto-track helper after the check has been queued.
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
            //重新检查按钮
            it.findViewById<ImageView>(R.id.recheckBt).setOnClickListener { view ->
                startCheck()
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
            //联系客服
            it.findViewById<TextView>(R.id.contactTv).setOnClickListener { view ->
                AlertDialog.showDialog(this, "是否拨打电话联系客服？", {
                    // Runs only after the user confirms the dialog. ACTION_DIAL opens the dialer
                    // with the number filled in and does not place the call; if no app can handle
                    // it, the exception is caught and a toast is shown instead.
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-000-0000"))
                    try {
                        it.context?.startActivity(intent)
                    } catch (e: Exception) {
                        UiUtils.showToast(it.context, "无法拨打电话")
                    }
                    true
                }, true)
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        }

        // startCheck only queues work, and its first real check waits 500 ms. serialId and
        // deviceName, read just below, are first used much later by getUpgradeRecordByNoticeId and
        // by the launch code.
        startCheck()
        setTitle("检查更新")
        // The title-bar back arrow goes through the same onBackPressed logic as the system back
        // key, including the confirmation dialog.
        setTitleBack {
            onBackPressed()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // A missing extra becomes an empty string, so these two fields never hold null.
        serialId = intent.getStringExtra("serial_id") ?: ""
        deviceName = intent.getStringExtra("DEVICE_MODE") ?: ""
        // Observers are attached after the check has been queued. A newly attached LiveData
        // observer receives the latest value once the activity is started, so states posted by the
        // queued work are still drawn.
        initObserver()
    }

    /**
     * When the running activity receives a new intent, the stored intent and device extras are
     * replaced and the check restarts. The observers attached in build stay in place and are not
     * added again.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        serialId = intent.getStringExtra("serial_id") ?: ""
        deviceName = intent.getStringExtra("DEVICE_MODE") ?: ""
        startCheck()
    }

    /**
     * Attaches one observer per LiveData. Each row is an included layout with the same child ids,
     * looked up inside that row's container. Each observer maps the four IPGUpdateStates values to
     * icon, title size and color, status text, spinner and error strip; a value matching none of
     * the four leaves the row unchanged.
     */
    @SuppressLint("SetTextI18n")
    private fun initObserver() {
        //错误展示
        mViewModel.updateError.observe(this, Observer { errorEntity ->
            val mCheckTop = findViewById<View>(R.id.mCheckTop)
            val checkFailedCl = mCheckTop.findViewById<ConstraintLayout>(R.id.checkFailedCl)
            val checkingCl = mCheckTop.findViewById<ConstraintLayout>(R.id.checkingCl)
            val contactServerTv = mCheckTop.findViewById<TextView>(R.id.contactServer1Tv)
            val smallTipTv = mCheckTop.findViewById<TextView>(R.id.smallTipTv)
            // A null error shows the in-progress header with the neutral help prompt. A non-null
            // error swaps in the failed header, changes the prompt and shows the error's message
            // as the small tip. onBackPressed also reads this value to choose between exiting at
            // once and asking first.
            if (errorEntity == null) {
                checkFailedCl.visibility = View.GONE
                checkingCl.visibility = View.VISIBLE
                contactServerTv.text = "检查过程如有疑问，点击“"
            } else {
                checkFailedCl.visibility = View.VISIBLE
                checkingCl.visibility = View.GONE
                contactServerTv.text = "问题仍未解决，点击“"
                smallTipTv.text = errorEntity.message
            }
        })

        //网络测试
        mViewModel.networkTest.observe(this, Observer { state ->
            val networkCl = findViewById<View>(R.id.networkCl)
            var normalCl = networkCl.findViewById<ConstraintLayout>(R.id.normalCl)
            var typeImg = networkCl.findViewById<ImageView>(R.id.typeImg)
            var typeTv = networkCl.findViewById<TextView>(R.id.typeTv)
            var typeStatusName = networkCl.findViewById<TextView>(R.id.typeStatusName)
            var typeStatusImg = networkCl.findViewById<ImageView>(R.id.typeStatusImg)
            var typeProgressBar = networkCl.findViewById<ProgressBar>(R.id.typeProgressBar)
            var errorCl = networkCl.findViewById<ConstraintLayout>(R.id.errorCl)
            var errorTv = networkCl.findViewById<TextView>(R.id.typeTipTv)
            var fixTv = networkCl.findViewById<TextView>(R.id.typeFixTv)
            // The pattern here repeats in every row. NoAction and Checking differ only by the
            // larger 19 dp title, the darker title color and the visible spinner. Success and Fail
            // show status text and an icon, and only Fail opens the error strip with its hint and
            // fix action.
            if (state == IPGUpdateStates.NoAction) {
                //未开始状态
                normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_no_check_network)
                typeTv.text = "网络环境检测"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#919499"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.GONE
            } else if (state == IPGUpdateStates.Checking) {
                //检查中状态
                normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_no_check_network)
                typeTv.text = "网络环境检测"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.VISIBLE
                errorCl.visibility = View.GONE
            } else if (state == IPGUpdateStates.Success) {
                //成功状态
                normalCl.setBackgroundColor(Color.parseColor("#F4FFFD"))
                typeImg.setImageResource(R.drawable.ic_success_network)
                typeTv.text = "网络环境检测"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.VISIBLE
                typeStatusName.text = "已连接"
                typeStatusName.setTextColor(Color.parseColor("#39CEAE"))
                typeStatusImg.visibility = View.VISIBLE
                typeStatusImg.setImageResource(R.drawable.right_green)
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.GONE
            } else if (state == IPGUpdateStates.Fail) {
                //失败状态
                normalCl.setBackgroundColor(Color.parseColor("#FFE8E9"))
                typeImg.setImageResource(R.drawable.ic_fail_network)
                typeTv.text = "网络环境检测"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.VISIBLE
                typeStatusName.text = "网络异常"
                typeStatusName.setTextColor(Color.parseColor("#FE7074"))
                typeStatusImg.visibility = View.VISIBLE
                typeStatusImg.setImageResource(R.drawable.ic_wrong_red)
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.VISIBLE
                errorCl.setBackgroundColor(Color.parseColor("#FEF9FA"))
                errorTv.text = "请检查网络连接！"
                fixTv.text = "去检查"
                fixTv.setOnClickListener {
                    // Users with a SIM card go to the data-roaming settings screen and others go
                    // to Wi-Fi settings, as decided by NetworkUtils.ishasSimCard. The listener is
                    // set again on each Fail render and replaces the previous one.
                    if (NetworkUtils.ishasSimCard(networkCl.context)) {
                        startActivity(Intent("android.settings.DATA_ROAMING_SETTINGS"))
                    } else {
                        startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                    }
                }
            }
        })

        //蓝牙测试
        mViewModel.bluetoothTest.observe(this, Observer { state ->
            val bluetoothCl = findViewById<View>(R.id.bluetoothCl)
            var normalCl = bluetoothCl.findViewById<ConstraintLayout>(R.id.normalCl)
            var typeImg = bluetoothCl.findViewById<ImageView>(R.id.typeImg)
            var typeTv = bluetoothCl.findViewById<TextView>(R.id.typeTv)
            var typeStatusName = bluetoothCl.findViewById<TextView>(R.id.typeStatusName)
            var typeStatusImg = bluetoothCl.findViewById<ImageView>(R.id.typeStatusImg)
            var typeProgressBar = bluetoothCl.findViewById<ProgressBar>(R.id.typeProgressBar)
            var errorCl = bluetoothCl.findViewById<ConstraintLayout>(R.id.errorCl)
            var errorTv = bluetoothCl.findViewById<TextView>(R.id.typeTipTv)
            var fixTv = bluetoothCl.findViewById<TextView>(R.id.typeFixTv)
            if (state == IPGUpdateStates.NoAction) {
                //未开始状态
                normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_no_check_bluetooth)
                typeTv.text = "蓝牙模块是否开启"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#919499"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.GONE
            } else if (state == IPGUpdateStates.Checking) {
                //检查中状态
                normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_no_check_bluetooth)
                typeTv.text = "蓝牙模块是否开启"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.VISIBLE
                errorCl.visibility = View.GONE
            } else if (state == IPGUpdateStates.Success) {
                //成功状态
                normalCl.setBackgroundColor(Color.parseColor("#F4FFFD"))
                typeImg.setImageResource(R.drawable.ic_success_bluetooth)
                typeTv.text = "蓝牙模块是否开启"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.VISIBLE
                typeStatusName.text = "已开启"
                typeStatusName.setTextColor(Color.parseColor("#39CEAE"))
                typeStatusImg.visibility = View.VISIBLE
                typeStatusImg.setImageResource(R.drawable.right_green)
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.GONE
            } else if (state == IPGUpdateStates.Fail) {
                //失败状态
                normalCl.setBackgroundColor(Color.parseColor("#FFE8E9"))
                typeImg.setImageResource(R.drawable.ic_fail_bluetooth)
                typeTv.text = "蓝牙模块是否开启"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.VISIBLE
                typeStatusName.text = "未开启"
                typeStatusName.setTextColor(Color.parseColor("#FE7074"))
                typeStatusImg.visibility = View.VISIBLE
                typeStatusImg.setImageResource(R.drawable.ic_wrong_red)
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.VISIBLE
                errorCl.setBackgroundColor(Color.parseColor("#FEF9FA"))
                errorTv.text = "请打开蓝牙开关！"
                fixTv.text = "开启蓝牙"
                fixTv.setOnClickListener {
                    // Opens the system Bluetooth settings. The row is checked again only when the
                    // user restarts the check.
                    startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
                }
            }
        })
        //定位测试
        mViewModel.locationTest.observe(this, Observer { state ->
            val locationCl = findViewById<View>(R.id.locationCl)
            var normalCl = locationCl.findViewById<ConstraintLayout>(R.id.normalCl)
            var typeImg = locationCl.findViewById<ImageView>(R.id.typeImg)
            var typeTv = locationCl.findViewById<TextView>(R.id.typeTv)
            var typeStatusName = locationCl.findViewById<TextView>(R.id.typeStatusName)
            var typeStatusImg = locationCl.findViewById<ImageView>(R.id.typeStatusImg)
            var typeProgressBar = locationCl.findViewById<ProgressBar>(R.id.typeProgressBar)
            var errorCl = locationCl.findViewById<ConstraintLayout>(R.id.errorCl)
            var errorTv = locationCl.findViewById<TextView>(R.id.typeTipTv)
            var fixTv = locationCl.findViewById<TextView>(R.id.typeFixTv)
            if (state == IPGUpdateStates.NoAction) {
                //未开始状态
                normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_no_check_location)
                typeTv.text = "手机定位是否开启"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#919499"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.GONE
            } else if (state == IPGUpdateStates.Checking) {
                //检查中状态
                normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_no_check_location)
                typeTv.text = "手机定位是否开启"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.VISIBLE
                errorCl.visibility = View.GONE
            } else if (state == IPGUpdateStates.Success) {
                //成功状态
                normalCl.setBackgroundColor(Color.parseColor("#F4FFFD"))
                typeImg.setImageResource(R.drawable.ic_success_location)
                typeTv.text = "手机定位是否开启"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.VISIBLE
                typeStatusName.text = "已开启"
                typeStatusName.setTextColor(Color.parseColor("#39CEAE"))
                typeStatusImg.visibility = View.VISIBLE
                typeStatusImg.setImageResource(R.drawable.right_green)
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.GONE
            } else if (state == IPGUpdateStates.Fail) {
                //失败状态
                normalCl.setBackgroundColor(Color.parseColor("#FFE8E9"))
                typeImg.setImageResource(R.drawable.ic_fail_location)
                typeTv.text = "手机定位是否开启"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.VISIBLE
                typeStatusName.text = "未开启"
                typeStatusName.setTextColor(Color.parseColor("#FE7074"))
                typeStatusImg.visibility = View.VISIBLE
                typeStatusImg.setImageResource(R.drawable.ic_wrong_red)
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.VISIBLE
                errorCl.setBackgroundColor(Color.parseColor("#FEF9FA"))
                errorTv.text = "请开启手机定位功能！"
                fixTv.text = "开启定位"
                fixTv.setOnClickListener {
                    // Opens the system location settings. As with the other fix actions, the
                    // result is seen only after a recheck.
                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
            }
        })
        //定位权限测试
        mViewModel.locationPermission.observe(this, Observer { state ->
            val locationCl = findViewById<View>(R.id.locationPermissionCl)
            var normalCl = locationCl.findViewById<ConstraintLayout>(R.id.normalCl)
            var typeImg = locationCl.findViewById<ImageView>(R.id.typeImg)
            var typeTv = locationCl.findViewById<TextView>(R.id.typeTv)
            var typeStatusName = locationCl.findViewById<TextView>(R.id.typeStatusName)
            var typeStatusImg = locationCl.findViewById<ImageView>(R.id.typeStatusImg)
            var typeProgressBar = locationCl.findViewById<ProgressBar>(R.id.typeProgressBar)
            var errorCl = locationCl.findViewById<ConstraintLayout>(R.id.errorCl)
            var errorTv = locationCl.findViewById<TextView>(R.id.typeTipTv)
            var fixTv = locationCl.findViewById<TextView>(R.id.typeFixTv)
            if (state == IPGUpdateStates.NoAction) {
                //未开始状态
                normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_will_check_location_permission)
                typeTv.text = "是否同意授予APP定位权限"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#919499"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.GONE
            } else if (state == IPGUpdateStates.Checking) {
                //检查中状态
                normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_will_check_location_permission)
                typeTv.text = "是否同意授予APP定位权限"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.VISIBLE
                errorCl.visibility = View.GONE
            } else if (state == IPGUpdateStates.Success) {
                //成功状态
                normalCl.setBackgroundColor(Color.parseColor("#F4FFFD"))
                typeImg.setImageResource(R.drawable.ic_checked_location_permission_success)
                typeTv.text = "是否同意授予APP定位权限"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.VISIBLE
                typeStatusName.text = "已同意"
                typeStatusName.setTextColor(Color.parseColor("#39CEAE"))
                typeStatusImg.visibility = View.VISIBLE
                typeStatusImg.setImageResource(R.drawable.right_green)
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.GONE
            } else if (state == IPGUpdateStates.Fail) {
                //失败状态
                normalCl.setBackgroundColor(Color.parseColor("#FFE8E9"))
                typeImg.setImageResource(R.drawable.ic_checked_wrong_location_permission)
                typeTv.text = "是否同意授予APP定位权限"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.VISIBLE
                typeStatusName.text = "未同意"
                typeStatusName.setTextColor(Color.parseColor("#FE7074"))
                typeStatusImg.visibility = View.VISIBLE
                typeStatusImg.setImageResource(R.drawable.ic_wrong_red)
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.VISIBLE
                errorCl.setBackgroundColor(Color.parseColor("#FEF9FA"))
                errorTv.text = "前往 个人中心-设置-隐私-系统权限管理 进行授权"
                fixTv.text = "去授权"
                fixTv.setOnClickListener {
                    // Both permission rows send the user to the app's own
                    // PermissionManagementActivity, not to a system settings screen. The hint text
                    // names the same path.
                    locationCl.context.startActivity(
                        Intent(
                            this,
                            PermissionManagementActivity::class.java
                        )
                    )
                }
            }
        })
        //蓝牙权限测试
        mViewModel.bluetoothPermission.observe(this, Observer { state ->
            val bluetoothCl = findViewById<View>(R.id.bluetoothPermissionCl)
            var normalCl = bluetoothCl.findViewById<ConstraintLayout>(R.id.normalCl)
            var typeImg = bluetoothCl.findViewById<ImageView>(R.id.typeImg)
            var typeTv = bluetoothCl.findViewById<TextView>(R.id.typeTv)
            var typeStatusName = bluetoothCl.findViewById<TextView>(R.id.typeStatusName)
            var typeStatusImg = bluetoothCl.findViewById<ImageView>(R.id.typeStatusImg)
            var typeProgressBar = bluetoothCl.findViewById<ProgressBar>(R.id.typeProgressBar)
            var errorCl = bluetoothCl.findViewById<ConstraintLayout>(R.id.errorCl)
            var errorTv = bluetoothCl.findViewById<TextView>(R.id.typeTipTv)
            var fixTv = bluetoothCl.findViewById<TextView>(R.id.typeFixTv)
            if (state == IPGUpdateStates.NoAction) {
                //未开始状态
                normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                // The Bluetooth permission row reuses the location-permission drawables in every
                // state.
                typeImg.setImageResource(R.drawable.ic_will_check_location_permission)
                typeTv.text = "是否同意授予APP蓝牙权限"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#919499"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.GONE
            } else if (state == IPGUpdateStates.Checking) {
                //检查中状态
                normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_will_check_location_permission)
                typeTv.text = "是否同意授予APP蓝牙权限"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.VISIBLE
                errorCl.visibility = View.GONE
            } else if (state == IPGUpdateStates.Success) {
                //成功状态
                normalCl.setBackgroundColor(Color.parseColor("#F4FFFD"))
                typeImg.setImageResource(R.drawable.ic_checked_location_permission_success)
                typeTv.text = "是否同意授予APP蓝牙权限"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.VISIBLE
                typeStatusName.text = "已同意"
                typeStatusName.setTextColor(Color.parseColor("#39CEAE"))
                typeStatusImg.visibility = View.VISIBLE
                typeStatusImg.setImageResource(R.drawable.right_green)
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.GONE
            } else if (state == IPGUpdateStates.Fail) {
                //失败状态
                normalCl.setBackgroundColor(Color.parseColor("#FFE8E9"))
                typeImg.setImageResource(R.drawable.ic_checked_wrong_location_permission)
                typeTv.text = "是否同意授予APP蓝牙权限"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.VISIBLE
                typeStatusName.text = "未同意"
                typeStatusName.setTextColor(Color.parseColor("#FE7074"))
                typeStatusImg.visibility = View.VISIBLE
                typeStatusImg.setImageResource(R.drawable.ic_wrong_red)
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.VISIBLE
                errorCl.setBackgroundColor(Color.parseColor("#FEF9FA"))
                errorTv.text = "前往 个人中心-设置-隐私-系统权限管理 进行授权"
                fixTv.text = "去授权"
                fixTv.setOnClickListener {
                    bluetoothCl.context.startActivity(
                        Intent(
                            this,
                            PermissionManagementActivity::class.java
                        )
                    )
                }
            }
        })
        //设备连接测试
        mViewModel.tryBindTest.observe(this, Observer { state ->
            val tryBindCl = findViewById<View>(R.id.tryBindCl)
            var normalCl = tryBindCl.findViewById<ConstraintLayout>(R.id.normalCl)
            var typeImg = tryBindCl.findViewById<ImageView>(R.id.typeImg)
            var typeTv = tryBindCl.findViewById<TextView>(R.id.typeTv)
            var typeStatusName = tryBindCl.findViewById<TextView>(R.id.typeStatusName)
            var typeStatusImg = tryBindCl.findViewById<ImageView>(R.id.typeStatusImg)
            var typeProgressBar = tryBindCl.findViewById<ProgressBar>(R.id.typeProgressBar)
            var errorCl = tryBindCl.findViewById<ConstraintLayout>(R.id.errorCl)
            var errorTv = tryBindCl.findViewById<TextView>(R.id.typeTipTv)
            var fixTv = tryBindCl.findViewById<TextView>(R.id.typeFixTv)
            var macTv = tryBindCl.findViewById<TextView>(R.id.macAddressTv)
            // Unlike the other rows, this one also has macTv, which is visible only in the Success
            // state.
            if (state == IPGUpdateStates.NoAction) {
                //未开始状态
                normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_no_check_try_connect)
                typeTv.text = "连接您的设备"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#919499"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.GONE
                macTv.visibility = View.GONE
            } else if (state == IPGUpdateStates.Checking) {
                //检查中状态
                normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_no_check_try_connect)
                typeTv.text = "连接您的设备"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.VISIBLE
                errorCl.visibility = View.GONE
                macTv.visibility = View.GONE
            } else if (state == IPGUpdateStates.Success) {
                //成功状态
                normalCl.setBackgroundColor(Color.parseColor("#F4FFFD"))
                typeImg.setImageResource(R.drawable.ic_success_connect)
                typeTv.text = "连接您的设备"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.VISIBLE
                typeStatusName.text = "已连接"
                typeStatusName.setTextColor(Color.parseColor("#39CEAE"))
                typeStatusImg.visibility = View.VISIBLE
                typeStatusImg.setImageResource(R.drawable.right_green)
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.GONE
                macTv.visibility = View.VISIBLE
                // Shows the stored programmer name followed by the controller MAC in full-width
                // parentheses. For example, a name P with MAC M renders as P（M）.
                macTv.text =
                    SpTools.getString("KEY_PROGRAMER_NAME") + "（" + BluetoothUtils.getControllerMac() + "）"
            } else if (state == IPGUpdateStates.Fail) {
                //失败状态
                normalCl.setBackgroundColor(Color.parseColor("#FFE8E9"))
                typeImg.setImageResource(R.drawable.ic_fail_connect)
                typeTv.text = "连接您的设备"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.VISIBLE
                typeStatusName.text = "未连接"
                typeStatusName.setTextColor(Color.parseColor("#FE7074"))
                typeStatusImg.visibility = View.VISIBLE
                typeStatusImg.setImageResource(R.drawable.ic_wrong_red)
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.VISIBLE
                errorCl.setBackgroundColor(Color.parseColor("#FEF9FA"))
                errorTv.text = "连接设备失败！"
                macTv.visibility = View.GONE
                // A failed connection offers no fix action, so the fix button is hidden. The info,
                // download and package rows also hide it on Fail.
                UiUtils.hide(fixTv)
            }
        })

        //获取设备信息测试
        mViewModel.getInfoTest.observe(this, Observer { state ->
            val getInfoCl = findViewById<View>(R.id.getInfoCl)
            var normalCl = getInfoCl.findViewById<ConstraintLayout>(R.id.normalCl)
            var typeImg = getInfoCl.findViewById<ImageView>(R.id.typeImg)
            var typeTv = getInfoCl.findViewById<TextView>(R.id.typeTv)
            var typeStatusName = getInfoCl.findViewById<TextView>(R.id.typeStatusName)
            var typeStatusImg = getInfoCl.findViewById<ImageView>(R.id.typeStatusImg)
            var typeProgressBar = getInfoCl.findViewById<ProgressBar>(R.id.typeProgressBar)
            var errorCl = getInfoCl.findViewById<ConstraintLayout>(R.id.errorCl)
            var errorTv = getInfoCl.findViewById<TextView>(R.id.typeTipTv)
            var fixTv = getInfoCl.findViewById<TextView>(R.id.typeFixTv)
            if (state == IPGUpdateStates.NoAction) {
                //未开始状态
                normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_no_check_try_info)
                typeTv.text = "获取脉冲发生器信息"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#919499"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.GONE
            } else if (state == IPGUpdateStates.Checking) {
                //检查中状态
                normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_no_check_try_info)
                typeTv.text = "获取脉冲发生器信息"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.VISIBLE
                errorCl.visibility = View.GONE
            } else if (state == IPGUpdateStates.Success) {
                //成功状态
                normalCl.setBackgroundColor(Color.parseColor("#F4FFFD"))
                typeImg.setImageResource(R.drawable.ic_success_check_info)
                typeTv.text = "获取脉冲发生器信息"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.VISIBLE
                typeStatusName.text = "已获取"
                typeStatusName.setTextColor(Color.parseColor("#39CEAE"))
                typeStatusImg.visibility = View.VISIBLE
                typeStatusImg.setImageResource(R.drawable.right_green)
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.GONE
            } else if (state == IPGUpdateStates.Fail) {
                //失败状态
                normalCl.setBackgroundColor(Color.parseColor("#FFE8E9"))
                typeImg.setImageResource(R.drawable.ic_fail_check_info)
                typeTv.text = "获取脉冲发生器信息"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.VISIBLE
                typeStatusName.text = "获取失败"
                typeStatusName.setTextColor(Color.parseColor("#FE7074"))
                typeStatusImg.visibility = View.VISIBLE
                typeStatusImg.setImageResource(R.drawable.ic_wrong_red)
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.VISIBLE
                errorCl.setBackgroundColor(Color.parseColor("#FEF9FA"))
                errorTv.text = "获取脉冲发生器信息失败！"
                UiUtils.hide(fixTv)
            }
        })
        //下载更新包测试
        mViewModel.downLoadTest.observe(this, Observer { state ->
            val downloadCl = findViewById<View>(R.id.downloadCl)
            var normalCl = downloadCl.findViewById<ConstraintLayout>(R.id.normalCl)
            var typeImg = downloadCl.findViewById<ImageView>(R.id.typeImg)
            var typeTv = downloadCl.findViewById<TextView>(R.id.typeTv)
            var typeStatusName = downloadCl.findViewById<TextView>(R.id.typeStatusName)
            var typeStatusImg = downloadCl.findViewById<ImageView>(R.id.typeStatusImg)
            var typeProgressBar = downloadCl.findViewById<ProgressBar>(R.id.typeProgressBar)
            var errorCl = downloadCl.findViewById<ConstraintLayout>(R.id.errorCl)
            var errorTv = downloadCl.findViewById<TextView>(R.id.typeTipTv)
            var fixTv = downloadCl.findViewById<TextView>(R.id.typeFixTv)
            if (state == IPGUpdateStates.NoAction) {
                //未开始状态
                normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_no_check_try_down)
                typeTv.text = "下载更新包"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#919499"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.GONE
            } else if (state == IPGUpdateStates.Checking) {
                //检查中状态
                normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_no_check_try_down)
                typeTv.text = "下载更新包"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.VISIBLE
                errorCl.visibility = View.GONE
            } else if (state == IPGUpdateStates.Success) {
                //成功状态
                normalCl.setBackgroundColor(Color.parseColor("#F4FFFD"))
                typeImg.setImageResource(R.drawable.ic_success_down)
                typeTv.text = "下载更新包"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.VISIBLE
                typeStatusName.text = "已下载"
                typeStatusName.setTextColor(Color.parseColor("#39CEAE"))
                typeStatusImg.visibility = View.VISIBLE
                typeStatusImg.setImageResource(R.drawable.right_green)
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.GONE
            } else if (state == IPGUpdateStates.Fail) {
                //失败状态
                normalCl.setBackgroundColor(Color.parseColor("#FFE8E9"))
                typeImg.setImageResource(R.drawable.ic_fail_down)
                typeTv.text = "下载更新包"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.VISIBLE
                typeStatusName.text = "下载失败"
                typeStatusName.setTextColor(Color.parseColor("#FE7074"))
                typeStatusImg.visibility = View.VISIBLE
                typeStatusImg.setImageResource(R.drawable.ic_wrong_red)
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.VISIBLE
                errorCl.setBackgroundColor(Color.parseColor("#FEF9FA"))
                // Reads downLoadErrorType at draw time. getUpdateNoticeID and getInstructionData_2
                // set 1 when the request fails and 2 when no update is available; download,
                // file-write or lost-network failures and an empty reset instruction list set 3.
                // For example, a value of 2 shows the no-update-source text, and 3 falls through
                // to the last text.
                errorTv.text = if (downLoadErrorType == 1) {
                    "服务器无响应！"
                } else if (downLoadErrorType == 2) {
                    "无可用的更新源！"
                } else {
                    "更新包下载失败！"
                }
                UiUtils.hide(fixTv)
            }
        })
        //校验更新包测试
        mViewModel.checkPackageTest.observe(this, Observer { state ->
            val checkPackageCl = findViewById<View>(R.id.checkPackageCl)
            var normalCl = checkPackageCl.findViewById<ConstraintLayout>(R.id.normalCl)
            var typeImg = checkPackageCl.findViewById<ImageView>(R.id.typeImg)
            var typeTv = checkPackageCl.findViewById<TextView>(R.id.typeTv)
            var typeStatusName = checkPackageCl.findViewById<TextView>(R.id.typeStatusName)
            var typeStatusImg = checkPackageCl.findViewById<ImageView>(R.id.typeStatusImg)
            var typeProgressBar = checkPackageCl.findViewById<ProgressBar>(R.id.typeProgressBar)
            var errorCl = checkPackageCl.findViewById<ConstraintLayout>(R.id.errorCl)
            var errorTv = checkPackageCl.findViewById<TextView>(R.id.typeTipTv)
            var fixTv = checkPackageCl.findViewById<TextView>(R.id.typeFixTv)
            if (state == IPGUpdateStates.NoAction) {
                //未开始状态
                normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_no_check_try_check)
                typeTv.text = "校验更新包"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#919499"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.GONE
            } else if (state == IPGUpdateStates.Checking) {
                //检查中状态
                normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_no_check_try_check)
                typeTv.text = "校验更新包"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.VISIBLE
                errorCl.visibility = View.GONE
            } else if (state == IPGUpdateStates.Success) {
                //成功状态
                normalCl.setBackgroundColor(Color.parseColor("#F4FFFD"))
                typeImg.setImageResource(R.drawable.ic_success_check)
                typeTv.text = "校验更新包"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.VISIBLE
                typeStatusName.text = "效验成功"
                typeStatusName.setTextColor(Color.parseColor("#39CEAE"))
                typeStatusImg.visibility = View.VISIBLE
                typeStatusImg.setImageResource(R.drawable.right_green)
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.GONE
                // The hand-off to the update screen happens here and not in checkPackageExit or
                // checkMD5. When the package check succeeds, no exit dialog is open and update
                // info exists, every collected value is passed as an extra and this activity
                // finishes. Observers run on the main thread, so the launch does too.
                if (!canBack && this::updateInfoBean.isInitialized) {
                    val intent = Intent(checkPackageCl.context, StartUpdateActivity::class.java)
                    intent.putExtra("serial_id", this.serialId)
                    intent.putExtra("DEVICE_MODE", this.deviceName)
                    intent.putExtra("RESTORE_PARAMETERS_KEY_ID", this.recordId)
                    intent.putExtra("notice_id", updateInfoBean.notice_id)
                    // instructionData, telepro_data and recordId can still hold their initial
                    // empty or zero values on paths that never set them, for example when the
                    // upgrade record did not require telemetry.
                    intent.putExtra("RESTORE_PARAMETERS_KEY_PARAMETERS", this.instructionData)
                    intent.putExtra("ipg_update_info", JsonTools.toString(updateInfoBean))
                    intent.putExtra("param_result", this.telepro_data)
                    intent.putExtra("HANSDSHAKEDEVICE", this.mHandShakeInfo)
                    startActivity(intent)
                    finish()
                }
            } else if (state == IPGUpdateStates.Fail) {
                //失败状态
                normalCl.setBackgroundColor(Color.parseColor("#FFE8E9"))
                typeImg.setImageResource(R.drawable.ic_fail_check)
                typeTv.text = "校验更新包"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.VISIBLE
                typeStatusName.text = "效验失败"
                typeStatusName.setTextColor(Color.parseColor("#FE7074"))
                typeStatusImg.visibility = View.VISIBLE
                typeStatusImg.setImageResource(R.drawable.ic_wrong_red)
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.VISIBLE
                errorCl.setBackgroundColor(Color.parseColor("#FEF9FA"))
                errorTv.text = "更新包校验失败！"
                UiUtils.hide(fixTv)
            }
        })
    }


    /**
     * 开始检查更新
     */
    private fun startCheck() {
        // Restarts the check from the first row. The flag is cleared so that a later success can
        // launch the update screen, and every row is reset through the view model. The local
        // checks then run in the order network, Bluetooth switch, location switch and one
        // permission; the first failure stops the run with an IPGUpdateError, and connectDevice is
        // called only after all of them pass.
        canBack = false
        //重置检测状态
        mViewModel.resetTestState()
        // Only one permission row is shown. When isAndroid12() is true the Bluetooth permission
        // row is visible, otherwise the location permission row is; this matches the branch taken
        // further down.
        if (isAndroid12()) {
            findViewById<View>(R.id.locationPermissionCl).visibility = View.GONE
            findViewById<View>(R.id.bluetoothPermissionCl).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.locationPermissionCl).visibility = View.VISIBLE
            findViewById<View>(R.id.bluetoothPermissionCl).visibility = View.GONE
        }
        //一次检测流程
        mChangeExecutor.submit {
            //更新网络状态
            mViewModel.networkTest.postValue(IPGUpdateStates.Checking)
            // The executor task only posts Checking and schedules the rest on mHandler, then
            // returns at once. The 500 ms delay and every check after it run on the main thread
            // while the network row shows its spinner.
            mHandler.postDelayed(object : Runnable {
                override fun run() {
                    // Each passing check posts Success for its own row and Checking for the next
                    // row before testing it, so one row spins at a time in this sequence.
                    if (NetworkUtils.isNetworkConnected(context)) {
                        mViewModel.networkTest.postValue(IPGUpdateStates.Success)
                        //更新蓝牙模块是否开启
                        mViewModel.bluetoothTest.postValue(IPGUpdateStates.Checking)
                        // The cast needs context to be an Activity, as it is for this screen.
                        if (BluetoothUtils.isBluetoothEnabled(context as Activity)) {
                            mViewModel.bluetoothTest.postValue(IPGUpdateStates.Success)
                            //更新手机定位是否开启
                            mViewModel.locationTest.postValue(IPGUpdateStates.Checking)
                            if (SystemTools.isLocationOpen(context)) {
                                mViewModel.locationTest.postValue(IPGUpdateStates.Success)
                                if (isAndroid12()) {
                                    //更新蓝牙权限
                                    mViewModel.bluetoothPermission.postValue(IPGUpdateStates.Checking)
                                    // Nothing here asks for the permission. A denied result ends
                                    // the run with a Fail row whose fix action points to the
                                    // permission screen.
                                    if (haveBluetoothPermission(this@IPGUpdateCheckActivity)) {
                                        mViewModel.bluetoothPermission.postValue(IPGUpdateStates.Success)
                                    } else {
                                        mViewModel.bluetoothPermission.postValue(IPGUpdateStates.Fail)
                                        //蓝牙权限失败
                                        mViewModel.updateError.postValue(
                                            IPGUpdateError(
                                                "按照提示信息解决所有问题后\n重新开始检查！",
                                                "未授权app蓝牙权限",
                                                "重新检查"
                                            )
                                        )
                                        // return leaves only this Runnable, which ends the run
                                        // before connectDevice is reached.
                                        return
                                    }
                                } else {
                                    //更新定位权限
                                    mViewModel.locationPermission.postValue(IPGUpdateStates.Checking)
                                    // Used when isAndroid12() is false; a missing location grant
                                    // ends the run in the same way as the Bluetooth permission
                                    // branch.
                                    if (checkLocationPermission(context)) {
                                        mViewModel.locationPermission.postValue(IPGUpdateStates.Success)
                                    } else {
                                        mViewModel.locationPermission.postValue(IPGUpdateStates.Fail)
                                        mViewModel.updateError.postValue(
                                            IPGUpdateError(
                                                "按照提示信息解决所有问题后\n重新开始检查！",
                                                "未授权app定位权限",
                                                "重新检查"
                                            )
                                        )
                                        return
                                    }
                                }
                                // Reached only when network, both switches and the
                                // version-specific permission have passed.
                                connectDevice()
                            } else {
                                // Location switched off fails that row; the permission rows keep
                                // their reset state.
                                mViewModel.locationTest.postValue(IPGUpdateStates.Fail)
                                mViewModel.updateError.postValue(
                                    IPGUpdateError(
                                        "按照提示信息解决所有问题后\n重新开始检查！",
                                        "手机定位未开启",
                                        "重新检查"
                                    )
                                )
                            }
                        } else {
                            // Bluetooth switched off stops the run before location is examined.
                            mViewModel.bluetoothTest.postValue(IPGUpdateStates.Fail)
                            //蓝牙未开启失败
                            mViewModel.updateError.postValue(
                                IPGUpdateError(
                                    "按照提示信息解决所有问题后\n重新开始检查！",
                                    "手机蓝牙未开启",
                                    "重新检查"
                                )
                            )
                        }
                    } else {
                        // The network failure is logged to the persistent store, and the earlier
                        // rows keep their reset state.
                        postLog("手机网络未连接")
                        //未连接网络失败
                        mViewModel.networkTest.postValue(IPGUpdateStates.Fail)
                        mViewModel.updateError.postValue(
                            IPGUpdateError(
                                "按照提示信息解决所有问题后\n重新开始检查！",
                                "手机网络未连接",
                                "重新检查"
                            )
                        )
                    }
                }
            }, 500)
        }
    }


    /**
     * 连接体外控制器
     */
    private fun connectDevice() {
        // Marks the connect row as Checking, then on the executor starts CommandService, waits
        // until it is ready, calls begin and asks it to connect the external controller. Only
        // BluetoothState.CONNECT_SUCCESS leads on to getDeviceInfo; any other result fails the row
        // and ends the chain.
        mViewModel.tryBindTest.postValue(IPGUpdateStates.Checking)
        mChangeExecutor.submit {
            // Starting the service does not make CommandService.instance available at once, so the
            // loop below polls every 200 ms on the worker thread until both the instance and its
            // bluetoothService are non-null.
            ComponentUtils.startService(context, CommandService::class.java)
            //等待服务及蓝牙服务就绪
            while (true) {
                if (CommandService.instance != null &&
                    CommandService.instance.bluetoothService != null
                )
                    break
                ThreadUtils.sleep(200)
            }
            commandService = CommandService.instance
            // begin() is called before connectPPM. startDetection calls begin() again on the same
            // instance before it loads the current pulser.
            commandService.begin()

            //连接 - - - 连接控制器

            if (getConnectDevice(this, BluetoothUtils.getControllerMac())) {
                postLog("控制器未断开，mac:" + BluetoothUtils.getControllerMac())
            }
            val connectPPmResult = commandService.connectPPM()
            // userControllerType 0 and 1 each log their own label and every other value logs the
            // third label. The value only affects the log and does not change the flow.
            when (connectPPmResult) {
                BluetoothState.CONNECT_SUCCESS -> {
                    when (commandService.bluetoothService.userControllerType) {
                        0 -> {
                            postLog("控制器类型：ok100")
                        }
                        1 -> {
                            postLog("控制器类型：ok200")
                        }
                        else -> {
                            postLog("控制器类型：ok300")
                        }
                    }
                    mViewModel.tryBindTest.postValue(IPGUpdateStates.Success)
                    // getDeviceInfo submits to the same single-thread executor, so its task starts
                    // only after this task returns.
                    getDeviceInfo()
                }
                else -> {
                    // Any result other than CONNECT_SUCCESS, including a timeout or refusal
                    // reported by the service, ends the chain here.
                    mViewModel.tryBindTest.postValue(IPGUpdateStates.Fail)
                    //连接设备失败
                    mViewModel.updateError.postValue(
                        IPGUpdateError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "设备连接失败", "重新检查"
                        )
                    )
                }
            }
        }
    }

    /**
     * 获取脉冲蓝牙握手信息
     */
    private fun getDeviceInfo() {
        // Scrolls the page to the bottom on the UI thread so that the lower rows, which become
        // active from here on, are in view.
        runOnUiThread {
            findViewById<NestedScrollView>(R.id.scroll_view).fullScroll(View.FOCUS_DOWN)
        }
        // Posted before the worker task starts, so the spinner shows while the handshake waits in
        // the executor queue.
        mViewModel.getInfoTest.postValue(IPGUpdateStates.Checking)
        mChangeExecutor.submit {
            //正式进入控制器 - 请求信息
            try {
                // Two-stage handshake. handshakeFirst must succeed before ackHeaderCompete is read
                // for the full result. An error at either stage, an empty result JSON, or any
                // exception fails the info row.
                var handShankResult = commandService.handshakeFirst()
                postLog("第一次握手指令：" + JsonTools.toString(commandService.getHandShankData()))
                if (handShankResult.doneError()) {
                    postLog("第一次握手异常：" + handShankResult.getProtocolEvent())
                    //异常
                    LogUtils.log("IPGUpdate-----获取刺激器信息失败")
                    mViewModel.getInfoTest.postValue(IPGUpdateStates.Fail)
                    mViewModel.updateError.postValue(
                        IPGUpdateError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "脉冲发生器信息获取失败", "重新检查"
                        )
                    )
                    // return@submit ends only this worker task; the executor stays usable for a
                    // recheck.
                    return@submit
                }
                postLog("第一次握手返回：" + JsonTools.toString(commandService.getAckData()))

                // ackHeaderCompete is read as a property and yields a second CommandResult, whose
                // getResultZip holds the device data used from here on.
                handShankResult = commandService.ackHeaderCompete
                val handShakeInfo =
                    "完整握手指令：" + JsonTools.toString(commandService.getHandShankData())
                postLog(handShakeInfo)
                if (handShankResult.doneError()) {
                    postLog("完整握手异常：" + handShankResult.getProtocolEvent())
                    //异常
                    LogUtils.log("IPGUpdate-----获取刺激器信息失败")
                    mViewModel.getInfoTest.postValue(IPGUpdateStates.Fail)
                    mViewModel.updateError.postValue(
                        IPGUpdateError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "脉冲发生器信息获取失败",
                            "重新检查"
                        )
                    )
                } else {
                    // Both fields start out equal. mHandShakeInfo keeps the handshake for the
                    // update screen, while mDevInfo may later be replaced by telemetry data.
                    mDevInfo = JsonTools.toString(handShankResult.getResultZip())
                    mHandShakeInfo = JsonTools.toString(handShankResult.getResultZip())
                    val mDevInfoStr = "完整握手返回：" + mDevInfo
                    postLog(mDevInfoStr)
                    postLog(mDevInfo)
                    // Only emptiness is checked here; any non-empty JSON string counts as device
                    // information.
                    if (mDevInfo.isEmpty()) {
                        //异常
                        LogUtils.log("IPGUpdate-----获取刺激器信息失败,信息为空")
                        mViewModel.getInfoTest.postValue(IPGUpdateStates.Fail)
                        mViewModel.updateError.postValue(
                            IPGUpdateError(
                                "按照提示信息解决所有问题后\n重新开始检查！",
                                "脉冲发生器信息获取失败", "重新检查"
                            )
                        )
                    } else {
                        // When the pulser can be reached through the controller, the connection is
                        // built now. If it does not end up connected, the chain stops before any
                        // server request.
                        if (commandService.isPulserConnectable) {
                            commandService.autoBuildConnect()
                            if (!commandService.isPulserConnected) {
                                postLog("刺激器连接失败")
                                mViewModel.getInfoTest.postValue(IPGUpdateStates.Fail)
                                mViewModel.updateError.postValue(
                                    IPGUpdateError(
                                        "按照提示信息解决所有问题后\n重新开始检查！",
                                        "脉冲发生器信息获取失败",
                                        "重新检查"
                                    )
                                )
                                return@submit
                            }
                        }
                        // Success for the info row is not posted here. It comes later from
                        // getUpgradeRecordByNoticeId or saveTeleproInfo, once the server side has
                        // also succeeded.
                        getUpdateNoticeID()

                    }
                }
            } catch (e: Exception) {
                // Any exception thrown by the handshake, JSON conversion or logging calls lands
                // here and is shown as a failed info row, so the worker thread keeps running.
                LogUtils.log("IPGUpdate-----获取刺激器信息失败")
                mViewModel.getInfoTest.postValue(IPGUpdateStates.Fail)
                mViewModel.updateError.postValue(
                    IPGUpdateError(
                        "按照提示信息解决所有问题后\n重新开始检查！",
                        "脉冲发生器信息获取失败", "重新检查"
                    )
                )
                return@submit
            }

        }
    }

    /**
     * Requests the upgrade record for this serial, model, user and the notice_id of
     * updateInfoBean, so it must run after updateInfoBean is set. With need_telepro 1, a record id
     * above zero and stored data longer than five characters, that data is reused and
     * checkPackageExit follows. need_telepro 1 without such data runs startDetection, and any
     * other reply, including null, goes straight to checkPackageExit.
     */
    private fun getUpgradeRecordByNoticeId() {
        val params = newParam()
        params.addParam("serial", this.serialId)
        params.addParam("device_model", this.deviceName)
        params.addParam("user_real_id", UserUtils.getUserDetail().user_real_id)
        params.addParam("notice_id", updateInfoBean.notice_id)
        // Logs the full parameter map before the request, for tracing the telemetry decision.
        postLog("需要遥测的入参" + params)
        Ant.fly(
            context as Activity,
            pinsDevApiService.getUpgradeInfo(params),
            object : Callback<IPGUpdateBean>() {
                override fun onSuccess(it: IPGUpdateBean?) {
                    postLog("需要遥测的回参" + it)
                    // A null reply falls to the else branch and is treated like a record that
                    // needs no telemetry.
                    if (it != null && it.need_telepro == 1) {
                        recordId = it.record_id
                        // Null fields become empty strings so that haveRecord can measure their
                        // length.
                        instructionData = it.instruction_data ?: ""
                        telepro_data = it.telepro_data ?: ""
                        // For example, record_id 12 with instruction_data of length 7 and
                        // telepro_data {} passes, because one side is long enough. record_id 0
                        // sends this branch to startDetection whatever the data.
                        if (recordId > 0 && (haveRecord(instructionData) || haveRecord(telepro_data))) {
                            // This path skips telemetry, so the info row is marked Success here
                            // and the download row starts at once.
                            mViewModel.getInfoTest.postValue(IPGUpdateStates.Success)
                            mViewModel.downLoadTest.postValue(IPGUpdateStates.Checking)
                            checkPackageExit()
                        } else {
                            // Telemetry is needed but no usable record exists, so the device is
                            // read again through the RxJava chain.
                            startDetection()
                        }
                    } else {
                        LogUtils.log("IPGUpdate-----获取刺激器信息成功")
                        mViewModel.getInfoTest.postValue(IPGUpdateStates.Success)
                        mViewModel.downLoadTest.postValue(IPGUpdateStates.Checking)
                        checkPackageExit()
                    }
                }

                // All three error handlers fail the info row with the same message and end the
                // chain; checkPackageExit is never reached.
                override fun onAppError(result: HttpResponse<IPGUpdateBean>?): Boolean {
                    mViewModel.updateError.postValue(
                        IPGUpdateError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "脉冲发生器信息获取失败", "重新检查"
                        )
                    )
                    mViewModel.getInfoTest.postValue(IPGUpdateStates.Fail)
                    return true
                }

                override fun onNetError(): Boolean {
                    mViewModel.updateError.postValue(
                        IPGUpdateError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "脉冲发生器信息获取失败", "重新检查"
                        )
                    )
                    mViewModel.getInfoTest.postValue(IPGUpdateStates.Fail)
                    return true
                }

                override fun onError(err: Throwable?): Boolean {
                    mViewModel.updateError.postValue(
                        IPGUpdateError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "脉冲发生器信息获取失败", "重新检查"
                        )
                    )
                    mViewModel.getInfoTest.postValue(IPGUpdateStates.Fail)
                    return true
                }
            })
    }

    /**
     * Treats data as present only when it is longer than five characters. For example, {} has
     * length 2 and an empty string has length 0, so both count as no record.
     */
    fun haveRecord(data: String) = data.length > 5

    /**
     * 遥测检测流程（在io线程执行）
     */
    @SuppressLint("CheckResult")
    private fun startDetection() {
        // Runs telemetry as one RxJava chain on the io scheduler. It loads the pulser and builds
        // its connection, fetches telemetry instructions from the server, runs them through
        // commandService, sends the raw result for a server report, uploads the parsed record and
        // then calls saveTeleproInfo. A failing stage posts its own error and throws, and
        // onErrorReturn turns the error into an item so that the bare subscribe() never receives
        // onError.
        LogUtils.log("=========================开始遥测")
        //1.发送遥测请求-获取指令
        Observable.just(commandService)
            .observeOn(Schedulers.io())
            .flatMap { ppm ->
                ppm.begin()
                val commandResult = CommandResult()
                // A null pulser means the model was not recognized: the row fails and
                // MSG_UNKNOWN_MODEL is thrown into the chain.
                if (ppm.loadCurrentPulser<BasePulser>() != null) {
                    postLog("握手返回数据：" + mDevInfo)
                    if (ppm.isPulserConnectable) {
                        ppm.autoBuildConnect()
                        // A pulser that is reachable but still not connected after
                        // autoBuildConnect stops the chain with MSG_CONNECT_PULSER_FAIL.
                        if (!ppm.isPulserConnected) {
                            mViewModel.updateError.postValue(
                                IPGUpdateError(
                                    "按照提示信息解决所有问题后\n重新开始检查！",
                                    "脉冲发生器信息获取失败", "重新检查"
                                )
                            )
                            mViewModel.getInfoTest.postValue(IPGUpdateStates.Fail)
                            commandResult.setProtocolException(
                                ProtocolException(ProtocolEvent.MSG_CONNECT_PULSER_FAIL)
                            )
                            throw commandResult.getProtocolException()
                        }
                    }
                    // The instruction request asks for a Telemetry command for this model and
                    // controller protocol type, with the handshake JSON inserted unquoted. For
                    // example, mDevInfo {"k":1} gives ExtendArgs {"Handshake":{"k":1}}, so the
                    // value stays JSON only when mDevInfo is JSON.
                    val service = RetrofitTools.createApi(ApiService::class.java)
                    val params = newParam()
                        .addParam("Model", ppm.getModel())
                        .addParam("SN", 0)
                        .addParam("CmdType", "Telemetry")
                        .addParam("ProtocolType", ppm.connection.userControllerType)
                        .addParam("ArgsString", "")
                        .addParam("ExtendArgs", "{\"Handshake\":$mDevInfo}")
                    postLog("获取指令入参：" + params)
                    // Where a request has a test variant, RemoteSettingUtils.getEnvironment()
                    // chooses between the production and test endpoints at call time. The same
                    // rule applies in the later stages and in the update-info requests.
                    if (RemoteSettingUtils.getEnvironment() == Environment.ProductionEnvironment) {
                        service.packagingInstructions(header(), params)
                    } else {
                        service.packagingInstructionsTest(header(), params)
                    }
                } else {
                    mViewModel.updateError.postValue(
                        IPGUpdateError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "脉冲发生器信息获取失败",
                            "重新检查"
                        )
                    )
                    mViewModel.getInfoTest.postValue(IPGUpdateStates.Fail)
                    commandResult.setProtocolException(
                        ProtocolException(
                            ProtocolEvent.MSG_UNKNOWN_MODEL
                        )
                    )
                    postLog("刺激器型号匹配异常：" + commandResult.getProtocolException())
                    throw commandResult.getProtocolException()
                }
            }
            .flatMap { packagingInstructionsBean ->
                postLog("获取指令回参：" + packagingInstructionsBean)
                // Only result_code 200 continues. Any other code throws MSG_NETWORK_ERROR without
                // posting here, and onErrorReturn then posts the row failure and the error.
                if (200 == packagingInstructionsBean.result_code) {
                    // instruction_body is a JSON array of InstructionBox. commandService.run
                    // executes the list and returns a CommandResult whose resultZip carries the
                    // telemetry.
                    val instructionBox: MutableList<InstructionBox> = JsonTools.fromJson(
                        packagingInstructionsBean.instruction_body,
                        object : TypeToken<MutableList<InstructionBox>>() {}
                    )
                    val commandResult = commandService.run(instructionBox)
                    //3.PostMAN请求-解析并上传结果
                    return@flatMap if (!commandResult.doneError()) {
                        //解析遥测
                        val mResultZip = commandResult.resultZip
                        // Kept for StartUpdateActivity as param_result.
                        telepro_data = JsonTools.toString(mResultZip)
                        val service = RetrofitTools.createApi(ApiService::class.java)
                        // Wrapping the result in an array and cutting off the first and last
                        // characters leaves the object JSON alone. For example, [{"a":1}] becomes
                        // {"a":1}, and that string replaces mDevInfo for getInstructionData_2.
                        val resultZipJson = JsonTools.toJson(arrayOf(mResultZip))
                        val ipgInfo = resultZipJson.substring(1, resultZipJson.length - 1)
                        mDevInfo = ipgInfo
                        val params = ParamMap()
                            .addParam("rawdata", resultZipJson)
                        postLog("获取解析结果入参：" + params)
                        //PostMAN请求-遥测解析结果
                        if (RemoteSettingUtils.getEnvironment() == Environment.ProductionEnvironment) {
                            // zipWith pairs the command result with the server report, and the
                            // mapper turns the pair into the value that the next stage reads as
                            // resultZip, with its jsonParser and param fields.
                            Observable.just(commandResult)
                                .zipWith(
                                    service.getTeleReport(header(), params),
                                    StartDetectionTeleReportMapper(this)::invoke
                                )
                        } else {
                            Observable.just(commandResult)
                                .zipWith(
                                    service.getTeleReportTest(header(), params),
                                    StartDetectionTeleReportTestMapper(this)::invoke
                                )
                        }
                    } else {
                        // A device error while running the instructions fails the info row and
                        // rethrows the protocol exception from the CommandResult.
                        mViewModel.updateError.postValue(
                            IPGUpdateError(
                                "按照提示信息解决所有问题后\n重新开始检查！",
                                "脉冲发生器信息获取失败", "重新检查"
                            )
                        )
                        mViewModel.getInfoTest.postValue(IPGUpdateStates.Fail)
                        postLog("执行指令异常：" + commandResult.getProtocolException())
                        throw commandResult.getProtocolException()
                    }

                } else {
                    // Thrown without posting anything; onErrorReturn reports it.
                    throw ProtocolException(ProtocolEvent.MSG_NETWORK_ERROR)
                }
            }.flatMap { resultZip ->
                // 上报解析结果并回显
                val resultParam = try {
                    ProtocolFactory.parseParam<IPulserParser>(
                        commandService.getModel(),
                        resultZip.jsonParser
                    )
                } catch (e: Exception) {
                    mViewModel.updateError.postValue(
                        IPGUpdateError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "服务器无响应", "重新检查"
                        )
                    )
                    mViewModel.getInfoTest.postValue(IPGUpdateStates.Fail)
                    postLog("解析遥测数据异常1：" + e.message)
                    LogUtils.e("解析遥测数据出错", e)
                    throw ProtocolException(ProtocolEvent.MSG_NETWORK_ERROR)
                }
                val telemetryDataBean = TelemetryDataBean()
                // The origin value of the serial is read as a Number and narrowed to Int for
                // tele_stimid, while its parser value supplies the serial string that
                // saveTeleproInfo later sends as sn.
                telemetryDataBean.tele_stimid = (resultParam.serial.origin as Number).toInt()
                telemetryDataBean.serial = resultParam.serial.parser as String
                telemetryDataBean.tele_model = commandService.getModel()
                telemetryDataBean.tele_result = JsonTools.toString(resultZip.param)
                telemetryDataBean.tele_parser = resultZip.jsonParser
                // The source code, device id, patient name, note and creation time are fixed or
                // local values, not data from the pulser.
                telemetryDataBean.tele_source = "3"
                telemetryDataBean.tele_device = SystemTools.getDeviceId()
                telemetryDataBean.tele_patientname =
                    UserUtils.getUserDetail().patient_name ?: ""
                telemetryDataBean.tele_note = "起搏器自诊（Android）- IPG无线升级-检查更新页自检"
                telemetryDataBean.tele_createdate = Date()
                telemetryDataBean.user_id = userId
                val params = telemetryDataBean
                postLog("上传解析结果入参：" + params)
                // Stored on the activity because the next stage is a separate lambda that reads
                // the field, not this local.
                this.telemetryDataBean = telemetryDataBean
                RetrofitTools.createApi(PinsDevApiService::class.java).addTelemetryData(
                    header(),
                    params
                )
            }
            .map<Any> {
                // it.error() marks a failed upload. The success branch returns the response
                // unchanged, and map<Any> lets the stream also carry the ProtocolException
                // produced by onErrorReturn.
                if (it.error()) {
                    mViewModel.updateError.postValue(
                        IPGUpdateError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "服务器无响应", "重新检查"
                        )
                    )
                    mViewModel.getInfoTest.postValue(IPGUpdateStates.Fail)
                    val protocolException = ProtocolException(ProtocolEvent.MSG_NETWORK_ERROR)
                    postLog("上传解析结果异常：" + protocolException)
                    throw protocolException
                } else {
                    LogUtils.log("IPGUpdate-----获取刺激器信息成功")
                    //保存遥测数据到服务器
                    saveTeleproInfo(telemetryDataBean)
                    it
                }
            }
            .onErrorReturn {
                // Errors that are not protocol errors become MSG_NETWORK_ERROR. MSG_COMM_CANCEL
                // only fails the row and logs, without a new IPGUpdateError; every other event
                // also posts the no-response error. The exception is emitted as a normal item,
                // which ends the chain quietly.
                var e = when {
                    it is ProtocolException -> it
                    else -> {
                        mViewModel.getInfoTest.postValue(IPGUpdateStates.Fail)
                        LogUtils.e("解析遥测数据出错", it)
                        ProtocolException(ProtocolEvent.MSG_NETWORK_ERROR)
                    }
                }
                if (e.protocolEvent == ProtocolEvent.MSG_COMM_CANCEL) {
                    postLog("解析遥测数据异常2：" + e)
                    mViewModel.getInfoTest.postValue(IPGUpdateStates.Fail)
                } else {
                    mViewModel.getInfoTest.postValue(IPGUpdateStates.Fail)
                    mViewModel.updateError.postValue(
                        IPGUpdateError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "服务器无响应", "重新检查"
                        )
                    )
                    postLog("解析遥测数据异常3：" + e)
                }
                e
            }
            .subscribe()
    }

    /**
     * Saves the telemetry summary built by startDetection to the server. Only on success is the
     * info row marked Success and getInstructionData_2 called, so the update info is fetched again
     * with the telemetry JSON now held in mDevInfo.
     */
    private fun saveTeleproInfo(telemetryDataBean: TelemetryDataBean) {
        // The fixed note, the zero user_id and the current user id for both createuserid and
        // patient_id are sent as they stand; sn is the serial string from the parsed telemetry.
        val params = ParamMap()
            .addParam("tele_model", telemetryDataBean.tele_model)
            .addParam("tele_result", telemetryDataBean.tele_result)
            .addParam("tele_source", telemetryDataBean.tele_source)
            .addParam("tele_device", telemetryDataBean.tele_device)
            .addParam("tele_note", "IPG无线升级-前-脉冲发生器自诊成功")
            .addParam("user_id", 0)
            .addParam("tele_createdate", telemetryDataBean.tele_createdate)
            .addParam("createuserid", UserUtils.getUserId())
            .addParam("sn", telemetryDataBean.serial)
            .addParam("patient_id", UserUtils.getUserId())
        postLog("接口pins-soft-api/v1/ipgUpdate/saveTeleproInfo，入参：" + JsonTools.toString(params))
        Ant.fly(
            context as Activity,
            pinsDevApiService.saveTeleproInfo(params),
            object : Callback<Any>() {
                override fun onSuccess(it: Any?) {
                    postLog("接口pins-soft-api/v1/ipgUpdate/saveTeleproInfo，调用成功：" + JsonTools.toString(it))
                    mViewModel.getInfoTest.postValue(IPGUpdateStates.Success)
                    getInstructionData_2()
                }

                // Network errors show the no-network message, while the other two handlers show no
                // server response.
                override fun onNetError(): Boolean {
                    mViewModel.getInfoTest.postValue(IPGUpdateStates.Fail)
                    mViewModel.updateError.postValue(
                        IPGUpdateError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "手机网络未连接", "重新检查"
                        )
                    )
                    postLog("接口pins-soft-api/v1/ipgUpdate/saveTeleproInfo，网络异常")
                    return false
                }

                @SuppressLint("SetTextI18n")
                override fun onAppError(result: HttpResponse<Any>?): Boolean {
                    mViewModel.getInfoTest.postValue(IPGUpdateStates.Fail)
                    mViewModel.updateError.postValue(
                        IPGUpdateError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "服务器无响应", "重新检查"
                        )
                    )
                    postLog("接口pins-soft-api/v1/ipgUpdate/saveTeleproInfo调用失败，返参：" + JsonTools.toString(result))
                    return true
                }

                @SuppressLint("SetTextI18n")
                override fun onError(err: Throwable?): Boolean {
                    mViewModel.getInfoTest.postValue(IPGUpdateStates.Fail)
                    mViewModel.updateError.postValue(
                        IPGUpdateError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "服务器无响应", "重新检查"
                        )
                    )
                    postLog("接口pins-soft-api/v1/ipgUpdate/saveTeleproInfo调用失败，返参：" + JsonTools.toString(err?.message))
                    return true
                }
            })
    }

    private fun getParamRecovery(teleResult: String) {
        val params = ParamMap()
            .addParam("ArgsString", teleResult)
            .addParam("ExtendArgs", "")
            .addParam("ProtocolType", 2)
        val observable = if (RemoteSettingUtils.getEnvironment() == Environment.ProductionEnvironment) {
            apiService.ParamRecovery(params)
        } else {
            apiService.ParamRecoveryTest(params)
        }
        postLog("请求ParamRecovery获取恢复参赛指令入参：" + params)
        Ant.flyForWholeResponse(
            observable,
            object : Callback<ParamRecoverData>() {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(data: ParamRecoverData?) {
                    postLog("请求ParamRecovery获取恢复参赛指令回参：" + data)
                    if (data != null && !data.instruction_body.isNullOrEmpty()) {
                        LogUtils.log("instructionData的长度：" + instructionData.length)

                        getInstructionData_2()
                        mViewModel.getInfoTest.postValue(IPGUpdateStates.Success)
                    } else {
                        showToast("恢复参数指令为空")
                        postLog("请求ParamRecovery获取恢复参赛指令回参：恢复参数指令为空")
                        mViewModel.getInfoTest.postValue(IPGUpdateStates.Fail)
                    }
                }

                override fun onAppError(result: HttpResponse<ParamRecoverData>?): Boolean {
                    mViewModel.getInfoTest.postValue(IPGUpdateStates.Fail)
                    return super.onAppError(result)
                }

                override fun onError(err: Throwable?): Boolean {
                    mViewModel.getInfoTest.postValue(IPGUpdateStates.Fail)
                    return super.onError(err)
                }
            })
    }

    /**
     * Sends the handshake JSON as ipg_info to the parser service and turns the reply into
     * updateInfoBean. The reply passes only with a non-null bean, a non-empty file_path and
     * update_flag 101. A reset_ins_body whose ins_array is null or non-empty then leads to
     * getUpgradeRecordByNoticeId, and an empty ins_array fails; every other reply is treated as up
     * to date.
     */
    private fun getUpdateNoticeID() {
        LogUtils.log("IPGUpdate-----开始请求网络安装包信息")
        val params = mapOf(
            "version" to "V1",
            "ipg_info" to mDevInfo,
            "user_id" to userId
        )
        postLog("第一次解析服务api/parser/getIpgUpdateIns\n入参:" + JsonTools.toString(params))

        val observable = if (RemoteSettingUtils.getEnvironment() == Environment.ProductionEnvironment) {
            apiService.getIpgUpdateIns(params)
        } else {
            apiService.getIpgUpdateInsTest(params)
        }
        Ant.flyForWholeResponse(observable, object : Callback<String>() {
            override fun onSuccess(data: String?) {
                // recovery_ins_body is read separately with fastjson and kept as raw JSON text in
                // instructionData. When the key is absent, the previous value stays.
                val dataJson = JSONObject.parseObject(data)
                if (dataJson.get("recovery_ins_body") != null) {
                    instructionData = dataJson.get("recovery_ins_body").toString()
                    postLog("返回的恢复参字段：recovery_ins_body" + instructionData)
                }
                var ipgUpdateBean: UpdateInfoBean? = null
                // The reply is parsed first as UpdateInfoBean. If that throws, it is parsed as
                // IPgUpdateInfoBean and copied field by field, with its single recovery_ins_body
                // wrapped in a one-item list unless instructionData is empty or exactly {}.
                try {
                    ipgUpdateBean = JsonTools.fromJson(data, object : TypeToken<UpdateInfoBean>() {})
                } catch (e: Exception) {
                    val ipgBean = JsonTools.fromJson(data, object : TypeToken<IPgUpdateInfoBean>() {})
                    var insList: List<ItemInsBody> = ArrayList()
                    if (instructionData != "{}" && !instructionData.isEmpty()) {
                        insList = listOf(ipgBean.recovery_ins_body)
                    }
                    ipgUpdateBean = UpdateInfoBean(
                        ipgBean.notice_id,
                        ipgBean.result_code,
                        ipgBean.result_msg,
                        ipgBean.update_flag,
                        ipgBean.update_version,
                        ipgBean.update_note,
                        ipgBean.file_path,
                        ipgBean.file_sign,
                        ipgBean.ins_body,
                        ipgBean.reset_ins_body,
                        ipgBean.start_ins_body,
                        insList
                    )
                }
                postLog("第一次解析服务api/parser/getIpgUpdateIns\n回参：" + JsonTools.toString(ipgUpdateBean))
                // For example, update_flag 101 with file_path set passes; the same file_path with
                // any other flag value goes to the up-to-date branch.
                if (ipgUpdateBean != null && !ipgUpdateBean.file_path.isNullOrEmpty()
                    && ipgUpdateBean.update_flag == 101
                ) {
                    LogUtils.log("IPGUpdate-----网络返回安装包信息成功")
                    updateInfoBean = ipgUpdateBean
                    // A null reset_ins_body or ins_array counts as acceptable; only a list that is
                    // present but empty stops here. For example, ins_array [] sets
                    // downLoadErrorType 3 and fails the info row.
                    val insArray = ipgUpdateBean.reset_ins_body?.ins_array
                    if (insArray == null || insArray.isNotEmpty()) {
                        getUpgradeRecordByNoticeId()
                    } else {
                        downLoadErrorType = 3
                        mViewModel.updateError.postValue(
                            IPGUpdateError(
                                "按照提示信息解决所有问题后\n重新开始检查！",
                                "无可用的更新源", "重新检查"
                            )
                        )
                        mViewModel.getInfoTest.postValue(IPGUpdateStates.Fail)
                    }

                } else {
                    if (ipgUpdateBean == null || ipgUpdateBean.file_path.isNullOrEmpty()) {
                        LogUtils.log("IPGUpdate-----网络返回安装包信息为空")
                    }
                    // Confirming closes the controller link if it was opened and opens
                    // PlusDetailActivity. The page also switches to failed, with downLoadErrorType
                    // 2, so a failed download row would show the no-update-source text.
                    AlertDialog.showDialog(context as Activity, "您的脉冲发生器已是最新版本！", {
                        if (this@IPGUpdateCheckActivity::commandService.isInitialized) {
                            commandService.closePPM()
                        }
                        ComponentUtils.openActivity(
                            this@IPGUpdateCheckActivity,
                            PlusDetailActivity::class.java
                        )
                        true
                    }, false)
                        .setOkLabel("好的").setTitle("提示")
                    downLoadErrorType = 2
                    mViewModel.updateError.postValue(
                        IPGUpdateError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "无可用的更新源",
                            "重新检查"
                        )
                    )
                    mViewModel.getInfoTest.postValue(IPGUpdateStates.Fail)
                }
            }

            // A failed request sets downLoadErrorType 1 before failing the info row.
            override fun onError(throwable: Throwable?): Boolean {
                LogUtils.log("IPGUpdate-----网络返回安装包信息请求失败")
                postLog("第一次解析服务api/parser/getIpgUpdateIns\n异常：" + throwable?.message)
                downLoadErrorType = 1
                mViewModel.updateError.postValue(
                    IPGUpdateError(
                        "按照提示信息解决所有问题后\n重新开始检查！",
                        "服务器无响应", "重新检查"
                    )
                )
                mViewModel.getInfoTest.postValue(IPGUpdateStates.Fail)
                return true
            }
        })
    }

    /**
     * Repeats the update-info request after telemetry, sending the telemetry JSON that
     * startDetection stored in mDevInfo. Parsing and checks match getUpdateNoticeID, but success
     * goes straight to checkPackageExit and each failure marks the download row instead of the
     * info row.
     */
    private fun getInstructionData_2() {
        LogUtils.log("IPGUpdate-----开始请求网络安装包信息")
        val params = mapOf(
            "version" to "V1",
            "ipg_info" to mDevInfo,
            "user_id" to userId
        )
        postLog("第二次解析服务api/parser/getIpgUpdateIns\n入参:" + JsonTools.toString(params))
        val observable = if (RemoteSettingUtils.getEnvironment() == Environment.ProductionEnvironment) {
            apiService.getIpgUpdateIns(params)
        } else {
            apiService.getIpgUpdateInsTest(params)
        }
        Ant.flyForWholeResponse(observable, object : Callback<String>() {
            override fun onSuccess(data: String?) {
                // As in getUpdateNoticeID, a reply with recovery_ins_body overwrites
                // instructionData, and a reply without it keeps the earlier value.
                val dataJson = JSONObject.parseObject(data)
                if (dataJson.get("recovery_ins_body") != null) {
                    instructionData = dataJson.get("recovery_ins_body").toString()
                    postLog("返回的恢复参字段：recovery_ins_body" + instructionData)
                }
                var mNFIpgUpdateBean: UpdateInfoBean? = null
                try {
                    mNFIpgUpdateBean = JsonTools.fromJson(data, object : TypeToken<UpdateInfoBean>() {})
                } catch (e: Exception) {
                    val ipgBean = JsonTools.fromJson(data, object : TypeToken<IPgUpdateInfoBean>() {})
                    var insList: List<ItemInsBody> = ArrayList()
                    if (instructionData != "{}" && !instructionData.isEmpty()) {
                        insList = listOf(ipgBean.recovery_ins_body)
                    }
                    mNFIpgUpdateBean = UpdateInfoBean(
                        ipgBean.notice_id,
                        ipgBean.result_code,
                        ipgBean.result_msg,
                        ipgBean.update_flag,
                        ipgBean.update_version,
                        ipgBean.update_note,
                        ipgBean.file_path,
                        ipgBean.file_sign,
                        ipgBean.ins_body,
                        ipgBean.reset_ins_body,
                        ipgBean.start_ins_body,
                        insList
                    )
                }
                postLog("第二次解析服务api/parser/getIpgUpdateIns\n回参：" + JsonTools.toString(mNFIpgUpdateBean))
                if (mNFIpgUpdateBean != null && !mNFIpgUpdateBean.file_path.isNullOrEmpty()
                    && mNFIpgUpdateBean.update_flag == 101
                ) {
                    LogUtils.log("IPGUpdate-----网络返回安装包信息成功")

                    // Replaces the bean from the first request, so the notice_id, file_path,
                    // file_sign and update_version used for the download and the launch come from
                    // this reply.
                    updateInfoBean = mNFIpgUpdateBean
                    val insArray = mNFIpgUpdateBean.reset_ins_body?.ins_array
                    if (insArray == null || insArray.isNotEmpty()) {
                        checkPackageExit()
                    } else {
                        // An empty reset instruction list here fails the download row with the
                        // generic download-failed text, since downLoadErrorType is 3.
                        downLoadErrorType = 3
                        mViewModel.updateError.postValue(
                            IPGUpdateError(
                                "按照提示信息解决所有问题后\n重新开始检查！",
                                "下载失败", "重新检查"
                            )
                        )
                        mViewModel.downLoadTest.postValue(IPGUpdateStates.Fail)
                    }

                } else {
                    if (mNFIpgUpdateBean == null || mNFIpgUpdateBean.file_path.isNullOrEmpty()) {
                        LogUtils.log("IPGUpdate-----网络返回安装包信息为空")
                    }
                    AlertDialog.showDialog(context as Activity, "您的脉冲发生器已是最新版本！", {
                        if (this@IPGUpdateCheckActivity::commandService.isInitialized) {
                            commandService.closePPM()
                        }
                        ComponentUtils.openActivity(
                            this@IPGUpdateCheckActivity,
                            PlusDetailActivity::class.java
                        )
                        true
                    }, false)
                        .setOkLabel("好的").setTitle("提示")
                    downLoadErrorType = 2
                    mViewModel.updateError.postValue(
                        IPGUpdateError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "无可用的更新源",
                            "重新检查"
                        )
                    )
                    mViewModel.downLoadTest.postValue(IPGUpdateStates.Fail)
                }
            }

            override fun onError(throwable: Throwable?): Boolean {
                LogUtils.log("IPGUpdate-----网络返回安装包信息请求失败")
                postLog("第二次解析服务api/parser/getIpgUpdateIns\n异常：" + throwable?.message)
                downLoadErrorType = 1
                mViewModel.updateError.postValue(
                    IPGUpdateError(
                        "按照提示信息解决所有问题后\n重新开始检查！",
                        "服务器无响应", "重新检查"
                    )
                )
                mViewModel.downLoadTest.postValue(IPGUpdateStates.Fail)
                return true
            }
        })
    }


    /**
     * Reuses an earlier download when it can. If the stored file is non-empty, file_path is set,
     * the file's MD5 equals file_sign and the parsed version equals update_version, the download
     * and package rows both succeed without downloading. A missing file or an MD5 mismatch
     * downloads again, while a matching MD5 with a different version fails the package check
     * without downloading.
     */
    private fun checkPackageExit() {
        // The same path that checkMD5 reads, with the same file name that downLoadPackage writes.
        val packagePath = FileUtils.getSdcardPath("/PINS/PinsLife2/download/") + "IPG_update.json"
        val fileData = FileUtils.getFileFromSD(packagePath)
        if (fileData.isNotEmpty() && !updateInfoBean.file_path.isNullOrEmpty()) {
            if (MD5.toMD5(fileData) == updateInfoBean.file_sign) {
                postLog("本地原有文件md5校验:成功")
                //安装包已存在且MD5匹配，无需下载
                val md5BackBean = JsonTools.fromJson(fileData, UpdateIPGBean::class.java)
                // For example, a matching MD5 and a version equal to update_version posts Success
                // to checkPackageTest, whose observer then launches StartUpdateActivity.
                if (md5BackBean.version == updateInfoBean.update_version) {
                    LogUtils.log("IPGUpdate-----安装包校验成功")
                    postLog("更新版本校验成功")
                    mViewModel.downLoadTest.postValue(IPGUpdateStates.Success)
                    mViewModel.checkPackageTest.postValue(IPGUpdateStates.Success)
                } else {
                    postLog("更新版本校验失败")
                    // The download row still shows Success because the file itself matched
                    // file_sign.
                    mViewModel.downLoadTest.postValue(IPGUpdateStates.Success)
                    mViewModel.checkPackageTest.postValue(IPGUpdateStates.Fail)
                    mViewModel.updateError.postValue(
                        IPGUpdateError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "校验失败", "重新检查"
                        )
                    )
                }
            } else {
                // A stored file whose hash differs from file_sign is replaced by a fresh download.
                downLoadPackage()
            }
        } else {
            downLoadPackage()
        }
    }

    /**
     * Downloads file_path with Retrofit's enqueue while netUtil watches for a lost network.
     * Writing the file and checkMD5 run on the executor, and the network callback is unregistered
     * after either outcome.
     */
    private fun downLoadPackage() {
        // Registered before the request so that losing the network during the download marks the
        // row failed.
        connectivityManager.registerNetworkCallback(request, netUtil)
        LogUtils.log("IPGUpdate-----本地无文件或MD5校验失败,开始下载安装包")
        //下载安装包
        apiService.downloadUpdateFile(updateInfoBean.file_path)
            .enqueue(object : retrofit2.Callback<ResponseBody> {
                override fun onResponse(
                    response: Call<ResponseBody>,
                    responseBody: Response<ResponseBody>
                ) {
                    // After onDestroy has shut the executor down, submit would throw
                    // RejectedExecutionException, so a late response is dropped here.
                    if (mChangeExecutor.isShutdown) return
                    // Writing the body to disk and hashing the file happen on the worker thread
                    // rather than on Retrofit's callback thread.
                    mChangeExecutor.submit {
                        if (responseBody.isSuccessful) {
                            postLog("下载安装包成功")
                            //文件存储 - - 成功
                            val isWriteToDiskSuccessfully =
                                FileUtils.writeResponseBodyToDisk(
                                    responseBody.body(),
                                    "IPG_update.json"
                                )
                            // Only a successful write leads to checkMD5; a failed write or an
                            // unsuccessful HTTP status sets downLoadErrorType 3 and fails the
                            // download row.
                            if (isWriteToDiskSuccessfully) {
                                postLog("文件写入本地成功")
                                //下载完成
                                LogUtils.log("IPGUpdate-----安装包下载成功")
                                mViewModel.downLoadTest.postValue(IPGUpdateStates.Success)
                                checkMD5()
                            } else {
                                postLog("文件写入本地失败")
                                //文件存储 - - 失败
                                LogUtils.log("IPGUpdate-----安装包下载失败")
                                downLoadErrorType = 3
                                mViewModel.updateError.postValue(
                                    IPGUpdateError(
                                        "按照提示信息解决所有问题后\n重新开始检查！",
                                        "下载失败", "重新检查"
                                    )
                                )
                                mViewModel.downLoadTest.postValue(IPGUpdateStates.Fail)
                            }
                        } else {
                            LogUtils.log("IPGUpdate-----安装包下载失败")
                            postLog("下载安装包失败")
                            //下载失败
                            downLoadErrorType = 3
                            mViewModel.updateError.postValue(
                                IPGUpdateError(
                                    "按照提示信息解决所有问题后\n重新开始检查！",
                                    "下载失败", "重新检查"
                                )
                            )
                            mViewModel.downLoadTest.postValue(IPGUpdateStates.Fail)
                        }
                        // Unregistering a callback that is not registered throws
                        // IllegalArgumentException. It is swallowed here, in onFailure and in
                        // onDestroy, because more than one path may unregister.
                        try {
                            connectivityManager.unregisterNetworkCallback(netUtil)
                        } catch (e: Exception) {

                        }
                    }
                }

                // A transport failure, such as no connection or a timeout, fails the download row
                // like an unsuccessful response.
                override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                    postLog("下载安装包失败")
                    LogUtils.log("IPGUpdate-----安装包下载失败")
                    downLoadErrorType = 3
                    mViewModel.updateError.postValue(
                        IPGUpdateError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "下载失败",
                            "重新检查"
                        )
                    )
                    mViewModel.downLoadTest.postValue(IPGUpdateStates.Fail)
                    try {
                        connectivityManager.unregisterNetworkCallback(netUtil)

                    } catch (e: Exception) {

                    }
                }
            })
    }

    /**
     * Md5校验，并且跳转升级
     */
    private fun checkMD5() {
        // Validates the file that was just written. Its MD5 must equal file_sign and the version
        // parsed from it must equal update_version; Success on checkPackageTest then triggers the
        // launch in the observer. A null or empty file goes to the failure branch.
        val md5 = updateInfoBean.file_sign
        mViewModel.downLoadTest.postValue(IPGUpdateStates.Success)
        mViewModel.checkPackageTest.postValue(IPGUpdateStates.Checking)
        val packagePath = FileUtils.getSdcardPath("/PINS/PinsLife2/download/") + "IPG_update.json"
        val fileData = FileUtils.getFileFromSD(packagePath)
        if (!fileData.isNullOrEmpty() && MD5.toMD5(fileData) == md5) {
            postLog("md5校验:成功")
            //校验成功且版本匹配
            val md5BackBean = JsonTools.fromJson(fileData, UpdateIPGBean::class.java)
            if (md5BackBean.version == updateInfoBean.update_version) {
                LogUtils.log("IPGUpdate-----安装包校验成功")
                postLog("更新版本校验成功")
                //切换到升级页面
                mViewModel.downLoadTest.postValue(IPGUpdateStates.Success)
                mViewModel.checkPackageTest.postValue(IPGUpdateStates.Success)
            } else {
                //切换到错误页面
                postLog("更新版本校验失败")
                mViewModel.checkPackageTest.postValue(IPGUpdateStates.Fail)
                mViewModel.updateError.postValue(
                    IPGUpdateError(
                        "按照提示信息解决所有问题后\n重新开始检查！",
                        "校验失败", "重新检查"
                    )
                )
            }
        } else {
            //校验失败
            //切换到错误页面
            postLog("md5校验:失败")
            // Logs both hashes side by side so that a mismatch can be traced from the log.
            LogUtils.log("IPGUpdate-----本地文件MD5" + MD5.toMD5(fileData))
            LogUtils.log("IPGUpdate-----返回文件MD5$md5")
            LogUtils.log("IPGUpdate-----安装包校验失败")
            mViewModel.checkPackageTest.postValue(IPGUpdateStates.Fail)
            mViewModel.updateError.postValue(
                IPGUpdateError(
                    "按照提示信息解决所有问题后\n重新开始检查！",
                    "校验失败", "重新检查"
                )
            )
        }
    }

    /**
     * Unregisters the download watcher if it is registered, drops the pending check runnable and
     * shuts the executor down. Shutdown lets tasks already queued finish but rejects new ones,
     * which downLoadPackage checks for.
     */
    override fun onDestroy() {
        try {
            connectivityManager.unregisterNetworkCallback(netUtil)
        } catch (e: Exception) {

        }
        mHandler.removeCallbacksAndMessages(null)
        mChangeExecutor.shutdown()
        super.onDestroy()
    }


    /**
     * After a failure, when updateError is non-null, back closes the pulser and controller links
     * if they were opened and exits at once. Otherwise it asks first: canBack holds back the
     * auto-launch while the dialog is open, the continue button clears it and launches the update
     * screen if checkSuccess() already holds, and the stop button closes the links and exits.
     */
    override fun onBackPressed() {
        if (mViewModel.updateError.value != null) {
            if (::commandService.isInitialized) {
                commandService.closePulser()
                commandService.closePPM()
            }
            finish()
        } else {
            val alertDialog = AlertDialog.showDialog(
                context as Activity,
                "确认要终止检查更新并退出当前页面吗？"
            )
            // Set while the dialog is showing, so a package check that finishes in the background
            // does not leave the page.
            canBack = true
            alertDialog.setOkLabel("继续更新")
            alertDialog.setCancelBtnLabel("终止更新")
            alertDialog.setOnOkShowCancelListener {
                canBack = false
                // Needed because a success that arrived while canBack was true launched nothing.
                if (mViewModel.checkSuccess() && ::updateInfoBean.isInitialized) {
                    val intent = Intent(context, StartUpdateActivity::class.java)
                    intent.putExtra("serial_id", this.serialId)
                    intent.putExtra("DEVICE_MODE", this.deviceName)
                    intent.putExtra("RESTORE_PARAMETERS_KEY_ID", this.recordId)
                    intent.putExtra("notice_id", updateInfoBean.notice_id)
                    intent.putExtra("RESTORE_PARAMETERS_KEY_PARAMETERS", this.instructionData)
                    intent.putExtra("ipg_update_info", JsonTools.toString(updateInfoBean))
                    intent.putExtra("param_result", this.telepro_data)
                    intent.putExtra("HANSDSHAKEDEVICE", this.mHandShakeInfo)
                    startActivity(intent)
                    finish()
                }
                true
            }
            alertDialog.setOnCancelListener { view ->
                if (::commandService.isInitialized) {
                    val state = mViewModel.tryBindTest.value
                    // If the controller connection is still in progress, waits one second on the
                    // calling thread before closing the links.
                    if (state == IPGUpdateStates.Checking) {
                        postLog("体外设备正在连接")
                        SystemClock.sleep(1000)
                    }
                    commandService.closePulser()
                    commandService.closePPM()
                }
                // The page exits even when commandService was never assigned.
                finish()
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
            alertDialog.showCancelButton(true)
        }
    }

    /**
     * Network callback used only during downLoadPackage. Its onLost marks the download failed with
     * downLoadErrorType 3, which selects the generic download-failed text.
     */
    private val netUtil: NetUtil = object : NetUtil() {
        override fun onLost(network: Network) {
            this@IPGUpdateCheckActivity.runOnUiThread(Runnable {
                LogUtils.log("IPGUpdate-----安装包下载失败")
                //下载失败
                downLoadErrorType = 3
                mViewModel.updateError.postValue(
                    IPGUpdateError(
                        "按照提示信息解决所有问题后\n重新开始检查！",
                        "下载失败", "重新检查"
                    )
                )
                mViewModel.downLoadTest.postValue(IPGUpdateStates.Fail)
            })
        }
    }

    /**
     * Writes each progress message to the persistent log store at warning level, under the
     * IpgOnlineUpdate tag and with a fixed prefix.
     */
    fun postLog(event: String) {
        LogStorePrinter.getInstance()
            .putEvent("脉冲发生器升级-检查-" + event, LogConst.warning, "IpgOnlineUpdate")
    }


    /**
     * Supplies the layout that holds the header and every status row looked up above.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_check_ipg_update
    }
}
