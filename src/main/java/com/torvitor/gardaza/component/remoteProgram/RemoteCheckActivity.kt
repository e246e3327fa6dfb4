/*
 * Runs a step-by-step self check before a remote session: network, the Bluetooth switch, the
 * location switch, one runtime permission chosen by isAndroid12, and whether a controller MAC is
 * stored. It shows each step as a row on screen. startCheck runs the steps on one background
 * thread and only posts CheckState values into RemoteCheckViewModel LiveData. The observers in
 * initObserver turn each state into row styling, and chargeError switches between the in-progress
 * panel and the failure panel. Lifecycle and focus callbacks call stopCheck or recheck, gated by
 * the canBack and taskStart flags. A passed bind step opens RemoteWaitingRoomNewActivity and
 * finishes this screen.
 */
package com.torvitor.gardaza.component.remoteProgram

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.SystemClock
import android.provider.Settings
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
import com.torvitor.base_log.log.LogStorePrinter
import com.torvitor.common.view.AlertDialog
import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.network.HttpResponse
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
import com.torvitor.gardaza.utils.checkBluetoothPermisson
import com.torvitor.gardaza.utils.checkLocationPermission
import com.torvitor.gardaza.utils.haveBluetoothPermission
import com.torvitor.gardaza.utils.isAndroid12
import com.torvitor.utils.JsonTools
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * context, userId, apiService, ant and newParam are used unqualified below and are not declared in
 * this class. getLayoutId and build are the overridden setup hooks.
 */
class RemoteCheckActivity : BaseActivity() {
    /**
     * Holds one CheckState LiveData per step plus chargeError. The background task writes them
     * with postValue, and the observers read them on the main thread. Obtaining it through
     * viewModels() ties its lifetime to this activity.
     */
    private val mViewModel by viewModels<RemoteCheckViewModel>()
    val mHandler: Handler = Handler()
    /**
     * When true, a focus loss does not stop the run and a bind Success does not navigate away. It
     * is set by stopCheck, the contact dialog and the back dialog. It is cleared by recheck and by
     * the back dialog's cancel handler.
     */
    var canBack = false
    /**
     * The executor has a single thread, so a startCheck submitted while an earlier run is still
     * sleeping waits in the queue until that run returns. It is shut down in onDestroy.
     */
    val mChangeExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * getOrderSn_2 fills this only when the server returns a non-empty order_sn. Otherwise the
     * empty string is what gets forwarded as the order_sn extra.
     */
    var orderSn = ""
    /**
     * Read from the launching intent in build, defaulting to false, and passed unchanged to
     * RemoteWaitingRoomNewActivity on both navigation paths.
     */
    var haveSign = false
    /**
     * Keeps recheck from starting a second run. recheck sets it, and only the chargeError observer
     * clears it, when a failure is shown. After any failure, a later recheck can therefore start
     * again.
     */
    var taskStart = false
    override fun getLayoutId(): Int {
        return R.layout.activity_remote_check_new
    }

    /**
     * Wires the title bar, the observers and the buttons of the top check panel. The run itself is
     * not started here: onResume and the focus callback start it through recheck.
     */
    override fun build() {
        hideToolbar()
        haveSign = intent.getBooleanExtra("have_sign", false)
        // The custom title bar's back button routes through onBackPressed, so its confirm-dialog
        // logic applies here as well.
        findViewById<View>(R.id.mTitleLayout).run {
            findViewById<RelativeLayout>(R.id.mBackRv).setOnClickListener {
                onBackPressed()
            }
            findViewById<TextView>(R.id.mTitleTv).text = "设备校验"


        }
        // Registered inside build, so every state posted by a later run has a listener bound to
        // this activity's lifecycle.
        initObserver()
        // The top check panel holds both the checking view and the failure view. The chargeError
        // observer toggles between them.
        findViewById<View>(R.id.mCheckTop).run {
            findViewById<LinearLayout>(R.id.mBarLl).visibility = View.GONE
            // Tapping anywhere on the failure panel, or on its button, restarts the check. recheck
            // ignores the tap while a run is still flagged active.
            findViewById<ConstraintLayout>(R.id.checkFailedCl).setOnClickListener {
                recheck()
            }
            findViewById<TextView>(R.id.recheckBt).setOnClickListener {
                recheck()
            }
            // Before dialing, the contact link records a snapshot of every step's state on the
            // server.
            findViewById<TextView>(R.id.contactTv).setOnClickListener {
                AlertDialog.showDialog(
                    this@RemoteCheckActivity,
                    "是否拨打电话联系客服？",
                    {
                        // Set before the dialer opens so that the focus loss that follows does not
                        // run stopCheck and mark the current step as failed.
                        canBack = true
                        // Snapshot of each step for the feedback note. A passed step is reset to
                        // NoAction one second later, so its flag is true only if the step still
                        // shows Success at tap time. The bind step stays Success once reached. The
                        // snapshot also records the MQTT connection state and checkSuccess.
                        var feedbackBean = FeedbackBean(
                            SpTools.getString("KEY_PROGRAMER_NAME"),
                            mViewModel.tryBindTest.value == CheckState.Success,
                            mViewModel.whetherBindTest.value == CheckState.Success,
                            mViewModel.bluetoothTest.value == CheckState.Success,
                            mViewModel.locationTest.value == CheckState.Success,
                            mViewModel.checkSuccess(),
                            Singleton.getMqttConnection().isConnected(),
                            mViewModel.networkTest.value == CheckState.Success

                        )
                        // Sends the snapshot as JSON in the note field, together with the user id.
                        // onSuccess is empty, and the dialer opens without waiting for the reply.
                        ant.run(
                            apiService.addFeedback(
                                newParam().addParam(
                                    "note",
                                    JsonTools.toJson(feedbackBean)
                                ).addParam("user_id", userId)
                            ),

                            object : Callback<Any>() {
                                override fun onSuccess(data: Any?) {
                                }
                            }
                        )
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still has to place the call.
                        val uri: Uri = Uri.parse("tel:400-555-0100")
                        val intent = Intent(Intent.ACTION_DIAL, uri)
                        // startActivity throws when no app can handle the dial intent. That case
                        // only shows a toast saying the call cannot be made.
                        try {
                            context?.startActivity(intent)
                        } catch (e: Exception) {
                            UiUtils.showToast(context, "无法拨打电话")
                        }

                        return@showDialog true
                    },
                    true
                )
            }

        }
        // Registers the same back handling for the base toolbar as for the custom title bar.
        setTitleBack {
            onBackPressed()
        }
    }

    /**
     * Losing focus stops the run unless the user chose to leave, the bind step already passed, or
     * CheckFail already reports a failure. Regaining focus calls recheck, which does nothing while
     * a run is still flagged active.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (!hasFocus) {
            if (canBack) return
            if (mViewModel.whetherBindTest.value == CheckState.Success) return
            if (mViewModel.CheckFail()) {
                return
            }
            stopCheck()
            // Paired with the dashed log line below, this marks focus losses and focus gains in
            // the log.
            LogUtils.log("================================")
        } else {
            recheck()
            LogUtils.log("--------------------------------")
        }
    }

    /**
     * stopCheck runs before the superclass call, so the step in progress is marked failed whenever
     * the screen goes to the background. A custom event named background is also recorded with the
     * user id and this screen's name.
     */
    override fun onPause() {
        stopCheck()
        SensorData.SensorCustomEvent("background", userId, "RemoteCheckActivity")
        super.onPause()
    }

    /**
     * Marks the step that was in progress as failed and posts the matching ChargeError. That shows
     * the failure panel and, through its observer, releases taskStart. At most one row is changed
     * per call.
     */
    fun stopCheck() {
        // canBack also works as a stopped flag. The first call sets it, so repeated pauses and
        // focus losses post no further failures until recheck clears it.
        if (canBack || mViewModel.CheckFail()) return
        canBack = true
        // Because passed steps return to NoAction after one second, the first of these rows not in
        // NoAction is the one being checked or that has just passed. Example: network has reset to
        // NoAction and Bluetooth is Checking, so the network test is skipped and Bluetooth becomes
        // Fail with the Bluetooth-off message.
        if (!mViewModel.CheckFail()) {
            // Reads .value, which holds only states already delivered on the main thread. A
            // postValue still pending from the background thread is not seen here yet.
            if (mViewModel.networkTest.value != CheckState.NoAction) {
                mViewModel.networkTest.postValue(CheckState.Fail)
                LogUtils.log("stopCheck:1")
                mViewModel.chargeError.postValue(
                    ChargeError(
                        "问题解决后，刷新重新校验",
                        "手机网络未连接", "重新检查"
                    )
                )
                return
            }
            // Reached only once the network row is back in NoAction, meaning the network step is
            // finished or has not started.
            if (mViewModel.bluetoothTest.value != CheckState.NoAction) {
                mViewModel.bluetoothTest.postValue(CheckState.Fail)
                LogUtils.log("stopCheck:2")
                mViewModel.chargeError.postValue(
                    ChargeError(
                        "问题解决后，刷新重新校验",
                        "手机蓝牙未开启", "重新检查"
                    )
                )
                return
            }
            // The location switch is the third step, so it is tested only when network and
            // Bluetooth are both in NoAction.
            if (mViewModel.locationTest.value != CheckState.NoAction) {
                mViewModel.locationTest.postValue(CheckState.Fail)
                LogUtils.log("stopCheck:3")
                mViewModel.chargeError.postValue(
                    ChargeError(
                        "问题解决后，刷新重新校验",
                        "手机定位未开启", "重新检查"
                    )
                )
                return
            }

            // Looks only at the permission step that startCheck runs on this device, using the
            // same isAndroid12 split.
            if (isAndroid12()) {
                if (mViewModel.bluetoothPermission.value != CheckState.NoAction) {
                    mViewModel.bluetoothPermission.postValue(CheckState.Fail)
                    LogUtils.log("stopCheck:4")

                    mViewModel.chargeError.postValue(
                        ChargeError(
                            "问题解决后，刷新重新校验",
                            "未授予app蓝牙权限", "重新检查"
                        )
                    )
                    return
                }
            } else {
                // When isAndroid12 is false, the location permission row takes the place of the
                // Bluetooth permission row.
                if (mViewModel.locationPermission.value != CheckState.NoAction) {
                    mViewModel.locationPermission.postValue(CheckState.Fail)
                    LogUtils.log("stopCheck:4")
                    mViewModel.chargeError.postValue(
                        ChargeError(
                            "问题解决后，刷新重新校验",
                            "未授予app定位权限", "重新检查"
                        )
                    )
                    return
                }
            }

            // The bind step is failed only while it is Checking. A bind Success is left alone
            // because that row is never reset to NoAction.
            if (mViewModel.whetherBindTest.value == CheckState.Checking) {
                mViewModel.whetherBindTest.postValue(CheckState.Fail)
                LogUtils.log("stopCheck:5")

                mViewModel.chargeError.postValue(
                    ChargeError(
                        "问题解决后，刷新重新校验！",
                        "体外设备未绑定", "重新检查"
                    )
                )
                return
            }
        }
    }

    /**
     * Starts a new run each time the screen returns to the foreground. This pairs with stopCheck
     * in onPause.
     */
    override fun onResume() {
        recheck()
        LogUtils.log("onResume")
        super.onResume()
    }

    private fun recheck() {
        // canBack is cleared before the taskStart guard. Even when a run is still active, a later
        // focus loss or pause can therefore stop it again.
        canBack = false
        if (taskStart) return
        taskStart = true
        // Puts the step states back before the new run is queued on the executor.
        mViewModel.resetTestState()
        startCheck()
    }

    /**
     * Each step row is an included container that reuses the same child ids (normalCl, typeImg,
     * typeTv and so on), so each observer first finds its container and looks children up inside
     * it. Every row observer maps the four states the same way: NoAction hides the row, Checking
     * shows a spinner, Success a green status, and Fail a red status with a tip bar and action
     * buttons.
     */
    @SuppressLint("SetTextI18n")
    private fun initObserver() {
        // null means no failure, so the checking panel is shown. A ChargeError shows the failure
        // panel with its message and clears taskStart; this is the only place taskStart is
        // released.
        mViewModel.chargeError.observe(this) { endInfo ->
            val topCheckLayout = findViewById<View>(R.id.mCheckTop)
            val checkFailLayout =
                topCheckLayout.findViewById<ConstraintLayout>(R.id.checkFailedCl)

            val checkingLayout =
                topCheckLayout.findViewById<ConstraintLayout>(R.id.checkingCl)
            val contactServer1Tv = topCheckLayout.findViewById<TextView>(R.id.contactServer1Tv)
            val smallTipTv = topCheckLayout.findViewById<TextView>(R.id.smallTipTv)
            if (endInfo == null) {
                checkFailLayout.visibility = View.GONE
                checkingLayout.visibility = View.VISIBLE
                // While checking, the prompt asks users with questions during the check to tap the
                // contact link.
                contactServer1Tv.text = "检查过程如有疑问，点击“"
            } else {
                taskStart = false
                checkFailLayout.visibility = View.VISIBLE
                checkingLayout.visibility = View.GONE
                // After a failure, the prompt switches to asking users whose problem remains to
                // tap the contact link.
                contactServer1Tv.text = "问题仍未解决，点击“"
                smallTipTv.text = endInfo.message
            }
        }


        // The network row is the only row whose Success branch draws nothing itself.
        mViewModel.networkTest.observe(this) {
            val topCheckLayout = findViewById<View>(R.id.networkCl)

            val whiteBg = topCheckLayout.findViewById<ConstraintLayout>(R.id.normalCl)
            val typeImg = topCheckLayout.findViewById<ImageView>(R.id.typeImg)
            val typeTv = topCheckLayout.findViewById<TextView>(R.id.typeTv)
            val typeStatusName = topCheckLayout.findViewById<TextView>(R.id.typeStatusName)
            val typeStatusImg = topCheckLayout.findViewById<ImageView>(R.id.typeStatusImg)
            val typeProgressBar = topCheckLayout.findViewById<ProgressBar>(R.id.typeProgressBar)

            val errorCl =
                topCheckLayout.findViewById<ConstraintLayout>(R.id.errorCl)

            val typeTipTv = topCheckLayout.findViewById<TextView>(R.id.typeTipTv)
            val typeTipIconRv = topCheckLayout.findViewById<RelativeLayout>(R.id.typeTipIconRv)
            val typeTipIconRv2 = topCheckLayout.findViewById<RelativeLayout>(R.id.typeTipIconRv2)
            val mGoPermissionSetting = topCheckLayout.findViewById<TextView>(R.id.mGoPermissionSetting)


            // NoAction hides the whole row. This is how a passed step disappears one second after
            // its Success state, and how reset rows start hidden.
            if (it == CheckState.NoAction) {
                whiteBg.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_no_check_network)
                typeTv.text = "网络环境是否正常"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                typeTv.setTextColor(Color.parseColor("#919499"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE

                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.GONE
                findViewById<View>(R.id.networkCl).visibility = View.GONE
                return@observe
            }
            // Checking shows only the spinner. Status text and icon stay invisible until a result
            // arrives.
            if (it == CheckState.Checking) {
                whiteBg.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_no_check_network)
                typeTv.text = "网络环境检测"
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE

                typeProgressBar.visibility = View.VISIBLE
                errorCl.visibility = View.GONE
                findViewById<View>(R.id.networkCl).visibility = View.VISIBLE
                return@observe
            }

            // The order number request goes out first. setNetWorkCheckSuccess draws the green row
            // once that request ends, whatever its outcome.
            if (it == CheckState.Success) {
                getOrderSn_2()

                return@observe
            }

            // The network Fail branch is reached from startCheck when there is no connection, or
            // from stopCheck when the run is interrupted during this step.
            if (it == CheckState.Fail) {
                whiteBg.setBackgroundColor(Color.parseColor("#FFE8E9"))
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
                // The network step has no help video, so the video button is hidden. The other
                // Fail branches show it.
                typeTipIconRv.visibility = View.GONE
                errorCl.setBackgroundColor(Color.parseColor("#FEF9FA"))
                typeTipTv.text = "请检查网络连接！"
                mGoPermissionSetting.text = "去检查"
                findViewById<View>(R.id.networkCl).visibility = View.VISIBLE
                // setOnClickListener replaces any earlier listener, so repeated Fail states do not
                // stack handlers. The button opens the system data roaming settings screen.
                typeTipIconRv2.setOnClickListener {
                    val intent =  Intent(Settings.ACTION_DATA_ROAMING_SETTINGS)
                    startActivity(intent)
                }

                return@observe
            }
        }
        // Same state mapping as the other rows, for the Bluetooth switch.
        mViewModel.bluetoothTest.observe(this) {
            val topCheckLayout = findViewById<View>(R.id.bluetoothCl)
            val whiteBg = topCheckLayout.findViewById<ConstraintLayout>(R.id.normalCl)
            val typeImg = topCheckLayout.findViewById<ImageView>(R.id.typeImg)
            val typeTv = topCheckLayout.findViewById<TextView>(R.id.typeTv)
            val typeStatusName = topCheckLayout.findViewById<TextView>(R.id.typeStatusName)
            val typeStatusImg = topCheckLayout.findViewById<ImageView>(R.id.typeStatusImg)
            val typeProgressBar = topCheckLayout.findViewById<ProgressBar>(R.id.typeProgressBar)

            val errorCl =
                topCheckLayout.findViewById<ConstraintLayout>(R.id.errorCl)

            val typeTipTv = topCheckLayout.findViewById<TextView>(R.id.typeTipTv)
            val typeTipIconRv = topCheckLayout.findViewById<RelativeLayout>(R.id.typeTipIconRv)
            val typeTipIconRv2 = topCheckLayout.findViewById<RelativeLayout>(R.id.typeTipIconRv2)
            val mGoPermissionSetting = topCheckLayout.findViewById<TextView>(R.id.mGoPermissionSetting)
            if (it == CheckState.NoAction) {
                whiteBg.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_no_check_bluetooth)
                typeTv.text = "蓝牙模块是否开启"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                typeTv.setTextColor(Color.parseColor("#919499"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.GONE
                findViewById<View>(R.id.bluetoothCl).visibility = View.GONE
                return@observe
            }
            if (it == CheckState.Checking) {
                whiteBg.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_no_check_bluetooth)
                typeTv.text = "蓝牙模块是否开启"
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.VISIBLE
                errorCl.visibility = View.GONE
                findViewById<View>(R.id.bluetoothCl).visibility = View.VISIBLE
                return@observe
            }
            // Success keeps the row visible with a green status until startCheck posts NoAction
            // one second later.
            if (it == CheckState.Success) {
                whiteBg.setBackgroundColor(Color.parseColor("#F4FFFD"))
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
                return@observe
            }
            // The user returns from the Bluetooth settings through onResume, which starts a new
            // run by itself.
            if (it == CheckState.Fail) {
                whiteBg.setBackgroundColor(Color.parseColor("#FFE8E9"))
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
                typeTipIconRv.visibility = View.VISIBLE
                errorCl.visibility = View.VISIBLE
                errorCl.setBackgroundColor(Color.parseColor("#FEF9FA"))
                typeTipTv.text = "请打开蓝牙开关！"
                mGoPermissionSetting.text = "去打开"
                findViewById<View>(R.id.bluetoothCl).visibility = View.VISIBLE
                // The settings button opens the system Bluetooth screen.
                typeTipIconRv2.setOnClickListener {
                    val intent =  Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
                    startActivity(intent)
                }
                // The video button opens VideoPlayNewActivity with a guide clip passed in the path
                // extra.
                typeTipIconRv.setOnClickListener {
                    val mIntent = Intent(
                        this@RemoteCheckActivity,
                        VideoPlayNewActivity::class.java
                    )
                    mIntent.putExtra(
                        "path",
                        "https://media.example/html/description/controller_binding/bluetooth_switch_check_page_android.mp4"
                    )
                    startActivity(mIntent)
                }
                return@observe
            }
        }

        // Same state mapping, for the phone's location switch.
        mViewModel.locationTest.observe(this) {
            val topCheckLayout = findViewById<View>(R.id.locationCl)

            val whiteBg = topCheckLayout.findViewById<ConstraintLayout>(R.id.normalCl)
            val typeImg = topCheckLayout.findViewById<ImageView>(R.id.typeImg)
            val typeTv = topCheckLayout.findViewById<TextView>(R.id.typeTv)
            val typeStatusName = topCheckLayout.findViewById<TextView>(R.id.typeStatusName)
            val typeStatusImg = topCheckLayout.findViewById<ImageView>(R.id.typeStatusImg)
            val typeProgressBar = topCheckLayout.findViewById<ProgressBar>(R.id.typeProgressBar)
            val errorCl =
                topCheckLayout.findViewById<ConstraintLayout>(R.id.errorCl)
            val typeTipTv = topCheckLayout.findViewById<TextView>(R.id.typeTipTv)
            val typeTipIconRv = topCheckLayout.findViewById<RelativeLayout>(R.id.typeTipIconRv)
            val typeTipIconRv2 = topCheckLayout.findViewById<RelativeLayout>(R.id.typeTipIconRv2)
            val mGoPermissionSetting = topCheckLayout.findViewById<TextView>(R.id.mGoPermissionSetting)
            if (it == CheckState.NoAction) {
                whiteBg.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_no_check_location)
                typeTv.text = "手机定位是否开启"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                typeTv.setTextColor(Color.parseColor("#919499"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.GONE
                findViewById<View>(R.id.locationCl).visibility = View.GONE
                return@observe
            }
            if (it == CheckState.Checking) {
                whiteBg.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_no_check_location)
                typeTv.text = "手机定位是否开启"
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE

                typeProgressBar.visibility = View.VISIBLE
                errorCl.visibility = View.GONE
                findViewById<View>(R.id.locationCl).visibility = View.VISIBLE
                return@observe
            }
            if (it == CheckState.Success) {
                whiteBg.setBackgroundColor(Color.parseColor("#F4FFFD"))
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
                return@observe
            }
            // The location switch is read by SystemTools.isLocationOpen in startCheck; this branch
            // only draws the result.
            if (it == CheckState.Fail) {
                whiteBg.setBackgroundColor(Color.parseColor("#FFE8E9"))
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
                typeTipIconRv.visibility = View.VISIBLE
                errorCl.setBackgroundColor(Color.parseColor("#FEF9FA"))
                typeTipTv.text = "请开启手机定位功能！"
                mGoPermissionSetting.text = "去打开"


                findViewById<View>(R.id.locationCl).visibility = View.VISIBLE
                // Opens the system location source settings so the user can turn location on.
                typeTipIconRv2.setOnClickListener {
                    val intent =  Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivity(intent)
                }
                typeTipIconRv.setOnClickListener {
                    val mIntent = Intent(
                        this@RemoteCheckActivity,
                        VideoPlayNewActivity::class.java
                    )
                    mIntent.putExtra(
                        "path",
                        "https://media.example/html/description/controller_binding/location_switch_check_page_android.mp4"
                    )
                    startActivity(mIntent)
                }



                return@observe
            }
        }
        // Observed on every device, but startCheck posts to it only when isAndroid12 is false.
        // bluetoothPermission is its counterpart on the other branch.
        mViewModel.locationPermission.observe(this) {
            val topCheckLayout = findViewById<View>(R.id.locationPermissionCl)

            val whiteBg = topCheckLayout.findViewById<ConstraintLayout>(R.id.normalCl)
            val typeImg = topCheckLayout.findViewById<ImageView>(R.id.typeImg)
            val typeTv = topCheckLayout.findViewById<TextView>(R.id.typeTv)
            val typeStatusName = topCheckLayout.findViewById<TextView>(R.id.typeStatusName)
            val typeStatusImg = topCheckLayout.findViewById<ImageView>(R.id.typeStatusImg)
            val typeProgressBar = topCheckLayout.findViewById<ProgressBar>(R.id.typeProgressBar)
            val errorCl =
                topCheckLayout.findViewById<ConstraintLayout>(R.id.errorCl)

            val typeTipTv = topCheckLayout.findViewById<TextView>(R.id.typeTipTv)
            val typeTipIconRv = topCheckLayout.findViewById<RelativeLayout>(R.id.typeTipIconRv)
            val typeTipIconRv2 = topCheckLayout.findViewById<RelativeLayout>(R.id.typeTipIconRv2)
            val mGoPermissionSetting = topCheckLayout.findViewById<TextView>(R.id.mGoPermissionSetting)

            if (it == CheckState.NoAction) {
                whiteBg.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_will_check_location_permission)
                typeTv.text = "是否同意授予APP定位权限"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                typeTv.setTextColor(Color.parseColor("#919499"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.GONE
                findViewById<View>(R.id.locationPermissionCl).visibility = View.GONE
                return@observe
            }
            if (it == CheckState.Checking) {
                whiteBg.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_will_check_location_permission)
                typeTv.text = "是否同意授予APP定位权限"
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.VISIBLE
                errorCl.visibility = View.GONE
                findViewById<View>(R.id.locationPermissionCl).visibility = View.VISIBLE
                return@observe
            }
            if (it == CheckState.Success) {
                whiteBg.setBackgroundColor(Color.parseColor("#F4FFFD"))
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
                return@observe
            }
            // The tip points to the app's own permission management page under personal center,
            // settings and privacy.
            if (it == CheckState.Fail) {
                whiteBg.setBackgroundColor(Color.parseColor("#FFE8E9"))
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
                typeTipIconRv.visibility = View.VISIBLE
                errorCl.setBackgroundColor(Color.parseColor("#FEF9FA"))
                typeTipTv.text = "前往 个人中心-设置-隐私-系统权限管理 进行授权"
                mGoPermissionSetting.text = "去授权"
                findViewById<View>(R.id.locationPermissionCl).visibility = View.VISIBLE
                // Permission fixes go through the in-app PermissionManagementActivity instead of
                // system settings, which matches the tip text.
                typeTipIconRv2.setOnClickListener {
                    startActivity(
                        Intent(
                            this@RemoteCheckActivity,
                            PermissionManagementActivity::class.java
                        )
                    )
                }
                typeTipIconRv.setOnClickListener {
                    val mIntent = Intent(
                        this@RemoteCheckActivity,
                        VideoPlayNewActivity::class.java
                    )
                    mIntent.putExtra(
                        "path",
                        "https://media.example/html/description/controller_binding/location_permissions_check_page_android.mp4"
                    )
                    startActivity(mIntent)
                }
                return@observe
            }
        }
        // Posted to only when isAndroid12 is true. It shares its container layout with the other
        // rows.
        mViewModel.bluetoothPermission.observe(this) {
            val topCheckLayout = findViewById<View>(R.id.bluetoothPermissionCl)

            val whiteBg = topCheckLayout.findViewById<ConstraintLayout>(R.id.normalCl)
            val typeImg = topCheckLayout.findViewById<ImageView>(R.id.typeImg)
            val typeTv = topCheckLayout.findViewById<TextView>(R.id.typeTv)
            val typeStatusName = topCheckLayout.findViewById<TextView>(R.id.typeStatusName)
            val typeStatusImg = topCheckLayout.findViewById<ImageView>(R.id.typeStatusImg)
            val typeProgressBar = topCheckLayout.findViewById<ProgressBar>(R.id.typeProgressBar)
            val errorCl =
                topCheckLayout.findViewById<ConstraintLayout>(R.id.errorCl)

            val typeTipTv = topCheckLayout.findViewById<TextView>(R.id.typeTipTv)
            val typeTipIconRv = topCheckLayout.findViewById<RelativeLayout>(R.id.typeTipIconRv)
            val typeTipIconRv2 = topCheckLayout.findViewById<RelativeLayout>(R.id.typeTipIconRv2)
            val mGoPermissionSetting = topCheckLayout.findViewById<TextView>(R.id.mGoPermissionSetting)
            if (it == CheckState.NoAction) {
                whiteBg.setBackgroundColor(Color.parseColor("#FFFFFF"))
                // This row reuses the location permission drawables for its icon.
                typeImg.setImageResource(R.drawable.ic_will_check_location_permission)
                typeTv.text = "是否同意授予APP蓝牙权限"
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                typeTv.setTextColor(Color.parseColor("#919499"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.INVISIBLE
                errorCl.visibility = View.GONE

                findViewById<View>(R.id.bluetoothPermissionCl).visibility = View.GONE
                return@observe
            }
            if (it == CheckState.Checking) {
                whiteBg.setBackgroundColor(Color.parseColor("#FFFFFF"))
                typeImg.setImageResource(R.drawable.ic_will_check_location_permission)
                typeTv.text = "是否同意授予APP蓝牙权限"
                typeTv.setTextColor(Color.parseColor("#292F38"))
                typeStatusName.visibility = View.INVISIBLE
                typeStatusImg.visibility = View.INVISIBLE
                typeProgressBar.visibility = View.VISIBLE
                errorCl.visibility = View.GONE

                findViewById<View>(R.id.bluetoothPermissionCl).visibility = View.VISIBLE
                return@observe
            }
            if (it == CheckState.Success) {
                whiteBg.setBackgroundColor(Color.parseColor("#F4FFFD"))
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
                return@observe
            }
            // Reached when haveBluetoothPermission returns false, or when stopCheck interrupts
            // this step.
            if (it == CheckState.Fail) {
                whiteBg.setBackgroundColor(Color.parseColor("#FFE8E9"))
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
                typeTipIconRv.visibility = View.VISIBLE
                errorCl.setBackgroundColor(Color.parseColor("#FEF9FA"))
                typeTipTv.text = "前往 个人中心-设置-隐私-系统权限管理 进行授权"
                mGoPermissionSetting.text = "去授权"


                findViewById<View>(R.id.bluetoothPermissionCl).visibility = View.VISIBLE
                typeTipIconRv2.setOnClickListener {
                    startActivity(
                        Intent(
                            this@RemoteCheckActivity,
                            PermissionManagementActivity::class.java
                        )
                    )
                }
                typeTipIconRv.setOnClickListener {
                    val mIntent = Intent(
                        this@RemoteCheckActivity,
                        VideoPlayNewActivity::class.java
                    )
                    mIntent.putExtra(
                        "path",
                        "https://media.example/html/description/controller_binding/bluetooth_permissions_android.mp4"
                    )
                    startActivity(mIntent)
                }
                return@observe
            }
        }
        // The last step. Its Success is never reset to NoAction, so the row and the stored MAC
        // stay visible, and this is the state that leads to the waiting room.
        mViewModel.whetherBindTest.observe(this) {
            val topCheckLayout = findViewById<View>(R.id.whetherBindCl)

            val whiteBg = topCheckLayout.findViewById<ConstraintLayout>(R.id.normalCl)
            val typeImg = topCheckLayout.findViewById<ImageView>(R.id.typeImg)
            val typeTv = topCheckLayout.findViewById<TextView>(R.id.typeTv)
            val typeStatusName = topCheckLayout.findViewById<TextView>(R.id.typeStatusName)
            val typeStatusImg = topCheckLayout.findViewById<ImageView>(R.id.typeStatusImg)
            val typeProgressBar = topCheckLayout.findViewById<ProgressBar>(R.id.typeProgressBar)

            val errorCl =
                topCheckLayout.findViewById<ConstraintLayout>(R.id.errorCl)

            val typeTipTv = topCheckLayout.findViewById<TextView>(R.id.typeTipTv)
            val typeTipIconRv = topCheckLayout.findViewById<RelativeLayout>(R.id.typeTipIconRv)
            val typeTipIconRv2 = topCheckLayout.findViewById<RelativeLayout>(R.id.typeTipIconRv2)
            val mGoPermissionSetting = topCheckLayout.findViewById<TextView>(R.id.mGoPermissionSetting)
            val macAddressTv = topCheckLayout.findViewById<TextView>(R.id.macAddressTv)
            // The MAC label is hidden in every state except Success.
            if (it == CheckState.NoAction) {
                whiteBg.setBackgroundColor(Color.parseColor("#FFFFFF"))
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
                return@observe
            }
            // Unlike the other Checking branches, this one also resets the text size.
            if (it == CheckState.Checking) {
                whiteBg.setBackgroundColor(Color.parseColor("#FFFFFF"))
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
                return@observe
            }
            if (it == CheckState.Success) {
                whiteBg.setBackgroundColor(Color.parseColor("#F4FFFD"))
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
                // The label is the stored KEY_PROGRAMER_NAME followed by the controller MAC in
                // full-width brackets.
                macAddressTv.text =
                    SpTools.getString("KEY_PROGRAMER_NAME") + "（" + BluetoothUtils.getControllerMac() + "）"
                // Skipped while canBack is true, that is while the back or contact dialog is
                // pending, or after stopCheck. The back dialog's cancel handler performs the same
                // navigation later when this was skipped.
                if (!canBack) {
                    val mIntent = Intent(
                        this@RemoteCheckActivity,
                        RemoteWaitingRoomNewActivity::class.java
                    )
                    mIntent.putExtra("have_sign", haveSign)
                    // orderSn holds whatever getOrderSn_2 has stored by now. If the request has
                    // not stored a value yet, the empty string is sent.
                    mIntent.putExtra("order_sn", orderSn)
                    startActivity(mIntent)
                    // finish follows startActivity so that going back from the waiting room does
                    // not return to this check screen.
                    finish()
                }

                return@observe
            }
            // Reached when no controller MAC is stored, or when stopCheck interrupts this step
            // while it is Checking.
            if (it == CheckState.Fail) {
                whiteBg.setBackgroundColor(Color.parseColor("#FFE8E9"))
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
                typeTipIconRv.visibility = View.VISIBLE
                errorCl.setBackgroundColor(Color.parseColor("#FEF9FA"))
                typeTipTv.text = "请先绑定体外设备！"
                mGoPermissionSetting.text = "去绑定"
                findViewById<View>(R.id.whetherBindCl).visibility = View.VISIBLE
                // With Bluetooth permission, the video-guided bind flow opens. Without it,
                // BindControllerActivity0 opens instead.
                typeTipIconRv2.setOnClickListener {
                    if (checkBluetoothPermisson(topCheckLayout.context)) {
                        BindControllerVideoActivity.start(topCheckLayout.context, 1, false)
                    } else {
                        ComponentUtils.openActivity(topCheckLayout.context, BindControllerActivity0::class.java)
                    }
                }
                macAddressTv.visibility = View.GONE
                return@observe
            }
        }
    }

    /**
     * Each step follows the same pattern on the executor thread. It posts Checking, waits one
     * second, returns if CheckFail is true, and tests its condition. On a pass it posts Success,
     * waits a second, returns if CheckFail is true, and posts NoAction. On a failure it posts Fail
     * and a ChargeError and returns. When every step passes, bind Success is posted after about
     * nine seconds.
     */
    private fun startCheck() {
        mChangeExecutor.submit {
            mViewModel.networkTest.postValue(CheckState.Checking)
            // The pauses also matter for LiveData. postValue keeps only the latest pending value,
            // so without a gap the observer could skip straight from Checking to a later state.
            SystemClock.sleep(1000)
            // Every check after a pause returns without posting anything further. Apart from a
            // failed test, this is the only way a run ends early.
            if (mViewModel.CheckFail()) return@submit


            // context is read from the background thread here and in the later tests.
            if (NetworkUtils.isNetworkConnected(context)) {
                mViewModel.networkTest.postValue(CheckState.Success)
                SystemClock.sleep(1000)
                if (mViewModel.CheckFail()) return@submit

                // NoAction hides the network row again. The order request started by the Success
                // observer keeps running, and when it ends it sets the network row visible again.
                mViewModel.networkTest.postValue(CheckState.NoAction)
            } else {
                mViewModel.chargeError.postValue(
                    ChargeError(
                        "问题解决后，刷新重新校验",
                        "手机网络未连接", "重新检查"
                    )
                )
                mViewModel.networkTest.postValue(CheckState.Fail)
                return@submit
            }

            mViewModel.bluetoothTest.postValue(CheckState.Checking)
            SystemClock.sleep(1000)
            if (mViewModel.CheckFail()) return@submit

            // The Bluetooth switch is tested only after the network step has passed and reset.
            if (BluetoothUtils.isBluetoothEnabled(context)) {
                mViewModel.bluetoothTest.postValue(CheckState.Success)
                SystemClock.sleep(1000)
                if (mViewModel.CheckFail()) return@submit
                mViewModel.bluetoothTest.postValue(CheckState.NoAction)
            } else {
                mViewModel.chargeError.postValue(
                    ChargeError(
                        "问题解决后，刷新重新校验",
                        "手机蓝牙未开启", "重新检查"
                    )
                )
                mViewModel.bluetoothTest.postValue(CheckState.Fail)
                return@submit
            }

            mViewModel.locationTest.postValue(CheckState.Checking)
            SystemClock.sleep(1000)
            if (mViewModel.CheckFail()) return@submit

            // The location switch is tested third. Its failure branch posts the row state before
            // chargeError.
            if (SystemTools.isLocationOpen(context)) {
                mViewModel.locationTest.postValue(CheckState.Success)
                SystemClock.sleep(1000)
                if (mViewModel.CheckFail()) return@submit

                mViewModel.locationTest.postValue(CheckState.NoAction)
            } else {
                mViewModel.locationTest.postValue(CheckState.Fail)
                mViewModel.chargeError.postValue(
                    ChargeError(
                        "问题解决后，刷新重新校验",
                        "手机定位未开启", "重新检查"
                    )
                )
                return@submit
            }

            // Only one permission is tested per run: the Bluetooth runtime permission when
            // isAndroid12 is true, the location permission otherwise.
            if (isAndroid12()) {
                mViewModel.bluetoothPermission.postValue(CheckState.Checking)
                SystemClock.sleep(1000)
                if (mViewModel.CheckFail()) return@submit
                // The activity itself is passed as the context for this permission query.
                if (haveBluetoothPermission(this@RemoteCheckActivity)) {
                    mViewModel.bluetoothPermission.postValue(CheckState.Success)
                    SystemClock.sleep(1000)
                    if (mViewModel.CheckFail()) return@submit
                    mViewModel.bluetoothPermission.postValue(CheckState.NoAction)
                } else {
                    mViewModel.bluetoothPermission.postValue(CheckState.Fail)
                    mViewModel.chargeError.postValue(
                        ChargeError(
                            "问题解决后，刷新重新校验",
                            "未授予app蓝牙权限", "重新检查"
                        )
                    )
                    return@submit
                }
            } else {
                mViewModel.locationPermission.postValue(CheckState.Checking)
                SystemClock.sleep(1000)
                if (mViewModel.CheckFail()) return@submit
                // Reached only when isAndroid12 is false. A denial stops the run here with the
                // location permission message.
                if (checkLocationPermission(context)) {
                    mViewModel.locationPermission.postValue(CheckState.Success)
                    SystemClock.sleep(1000)
                    if (mViewModel.CheckFail()) return@submit
                    mViewModel.locationPermission.postValue(CheckState.NoAction)
                } else {
                    mViewModel.locationPermission.postValue(CheckState.Fail)
                    mViewModel.chargeError.postValue(
                        ChargeError(
                            "问题解决后，刷新重新校验",
                            "未授予app定位权限", "重新检查"
                        )
                    )
                    return@submit
                }
            }

            // Reached only after all earlier steps have passed.
            mViewModel.whetherBindTest.postValue(CheckState.Checking)
            SystemClock.sleep(1000)
            if (mViewModel.CheckFail()) return@submit
            // The bind test only checks that a controller MAC is stored. Both null and empty count
            // as not bound.
            if (BluetoothUtils.getControllerMac()
                    .isNullOrEmpty()
            ) {
                mViewModel.whetherBindTest.postValue(CheckState.Fail)

                mViewModel.chargeError.postValue(
                    ChargeError(
                        "问题解决后，刷新重新校验！",
                        "体外设备未绑定", "重新检查"
                    )
                )
                return@submit
            }
            mViewModel.whetherBindTest.postValue(CheckState.Success)
            // No NoAction follows, so the bind row keeps showing Success. This pause only delays
            // the thread's return.
            SystemClock.sleep(1000)

        }

    }
    /**
     * Requests the service order number for the current patient and the stored remote doctor.
     * Every outcome, success or any of the three error callbacks, ends in setNetWorkCheckSuccess,
     * so the network row gets its green styling even when no order number arrives.
     */
    private fun getOrderSn_2() {
        val map: MutableMap<String, Any> = ParamMap()
        map["patient_id"] = userId
        // The doctor id comes from the remote doctor bean kept by UserUtils.
        map["doctor_id"] = UserUtils.getRemoteDoctorBean().doctor_id
        Ant.fly(context, apiService.getServiceSn(map),
            object : Callback<RemoteOrderSn>() {
                override fun onSuccess(data: RemoteOrderSn?) {
                    // A null response or an empty order_sn leaves orderSn unchanged, so a value
                    // stored by an earlier call is kept.
                    if (data?.order_sn.isNullOrEmpty()) {
                    } else {
                        // The !! is reached only when the null-or-empty test above failed, which
                        // means data and order_sn are non-null.
                        orderSn = data!!.order_sn.toString()
                    }
                    setNetWorkCheckSuccess()
                }

                override fun onNetError(): Boolean {
                    setNetWorkCheckSuccess()
                    return true
                }

                override fun onAppError(response: HttpResponse<RemoteOrderSn>?): Boolean {
                    setNetWorkCheckSuccess()
                    return true
                }

                override fun onError(throwable: Throwable?): Boolean {
                    setNetWorkCheckSuccess()
                    return true
                }
            })
    }
    /**
     * Looks the ids up from the activity root rather than inside networkCl. Several rows share
     * these ids, and findViewById returns the first match in the view tree, so this relies on the
     * network row coming first in the layout.
     */
    private fun setNetWorkCheckSuccess(){
        val whiteBg = findViewById<ConstraintLayout>(R.id.normalCl)
        val typeImg = findViewById<ImageView>(R.id.typeImg)
        val typeTv = findViewById<TextView>(R.id.typeTv)
        val typeStatusName = findViewById<TextView>(R.id.typeStatusName)
        val typeStatusImg = findViewById<ImageView>(R.id.typeStatusImg)
        val typeProgressBar = findViewById<ProgressBar>(R.id.typeProgressBar)
        val errorCl =
            findViewById<ConstraintLayout>(R.id.errorCl)
        whiteBg.setBackgroundColor(Color.parseColor("#F4FFFD"))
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
        // Sets networkCl visible even if startCheck has already moved the row to NoAction.
        findViewById<View>(R.id.networkCl).visibility = View.VISIBLE
    }

    /**
     * There are three cases. A failure reported by CheckFail leaves at once. A run with no error
     * shown asks for confirmation. When an error is shown but CheckFail is false, back does
     * nothing.
     */
    override fun onBackPressed() {
        if (mViewModel.CheckFail()) {
            finish()
        } else if (mViewModel.chargeError.value == null) {
            val dialog = AlertDialog.showDialog(
                context,
                "正在自检，返回将中断检查，是否返回"
            )
            // Set while the dialog is open, so a focus loss does not stop the run and a bind
            // Success does not navigate underneath the dialog.
            canBack = true
            dialog.setOnOkListener {
                // Disconnects only when both the CommandService instance and its bluetoothService
                // exist.
                if (CommandService.instance != null && CommandService.instance.bluetoothService != null) {
                    CommandService.instance.bluetoothService.disconnect(3)
                }
                finish()
                return@setOnOkListener true
            }
            // Cancelling restores normal behaviour. If the bind step passed while the dialog was
            // open, canBack suppressed its navigation, and that navigation happens here instead.
            dialog.setOnCancelListener {
                canBack = false
                if (mViewModel.whetherBindTest.value == CheckState.Success) {
                    val intent = Intent(context, RemoteWaitingRoomNewActivity::class.java)
                    intent.putExtra("have_sign", haveSign)
                    intent.putExtra("order_sn", orderSn)
                    context.startActivity(intent)
                    finish()
                }
            }
        }
    }
    private fun postLog(event: String) {
        // Records a Bluetooth communication event tagged with the given name in the log store.
        LogStorePrinter.getInstance().putEvent("蓝牙通信-$event", 3, "V4RemoteProgram")
    }

    override fun onDestroy() {
        // shutdownNow interrupts the running task, but SystemClock.sleep does not end on an
        // interrupt. A run in progress keeps going until its next CheckFail return, a failed test
        // or its end.
        mChangeExecutor.shutdownNow()
        super.onDestroy()
    }

}
