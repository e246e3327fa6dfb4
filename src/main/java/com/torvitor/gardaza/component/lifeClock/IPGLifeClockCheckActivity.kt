/*
 * Runs a staged pre-check of a pulse generator and then, where allowed, rewrites its lifetime
 * threshold. Every stage is one row driven by an IPGUpdateStates LiveData in IPGUpdateViewModel.
 * The path is build, startCheck (network, Bluetooth, location, permission), connectDevice
 * (CommandService and connection), getDeviceInfo and startDetection (handshakes and a server
 * request for telemetry instructions), then checkLifeClock and setLifeClock. Work runs on
 * background coroutines and threads that only post values; the observers in initObserver draw the
 * rows. Failures go through showErrorFail or direct posts to updateError, and most also call
 * upLoadFailLog, which reads the ipg_* fields and mlifeClockstatus gathered along the way.
 */
package com.torvitor.gardaza.component.lifeClock

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSONObject
import com.torvitor.brasavel.bluetooth.BluetoothState
import com.torvitor.brasavel.bluetooth.CommandService
import com.torvitor.brasavel.bluetooth.ProtocolEvent
import com.torvitor.brasavel.bluetooth.ProtocolException
import com.torvitor.brasavel.bluetooth.ProtocolFactory
import com.torvitor.brasavel.commond.device.IPulser
import com.torvitor.base_common.base.Environment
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
import com.torvitor.gardaza.component.person.remotectrl.business.PackagingInstructionsBean
import com.torvitor.gardaza.component.ipgUpdate.IPGUpdateError
import com.torvitor.gardaza.component.ipgUpdate.IPGUpdateStates
import com.torvitor.gardaza.component.ipgUpdate.IPGUpdateViewModel
import com.torvitor.gardaza.component.person.remotectrl.business.TeleReportBean
import com.torvitor.gardaza.component.person.setting.PermissionManagementActivity
import com.torvitor.gardaza.component.remoteDataECG.business.IPGUpdateBean
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils
import com.torvitor.gardaza.utils.BluetoothUtils
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.LogUtils
import com.torvitor.gardaza.utils.ThreadUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.checkLocationPermission
import com.torvitor.gardaza.utils.haveBluetoothPermission
import com.torvitor.gardaza.utils.isAndroid12
import com.torvitor.utils.JsonTools
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 刺激器更新
 */
class IPGLifeClockCheckActivity : BaseActivity() {
    /**
     * True while the back-press confirmation dialog is open. It is cleared when a check starts or
     * the user picks continue. While it is true, the updateInfoTest Success observer does not jump
     * to the result screen.
     */
    var canBack = false//是否是手动返回
    /**
     * Parsed from the IPG_UPDATE_DATA extra in build. If that JSON fails to parse it stays null:
     * upLoadFailLog then sends nothing, and checkLifeClock can take neither the forced path nor
     * the whitelist path.
     */
    var mIPGUpdateBean: IPGUpdateBean? = null//ipg更新的基础数据
    val mViewModel: IPGUpdateViewModel by viewModels()
    /**
     * Expected serial from the serial_id extra. checkLifeClock compares it exactly with the serial
     * parsed from telemetry, and a mismatch stops the flow before anything is written.
     */
    var serialId = ""//固件的序列号
    /**
     * Raw sn origin value read from the parsed telemetry in checkLifeClock and sent as SN in the
     * setLifeClock request. It stays null until then, or when the telemetry has no such field.
     */
    var snInt:Int? = null
    var deviceName = ""//固件的型号
    /**
     * JSON text of the full handshake acknowledgement, built in getDeviceInfo. An empty string
     * there is treated as a failed read of the device information.
     */
    var mDevInfo = ""//固件的mDevInfo
    /**
     * Set to 1 by getParserInfo each time, just before it builds the parser request.
     */
    var mProtocolType = 1//固件类型
    /**
     * Filled from version.parser in checkLifeClock and reported by upLoadFailLog, which sends an
     * empty string while it is still unset.
     */
    var ipg_soft_version=""//ipg的返回结果:固件版本
    /**
     * A value of -1 means not read yet. checkLifeClock fills it from the first element of
     * longevity.origin, checkResult replaces it with any positive threshold read back, and
     * upLoadFailLog sends 0 while it is negative.
     */
    var ipg_longevity_thr =-1//ipg的返回结果
    /**
     * Second element of longevity.origin. Like the threshold, upLoadFailLog sends it as 0 while it
     * is still -1.
     */
    var ipg_longevity_user =-1//ipg的返回结果
    /**
     * Starts at -1. It becomes longevity_default_added, or 10 when that is absent, once the bean
     * parses. Multiplied by 365 and added to the current threshold it gives the target: threshold
     * 1000 with 10 added gives 1000 + 10 * 365 = 4650.
     */
    var ipg_longevity_thr_added = -1//寿命阈值追加的年数
    /**
     * Status sent by upLoadFailLog. It starts at -3, which upLoadFailLog replaces with 102.
     * checkLifeClock, the setLifeClock callbacks and checkResult set -1, 100, 102 or 103 depending
     * on the branch taken.
     */
    var mlifeClockstatus = -3
    var note=""
    var createuserid=""
    /**
     * Threshold from the life_clock_setting extra. When it is non-empty it is written as is
     * instead of the computed value, and upLoadFailLog returns without sending anything.
     */
    var life_clock_setting = "";

    /**
     * Assigned in connectDevice only after the service instance and its Bluetooth service exist.
     * onBackPressed and onDestroy check isInitialized because the user may leave before that; the
     * steps after connectDevice use it directly.
     */
    lateinit var commandService: CommandService
    override fun getLayoutId(): Int {
        return R.layout.activity_ipg_life_clock_check
    }

    /**
     * Reads the intent extras, prepares protocol handling and the retry and contact controls, then
     * starts the check and registers the row observers.
     */
    @SuppressLint("AutoDispose")
    override fun build() {
        setTitle("检查更新")
        // Missing extras fall back to empty strings. A missing serial therefore matches only a
        // telemetry reply whose parsed serial is also missing.
        serialId = intent.getStringExtra("serial_id") ?: ""
        deviceName = intent.getStringExtra("DEVICE_MODE") ?: ""
        val ipgUpdateData = intent.getStringExtra("IPG_UPDATE_DATA") ?: ""
        life_clock_setting = intent.getStringExtra("life_clock_setting")?:""
        // A parse failure is swallowed: mIPGUpdateBean stays null and ipg_longevity_thr_added
        // keeps -1. A bean that parses without longevity_default_added gets 10 added years.
        try {
            mIPGUpdateBean = JsonTools.fromJson(ipgUpdateData, IPGUpdateBean::class.java)
            ipg_longevity_thr_added = mIPGUpdateBean?.longevity_default_added?:10
        }catch (e:Exception){

        }
        // Runs before startCheck, so any setup it does comes before the connection and the
        // handshakes.
        ProtocolFactory.init()
        val checkTop = findViewById<View>(R.id.mCheckTop)
        // Both the failure panel and the recheck icon call startCheck again, which resets the
        // view-model state and restarts from the network test.
        checkTop.findViewById<ConstraintLayout>(R.id.checkFailedCl).setOnClickListener {
            startCheck()
        }
        checkTop.findViewById<ImageView>(R.id.recheckBt).setOnClickListener {
            startCheck()
        }
        checkTop.findViewById<TextView>(R.id.contactTv).setOnClickListener {
            // The confirm lambda returns true. On a device with no dialer, startActivity throws
            // and the user gets a toast instead.
            AlertDialog.showDialog(this, "是否拨打电话联系客服？", {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-000-0000"))
                try {
                    checkTop.context?.startActivity(intent)
                } catch (e: Exception) {
                    UiUtils.showToast(checkTop.context, "无法拨打电话")
                }
                true
            }, true)
        }

        // startCheck runs before initObserver registers anything. The first state is posted rather
        // than set, and LiveData hands its latest value to a new observer once the activity is
        // active, so the rows still show the early states.
        startCheck()

        // The title back button goes through the same confirm-or-finish logic as the system back
        // key.
        setTitleBack {
            onBackPressed()
        }
        initObserver()
    }

    @SuppressLint("SetTextI18n", "AutoDispose")
    private fun initObserver() {
        // A null error shows the in-progress panel. A non-null one shows the failure panel with
        // the error's message, and onBackPressed reads the same value to decide whether to leave
        // without asking.
        mViewModel.updateError.observe(this) {
            val checkTop = findViewById<View>(R.id.mCheckTop)
            val checkFailedCl = checkTop.findViewById<ConstraintLayout>(R.id.checkFailedCl)
            val checkingCl = checkTop.findViewById<ConstraintLayout>(R.id.checkingCl)
            val contactServer1Tv = checkTop.findViewById<TextView>(R.id.contactServer1Tv)
            val smallTipTv = checkTop.findViewById<TextView>(R.id.smallTipTv)
            // IPGUpdateError's message is what smallTipTv shows; its other constructor arguments
            // are not read here.
            if (it == null) {
                checkFailedCl.visibility = View.GONE
                checkingCl.visibility = View.VISIBLE
                contactServer1Tv.text = "检查过程如有疑问，点击“"
            } else {
                checkFailedCl.visibility = View.VISIBLE
                checkingCl.visibility = View.GONE
                contactServer1Tv.text = "问题仍未解决，点击“"
                smallTipTv.text = it.message
            }
        }

        // Network row, fed only by startCheck. Its Fail state also gives the user a way into
        // system settings.
        mViewModel.networkTest.observe(this) {
            val view = findViewById<View>(R.id.networkCl)
            val normalCl = view.findViewById<ConstraintLayout>(R.id.normalCl)
            val typeImg = view.findViewById<ImageView>(R.id.typeImg)
            val typeTv = view.findViewById<TextView>(R.id.typeTv)
            val typeStatusName = view.findViewById<TextView>(R.id.typeStatusName)
            val typeStatusImg = view.findViewById<ImageView>(R.id.typeStatusImg)
            val typeProgressBar = view.findViewById<ProgressBar>(R.id.typeProgressBar)

            val errorCl = view.findViewById<ConstraintLayout>(R.id.errorCl)
            val typeTipTv = view.findViewById<TextView>(R.id.typeTipTv)
            val typeFixTv = view.findViewById<TextView>(R.id.typeFixTv)
            if (it == IPGUpdateStates.NoAction) {
                normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_no_check_network)
                typeTv.text = "网络环境检测"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#919499"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.GONE
            } else if (it == IPGUpdateStates.Checking) {
                normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_no_check_network)
                typeTv.text = "网络环境检测"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.VISIBLE
                errorCl.visibility = View.GONE
            } else if (it == IPGUpdateStates.Success) {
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
            } else if (it == IPGUpdateStates.Fail) {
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
                typeTipTv.text = "请检查网络连接！"
                typeFixTv.text = "去检查"
                typeFixTv.setOnClickListener {
                    if (NetworkUtils.ishasSimCard(view.context)) {
                        startActivity(Intent(Settings.ACTION_DATA_ROAMING_SETTINGS))
                    } else {
                        startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                    }
                }
            }
        }
        // Same four-state layout as the network row. On Fail the fix button opens Bluetooth
        // settings.
        mViewModel.bluetoothTest.observe(this) {
            val view = findViewById<View>(R.id.bluetoothCl)
            val normalCl = view.findViewById<ConstraintLayout>(R.id.normalCl)
            val typeImg = view.findViewById<ImageView>(R.id.typeImg)
            val typeTv = view.findViewById<TextView>(R.id.typeTv)
            val typeStatusName = view.findViewById<TextView>(R.id.typeStatusName)
            val typeStatusImg = view.findViewById<ImageView>(R.id.typeStatusImg)
            val typeProgressBar = view.findViewById<ProgressBar>(R.id.typeProgressBar)

            val errorCl = view.findViewById<ConstraintLayout>(R.id.errorCl)
            val typeTipTv = view.findViewById<TextView>(R.id.typeTipTv)
            val typeFixTv = view.findViewById<TextView>(R.id.typeFixTv)
            if (it == IPGUpdateStates.NoAction) {
                normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_no_check_bluetooth)
                typeTv.text = "蓝牙模块是否开启"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#919499"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.GONE
            } else if (it == IPGUpdateStates.Checking) {
                normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_no_check_bluetooth)
                typeTv.text = "蓝牙模块是否开启"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.VISIBLE
                errorCl.visibility = View.GONE
            } else if (it == IPGUpdateStates.Success) {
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
            } else if (it == IPGUpdateStates.Fail) {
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
                typeTipTv.text = "请打开蓝牙开关！"
                typeFixTv.text = "开启蓝牙"
                typeFixTv.setOnClickListener {
                    startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
                }
            }

        }
        // Location service row. On Fail the fix button opens the system location source settings.
        mViewModel.locationTest.observe(this) {
            val view = findViewById<View>(R.id.locationCl)
            val normalCl = view.findViewById<ConstraintLayout>(R.id.normalCl)
            val typeImg = view.findViewById<ImageView>(R.id.typeImg)
            val typeTv = view.findViewById<TextView>(R.id.typeTv)
            val typeStatusName = view.findViewById<TextView>(R.id.typeStatusName)
            val typeStatusImg = view.findViewById<ImageView>(R.id.typeStatusImg)
            val typeProgressBar = view.findViewById<ProgressBar>(R.id.typeProgressBar)

            val errorCl = view.findViewById<ConstraintLayout>(R.id.errorCl)
            val typeTipTv = view.findViewById<TextView>(R.id.typeTipTv)
            val typeFixTv = view.findViewById<TextView>(R.id.typeFixTv)
            if (it == IPGUpdateStates.NoAction) {
                normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_no_check_location)
                typeTv.text = "手机定位是否开启"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#919499"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.GONE
            } else if (it == IPGUpdateStates.Checking) {
                normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_no_check_location)
                typeTv.text = "手机定位是否开启"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.VISIBLE
                errorCl.visibility = View.GONE
            } else if (it == IPGUpdateStates.Success) {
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
            } else if (it == IPGUpdateStates.Fail) {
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
                typeTipTv.text = "请开启手机定位功能！"
                typeFixTv.text = "开启定位"
                typeFixTv.setOnClickListener {
                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
            }
        }
        // Visible only before Android 12, because startCheck hides it otherwise. On Fail the user
        // is sent to the in-app PermissionManagementActivity, not to system settings.
        mViewModel.locationPermission.observe(this) {
            val view = findViewById<View>(R.id.locationPermissionCl)
            val normalCl = view.findViewById<ConstraintLayout>(R.id.normalCl)
            val typeImg = view.findViewById<ImageView>(R.id.typeImg)
            val typeTv = view.findViewById<TextView>(R.id.typeTv)
            val typeStatusName = view.findViewById<TextView>(R.id.typeStatusName)
            val typeStatusImg = view.findViewById<ImageView>(R.id.typeStatusImg)
            val typeProgressBar = view.findViewById<ProgressBar>(R.id.typeProgressBar)

            val errorCl = view.findViewById<ConstraintLayout>(R.id.errorCl)
            val typeTipTv = view.findViewById<TextView>(R.id.typeTipTv)
            val typeFixTv = view.findViewById<TextView>(R.id.typeFixTv)
            if (it == IPGUpdateStates.NoAction) {
                normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_will_check_location_permission)
                typeTv.text = "是否同意授予APP定位权限"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#919499"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.GONE
            } else if (it == IPGUpdateStates.Checking) {
                normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_will_check_location_permission)
                typeTv.text = "是否同意授予APP定位权限"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.VISIBLE
                errorCl.visibility = View.GONE
            } else if (it == IPGUpdateStates.Success) {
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
            } else if (it == IPGUpdateStates.Fail) {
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
                typeTipTv.text = "前往 个人中心-设置-隐私-系统权限管理 进行授权"
                typeFixTv.text = "去授权"
                typeFixTv.setOnClickListener {
                    view.context.startActivity(
                        Intent(
                            this,
                            PermissionManagementActivity::class.java
                        )
                    )
                }
            }
        }
        // Counterpart of the location permission row for Android 12 and later. It reuses the
        // location permission icons, and only one of the two rows is ever visible.
        mViewModel.bluetoothPermission.observe(this) {
            val view = findViewById<View>(R.id.bluetoothPermissionCl)
            val normalCl = view.findViewById<ConstraintLayout>(R.id.normalCl)
            val typeImg = view.findViewById<ImageView>(R.id.typeImg)
            val typeTv = view.findViewById<TextView>(R.id.typeTv)
            val typeStatusName = view.findViewById<TextView>(R.id.typeStatusName)
            val typeStatusImg = view.findViewById<ImageView>(R.id.typeStatusImg)
            val typeProgressBar = view.findViewById<ProgressBar>(R.id.typeProgressBar)

            val errorCl = view.findViewById<ConstraintLayout>(R.id.errorCl)
            val typeTipTv = view.findViewById<TextView>(R.id.typeTipTv)
            val typeFixTv = view.findViewById<TextView>(R.id.typeFixTv)
            if (it == IPGUpdateStates.NoAction) {
                normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_will_check_location_permission)
                typeTv.text = "是否同意授予APP蓝牙权限"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#919499"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.GONE
            } else if (it == IPGUpdateStates.Checking) {
                normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_will_check_location_permission)
                typeTv.text = "是否同意授予APP蓝牙权限"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.VISIBLE
                errorCl.visibility = View.GONE
            } else if (it == IPGUpdateStates.Success) {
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
            } else if (it == IPGUpdateStates.Fail) {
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
                typeTipTv.text = "前往 个人中心-设置-隐私-系统权限管理 进行授权"
                typeFixTv.text = "去授权"
                typeFixTv.setOnClickListener {
                    view.context.startActivity(
                        Intent(
                            this,
                            PermissionManagementActivity::class.java
                        )
                    )
                }
            }

        }
        // Connection row, fed by connectDevice. Besides the usual views it owns macAddressTv,
        // which only Success shows.
        mViewModel.tryBindTest.observe(this) {
            val view = findViewById<View>(R.id.tryBindCl)
            val normalCl = view.findViewById<ConstraintLayout>(R.id.normalCl)
            val typeImg = view.findViewById<ImageView>(R.id.typeImg)
            val typeTv = view.findViewById<TextView>(R.id.typeTv)
            val typeStatusName = view.findViewById<TextView>(R.id.typeStatusName)
            val typeStatusImg = view.findViewById<ImageView>(R.id.typeStatusImg)
            val typeProgressBar = view.findViewById<ProgressBar>(R.id.typeProgressBar)

            val errorCl = view.findViewById<ConstraintLayout>(R.id.errorCl)
            val typeTipTv = view.findViewById<TextView>(R.id.typeTipTv)
            val typeFixTv = view.findViewById<TextView>(R.id.typeFixTv)

            val macAddressTv = view.findViewById<TextView>(R.id.macAddressTv)
            if (it == IPGUpdateStates.NoAction) {
                normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_no_check_try_connect)
                typeTv.text = "连接您的设备"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#919499"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.GONE
                macAddressTv.visibility = View.GONE
            } else if (it == IPGUpdateStates.Checking) {
                normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_no_check_try_connect)
                typeTv.text = "连接您的设备"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.VISIBLE
                errorCl.visibility = View.GONE
                macAddressTv.visibility = View.GONE
            } else if (it == IPGUpdateStates.Success) {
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
                macAddressTv.visibility = View.VISIBLE
                // The programmer name stored under KEY_PROGRAMER_NAME is joined with the
                // controller MAC from BluetoothUtils, for example name（MAC）.
                macAddressTv.text =
                    SpTools.getString("KEY_PROGRAMER_NAME") + "（" + BluetoothUtils.getControllerMac() + "）"
            } else if (it == IPGUpdateStates.Fail) {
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
                typeTipTv.text = "连接设备失败！"
                macAddressTv.visibility = View.GONE
                // No remedy is offered for a failed connection, so the fix button is hidden
                // instead of given a listener.
                UiUtils.hide(typeFixTv)
            }

        }
        // Device information row. getDeviceInfo, startDetection, getParserInfo and checkLifeClock
        // can fail it, and setLifeClock moves it to Success just before the update step starts.
        mViewModel.getInfoTest.observe(this) {
            val view = findViewById<View>(R.id.getInfoCl)
            val normalCl = view.findViewById<ConstraintLayout>(R.id.normalCl)
            val typeImg = view.findViewById<ImageView>(R.id.typeImg)
            val typeTv = view.findViewById<TextView>(R.id.typeTv)
            val typeStatusName = view.findViewById<TextView>(R.id.typeStatusName)
            val typeStatusImg = view.findViewById<ImageView>(R.id.typeStatusImg)
            val typeProgressBar = view.findViewById<ProgressBar>(R.id.typeProgressBar)

            val errorCl = view.findViewById<ConstraintLayout>(R.id.errorCl)
            val typeTipTv = view.findViewById<TextView>(R.id.typeTipTv)
            val typeFixTv = view.findViewById<TextView>(R.id.typeFixTv)
            if (it == IPGUpdateStates.NoAction) {
                normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_no_check_try_info)
                typeTv.text = "获取脉冲发生器信息"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#919499"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.GONE
            } else if (it == IPGUpdateStates.Checking) {
                normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_no_check_try_info)
                typeTv.text = "获取脉冲发生器信息"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.VISIBLE
                errorCl.visibility = View.GONE
            } else if (it == IPGUpdateStates.Success) {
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
            } else if (it == IPGUpdateStates.Fail) {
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
                typeTipTv.text = "获取脉冲发生器信息失败！"
                UiUtils.hide(typeFixTv)
            }
        }
        // Update row, whose Success ends the flow. checkLifeClock posts Success directly for
        // devices without the feature, and checkResult posts it when the threshold read back
        // matches.
        mViewModel.updateInfoTest.observe(this) {
            val view = findViewById<View>(R.id.updateInfoCl)
            val normalCl = view.findViewById<ConstraintLayout>(R.id.normalCl)
            val typeImg = view.findViewById<ImageView>(R.id.typeImg)
            val typeTv = view.findViewById<TextView>(R.id.typeTv)
            val typeStatusName = view.findViewById<TextView>(R.id.typeStatusName)
            val typeStatusImg = view.findViewById<ImageView>(R.id.typeStatusImg)
            val typeProgressBar = view.findViewById<ProgressBar>(R.id.typeProgressBar)

            val errorCl = view.findViewById<ConstraintLayout>(R.id.errorCl)
            val typeTipTv = view.findViewById<TextView>(R.id.typeTipTv)
            val typeFixTv = view.findViewById<TextView>(R.id.typeFixTv)
            if (it == IPGUpdateStates.NoAction) {
                normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_no_check_try_check)
                typeTv.text = "更新信息"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#919499"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.GONE
            } else if (it == IPGUpdateStates.Checking) {
                normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_no_check_try_check)
                typeTv.text = "更新信息"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.VISIBLE
                errorCl.visibility = View.GONE
            } else if (it == IPGUpdateStates.Success) {
                normalCl.setBackgroundColor(Color.parseColor("#F4FFFD"))
                typeImg.setImageResource(R.drawable.ic_success_check)
                typeTv.text = "更新信息"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.VISIBLE
                typeStatusName.text = "已更新"
                typeStatusName.setTextColor(Color.parseColor("#39CEAE"))
                typeStatusImg.visibility = View.VISIBLE
                typeStatusImg.setImageResource(R.drawable.right_green)
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.GONE
                // Skipped while the back dialog is open. The dialog's continue button later checks
                // lifeClockCheckSuccess and navigates then.
                if (!canBack) {
                    IPGLifeClockResultActivity.startActivity(view.context,true)
                    this.finish()
                }
            } else if (it == IPGUpdateStates.Fail) {
                normalCl.setBackgroundColor(Color.parseColor("#FFE8E9"))
                typeImg.setImageResource(R.drawable.ic_fail_check)
                typeTv.text = "更新信息"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.VISIBLE
                typeStatusName.text = "未更新"
                typeStatusName.setTextColor(Color.parseColor("#FE7074"))
                typeStatusImg.visibility = View.VISIBLE
                typeStatusImg.setImageResource(R.drawable.ic_wrong_red)
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.VISIBLE
                errorCl.setBackgroundColor(Color.parseColor("#FEF9FA"))
                typeTipTv.text = "更新信息失败！"
                UiUtils.hide(typeFixTv)
            }
        }
    }

    /**
     * Runs the local prerequisites in a fixed order and stops at the first failure. Rows after the
     * failing one keep the values resetTestState gave them, and the device connection is never
     * attempted.
     */
    @SuppressLint("AutoDispose")
    private fun startCheck() {
        // Clears any leftover back-dialog flag so that a successful run can navigate on its own.
        canBack = false
        mViewModel.resetTestState()
        // Android 12 needs the Bluetooth runtime permission, older versions the location
        // permission. Only the matching row is shown, and the same split picks the permission
        // check further down.
        if (isAndroid12()) {
            findViewById<View>(R.id.locationPermissionCl).visibility = View.GONE
            findViewById<View>(R.id.bluetoothPermissionCl).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.locationPermissionCl).visibility = View.VISIBLE
            findViewById<View>(R.id.bluetoothPermissionCl).visibility = View.GONE
        }
        mViewModel.networkTest.postValue(IPGUpdateStates.Checking)
        // The 500 ms pause lets the Checking state posted just above reach the screen. postValue
        // keeps only the latest pending value, so an immediate Success or Fail would replace it
        // unseen.
        GlobalScope.launch(Dispatchers.Default) {
            SystemClock.sleep(500)
            // Every gate follows the same pattern: post Fail, post an IPGUpdateError, upload a
            // record and return from the coroutine. Only the network gate also writes a local log
            // line.
            if (!NetworkUtils.isNetworkConnected(context)) {
                postLog("手机网络未连接")
                mViewModel.networkTest.postValue(IPGUpdateStates.Fail)
                mViewModel.updateError.postValue(
                    IPGUpdateError(
                        "按照提示信息解决所有问题后\n重新开始检查！",
                        "手机网络未连接",
                        "重新检查"
                    )
                )
                // mlifeClockstatus is still -3 at this point, so the uploaded record gets status
                // 102.
                upLoadFailLog("手机网络未连接")
                return@launch
            } else {
                mViewModel.networkTest.postValue(IPGUpdateStates.Success)
            }
            // Bluetooth is checked only after the network passed. Each later gate likewise runs
            // only when every earlier one succeeded.
            mViewModel.bluetoothTest.postValue(IPGUpdateStates.Checking)
            if (!BluetoothUtils.isBluetoothEnabled(context)) {
                mViewModel.bluetoothTest.postValue(IPGUpdateStates.Fail)
                mViewModel.updateError.postValue(
                    IPGUpdateError(
                        "按照提示信息解决所有问题后\n重新开始检查！",
                        "手机蓝牙未开启",
                        "重新检查"
                    )
                )
                upLoadFailLog("手机蓝牙未开启")
                return@launch
            } else {
                mViewModel.bluetoothTest.postValue(IPGUpdateStates.Success)
            }

            // Checks whether the phone's location service is switched on. The app's location
            // permission is a separate check below.
            mViewModel.locationTest.postValue(IPGUpdateStates.Checking)
            if (!SystemTools.isLocationOpen(context)) {
                mViewModel.locationTest.postValue(IPGUpdateStates.Fail)
                mViewModel.updateError.postValue(
                    IPGUpdateError(
                        "按照提示信息解决所有问题后\n重新开始检查！",
                        "手机定位未开启",
                        "重新检查"
                    )
                )
                upLoadFailLog("手机定位未开启")
                return@launch
            } else {
                mViewModel.locationTest.postValue(IPGUpdateStates.Success)
            }
            // Uses the same isAndroid12 split as the row visibility above, so the permission that
            // is checked is always the one whose row is visible.
            if (isAndroid12()) {
                mViewModel.bluetoothPermission.postValue(IPGUpdateStates.Checking)
                if (!haveBluetoothPermission(context)) {
                    mViewModel.bluetoothPermission.postValue(IPGUpdateStates.Fail)
                    mViewModel.updateError.postValue(
                        IPGUpdateError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "未授权app蓝牙权限",
                            "重新检查"
                        )
                    )
                    upLoadFailLog("未授权app蓝牙权限")
                    return@launch
                } else {
                    mViewModel.bluetoothPermission.postValue(IPGUpdateStates.Success)
                }
            } else {
                mViewModel.locationPermission.postValue(IPGUpdateStates.Checking)
                if (!checkLocationPermission(context)) {
                    mViewModel.locationPermission.postValue(IPGUpdateStates.Fail)
                    mViewModel.updateError.postValue(
                        IPGUpdateError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "未授权app定位权限",
                            "重新检查"
                        )
                    )
                    upLoadFailLog("未授权app定位权限")
                    return@launch
                } else {
                    mViewModel.locationPermission.postValue(IPGUpdateStates.Success)
                }
            }

            // Reached only when all local checks pass. connectDevice moves the work onto its own
            // thread.
            connectDevice()
        }
    }

    /**
     * Starts CommandService, waits for it, begins a session and connects. On success it logs the
     * controller type and calls getDeviceInfo on the same worker thread; on failure it posts
     * errors and uploads a record.
     */
    private fun connectDevice() {
        mViewModel.tryBindTest.postValue(IPGUpdateStates.Checking)
        ThreadUtils.runOnNewThread {
            ComponentUtils.startService(
                context,
                CommandService::class.java
            )
            // 等待服务及其蓝牙连接就绪
            while (true) {
                // Polls every 200 ms with no upper bound until both the static instance and its
                // Bluetooth service exist. The thread waits as long as that takes.
                if (CommandService.instance == null || CommandService.instance.bluetoothService == null) {
                    ThreadUtils.sleep(200)
                } else {
                    break
                }
            }
            commandService = CommandService.instance
            // begin runs before connectPPM. startDetection calls begin again before its own
            // handshake.
            commandService.begin()

            // Any result other than CONNECT_SUCCESS counts as a failed connection.
            val connectResult = commandService.connectPPM()
            if (connectResult == BluetoothState.CONNECT_SUCCESS) {
                val userControllerType = commandService.bluetoothService.getUserControllerType()
                // The controller type is only logged: 0 and 1 have their own labels, and every
                // other value gets the third label.
                if (userControllerType == 0) {
                    postLog("控制器类型：ok100")
                } else if (userControllerType == 1) {
                    postLog("控制器类型：ok200")
                } else {
                    postLog("控制器类型：ok300")
                }
                // Success is posted before getDeviceInfo starts, so the connection row turns green
                // while the information row moves to Checking.
                mViewModel.tryBindTest.postValue(IPGUpdateStates.Success)
                getDeviceInfo()
            } else {
                mViewModel.tryBindTest.postValue(IPGUpdateStates.Fail)
                mViewModel.updateError.postValue(
                    IPGUpdateError(
                        "按照提示信息解决所有问题后\n重新开始检查！",
                        "设备连接失败",
                        "重新检查"
                    )
                )
                upLoadFailLog("设备连接失败")
            }
        }
    }


    /**
     * Performs the first handshake and reads the complete acknowledgement header. A failure at
     * either point, or any exception, marks getInfoTest Fail. The exception path does not call
     * upLoadFailLog.
     */
    @SuppressLint("AutoDispose")
    private fun getDeviceInfo() {
        runOnUiThread {
            // Scrolls the check list to the bottom on the UI thread so the lower rows come into
            // view.
            findViewById<NestedScrollView>(R.id.scroll_view).fullScroll(View.FOCUS_DOWN)
        }
        mViewModel.getInfoTest.postValue(IPGUpdateStates.Checking)
        GlobalScope.launch(Dispatchers.Default) {
            try {
                val protocolResult = commandService.handshakeFirst()
                postLog("第一次握手指令：" + JsonTools.toString(commandService.getHandShankData()))
                // doneError on the first handshake stops the flow. The protocol event goes into
                // both the local log and the uploaded record.
                if (protocolResult.doneError()) {
                    postLog("第一次握手异常：" + protocolResult.protocolEvent)
                    LogUtils.log("IPGUpdate-----获取刺激器信息失败")
                    mViewModel.getInfoTest.postValue(IPGUpdateStates.Fail)
                    mViewModel.updateError.postValue(
                        IPGUpdateError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "脉冲发生器信息获取失败",
                            "重新检查"
                        )
                    )
                    upLoadFailLog("首次握手失败" + protocolResult.protocolEvent)
                    return@launch
                }
                postLog("第一次握手返回：" + JsonTools.toString(commandService.getAckData()))

                // The resultZip of the complete acknowledgement header becomes mDevInfo. An empty
                // JSON string counts as no device information, and the header's protocolException
                // goes into the upload.
                val ackHeaderCompete = commandService.getAckHeaderCompete()
                postLog("完整握手指令：" + JsonTools.toString(commandService.handShankData))
                mDevInfo = JsonTools.toString(ackHeaderCompete.resultZip)
                postLog("完整握手返回：$mDevInfo")
                postLog(mDevInfo)
                if (mDevInfo.isEmpty()) {
                    LogUtils.log("IPGUpdate-----获取刺激器信息失败,信息为空")
                    mViewModel.getInfoTest.postValue(IPGUpdateStates.Fail)
                    mViewModel.updateError.postValue(
                        IPGUpdateError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "脉冲发生器信息获取失败",
                            "重新检查"
                        )
                    )
                    upLoadFailLog("完整握手失败" + JsonTools.toString(ackHeaderCompete.protocolException.toString()))
                    return@launch
                }
                // startDetection launches its own coroutine, so this one ends right after the
                // call.
                startDetection()

            } catch (e: Exception) {
                // Both handshake calls and their logging sit inside this try. Any exception they
                // throw marks the row Fail, but no record is uploaded and mlifeClockstatus is
                // unchanged.
                LogUtils.log("IPGUpdate-----获取刺激器信息失败")
                mViewModel.getInfoTest.postValue(IPGUpdateStates.Fail)
                mViewModel.updateError.postValue(
                    IPGUpdateError(
                        "按照提示信息解决所有问题后\n重新开始检查！",
                        "脉冲发生器信息获取失败",
                        "重新检查"
                    )
                )
            }
        }
    }

    /**
     * Repeats begin and the first handshake, checks that a pulser model was recognised and, if
     * connectable, connected, and then asks the server to package telemetry instructions for that
     * handshake.
     */
    @SuppressLint("AutoDispose")
    private fun startDetection() {
        GlobalScope.launch(Dispatchers.Default) {
            LogUtils.log("=========================开始遥测")
            commandService.begin()
            val protocolResult = commandService.handshakeFirst()
            postLog("握手指令：" + JsonTools.toString(commandService.handShankData))
            // Fails through showErrorFail with the protocol exception from this second handshake
            // in both logs.
            if (protocolResult.doneError()) {
                showErrorFail(
                    mViewModel.getInfoTest,
                    IPGUpdateError(
                        "按照提示信息解决所有问题后\n重新开始检查！",
                        "脉冲发生器信息获取失败",
                        "重新检查"
                    )
                )
                postLog("握手异常：" + protocolResult.protocolException)
                upLoadFailLog("遥测首次握手失败：" + JsonTools.toString(protocolResult.protocolException.toString()))
                return@launch
            }
            // A null current pulser means the model was not matched. The MSG_UNKNOWN_MODEL
            // exception is attached only to build the log and upload text.
            if ((commandService.loadCurrentPulser() as IPulser?) == null) {
                showErrorFail(
                    mViewModel.getInfoTest,
                    IPGUpdateError(
                        "按照提示信息解决所有问题后\n重新开始检查！",
                        "脉冲发生器信息获取失败",
                        "重新检查"
                    )
                )
                protocolResult.protocolException = ProtocolException(ProtocolEvent.MSG_UNKNOWN_MODEL)
                postLog("刺激器型号匹配异常：" + protocolResult.protocolException)
                upLoadFailLog("刺激器型号匹配异常：" + protocolResult.protocolException)
                return@launch
            }

            postLog("握手返回数据：" + JsonTools.toJson(protocolResult.resultZip))
            // Only connectable pulsers go through autoBuildConnect. If the pulser is still not
            // connected afterwards, the step fails with MSG_CONNECT_PULSER_FAIL.
            if (commandService.isPulserConnectable) {
                commandService.autoBuildConnect()
                if (!commandService.isPulserConnected) {
                    showErrorFail(
                        mViewModel.getInfoTest,
                        IPGUpdateError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "脉冲发生器信息获取失败",
                            "重新检查"
                        )
                    )
                    protocolResult.protocolException =
                        ProtocolException(ProtocolEvent.MSG_CONNECT_PULSER_FAIL)
                    upLoadFailLog("刺激器型号连接失败：" + protocolResult.protocolException)
                    return@launch
                }
            }
            // For telemetry, SN is 0 and ArgsString is empty. The handshake's resultZip goes in
            // ExtendArgs wrapped as a Handshake member, so {"a":1} becomes {"Handshake":{"a":1}}.
            val params = newParam()
                .addParam("Model", commandService.model)
                .addParam("SN", 0)
                .addParam("CmdType", "Telemetry")
                .addParam("ProtocolType", commandService.connection.getUserControllerType())
                .addParam("ArgsString", "")
                .addParam(
                    "ExtendArgs",
                    "{\"Handshake\":" + JsonTools.toJson(protocolResult.resultZip) + "}"
                )
                .addParam("lang", "zh")
            // ProtocolType comes from the connection's controller type here, not from
            // mProtocolType.
            postLog("获取指令入参：$params")
            // The production environment selects the production endpoint; every other environment
            // uses the test endpoint. getParserInfo, setLifeClock and checkResult make the same
            // choice.
            val observable = if (RemoteSettingUtils.getEnvironment() == Environment.ProductionEnvironment) {
                apiService.packagingInstructions(params)
            } else {
                apiService.packagingInstructionsTest(params)
            }
            Ant.flyForWholeResponse(context, observable, object : Callback<PackagingInstructionsBean>() {
                override fun onSuccess(data: PackagingInstructionsBean?) {
                    // The packaged instructions run on the implant before its result goes to the parser.
                    StartDetectionCallback(this@IPGLifeClockCheckActivity, params).onSuccess(data!!)
                }

                // App errors and thrown errors return true and the network-error handler returns
                // false, the same split as in getParserInfo, setLifeClock and checkResult. The
                // no-network case shows its own message.
                override fun onAppError(response: HttpResponse<PackagingInstructionsBean>?): Boolean {
                    postLog("获取指令失败:" + JsonTools.toJson(response))
                    showErrorFail(
                        mViewModel.getInfoTest,
                        IPGUpdateError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "脉冲发生器信息获取失败",
                            "重新检查"
                        )
                    )
                    // The full request params and the response go into the uploaded record so the
                    // failed server call can be traced.
                    upLoadFailLog("遥测首次握手失败：请求指令服务出错:入参{" + JsonTools.toJson(params) + "},返参:{" + JsonTools.toJson(response) + "}")
                    return true
                }

                override fun onError(throwable: Throwable?): Boolean {
                    postLog("获取指令失败:" + JsonTools.toJson(throwable?.message))
                    showErrorFail(
                        mViewModel.getInfoTest,
                        IPGUpdateError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "脉冲发生器信息获取失败",
                            "重新检查"
                        )
                    )
                    upLoadFailLog("遥测首次握手失败：请求指令服务出错:入参{" + JsonTools.toJson(params) + "},返参:{" + JsonTools.toJson(
                            throwable?.message
                        ) + "}")
                    return true
                }

                override fun onNetError(): Boolean {
                    postLog("获取指令失败" + "网络异常")
                    showErrorFail(
                        mViewModel.getInfoTest,
                        IPGUpdateError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "手机网络未连接",
                            "重新检查"
                        )
                    )
                    upLoadFailLog("遥测首次握手失败：请求指令服务出错,手机网络未连接:入参{" + JsonTools.toJson(params) + "}")
                    return false
                }
            })
        }
    }

    @SuppressLint("AutoDispose")
    fun getParserInfo(protocolRetStr: String) {
        mProtocolType = 1
        // ResultString carries the device reply and ExtendArgs is empty, whereas the packaging
        // request in startDetection carried the handshake in ExtendArgs.
        val params = mapOf<String, Any>(
            "CmdType" to "Telemetry",
            "Model" to commandService.getModel(),
            "ArgsString" to "",
            "ExtendArgs" to "",
            "ProtocolType" to mProtocolType,
            "SN" to 0,
            "ResultString" to protocolRetStr,
            "lang" to "zh"
        )

        postLog("解析遥测结果入参：" + JsonTools.toString(params))
        val observable = if (RemoteSettingUtils.getEnvironment() == Environment.ProductionEnvironment) {
            apiService.getParserInstructionsResult(params)
        } else {
            apiService.getParserInstructionsResultTest(params)
        }
        Ant.flyForWholeResponse(context, observable, object : Callback<TeleReportBean>() {
            override fun onSuccess(data: TeleReportBean) {
                postLog("获取解析结果回参：$data")
                // A successful HTTP response with any code other than 200 is handled like a server
                // error: getInfoTest fails with the server-no-response message and a record is
                // uploaded.
                if (data.result_code == 200) {
                    val resultBody = data.result_body
                    checkLifeClock(resultBody,protocolRetStr)
                } else {
                    showErrorFail(mViewModel.getInfoTest,
                        IPGUpdateError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "服务器无响应",
                            "重新检查"
                        )
                    )
                    postLog("获取解析结果异常：" + "返参:{" + JsonTools.toString(response) + "}")

                    upLoadFailLog("获取脉冲发生器信息失败：请求解析服务出错:入参{" + JsonTools.toString(params) + "},返参:{" + JsonTools.toString(response) + "}")
                }
            }

            // Every failure path here fails the information row, not the update row, because no
            // write has been attempted yet.
            override fun onAppError(response: HttpResponse<TeleReportBean>?): Boolean {
                postLog("获取解析结果异常：" + "返参:{" + JsonTools.toString(response) + "}")
                showErrorFail(mViewModel.getInfoTest,
                    IPGUpdateError(
                        "按照提示信息解决所有问题后\n重新开始检查！",
                        "服务器无响应",
                        "重新检查"
                    )
                )

                upLoadFailLog("获取脉冲发生器信息失败：请求解析服务出错:入参{" + JsonTools.toString(params) + "},返参:{" + JsonTools.toString(response) + "}")
                return true
            }

            override fun onError(throwable: Throwable?): Boolean {

                postLog("获取解析结果异常：" + "返参:{" + JsonTools.toString(throwable?.message) + "}")

                showErrorFail(mViewModel.getInfoTest,
                    IPGUpdateError(
                        "按照提示信息解决所有问题后\n重新开始检查！",
                        "服务器无响应",
                        "重新检查"
                    )
                )

                upLoadFailLog("获取脉冲发生器信息失败：请求解析服务出错:入参{" + JsonTools.toString(params) + "},返参:{" + JsonTools.toString(throwable?.message) + "}")
                return true
            }

            // Shows the no-network message instead of the server message and uploads only the
            // request params.
            override fun onNetError(): Boolean {
                postLog("获取解析结果异常：网络异常")
                showErrorFail(mViewModel.getInfoTest,
                    IPGUpdateError(
                        "按照提示信息解决所有问题后\n重新开始检查！",
                        "手机网络未连接",
                        "重新检查"
                    )
                )

                upLoadFailLog("获取脉冲发生器信息失败：请求解析服务出错,手机网络未连接:入参{" + JsonTools.toString(params) + "}")
                return false
            }
        })
    }

    /**
     * Decides the outcome from the parsed telemetry JSON. The serial must match serialId; after
     * that, the longevity object chooses between not supported, writing a threshold, or failing.
     * ipg_origin_json is only used in the uploaded log text.
     */
    private fun checkLifeClock(resultBody: String, ipg_origin_json: String){
        // Values come back as untyped maps. The casts expect sn, longevity and version to be JSON
        // objects and the origin numbers to fit in Int.
        val map = JSONObject.parse(resultBody) as Map<String, Any>

        val longevitysMap = map["longevity"] as Map<String, Any>?

        val modelMap = if (map["model"] == null) null else map["model"] as Map<String, Any>?

        val map2 = map["sn"] as Map<String, Any>?


        val map_version = map["version"] as Map<String, Any>?
        if (map_version != null) {
            // A version object without a parser string leaves ipg_soft_version empty.
            ipg_soft_version = (map_version.get("parser") as String?)?:""
        }
        // snInt takes the raw sn origin, while the comparison below uses the parsed sn string,
        // which defaults to empty when missing.
        snInt = map2?.get("origin") as Int?
        val serialIdReceived = (map2?.get("parser") as String?)?:""
        var longevity_desc =   ""

        // Exact, case-sensitive comparison. On a mismatch the information step fails, both serials
        // are logged and uploaded, and no threshold is written.
        if (!serialId.equals(serialIdReceived)) {
            showErrorFail(
                mViewModel.getInfoTest,
                IPGUpdateError(
                    "按照提示信息解决所有问题后\n重新开始检查！",
                    "脉冲发生器信息获取失败",
                    "重新检查"
                )
            )
            postLog("获取脉冲发生器信息失败：刺激器系列号校验失败,入口刺激器序列号：" + serialId + ",遥测获取的序列号：" + JsonTools.toString(
                    map2
                )
            )
            upLoadFailLog("获取脉冲发生器信息失败：当前ipg序列号有误,ipg返回结果：" + ipg_origin_json + ",入口刺激器序列号："+ serialId +",遥测获取的序列号：" + JsonTools.toString(
                    map2
                )
            )
        } else {
            if (longevitysMap == null) {
                // A missing longevity object counts as a device without the feature. The update
                // row becomes Success with status -1, which sends the observer to the result
                // screen, while getInfoTest is not moved to Success.
                mViewModel.updateInfoTest.postValue(IPGUpdateStates.Success)
                mlifeClockstatus = -1
                upLoadFailLog("不支持此功能")
            } else {
                // A missing parser description becomes an empty string, which the checks below
                // treat as not supported.
                val longevityDesc = if((longevitysMap["parser"]) == null ) "" else (longevitysMap["parser"] as String?)
                longevity_desc = if (longevityDesc == null) "" else longevityDesc
                val longevityArray = longevitysMap["origin"]
                // origin must be a two-element list of threshold and user value. For example,
                // [1000, 800] gives ipg_longevity_thr 1000 and ipg_longevity_user 800, and both
                // are later reported by upLoadFailLog.
                if (longevityArray is List<*> && longevityArray.size == 2) {
                    ipg_longevity_thr = longevityArray[0] as Int
                    ipg_longevity_user = longevityArray[1] as Int
                    // An empty description or the literal 不支持此功能 ends the flow as not supported,
                    // the same as a missing longevity object.
                    if (longevity_desc.isEmpty() || longevity_desc == "不支持此功能") {
                        mViewModel.updateInfoTest.postValue(IPGUpdateStates.Success);
                        mlifeClockstatus = -1;
                        upLoadFailLog("不支持此功能")
                    } else {
                        // An explicit life_clock_setting from the intent wins over the bean.
                        // mlifeClockstatus is not changed on this path, and upLoadFailLog sends
                        // nothing while the setting is present.
                        if (life_clock_setting.isNotEmpty()) {
                            setLifeClock(resultBody,life_clock_setting.toInt())
                        } else {
                            val updateBean = mIPGUpdateBean
                            val thrWhiteList =updateBean?.longevity_thr_check
                            // A forced update writes the current threshold plus the added years
                            // times 365, without looking at the whitelist. With threshold 1000 and
                            // 10 added years that is 4650, and the status becomes 103.
                            if (updateBean?.force_longevity_update == 1) {//是否强制升级
                                setLifeClock(resultBody,
                                    ipg_longevity_thr + ipg_longevity_thr_added * 365
                                )
                                // Set right after setLifeClock launches its coroutine. A later
                                // failure callback there overwrites it with 102.
                                mlifeClockstatus = 103;
                            } else {
                                // Without forcing, the update happens only when the current
                                // threshold is in longevity_thr_check. For example, a list of
                                // [1000, 2000] with threshold 1000 writes 4650. A missing list or
                                // bean gives no match.
                                if (thrWhiteList?.contains(ipg_longevity_thr) == true) {//阈值是否在可升级列表内
                                    setLifeClock(resultBody,
                                        ipg_longevity_thr + ipg_longevity_thr_added * 365
                                    )
                                    mlifeClockstatus = 103
                                } else {
                                    // No match: status 102, the information row fails, and both
                                    // the log and the upload record the longevity map, the force
                                    // flag and the threshold.
                                    mlifeClockstatus = 102
                                    showErrorFail(
                                        mViewModel.getInfoTest,
                                        IPGUpdateError(
                                            "按照提示信息解决所有问题后\n重新开始检查！",
                                            "脉冲发生器信息获取失败",
                                            "重新检查"
                                        )
                                    )
                                    postLog("获取脉冲发生器信息失败,没有需要寿命锁升级设备：" + JsonTools.toString(
                                            longevitysMap
                                        ) + ",force_longevity_update:" + updateBean?.force_longevity_update + ",ipg_longevity_thr:" + ipg_longevity_thr
                                    )
                                    upLoadFailLog("获取脉冲发生器信息失败,没有需要寿命锁升级设备:longevity:" + JsonTools.toString(
                                            longevitysMap
                                        ) + ",force_longevity_update:" + updateBean?.force_longevity_update + ",ipg_longevity_thr:" + ipg_longevity_thr
                                    )
                                }
                            }
                        }
                    }
                } else {
                    // When origin is not a two-element list, only the description decides.
                    // Unsupported text ends as not supported; anything else fails with status 102.
                    if (longevity_desc.isEmpty() || longevity_desc == "不支持此功能") {
                        mViewModel.updateInfoTest.postValue(IPGUpdateStates.Success)
                        mlifeClockstatus = -1
                        upLoadFailLog("不支持此功能")
                    } else {
                        showErrorFail(
                            mViewModel.getInfoTest,
                            IPGUpdateError(
                                "按照提示信息解决所有问题后\n重新开始检查！",
                                "脉冲发生器信息获取失败",
                                "重新检查"
                            )
                        )
                        postLog("获取脉冲发生器信息失败：" + JsonTools.toString(longevitysMap))
                        mlifeClockstatus = 102
                        upLoadFailLog("获取脉冲发生器信息失败:" + JsonTools.toString(longevitysMap))
                    }
                }
            }
        }
    }

    /**
     * Asks the server to package a LIFETIME command for the target threshold and hands the reply
     * to SetLifeClockCallback. On a failure it sets status 102 and fails the information row.
     */
    private fun setLifeClock(resultBody: String, lifeclockSetting: Int){
        GlobalScope.launch(Dispatchers.Default) {
                // The information row moves to Success and the update row to Checking before the
                // request goes out, so the screen advances while the server call is pending.
                mViewModel.getInfoTest.postValue(IPGUpdateStates.Success);
                mViewModel.updateInfoTest.postValue(IPGUpdateStates.Checking);
            // ExtendArgs is the JSON form of Cmd and Data, where Data is the target threshold. For
            // target 4650 the Data entry is 4650.
            val extendArgs = mapOf<String, Any>(
                    "Cmd" to 2,
                    "Data" to lifeclockSetting
            )
            // ArgsString carries the whole parsed telemetry body, SN the raw serial read in
            // checkLifeClock (possibly null), and ResultString is sent as null.
            val params = mapOf<String, Any?>(
                    "CmdType" to "LIFETIME",
                    "Model" to commandService.model,
                    "ArgsString" to resultBody,
                    "ExtendArgs" to JsonTools.toString(extendArgs),
                    "ProtocolType" to commandService.connection.getUserControllerType(),
                    "SN" to snInt,
                    "ResultString" to null,
                    "lang" to "zh"
            )
            postLog("获取寿命锁指令入参：$params")
            val observable = if (RemoteSettingUtils.getEnvironment() == Environment.ProductionEnvironment) {
                apiService.packagingInstructions(params)
            } else {
                apiService.packagingInstructionsTest(params)
            }
            Ant.flyForWholeResponse(context, observable, object : Callback<PackagingInstructionsBean>() {
                override fun onSuccess(data: PackagingInstructionsBean?) {
                    // Passes the packaged reply, both request maps, the telemetry body and the
                    // target threshold to SetLifeClockCallback.
                    SetLifeClockCallback(this@IPGLifeClockCheckActivity, params as Map<String, Any>, resultBody,
                        extendArgs as Map<String, Int>, lifeclockSetting).onSuccess(data!!)
                }

                override fun onAppError(response: HttpResponse<PackagingInstructionsBean>?): Boolean {
                    // Every failure path of this request sets status 102 before reporting, so the
                    // uploaded record carries that status.
                    mlifeClockstatus = 102;
                    showErrorFail(
                        mViewModel.getInfoTest,
                        IPGUpdateError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "服务器无响应",
                            "重新检查"
                        )
                    )
                    postLog("获取寿命锁指令失败:" + JsonTools.toString(response))
                    upLoadFailLog("获取脉冲发生器信息失败：请求解析服务出错:入参{" + JsonTools.toString(params).toString() + "},返参:{" + JsonTools.toString(response) + "}")
                    return true
                }

                override fun onError(throwable: Throwable?): Boolean {
                    mlifeClockstatus = 102;
                    showErrorFail(
                        mViewModel.getInfoTest,
                        IPGUpdateError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "服务器无响应",
                            "重新检查"
                        )
                    );
                    postLog("获取寿命锁指令失败:" + JsonTools.toString(throwable?.message));
                    upLoadFailLog("获取脉冲发生器信息失败：请求解析服务出错:入参{" + JsonTools.toString(params).toString() + "},返参:{" + JsonTools.toString(throwable?.message) + "}")
                        return true
                }

                override fun onNetError(): Boolean {
                    mlifeClockstatus = 102;
                    showErrorFail(
                        mViewModel.getInfoTest,
                        IPGUpdateError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "手机网络未连接",
                            "重新检查"
                        )
                    )
                    postLog("获取寿命锁指失败令：" + "手机网络未连接");
                    upLoadFailLog("获取脉冲发生器信息失败：请求解析服务出错,手机网络未连接:入参{" + JsonTools.toString(params).toString() + "}")
                        return false
                }
            })
        }
    }

    //校验寿命锁修改结果
    @SuppressLint("AutoDispose")
    fun checkResult(params: Map<String, Any?>, lifetimeThresholdNew: Int) {
        // Sends the reply to the write for parsing and compares the lifetime_threshold read back
        // with lifetimeThresholdNew. It is not called within this class; it receives a ready
        // params map.
        postLog("校验指令执行结果入参：" + JsonTools.toString(params))
        val observable = if (RemoteSettingUtils.getEnvironment() == Environment.ProductionEnvironment) {
            apiService.getParserInstructionsResult(params)
        } else {
            apiService.getParserInstructionsResultTest(params)
        }
        Ant.flyForWholeResponse(context, observable, object : Callback<TeleReportBean>() {
            override fun onSuccess(data: TeleReportBean) {
                postLog("校验指令执行结果回参：$data")
                if (data.result_code == 200) {
                    val body = JSONObject.parse(data.result_body) as Map<String, Any?>
                    // A missing lifetime_threshold reads as 0, and only a positive value replaces
                    // ipg_longevity_thr. For example, target 4650 read back as 4650 gives Success
                    // and status 100, while 1000 read back gives status 102 and a failed update
                    // row.
                    val life = if (body["lifetime_threshold"] == null) 0 else body["lifetime_threshold"] as Int
                    if (life > 0) ipg_longevity_thr = life
                    if (life == lifetimeThresholdNew) {
                        mViewModel.updateInfoTest.postValue(IPGUpdateStates.Success);
                        mlifeClockstatus = 100;
                        // The success record is sent with an empty note, so its note field is just
                        // the android: prefix.
                        upLoadFailLog("")
                    } else {
                        // On a mismatch the record holds the request params and the whole parsed
                        // response, so the threshold that was actually read back can be seen.
                        mlifeClockstatus = 102;
                        showErrorFail(
                            mViewModel.updateInfoTest,
                            IPGUpdateError(
                                "按照提示信息解决所有问题后\n重新开始检查！",
                                "更新信息失败",
                                "重新检查"
                            )
                        )
                        upLoadFailLog("更新信息失败：校验指令执行结果:入参{" + JsonTools.toString(params).toString() + "},返参:{" + JsonTools.toString(data) + "}")
                    }
                } else {
                    // A non-200 code fails the update row, unlike the checks before the write,
                    // which fail the information row.
                    mlifeClockstatus = 102
                    showErrorFail(
                        mViewModel.updateInfoTest,
                        IPGUpdateError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "更新信息失败",
                            "重新检查"
                        )
                    )
                    upLoadFailLog("更新信息失败：请求解析服务出错:入参{" + JsonTools.toString(params).toString() + "},返参:{" + JsonTools.toString(data) + "}")
                    // The MSG_NETWORK_ERROR exception is built only for the log line text.
                    postLog("校验指令执行结果异常：" + ProtocolException(ProtocolEvent.MSG_NETWORK_ERROR))
                }
            }

            override fun onAppError(response: HttpResponse<TeleReportBean>?): Boolean {
                mlifeClockstatus = 102
                postLog("校验指令执行结果异常：" + "返参:{" + JsonTools.toString(response) + "}")
                showErrorFail(
                    mViewModel.updateInfoTest,
                    IPGUpdateError("按照提示信息解决所有问题后\n重新开始检查！", "服务器无响应", "重新检查")
                )
                upLoadFailLog("更新信息失败：请求解析服务出错:入参{" + JsonTools.toString(params).toString() + "},返参:{" + JsonTools.toString(response) + "}")
                return true
            }

            override fun onError(throwable: Throwable?): Boolean {
                mlifeClockstatus = 102
                postLog("校验指令执行结果异常：" + "返参:{" + JsonTools.toString(throwable?.message) + "}")
                showErrorFail(
                    mViewModel.updateInfoTest,
                    IPGUpdateError("按照提示信息解决所有问题后\n重新开始检查！", "服务器无响应", "重新检查")
                )
                upLoadFailLog("更新信息失败：请求解析服务出错:入参{" + JsonTools.toString(params).toString() + "},返参:{" + JsonTools.toString(throwable?.message) + "}")
                return true
            }

            override fun onNetError(): Boolean {
                mlifeClockstatus = 102
                showErrorFail(
                    mViewModel.updateInfoTest,
                    IPGUpdateError("按照提示信息解决所有问题后\n重新开始检查！", "手机网络未连接", "重新检查")
                )
                postLog("获取寿命锁指失败令：手机网络未连接")
                upLoadFailLog("更新信息失败：请求解析服务出错,手机网络未连接:入参{" + JsonTools.toString(params).toString() + "}")
                return false
            }
        })
    }

    /**
     * Reports a failure for any row: the error text is posted before the Fail state, both from a
     * background coroutine. The failure panel and the red row therefore appear together on the
     * main thread.
     */
    fun showErrorFail(
        infoTest: MutableLiveData<IPGUpdateStates>,
        ipgUpdateError: IPGUpdateError
    ) {
        GlobalScope.launch(Dispatchers.Default) {
            mViewModel.updateError.postValue(ipgUpdateError)
            infoTest.postValue(IPGUpdateStates.Fail)
        }
    }

    /**
     * Uploads one record for this lifetime-update attempt, on success as well as on failure. It
     * sends nothing when life_clock_setting is set, when the bean is missing, or when
     * longevity_update_id is not positive.
     */
    internal fun upLoadFailLog(logContent: String) {
        if(life_clock_setting.isNotEmpty()){
            return
        }
        if(null != this.mIPGUpdateBean){
            if(null != this.mIPGUpdateBean?.longevity_update_id && this.mIPGUpdateBean?.longevity_update_id!! > 0){
                var params = ParamMap()
                params.addParam("update_id", this.mIPGUpdateBean?.longevity_update_id)
                // An unset version is still sent, as an empty string, so the field is always
                // present.
                if(ipg_soft_version.isNotEmpty()){
                    params.addParam("ipg_soft_version", ipg_soft_version)
                }else{
                    params.addParam("ipg_soft_version", "")
                }
                // Numeric fields send 0 in place of negative values; for example,
                // ipg_longevity_thr still at -1 is sent as 0.
                if(ipg_longevity_thr > -1){
                    params.addParam("ipg_longevity_thr", ipg_longevity_thr)
                }else{
                    params.addParam("ipg_longevity_thr", 0)
                }
                if(ipg_longevity_user > -1){
                    params.addParam("ipg_longevity_val", ipg_longevity_user)
                }else{
                    params.addParam("ipg_longevity_val", 0)
                }
                // ipg_longevity_thr_added is negative only if the bean failed to parse, and in
                // that case this method has already returned.
                if(ipg_longevity_thr_added > -1){
                    params.addParam("ipg_longevity_thr_added", ipg_longevity_thr_added)
                }else{
                    params.addParam("ipg_longevity_thr_added", 0)
                }
                // Values above -3 are sent as they are. The initial -3 becomes 102, so a failure
                // before checkLifeClock ran, such as no network, is recorded as 102.
                if(mlifeClockstatus > -3){
                    params.addParam("status", mlifeClockstatus)
                }else{
                    params.addParam("status", 102)
                }
                // The note is the given text behind an android: prefix, and createuserid comes
                // from userId on the base activity.
                params.addParam("note", "android:" + logContent)
                params.addParam("createuserid", this.userId)
                // The result of the upload is ignored: success does nothing, and the handlers here
                // show nothing to the user.
                Ant.flyForWholeResponse(
                    this.pinsDevApiService.saveLifeClockRecord(params),
                    object : Callback<Any?>() {
                        override fun onSuccess(data: Any?) {
                        }
                        override fun onAppError(response: HttpResponse<Any?>?): Boolean {
                            return super.onAppError(response)
                        }
                        override fun onError(throwable: Throwable?): Boolean {
                            return true
                        }
                        override fun onNetError(): Boolean {
                            return false
                        }
                    })
            }
        }

    }

    /**
     * 监听返回键：检查出错时直接退出，否则弹窗确认是否终止。
     */
    override fun onBackPressed() {
        // A non-null updateError means the check has already failed, so the screen closes the
        // pulser link, if any, and closes without asking.
        if (mViewModel.updateError.value != null) {
            if(::commandService.isInitialized){
                commandService.closePulser()
            }
            finish()
        } else {
            val alertDialog = AlertDialog.showDialog(this, "确认要终止检查更新并退出当前页面吗？")
            // canBack becomes true while the dialog is up, so an update Success that arrives
            // meanwhile does not navigate away behind it.
            canBack = true
            alertDialog.setOkLabel("继续更新")
            alertDialog.setCancelBtnLabel("终止更新")
            alertDialog.setOnOkShowCancelListener {
                canBack = false
                // Continue clears canBack and, if the view model reports that the check succeeded
                // meanwhile, performs the navigation the observer skipped.
                if (mViewModel.lifeClockCheckSuccess()) {
                    IPGLifeClockResultActivity.startActivity(this.context,true)
                    this.finish()
                }
                return@setOnOkShowCancelListener true
            }
            alertDialog.setOnCancelListener { v: View? ->
                if(::commandService.isInitialized){
                    // Stop closes the PPM connection, if one was made, and finishes; onDestroy
                    // then closes both the pulser and the PPM link.
                    commandService.closePPM()
                }
                this@IPGLifeClockCheckActivity.finish()

            }
            alertDialog.showCancelButton(true)
        }
    }

    /**
     * Stores a debug-level event with a fixed prefix under the IpgOnlineUpdate tag through the
     * shared log printer.
     */
    internal fun postLog(log: String) {
        LogStorePrinter.getInstance()
            .putEvent("脉冲发生器寿命锁升级-" + log, Log.DEBUG, "IpgOnlineUpdate")
    }

    override fun onDestroy() {
        // Closes the pulser link before the PPM connection, and only when connectDevice got as far
        // as assigning commandService.
        if(::commandService.isInitialized){
            commandService.closePulser()
            commandService.closePPM()
        }
        super.onDestroy()
    }
}
