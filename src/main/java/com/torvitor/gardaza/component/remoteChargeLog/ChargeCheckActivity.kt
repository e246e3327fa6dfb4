/*
 * Runs a fixed chain of device checks and shows one status card per step before it opens the
 * charge collection page or the ECG preparation page. startCheck resets ChargeViewModel and posts
 * a CheckStates value for each step into that view model's LiveData fields. The first failing step
 * also posts a ChargeError and ends the run. The observers registered in initObserver turn every
 * state change into card text, icons and a fix button. The last step connects the controller on
 * its own thread, and a success opens the next page unless the back dialog is open. The stored
 * "KEY_IS_ECG_LOG" flag picks the ECG route or the charge route throughout, and mCheckRun drops
 * results from any run that a newer check has replaced.
 */
package com.torvitor.gardaza.component.remoteChargeLog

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
import androidx.lifecycle.LifecycleOwner
import com.torvitor.brasavel.bluetooth.BluetoothState
import com.torvitor.brasavel.bluetooth.CommandService
import com.torvitor.base_common.utils.NetworkUtils
import com.torvitor.base_common.utils.SpTools
import com.torvitor.base_common.utils.SystemTools
import com.torvitor.common.view.AlertDialog
import com.torvitor.pins_android_log.logFile.LogStorePrinter
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.common.VideoPlayNewActivity
import com.torvitor.gardaza.component.person.setting.PermissionManagementActivity
import com.torvitor.gardaza.component.remoteDataECG.ECGPrepareLastActivity
import com.torvitor.gardaza.component.remoteDataECG.PlusDetailActivity
import com.torvitor.gardaza.component.remoteProgram.BindOldControllerActivity0
import com.torvitor.gardaza.component.remoteUpdate.UpdateDetailActivity
import com.torvitor.gardaza.utils.BluetoothUtils
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.haveBluetoothPermission
import com.torvitor.gardaza.utils.checkLocationPermission
import com.torvitor.gardaza.utils.isAndroid12
import com.torvitor.gardaza.utils.ThreadUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.pins_android_log.config.LogConst
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Step states live in ChargeViewModel, while canBack, mOk300 and mCheckRun stay on the activity
 * and are read from both the main thread and worker threads.
 */
class ChargeCheckActivity : BaseActivity() {

    companion object {
        /**
         * Log helper for callers outside the activity. Inside this class a one-String call to
         * postLog resolves to the private instance method, because Kotlin ranks the class's own
         * receiver above its companion.
         */
        fun postLog(event: String) {
            // Picks the ECG or charge log category from the same stored flag that picks the route
            // after a successful check; a missing key reads as false, giving "ChargeDataCollect".
            val logType = if (SpTools.getBoolean("KEY_IS_ECG_LOG", false))
                "ECGDataCollect"
            else
                "ChargeDataCollect"
            // Level 3 is passed here as a plain number, while the instance postLog passes
            // LogConst.warning.
            LogStorePrinter.getInstance().putEvent(event, 3, logType)
        }
    }

    /**
     * Holds one LiveData per check step plus chargeError. viewModels() scopes it to this activity,
     * so it outlives configuration changes, and startCheck resets it at the start of every run.
     */
    private val mViewModel: ChargeViewModel by viewModels()

    /**
     * True only while the back confirmation dialog is open. startCheck and the dialog's cancel
     * path clear it. The tryBindTest observer reads it to skip the automatic jump to the next page
     * when the connection succeeds behind the dialog.
     */
    var canBack = false
    @Volatile
    var mOk300 = false // 用来标记300是否连接成功
    /**
     * Run generation. startCheck increments it on the main thread and captures the new value. The
     * delayed check block and the connection thread compare that value with the current one and
     * return without posting if a later run has started. Example: a recheck tap during run 1 makes
     * it 2, so run 1's late connect result is dropped.
     */
    @Volatile
    private var mCheckRun = 0
    override fun getLayoutId() = R.layout.activity_charge_check

    /**
     * Created with the no-argument constructor while the activity is being built on the main
     * thread, so it is bound to the main looper and the delayed check block runs on the UI thread.
     */
    val mHandler = Handler()
    /**
     * A single worker thread, so submitted runs start in order. Each task only posts the network
     * Checking state and schedules the real checks on mHandler; onDestroy shuts it down.
     */
    val mChangeExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Wires the banner's recheck and contact actions, starts the first run, sets the title and
     * back arrow, and then registers the observers. The order costs nothing: postValue delivers on
     * the main thread after build returns, and LiveData gives an observer the latest value once it
     * becomes active.
     */
    override fun build() {
        //顶部实时检查
        val mCheckTop = findViewById<View>(R.id.mCheckTop)
        // Inside apply, findViewById and context belong to the banner view, so these lookups
        // search only that view's subtree.
        mCheckTop.apply {
            val checkFailedCl = findViewById<ConstraintLayout>(R.id.checkFailedCl)
            val recheckBt = findViewById<ImageView>(R.id.recheckBt)
            val contactTv = findViewById<TextView>(R.id.contactTv)
            // The failed panel and the refresh icon both restart the whole sequence from the
            // network step; a run never resumes from the step that failed.
            checkFailedCl.setOnClickListener {
                startCheck()
            }
            recheckBt.setOnClickListener {
                startCheck()
            }
            // The contact link asks for confirmation first and then opens the dialer with the
            // service number filled in. ACTION_DIAL only fills in the number; it does not place
            // the call.
            contactTv.setOnClickListener {
                AlertDialog.showDialog(
                    this@ChargeCheckActivity,
                    "是否拨打电话联系客服？",
                    {
                        val intent = Intent(
                            Intent.ACTION_DIAL,
                            Uri.parse("tel:" + "400-000-0000")
                        )
                        // startActivity throws ActivityNotFoundException when no app handles
                        // ACTION_DIAL, for example on a device without telephony; the catch shows
                        // a toast instead of crashing.
                        try {
                            context?.startActivity(intent)
                        } catch (exception: Exception) {
                            UiUtils.showToast(context, "无法拨打电话")
                        }
                        true
                    },
                    true
                )
            }
        }

        // Screen entry, the recheck taps and a new intent all run through startCheck, which resets
        // every card before posting new states.
        startCheck()
        setTitle("设备校验")
        setTitleBack {
            onBackPressed()
        }
        initObserver()
    }

    /**
     * When the existing instance receives a new launch intent, setIntent replaces the stored
     * intent so later getIntent calls see it. The check then restarts with a new run number, which
     * silences any run still in flight.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        startCheck()
    }

    /**
     * Runs the checks in fixed order: network, Bluetooth switched on, location switched on, then
     * the Bluetooth permission on Android 12 and above or the location permission below it, then
     * binding and connection. The first failure posts a ChargeError and stops the run, and later
     * steps keep the state set by resetTestState. Each call submits a new run, and runs already
     * started stop reporting once a newer run has begun.
     */
    private fun startCheck() {
        // 重置所有检查状态
        mViewModel.resetTestState()
        // Cleared so that a successful connection in this run can open the next page
        // automatically.
        canBack = false
        // Cleared before the run so that a success from an earlier connection is not carried into
        // this run's "isOk300" extra.
        mOk300 = false
        // Captured in a local so the lambdas below compare this run's number against the field,
        // which later runs may have changed.
        val run = ++mCheckRun

        // 根据安卓12显示/隐藏位置权限卡片和蓝牙权限卡片
        if (isAndroid12()) {
            // Only one permission card is visible. Android 12 and above show the Bluetooth
            // permission card and older versions show the location permission card, matching the
            // branch the sequence takes below.
            findViewById<View>(R.id.locationPermissionCl).visibility = View.GONE
            findViewById<View>(R.id.bluetoothPermissionCl).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.locationPermissionCl).visibility = View.VISIBLE
            findViewById<View>(R.id.bluetoothPermissionCl).visibility = View.GONE
        }

        //开始检查
        mChangeExecutor.submit {
            // 网络环境检测
            mViewModel.networkTest.postValue(CheckStates.Checking)
            // The network card's Checking state was posted before this 500 ms delay, so only that
            // card shows progress while the run waits. After the delay every step runs in one pass
            // on the main thread, because mHandler is bound to the main looper.
            mHandler.postDelayed({
                // Drops the whole block if a recheck or a new intent started another run during
                // the delay.
                if (run != mCheckRun) return@postDelayed
                // A missing network ends the run with its own message, and the network card's Fail
                // observer writes a log line.
                if (NetworkUtils.isNetworkConnected(context)) {
                    mViewModel.networkTest.postValue(CheckStates.Success)
                } else {
                    mViewModel.chargeError.postValue(
                        ChargeError("问题解决后，刷新重新校验", "手机网络未连接", "重新检查")
                    )
                    mViewModel.networkTest.postValue(CheckStates.Fail)
                    return@postDelayed
                }

                // 蓝牙开启检测
                mViewModel.bluetoothTest.postValue(CheckStates.Checking)
                // The Bluetooth switch is checked before any permission. With Bluetooth off, the
                // permission card keeps its reset state even when the permission is also missing.
                if (BluetoothUtils.isBluetoothEnabled(context)) {
                    mViewModel.bluetoothTest.postValue(CheckStates.Success)
                } else {
                    mViewModel.chargeError.postValue(
                        ChargeError("问题解决后，刷新重新校验", "手机蓝牙未开启", "重新检查")
                    )
                    mViewModel.bluetoothTest.postValue(CheckStates.Fail)
                    return@postDelayed
                }

                // 手机开启位置检测
                mViewModel.locationTest.postValue(CheckStates.Checking)
                // Location services must be on for every Android version, even though Android 12
                // and above go on to check only the Bluetooth permission afterwards.
                if (SystemTools.isLocationOpen(context)) {
                    mViewModel.locationTest.postValue(CheckStates.Success)
                } else {
                    mViewModel.locationTest.postValue(CheckStates.Fail)
                    mViewModel.chargeError.postValue(
                        ChargeError("问题解决后，刷新重新校验", "手机定位未开启", "重新检查")
                    )
                    return@postDelayed
                }

                // 安卓12蓝牙权限检测
                if (isAndroid12()) {
                    // 手机蓝牙权限检测
                    mViewModel.bluetoothPermission.postValue(CheckStates.Checking)
                    // This helper receives the activity itself, while the other checks receive the
                    // context value. This card's Fail observer writes no log line, unlike the
                    // network, Bluetooth, location, binding and connection cards.
                    if (haveBluetoothPermission(this@ChargeCheckActivity)) {
                        // 更新蓝牙权限为成功状态
                        mViewModel.bluetoothPermission.postValue(CheckStates.Success)
                    } else {
                        mViewModel.bluetoothPermission.postValue(CheckStates.Fail)
                        mViewModel.chargeError.postValue(
                            ChargeError("问题解决后，刷新重新校验", "未授予app蓝牙权限", "重新检查")
                        )
                        return@postDelayed
                    }
                } else {// 安卓12以下位置权限检测
                    // 手机位置权限检测
                    mViewModel.locationPermission.postValue(CheckStates.Checking)
                    // Below Android 12 the location permission takes the place of the Bluetooth
                    // permission step, and the hidden Bluetooth permission card keeps its reset
                    // state.
                    if (checkLocationPermission(context)) {
                        // 更新位置权限为成功状态
                        mViewModel.locationPermission.postValue(CheckStates.Success)
                    } else {
                        mViewModel.locationPermission.postValue(CheckStates.Fail)
                        mViewModel.chargeError.postValue(
                            ChargeError("问题解决后，刷新重新校验", "未授予app定位权限", "重新检查")
                        )
                        return@postDelayed
                    }
                }

                // 体外设备是否绑定
                mViewModel.whetherBindTest.postValue(CheckStates.Checking)
                // The stored controller MAC is the only sign of binding. Null or empty counts as
                // unbound, and any other string passes without being checked against a device.
                val iPadMac = BluetoothUtils.getControllerMac()
                if (iPadMac.isNullOrEmpty()) {
                    mViewModel.whetherBindTest.postValue(CheckStates.Fail)
                    mViewModel.chargeError.postValue(
                        ChargeError("问题解决后，刷新重新校验！", "体外设备未绑定", "重新检查")
                    )
                    return@postDelayed
                } else {
                    mViewModel.whetherBindTest.postValue(CheckStates.Success)
                }

                // 尝试连接体外设备
                mViewModel.tryBindTest.postValue(CheckStates.Checking)
                // The two branches differ only in the Context given to startService, the failure
                // hint text, and the log lines that only the charge branch writes.
                if (SpTools.getBoolean("KEY_IS_ECG_LOG", false)) {
                    // connectPPM blocks, so it runs on its own thread. The delayed block returns
                    // at once, and the connection card stays in Checking until connectPPM returns.
                    ThreadUtils.runOnNewThread {
                        //开启蓝牙服务
                        ComponentUtils.startService(context, CommandService::class.java)
                        // startService creates the service later, so this thread polls every 200
                        // ms until both the service instance and its bluetoothService exist before
                        // it uses them.
                        while (CommandService.instance == null
                            || CommandService.instance.bluetoothService == null
                        ) {
                            ThreadUtils.sleep(200)
                        }
                        val commandService = CommandService.instance
                        // begin is called on every run before connectPPM, including reruns where
                        // the service is already running.
                        commandService.begin()
                        //连接控制器
                        val result = commandService.connectPPM()
                        // Checked only after connectPPM returns, because the connection can take a
                        // long time. A result from a replaced run posts nothing, so the newer
                        // run's cards are left alone.
                        if (run != mCheckRun) return@runOnNewThread
                        // Any result other than CONNECT_SUCCESS counts as a failed connection.
                        if (result == BluetoothState.CONNECT_SUCCESS) {
                            // Written before the Success post, so the tryBindTest observer that
                            // starts the next page from that Success reads true when it builds the
                            // extra.
                            mOk300 = true //标记300连接成功
                            mViewModel.tryBindTest.postValue(CheckStates.Success)
                        } else {
                            mViewModel.tryBindTest.postValue(CheckStates.Fail)
                            mViewModel.chargeError.postValue(
                                ChargeError("问题解决后，刷新重新校验", "体外设备未连接", "重新检查")
                            )
                        }
                    }
                } else {
                    // Charge route: the same sequence as the ECG route, plus a log line for each
                    // outcome and a two-line failure hint.
                    ThreadUtils.runOnNewThread {
                        //开启蓝牙服务
                        ComponentUtils.startService(this, CommandService::class.java)
                        while (CommandService.instance == null
                            || CommandService.instance.bluetoothService == null
                        ) {
                            ThreadUtils.sleep(200)
                        }
                        val commandService = CommandService.instance
                        commandService.begin()
                        //连接控制器
                        val result = commandService.connectPPM()
                        if (run != mCheckRun) return@runOnNewThread
                        if (result == BluetoothState.CONNECT_SUCCESS) {
                            // Goes to the private postLog, which prefixes the page name; the
                            // connection card's Fail observer adds a second line when the card
                            // turns Fail.
                            postLog("控制器连接成功")
                            mOk300 = true //标记300连接成功
                            mViewModel.tryBindTest.postValue(CheckStates.Success)
                        } else {
                            postLog("控制器连接失败")
                            mViewModel.tryBindTest.postValue(CheckStates.Fail)
                            mViewModel.chargeError.postValue(
                                ChargeError("按照提示信息解决所有问题后\n重新开始检查！", "体外设备未连接", "重新检查")
                            )
                        }
                    }
                }
            }, 500) // 延时后开始检查
        }
    }

    /**
     * Back has two outcomes. After any failure it goes straight to the detail page for the current
     * route; otherwise it asks before interrupting a check in progress. super.onBackPressed is not
     * called, so leaving works only by starting another activity.
     */
    override fun onBackPressed() {
        // The value is read on the main thread, so an error that has been posted but not yet
        // dispatched still reads as the older value.
        if (mViewModel.chargeError.value != null) {// 发生过检测异常时直接返回详情页
            if (SpTools.getBoolean("KEY_IS_ECG_LOG", false)) {
                startActivity(Intent(context, PlusDetailActivity::class.java))
            } else {
                startActivity(Intent(context, UpdateDetailActivity::class.java))
            }
        } else {
            val alertD = AlertDialog.showDialog(
                context,
                "正在自检，返回将中断检查，是否返回"
            )
            // Set while the dialog is open, so a connection that succeeds in the meantime does not
            // jump to the next page behind the dialog.
            canBack = true
            // Confirming closes the controller connection, but only when both the service and its
            // Bluetooth service exist. It then opens the detail page for the current route.
            alertD.setOnOkShowCancelListener {
                if (CommandService.instance != null && CommandService.instance.bluetoothService != null) {
                    CommandService.instance.closePPM()
                }
                if (SpTools.getBoolean("KEY_IS_ECG_LOG", false)) {
                    startActivity(Intent(context, PlusDetailActivity::class.java))
                } else {
                    startActivity(Intent(context, UpdateDetailActivity::class.java))
                }
                true
            }
            // Cancelling resumes the screen. If every step passed while the dialog was open, the
            // automatic jump was skipped, so it happens here with the same route choice and
            // "isOk300" extra that the connection card's observer uses.
            alertD.setOnCancelListener({
                // Cleared first so that any later Success delivered to the connection card's
                // observer opens the next page again.
                canBack = false
                if (mViewModel.checkSuccess()) {
                    if (SpTools.getBoolean("KEY_IS_ECG_LOG", false)) {
                        val intent = Intent(context, ECGPrepareLastActivity::class.java)
                        intent.putExtra("isOk300", mOk300)
                        startActivity(intent)
                    } else {
                        val intent = Intent(context, ChargeCollectActivity::class.java)
                        intent.putExtra("isOk300", mOk300)
                        startActivity(intent)
                    }
                }
            })
            alertD.showCancelButton(true)
        }
    }

    /**
     * Page-level logger used by the card observers and the charge connection thread. It prefixes
     * each event with the page name and files it as a warning in the IpgDiagnostics category,
     * whatever route is active.
     */
    private fun postLog(event: String) {
        LogStorePrinter.getInstance().putEvent("充电检查页-$event", LogConst.warning, "IpgDiagnostics")
    }

    /**
     * Each step card is a separate view with the same child IDs, so every observer looks up the
     * children inside its own card through apply. NoAction shows the step name in muted 15 dip
     * text with no status. Checking enlarges the text to 19 dip and shows the progress bar.
     * Success adds a positive label and tick. Fail adds a negative label and the error panel with
     * a tip and a fix button.
     */
    private fun initObserver() {
        // A null error shows the checking panel with the in-progress contact prefix. A non-null
        // error shows the failed panel, switches the prefix to the unresolved wording and puts the
        // error's message into the small tip text.
        mViewModel.chargeError.observe(this as LifecycleOwner) {
            findViewById<View>(R.id.mCheckTop).apply {
                val checkFailedCl = findViewById<ConstraintLayout>(R.id.checkFailedCl)
                val checkingCl = findViewById<ConstraintLayout>(R.id.checkingCl)
                val contactServer1Tv = findViewById<TextView>(R.id.contactServer1Tv)
                val smallTipTv = findViewById<TextView>(R.id.smallTipTv)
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
        }
        // Network card. The label text differs between NoAction and the other states, while the
        // Bluetooth and location cards keep one label.
        mViewModel.networkTest.observe(this) {
            findViewById<View>(R.id.networkCl).apply {
                val normalCl = findViewById<ConstraintLayout>(R.id.normalCl)
                val typeImg = findViewById<ImageView>(R.id.typeImg)
                val typeTv = findViewById<TextView>(R.id.typeTv)
                val typeStatusName = findViewById<TextView>(R.id.typeStatusName)
                val typeStatusImg = findViewById<ImageView>(R.id.typeStatusImg)
                val typeProgressBar = findViewById<ProgressBar>(R.id.typeProgressBar)
                val errorCl = findViewById<ConstraintLayout>(R.id.errorCl)
                val typeTipTv = findViewById<TextView>(R.id.typeTipTv)
                val typeFixTv = findViewById<TextView>(R.id.typeFixTv)
                if (it == CheckStates.NoAction) {
                    normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                    typeImg.setImageResource(R.drawable.ic_no_check_network)
                    typeTv.text = "网络环境是否正常"
                    typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    typeTv.setTextColor(Color.parseColor("#919499"))
                    typeStatusName.visibility = View.INVISIBLE
                    typeStatusImg.visibility = View.INVISIBLE
                    typeProgressBar.visibility = View.INVISIBLE
                    errorCl.visibility = View.GONE
                } else if (it == CheckStates.Checking) {
                    normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                    typeImg.setImageResource(R.drawable.ic_no_check_network)
                    typeTv.text = "网络环境检测"
                    typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f)
                    typeTv.setTextColor(Color.parseColor("#292F38"))
                    typeStatusName.visibility = View.INVISIBLE
                    typeStatusImg.visibility = View.INVISIBLE
                    typeProgressBar.visibility = View.VISIBLE
                    errorCl.visibility = View.GONE
                } else if (it == CheckStates.Success) {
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
                } else if (it == CheckStates.Fail) {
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
                    // With a SIM card present, the fix opens the mobile data roaming settings;
                    // otherwise it opens the Wi-Fi settings.
                    typeFixTv.setOnClickListener {
                        if (NetworkUtils.ishasSimCard(context)) {
                            startActivity(Intent(Settings.ACTION_DATA_ROAMING_SETTINGS))
                        } else {
                            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                        }
                    }
                    // One log line is written for each Fail delivered to this card.
                    postLog("网络环境检查失败")
                }
            }
        }
        // Bluetooth switch card. Its fix button opens the system Bluetooth settings, and the user
        // then reruns the check from the banner.
        mViewModel.bluetoothTest.observe(this) {
            findViewById<View>(R.id.bluetoothCl).apply {
                val normalCl = findViewById<ConstraintLayout>(R.id.normalCl)
                val typeImg = findViewById<ImageView>(R.id.typeImg)
                val typeTv = findViewById<TextView>(R.id.typeTv)
                val typeStatusName = findViewById<TextView>(R.id.typeStatusName)
                val typeStatusImg = findViewById<ImageView>(R.id.typeStatusImg)
                val typeProgressBar = findViewById<ProgressBar>(R.id.typeProgressBar)
                val errorCl = findViewById<ConstraintLayout>(R.id.errorCl)
                val typeTipTv = findViewById<TextView>(R.id.typeTipTv)
                val typeFixTv = findViewById<TextView>(R.id.typeFixTv)
                if (it == CheckStates.NoAction) {
                    normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                    typeImg.setImageResource(R.drawable.ic_no_check_bluetooth)
                    typeTv.text = "蓝牙模块是否开启"
                    typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    typeTv.setTextColor(Color.parseColor("#919499"))
                    typeStatusName.visibility = View.INVISIBLE
                    typeStatusImg.visibility = View.INVISIBLE
                    typeProgressBar.visibility = View.INVISIBLE
                    errorCl.visibility = View.GONE
                } else if (it == CheckStates.Checking) {
                    normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                    typeImg.setImageResource(R.drawable.ic_no_check_bluetooth)
                    typeTv.text = "蓝牙模块是否开启"
                    typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f)
                    typeTv.setTextColor(Color.parseColor("#292F38"))
                    typeStatusName.visibility = View.INVISIBLE
                    typeStatusImg.visibility = View.INVISIBLE
                    typeProgressBar.visibility = View.VISIBLE
                    errorCl.visibility = View.GONE
                } else if (it == CheckStates.Success) {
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
                } else if (it == CheckStates.Fail) {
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
                    postLog("蓝牙检查失败")
                }
            }
        }
        // Location switch card. Its fix button opens the system location source settings.
        mViewModel.locationTest.observe(this) {
            findViewById<View>(R.id.locationCl).apply {
                val normalCl = findViewById<ConstraintLayout>(R.id.normalCl)
                val typeImg = findViewById<ImageView>(R.id.typeImg)
                val typeTv = findViewById<TextView>(R.id.typeTv)
                val typeStatusName = findViewById<TextView>(R.id.typeStatusName)
                val typeStatusImg = findViewById<ImageView>(R.id.typeStatusImg)
                val typeProgressBar = findViewById<ProgressBar>(R.id.typeProgressBar)
                val errorCl = findViewById<ConstraintLayout>(R.id.errorCl)
                val typeTipTv = findViewById<TextView>(R.id.typeTipTv)
                val typeFixTv = findViewById<TextView>(R.id.typeFixTv)
                if (it == CheckStates.NoAction) {
                    normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                    typeImg.setImageResource(R.drawable.ic_no_check_location)
                    typeTv.text = "手机定位是否开启"
                    typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    typeTv.setTextColor(Color.parseColor("#919499"))
                    typeStatusName.visibility = View.INVISIBLE
                    typeStatusImg.visibility = View.INVISIBLE
                    typeProgressBar.visibility = View.INVISIBLE
                    errorCl.visibility = View.GONE
                } else if (it == CheckStates.Checking) {
                    normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                    typeImg.setImageResource(R.drawable.ic_no_check_location)
                    typeTv.text = "手机定位是否开启"
                    typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f)
                    typeTv.setTextColor(Color.parseColor("#292F38"))
                    typeStatusName.visibility = View.INVISIBLE
                    typeStatusImg.visibility = View.INVISIBLE
                    typeProgressBar.visibility = View.VISIBLE
                    errorCl.visibility = View.GONE
                } else if (it == CheckStates.Success) {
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
                } else if (it == CheckStates.Fail) {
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
                    postLog("定位功能检查失败")
                }
            }
        }
        // Location permission card, shown only below Android 12. Its fix button opens the in-app
        // permission management page rather than a system screen, and its Fail branch writes no
        // log line.
        mViewModel.locationPermission.observe(this) {
            findViewById<View>(R.id.locationPermissionCl).apply {
                val normalCl = findViewById<ConstraintLayout>(R.id.normalCl)
                val typeImg = findViewById<ImageView>(R.id.typeImg)
                val typeTv = findViewById<TextView>(R.id.typeTv)
                val typeStatusName = findViewById<TextView>(R.id.typeStatusName)
                val typeStatusImg = findViewById<ImageView>(R.id.typeStatusImg)
                val typeProgressBar = findViewById<ProgressBar>(R.id.typeProgressBar)
                val errorCl = findViewById<ConstraintLayout>(R.id.errorCl)
                val typeTipTv = findViewById<TextView>(R.id.typeTipTv)
                val typeFixTv = findViewById<TextView>(R.id.typeFixTv)
                if (it == CheckStates.NoAction) {
                    normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                    typeImg.setImageResource(R.drawable.ic_will_check_location_permission)
                    typeTv.text = "是否同意授予APP定位权限"
                    typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    typeTv.setTextColor(Color.parseColor("#919499"))
                    typeStatusName.visibility = View.INVISIBLE
                    typeStatusImg.visibility = View.INVISIBLE
                    typeProgressBar.visibility = View.INVISIBLE
                    errorCl.visibility = View.GONE
                } else if (it == CheckStates.Checking) {
                    normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                    typeImg.setImageResource(R.drawable.ic_will_check_location_permission)
                    typeTv.text = "是否同意授予APP定位权限"
                    typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f)
                    typeTv.setTextColor(Color.parseColor("#292F38"))
                    typeStatusName.visibility = View.INVISIBLE
                    typeStatusImg.visibility = View.INVISIBLE
                    typeProgressBar.visibility = View.VISIBLE
                    errorCl.visibility = View.GONE
                } else if (it == CheckStates.Success) {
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
                } else if (it == CheckStates.Fail) {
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
                                this@ChargeCheckActivity,
                                PermissionManagementActivity::class.java
                            )
                        )
                    }
                }
            }
        }
        // Bluetooth permission card, shown only on Android 12 and above. It reuses the location
        // permission icons and the same fix target as the location permission card; only the texts
        // differ.
        mViewModel.bluetoothPermission.observe(this) {
            findViewById<View>(R.id.bluetoothPermissionCl).apply {
                val normalCl = findViewById<ConstraintLayout>(R.id.normalCl)
                val typeImg = findViewById<ImageView>(R.id.typeImg)
                val typeTv = findViewById<TextView>(R.id.typeTv)
                val typeStatusName = findViewById<TextView>(R.id.typeStatusName)
                val typeStatusImg = findViewById<ImageView>(R.id.typeStatusImg)
                val typeProgressBar = findViewById<ProgressBar>(R.id.typeProgressBar)
                val errorCl = findViewById<ConstraintLayout>(R.id.errorCl)
                val typeTipTv = findViewById<TextView>(R.id.typeTipTv)
                val typeFixTv = findViewById<TextView>(R.id.typeFixTv)
                if (it == CheckStates.NoAction) {
                    normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                    typeImg.setImageResource(R.drawable.ic_will_check_location_permission)
                    typeTv.text = "是否同意授予APP蓝牙权限"
                    typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    typeTv.setTextColor(Color.parseColor("#919499"))
                    typeStatusName.visibility = View.INVISIBLE
                    typeStatusImg.visibility = View.INVISIBLE
                    typeProgressBar.visibility = View.INVISIBLE
                    errorCl.visibility = View.GONE
                } else if (it == CheckStates.Checking) {
                    normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                    typeImg.setImageResource(R.drawable.ic_will_check_location_permission)
                    typeTv.text = "是否同意授予APP蓝牙权限"
                    typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f)
                    typeTv.setTextColor(Color.parseColor("#292F38"))
                    typeStatusName.visibility = View.INVISIBLE
                    typeStatusImg.visibility = View.INVISIBLE
                    typeProgressBar.visibility = View.VISIBLE
                    errorCl.visibility = View.GONE
                } else if (it == CheckStates.Success) {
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
                } else if (it == CheckStates.Fail) {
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
                                this@ChargeCheckActivity,
                                PermissionManagementActivity::class.java
                            )
                        )
                    }
                }
            }
        }
        // Binding card. It is the only card with an extra view, macAddressTv, which is visible
        // only in the Success state.
        mViewModel.whetherBindTest.observe(this) {
            findViewById<View>(R.id.whetherBindCl).apply {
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
                if (it == CheckStates.NoAction) {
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
                } else if (it == CheckStates.Checking) {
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
                } else if (it == CheckStates.Success) {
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
                    // Shows the stored device name followed by the controller MAC in full-width
                    // brackets. Both are read again at display time rather than taken from the
                    // value the check used.
                    val iPadName = SpTools.getString("KEY_PROGRAMER_NAME")
                    macAddressTv.text = "${iPadName}（${BluetoothUtils.getControllerMac()}）"
                } else if (it == CheckStates.Fail) {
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
                    // Opens the controller binding page; after binding, the user reruns the check
                    // from the banner.
                    typeFixTv.setOnClickListener {
                        ComponentUtils.openActivity(context, BindOldControllerActivity0::class.java)
                    }
                    macAddressTv.visibility = View.GONE
                    postLog("体外设备未绑定")
                }
            }
        }
        // Connection card. Its Success state closes a passing run and starts the next page.
        mViewModel.tryBindTest.observe(this) {
            findViewById<View>(R.id.tryBindCl).apply {
                val normalCl = findViewById<ConstraintLayout>(R.id.normalCl)
                val typeImg = findViewById<ImageView>(R.id.typeImg)
                val typeTv = findViewById<TextView>(R.id.typeTv)
                val typeStatusName = findViewById<TextView>(R.id.typeStatusName)
                val typeStatusImg = findViewById<ImageView>(R.id.typeStatusImg)
                val typeProgressBar = findViewById<ProgressBar>(R.id.typeProgressBar)
                val errorCl = findViewById<ConstraintLayout>(R.id.errorCl)
                val typeTipTv = findViewById<TextView>(R.id.typeTipTv)
                val typeFixTv = findViewById<TextView>(R.id.typeFixTv)
                if (it == CheckStates.NoAction) {
                    normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                    typeImg.setImageResource(R.drawable.ic_no_check_try_bind)
                    typeTv.text = "尝试连接体外设备"
                    typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    typeTv.setTextColor(Color.parseColor("#919499"))
                    typeStatusName.visibility = View.INVISIBLE
                    typeStatusImg.visibility = View.INVISIBLE
                    typeProgressBar.visibility = View.INVISIBLE
                    errorCl.visibility = View.GONE
                } else if (it == CheckStates.Checking) {
                    normalCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                    typeImg.setImageResource(R.drawable.ic_no_check_try_bind)
                    typeTv.text = "尝试连接体外设备"
                    typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f)
                    typeTv.setTextColor(Color.parseColor("#292F38"))
                    typeStatusName.visibility = View.INVISIBLE
                    typeStatusImg.visibility = View.INVISIBLE
                    typeProgressBar.visibility = View.VISIBLE
                    errorCl.visibility = View.GONE
                } else if (it == CheckStates.Success) {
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
                    // Skipped while the back dialog is open; the dialog's cancel path then checks
                    // checkSuccess and starts the same page itself.
                    if (!canBack) {
                        if (SpTools.getBoolean("KEY_IS_ECG_LOG", false)) {
                            val intent = Intent(context, ECGPrepareLastActivity::class.java)
                            intent.putExtra("isOk300", mOk300)
                            startActivity(intent)
                        } else {
                            val intent = Intent(context, ChargeCollectActivity::class.java)
                            intent.putExtra("isOk300", mOk300)
                            startActivity(intent)
                        }
                    }
                } else if (it == CheckStates.Fail) {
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
                    // The help video is picked by model number in the stored device name. A name
                    // containing "701" or "732" gets the first path, one containing "802" or "821"
                    // gets the second, and any other name gets the third. For example, a name
                    // containing "C732" matches the first test. The first test also wins when a
                    // name holds numbers from both groups.
                    typeFixTv.setOnClickListener {
                        val path =
                            if (SpTools.getString("KEY_PROGRAMER_NAME")
                                    .contains("701") ||
                                SpTools.getString("KEY_PROGRAMER_NAME")
                                    .contains("732")
                            )
                                "https://res.example/html/description/controller_binding/C701_C732/C701_C732.m3u8"
                            else if (SpTools.getString("KEY_PROGRAMER_NAME")
                                    .contains("802") ||
                                SpTools.getString("KEY_PROGRAMER_NAME")
                                    .contains("821")
                            )
                                "https://res.example/html/description/controller_binding/R802_R821/R802_R821_qita.m3u8"
                            else
                                "https://res.example/html/description/controller_binding/C702_C721/C702_C721.m3u8"

                        // VideoPlayNewActivity receives the chosen stream path as the "path"
                        // extra.
                        val intent = Intent(this@ChargeCheckActivity, VideoPlayNewActivity::class.java)
                        intent.putExtra("path", path)
                        startActivity(intent)
                    }
                    // On the charge route this follows the connection thread's own failure log, so
                    // one failure writes two lines; on the ECG route this is the only line.
                    postLog("尝试连接体外设备失败")
                }
            }
        }
    }

    /**
     * shutdownNow discards submitted runs that have not started yet and interrupts a task that is
     * running. Callbacks already posted to mHandler and the connection threads are separate from
     * the executor.
     */
    override fun onDestroy() {
        mChangeExecutor.shutdownNow()
        super.onDestroy()
    }

}
