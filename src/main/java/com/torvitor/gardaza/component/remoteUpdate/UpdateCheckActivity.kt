/*
 * Runs the update-check screen for a Bluetooth-connected controller: it asks for permissions,
 * connects to the device on a background thread, then builds an update chain for the detected
 * controller type and calls doUpdate on it. Four check rows (connection, device info, download,
 * validation) each redraw from their own CheckState LiveData in UpdateViewModel. A nullable
 * updateError swaps the checking panel for an error panel with a title, message and action button.
 * Both onResume and the retry button go through a permission request into startCheck, which resets
 * the view model and submits one connection task to a single-thread executor that reports back
 * with postValue. The retry button picks its action from the text currently shown on it and on the
 * error title, so the strings put into UpdateError also decide what the next tap does.
 */
package com.torvitor.gardaza.component.remoteUpdate

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.torvitor.brasavel.bluetooth.BluetoothState
import com.torvitor.brasavel.bluetooth.CommandResult
import com.torvitor.brasavel.bluetooth.CommandService
import com.torvitor.brasavel.mq.Singleton
import com.torvitor.common.view.AlertDialog
import com.torvitor.pins_android_log.logFile.LogStorePrinter
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.support.bluetooth.update.chain.UpdateChain
import com.torvitor.gardaza.support.bluetooth.update.chain.UpdateSourceAction
import com.torvitor.gardaza.utils.BluetoothUtils
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.PermissionUtils
import com.torvitor.gardaza.utils.ThreadUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.pins_android_log.config.LogConst
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * The layout comes from getLayoutId, and build wires the views. The screen then reacts only to the
 * view model's LiveData, so any code that posts to the same view model drives this UI.
 */
class UpdateCheckActivity : BaseActivity() {

    /**
     * Scoped to this activity by viewModels(), so the check states outlive a configuration change.
     * Any code sharing this activity-scoped view model writes into the same LiveData.
     */
    val mViewModel: UpdateViewModel by viewModels()
    /**
     * Every startCheck submits one task here. The single thread runs them one after another, so a
     * check started from onResume waits until any earlier check has finished. The update chain's
     * network callbacks submit here too, even after this screen is gone, so it is never shut
     * down; its thread ends after 60 s without work.
     */
    val mUpdateExecutor: ExecutorService = ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, LinkedBlockingQueue())
        .apply { allowCoreThreadTimeOut(true) }

    /**
     * Future of the most recent submitted check. It is null before the first check, and then
     * `mCheckFuture?.isDone == false` is false, so onResume goes ahead.
     */
    private var mCheckFuture: Future<*>? = null


    override fun getLayoutId(): Int = R.layout.activity_update_check


    /**
     * Sets up the static views and click handlers, then registers the LiveData observers last. The
     * observers therefore find every view already in place.
     */
    override fun build() {
        setTitle("检查更新")
        setTitleBack { v: View? ->
            onBackPressed()
        }
        // Glide is bound to this activity's lifecycle, so the looping GIF stops loading when the
        // screen is destroyed.
        Glide.with(context as FragmentActivity).asGif().load(R.drawable.ic_update_loading)
            .into(findViewById<View>(R.id.mLoadingImg) as ImageView)



        val errorLl = findViewById<View>(R.id.mErrorLl)
        // The dialog offers to call support. ACTION_DIAL only opens the dialer with the number
        // filled in, so no call permission is needed.
        findViewById<View>(R.id.mAlertTv2).setOnClickListener { v: View? ->
            AlertDialog.showDialog(this, "是否拨打电话联系客服？", {
                val intent = Intent("android.intent.action.DIAL", Uri.parse("tel:400-555-0100"))
                // startActivity throws when no app can handle the dial intent. Catching it turns
                // that into a toast instead of a crash.
                try {
                    val context = errorLl.context
                    context?.startActivity(intent);
                } catch (e: Exception) {
                    UiUtils.showToast(errorLl.context, "无法拨打电话")
                }
                true
            }, true)
        }
        // There are three branches, chosen by what the error panel shows. Text "好的" comes only
        // from the unsupported-device error and leaves for UpdateDetailActivity. A failed download
        // or validation step, unless the title is "没有可用的更新源", reruns only the update source step.
        // Anything else does a full reset and a new connection check.
        findViewById<View>(R.id.mRetryBt).setOnClickListener { v: View? ->
            if (("好的" == (findViewById<View>(R.id.mRetryBt) as Button).text.toString())) {
                // The PPM link is closed only when both the service singleton and its Bluetooth
                // service exist. The same guard appears in onBackPressed.
                if (CommandService.instance != null && CommandService.instance.bluetoothService != null) {
                    CommandService.instance.closePPM()
                }
                unRegisterReceiver()
                // This screen is not finished here, so it stays on the back stack under the detail
                // screen.
                startActivity(Intent(this, UpdateDetailActivity::class.java))
            } else if (
                "没有可用的更新源" != (findViewById<View>(R.id.mTitleTv) as TextView).text.toString()
                && ((mViewModel.validTest.value == CheckState.Fail || mViewModel.downloadTest.value ==
                        CheckState.Fail))
            ) {
                //错误恢复
                mViewModel.downloadTest.value = CheckState.NoAction
                // Only the two failed package steps go back to NoAction. Connection and
                // device-info rows keep their success state, because the retry reuses the existing
                // connection through UpdateSourceAction.
                mViewModel.validTest.value = CheckState.NoAction
                // Setting updateError to null makes its observer hide the error panel and show the
                // checking rows again.
                mViewModel.updateError.value = null
                //开始
                UpdateSourceAction(this, false).action();
            } else {
                //全部重置
                mViewModel.resetTestState()
                mViewModel.updateError.value = null

                //检查
                val utils = PermissionUtils()
                // The listener gets false when permissions are refused, and then nothing starts.
                // The error panel stays as it is.
                utils.setListener { state: Boolean ->
                    if (!state) return@setListener
                    startCheck()
                }
                // This is the same permission request as onResume, so a full retry and a resume
                // both reach startCheck the same way.
                utils.checkPermission(this, utils.LOCATION_STORAGE)
            }
        }
        initObserver()
    }


    /**
     * Binds each CheckState LiveData to its row. All four rows share the child ids typeImg,
     * typeTv, typeStatusImg and typeProgressBar, so each lookup is made inside its own container.
     * States not matched by the if-chains, including null, leave a row unchanged.
     */
    private fun initObserver() {
        // A null error shows the checking panel. A non-null error shows the error panel filled
        // from its title, message and button. An empty message hides the message line: for
        // example, the unsupported-device error passes "" and shows only its title and the "好的"
        // button.
        mViewModel.updateError.observe(context) { updateError: UpdateError? ->
            if (updateError == null) {
                (findViewById<View>(R.id.mCheckingLl) as LinearLayout).visibility = View.VISIBLE
                findViewById<View>(R.id.mErrorLl).visibility = View.GONE
            } else {
                (findViewById<View>(R.id.mCheckingLl) as LinearLayout).visibility = View.GONE
                findViewById<View>(R.id.mErrorLl).visibility = View.VISIBLE
                (findViewById<View>(R.id.mMessageTv) as TextView).visibility =
                    if (("" == updateError.message)) View.GONE else View.VISIBLE
                val errorLl = findViewById<View>(R.id.mErrorLl);
                (findViewById<View>(R.id.mTitleTv) as TextView).text = updateError.title
                (findViewById<View>(R.id.mMessageTv) as TextView).text = updateError.message
                (findViewById<View>(R.id.mRetryBt) as Button).text = updateError.button

            }
        }
        // Connection row views, fetched once here and captured by the observer below.
        val mConnectCl = findViewById<View>(R.id.mConnectCl)
        val mConnectCl_Img = mConnectCl.findViewById<View>(R.id.typeImg) as ImageView
        val mConnectCl_Tv = mConnectCl.findViewById<View>(R.id.typeTv) as TextView
        val mConnectCl_status = mConnectCl.findViewById<View>(R.id.typeStatusImg) as ImageView
        val mConnectCl_progress = mConnectCl.findViewById<View>(R.id.typeProgressBar) as ProgressBar
        // Row styling per state. NoAction uses grey 15dp text with no icon. Checking uses dark
        // 19dp text and a spinner. Success and Fail use dark 15dp text, a tinted background and a
        // green or red status icon. The other three rows below repeat this mapping with their own
        // images and labels.
        mViewModel.connectionTest.observe(this) { state: CheckState? ->
            if (state == CheckState.NoAction) {
                mConnectCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                mConnectCl_Img.setImageResource(R.drawable.ic_no_check_connection)
                mConnectCl_Tv.setText("连接您的设备")
                mConnectCl_Tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                mConnectCl_Tv.setTextColor(Color.parseColor("#919499"))
                mConnectCl_status.visibility = View.INVISIBLE
                mConnectCl_progress.visibility = View.INVISIBLE
            } else if (state == CheckState.Checking) {
                mConnectCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                mConnectCl_Img.setImageResource(R.drawable.ic_no_check_connection)
                mConnectCl_Tv.setText("连接您的设备")
                mConnectCl_Tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f)
                mConnectCl_Tv.setTextColor(Color.parseColor("#292F38"))
                mConnectCl_status.visibility = View.INVISIBLE
                mConnectCl_progress.visibility = View.VISIBLE
            } else if (state == CheckState.Success) {
                mConnectCl.setBackgroundColor(Color.parseColor("#F4FFFD"))
                mConnectCl_Img.setImageResource(R.drawable.ic_success_connection)
                mConnectCl_Tv.setText("连接您的设备")
                mConnectCl_Tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                mConnectCl_Tv.setTextColor(Color.parseColor("#292F38"))
                mConnectCl_status.visibility = View.VISIBLE
                mConnectCl_status.setImageResource(R.drawable.ic_update_right_green)
                mConnectCl_progress.visibility = View.INVISIBLE
            } else if (state == CheckState.Fail) {
                mConnectCl.setBackgroundColor(Color.parseColor("#FFE8E9"))
                mConnectCl_Img.setImageResource(R.drawable.ic_fail_connection)
                mConnectCl_Tv.setText("连接您的设备")
                mConnectCl_Tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                mConnectCl_Tv.setTextColor(Color.parseColor("#292F38"))
                mConnectCl_status.visibility = View.VISIBLE
                mConnectCl_status.setImageResource(R.drawable.ic_update_right_red)
                mConnectCl_progress.visibility = View.INVISIBLE
            }
        }
        // Device-info row. For controller type 3, startCheck marks this row Success directly.
        val mInfoCl = findViewById<View>(R.id.mInfoCl)
        val mInfoCl_img = mInfoCl.findViewById<View>(R.id.typeImg) as ImageView
        val mInfoCl_Tv = mInfoCl.findViewById<View>(R.id.typeTv) as TextView
        val mInfoCl_status = mInfoCl.findViewById<View>(R.id.typeStatusImg) as ImageView
        val mInfoCl_progress = mInfoCl.findViewById<View>(R.id.typeProgressBar) as ProgressBar
        // Same four-state styling as the connection row, using the info images and the "获取设备信息"
        // label.
        mViewModel.deviceInfoTest.observe(this) { state: CheckState? ->
            if (state == CheckState.NoAction) {
                mInfoCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                mInfoCl_img.setImageResource(R.drawable.ic_no_check_info)
                mInfoCl_Tv.setText("获取设备信息")
                mInfoCl_Tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                mInfoCl_Tv.setTextColor(Color.parseColor("#919499"))
                mInfoCl_status.visibility = View.INVISIBLE
                mInfoCl_progress.visibility = View.INVISIBLE
            } else if (state == CheckState.Checking) {
                mInfoCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                mInfoCl_img.setImageResource(R.drawable.ic_no_check_info)
                mInfoCl_Tv.setText("获取设备信息")
                mInfoCl_Tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f)
                mInfoCl_Tv.setTextColor(Color.parseColor("#292F38"))
                mInfoCl_status.visibility = View.INVISIBLE
                mInfoCl_progress.visibility = View.VISIBLE
            } else if (state == CheckState.Success) {
                mInfoCl.setBackgroundColor(Color.parseColor("#F4FFFD"))
                mInfoCl_img.setImageResource(R.drawable.ic_success_info)
                mInfoCl_Tv.setText("获取设备信息")
                mInfoCl_Tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                mInfoCl_Tv.setTextColor(Color.parseColor("#292F38"))
                mInfoCl_status.visibility = View.VISIBLE
                mInfoCl_status.setImageResource(R.drawable.ic_update_right_green)
                mInfoCl_progress.visibility = View.INVISIBLE
            } else if (state == CheckState.Fail) {
                mInfoCl.setBackgroundColor(Color.parseColor("#FFE8E9"))
                mInfoCl_img.setImageResource(R.drawable.ic_fail_info)
                mInfoCl_Tv.setText("获取设备信息")
                mInfoCl_Tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                mInfoCl_Tv.setTextColor(Color.parseColor("#292F38"))
                mInfoCl_status.visibility = View.VISIBLE
                mInfoCl_status.setImageResource(R.drawable.ic_update_right_red)
                mInfoCl_progress.visibility = View.INVISIBLE
            }
        }
        // Download row. The retry button checks this row's Fail state to decide on a partial
        // retry.
        val mDownloadCl = findViewById<View>(R.id.mDownloadCl)
        val mDownloadCl_img = mDownloadCl.findViewById<View>(R.id.typeImg) as ImageView
        val mDownloadCl_Tv = mDownloadCl.findViewById<View>(R.id.typeTv) as TextView
        val mDownloadCl_status = mDownloadCl.findViewById<View>(R.id.typeStatusImg) as ImageView
        val mDownloadCl_progress = mDownloadCl.findViewById<View>(R.id.typeProgressBar) as ProgressBar
        // Same four-state styling, using the download images and the "下载更新包" label.
        mViewModel.downloadTest.observe(this) { state: CheckState? ->
            if (state == CheckState.NoAction) {
                mDownloadCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                mDownloadCl_img.setImageResource(R.drawable.ic_no_check_download)
                mDownloadCl_Tv.setText("下载更新包")
                mDownloadCl_Tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                mDownloadCl_Tv.setTextColor(Color.parseColor("#919499"))
                mDownloadCl_status.visibility = View.INVISIBLE
                mDownloadCl_progress.visibility = View.INVISIBLE
            } else if (state == CheckState.Checking) {
                mDownloadCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                mDownloadCl_img.setImageResource(R.drawable.ic_no_check_download)
                mDownloadCl_Tv.setText("下载更新包")
                mDownloadCl_Tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f)
                mDownloadCl_Tv.setTextColor(Color.parseColor("#292F38"))
                mDownloadCl_status.visibility = View.INVISIBLE
                mDownloadCl_progress.visibility = View.VISIBLE
            } else if (state == CheckState.Success) {
                mDownloadCl.setBackgroundColor(Color.parseColor("#F4FFFD"))
                mDownloadCl_img.setImageResource(R.drawable.ic_success_download)
                mDownloadCl_Tv.setText("下载更新包")
                mDownloadCl_Tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                mDownloadCl_Tv.setTextColor(Color.parseColor("#292F38"))
                mDownloadCl_status.visibility = View.VISIBLE
                mDownloadCl_status.setImageResource(R.drawable.ic_update_right_green)
                mDownloadCl_progress.visibility = View.INVISIBLE
            } else if (state == CheckState.Fail) {
                mDownloadCl.setBackgroundColor(Color.parseColor("#FFE8E9"))
                mDownloadCl_img.setImageResource(R.drawable.ic_fail_download)
                mDownloadCl_Tv.setText("下载更新包")
                mDownloadCl_Tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                mDownloadCl_Tv.setTextColor(Color.parseColor("#292F38"))
                mDownloadCl_status.visibility = View.VISIBLE
                mDownloadCl_status.setImageResource(R.drawable.ic_update_right_red)
                mDownloadCl_progress.visibility = View.INVISIBLE
            }
        }
        // Validation row. A Fail here also makes the retry button take the partial-retry branch.
        val mValidCl = findViewById<View>(R.id.mValidCl)
        val mValidCl_img = mValidCl.findViewById<View>(R.id.typeImg) as ImageView
        val mValidCl_Tv = mValidCl.findViewById<View>(R.id.typeTv) as TextView
        val mValidCl_status = mValidCl.findViewById<View>(R.id.typeStatusImg) as ImageView
        val mValidCl_progress = mValidCl.findViewById<View>(R.id.typeProgressBar) as ProgressBar
        // Same four-state styling, using the validation images and the "校验更新包" label.
        mViewModel.validTest.observe(this) { state: CheckState? ->
            if (state == CheckState.NoAction) {
                mValidCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                mValidCl_img.setImageResource(R.drawable.ic_no_check_valid)
                mValidCl_Tv.setText("校验更新包")
                mValidCl_Tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                mValidCl_Tv.setTextColor(Color.parseColor("#919499"))
                mValidCl_status.visibility = View.INVISIBLE
                mValidCl_progress.visibility = View.INVISIBLE
            } else if (state == CheckState.Checking) {
                mValidCl.setBackgroundColor(Color.parseColor("#FFFFFF"))
                mValidCl_img.setImageResource(R.drawable.ic_no_check_valid)
                mValidCl_Tv.setText("校验更新包")
                mValidCl_Tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f)
                mValidCl_Tv.setTextColor(Color.parseColor("#292F38"))
                mValidCl_status.visibility = View.INVISIBLE
                mValidCl_progress.visibility = View.VISIBLE
            } else if (state == CheckState.Success) {
                mValidCl.setBackgroundColor(Color.parseColor("#F4FFFD"))
                mValidCl_img.setImageResource(R.drawable.ic_success_valid)
                mValidCl_Tv.setText("校验更新包")
                mValidCl_Tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                mValidCl_Tv.setTextColor(Color.parseColor("#292F38"))
                mValidCl_status.visibility = View.VISIBLE
                mValidCl_status.setImageResource(R.drawable.ic_update_right_green)
                mValidCl_progress.visibility = View.INVISIBLE
            } else if (state == CheckState.Fail) {
                mValidCl.setBackgroundColor(Color.parseColor("#FFE8E9"))
                mValidCl_img.setImageResource(R.drawable.ic_fail_valid)
                mValidCl_Tv.setText("校验更新包")
                mValidCl_Tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                mValidCl_Tv.setTextColor(Color.parseColor("#292F38"))
                mValidCl_status.visibility = View.VISIBLE
                mValidCl_status.setImageResource(R.drawable.ic_update_right_red)
                mValidCl_progress.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Also triggered by the title back arrow. super finishes the activity first, then the PPM link
     * is closed and the Bluetooth receiver is unregistered.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (CommandService.instance != null) {
            if (CommandService.instance.bluetoothService != null) {
                CommandService.instance.closePPM()
            }
        }
        unRegisterReceiver()

    }

    /**
     * This runs on every resume, so returning from the permission prompt or from system settings
     * starts a fresh full check, unless a check is still running.
     */
    override fun onResume() {
        super.onResume()
        // Skips while the previous task is still queued or running. Returning from Bluetooth
        // settings mid-connect therefore does not queue a second connection behind the first on
        // the single executor thread.
        if (mCheckFuture?.isDone == false) return
        //检查
        val utils = PermissionUtils()
        utils.setListener { state: Boolean ->
            if (!state) return@setListener
            startCheck()
        }
        utils.checkPermission(this, utils.LOCATION_STORAGE)
    }


    /**
     * Must be called on the main thread, because updateError.value uses LiveData setValue. The
     * background work goes through postValue.
     */
    fun startCheck() {
        // When the Bluetooth check fails, nothing is submitted. The connection row turns red and
        // the error panel offers "重试", which leads to a full retry.
        if (!BluetoothUtils.checkBluetoothStatusUpdate(
                context as Activity,
                "请到系统设置界面打开蓝牙开关，注意只要打开即可，不需要配对；打开手机蓝牙后选择重试重新开始检查更新"
            )
        ) {
            mViewModel.connectionTest.postValue(CheckState.Fail)
            mViewModel.updateError.postValue(
                UpdateError(
                    "设备连接失败",
                    "请确保您的设备处于远程程控模式\n然后尝试重新连接设备", "重试"
                )
            )
            // The trailing 1 here and 2 below tell apart, in the log, two failures that show the
            // same message: Bluetooth off and a failed connection.
            postLog("控制器连接失败：请确保您的设备处于远程程控模式1")

        } else {
            //全部重置
            mViewModel.resetTestState()
            // setValue applies at once, so the error panel is hidden before the background task
            // posts its first state.
            mViewModel.updateError.value = null


            // Runs on the executor thread, so every view model update inside uses postValue and
            // reaches the observers on the main thread.
            mCheckFuture = mUpdateExecutor.submit {
                mViewModel.connectionTest.postValue(CheckState.Checking)
                // The loop polls every 200 ms until both the service singleton and its Bluetooth
                // service exist. While it waits, mCheckFuture is not done, so onResume will not
                // start another check.
                ComponentUtils.startService(this, CommandService::class.java)
                // 等待服务及蓝牙服务就绪
                while (CommandService.instance == null || CommandService.instance
                        .bluetoothService == null
                ) {
                    ThreadUtils.sleep(200)
                }
                // begin() is called before connectPPM(), and connectPPM's returned BluetoothState
                // picks one of three outcomes: connected, handshake refused, or any other failure.
                val commandService = CommandService.instance
                commandService.begin()
                val bluetoothState = commandService.connectPPM()
                if (bluetoothState == BluetoothState.CONNECT_SUCCESS) {
                    // Only controller types 2 and 3 continue into an update chain. Any other value
                    // is reported as not supporting wireless update.
                    when (commandService.bluetoothService.userControllerType) {
                        // Type 2 marks only the connection row Success and leaves device info to
                        // the chain built with the same type. The receiver is unregistered only
                        // after doUpdate is called.
                        2 -> {
                            // 连接成功，300型号
                            postLog("控制器连接成功,型号：USER_CONTROLLER_TYPE_300")
                            // Static flag, true only after a type 2 connection. It stays as last
                            // set when the type is unsupported.
                            mIsOK300 = true
                            mViewModel.connectionTest.postValue(CheckState.Success)
                            //远程检查
                            UpdateChain.buildUpdateChain(2, this)
                                .doUpdate()
                            //注销蓝牙状态监听
                            unRegisterReceiver()
                        }
                        // Type 3 marks both the connection and device-info rows Success before
                        // building the chain with type 3.
                        3 -> {
                            // 连接成功且boot升级
                            postLog("控制器连接成功,型号：USER_CONTROLLER_TYPE_BOOT")
                            // Reset to false so a type 2 result from an earlier check does not
                            // carry over.
                            mIsOK300 = false
                            mViewModel.connectionTest.postValue(CheckState.Success)
                            // Marked here directly, while type 2 leaves this row for the chain to
                            // set.
                            mViewModel.deviceInfoTest.postValue(CheckState.Success)
                            //远程检查
                            UpdateChain.buildUpdateChain(
                                3,
                                this
                            ).doUpdate()
                            //注销蓝牙状态监听
                            unRegisterReceiver()
                        }
                        else -> {
                            // 非法升级
                            mViewModel.connectionTest.postValue(CheckState.Fail)
                            // The "好的" button text sends the next retry tap to
                            // UpdateDetailActivity, and the empty message hides the message line.
                            mViewModel.updateError.postValue(
                                UpdateError(
                                    "您的设备不支持无线升级功能",
                                    "",
                                    "好的"
                                )
                            )
                            // Unlike the two connected branches, this path does not unregister the
                            // Bluetooth receiver.
                            postLog("控制器连接失败：您的设备不支持无线升级功能")
                        }
                    }

                } else if (bluetoothState == BluetoothState.CONNECT_FOBBID) {
                    // 通信失败
                    mViewModel.connectionTest.postValue(CheckState.Fail)
                    // Handshake failure offers "重试", which leads to a full reset and a new
                    // connection attempt.
                    mViewModel.updateError.postValue(
                        UpdateError(
                            "与设备握手失败",
                            "您可以尝试重新连接设备", "重试"
                        )
                    )
                    // Logged separately from the other connection failures so a refused handshake
                    // can be told apart in the log.
                    postLog("控制器连接失败：与设备握手失败")
                } else {
                    // 未能正常连接
                    mViewModel.connectionTest.postValue(CheckState.Fail)
                    // Same title and message as the Bluetooth-off case. The log line below carries
                    // suffix 2 to tell them apart.
                    mViewModel.updateError.postValue(
                        UpdateError(
                            "设备连接失败",
                            "请确保您的设备处于远程程控模式\n然后尝试重新连接设备",
                            "重试"
                        )
                    )
                    // Written at warning level like every other outcome here.
                    postLog("控制器连接失败：请确保您的设备处于远程程控模式2")
                }
            }
        }
    }


    /**
     * Called from several places: back, a successful connection, the detail-screen branch and
     * onDestroy. A second call is therefore normal. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, and the catch absorbs it.
     */
    private fun unRegisterReceiver() {
        try {
            // The receiver object lives in Singleton, so it is shared with other code rather than
            // owned by this activity.
            if (Singleton.bluetoothStatusReceiver != null) {
                unregisterReceiver(Singleton.bluetoothStatusReceiver)
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Final cleanup. The back and success paths usually unregister earlier, so this call often
     * hits the absorbed exception.
     */
    override fun onDestroy() {
        super.onDestroy()
        //注销蓝牙状态监听
        unRegisterReceiver()
    }

    /**
     * Static state held at process level, not per activity instance, so values stay across visits
     * to this screen.
     */
    companion object {
        var mInfoCommandResult: CommandResult? = null

        var mUpdateInfoBean: UpdateInfoBean? = null

        /**
         * Set by startCheck from the connected controller type: true for type 2, false for type 3.
         */
        var mIsOK300 = false
        /**
         * Every connection outcome in startCheck is written through here at warning level under
         * one fixed event tag.
         */
        fun postLog(event: String) {
            // LogStorePrinter.getInstance() is a shared logger, so this can be called from the
            // executor thread as well as the main thread.
            LogStorePrinter.getInstance().putEvent(event, LogConst.warning, "PatientControllerOnlineUpdate")

        }
    }
}
