/*
 * Runs a timed, step-by-step device self-check before a remote session and then opens the waiting
 * room. The steps run in this order: network, Bluetooth switch, location switch, one permission
 * step, then whether a controller MAC is stored. On Android 12 devices the permission step checks
 * Bluetooth permission; on others it checks location permission. startCheck runs the steps on a
 * single worker thread and posts CheckState values into LiveData fields of RemoteCheckViewModel.
 * The observers registered in initObserver redraw one card per field, and a Success on the bind
 * step starts the waiting room. A failed step also posts a ChargeError, which switches the top
 * area to the failure panel and clears taskStart so that recheck can start again. Pausing or
 * losing focus calls stopCheck, which marks the running step failed; resuming or regaining focus
 * calls recheck.
 */
package com.torvitor.gardaza.component.remoteProgram

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout

import com.torvitor.brasavel.bluetooth.CommandService
import com.torvitor.brasavel.mq.Singleton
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
import com.torvitor.gardaza.component.common.VideoPlayNewActivity
import com.torvitor.gardaza.component.person.setting.PermissionManagementActivity
import com.torvitor.gardaza.component.remoteChargeLog.ChargeError
import com.torvitor.gardaza.component.remoteProgram.business.FeedbackBean
import com.torvitor.gardaza.component.remoteProgram.business.RemoteOrderSn
import com.torvitor.gardaza.support.SensorData
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.BluetoothUtils
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.LogUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.utils.isAndroid12
import com.torvitor.gardaza.utils.haveBluetoothPermission
import com.torvitor.gardaza.utils.checkBluetoothPermisson
import com.torvitor.gardaza.utils.checkLocationPermission
import com.torvitor.utils.JsonTools

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class RemoteOldCheckActivity : BaseActivity() {

    /**
     * When true, this flag blocks three things: the interruption in stopCheck, the focus-loss
     * handling, and the automatic jump to the waiting room when the bind step succeeds. It is set
     * by the support-call confirmation, by the back confirmation dialog and by stopCheck itself.
     * It is cleared by recheck and when the back dialog is cancelled.
     */
    var canBack = false

    /**
     * Read once from the "have_sign" extra in build, defaulting to false when absent. It is passed
     * unchanged to the waiting-room activity on both navigation paths.
     */
    var haveSign = false

    /**
     * Guards recheck so that only one check run is queued at a time. recheck sets it, and the only
     * place that clears it is the chargeError observer when a non-null error arrives. After a
     * fully successful run it therefore stays true, and later resumes or focus changes do not
     * restart the check.
     */
    var taskStart = false

    /**
     * Holds one LiveData per check step plus chargeError. The worker thread writes them with
     * postValue, while the main thread reads .value in stopCheck, onWindowFocusChanged and
     * onBackPressed.
     */
    private val mViewModel: RemoteCheckViewModel by viewModels()

    val mHandler = Handler()

    /**
     * A single thread, so a second submitted run would wait for the first instead of overlapping
     * it. shutdownNow in onDestroy stops further submissions. A task currently inside
     * SystemClock.sleep is not woken early, because that call defers interrupts until it returns.
     */
    val mChangeExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    override fun getLayoutId(): Int {
        // This layout contains the top status area and one card per check step. Every card reuses
        // the same child ids (normalCl, typeImg, typeTv and so on), so the observers must look
        // those children up through the card view.
        return R.layout.activity_old_remote_check_new
    }

    /**
     * Wires the title bar, the failure panel, the retry button and the support-call dialog, then
     * registers the observers. No check starts here; the first run comes from onResume or from
     * focus gain through recheck.
     */
    override fun build() {
        hideToolbar()
        haveSign = intent.getBooleanExtra("have_sign", false)
        val titleLayout = findViewById<View>(R.id.mTitleLayout)
        titleLayout.findViewById<RelativeLayout>(R.id.mBackRv).setOnClickListener {
            onBackPressed()
        }
        titleLayout.findViewById<TextView>(R.id.mTitleTv).text = "设备校验"
        // Registered before any run is started, so the first posted CheckState values already
        // reach the cards.
        initObserver()
        val view = findViewById<View>(R.id.mCheckTop)
        view.findViewById<LinearLayout>(R.id.mBarLl).visibility = View.GONE
        // Tapping the whole failure panel and tapping the retry button both call recheck. recheck
        // returns at once while taskStart is still true, so repeated taps during a run do nothing.
        view.findViewById<ConstraintLayout>(R.id.checkFailedCl).setOnClickListener {
            recheck()
        }
        view.findViewById<TextView>(R.id.recheckBt).setOnClickListener {
            recheck()
        }
        view.findViewById<TextView>(R.id.contactTv).setOnClickListener {
            // The confirm callback sets canBack first. Leaving for the dialer then removes window
            // focus and pauses the activity, and with canBack set, neither onWindowFocusChanged
            // nor stopCheck treats that as an interruption.
            AlertDialog.showDialog(
                this, "是否拨打电话联系客服？",
                {
                    canBack = true
                    // Takes a snapshot of the check states at the moment the user confirms. Each
                    // flag is true only if that field's current value is Success. startCheck
                    // resets every passed step to NoAction one second after its Success, so steps
                    // passed earlier in the sequence read false here; only the step that just
                    // succeeded, or the final bind step, can read true.
                    val feedbackBean = FeedbackBean(
                        SpTools.getString("KEY_PROGRAMER_NAME"),
                        mViewModel.tryBindTest.value == CheckState.Success,
                        mViewModel.whetherBindTest.value == CheckState.Success,
                        mViewModel.bluetoothTest.value == CheckState.Success,
                        mViewModel.locationTest.value == CheckState.Success,
                        mViewModel.checkSuccess(),
                        Singleton.getMqttConnection().isConnected(),
                        mViewModel.networkTest.value == CheckState.Success
                    )
                    // The feedback upload runs without waiting: onSuccess ignores the response,
                    // and the dialer intent is launched straight after, whether or not the upload
                    // finishes.
                    ant.run(
                        apiService.addFeedback(newParam().addParam("note", JsonTools.toJson(feedbackBean)).addParam("user_id", userId)),
                        object : Callback<Any?>() {
                            override fun onSuccess(data: Any?) {
                            }
                        }
                    )
                    // 使用隐式意图,直接调用拨号界面
                    val uri = Uri.parse("tel:400-000-0000")
                    // ACTION_DIAL only opens the dialer with the number filled in and does not
                    // place the call, so no call permission is needed.
                    val intent = Intent(
                        Intent.ACTION_DIAL,
                        uri
                    )
                    // startActivity throws, for example ActivityNotFoundException, when no app
                    // handles the dial intent. The catch turns that into a toast instead of a
                    // crash.
                    try {
                        view.context?.startActivity(intent)
                    } catch (e: Exception) {
                        UiUtils.showToast(view.context, "无法拨打电话")
                    }
                    true
                },
                true
            )
        }
        // Routes the toolbar back action through onBackPressed too, so both back controls share
        // the same confirmation logic.
        setTitleBack {
            onBackPressed()
        }
    }

    /**
     * Focus loss interrupts a running check unless one of three things holds: the user already
     * chose to leave, the bind step has succeeded (navigation is underway), or a check has already
     * failed. Focus gain calls recheck, which does nothing while taskStart is still true.
     * onBackPressed sets canBack right after showing its dialog, before the dialog's focus-loss
     * event is handled, so that event returns early here.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (!hasFocus) {//失去焦点，中断
            if (canBack) {
                return
            }
            if (mViewModel.whetherBindTest.value == CheckState.Success) {
                return
            }
            if (mViewModel.CheckFail()) {
                return
            }
            stopCheck()
            LogUtils.log("================================")
        } else {
            recheck()
            LogUtils.log("--------------------------------")
        }

    }

    /**
     * stopCheck runs before the lifecycle call so that the step in progress is marked failed.
     * Because onResume calls recheck, a pause-resume cycle after an interrupted run starts a fresh
     * run.
     */
    override fun onPause() {
        stopCheck()
        SensorData.SensorCustomEvent("background", userId, "RemoteCheckActivity")
        super.onPause()
    }

    /**
     * Marks the step currently in progress as failed and posts the matching ChargeError, which
     * makes the worker stop at its next CheckFail() poll. Because startCheck resets each passed
     * step to NoAction, the first field in sequence order that is not NoAction is the running one.
     * Example: during the location step, networkTest and bluetoothTest are NoAction and
     * locationTest is Checking, so the third branch fires.
     */
    fun stopCheck() {//后台时，配置全部停止
        if (canBack || mViewModel.CheckFail()) {
            return
        }
        // Set before posting, so a second call (for example onPause after a focus loss) returns at
        // the first guard until recheck clears the flag.
        canBack = true
        if (mViewModel.CheckFail()) {
            return
        }
        // These reads use the main-thread value, so a state the worker posted but that has not yet
        // been delivered is not seen here.
        if (mViewModel.networkTest.value != CheckState.NoAction) {
            mViewModel.networkTest.postValue(CheckState.Fail)
            LogUtils.log("stopCheck:1")
            mViewModel.chargeError.postValue(ChargeError("问题解决后，刷新重新校验", "手机网络未连接", "重新检查"))
        } else if (mViewModel.bluetoothTest.value != CheckState.NoAction) {
            mViewModel.bluetoothTest.postValue(CheckState.Fail)
            LogUtils.log("stopCheck:2")
            mViewModel.chargeError.postValue(ChargeError("问题解决后，刷新重新校验", "手机蓝牙未开启", "重新检查"))
        } else if (mViewModel.locationTest.value != CheckState.NoAction) {
            mViewModel.locationTest.postValue(CheckState.Fail)
            LogUtils.log("stopCheck:3")
            mViewModel.chargeError.postValue(ChargeError("问题解决后，刷新重新校验", "手机定位未开启", "重新检查"))
        } else if (isAndroid12()) {
            if (mViewModel.bluetoothPermission.value != CheckState.NoAction) {
                mViewModel.bluetoothPermission.postValue(CheckState.Fail)
                LogUtils.log("stopCheck:4")
                mViewModel.chargeError.postValue(ChargeError("问题解决后，刷新重新校验", "未授予app蓝牙权限", "重新检查"))
            } else if (mViewModel.whetherBindTest.value == CheckState.Checking) {
                mViewModel.whetherBindTest.postValue(CheckState.Fail)
                LogUtils.log("stopCheck:5")
                mViewModel.chargeError.postValue(ChargeError("问题解决后，刷新重新校验！", "体外设备未绑定", "重新检查"))
            }
        } else {
            // If every field is NoAction, for example between runs, no branch posts anything, but
            // canBack has still been set to true.
            if (mViewModel.locationPermission.value != CheckState.NoAction) {
                mViewModel.locationPermission.postValue(CheckState.Fail)
                LogUtils.log("stopCheck:4")
                mViewModel.chargeError.postValue(ChargeError("问题解决后，刷新重新校验", "未授予app定位权限", "重新检查"))
            } else if (mViewModel.whetherBindTest.value == CheckState.Checking) {
                mViewModel.whetherBindTest.postValue(CheckState.Fail)
                LogUtils.log("stopCheck:5")
                mViewModel.chargeError.postValue(ChargeError("问题解决后，刷新重新校验！", "体外设备未绑定", "重新检查"))

            }
        }

    }

    //返回前台
    override fun onResume() {
        // Runs on every resume, including the first one after creation. If focus gain already
        // started a run, taskStart makes this call a no-op.
        recheck()
        LogUtils.log("onResume")
        super.onResume()
    }

    override fun onDestroy() {
        // Cancels queued work and interrupts the worker thread before the activity is torn down.
        mChangeExecutor.shutdownNow()
        super.onDestroy()
    }


    /**
     * Returns while a run is active. Otherwise it re-enables auto-navigation by clearing canBack,
     * claims the run by setting taskStart, resets the view-model states, and queues startCheck on
     * the executor.
     */
    private fun recheck() {
        if (taskStart) {
            return
        }
        canBack = false
        taskStart = true
        mViewModel.resetTestState()
        startCheck()
    }

    /**
     * Sets up one observer per LiveData. Each card's children are found inside that card's own
     * view, because all cards share the same child ids. The observers run on the main thread, so
     * they are where the worker's posted states become visible changes.
     */
    private fun initObserver() {
        mViewModel.chargeError.observe(this) {
            val view = findViewById<View>(R.id.mCheckTop)
            val checkFailedCl = view.findViewById<ConstraintLayout>(R.id.checkFailedCl)
            val checkingCl = view.findViewById<ConstraintLayout>(R.id.checkingCl)
            val contactServer1Tv = view.findViewById<TextView>(R.id.contactServer1Tv)
            val smallTipTv = view.findViewById<TextView>(R.id.smallTipTv)
            // A null error means no failure is pending, so the checking panel is shown. A non-null
            // error shows the failure panel with the error's message and clears taskStart, which
            // is the only place that clears it, so that recheck can start another run.
            if (it == null) {
                checkFailedCl.visibility = View.GONE
                checkingCl.visibility = View.VISIBLE
                contactServer1Tv.text = "检查过程如有疑问，点击“"

            } else {
                taskStart = false
                checkFailedCl.visibility = View.VISIBLE
                checkingCl.visibility = View.GONE
                contactServer1Tv.text = "问题仍未解决，点击“"
                smallTipTv.text = it.message
            }
        }
        //1.网络环境检测
        mViewModel.networkTest.observe(this) {
            val view = findViewById<View>(R.id.networkCl)
            val normalCl = view.findViewById<ConstraintLayout>(R.id.normalCl)
            val typeImg = view.findViewById<ImageView>(R.id.typeImg)
            val typeTv = view.findViewById<TextView>(R.id.typeTv)
            val typeStatusName = view.findViewById<TextView>(R.id.typeStatusName)
            val typeStatusImg = view.findViewById<ImageView>(R.id.typeStatusImg)
            val typeProgressBar = view.findViewById<ProgressBar>(R.id.typeProgressBar)
            val errorCl = view.findViewById<ConstraintLayout>(R.id.errorCl)
            val contactServerTv = view.findViewById<TextView>(R.id.typeTipTv)
            val checkAgainRl = view.findViewById<RelativeLayout>(R.id.recheckRl)
            val goSettingRl = view.findViewById<RelativeLayout>(R.id.goSettingRl)
            val goCheckTv = view.findViewById<TextView>(R.id.goCheckTv)
            when (it) {
                CheckState.NoAction -> {
                    normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                    typeImg.setImageResource(R.drawable.ic_no_check_network)
                    typeTv.text = "网络环境是否正常"
                    typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    typeTv.setTextColor(Color.parseColor("#919499"))
                    typeStatusName.visibility = View.INVISIBLE
                    typeStatusImg.visibility = View.INVISIBLE
                    typeProgressBar.visibility = View.INVISIBLE
                    errorCl.visibility = View.GONE
                    findViewById<View>(R.id.networkCl).visibility = View.GONE

                }
                CheckState.Checking -> {
                    normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                    typeImg.setImageResource(R.drawable.ic_no_check_network)
                    typeTv.text = "网络环境检测"
                    typeTv.setTextColor(Color.parseColor("#292F38"))
                    typeStatusName.visibility = View.INVISIBLE
                    typeStatusImg.visibility = View.INVISIBLE
                    typeProgressBar.visibility = View.VISIBLE
                    errorCl.visibility = View.GONE
                    findViewById<View>(R.id.networkCl).visibility = View.VISIBLE

                }
                CheckState.Success -> {
                    // This fires on every delivered Success, so each run that passes the network
                    // step sends one order request.
                    getOrderSn_2()
                }
                CheckState.Fail -> {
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
                    // The network card hides its video-guide button; only the settings button is
                    // offered here.
                    checkAgainRl.visibility = View.GONE
                    errorCl.setBackgroundColor(Color.parseColor("#FEF9FA"))
                    contactServerTv.setText("请检查网络连接！")
                    goCheckTv.setText("去检查")
                    findViewById<View>(R.id.networkCl).visibility = View.VISIBLE
                    // setOnClickListener replaces any earlier listener, so re-observing Fail does
                    // not stack handlers. The button opens the data roaming settings screen.
                    goSettingRl.setOnClickListener {
                        startActivity(Intent(Settings.ACTION_DATA_ROAMING_SETTINGS))
                    }

                }
            }

        }
        //2.蓝牙模块检测
        mViewModel.bluetoothTest.observe(this) {
            val view = findViewById<View>(R.id.bluetoothCl)
            val normalCl = view.findViewById<ConstraintLayout>(R.id.normalCl)
            val typeImg = view.findViewById<ImageView>(R.id.typeImg)
            val typeTv = view.findViewById<TextView>(R.id.typeTv)
            val typeStatusName = view.findViewById<TextView>(R.id.typeStatusName)
            val typeStatusImg = view.findViewById<ImageView>(R.id.typeStatusImg)
            val typeProgressBar = view.findViewById<ProgressBar>(R.id.typeProgressBar)
            val errorCl = view.findViewById<ConstraintLayout>(R.id.errorCl)
            val contactServerTv = view.findViewById<TextView>(R.id.typeTipTv)
            val checkAgainRl = view.findViewById<RelativeLayout>(R.id.recheckRl)
            val goSettingRl = view.findViewById<RelativeLayout>(R.id.goSettingRl)
            val goCheckTv = view.findViewById<TextView>(R.id.goCheckTv)
            when (it) {
                CheckState.NoAction -> {
                    normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                    typeImg.setImageResource(R.drawable.ic_no_check_bluetooth)
                    typeTv.text = "蓝牙模块是否开启"
                    typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    typeTv.setTextColor(Color.parseColor("#919499"))
                    typeStatusName.visibility = View.INVISIBLE
                    typeStatusImg.visibility = View.INVISIBLE
                    typeProgressBar.visibility = View.INVISIBLE
                    errorCl.visibility = View.GONE
                    findViewById<View>(R.id.bluetoothCl).visibility = View.GONE

                }
                CheckState.Checking -> {
                    normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                    typeImg.setImageResource(R.drawable.ic_no_check_bluetooth)
                    typeTv.text = "蓝牙模块是否开启"
                    typeTv.setTextColor(Color.parseColor("#292F38"))
                    typeStatusName.visibility = View.INVISIBLE
                    typeStatusImg.visibility = View.INVISIBLE
                    typeProgressBar.visibility = View.VISIBLE
                    errorCl.visibility = View.GONE
                    findViewById<View>(R.id.bluetoothCl).visibility = View.VISIBLE

                }
                CheckState.Success -> {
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
                    findViewById<View>(R.id.bluetoothCl).visibility = View.VISIBLE


                }
                CheckState.Fail -> {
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
                    // Unlike the network card, the video-guide button is shown here.
                    checkAgainRl.visibility = View.VISIBLE
                    errorCl.visibility = View.VISIBLE
                    errorCl.setBackgroundColor(Color.parseColor("#FEF9FA"))
                    contactServerTv.setText("请打开蓝牙开关！")
                    goCheckTv.setText("去打开")

                    findViewById<View>(R.id.bluetoothCl).visibility = View.VISIBLE
                    goSettingRl.setOnClickListener {
                        startActivity(Intent( Settings.ACTION_BLUETOOTH_SETTINGS))
                    }
                    checkAgainRl.setOnClickListener {
                        val intent = Intent(view.context, VideoPlayNewActivity::class.java).apply {
                            putExtra("path", "https://media.example/html/description/controller_binding/bluetooth_switch_check_page_android.mp4")
                        }
                        startActivity(intent)
                    }
                }
            }

        }
        //3.手机定位检测
        mViewModel.locationTest.observe(this) {
            val view = findViewById<View>(R.id.locationCl)
            val normalCl = view.findViewById<ConstraintLayout>(R.id.normalCl)
            val typeImg = view.findViewById<ImageView>(R.id.typeImg)
            val typeTv = view.findViewById<TextView>(R.id.typeTv)
            val typeStatusName = view.findViewById<TextView>(R.id.typeStatusName)
            val typeStatusImg = view.findViewById<ImageView>(R.id.typeStatusImg)
            val typeProgressBar = view.findViewById<ProgressBar>(R.id.typeProgressBar)
            val errorCl = view.findViewById<ConstraintLayout>(R.id.errorCl)
            val contactServerTv = view.findViewById<TextView>(R.id.typeTipTv)
            val checkAgainRl = view.findViewById<RelativeLayout>(R.id.recheckRl)
            val goSettingRl = view.findViewById<RelativeLayout>(R.id.goSettingRl)
            val goCheckTv = view.findViewById<TextView>(R.id.goCheckTv)
            when (it) {
                CheckState.NoAction -> {
                    normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                    typeImg.setImageResource(R.drawable.ic_no_check_location)
                    typeTv.text = "手机定位是否开启"
                    typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    typeTv.setTextColor(Color.parseColor("#919499"))
                    typeStatusName.visibility = View.INVISIBLE
                    typeStatusImg.visibility = View.INVISIBLE
                    typeProgressBar.visibility = View.INVISIBLE
                    errorCl.visibility = View.GONE
                    findViewById<View>(R.id.locationCl).visibility = View.GONE
                }
                CheckState.Checking -> {
                    normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                    typeImg.setImageResource(R.drawable.ic_no_check_location)
                    typeTv.text = "手机定位是否开启"
                    typeTv.setTextColor(Color.parseColor("#292F38"))
                    typeStatusName.visibility = View.INVISIBLE
                    typeStatusImg.visibility = View.INVISIBLE
                    typeProgressBar.visibility = View.VISIBLE
                    errorCl.visibility = View.GONE

                    findViewById<View>(R.id.locationCl).visibility = View.VISIBLE
                }
                CheckState.Success -> {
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
                    findViewById<View>(R.id.locationCl).visibility = View.VISIBLE

                }
                CheckState.Fail -> {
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
                    checkAgainRl.visibility = View.VISIBLE
                    errorCl.setBackgroundColor(Color.parseColor("#FEF9FA"))
                    contactServerTv.setText("请开启手机定位功能！")
                    goCheckTv.setText("去打开")
                    findViewById<View>(R.id.locationCl).visibility = View.VISIBLE
                    goSettingRl.setOnClickListener {
                        startActivity(Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    }
                    checkAgainRl.setOnClickListener {
                        val intent = Intent(view.context, VideoPlayNewActivity::class.java).apply {
                            putExtra("path", "https://media.example/html/description/controller_binding/location_switch_check_page_android.mp4")
                        }
                        startActivity(intent)
                    }
                }
            }

        }
        //4.app定位权限检测
        mViewModel.locationPermission.observe(this) {
            val view = findViewById<View>(R.id.locationPermissionCl)
            val normalCl = view.findViewById<ConstraintLayout>(R.id.normalCl)
            val typeImg = view.findViewById<ImageView>(R.id.typeImg)
            val typeTv = view.findViewById<TextView>(R.id.typeTv)
            val typeStatusName = view.findViewById<TextView>(R.id.typeStatusName)
            val typeStatusImg = view.findViewById<ImageView>(R.id.typeStatusImg)
            val typeProgressBar = view.findViewById<ProgressBar>(R.id.typeProgressBar)
            val errorCl = view.findViewById<ConstraintLayout>(R.id.errorCl)
            val contactServerTv = view.findViewById<TextView>(R.id.typeTipTv)
            val checkAgainRl = view.findViewById<RelativeLayout>(R.id.recheckRl)
            val goSettingRl = view.findViewById<RelativeLayout>(R.id.goSettingRl)
            val goCheckTv = view.findViewById<TextView>(R.id.goCheckTv)
            when (it) {
                CheckState.NoAction -> {
                    normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                    typeImg.setImageResource(R.drawable.ic_will_check_location_permission)
                    typeTv.text = "是否同意授予APP定位权限"
                    typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    typeTv.setTextColor(Color.parseColor("#919499"))
                    typeStatusName.visibility = View.INVISIBLE
                    typeStatusImg.visibility = View.INVISIBLE
                    typeProgressBar.visibility = View.INVISIBLE
                    errorCl.visibility = View.GONE
                    findViewById<View>(R.id.locationPermissionCl).visibility = View.GONE

                }
                CheckState.Checking -> {
                    normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                    typeImg.setImageResource(R.drawable.ic_will_check_location_permission)
                    typeTv.text = "是否同意授予APP定位权限"
                    typeTv.setTextColor(Color.parseColor("#292F38"))
                    typeStatusName.visibility = View.INVISIBLE
                    typeStatusImg.visibility = View.INVISIBLE
                    typeProgressBar.visibility = View.VISIBLE
                    errorCl.visibility = View.GONE
                    findViewById<View>(R.id.locationPermissionCl).visibility = View.VISIBLE

                }
                CheckState.Success -> {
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
                    findViewById<View>(R.id.locationPermissionCl).visibility = View.VISIBLE

                }
                CheckState.Fail -> {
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
                    checkAgainRl.visibility = View.VISIBLE
                    errorCl.setBackgroundColor(Color.parseColor("#FEF9FA"))
                    contactServerTv.setText("前往 个人中心-设置-隐私-系统权限管理 进行授权")
                    goCheckTv.setText("去授权")
                    findViewById<View>(R.id.locationPermissionCl).visibility = View.VISIBLE
                    // Opens the app's own permission management screen rather than a system
                    // settings page, which matches the hint text set just above.
                    goSettingRl.setOnClickListener {
                        val intent = Intent(
                            this@RemoteOldCheckActivity,
                            PermissionManagementActivity::class.java
                        )
                        view.context.startActivity(intent)
                    }
                    checkAgainRl.setOnClickListener {
                        val intent = Intent(view.context, VideoPlayNewActivity::class.java).apply {
                            putExtra("path", "https://media.example/html/description/controller_binding/location_permissions_check_page_android.mp4")
                        }
                        startActivity(intent)                    }
                }
            }

        }
        //5.app蓝牙权限检测
        mViewModel.bluetoothPermission.observe(this) {
            val view = findViewById<View>(R.id.bluetoothPermissionCl)
            val normalCl = view.findViewById<ConstraintLayout>(R.id.normalCl)
            val typeImg = view.findViewById<ImageView>(R.id.typeImg)
            val typeTv = view.findViewById<TextView>(R.id.typeTv)
            val typeStatusName = view.findViewById<TextView>(R.id.typeStatusName)
            val typeStatusImg = view.findViewById<ImageView>(R.id.typeStatusImg)
            val typeProgressBar = view.findViewById<ProgressBar>(R.id.typeProgressBar)
            val errorCl = view.findViewById<ConstraintLayout>(R.id.errorCl)
            val contactServerTv = view.findViewById<TextView>(R.id.typeTipTv)
            val checkAgainRl = view.findViewById<RelativeLayout>(R.id.recheckRl)
            val goSettingRl = view.findViewById<RelativeLayout>(R.id.goSettingRl)
            val goCheckTv = view.findViewById<TextView>(R.id.goCheckTv)
            when (it) {
                CheckState.NoAction -> {
                    normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                    typeImg.setImageResource(R.drawable.ic_will_check_location_permission)
                    typeTv.text = "是否同意授予APP蓝牙权限"
                    typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    typeTv.setTextColor(Color.parseColor("#919499"))
                    typeStatusName.visibility = View.INVISIBLE
                    typeStatusImg.visibility = View.INVISIBLE
                    typeProgressBar.visibility = View.INVISIBLE
                    errorCl.visibility = View.GONE
                    findViewById<View>(R.id.bluetoothPermissionCl).visibility = View.GONE

                }
                CheckState.Checking -> {
                    normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                    typeImg.setImageResource(R.drawable.ic_will_check_location_permission)
                    typeTv.text = "是否同意授予APP蓝牙权限"
                    typeTv.setTextColor(Color.parseColor("#292F38"))
                    typeStatusName.visibility = View.INVISIBLE
                    typeStatusImg.visibility = View.INVISIBLE
                    typeProgressBar.visibility = View.VISIBLE
                    errorCl.visibility = View.GONE
                    findViewById<View>(R.id.bluetoothPermissionCl).visibility = View.VISIBLE

                }
                CheckState.Success -> {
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
                    findViewById<View>(R.id.bluetoothPermissionCl).visibility = View.VISIBLE

                }
                CheckState.Fail -> {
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
                    checkAgainRl.visibility = View.VISIBLE
                    errorCl.setBackgroundColor(Color.parseColor("#FEF9FA"))
                    contactServerTv.setText("前往 个人中心-设置-隐私-系统权限管理 进行授权")
                    goCheckTv.setText("去授权")
                    findViewById<View>(R.id.bluetoothPermissionCl).visibility = View.VISIBLE
                    goSettingRl.setOnClickListener {
                        val intent = Intent(
                            this@RemoteOldCheckActivity,
                            PermissionManagementActivity::class.java
                        )
                        view.context.startActivity(intent)
                    }
                    checkAgainRl.setOnClickListener {
                        val intent = Intent(view.context, VideoPlayNewActivity::class.java).apply {
                            putExtra("path", "https://media.example/html/description/controller_binding/bluetooth_permissions_android.mp4")
                        }
                        startActivity(intent)
                    }
                }
            }

        }
        //6.体外设备是否绑定
        mViewModel.whetherBindTest.observe(this) {
            val view = findViewById<View>(R.id.whetherBindCl)
            val normalCl = view.findViewById<ConstraintLayout>(R.id.normalCl)
            val typeImg = view.findViewById<ImageView>(R.id.typeImg)
            val typeTv = view.findViewById<TextView>(R.id.typeTv)
            val typeStatusName = view.findViewById<TextView>(R.id.typeStatusName)
            val typeStatusImg = view.findViewById<ImageView>(R.id.typeStatusImg)
            val typeProgressBar = view.findViewById<ProgressBar>(R.id.typeProgressBar)
            val errorCl = view.findViewById<ConstraintLayout>(R.id.errorCl)
            val contactServerTv = view.findViewById<TextView>(R.id.typeTipTv)
            val checkAgainRl = view.findViewById<RelativeLayout>(R.id.recheckRl)
            val goSettingRl = view.findViewById<RelativeLayout>(R.id.goSettingRl)
            val goCheckTv = view.findViewById<TextView>(R.id.goCheckTv)
            val macAddressTv = view.findViewById<TextView>(R.id.macAddressTv)
            when (it) {
                CheckState.NoAction -> {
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
                    findViewById<View>(R.id.whetherBindCl).visibility = View.GONE

                }
                CheckState.Checking -> {
                    normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                    typeImg.setImageResource(R.drawable.ic_no_check_whether_bind)
                    typeTv.text = "体外设备是否绑定"
                    typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    typeTv.setTextColor(Color.parseColor("#292F38"))
                    typeStatusName.visibility = View.INVISIBLE
                    typeStatusImg.visibility = View.INVISIBLE
                    typeProgressBar.visibility = View.VISIBLE
                    errorCl.visibility = View.GONE
                    macAddressTv.visibility = View.GONE
                    findViewById<View>(R.id.whetherBindCl).visibility = View.VISIBLE

                }
                CheckState.Success -> {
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
                    findViewById<View>(R.id.whetherBindCl).visibility = View.VISIBLE
                    // The MAC comes from BluetoothUtils at draw time, not from the worker's check.
                    // The worker did require it to be non-empty before posting Success.
                    macAddressTv.setText(SpTools.getString("KEY_PROGRAMER_NAME") + "（" + BluetoothUtils.getControllerMac() + "）")

                    // Skipped while the back dialog is open or the user is leaving. In that case
                    // the cancel handler in onBackPressed performs the same navigation. orderSn
                    // may still be the empty string if the order request has not returned or
                    // returned no serial.
                    if (!canBack) {
                        val intent = Intent(view.context, RemoteOldWaitingRoomNewActivity::class.java)
                        intent.putExtra("have_sign", haveSign)
                        intent.putExtra("order_sn", orderSn)
                        view.context.startActivity(intent)
                        finish()
                    }
                }
                CheckState.Fail -> {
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
                    checkAgainRl.visibility = View.VISIBLE
                    errorCl.setBackgroundColor(Color.parseColor("#FEF9FA"))
                    contactServerTv.setText("请先绑定体外设备！")
                    goCheckTv.setText("去绑定")
                    findViewById<View>(R.id.whetherBindCl).visibility = View.VISIBLE
                    goSettingRl.setOnClickListener {
                        // The checkBluetoothPermisson result picks the flow: the video-guided bind
                        // activity (with arguments 1 and false) when it returns true, and
                        // BindOldControllerActivity0 otherwise.
                        if (checkBluetoothPermisson(view.context)) {
                            BindOldControllerVideoActivity.start(view.context, 1, false)
                        } else {
                            ComponentUtils.openActivity(view.context, BindOldControllerActivity0::class.java)
                        }
                    }
                    // Hides any MAC text left over from an earlier Success in the same activity.
                    macAddressTv.visibility = View.GONE
                }
            }

        }
    }


    /**
     * Each step follows the same pattern on the worker thread. It posts Checking, sleeps 1 s,
     * polls CheckFail(), and tests the condition. On failure it posts Fail and a ChargeError and
     * returns; on success it posts Success, sleeps 1 s, polls again, and resets the step to
     * NoAction. A full pass sleeps ten times, so it takes about 10 seconds before the bind Success
     * is the last state posted.
     */
    private fun startCheck() {
        mChangeExecutor.submit {
            mViewModel.networkTest.postValue(CheckState.Checking)
            SystemClock.sleep(1000)
            // Polling after every sleep is how stopCheck aborts the worker: once a step has been
            // posted as Fail from the main thread, the next poll returns from the task.
            if (mViewModel.CheckFail()) {
                return@submit
            }
            if (NetworkUtils.isNetworkConnected(context)) {
                mViewModel.networkTest.postValue(CheckState.Success)
                SystemClock.sleep(1000)
                if (mViewModel.CheckFail()) {
                    return@submit
                }
                // Resetting to NoAction hides the passed card, and it is also what lets stopCheck
                // find the running step by sequence order.
                mViewModel.networkTest.postValue(CheckState.NoAction)
                mViewModel.bluetoothTest.postValue(CheckState.Checking)
                SystemClock.sleep(1000)
                if (mViewModel.CheckFail()) {
                    return@submit
                }
                if (!BluetoothUtils.isBluetoothEnabled(context)) {
                    // Here the error is posted before the Fail state, while the location step
                    // posts in the opposite order. They are different LiveData objects, so both
                    // values are delivered either way.
                    mViewModel.chargeError.postValue(ChargeError("问题解决后，刷新重新校验", "手机蓝牙未开启", "重新检查"))
                    mViewModel.bluetoothTest.postValue(CheckState.Fail)
                    return@submit
                }
                mViewModel.bluetoothTest.postValue(CheckState.Success)
                SystemClock.sleep(1000)
                if (mViewModel.CheckFail()) {
                    return@submit
                }
                mViewModel.bluetoothTest.postValue(CheckState.NoAction)
                mViewModel.locationTest.postValue(CheckState.Checking)
                SystemClock.sleep(1000)
                if (mViewModel.CheckFail()) {
                    return@submit
                }
                if (!SystemTools.isLocationOpen(context)) {
                    mViewModel.locationTest.postValue(CheckState.Fail)
                    mViewModel.chargeError.postValue(ChargeError("问题解决后，刷新重新校验", "手机定位未开启", "重新检查"))

                    return@submit
                }
                mViewModel.locationTest.postValue(CheckState.Success)
                SystemClock.sleep(1000)
                if (mViewModel.CheckFail()) {
                    return@submit
                }
                mViewModel.locationTest.postValue(CheckState.NoAction)
                // Only one permission step runs per pass, chosen by platform version. The matching
                // branches in stopCheck depend on this same split.
                if (isAndroid12()) {
                    mViewModel.bluetoothPermission.postValue(CheckState.Checking)
                    SystemClock.sleep(1000)
                    if (mViewModel.CheckFail()) {
                        return@submit
                    }
                    // Passes the activity itself as the context for the Bluetooth permission
                    // check.
                    if (!haveBluetoothPermission(this)) {
                        mViewModel.bluetoothPermission.postValue(CheckState.Fail)
                        mViewModel.chargeError.postValue(ChargeError("问题解决后，刷新重新校验", "未授予app蓝牙权限", "重新检查"))
                        return@submit
                    }
                    mViewModel.bluetoothPermission.postValue(CheckState.Success)
                    SystemClock.sleep(1000)
                    if (mViewModel.CheckFail()) {
                        return@submit
                    }
                    mViewModel.bluetoothPermission.postValue(CheckState.NoAction)
                } else {
                    mViewModel.locationPermission.postValue(CheckState.Checking)
                    SystemClock.sleep(1000)
                    if (mViewModel.CheckFail()) {
                        return@submit
                    }
                    if (!checkLocationPermission(context)) {
                        mViewModel.locationPermission.postValue(CheckState.Fail)
                        mViewModel.chargeError.postValue(ChargeError("问题解决后，刷新重新校验", "未授予app定位权限", "重新检查"))
                        return@submit
                    }
                    mViewModel.locationPermission.postValue(CheckState.Success)
                    SystemClock.sleep(1000)
                    if (mViewModel.CheckFail()) {
                        return@submit
                    }
                    mViewModel.locationPermission.postValue(CheckState.NoAction)
                }

                mViewModel.whetherBindTest.postValue(CheckState.Checking)
                SystemClock.sleep(1000)
                if (mViewModel.CheckFail()) {
                    return@submit
                }
                // Both a null and an empty MAC count as "not bound".
                if (BluetoothUtils.getControllerMac().isNullOrEmpty()) {
                    mViewModel.whetherBindTest.postValue(CheckState.Fail)
                    mViewModel.chargeError.postValue(ChargeError("问题解决后，刷新重新校验！", "体外设备未绑定", "重新检查"))
                    return@submit
                }

                mViewModel.whetherBindTest.postValue(CheckState.Success)
                // Nothing is posted after this final sleep. The bind Success stays in place, and
                // its observer handles navigation.
                SystemClock.sleep(1000)
            } else {
                // If the network is not connected, the run ends here; no later step is posted.
                mViewModel.chargeError.postValue(ChargeError("问题解决后，刷新重新校验", "手机网络未连接", "重新检查"))
                mViewModel.networkTest.postValue(CheckState.Fail)
            }
        }
    }

    /**
     * Requests an order serial for this patient and the stored remote doctor. orderSn is
     * overwritten only when the response carries a non-empty order_sn; otherwise any earlier value
     * is kept. All four callbacks, success and every error kind, end by drawing the network
     * success state, so the check flow is never blocked on this request.
     */
    private fun getOrderSn_2() {
        val params = ParamMap()
        params.put("patient_id", userId)
        params.put("doctor_id", UserUtils.getRemoteDoctorBean().doctor_id)
        Ant.fly(
            context,
            apiService.getServiceSn(params),
            object : Callback<RemoteOrderSn?>() {
                override fun onSuccess(data: RemoteOrderSn?) {
                    if (data != null) {
                        if (!data.order_sn.isNullOrEmpty()) {
                            orderSn = data.order_sn!!
                        }
                    }
                    setNetWorkCheckSuccess()
                }

                override fun onNetError(): Boolean {
                    setNetWorkCheckSuccess()
                    return true
                }

                override fun onAppError(response: HttpResponse<RemoteOrderSn?>): Boolean {
                    setNetWorkCheckSuccess()
                    return true
                }

                override fun onError(throwable: Throwable): Boolean {
                    setNetWorkCheckSuccess()
                    return true
                }

            }
        )
    }

    /**
     * Draws the network card's success state. The child views here are looked up from the activity
     * root, not through networkCl, and findViewById returns the first view with each id in the
     * hierarchy.
     */
    private fun setNetWorkCheckSuccess() {
        val normalCl = findViewById<ConstraintLayout>(R.id.normalCl)
        val typeImg = findViewById<ImageView>(R.id.typeImg)
        val typeTv = findViewById<TextView>(R.id.typeTv)
        val typeStatusName = findViewById<TextView>(R.id.typeStatusName)
        val typeStatusImg = findViewById<ImageView>(R.id.typeStatusImg)
        val typeProgressBar = findViewById<ProgressBar>(R.id.typeProgressBar)
        val errorCl = findViewById<ConstraintLayout>(R.id.errorCl)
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
        findViewById<View>(R.id.networkCl).visibility = View.VISIBLE
    }

    /**
     * Empty until getOrderSn_2 receives a non-empty serial. It is passed as the "order_sn" extra
     * on both paths into the waiting room.
     */
    var orderSn = ""

    /**
     * If a check has failed, the activity simply finishes. Otherwise, while no error is pending, a
     * confirmation dialog is shown. If chargeError holds a value while CheckFail() is false, the
     * press does nothing.
     */
    override fun onBackPressed() {
        if (mViewModel.CheckFail()) {
            finish()
        } else {
            if (mViewModel.chargeError.value == null) {
                val dialog = AlertDialog.showDialog(context, "正在自检，返回将中断检查，是否返回")
                // Set as soon as the dialog appears. It keeps the dialog's focus loss from
                // interrupting the check and holds back the bind observer's navigation while the
                // user decides.
                canBack = true
                dialog.setOnOkShowCancelListener {
                    if (CommandService.instance?.bluetoothService != null) {
                        // Before finishing, the Bluetooth service is disconnected if the
                        // CommandService instance currently holds one.
                        CommandService.instance.bluetoothService?.disconnect(3)
                    }
                    finish()
                    true
                }
                // Cancelling clears canBack. If the bind step succeeded while the dialog was open,
                // its observer skipped navigation, so the navigation is performed here instead.
                dialog.setOnCancelListener(View.OnClickListener {
                    canBack = false
                    if (mViewModel.whetherBindTest.value == CheckState.Success) {
                        val intent = Intent(context, RemoteOldWaitingRoomNewActivity::class.java)
                        intent.putExtra("have_sign", haveSign)
                        intent.putExtra("order_sn", orderSn)
                        context.startActivity(intent)
                        finish()
                    }

                })
            }
        }
    }

    /**
     * Writes a debug-level event whose text starts with a fixed prefix, under a fixed tag, to the
     * app's persistent log store.
     */
    private fun postLog(event: String) {
        LogStorePrinter.getInstance().putEvent("蓝牙通信-" + event, Log.DEBUG, "V4RemoteProgram")
    }

}
