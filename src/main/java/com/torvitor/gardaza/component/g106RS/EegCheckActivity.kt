/*
 * Runs a step-by-step readiness check on a screen and moves on to the next screen once a device
 * connection succeeds. The checks run in a fixed order: network, Bluetooth switch, location
 * switch, one app permission, a stored controller binding, and finally a connection attempt.
 * startCheck hands the work to a single-thread executor. A Handler then runs the checks on the
 * main thread 500 ms later, and the connection attempt runs on a thread started through
 * ThreadUtils. Each result is posted to a LiveData in ChargeViewModel. The observers set up in
 * initObserver redraw the matching row, and chargeError switches the header between the checking
 * panel and the failed panel. A countdown timer caps the connection attempt, and the canBack flag
 * keeps a late success from moving to the next screen while the back dialog is open.
 */
package com.torvitor.gardaza.component.g106RS

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import com.torvitor.brasavel.bluetooth.BluetoothState
import com.torvitor.brasavel.bluetooth.G106RSCommondService
import com.torvitor.brasavel.utils.BluetoothUtils
import com.torvitor.base_common.utils.NetworkUtils
import com.torvitor.base_common.utils.SpTools
import com.torvitor.base_common.utils.SystemTools
import com.torvitor.common.view.AlertDialog
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.common.VideoPlayNewActivity
import com.torvitor.gardaza.component.person.setting.PermissionManagementActivity
import com.torvitor.gardaza.component.remoteChargeLog.ChargeError
import com.torvitor.gardaza.component.remoteChargeLog.ChargeViewModel
import com.torvitor.gardaza.component.remoteChargeLog.CheckStates
import com.torvitor.gardaza.component.remoteDataECG.PlusDetailActivity
import com.torvitor.gardaza.component.remoteProgram.BindOldControllerActivity0
import com.torvitor.gardaza.component.remoteProgram.BindOldControllerVideoActivity
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.checkBluetoothPermisson
import com.torvitor.gardaza.utils.checkLocationPermission
import com.torvitor.gardaza.utils.haveBluetoothPermission
import com.torvitor.gardaza.utils.isAndroid12
import com.torvitor.gardaza.utils.ThreadUtils
import com.torvitor.gardaza.utils.UiUtils
import `in`.xiandan.countdowntimer.CountDownTimerSupport
import `in`.xiandan.countdowntimer.OnCountDownTimerListener
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Screen that owns the check sequence, its timeout timer and the back-press handling; the layout
 * holds one row per check, and every row reuses the same child view ids.
 */
class EegCheckActivity : BaseActivity() {
    /**
     * Shared view model whose LiveData fields carry one CheckStates value per row plus the current
     * ChargeError; every row's UI is driven only through these fields.
     */
    private val mViewModel: ChargeViewModel by viewModels()
    /**
     * Set only inside the connection step of startCheck, so it stays null until the first
     * connection attempt; onBackPressed reaches it through safe calls for that reason.
     */
    var mG106RSService: G106RSCommondService? = null
    /**
     * Reset to false by each startCheck and set to true only when connectPPM returns
     * CONNECT_SUCCESS. It is forwarded as the "isOk300" extra to EegSelectTypeActivity.
     */
    var mOk300 = false
    /**
     * True while the back-confirmation dialog is showing. The tryBindTest Success observer checks
     * it so that a connection finishing behind the dialog does not open the next screen.
     */
    var canBack = false

    //超时计时器
    var mTimer: CountDownTimerSupport? = null
    /**
     * Created while the activity is constructed, so this no-argument Handler binds to the main
     * looper; the delayed check block posted to it therefore runs on the main thread.
     */
    val mHandler = Handler()
    /**
     * Single-thread executor that startCheck submits to; it is shut down in onDestroy, after which
     * no further submissions are accepted.
     */
    val mChangeExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Supplies the layout inflated by BaseActivity; build relies on the ids it contains.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_eeg_check
    }

    /**
     * Wires the header (mCheckTop), starts the first check, sets the title and back action,
     * attaches the observers and creates the timer. startCheck runs before initCountDownTime, but
     * its timer use comes at least 500 ms later in a delayed block, so mTimer exists by then.
     */
    override fun build() {
        findViewById<View>(R.id.mCheckTop).run {
            // Both the failed panel and the recheck image restart the whole sequence from the
            // first check.
            findViewById<ConstraintLayout>(R.id.checkFailedCl).setOnClickListener {
                startCheck()
            }

            findViewById<ImageView>(R.id.recheckBt).setOnClickListener {
                startCheck()
            }

            findViewById<TextView>(R.id.contactTv).setOnClickListener {
                // Asks for confirmation before opening the dialer for customer service.
                AlertDialog.showDialog(this@EegCheckActivity, "是否拨打电话联系客服？", {
                    // ACTION_DIAL only opens the dialer with the number filled in; it does not
                    // place the call.
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${"400-555-0100"}"))
                    try {
                        context?.startActivity(intent)
                    } catch (e: Exception) {
                        UiUtils.showToast(context, "无法拨打电话")
                    }
                    true
                }, true)
            }
        }
        startCheck()
        setTitle("设备校验")
        // The title-bar back arrow goes through the same onBackPressed logic as the system back
        // key.
        setTitleBack {
            onBackPressed()
        }
        // Observers are registered with this activity as lifecycle owner, so values posted earlier
        // by startCheck are delivered once the activity is started.
        initObserver()
        // 1,200,000 ms total with a 1,000 ms interval gives up to 1,200 ticks. Only the TIME_OUT
        // count in onTick decides when the attempt is abandoned.
        initCountDownTime(1200000, 1000)
    }

    /**
     * Builds the timer but does not start it. It is started only in the connection step of
     * startCheck and paused when that step ends, so ticks only run during a connection attempt.
     */
    private fun initCountDownTime(TotalTime: Long, intervalTime: Long) {
        mTimer = CountDownTimerSupport(TotalTime, intervalTime)
        mTimer!!.setOnCountDownTimerListener(object : OnCountDownTimerListener {
            override fun onTick(milUntilFinished: Long) {
                // Worked example: TIME_OUT starts at 20, and each tick lowers it by 1 until it
                // reads 0. The tick after that calls stopConnect, so an attempt with no result is
                // cut off after about 21 ticks, roughly 21 seconds.
                if (TIME_OUT == 0) {
                    stopConnect()
                } else {
                    TIME_OUT--
                }
            }

            // Cancel and finish are ignored; the timeout relies on onTick alone.
            override fun onCancel() {}
            override fun onFinish() {
            }
        })
    }

    /**
     * Timeout path for the connection attempt. It marks the connection row as failed and raises
     * the error panel with the same message the connect thread uses on failure.
     */
    private fun stopConnect() {
        // Restores the count so the next started timer again allows 20 decrements.
        TIME_OUT = 20
        // Pause is wrapped in try/catch so a pause that throws does not stop the failure states
        // from being posted.
        try {
            if (mTimer != null)
                mTimer!!.pause()
        } catch (e: java.lang.Exception) {
        }
        // postValue is used because this can run from the timer's callback thread; LiveData
        // delivers the value on the main thread.
        mViewModel.tryBindTest.postValue(CheckStates.Fail)
        mViewModel.chargeError.postValue(
            ChargeError("按照提示信息解决所有问题后\n重新开始检查！","体外设备未连接","重新检查")
        )
    }

    /**
     * Countdown of remaining ticks for the current connection attempt. It is set to 20 in
     * stopConnect and in the connection step, and decremented in onTick.
     */
    var TIME_OUT = 20

    /**
     * When the activity is brought back with a new intent, the intent is stored and every check is
     * run again from the start.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        startCheck()
    }

    /**
     * Each observer below finds one row by id and looks up the shared child ids inside that row. A
     * row goes through four states: NoAction is grey 15dp text, Checking is 19dp text with a
     * progress bar, Success has a green tint and status, and Fail has a red tint plus an error
     * strip with a fix button.
     */
    private fun initObserver() {
        // A null error shows the checking panel. A non-null error shows the failed panel with the
        // error's message. Only the contact prompt text changes between the two panels.
        mViewModel.chargeError.observe(this, {
            val view = findViewById<View>(R.id.mCheckTop)
            view.run {
                val failedV = findViewById<ConstraintLayout>(R.id.checkFailedCl)
                val checkingV = findViewById<ConstraintLayout>(R.id.checkingCl)
                val contactTv = findViewById<TextView>(R.id.contactServer1Tv)
                val smallTipTv = findViewById<TextView>(R.id.smallTipTv)
                // smallTipTv is written only in the error branch; after a reset its old text stays
                // but is hidden along with failedV.
                if (it == null) {
                    failedV.visibility = View.GONE
                    checkingV.visibility = View.VISIBLE
                    contactTv.text = "检查过程如有疑问，点击“"
                } else {
                    failedV.visibility = View.VISIBLE
                    checkingV.visibility = View.GONE
                    contactTv.text = "问题仍未解决，点击“"
                    smallTipTv.text = it.message
                }
            }
        })

        // Network row; it follows the four-state pattern described above.
        mViewModel.networkTest.observe(this, {
            val view = findViewById<View>(R.id.networkCl)
            view.run {
                val normalCl = findViewById<ConstraintLayout>(R.id.normalCl)
                val typeImg = findViewById<ImageView>(R.id.typeImg)
                val typeTv = findViewById<TextView>(R.id.typeTv)
                val typeStatusName = findViewById<TextView>(R.id.typeStatusName)
                val typeStatusImg = findViewById<ImageView>(R.id.typeStatusImg)
                val typeProgressBar = findViewById<ProgressBar>(R.id.typeProgressBar)
                val errorCl = findViewById<ConstraintLayout>(R.id.errorCl)
                val typeTipTv = findViewById<TextView>(R.id.typeTipTv)
                val typeFixTv = findViewById<TextView>(R.id.typeFixTv)

                when (it) {
                    // NoAction is the idle look before the check reaches this row.
                    CheckStates.NoAction -> {
                        normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                        typeImg.setImageResource(R.drawable.ic_no_check_network)
                        typeTv.text = "网络环境是否正常"
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTv.setTextColor(Color.parseColor("#919499"))
                        typeStatusName.visibility = View.INVISIBLE
                        typeStatusImg.visibility = View.INVISIBLE
                        typeProgressBar.visibility = View.INVISIBLE
                        errorCl.visibility = View.GONE
                    }
                    // The only state that shows the progress bar and the larger 19dp title.
                    CheckStates.Checking -> {
                        normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                        typeImg.setImageResource(R.drawable.ic_no_check_network)
                        typeTv.text = "网络环境检测"
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f)
                        typeTv.setTextColor(Color.parseColor("#292F38"))
                        typeStatusName.visibility = View.INVISIBLE
                        typeStatusImg.visibility = View.INVISIBLE
                        typeProgressBar.visibility = View.VISIBLE
                        errorCl.visibility = View.GONE
                    }
                    CheckStates.Success -> {
                        normalCl.setBackgroundColor(Color.parseColor("#F4FFFD"))
                        typeImg.setImageResource(R.drawable.ic_success_network)
                        typeTv.text = "网络环境检测"
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTv.setTextColor(Color.parseColor("#292F38"))
                        typeStatusName.visibility = View.VISIBLE
                        typeStatusName.text = "已连接"
                        typeStatusName.setTextColor(Color.parseColor("#39CEAE"))
                        typeStatusImg.visibility = View.VISIBLE
                        typeStatusImg.setImageResource(R.drawable.right_green)
                        typeProgressBar.visibility = View.INVISIBLE
                        errorCl.visibility = View.GONE
                    }
                    // Fail shows the error strip and a fix button that opens system settings.
                    CheckStates.Fail -> {
                        normalCl.setBackgroundColor(Color.parseColor("#FFE8E9"))
                        typeImg.setImageResource(R.drawable.ic_fail_network)
                        typeTv.text = "网络环境检测"
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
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

                        // The listener is set again on every Fail render; setOnClickListener
                        // replaces the previous one, so only one action is bound at a time.
                        typeFixTv.setOnClickListener {
                            //查看是否插入卡
                            val hasCard = NetworkUtils.ishasSimCard(context)
                            // With a SIM card present the user is sent to mobile data settings;
                            // otherwise to Wi-Fi settings.
                            if (hasCard) {
                                startActivity(Intent(Settings.ACTION_DATA_ROAMING_SETTINGS))
                            } else {
                                startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                            }
                        }
                    }
                }
            }
        })

        // Bluetooth-switch row; same layout states as the network row, with Bluetooth icons and a
        // fix button that opens Bluetooth settings.
        mViewModel.bluetoothTest.observe(this, {
            val view = findViewById<View>(R.id.bluetoothCl)
            view.run {
                val normalCl = findViewById<ConstraintLayout>(R.id.normalCl)
                val typeImg = findViewById<ImageView>(R.id.typeImg)
                val typeTv = findViewById<TextView>(R.id.typeTv)
                val typeStatusName = findViewById<TextView>(R.id.typeStatusName)
                val typeStatusImg = findViewById<ImageView>(R.id.typeStatusImg)
                val typeProgressBar = findViewById<ProgressBar>(R.id.typeProgressBar)
                val errorCl = findViewById<ConstraintLayout>(R.id.errorCl)
                val typeTipTv = findViewById<TextView>(R.id.typeTipTv)
                val typeFixTv = findViewById<TextView>(R.id.typeFixTv)

                when (it) {
                    CheckStates.NoAction -> {
                        normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                        typeImg.setImageResource(R.drawable.ic_no_check_bluetooth)
                        typeTv.text = "蓝牙模块是否开启"
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTv.setTextColor(Color.parseColor("#919499"))
                        typeStatusName.visibility = View.INVISIBLE
                        typeStatusImg.visibility = View.INVISIBLE
                        typeProgressBar.visibility = View.INVISIBLE
                        errorCl.visibility = View.GONE
                    }
                    CheckStates.Checking -> {
                        normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                        typeImg.setImageResource(R.drawable.ic_no_check_bluetooth)
                        typeTv.text = "蓝牙模块是否开启"
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f)
                        typeTv.setTextColor(Color.parseColor("#292F38"))
                        typeStatusName.visibility = View.INVISIBLE
                        typeStatusImg.visibility = View.INVISIBLE
                        typeProgressBar.visibility = View.VISIBLE
                        errorCl.visibility = View.GONE
                    }
                    CheckStates.Success -> {
                        normalCl.setBackgroundColor(Color.parseColor("#F4FFFD"))
                        typeImg.setImageResource(R.drawable.ic_success_bluetooth)
                        typeTv.text = "蓝牙模块是否开启"
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTv.setTextColor(Color.parseColor("#292F38"))
                        typeStatusName.visibility = View.VISIBLE
                        typeStatusName.text = "已开启"
                        typeStatusName.setTextColor(Color.parseColor("#39CEAE"))
                        typeStatusImg.visibility = View.VISIBLE
                        typeStatusImg.setImageResource(R.drawable.right_green)
                        typeProgressBar.visibility = View.INVISIBLE
                        errorCl.visibility = View.GONE
                    }
                    CheckStates.Fail -> {
                        normalCl.setBackgroundColor(Color.parseColor("#FFE8E9"))
                        typeImg.setImageResource(R.drawable.ic_fail_bluetooth)
                        typeTv.text = "蓝牙模块是否开启"
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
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
            }
        })

        // Location-switch row; same pattern, and its fix button opens the system location source
        // settings.
        mViewModel.locationTest.observe(this, {
            val view = findViewById<View>(R.id.locationCl)
            view.run {
                val normalCl = findViewById<ConstraintLayout>(R.id.normalCl)
                val typeImg = findViewById<ImageView>(R.id.typeImg)
                val typeTv = findViewById<TextView>(R.id.typeTv)
                val typeStatusName = findViewById<TextView>(R.id.typeStatusName)
                val typeStatusImg = findViewById<ImageView>(R.id.typeStatusImg)
                val typeProgressBar = findViewById<ProgressBar>(R.id.typeProgressBar)
                val errorCl = findViewById<ConstraintLayout>(R.id.errorCl)
                val typeTipTv = findViewById<TextView>(R.id.typeTipTv)
                val typeFixTv = findViewById<TextView>(R.id.typeFixTv)
                when (it) {
                    CheckStates.NoAction -> {
                        normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                        typeImg.setImageResource(R.drawable.ic_no_check_location)
                        typeTv.text = "手机定位是否开启"
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTv.setTextColor(Color.parseColor("#919499"))
                        typeStatusName.visibility = View.INVISIBLE
                        typeStatusImg.visibility = View.INVISIBLE
                        typeProgressBar.visibility = View.INVISIBLE
                        errorCl.visibility = View.GONE
                    }
                    CheckStates.Checking -> {
                        normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                        typeImg.setImageResource(R.drawable.ic_no_check_location)
                        typeTv.text = "手机定位是否开启"
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f)
                        typeTv.setTextColor(Color.parseColor("#292F38"))
                        typeStatusName.visibility = View.INVISIBLE
                        typeStatusImg.visibility = View.INVISIBLE
                        typeProgressBar.visibility = View.VISIBLE
                        errorCl.visibility = View.GONE
                    }
                    CheckStates.Success -> {
                        normalCl.setBackgroundColor(Color.parseColor("#F4FFFD"))
                        typeImg.setImageResource(R.drawable.ic_success_location)
                        typeTv.text = "手机定位是否开启"
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTv.setTextColor(Color.parseColor("#292F38"))
                        typeStatusName.visibility = View.VISIBLE
                        typeStatusName.text = "已开启"
                        typeStatusName.setTextColor(Color.parseColor("#39CEAE"))
                        typeStatusImg.visibility = View.VISIBLE
                        typeStatusImg.setImageResource(R.drawable.right_green)
                        typeProgressBar.visibility = View.INVISIBLE
                        errorCl.visibility = View.GONE
                    }
                    CheckStates.Fail -> {
                        normalCl.setBackgroundColor(Color.parseColor("#FFE8E9"))
                        typeImg.setImageResource(R.drawable.ic_fail_location)
                        typeTv.text = "手机定位是否开启"
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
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
            }
        })

        // Location-permission row. It is visible only below Android 12, because startCheck hides
        // it otherwise. Its fix button opens the in-app permission management screen instead of
        // system settings.
        mViewModel.locationPermission.observe(this, {
            val view = findViewById<View>(R.id.locationPermissionCl)
            view.run {
                val normalCl = findViewById<ConstraintLayout>(R.id.normalCl)
                val typeImg = findViewById<ImageView>(R.id.typeImg)
                val typeTv = findViewById<TextView>(R.id.typeTv)
                val typeStatusName = findViewById<TextView>(R.id.typeStatusName)
                val typeStatusImg = findViewById<ImageView>(R.id.typeStatusImg)
                val typeProgressBar = findViewById<ProgressBar>(R.id.typeProgressBar)
                val errorCl = findViewById<ConstraintLayout>(R.id.errorCl)
                val typeTipTv = findViewById<TextView>(R.id.typeTipTv)
                val typeFixTv = findViewById<TextView>(R.id.typeFixTv)
                when (it) {
                    CheckStates.NoAction -> {
                        normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                        typeImg.setImageResource(R.drawable.ic_will_check_location_permission)
                        typeTv.text = "是否同意授予APP定位权限"
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTv.setTextColor(Color.parseColor("#919499"))
                        typeStatusName.visibility = View.INVISIBLE
                        typeStatusImg.visibility = View.INVISIBLE
                        typeProgressBar.visibility = View.INVISIBLE
                        errorCl.visibility = View.GONE
                    }
                    CheckStates.Checking -> {
                        normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                        typeImg.setImageResource(R.drawable.ic_will_check_location_permission)
                        typeTv.text = "是否同意授予APP定位权限"
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f)
                        typeTv.setTextColor(Color.parseColor("#292F38"))
                        typeStatusName.visibility = View.INVISIBLE
                        typeStatusImg.visibility = View.INVISIBLE
                        typeProgressBar.visibility = View.VISIBLE
                        errorCl.visibility = View.GONE
                    }
                    CheckStates.Success -> {
                        normalCl.setBackgroundColor(Color.parseColor("#F4FFFD"))
                        typeImg.setImageResource(R.drawable.ic_checked_location_permission_success)
                        typeTv.text = "是否同意授予APP定位权限"
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTv.setTextColor(Color.parseColor("#292F38"))
                        typeStatusName.visibility = View.VISIBLE
                        typeStatusName.text = "已同意"
                        typeStatusName.setTextColor(Color.parseColor("#39CEAE"))
                        typeStatusImg.visibility = View.VISIBLE
                        typeStatusImg.setImageResource(R.drawable.right_green)
                        typeProgressBar.visibility = View.INVISIBLE
                        errorCl.visibility = View.GONE
                    }
                    CheckStates.Fail -> {
                        normalCl.setBackgroundColor(Color.parseColor("#FFE8E9"))
                        typeImg.setImageResource(R.drawable.ic_checked_wrong_location_permission)
                        typeTv.text = "是否同意授予APP定位权限"
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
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
                            context.startActivity(
                                Intent(
                                    this@EegCheckActivity,
                                    PermissionManagementActivity::class.java
                                )
                            )
                        }
                    }
                }
            }
        })

        // Bluetooth-permission row, shown only on Android 12 and later. It reuses the
        // location-permission icons, and its Fail fix button leads to the same
        // PermissionManagementActivity.
        mViewModel.bluetoothPermission.observe(this) {
            val view = findViewById<View>(R.id.bluetoothPermissionCl)
            view.run {
                val normalCl = findViewById<ConstraintLayout>(R.id.normalCl)
                val typeImg = findViewById<ImageView>(R.id.typeImg)
                val typeTv = findViewById<TextView>(R.id.typeTv)
                val typeStatusName = findViewById<TextView>(R.id.typeStatusName)
                val typeStatusImg = findViewById<ImageView>(R.id.typeStatusImg)
                val typeProgressBar = findViewById<ProgressBar>(R.id.typeProgressBar)
                val errorCl = findViewById<ConstraintLayout>(R.id.errorCl)
                val typeTipTv = findViewById<TextView>(R.id.typeTipTv)
                val typeFixTv = findViewById<TextView>(R.id.typeFixTv)
                when (it) {
                    CheckStates.NoAction -> {
                        normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                        typeImg.setImageResource(R.drawable.ic_will_check_location_permission)
                        typeTv.text = "是否同意授予APP蓝牙权限"
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTv.setTextColor(Color.parseColor("#919499"))
                        typeStatusName.visibility = View.INVISIBLE
                        typeStatusImg.visibility = View.INVISIBLE
                        typeProgressBar.visibility = View.INVISIBLE
                        errorCl.visibility = View.GONE
                    }
                    CheckStates.Checking -> {
                        normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                        typeImg.setImageResource(R.drawable.ic_will_check_location_permission)
                        typeTv.text = "是否同意授予APP蓝牙权限"
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f)
                        typeTv.setTextColor(Color.parseColor("#292F38"))
                        typeStatusName.visibility = View.INVISIBLE
                        typeStatusImg.visibility = View.INVISIBLE
                        typeProgressBar.visibility = View.VISIBLE
                        errorCl.visibility = View.GONE
                    }
                    CheckStates.Success -> {
                        normalCl.setBackgroundColor(Color.parseColor("#F4FFFD"))
                        typeImg.setImageResource(R.drawable.ic_checked_location_permission_success)
                        typeTv.text = "是否同意授予APP蓝牙权限"
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTv.setTextColor(Color.parseColor("#292F38"))
                        typeStatusName.visibility = View.VISIBLE
                        typeStatusName.text = "已同意"
                        typeStatusName.setTextColor(Color.parseColor("#39CEAE"))
                        typeStatusImg.visibility = View.VISIBLE
                        typeStatusImg.setImageResource(R.drawable.right_green)
                        typeProgressBar.visibility = View.INVISIBLE
                        errorCl.visibility = View.GONE
                    }
                    CheckStates.Fail -> {
                        normalCl.setBackgroundColor(Color.parseColor("#FFE8E9"))
                        typeImg.setImageResource(R.drawable.ic_checked_wrong_location_permission)
                        typeTv.text = "是否同意授予APP蓝牙权限"
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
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
                            context.startActivity(
                                Intent(
                                    this@EegCheckActivity,
                                    PermissionManagementActivity::class.java
                                )
                            )
                        }
                    }
                }
            }
        }

        // Binding row. Besides the shared views, it has a MAC text that is visible only in Success
        // and is hidden in the other three states.
        mViewModel.whetherBindTest.observe(this, {
            val view = findViewById<View>(R.id.whetherBindCl)
            view.run {
                val normalCl = findViewById<ConstraintLayout>(R.id.normalCl)
                val typeImg = findViewById<ImageView>(R.id.typeImg)
                val typeTv = findViewById<TextView>(R.id.typeTv)
                val typeStatusName = findViewById<TextView>(R.id.typeStatusName)
                val typeStatusImg = findViewById<ImageView>(R.id.typeStatusImg)
                val typeProgressBar = findViewById<ProgressBar>(R.id.typeProgressBar)
                val errorCl = findViewById<ConstraintLayout>(R.id.errorCl)
                val typeTipTv = findViewById<TextView>(R.id.typeTipTv)
                val typeFixTv = findViewById<TextView>(R.id.typeFixTv)
                val macAddressTv = findViewById<TextView>(R.id.macAddressTv)
                when (it) {
                    CheckStates.NoAction -> {
                        normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                        typeImg.setImageResource(R.drawable.ic_no_check_whether_bind)
                        typeTv.text = "体外设备是否绑定"
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTv.setTextColor(Color.parseColor("#919499"))
                        typeStatusName.visibility = View.INVISIBLE
                        typeStatusImg.visibility = View.INVISIBLE
                        typeProgressBar.visibility = View.INVISIBLE
                        errorCl.visibility = View.GONE
                        macAddressTv.visibility = View.GONE
                    }
                    CheckStates.Checking -> {
                        normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                        typeImg.setImageResource(R.drawable.ic_no_check_whether_bind)
                        typeTv.text = "体外设备是否绑定"
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f)
                        typeTv.setTextColor(Color.parseColor("#292F38"))
                        typeStatusName.visibility = View.INVISIBLE
                        typeStatusImg.visibility = View.INVISIBLE
                        typeProgressBar.visibility = View.VISIBLE
                        errorCl.visibility = View.GONE
                        macAddressTv.visibility = View.GONE
                    }
                    CheckStates.Success -> {
                        normalCl.setBackgroundColor(Color.parseColor("#F4FFFD"))
                        typeImg.setImageResource(R.drawable.ic_success_whether_bind)
                        typeTv.text = "体外设备是否绑定"
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTv.setTextColor(Color.parseColor("#292F38"))
                        typeStatusName.visibility = View.VISIBLE
                        typeStatusName.text = "已绑定"
                        typeStatusName.setTextColor(Color.parseColor("#39CEAE"))
                        typeStatusImg.visibility = View.VISIBLE
                        typeStatusImg.setImageResource(R.drawable.right_green)
                        typeProgressBar.visibility = View.INVISIBLE
                        errorCl.visibility = View.GONE

                        macAddressTv.visibility = View.VISIBLE
                        // Combines the stored name under KEY_PROGRAMER_NAME with the controller
                        // MAC in full-width parentheses, both read when Success is rendered.
                        macAddressTv.text = SpTools.getString("KEY_PROGRAMER_NAME") + "（${BluetoothUtils.getControllerMac()}）"
                    }
                    CheckStates.Fail -> {
                        normalCl.setBackgroundColor(Color.parseColor("#FFE8E9"))
                        typeImg.setImageResource(R.drawable.ic_fail_whether_bind)
                        typeTv.text = "体外设备是否绑定"
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTv.setTextColor(Color.parseColor("#292F38"))
                        typeStatusName.visibility = View.VISIBLE
                        typeStatusName.text = "未绑定"
                        typeStatusName.setTextColor(Color.parseColor("#FE7074"))
                        typeStatusImg.visibility = View.VISIBLE
                        typeStatusImg.setImageResource(R.drawable.ic_wrong_red)
                        typeProgressBar.visibility = View.INVISIBLE
                        errorCl.visibility = View.VISIBLE
                        errorCl.setBackgroundColor(Color.parseColor("#FEF9FA"))
                        typeTipTv.text = "请先绑定体外设备！"
                        typeFixTv.text = "去绑定"
                        // The bind button picks its target by Bluetooth permission: with
                        // permission it opens the video-guided binding flow (arguments 1 and
                        // false), otherwise BindOldControllerActivity0.
                        typeFixTv.setOnClickListener {
                            if (checkBluetoothPermisson(context)) {
                                BindOldControllerVideoActivity.start(context, 1, false)
                            } else {
                                ComponentUtils.openActivity(context, BindOldControllerActivity0::class.java)
                            }
                        }
                        macAddressTv.visibility = View.GONE
                    }
                }
            }
        })

        // Connection row. Its Success state also routes the user forward, and its Fail button
        // opens a help video.
        mViewModel.tryBindTest.observe(this, {
            val view = findViewById<View>(R.id.tryBindCl)
            view.run {
                val normalCl = findViewById<ConstraintLayout>(R.id.normalCl)
                val typeImg = findViewById<ImageView>(R.id.typeImg)
                val typeTv = findViewById<TextView>(R.id.typeTv)
                val typeStatusName = findViewById<TextView>(R.id.typeStatusName)
                val typeStatusImg = findViewById<ImageView>(R.id.typeStatusImg)
                val typeProgressBar = findViewById<ProgressBar>(R.id.typeProgressBar)
                val errorCl = findViewById<ConstraintLayout>(R.id.errorCl)
                val typeTipTv = findViewById<TextView>(R.id.typeTipTv)
                val typeFixTv = findViewById<TextView>(R.id.typeFixTv)
                when (it) {
                    CheckStates.NoAction -> {
                        normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                        typeImg.setImageResource(R.drawable.ic_no_check_try_bind)
                        typeTv.text = "尝试连接体外设备"
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTv.setTextColor(Color.parseColor("#919499"))
                        typeStatusName.visibility = View.INVISIBLE
                        typeStatusImg.visibility = View.INVISIBLE
                        typeProgressBar.visibility = View.INVISIBLE
                        errorCl.visibility = View.GONE
                    }
                    CheckStates.Checking -> {
                        normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                        typeImg.setImageResource(R.drawable.ic_no_check_try_bind)
                        typeTv.text = "尝试连接体外设备"
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f)
                        typeTv.setTextColor(Color.parseColor("#292F38"))
                        typeStatusName.visibility = View.INVISIBLE
                        typeStatusImg.visibility = View.INVISIBLE
                        typeProgressBar.visibility = View.VISIBLE
                        errorCl.visibility = View.GONE
                    }
                    CheckStates.Success -> {
                        normalCl.setBackgroundColor(Color.parseColor("#F4FFFD"))
                        typeImg.setImageResource(R.drawable.ic_success_try_bind)
                        typeTv.text = "尝试连接体外设备"
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTv.setTextColor(Color.parseColor("#292F38"))
                        typeStatusName.visibility = View.VISIBLE
                        typeStatusName.text = "已连接"
                        typeStatusName.setTextColor(Color.parseColor("#39CEAE"))
                        typeStatusImg.visibility = View.VISIBLE
                        typeStatusImg.setImageResource(R.drawable.right_green)
                        typeProgressBar.visibility = View.INVISIBLE
                        errorCl.visibility = View.GONE

                        // Skipped while the back dialog is open. The dialog's cancel listener then
                        // decides navigation through checkEegSuccess.
                        if (!canBack) {
                            // KEY_IS_EEG_DATA is checked first and wins over KEY_IS_MONITOR_DATA.
                            // If neither flag is set, the user stays on this screen with every row
                            // green.
                            val isEegData = SpTools.getBoolean("KEY_IS_EEG_DATA", false)
                            if (isEegData) {
                                //脑电百分百进入脑电下一步
                                val ints = Intent(context, EegSelectTypeActivity::class.java)
                                // mOk300 is true here only when this Success came from connectPPM
                                // in the current run.
                                ints.putExtra("isOk300", mOk300)
                                startActivity(ints)
                            } else if (SpTools.getBoolean("KEY_IS_MONITOR_DATA", false)) {
                                startActivity(Intent(context, MonitorDataReadActivity::class.java))
                            }
                        }
                    }
                    CheckStates.Fail -> {
                        normalCl.setBackgroundColor(Color.parseColor("#FFE8E9"))
                        typeImg.setImageResource(R.drawable.ic_fail_try_bind)
                        typeTv.text = "尝试连接体外设备"
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTv.setTextColor(Color.parseColor("#292F38"))
                        typeStatusName.visibility = View.VISIBLE
                        typeStatusName.text = "无法连接"
                        typeStatusName.setTextColor(Color.parseColor("#FE7074"))
                        typeStatusImg.visibility = View.VISIBLE
                        typeStatusImg.setImageResource(R.drawable.ic_wrong_red)
                        typeProgressBar.visibility = View.INVISIBLE
                        errorCl.visibility = View.VISIBLE
                        errorCl.setBackgroundColor(Color.parseColor("#FEF9FA"))
                        typeTipTv.text = "请打开体外设备，\n并进入远程程控模式！"
                        typeFixTv.text = "如何开启"
                        typeFixTv.setOnClickListener {
                            // The video is chosen by substrings of the stored name. "701" or "732"
                            // picks the first link, otherwise "802" or "821" picks the second, and
                            // any other name gets the default. For example, a name containing
                            // "821" gets the second link.
                            val str =
                                SpTools.getString("KEY_PROGRAMER_NAME")
                            // The initial empty value is always overwritten by one of the three
                            // branches.
                            var url = ""
                            //701/732
                            if (str.contains("701")||str.contains("732")) {

                                url =
                                    "https://media.example/html/description/controller_binding/C701_C732/C701_C732.m3u8"
                            } else if (str.contains("802")||str.contains("821")){
                                // 802/821
                                url =
                                    "https://media.example/html/description/controller_binding/R802_R821/R802_R821_qita.m3u8"
                            }else{
                                //702/721
                                url =
                                    "https://media.example/html/description/controller_binding/C702_C721/C702_C721.m3u8"
                            }


                            //在此跳转一个页面，
                            val intent = Intent(this@EegCheckActivity, VideoPlayNewActivity::class.java)
                            // VideoPlayNewActivity reads the stream address from the "path" extra.
                            intent.putExtra("path", url)
                            startActivity(intent)
                        }
                    }
                }
            }
        })
    }

    /**
     * Runs the whole sequence again from the start. It can be called from build, onNewIntent and
     * both retry controls, and each call first asks the view model to reset every test state.
     */
    private fun startCheck() {
        mViewModel.resetTestState()
        // Only one permission row is shown, matching the branch taken in the permission step
        // below: Bluetooth permission on Android 12 and later, location permission before that.
        if (isAndroid12()) {
            findViewById<View>(R.id.bluetoothPermissionCl).visibility = View.VISIBLE
            findViewById<View>(R.id.locationPermissionCl).visibility = View.GONE
        } else {
            findViewById<View>(R.id.bluetoothPermissionCl).visibility = View.GONE
            findViewById<View>(R.id.locationPermissionCl).visibility = View.VISIBLE
        }
        // Both flags are cleared so a new run neither reuses an earlier connection result nor
        // stays blocked by an earlier dialog.
        mOk300 = false
        canBack = false
        // The executor only posts the network Checking state and schedules the rest. The checks
        // themselves run 500 ms later on the Handler's main thread, so the spinner is visible
        // before the result appears.
        mChangeExecutor.submit {
            //检验网络
            mViewModel.networkTest.postValue(CheckStates.Checking)
            mHandler.postDelayed({
                // From here on, every failing step posts Fail to its own row plus a ChargeError
                // naming the problem, then returns. Later rows are not touched and keep whatever
                // state the reset gave them.
                if (NetworkUtils.isNetworkConnected(context)) {
                    mViewModel.networkTest.postValue(CheckStates.Success)
                } else {
                    mViewModel.chargeError.postValue(
                        ChargeError("按照提示信息解决所有问题后\n重新开始检查！","手机网络未连接","重新检查")
                    )
                    mViewModel.networkTest.postValue(CheckStates.Fail)
                    // Returning from the posted block stops the sequence at the first failure; the
                    // user must fix it and recheck.
                    return@postDelayed
                }

                //系统蓝牙
                mViewModel.bluetoothTest.postValue(CheckStates.Checking)
                // Network passed, so the Bluetooth switch is checked next.
                if (BluetoothUtils.isBluetoothEnabled(context)) {
                    mViewModel.bluetoothTest.postValue(CheckStates.Success)
                } else {
                    mViewModel.chargeError.postValue(
                        ChargeError("按照提示信息解决所有问题后\n重新开始检查！","手机蓝牙未开启","重新检查")
                    )
                    mViewModel.bluetoothTest.postValue(CheckStates.Fail)
                    return@postDelayed
                }

                //系统定位
                mViewModel.locationTest.postValue(CheckStates.Checking)
                // Location services must be switched on before the permission step runs.
                if (SystemTools.isLocationOpen(context)) {
                    mViewModel.locationTest.postValue(CheckStates.Success)
                } else {
                    mViewModel.locationTest.postValue(CheckStates.Fail)
                    mViewModel.chargeError.postValue(
                        ChargeError("按照提示信息解决所有问题后\n重新开始检查！","手机定位未开启","重新检查")
                    )
                    return@postDelayed
                }

                //应用权限
                if (isAndroid12()) {
                    mViewModel.bluetoothPermission.postValue(CheckStates.Checking)
                    if (haveBluetoothPermission(this)) {
                        mViewModel.bluetoothPermission.postValue(CheckStates.Success)
                    } else {
                        mViewModel.bluetoothPermission.postValue(CheckStates.Fail)
                        mViewModel.chargeError.postValue(
                            ChargeError("按照提示信息解决所有问题后\n重新开始检查！","未授权app蓝牙权限","重新检查")
                        )
                        return@postDelayed
                    }
                } else {
                    mViewModel.locationPermission.postValue(CheckStates.Checking)
                    if (checkLocationPermission(context)) {
                        mViewModel.locationPermission.postValue(CheckStates.Success)
                    } else {
                        mViewModel.locationPermission.postValue(CheckStates.Fail)
                        mViewModel.chargeError.postValue(
                            ChargeError("按照提示信息解决所有问题后\n重新开始检查！","未授权app定位权限","重新检查")
                        )
                        return@postDelayed
                    }
                }

                //有无绑定
                mViewModel.whetherBindTest.postValue(CheckStates.Checking)
                // A null or empty stored controller MAC counts as not bound and ends the sequence
                // here.
                val isBind = !BluetoothUtils.getControllerMac().isNullOrEmpty()
                if (isBind) {
                    //如果已绑定,
                    mViewModel.whetherBindTest.postValue(CheckStates.Success)
                } else {
                    mViewModel.whetherBindTest.postValue(CheckStates.Fail)
                    mViewModel.chargeError.postValue(
                        ChargeError("按照提示信息解决所有问题后\n重新开始检查！","体外设备未绑定","重新检查")
                    )
                    return@postDelayed
                }

                //体外设备
                mViewModel.tryBindTest.postValue(CheckStates.Checking)
                //新建子线程去连接
                ThreadUtils.runOnNewThread {
                    // The count is reset before the timer starts so this attempt gets the full 20
                    // ticks, even if a previous attempt left it lower.
                    TIME_OUT = 20
                    mTimer?.start() //启动定时器,仅限于在连接的时候
                    mG106RSService = G106RSCommondService.getInstance()
                    // Waits 200 ms after getInstance before reading commandService.
                    ThreadUtils.sleep(200)
                    val commandService = mG106RSService?.commandService
                    // begin is called before connectPPM; both are skipped by safe calls when
                    // commandService is null.
                    commandService?.begin()
                    val state = commandService?.connectPPM()
                    // A null commandService leaves state null, so it falls into the failure branch
                    // like any other non-success result.
                    if (state == BluetoothState.CONNECT_SUCCESS) {
                        mOk300 = true
                        mViewModel.tryBindTest.postValue(CheckStates.Success)

                        try {
                            //连接成功后,暂停计时器
                            if (mTimer != null)
                                // Pausing after success keeps onTick from reaching stopConnect and
                                // overwriting the Success state.
                                mTimer?.pause()
                        } catch (e: Exception) {
                        }

                    } else {
                        // The failure path also pauses the timer, so it does not post a second
                        // failure later.
                        try {
                            if (mTimer != null)
                                mTimer?.pause()
                        } catch (e: Exception) {
                        }
                        mViewModel.tryBindTest.postValue(CheckStates.Fail)
                        mViewModel.chargeError.postValue(
                            ChargeError("按照提示信息解决所有问题后\n重新开始检查！","体外设备未连接","重新检查")
                        )
                    }
                }

            }, 500)
        }
    }

    /**
     * Stops the timer so its ticks can no longer call stopConnect after the screen is gone.
     */
    override fun onDestroy() {
        mTimer?.stop()
        // shutdown lets already submitted work finish but rejects new submissions.
        mChangeExecutor.shutdown()
        super.onDestroy()
    }

    /**
     * Behaviour depends on chargeError. With an error already shown, the user leaves at once.
     * While checks are still running, a confirmation dialog is shown first.
     */
    override fun onBackPressed() {
        val chargeError = mViewModel.chargeError
        // A non-null value means some step has failed, so there is no running check left to
        // interrupt.
        if (chargeError.value != null) {
            // closePPM is called only when a Bluetooth service exists on the command service, that
            // is, only after a connection attempt has created one.
            if (mG106RSService?.commandService?.bluetoothService != null) {
                mG106RSService?.commandService?.closePPM()
            }
            startActivity(Intent(context, PlusDetailActivity::class.java))
            finish()
        } else {
            val dialog = AlertDialog.showDialog(context, "正在自检，返回将中断检查，是否返回")
            // Set before the user answers, so a connection success arriving during the dialog does
            // not navigate.
            canBack = true
            // Confirming closes the connection where one exists, opens PlusDetailActivity and
            // finishes this screen.
            dialog.setOnOkShowCancelListener {
                if (mG106RSService?.commandService?.bluetoothService != null) {
                    mG106RSService?.commandService?.closePPM()
                }
                startActivity(Intent(context, PlusDetailActivity::class.java))
                finish()
                true
            }
            dialog.setOnCancelListener {
                // Cancelling lifts the block; checkEegSuccess then decides whether to go on to
                // EegSelectTypeActivity, as the tryBindTest Success observer would have done.
                canBack = false
                val data = mViewModel.checkEegSuccess()
                if (data) {
                    //脑电百分百进入脑电下一步
                    val ints = Intent(context, EegSelectTypeActivity::class.java)
                    ints.putExtra("isOk300", mOk300)
                    startActivity(ints)
                }
            }
            // The cancel button is shown explicitly; without it, only the confirm action would be
            // offered.
            dialog.showCancelButton(true)
        }
    }

}
