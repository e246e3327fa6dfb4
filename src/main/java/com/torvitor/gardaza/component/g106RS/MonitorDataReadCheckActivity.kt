/*
 * Runs a step-by-step check before monitor data is read, and shows the state of each step in its
 * own row of the layout. startCheck clears the view model and queues one task on a single-thread
 * executor. That task schedules a delayed runnable on mHandler, which tests the network, the
 * Bluetooth switch, the location service, the permission for this Android version and a bound
 * device address, then launches startCheckBind. The first step that fails posts Fail and a
 * ChargeError, and the run stops there. initObserver turns every CheckStates value of every row
 * into colors, icons, text and a fix button, and turns chargeError into the checking or failed
 * header panel. A one-second countdown fails the connection step through stopConnect when TIME_OUT
 * runs out, and canBack stops the success navigation while the back-confirmation dialog is open.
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
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible

import com.torvitor.brasavel.utils.BluetoothUtils
import com.torvitor.base_common.utils.NetworkUtils
import com.torvitor.base_common.utils.SpTools
import com.torvitor.base_common.utils.SystemTools
import com.torvitor.common.view.AlertDialog
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinscomponentremoteprogram.section.deviceBinding.RemoteBindControllerActivity0
import com.torvitor.pinscomponentremoteprogram.section.deviceBinding.RemoteBindControllerVideoActivity
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.common.VideoPlayNewActivity
import com.torvitor.gardaza.component.person.setting.PermissionManagementActivity
import com.torvitor.gardaza.component.remoteChargeLog.ChargeError
import com.torvitor.gardaza.component.remoteChargeLog.ChargeViewModel
import com.torvitor.gardaza.component.remoteChargeLog.CheckStates
import com.torvitor.gardaza.component.remoteDataECG.PlusDetailActivity
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.ThreadUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.checkBluetoothPermisson
import com.torvitor.gardaza.utils.checkLocationPermission
import com.torvitor.gardaza.utils.haveBluetoothPermission
import com.torvitor.gardaza.utils.isAndroid12

import `in`.xiandan.countdowntimer.CountDownTimerSupport
import `in`.xiandan.countdowntimer.OnCountDownTimerListener

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The fields below are shared by the main thread, the executor thread and the thread that starts
 * the timer. The screen is redrawn only from values posted to ChargeViewModel, never written to
 * the views directly by the check steps.
 */
class MonitorDataReadCheckActivity : BaseActivity() {

    /**
     * Every row's state comes from here. The check steps write with postValue from background
     * threads, and the observers set in initObserver read the values. onBackPressed also reads
     * chargeError.value to decide whether a failure is already on screen.
     */
    internal val mViewModel: ChargeViewModel by viewModels()
    /**
     * Sent as the "isOk300" extra when the cancel branch of the back dialog opens
     * MonitorDataReadActivity. startCheck resets it to false for every run.
     */
    var mOk300 = false
    /**
     * Built with the no-argument constructor while the activity is constructed, so it is bound to
     * that thread's looper, normally the main thread. The delayed check runnable posted from the
     * executor therefore runs on that thread, 500 ms later.
     */
    val mHandler = Handler()
    /**
     * It has one worker, so check runs queued by repeated taps on the retry controls start one
     * after another. onDestroy shuts it down, and after that any further submit is rejected.
     */
    val mChangeExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    override fun getLayoutId() = R.layout.activity_eeg_check

    /**
     * Wires the header's retry and contact controls, starts the first check, sets the title bar,
     * attaches the observers and builds the countdown, in that order.
     */
    override fun build() {
        findViewById<View>(R.id.mCheckTop).let { view ->
            view.findViewById<ConstraintLayout>(R.id.checkFailedCl).setOnClickListener {
                startCheck()
            }
            // Does the same restart as the failure panel. Each tap queues a fresh run on
            // mChangeExecutor.
            view.findViewById<ImageView>(R.id.recheckBt).setOnClickListener {
                startCheck()
            }
            view.findViewById<TextView>(R.id.contactTv).setOnClickListener {
                // The user must confirm first; the dialer opens only from the confirm callback.
                AlertDialog.showDialog(
                    this@MonitorDataReadCheckActivity,
                    "是否拨打电话联系客服？",
                    {
                        // ACTION_DIAL only fills in the number in the dialer. The user still
                        // places the call, so no call permission is involved.
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-000-0000"))
                        // startActivity throws when no app can handle the dial intent. The catch
                        // turns that case into a toast instead of a crash.
                        try {
                            view.context?.startActivity(intent)
                        } catch (e: Exception) {
                            UiUtils.showToast(view.context, "无法拨打电话")
                        }
                        true
                    }, true)
            }
        }

        // This runs before initObserver and before mTimer exists, and the order still works. The
        // result steps wait 500 ms on mHandler's thread, so build returns first, and both the
        // observers and the timer are in place before the delayed runnable uses them. A value
        // posted earlier, such as the first network Checking, is delivered as the latest value
        // once the observer is added.
        startCheck()

        setTitle("设备校验")
        // The title-bar back arrow goes through onBackPressed, so it gets the same confirmation
        // dialog and disconnect handling as the system back key.
        setTitleBack {
            onBackPressed()
        }

        initObserver()

        // 20 * 60 * 1000 ms makes a 20-minute timer that ticks every 1000 ms, so at most 1200
        // ticks. TIME_OUT fails the connection step long before that, after about 21 ticks, so the
        // total length only caps how many ticks can arrive.
        initCountDownTime(20 * 60 * 1000L, 1000L)
    }

    /**
     * 连接超时倒计时，TIME_OUT 归零时判定连接失败
     */
    var mTimer: CountDownTimerSupport? = null
    /**
     * Builds the timer but does not start it. It is started in the last step of startCheck and
     * paused in stopConnect. onTick counts TIME_OUT down once per interval and calls stopConnect
     * when the value is already 0. Example: starting from 20, ticks 1 to 20 bring it to 0 and tick
     * 21 calls stopConnect, about 21 seconds at the 1000 ms interval.
     */
    private fun initCountDownTime(millisInFuture: Long, countDownInterval: Long) {
        mTimer = CountDownTimerSupport(millisInFuture, countDownInterval)

        mTimer?.setOnCountDownTimerListener(object : OnCountDownTimerListener {
            override fun onTick(millisUntilFinished: Long) {
                // The check comes before the decrement, so the failure fires on the tick after
                // TIME_OUT reaches 0, not on the tick that reaches it.
                if (TIME_OUT == 0) {
                    stopConnect()
                } else {
                    TIME_OUT--
                }
            }

            // Cancel and finish do nothing. Only onTick drives the timeout, so a timer that runs
            // its whole length ends without any state change.
            override fun onCancel() {
            }

            override fun onFinish() {
            }
        })
    }

    /**
     * Called from onTick when the connection countdown runs out. It resets TIME_OUT to 20 so the
     * next start gets a full window. It pauses the timer instead of stopping it, which leaves it
     * ready for the next start. Then it posts Fail for the connection row together with a
     * ChargeError.
     */
    private fun stopConnect() {
        TIME_OUT = 20
        // Any exception from pause is ignored, so the failure states below are always posted.
        try {
            mTimer?.pause()
        } catch (_: Exception) {
        }

        // Posting Fail here shows the connection row's error panel and its how-to video button.
        mViewModel.tryBindTest.postValue(CheckStates.Fail)

        // A non-null error switches the header to the failure panel. It also makes onBackPressed
        // leave at once instead of asking for confirmation.
        mViewModel.chargeError.postValue(
            ChargeError(
                "按照提示信息解决所有问题后\n重新开始检查！",
                "体外设备未连接",
                "重新检查"
            )
        )
    }

    /**
     * When a new intent reaches this existing instance, it replaces the value returned by
     * getIntent. The whole check then runs again from the start with cleared states.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        startCheck()
    }

    /**
     * Ticks left before the connection step is declared failed. It is set to 20 before each timer
     * start and after each timeout, and onTick counts it down.
     */
    var TIME_OUT = 20
    /**
     * True only while the back-confirmation dialog is shown. onBackPressed sets it, and the
     * dialog's cancel handler and startCheck clear it. While it is true, a Success on the
     * connection row does not open MonitorDataReadActivity, and the cancel handler does that
     * navigation instead.
     */
    var canBack = false
    /**
     * Adds one observer per state field. Each row observer looks up its child views inside its own
     * container and fully redraws the row for the new value. NoAction shows a grey 15dip title
     * with no status. Checking enlarges the title to 19dip and shows the progress bar. Success
     * shows a status text and a check icon. Fail also shows the error panel with a fix button.
     */
    private fun initObserver() {
        // A null ChargeError means no failure, so the checking panel shows. A non-null one hides
        // the checking panel, shows the failure panel and puts its message into smallTipTv.
        mViewModel.chargeError.observe(
            this@MonitorDataReadCheckActivity,
        ) {
            findViewById<View>(R.id.mCheckTop).let { view ->
                val checkFailedCl: ConstraintLayout = view.findViewById(R.id.checkFailedCl)
                val checkingCl: ConstraintLayout = view.findViewById(R.id.checkingCl)
                val contactServer: TextView = view.findViewById(R.id.contactServer1Tv)
                val title: TextView = view.findViewById(R.id.smallTipTv)
                if (it == null) {
                    checkFailedCl.isVisible = false
                    checkingCl.isVisible = true
                    // Only the lead-in before the contact link changes between the checking and
                    // failure states.
                    contactServer.text = "检查过程如有疑问，点击“"
                } else {
                    checkFailedCl.isVisible = true
                    checkingCl.isVisible = false
                    contactServer.text = "问题仍未解决，点击“"
                    title.text = it.message

                }
            }
        }

        mViewModel.networkTest.observe(
            this@MonitorDataReadCheckActivity,
        ) {
            // Every row container reuses the same child ids, so the lookups are scoped to this
            // row's view. A lookup on the activity would return the first matching child in the
            // layout instead.
            findViewById<View>(R.id.networkCl).let { view ->
                val normalView: ConstraintLayout = view.findViewById(R.id.normalCl)
                val iconView: ImageView = view.findViewById(R.id.typeImg)
                val typeTitleTv: TextView = view.findViewById(R.id.typeTv)
                val typeStatusTv: TextView = view.findViewById(R.id.typeStatusName)
                val typeStatusImg: ImageView = view.findViewById(R.id.typeStatusImg)
                val typeProgressBar: ProgressBar = view.findViewById(R.id.typeProgressBar)
                val errorView: ConstraintLayout = view.findViewById(R.id.errorCl)
                val errorContentTv: TextView = view.findViewById(R.id.typeTipTv)
                val errorFixTv: TextView = view.findViewById(R.id.typeFixTv)
                // A value that matches no branch leaves the row as it was.
                when (it) {
                    CheckStates.NoAction -> {
                        normalView.setBackgroundColor(Color.parseColor("#FFFFFF"))
                        iconView.setImageResource(R.drawable.ic_no_check_network)
                        typeTitleTv.text = "网络环境是否正常"
                        typeTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTitleTv.setTextColor(Color.parseColor("#919499"))

                        // isInvisible keeps the view's space in the layout, so the row height
                        // stays the same as status and progress come and go. The error panel uses
                        // isGone, so it takes no space until a failure.
                        typeStatusTv.isInvisible = true
                        typeStatusImg.isInvisible = true
                        typeProgressBar.isInvisible = true
                        errorView.isGone = true
                    }

                    CheckStates.Checking -> {
                        normalView.setBackgroundColor(Color.parseColor("#FFFFFF"))
                        iconView.setImageResource(R.drawable.ic_no_check_network)
                        typeTitleTv.text = "网络环境检测"
                        // Only the Checking state uses the larger 19dip title, which marks the
                        // step that is running now.
                        typeTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f)
                        typeTitleTv.setTextColor(Color.parseColor("#292F38"))

                        typeStatusTv.isInvisible = true
                        typeStatusImg.isInvisible = true
                        typeProgressBar.isInvisible = false
                        errorView.isGone = true
                    }

                    // Success and Fail set the title back to 15dip and show a status text with an
                    // icon. The progress bar is hidden but keeps its space.
                    CheckStates.Success -> {
                        normalView.setBackgroundColor(Color.parseColor("#F4FFFD"))
                        iconView.setImageResource(R.drawable.ic_success_network)
                        typeTitleTv.text = "网络环境检测"
                        typeTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTitleTv.setTextColor(Color.parseColor("#292F38"))

                        typeStatusTv.isVisible = true
                        typeStatusTv.text = "已连接"
                        typeStatusTv.setTextColor(Color.parseColor("#39CEAE"))

                        typeStatusImg.isVisible = true
                        typeStatusImg.setImageResource(R.drawable.right_green)

                        typeProgressBar.isInvisible = true
                        errorView.isGone = true

                    }

                    CheckStates.Fail -> {
                        normalView.setBackgroundColor(Color.parseColor("#FFE8E9"))
                        iconView.setImageResource(R.drawable.ic_fail_network)
                        typeTitleTv.text = "网络环境检测"
                        typeTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTitleTv.setTextColor(Color.parseColor("#292F38"))

                        typeStatusTv.isVisible = true
                        typeStatusTv.text = "网络异常"
                        typeStatusTv.setTextColor(Color.parseColor("#FE7074"))

                        typeStatusImg.isVisible = true
                        typeStatusImg.setImageResource(R.drawable.ic_wrong_red)

                        typeProgressBar.isInvisible = true
                        // Only Fail shows the error panel, with its own message and fix button.
                        errorView.isVisible = true
                        errorView.setBackgroundColor(Color.parseColor("#FEF9FA"))
                        errorContentTv.text = "请检查网络连接！"
                        errorFixTv.text = "去检查"
                        // This listener is set again on every Fail render and replaces the one
                        // before. With a SIM card present it opens the data roaming settings;
                        // otherwise it opens the Wi-Fi settings.
                        errorFixTv.setOnClickListener {
                            if (NetworkUtils.ishasSimCard(view.context)) {
                                this@MonitorDataReadCheckActivity.startActivity(Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
                            } else {
                                this@MonitorDataReadCheckActivity.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS));
                            }
                        }
                    }
                }
            }
        }

        // Uses the same row layout as the network row, here for the Bluetooth switch result. On
        // Fail, the fix button opens the system Bluetooth settings.
        mViewModel.bluetoothTest.observe(
            this@MonitorDataReadCheckActivity,
        ) {
            findViewById<View>(R.id.bluetoothCl).let { view ->
                val normalView: ConstraintLayout = view.findViewById(R.id.normalCl)
                val iconView: ImageView = view.findViewById(R.id.typeImg)
                val typeTitleTv: TextView = view.findViewById(R.id.typeTv)
                val typeStatusTv: TextView = view.findViewById(R.id.typeStatusName)
                val typeStatusImg: ImageView = view.findViewById(R.id.typeStatusImg)
                val typeProgressBar: ProgressBar = view.findViewById(R.id.typeProgressBar)
                val errorView: ConstraintLayout = view.findViewById(R.id.errorCl)
                val errorContentTv: TextView = view.findViewById(R.id.typeTipTv)
                val errorFixTv: TextView = view.findViewById(R.id.typeFixTv)
                when (it) {
                    CheckStates.NoAction -> {
                        normalView.setBackgroundColor(Color.parseColor("#FFFFFF"))
                        iconView.setImageResource(R.drawable.ic_no_check_bluetooth)
                        typeTitleTv.text = "蓝牙模块是否开启"
                        typeTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTitleTv.setTextColor(Color.parseColor("#919499"))

                        typeStatusTv.isInvisible = true
                        typeStatusImg.isInvisible = true
                        typeProgressBar.isInvisible = true
                        errorView.isGone = true
                    }

                    CheckStates.Checking -> {
                        normalView.setBackgroundColor(Color.parseColor("#FFFFFF"))
                        iconView.setImageResource(R.drawable.ic_no_check_bluetooth)
                        typeTitleTv.text = "蓝牙模块是否开启"
                        typeTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f)
                        typeTitleTv.setTextColor(Color.parseColor("#292F38"))

                        typeStatusTv.isInvisible = true
                        typeStatusImg.isInvisible = true
                        typeProgressBar.isInvisible = false
                        errorView.isGone = true
                    }

                    CheckStates.Success -> {
                        normalView.setBackgroundColor(Color.parseColor("#F4FFFD"))
                        iconView.setImageResource(R.drawable.ic_success_bluetooth)
                        typeTitleTv.text = "蓝牙模块是否开启"
                        typeTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTitleTv.setTextColor(Color.parseColor("#292F38"))

                        typeStatusTv.isVisible = true
                        typeStatusTv.text = "已开启"
                        typeStatusTv.setTextColor(Color.parseColor("#39CEAE"))

                        typeStatusImg.isVisible = true
                        typeStatusImg.setImageResource(R.drawable.right_green)

                        typeProgressBar.isInvisible = true
                        errorView.isGone = true

                    }

                    CheckStates.Fail -> {
                        normalView.setBackgroundColor(Color.parseColor("#FFE8E9"))
                        iconView.setImageResource(R.drawable.ic_fail_bluetooth)
                        typeTitleTv.text = "蓝牙模块是否开启"
                        typeTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTitleTv.setTextColor(Color.parseColor("#292F38"))

                        typeStatusTv.isVisible = true
                        typeStatusTv.text = "未开启"
                        typeStatusTv.setTextColor(Color.parseColor("#FE7074"))

                        typeStatusImg.isVisible = true
                        typeStatusImg.setImageResource(R.drawable.ic_wrong_red)

                        typeProgressBar.isInvisible = true
                        errorView.isVisible = true
                        errorView.setBackgroundColor(Color.parseColor("#FEF9FA"))
                        errorContentTv.text = "请打开蓝牙开关！"
                        errorFixTv.text = "开启蓝牙"
                        errorFixTv.setOnClickListener {
                            this@MonitorDataReadCheckActivity.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                        }
                    }
                }
            }
        }

        // Shows the location service switch, which is a separate check from the app's location
        // permission below. On Fail, the fix button opens the location source settings.
        mViewModel.locationTest.observe(
            this@MonitorDataReadCheckActivity,
        ) {
            findViewById<View>(R.id.locationCl).let { view ->
                val normalView: ConstraintLayout = view.findViewById(R.id.normalCl)
                val iconView: ImageView = view.findViewById(R.id.typeImg)
                val typeTitleTv: TextView = view.findViewById(R.id.typeTv)
                val typeStatusTv: TextView = view.findViewById(R.id.typeStatusName)
                val typeStatusImg: ImageView = view.findViewById(R.id.typeStatusImg)
                val typeProgressBar: ProgressBar = view.findViewById(R.id.typeProgressBar)
                val errorView: ConstraintLayout = view.findViewById(R.id.errorCl)
                val errorContentTv: TextView = view.findViewById(R.id.typeTipTv)
                val errorFixTv: TextView = view.findViewById(R.id.typeFixTv)
                when (it) {
                    CheckStates.NoAction -> {
                        normalView.setBackgroundColor(Color.parseColor("#FFFFFF"))
                        iconView.setImageResource(R.drawable.ic_no_check_location)
                        typeTitleTv.text = "手机定位是否开启"
                        typeTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTitleTv.setTextColor(Color.parseColor("#919499"))

                        typeStatusTv.isInvisible = true
                        typeStatusImg.isInvisible = true
                        typeProgressBar.isInvisible = true
                        errorView.isGone = true
                    }

                    CheckStates.Checking -> {
                        normalView.setBackgroundColor(Color.parseColor("#FFFFFF"))
                        iconView.setImageResource(R.drawable.ic_no_check_location)
                        typeTitleTv.text = "手机定位是否开启"
                        typeTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f)
                        typeTitleTv.setTextColor(Color.parseColor("#292F38"))

                        typeStatusTv.isInvisible = true
                        typeStatusImg.isInvisible = true
                        typeProgressBar.isInvisible = false
                        errorView.isGone = true
                    }

                    CheckStates.Success -> {
                        normalView.setBackgroundColor(Color.parseColor("#F4FFFD"))
                        iconView.setImageResource(R.drawable.ic_success_location)
                        typeTitleTv.text = "手机定位是否开启"
                        typeTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTitleTv.setTextColor(Color.parseColor("#292F38"))

                        typeStatusTv.isVisible = true
                        typeStatusTv.text = "已开启"
                        typeStatusTv.setTextColor(Color.parseColor("#39CEAE"))

                        typeStatusImg.isVisible = true
                        typeStatusImg.setImageResource(R.drawable.right_green)

                        typeProgressBar.isInvisible = true
                        errorView.isGone = true

                    }

                    CheckStates.Fail -> {
                        normalView.setBackgroundColor(Color.parseColor("#FFE8E9"))
                        iconView.setImageResource(R.drawable.ic_fail_location)
                        typeTitleTv.text = "手机定位是否开启"
                        typeTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTitleTv.setTextColor(Color.parseColor("#292F38"))

                        typeStatusTv.isVisible = true
                        typeStatusTv.text = "未开启"
                        typeStatusTv.setTextColor(Color.parseColor("#FE7074"))

                        typeStatusImg.isVisible = true
                        typeStatusImg.setImageResource(R.drawable.ic_wrong_red)

                        typeProgressBar.isInvisible = true
                        errorView.isVisible = true
                        errorView.setBackgroundColor(Color.parseColor("#FEF9FA"))
                        errorContentTv.text = "请开启手机定位功能！"
                        errorFixTv.text = "开启定位"
                        errorFixTv.setOnClickListener {
                            this@MonitorDataReadCheckActivity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                        }
                    }
                }
            }
        }

        // Only one of the two permission rows is visible at a time; startCheck picks it with
        // isAndroid12. This observer drives the location-permission row, which is shown when
        // isAndroid12() is false.
        mViewModel.locationPermission.observe(
            this@MonitorDataReadCheckActivity,
        ) {
            findViewById<View>(R.id.locationPermissionCl).let { view ->
                val normalView: ConstraintLayout = view.findViewById(R.id.normalCl)
                val iconView: ImageView = view.findViewById(R.id.typeImg)
                val typeTitleTv: TextView = view.findViewById(R.id.typeTv)
                val typeStatusTv: TextView = view.findViewById(R.id.typeStatusName)
                val typeStatusImg: ImageView = view.findViewById(R.id.typeStatusImg)
                val typeProgressBar: ProgressBar = view.findViewById(R.id.typeProgressBar)
                val errorView: ConstraintLayout = view.findViewById(R.id.errorCl)
                val errorContentTv: TextView = view.findViewById(R.id.typeTipTv)
                val errorFixTv: TextView = view.findViewById(R.id.typeFixTv)
                when (it) {
                    CheckStates.NoAction -> {
                        normalView.setBackgroundColor(Color.parseColor("#FFFFFF"))
                        iconView.setImageResource(R.drawable.ic_will_check_location_permission)
                        typeTitleTv.text = "是否同意授予APP定位权限"
                        typeTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTitleTv.setTextColor(Color.parseColor("#919499"))

                        typeStatusTv.isInvisible = true
                        typeStatusImg.isInvisible = true
                        typeProgressBar.isInvisible = true
                        errorView.isGone = true
                    }

                    CheckStates.Checking -> {
                        normalView.setBackgroundColor(Color.parseColor("#FFFFFF"))
                        iconView.setImageResource(R.drawable.ic_will_check_location_permission)
                        typeTitleTv.text = "是否同意授予APP定位权限"
                        typeTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f)
                        typeTitleTv.setTextColor(Color.parseColor("#292F38"))

                        typeStatusTv.isInvisible = true
                        typeStatusImg.isInvisible = true
                        typeProgressBar.isInvisible = false
                        errorView.isGone = true
                    }

                    CheckStates.Success -> {
                        normalView.setBackgroundColor(Color.parseColor("#F4FFFD"))
                        iconView.setImageResource(R.drawable.ic_checked_location_permission_success)
                        typeTitleTv.text = "是否同意授予APP定位权限"
                        typeTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTitleTv.setTextColor(Color.parseColor("#292F38"))

                        typeStatusTv.isVisible = true
                        typeStatusTv.text = "已同意"
                        typeStatusTv.setTextColor(Color.parseColor("#39CEAE"))

                        typeStatusImg.isVisible = true
                        typeStatusImg.setImageResource(R.drawable.right_green)

                        typeProgressBar.isInvisible = true
                        errorView.isGone = true

                    }

                    CheckStates.Fail -> {
                        normalView.setBackgroundColor(Color.parseColor("#FFE8E9"))
                        iconView.setImageResource(R.drawable.ic_checked_wrong_location_permission)
                        typeTitleTv.text = "是否同意授予APP定位权限"
                        typeTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTitleTv.setTextColor(Color.parseColor("#292F38"))

                        typeStatusTv.isVisible = true
                        typeStatusTv.text = "未同意"
                        typeStatusTv.setTextColor(Color.parseColor("#FE7074"))

                        typeStatusImg.isVisible = true
                        typeStatusImg.setImageResource(R.drawable.ic_wrong_red)

                        typeProgressBar.isInvisible = true
                        errorView.isVisible = true
                        errorView.setBackgroundColor(Color.parseColor("#FEF9FA"))
                        errorContentTv.text = "前往 个人中心-设置-隐私-系统权限管理 进行授权"
                        errorFixTv.text = "去授权"
                        // Both permission rows send the user to PermissionManagementActivity, not
                        // to a system settings screen.
                        errorFixTv.setOnClickListener {
                            view.context.startActivity(
                                Intent(this@MonitorDataReadCheckActivity, PermissionManagementActivity::class.java)
                            )
                        }
                    }
                }
            }
        }

        // Drives the Bluetooth-permission row, which is shown when isAndroid12() is true. On Fail
        // it uses the same fix path as the location-permission row.
        mViewModel.bluetoothPermission.observe(
            this@MonitorDataReadCheckActivity,
        ) {
            findViewById<View>(R.id.bluetoothPermissionCl).let { view ->
                val normalView: ConstraintLayout = view.findViewById(R.id.normalCl)
                val iconView: ImageView = view.findViewById(R.id.typeImg)
                val typeTitleTv: TextView = view.findViewById(R.id.typeTv)
                val typeStatusTv: TextView = view.findViewById(R.id.typeStatusName)
                val typeStatusImg: ImageView = view.findViewById(R.id.typeStatusImg)
                val typeProgressBar: ProgressBar = view.findViewById(R.id.typeProgressBar)
                val errorView: ConstraintLayout = view.findViewById(R.id.errorCl)
                val errorContentTv: TextView = view.findViewById(R.id.typeTipTv)
                val errorFixTv: TextView = view.findViewById(R.id.typeFixTv)
                when (it) {
                    CheckStates.NoAction -> {
                        normalView.setBackgroundColor(Color.parseColor("#FFFFFF"))
                        iconView.setImageResource(R.drawable.ic_will_check_location_permission)
                        typeTitleTv.text = "是否同意授予APP蓝牙权限"
                        typeTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTitleTv.setTextColor(Color.parseColor("#919499"))

                        typeStatusTv.isInvisible = true
                        typeStatusImg.isInvisible = true
                        typeProgressBar.isInvisible = true
                        errorView.isGone = true
                    }

                    CheckStates.Checking -> {
                        normalView.setBackgroundColor(Color.parseColor("#FFFFFF"))
                        iconView.setImageResource(R.drawable.ic_will_check_location_permission)
                        typeTitleTv.text = "是否同意授予APP蓝牙权限"
                        typeTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f)
                        typeTitleTv.setTextColor(Color.parseColor("#292F38"))

                        typeStatusTv.isInvisible = true
                        typeStatusImg.isInvisible = true
                        typeProgressBar.isInvisible = false
                        errorView.isGone = true
                    }

                    CheckStates.Success -> {
                        normalView.setBackgroundColor(Color.parseColor("#F4FFFD"))
                        iconView.setImageResource(R.drawable.ic_checked_location_permission_success)
                        typeTitleTv.text = "是否同意授予APP蓝牙权限"
                        typeTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTitleTv.setTextColor(Color.parseColor("#292F38"))

                        typeStatusTv.isVisible = true
                        typeStatusTv.text = "已同意"
                        typeStatusTv.setTextColor(Color.parseColor("#39CEAE"))

                        typeStatusImg.isVisible = true
                        typeStatusImg.setImageResource(R.drawable.right_green)

                        typeProgressBar.isInvisible = true
                        errorView.isGone = true

                    }

                    CheckStates.Fail -> {
                        normalView.setBackgroundColor(Color.parseColor("#FFE8E9"))
                        iconView.setImageResource(R.drawable.ic_checked_wrong_location_permission)
                        typeTitleTv.text = "是否同意授予APP蓝牙权限"
                        typeTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTitleTv.setTextColor(Color.parseColor("#292F38"))

                        typeStatusTv.isVisible = true
                        typeStatusTv.text = "未同意"
                        typeStatusTv.setTextColor(Color.parseColor("#FE7074"))

                        typeStatusImg.isVisible = true
                        typeStatusImg.setImageResource(R.drawable.ic_wrong_red)

                        typeProgressBar.isInvisible = true
                        errorView.isVisible = true
                        errorView.setBackgroundColor(Color.parseColor("#FEF9FA"))
                        errorContentTv.text = "前往 个人中心-设置-隐私-系统权限管理 进行授权"
                        errorFixTv.text = "去授权"
                        errorFixTv.setOnClickListener {
                            view.context.startActivity(
                                Intent(this@MonitorDataReadCheckActivity, PermissionManagementActivity::class.java),
                            )
                        }
                    }
                }
            }
        }

        // The bind row also has macAddressTv, which is visible only on Success and gone in every
        // other state.
        mViewModel.whetherBindTest.observe(
            this@MonitorDataReadCheckActivity,
        ) {
            findViewById<View>(R.id.whetherBindCl).let { view ->
                val normalView: ConstraintLayout = view.findViewById(R.id.normalCl)
                val iconView: ImageView = view.findViewById(R.id.typeImg)
                val typeTitleTv: TextView = view.findViewById(R.id.typeTv)
                val typeStatusTv: TextView = view.findViewById(R.id.typeStatusName)
                val typeStatusImg: ImageView = view.findViewById(R.id.typeStatusImg)
                val typeProgressBar: ProgressBar = view.findViewById(R.id.typeProgressBar)
                val errorView: ConstraintLayout = view.findViewById(R.id.errorCl)
                val errorContentTv: TextView = view.findViewById(R.id.typeTipTv)
                val errorFixTv: TextView = view.findViewById(R.id.typeFixTv)
                val macAddressTv: TextView = view.findViewById(R.id.macAddressTv)
                when (it) {
                    CheckStates.NoAction -> {
                        normalView.setBackgroundColor(Color.parseColor("#FFFFFF"))
                        iconView.setImageResource(R.drawable.ic_no_check_whether_bind)
                        typeTitleTv.text = "体外设备是否绑定"
                        typeTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTitleTv.setTextColor(Color.parseColor("#919499"))

                        typeStatusTv.isInvisible = true
                        typeStatusImg.isInvisible = true
                        typeProgressBar.isInvisible = true
                        errorView.isGone = true

                        macAddressTv.isGone = true
                    }

                    CheckStates.Checking -> {
                        normalView.setBackgroundColor(Color.parseColor("#FFFFFF"))
                        iconView.setImageResource(R.drawable.ic_no_check_whether_bind)
                        typeTitleTv.text = "体外设备是否绑定"
                        typeTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f)
                        typeTitleTv.setTextColor(Color.parseColor("#292F38"))

                        typeStatusTv.isInvisible = true
                        typeStatusImg.isInvisible = true
                        typeProgressBar.isInvisible = false
                        errorView.isGone = true

                        macAddressTv.isGone = true
                    }

                    CheckStates.Success -> {
                        normalView.setBackgroundColor(Color.parseColor("#F4FFFD"))
                        iconView.setImageResource(R.drawable.ic_success_whether_bind)
                        typeTitleTv.text = "体外设备是否绑定"
                        typeTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTitleTv.setTextColor(Color.parseColor("#292F38"))

                        typeStatusTv.isVisible = true
                        typeStatusTv.text = "已绑定"
                        typeStatusTv.setTextColor(Color.parseColor("#39CEAE"))

                        typeStatusImg.isVisible = true
                        typeStatusImg.setImageResource(R.drawable.right_green)

                        typeProgressBar.isInvisible = true
                        errorView.isGone = true

                        macAddressTv.isVisible = true
                        // When PinsBLE's bound device gives no id (the device is null, or its id
                        // is null or empty), the text shows the stored KEY_PROGRAMER_NAME followed
                        // by the controller address in full-width parentheses. Example: name "X"
                        // and address "A" show as "X（A）". Otherwise only the device id is shown.
                        if (PinsBLE.shared.bindDevice?.deviceId.isNullOrEmpty()) {
                            macAddressTv.text =
                                "${SpTools.getString("KEY_PROGRAMER_NAME")}（${BluetoothUtils.getControllerMac()}）"
                        } else {
                            macAddressTv.text = PinsBLE.shared.bindDevice?.deviceId ?: ""
                        }
                    }

                    CheckStates.Fail -> {
                        normalView.setBackgroundColor(Color.parseColor("#FFE8E9"))
                        iconView.setImageResource(R.drawable.ic_fail_whether_bind)
                        typeTitleTv.text = "体外设备是否绑定"
                        typeTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTitleTv.setTextColor(Color.parseColor("#292F38"))

                        typeStatusTv.isVisible = true
                        typeStatusTv.text = "未绑定"
                        typeStatusTv.setTextColor(Color.parseColor("#FE7074"))

                        typeStatusImg.isVisible = true
                        typeStatusImg.setImageResource(R.drawable.ic_wrong_red)

                        typeProgressBar.isInvisible = true
                        errorView.isVisible = true
                        errorView.setBackgroundColor(Color.parseColor("#FEF9FA"))
                        errorContentTv.text = "请先绑定体外设备！"
                        errorFixTv.text = "去绑定"
                        errorFixTv.setOnClickListener {
                            // The Bluetooth permission check decides the binding screen. If it
                            // passes, the video-guided binding screen starts; if not,
                            // RemoteBindControllerActivity0 opens.
                            if (checkBluetoothPermisson(view.context)) {
                                RemoteBindControllerVideoActivity.start(view.context, 1, false)
                            } else {
                                ComponentUtils.openActivity(view.context, RemoteBindControllerActivity0::class.java)
                            }
                        }

                        macAddressTv.isGone = true
                    }
                }
            }
        }

        // The connection row is the last step. Success leads to MonitorDataReadActivity. Fail
        // comes either from the bind attempt or from the timeout in stopConnect.
        mViewModel.tryBindTest.observe(
            this@MonitorDataReadCheckActivity,
        ) { it ->
            findViewById<View>(R.id.tryBindCl).let { view ->
                val normalView: ConstraintLayout = view.findViewById(R.id.normalCl)
                val iconView: ImageView = view.findViewById(R.id.typeImg)
                val typeTitleTv: TextView = view.findViewById(R.id.typeTv)
                val typeStatusTv: TextView = view.findViewById(R.id.typeStatusName)
                val typeStatusImg: ImageView = view.findViewById(R.id.typeStatusImg)
                val typeProgressBar: ProgressBar = view.findViewById(R.id.typeProgressBar)
                val errorView: ConstraintLayout = view.findViewById(R.id.errorCl)
                val errorContentTv: TextView = view.findViewById(R.id.typeTipTv)
                val errorFixTv: TextView = view.findViewById(R.id.typeFixTv)

                when (it) {
                    CheckStates.NoAction -> {
                        normalView.setBackgroundColor(Color.parseColor("#FFFFFF"))
                        iconView.setImageResource(R.drawable.ic_no_check_try_bind)
                        typeTitleTv.text = "尝试连接体外设备"
                        typeTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTitleTv.setTextColor(Color.parseColor("#919499"))

                        typeStatusTv.isInvisible = true
                        typeStatusImg.isInvisible = true
                        typeProgressBar.isInvisible = true
                        errorView.isGone = true
                    }

                    CheckStates.Checking -> {
                        normalView.setBackgroundColor(Color.parseColor("#FFFFFF"))
                        iconView.setImageResource(R.drawable.ic_no_check_try_bind)
                        typeTitleTv.text = "尝试连接体外设备"
                        typeTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f)
                        typeTitleTv.setTextColor(Color.parseColor("#292F38"))

                        typeStatusTv.isInvisible = true
                        typeStatusImg.isInvisible = true
                        typeProgressBar.isInvisible = false
                        errorView.isGone = true
                    }

                    CheckStates.Success -> {
                        normalView.setBackgroundColor(Color.parseColor("#F4FFFD"))
                        iconView.setImageResource(R.drawable.ic_success_try_bind)
                        typeTitleTv.text = "尝试连接体外设备"
                        typeTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTitleTv.setTextColor(Color.parseColor("#292F38"))

                        typeStatusTv.isVisible = true
                        typeStatusTv.text = "已连接"
                        typeStatusTv.setTextColor(Color.parseColor("#39CEAE"))

                        typeStatusImg.isVisible = true
                        typeStatusImg.setImageResource(R.drawable.right_green)

                        typeProgressBar.isInvisible = true
                        errorView.isGone = true

                        // 返回确认弹窗显示期间不跳转
                        if (!canBack) {
                            // Started without the isOk300 extra, unlike the launch in the back
                            // dialog's cancel handler. This activity is not finished here.
                            this@MonitorDataReadCheckActivity.startActivity(
                                Intent(view.context, MonitorDataReadActivity::class.java)
                            )
                        }
                    }

                    CheckStates.Fail -> {
                        normalView.setBackgroundColor(Color.parseColor("#FFE8E9"))
                        iconView.setImageResource(R.drawable.ic_fail_try_bind)
                        typeTitleTv.text = "尝试连接体外设备"
                        typeTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTitleTv.setTextColor(Color.parseColor("#292F38"))

                        typeStatusTv.isVisible = true
                        typeStatusTv.text = "无法连接"
                        typeStatusTv.setTextColor(Color.parseColor("#FE7074"))

                        typeStatusImg.isVisible = true
                        typeStatusImg.setImageResource(R.drawable.ic_wrong_red)

                        typeProgressBar.isInvisible = true
                        errorView.isVisible = true
                        errorView.setBackgroundColor(Color.parseColor("#FEF9FA"))
                        errorContentTv.text = "请打开体外设备，\n并进入远程程控模式！"
                        errorFixTv.text = "如何开启"
                        // Picks the how-to video by substring of the stored KEY_PROGRAMER_NAME. A
                        // name containing "701" or "732" gets the first stream, one containing
                        // "802" or "821" the second, and any other name the third. The first match
                        // wins, so a name containing both "732" and "821" gets the first stream.
                        errorFixTv.setOnClickListener {
                            val videoName = SpTools.getString("KEY_PROGRAMER_NAME")
                            val path = when {
                                videoName.contains("701") || videoName.contains("732") -> {
                                    "https://res.example/html/description/controller_binding/C701_C732/C701_C732.m3u8"
                                }
                                videoName.contains("802") || videoName.contains("821") -> {
                                    "https://res.example/html/description/controller_binding/R802_R821/R802_R821_qita.m3u8"
                                }
                                else -> {
                                    "https://res.example/html/description/controller_binding/C702_C721/C702_C721.m3u8"
                                }
                            }

                            val intent = Intent(
                                this@MonitorDataReadCheckActivity,
                                VideoPlayNewActivity::class.java
                            )
                            // The chosen stream goes to VideoPlayNewActivity under the "path"
                            // extra.
                            intent.putExtra("path", path)
                            this@MonitorDataReadCheckActivity.startActivity(intent)
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts one full check run. It clears all row states through resetTestState, shows one
     * permission row for this Android version, clears mOk300 and canBack, then queues the run on
     * mChangeExecutor. Each later step posts Checking, then Success or Fail. A Fail also posts a
     * ChargeError and returns, so the rows after it keep the state resetTestState gave them.
     */
    private fun startCheck() {
        mViewModel.resetTestState()
        // Android 12 and later use the Bluetooth-permission row, and earlier versions use the
        // location-permission row. The permission step below makes the same test, so the row it
        // updates is the visible one.
        if (isAndroid12()) {
            findViewById<View>(R.id.bluetoothPermissionCl).isVisible = true
            findViewById<View>(R.id.locationPermissionCl).isVisible = false
        } else {
            findViewById<View>(R.id.bluetoothPermissionCl).isVisible = false
            findViewById<View>(R.id.locationPermissionCl).isVisible = true
        }

        mOk300 = false
        canBack = false
        mChangeExecutor.submit {
            // Posted at once from the executor thread, so the network row shows progress during
            // the 500 ms delay below.
            mViewModel.networkTest.postValue(CheckStates.Checking)
            // The rest of the chain runs 500 ms later on mHandler's thread, in this order:
            // network, Bluetooth switch, location service, permission, bound address, connection.
            // Each return@postDelayed ends only this runnable, so no later step is reached after a
            // failure.
            mHandler.postDelayed({
                // Without a network the run stops here. The header turns to the failure panel
                // through chargeError, and the Bluetooth row and later rows are not touched.
                if (NetworkUtils.isNetworkConnected(context)) {
                    mViewModel.networkTest.postValue(CheckStates.Success)
                } else {
                    mViewModel.chargeError.postValue(
                        ChargeError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "手机网络未连接",
                            "重新检查",
                        )
                    )
                    mViewModel.networkTest.postValue(CheckStates.Fail)
                    return@postDelayed
                }

                mViewModel.bluetoothTest.postValue(CheckStates.Checking)
                // Tests the Bluetooth switch through PinsBLE. If the switch is off, the run ends
                // before the location service is checked.
                if (PinsBLE.shared.isBluetoothEnabled()) {
                    mViewModel.bluetoothTest.postValue(CheckStates.Success)
                } else {
                    mViewModel.chargeError.postValue(
                        ChargeError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "手机蓝牙未开启",
                            "重新检查",
                        )
                    )
                    mViewModel.bluetoothTest.postValue(CheckStates.Fail)
                    return@postDelayed
                }

                mViewModel.locationTest.postValue(CheckStates.Checking)
                // Tests the system location switch. The app's location permission is a separate
                // check in the next step, on versions below Android 12.
                if (SystemTools.isLocationOpen(context)) {
                    mViewModel.locationTest.postValue(CheckStates.Success)
                } else {
                    mViewModel.locationTest.postValue(CheckStates.Fail)
                    mViewModel.chargeError.postValue(
                        ChargeError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "手机定位未开启",
                            "重新检查",
                        )
                    )
                    return@postDelayed
                }

                // Makes the same isAndroid12 test as the visibility switch at the top of
                // startCheck. Only the permission for this version is tested, and the other
                // permission row stays hidden and untouched.
                if (isAndroid12()) {
                    mViewModel.bluetoothPermission.postValue(CheckStates.Checking)
                    if (haveBluetoothPermission(this@MonitorDataReadCheckActivity)) {
                        mViewModel.bluetoothPermission.postValue(CheckStates.Success)
                    } else {
                        mViewModel.bluetoothPermission.postValue(CheckStates.Fail)
                        mViewModel.chargeError.postValue(
                            ChargeError(
                                "按照提示信息解决所有问题后\n重新开始检查！",
                                "未授权app蓝牙权限",
                                "重新检查",
                            )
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
                            ChargeError(
                                "按照提示信息解决所有问题后\n重新开始检查！",
                                "未授权app定位权限",
                                "重新检查",
                            )
                        )
                        return@postDelayed
                    }
                }

                mViewModel.whetherBindTest.postValue(CheckStates.Checking)
                // Resolves the address. A bound PinsBLE device with a non-empty id gives that id.
                // A bound device with an empty id, or no bound device at all, falls back to
                // BluetoothUtils.getControllerMac(). Example: with no bound device and a stored
                // controller address "M", mac is "M" and the bind row succeeds.
                var mac = if (PinsBLE.shared.bindDevice != null) {
                    if (!PinsBLE.shared.bindDevice?.deviceId.isNullOrEmpty()) {
                        PinsBLE.shared.bindDevice?.deviceId ?: ""
                    } else {
                        BluetoothUtils.getControllerMac()
                    }
                } else {
                    BluetoothUtils.getControllerMac()
                }

                // Both a null and an empty result fail the bind row. Whether the device can
                // actually be reached is left to the connection step.
                if (mac.isNullOrEmpty()) {
                    mViewModel.whetherBindTest.postValue(CheckStates.Fail)
                    mViewModel.chargeError.postValue(
                        ChargeError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "体外设备未绑定",
                            "重新检查",
                        )
                    )
                    return@postDelayed
                } else {
                    mViewModel.whetherBindTest.postValue(CheckStates.Success)
                }

                // The connection row stays at Checking until startCheckBind or the timeout posts a
                // result; this runnable never posts Success for it.
                mViewModel.tryBindTest.postValue(CheckStates.Checking)

                // The timer start and the 200 ms wait happen on a new thread, so mHandler's thread
                // is not held. TIME_OUT is reset just before the start, so every attempt gets the
                // full window of about 21 ticks.
                ThreadUtils.runOnNewThread {
                    TIME_OUT = 20
                    mTimer?.start()

                    // Waits 200 ms after starting the timer before startCheckBind is launched.
                    ThreadUtils.sleep(200)

                    // Runs in GlobalScope, so it is not cancelled when this activity finishes.
                    // Only the timer and the executor are stopped in onDestroy.
                    GlobalScope.launch(Dispatchers.Default) {
                        // startCheckBind gets this activity as its argument.
                        startCheckBind(this@MonitorDataReadCheckActivity)
                    }
                }
            }, 500)
        }
    }

    /**
     * Stops the countdown so onTick can no longer reach stopConnect, then shuts down the executor
     * before the base class is destroyed.
     */
    override fun onDestroy() {
        mTimer?.stop()
        mChangeExecutor.shutdown()
        super.onDestroy()
    }

    /**
     * What back does depends on whether a failure is already shown. If a ChargeError is present,
     * it disconnects in the background, opens PlusDetailActivity and finishes at once. If not, it
     * asks for confirmation and raises canBack, so a connection success that arrives meanwhile
     * does not navigate away. The title-bar arrow comes here as well.
     */
    override fun onBackPressed() {
        if (mViewModel.chargeError.value != null) {
            // The disconnect runs in GlobalScope so it can still finish after finish() closes this
            // activity.
            GlobalScope.launch(Dispatchers.Default) {
                disconnectPinsBleOnBackPressed()
            }
            // The user lands on PlusDetailActivity and this screen closes. The disconnect launched
            // just above keeps running on its own.
            startActivity(Intent(context, PlusDetailActivity::class.java))
            finish()
        } else {
            val dialog = AlertDialog.showDialog(
                context,
                "正在自检，返回将中断检查，是否返回"
            )
            // Set right after the dialog is shown. From now until confirm or cancel, the Success
            // branch of the connection observer skips its navigation.
            canBack = true

            // On confirm, the controller and IPG are disconnected, the user goes to PlusDetailActivity, and
            // this screen finishes.
            dialog.setOnOkListener {
                // Exits the same way as the failure branch: background disconnect,
                // PlusDetailActivity, then finish. It uses the disconnect routine meant for a
                // confirmed back.
                GlobalScope.launch(Dispatchers.Default) {
                    disconnectPinsBleAfterBackConfirm()
                }
                this@MonitorDataReadCheckActivity.startActivity(
                    Intent(
                        context,
                        PlusDetailActivity::class.java
                    )
                )
                finish()
                return@setOnOkListener true
            }

            // Cancel clears canBack and catches up on any success that arrived while the dialog
            // was open. If checkEegSuccess reports a pass, MonitorDataReadActivity starts with the
            // isOk300 extra. This activity is not finished in this branch.
            dialog.setOnCancelListener {
                canBack = false
                if (mViewModel.checkEegSuccess()) {
                    val intent = Intent(context, MonitorDataReadActivity::class.java)
                    intent.putExtra("isOk300", mOk300)
                    this@MonitorDataReadCheckActivity.startActivity(intent)
                }
            }
            dialog.showCancelButton(true)
        }
    }
}
