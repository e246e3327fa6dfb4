/*
 * Runs a step-by-step device check before the remote waiting room opens. The steps are network,
 * Bluetooth switch, location switch, then Bluetooth permission when isAndroid12() is true or
 * location permission otherwise, and last whether a controller MAC is stored. A single background
 * thread walks the steps and posts RemoteCheckState values into RemoteViewModel LiveData, and the
 * observers from initObserver redraw one row per step and swap to a failure panel on a non-null
 * chargeError. onResume and regaining focus call recheck to start a pass, while onPause and losing
 * focus call stopCheck to mark the running step failed. The flags taskStart and canBack are shared
 * by the worker, observers, dialogs and back handling, and they decide when a pass may restart,
 * when it is abandoned and when the screen jumps to RemoteModuleWaitingRoomNewActivity.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteProgram

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Handler
import android.os.SystemClock
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.base_common.utils.NetworkUtils
import com.torvitor.base_common.utils.SpTools
import com.torvitor.base_common.utils.SystemTools
import com.torvitor.base_common.view.AlertDialog
import com.torvitor.base_net.network.Callback
import com.torvitor.base_ui.arout.JumpPage
import com.torvitor.base_ui.utils.showToast
import com.torvitor.pins_android_log.config.LogConst
import com.torvitor.pins_android_log.logFile.LogStorePrinter
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinscomponentremoteprogram.base.BaseNewActivity
import com.torvitor.pinscomponentremoteprogram.mq.RemoteSingleton
import com.torvitor.pinscomponentremoteprogram.pulser.RemoteProgram
import com.torvitor.pinscomponentremoteprogram.section.data.ChargeError
import com.torvitor.pinscomponentremoteprogram.section.data.FeedbackBean
import com.torvitor.pinscomponentremoteprogram.section.data.RemoteCheckState
import com.torvitor.pinscomponentremoteprogram.section.data.RemoteViewModel
import com.torvitor.pinscomponentremoteprogram.section.deviceBinding.RemoteBindControllerActivity0
import com.torvitor.pinscomponentremoteprogram.section.deviceBinding.RemoteBindControllerVideoActivity
import com.torvitor.pinscomponentremoteprogram.section.deviceBinding.RemoteVideoPlayActivity
import com.torvitor.pinscomponentremoteprogram.utils.BluetoothUtils
import com.torvitor.pinscomponentremoteprogram.utils.canDialCustomerService
import com.torvitor.pinscomponentremoteprogram.utils.checkBluetoothPermisson
import com.torvitor.pinscomponentremoteprogram.utils.checkLocationPermission
import com.torvitor.pinscomponentremoteprogram.utils.getUserId
import com.torvitor.pinscomponentremoteprogram.utils.haveBluetoothPermission
import com.torvitor.pinscomponentremoteprogram.utils.isAndroid12
import com.torvitor.pinscomponentremoteprogram.view.ChangeTextView

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * All view work happens on the main thread through LiveData observers. The only other thread is
 * the one behind mChangeExecutor, which writes to the view model only through postValue and reads
 * it through CheckFail().
 */
class RemoteModuleCheckNewActivity : BaseNewActivity() {

    /**
     * The layout must hold mTitleLayout, mCheckTop and one row container per step (networkCl,
     * bluetoothCl, locationCl, locationPermissionCl, bluetoothPermissionCl, whetherBindCl), and
     * every row carries the same child ids that the observers look up.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_pins_remote_check
    }

    /**
     * While canBack is true, stopCheck does nothing, losing focus skips stopCheck, and a
     * successful bind check does not open the waiting room. It is set by stopCheck, by the back
     * dialog and by confirming the assistant call, and cleared by recheck and by cancelling the
     * back dialog. Only the main thread reads or writes it; the worker never touches it.
     */
    var canBack = false

    /**
     * Obtained through viewModels(), so it is scoped to this activity and survives configuration
     * changes. It holds one LiveData per check row plus chargeError, and offers the CheckFail()
     * and checkSuccess() queries used here.
     */
    private val mViewModel: RemoteViewModel by viewModels()

    val mHandler = Handler()

    /**
     * Guards recheck against starting a second pass. recheck sets it true, and only the
     * chargeError observer clears it, when a non-null error arrives. After a fully passing run it
     * therefore stays true and later recheck calls return at once.
     */
    var taskStart: Boolean = false

    /**
     * Copied from the have_sign intent extra in build and forwarded under the same key whenever
     * this screen opens RemoteModuleWaitingRoomNewActivity.
     */
    var haveSign = false

    val remoteProgram = RemoteProgram.instance
    /**
     * Setup hook: observers are registered here, but no pass is started. The first pass comes from
     * onResume, or from regaining focus, through recheck.
     */
    override fun build() {
        context.hideToolbar()
        // Defaults to false when the starting intent carries no have_sign extra.
        haveSign = intent.getBooleanExtra("have_sign", false)

        val mTitleLayout = findViewById<View>(R.id.mTitleLayout)
        // The on-screen back button goes through onBackPressed, so it gets the same dialog and
        // canBack handling as the system back key.
        mTitleLayout.findViewById<RelativeLayout>(R.id.mBackRv).setOnClickListener {
            onBackPressed()
        }
        mTitleLayout.findViewById<ChangeTextView>(R.id.mTitleTv).text = mTitleLayout.context.getString(R.string.device_check)

        initObserver()

        val mCheckTop = findViewById<View>(R.id.mCheckTop)
        mCheckTop.findViewById<LinearLayout>(R.id.mBarLl).visibility = View.GONE

        // The failure panel and the recheck button both restart the sequence; recheck ignores the
        // tap while taskStart is still true.
        mCheckTop.findViewById<ConstraintLayout>(R.id.checkFailedCl).setOnClickListener {
            recheck()
        }

        mCheckTop.findViewById<TextView>(R.id.recheckBt).setOnClickListener {
            recheck()
        }
        // Starts with the in-progress wording. The chargeError observer later calls this again
        // with false on a failure and with true on a null error.
        showCheckTipClick(true)
    }

    /**
     * One worker thread, so passes submitted by startCheck run strictly one after another; a
     * queued pass begins only after the previous task returns. onDestroy shuts it down.
     */
    val mChangeExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Builds the contact-assistant line under the check panel. isCheck picks the lead text: true
     * while checking, false after a failure. When canDialCustomerService reports that no call is
     * possible, the line is plain text. Otherwise the assistant phrase becomes a bold, coloured,
     * clickable span in quotes that sends feedback and then opens the dialer.
     */
    fun showCheckTipClick(isCheck: Boolean) {
        val mCheckTop = findViewById<View>(R.id.mCheckTop)
        // Looked up again on every call, because this runs on each chargeError change as well as
        // at setup.
        val remoteContactServerTv1 = mCheckTop.findViewById<TextView>(R.id.remoteContactServer1Tv)


        val text1 = if (isCheck) {
            getString(R.string.check_have_question)
        } else {
            getString(R.string.question_not_solve)
        }

        if (!canDialCustomerService(this)) {
            // Trailing whitespace is removed from the lead text, and leading and trailing
            // whitespace from the assistant phrase, then the two are joined by exactly one space.
            // For example, "Need help?  " and " contact us " give "Need help? contact us".
            var str =
                text1.trimEnd().toString().trimEnd().trimEnd().toString() + " " + getString(
                    R.string.click_contact_assistat
                ).trim().toString().trim()
            remoteContactServerTv1.text = str
            // Clearing the movement method drops link handling left from an earlier call that took
            // the clickable branch.
            remoteContactServerTv1.movementMethod = null

        } else {
            // In this branch the lead text is used as it is, without the trimming done in the
            // plain-text branch.
            val sb = SpannableStringBuilder(text1)
            sb.append(" \"")
            val spannableStr: SpannableString =
                SpannableString(getString(R.string.click_contact_assistat))
            val fc: ForegroundColorSpan =
                ForegroundColorSpan(Color.parseColor(""))
            // The spans cover the whole phrase with SPAN_EXCLUSIVE_EXCLUSIVE, so the closing quote
            // appended after it picks up neither the colour, the bold style nor the click target.
            spannableStr.setSpan(fc, 0, spannableStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableStr.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                spannableStr.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // 设置文本可点击
            spannableStr.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Tapping the phrase only opens a confirmation dialog. No feedback is sent and
                    // no dialer is opened until the user confirms, and the lambda below is that
                    // confirm action.
                    AlertDialog.showDialog(
                        this@RemoteModuleCheckNewActivity,
                        mCheckTop.context.getString(R.string.need_to_call_assistant),
                        {
                            // canBack is set first, so the focus loss caused by opening the dialer
                            // does not run stopCheck. It also stops a bind success arriving
                            // meanwhile from auto-opening the waiting room.
                            canBack = true
                            //先提交反馈
                            val bean = FeedbackBean(
                                SpTools.getString("KEY_PROGRAMER_NAME"),
                                mViewModel.tryBindTest.value == RemoteCheckState.Success,
                                mViewModel.whetherBindTest.value == RemoteCheckState.Success,
                                mViewModel.bluetoothTest.value == RemoteCheckState.Success,
                                mViewModel.locationTest.value == RemoteCheckState.Success,
                                mViewModel.checkSuccess(),
                                RemoteSingleton.getMqttConnection().isConnected,
                                mViewModel.networkTest.value == RemoteCheckState.Success
                            )

                            // The feedback records the programmer name from SpTools and each
                            // check's pass state, which is true only while that row holds Success.
                            // A row already reset to NoAction after passing therefore reports
                            // false. It also records the overall checkSuccess result and whether
                            // the MQTT connection is up. The bean is sent as JSON under note
                            // together with user_id through ant.run, and the callback ignores the
                            // reply.
                            ant.run(
                                apiService.addFeedback(
                                    newParam().addParam(
                                        "note",
                                        JsonTools.toJson(bean)
                                    ).addParam("user_id", com.torvitor.pinscomponentremoteprogram.utils.getUserId())
                                ), object : Callback<Any>() {
                                    override fun onSuccess(data: Any) {
                                    }
                                }
                            )

                            // The dialer starts straight after the feedback request is handed off,
                            // without waiting for its callback. ACTION_DIAL only opens the dialer;
                            // the user still has to place the call.
                            val intent = Intent(Intent.ACTION_DIAL, Uri.parse(""));
                            try {
                                // If no activity can handle the dial intent, startActivity throws,
                                // and the catch shows the cannot-call toast instead of crashing.
                                mCheckTop.context?.startActivity(intent);
                            } catch (e: Exception) {
                                showToast(
                                    mCheckTop.context,
                                    getString(R.string.cannot_call)
                                )
                            }
                            true
                        },
                        true
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = Color.parseColor("")    //设置文字颜色
                    ds.isUnderlineText = false //不显示下划线

                }
            }, 0, spannableStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The finished text is lead text, space, quote, phrase, space, quote. For the lead
            // "Need help?" and the phrase "contact us" it reads: Need help? "contact us ".
            sb.append(spannableStr)
            sb.append(" \"")
            remoteContactServerTv1.text = sb
            // LinkMovementMethod is what delivers taps to the ClickableSpan; without it onClick
            // never fires.
            remoteContactServerTv1.movementMethod = LinkMovementMethod.getInstance()
            //重要：设置点击后的颜色为透明，否则会一直出现高亮
            remoteContactServerTv1.highlightColor =
                ContextCompat.getColor(mCheckTop.context, R.color.C_transparent)
        }
    }


    // 失去焦点时中止未完成的检测，重新获得焦点时重新检测
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // Focus goes to dialogs, the dialer, settings screens and activities opened from the rows.
        // stopCheck is skipped when canBack is set, when the bind check already holds Success, or
        // when CheckFail() already reports a failure, so in those cases the rows keep their
        // current state.
        if (!hasFocus) {
            //处理中就不在检测
            if (canBack) {
                return
            }

            //绑定成功后不再需要检测
            if (mViewModel.whetherBindTest.value == RemoteCheckState.Success)
                return
            //检测失败 不再需要继续检测
            if (mViewModel.CheckFail())
                return

            stopCheck()
        } else {
            // Every focus gain calls recheck. If a pass is still running, taskStart turns the call
            // into a no-op, so a brief dialog does not restart anything.
            recheck()
        }

    }

    //离开页面时中止检测
    override fun onPause() {
        // Leaving the screen marks the running step failed. That also sets canBack, so a bind
        // success delivered later does not open the waiting room from the background.
        stopCheck()
        super.onPause()
    }

    /**
     * Turns an interrupted pass into a visible failure. The worker resets each passed row to
     * NoAction before starting the next, so the first row that is not NoAction, in the order
     * network, Bluetooth, location, then the permission row for this SDK level, is the step in
     * progress. That row is posted as Fail with a matching chargeError. The bind row is failed
     * only while it shows Checking, so a Success there is left alone. The worker thread itself is
     * not stopped here.
     */
    fun stopCheck() {
        // 检测中途离开时，把当前正在检测的一项置为失败
        if (canBack || mViewModel.CheckFail()) {
            return
        }
        // Set before anything is posted. A repeat call, such as onPause following a focus loss,
        // then returns at the guard above, and a bind Success still in flight from the worker does
        // not open the waiting room.
        canBack = true

        if (!mViewModel.CheckFail()) {
            // Rows are read through value, which holds only what has already been delivered on the
            // main thread; a postValue from the worker that is still queued is not seen here.
            if (mViewModel.networkTest.value != RemoteCheckState.NoAction) {
                mViewModel.networkTest.postValue(RemoteCheckState.Fail)
                PinsLogger.logInfo("stopCheck:1")
                mViewModel.chargeError.postValue(
                    ChargeError(
                        getString(R.string.question_solved_to_restart),
                        getString(R.string.mobile_netwok_not_connct),
                        getString(R.string.restart_check)
                    )
                )
            } else if (mViewModel.bluetoothTest.value != RemoteCheckState.NoAction) {
                mViewModel.bluetoothTest.postValue(RemoteCheckState.Fail)
                PinsLogger.logInfo("stopCheck:2")
                mViewModel.chargeError.postValue(
                    ChargeError(
                        getString(R.string.question_solved_to_restart),
                        getString(R.string.mobile_bluetooth_not_open),
                        getString(R.string.restart_check)))

            } else if (mViewModel.locationTest.value != RemoteCheckState.NoAction)  {
                mViewModel.locationTest.postValue(RemoteCheckState.Fail)
                PinsLogger.logInfo("stopCheck:3")
                mViewModel.chargeError.postValue(
                    ChargeError(
                        getString(R.string.question_solved_to_restart),
                        getString(R.string.mobile_location_not_open),
                        getString(R.string.restart_check)))
            } else if (isAndroid12()){
                // When isAndroid12() is true the worker uses the Bluetooth permission row instead
                // of the location permission row, so only that row is checked in this branch.
                if (mViewModel.bluetoothPermission.value != RemoteCheckState.NoAction)  {
                    mViewModel.bluetoothPermission.postValue(RemoteCheckState.Fail)
                    mViewModel.chargeError.postValue(
                        ChargeError(
                            getString(R.string.question_solved_to_restart),
                            getString(R.string.bluetooth_permission_not_granted),
                            getString(R.string.restart_check)))
                } else if (mViewModel.whetherBindTest.value == RemoteCheckState.Checking) {
                    mViewModel.whetherBindTest.postValue(RemoteCheckState.Fail)
                    mViewModel.chargeError.postValue(
                        ChargeError(
                            getString(R.string.question_solved_to_restart),
                            getString(R.string.device_no_bind),
                            getString(R.string.restart_check)))
                    //当界面走这段代码的时候，说明蓝牙权限已经 OK 了，或者压根没有走到权限的地方
                }
            } else {
                // The mirror of the Android 12 branch: when isAndroid12() is false, the location
                // permission row is the one the worker uses.
                if (mViewModel.locationPermission.value != RemoteCheckState.NoAction) {
                    mViewModel.locationPermission.postValue(RemoteCheckState.Fail)
                    mViewModel.chargeError.postValue(
                        ChargeError(
                            getString(R.string.question_solved_to_restart),
                            getString(R.string.location_permission_not_granted),
                            getString(R.string.restart_check)))
                } else if (mViewModel.whetherBindTest.value == RemoteCheckState.Checking) {
                    mViewModel.whetherBindTest.postValue(RemoteCheckState.Fail)
                    mViewModel.chargeError.postValue(
                        ChargeError(
                            getString(R.string.question_solved_to_restart),
                            getString(R.string.device_no_bind),
                            getString(R.string.restart_check)))
                    //当界面走这段代码的时候，说明位置权限已经 OK 了，或者压根没有走到权限的地方
                }
            }
        }
    }

    // 检测状态
    override fun onResume() {
        // recheck runs before super.onResume. On return it may be called here and again on focus
        // gain, and taskStart keeps that to a single pass.
        recheck()
        PinsLogger.logInfo("onResume")
        super.onResume()
    }

    // 焦点恢复 / 界面启动 看需要进入重新检测吗
    private fun recheck() {
        // Returns without touching any state while a pass is running, or after a pass that ended
        // without an error.
        if (taskStart) {
            return
        }
        // Clearing canBack re-enables stopCheck and the automatic waiting-room jump for the new
        // pass.
        canBack = false
        taskStart = true
        // 重置各项检测状态
        mViewModel.resetTestState()
        // startCheck only submits to mChangeExecutor and returns, so this never blocks the main
        // thread.
        startCheck()
    }

    /**
     * Registers all observers with this activity as lifecycle owner, so they fire only while it is
     * at least started and are removed on destroy. The six step observers follow one pattern: each
     * looks up children inside its own row container, so the same child ids in every row resolve
     * to that row's views.
     */
    private fun initObserver() {
        mViewModel.chargeError.observe(this) {
            val mCheckTop = findViewById<View>(R.id.mCheckTop)

            // A null error means no failure is pending: the in-progress panel is shown and the tip
            // uses the checking wording.
            if (it == null) {
                mCheckTop.findViewById<ConstraintLayout>(R.id.checkFailedCl).visibility = View.GONE
                mCheckTop.findViewById<ConstraintLayout>(R.id.checkingCl).visibility = View.VISIBLE
                showCheckTipClick(true)

            } else {

                // This is the only place taskStart is cleared. A failure is what lets the failure
                // panel, the recheck button, the next resume and the next focus gain start a new
                // pass.
                taskStart = false
                mCheckTop.findViewById<ConstraintLayout>(R.id.checkFailedCl).visibility = View.VISIBLE
                mCheckTop.findViewById<ConstraintLayout>(R.id.checkingCl).visibility = View.GONE
                mCheckTop.findViewById<TextView>(R.id.smallTipTv).text = it.message

                showCheckTipClick(false)
            }
        }

        mViewModel.networkTest.observe(this) {
            // Inside apply the receiver is the row view, so findViewById and context resolve
            // against it. Calling findViewById with the row's own id, as done below, returns the
            // row itself.
            findViewById<View>(R.id.networkCl).apply {
                val normalCl = findViewById<ConstraintLayout>(R.id.normalCl)
                val typeImg = findViewById<ImageView>(R.id.typeImg)
                val typeTv = findViewById<TextView>(R.id.typeTv)
                val typeStatusName = findViewById<TextView>(R.id.typeStatusName)
                val typeStatusImg = findViewById<ImageView>(R.id.typeStatusImg)
                val typeProgressBar = findViewById<ProgressBar>(R.id.typeProgressBar)
                val errorCl = findViewById<ConstraintLayout>(R.id.errorCl)
                val typeTipTv = findViewById<TextView>(R.id.typeTipTv)
                val mPermissionToPayVideoRv = findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv)
                val mPermissionToOpenRv = findViewById<RelativeLayout>(R.id.mPermissionToOpenRv)
                val mToOpenTv = findViewById<TextView>(R.id.mToOpenTv)
                // States map to row looks. NoAction hides the whole row; Checking shows it with a
                // spinner; Success shows a green tick and status text; Fail shows a red mark plus
                // the error panel with action buttons. A passed row disappears one second after
                // its Success, before the next row appears.
                when (it) {
                    RemoteCheckState.NoAction -> {
                        normalCl.setBackgroundColor(Color.parseColor(""))
                        typeImg.setImageResource(R.drawable.ic_no_check_network)
                        typeTv.text = context.getString(R.string.network_judgment)
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)

                        typeTv.setTextColor(Color.parseColor(""))
                        typeStatusName.visibility = View.INVISIBLE
                        typeStatusImg.visibility = View.INVISIBLE
                        typeProgressBar.visibility = View.INVISIBLE
                        errorCl.visibility = View.GONE
                        findViewById<View>(R.id.networkCl).visibility = View.GONE
                    }
                    RemoteCheckState.Checking -> {
                        normalCl.setBackgroundColor(Color.parseColor(""))
                        typeImg.setImageResource(R.drawable.ic_no_check_network)
                        typeTv.text = context.getString(R.string.network_check)
                        typeTv.setTextColor(Color.parseColor(""))
                        typeStatusName.visibility = View.INVISIBLE
                        typeStatusImg.visibility = View.INVISIBLE
                        typeProgressBar.visibility = View.VISIBLE
                        errorCl.visibility = View.GONE
                        findViewById<View>(R.id.networkCl).visibility = View.VISIBLE
                    }
                    RemoteCheckState.Success -> {
                        normalCl.setBackgroundColor(Color.parseColor(""))
                        typeImg.setImageResource(R.drawable.ic_success_network)
                        typeTv.text = context.getString(R.string.network_check)
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)

                        typeTv.setTextColor(Color.parseColor(""))
                        typeStatusName.visibility = View.VISIBLE
                        typeStatusName.text = context.getString(R.string.have_connected)
                        typeStatusName.setTextColor(Color.parseColor(""))
                        typeStatusImg.visibility = View.VISIBLE
                        typeStatusImg.setImageResource(R.drawable.right_green)
                        typeProgressBar.visibility = View.INVISIBLE
                        errorCl.visibility = View.GONE
                        findViewById<View>(R.id.networkCl).visibility = View.VISIBLE



                    }
                    RemoteCheckState.Fail -> {
                        normalCl.setBackgroundColor(Color.parseColor(""))
                        typeImg.setImageResource(R.drawable.ic_fail_network)
                        typeTv.text = context.getString(R.string.network_check)
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTv.setTextColor(Color.parseColor(""))
                        typeStatusName.visibility = View.VISIBLE
                        typeStatusName.text = context.getString(R.string.network_exception)
                        typeStatusName.setTextColor(Color.parseColor(""))
                        typeStatusImg.visibility = View.VISIBLE
                        typeStatusImg.setImageResource(R.drawable.ic_wrong_red)
                        typeProgressBar.visibility = View.INVISIBLE
                        errorCl.visibility = View.VISIBLE
                        // The network row has no help video. Only the open button is offered, and
                        // it leads to the data roaming settings screen.
                        mPermissionToPayVideoRv.visibility = View.GONE
                        errorCl.setBackgroundColor(Color.parseColor(""))
                        typeTipTv.text = context.getString(R.string.to_check_nework)
                        mToOpenTv.text = context.getString(R.string.go_check)
                        findViewById<View>(R.id.networkCl).visibility = View.VISIBLE

                        // Listeners are reassigned every time Fail is delivered.
                        // setOnClickListener replaces the previous listener, so repeats do not
                        // stack.
                        mPermissionToOpenRv.setOnClickListener {
                            //跳转到漫游网络
                            val intent =
                                Intent(Settings.ACTION_DATA_ROAMING_SETTINGS)
                            startActivity(intent)

                        }
                    }
                }
            }
        }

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
                val mPermissionToPayVideoRv = findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv)
                val mPermissionToOpenRv = findViewById<RelativeLayout>(R.id.mPermissionToOpenRv)
                val mToOpenTv = findViewById<TextView>(R.id.mToOpenTv)
                when (it) {
                    RemoteCheckState.NoAction -> {
                        normalCl.setBackgroundColor(Color.parseColor(""))
                        typeImg.setImageResource(R.drawable.ic_no_check_bluetooth)
                        typeTv.text = context.getString(R.string.bluetooth_judgment)
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)

                        typeTv.setTextColor(Color.parseColor(""))
                        typeStatusName.visibility = View.INVISIBLE
                        typeStatusImg.visibility = View.INVISIBLE
                        typeProgressBar.visibility = View.INVISIBLE
                        errorCl.visibility = View.GONE
                        findViewById<View>(R.id.bluetoothCl).visibility = View.GONE
                    }
                    RemoteCheckState.Checking -> {
                        normalCl.setBackgroundColor(Color.parseColor(""))
                        typeImg.setImageResource(R.drawable.ic_no_check_bluetooth)
                        typeTv.text = context.getString(R.string.bluetooth_judgment)
                        typeTv.setTextColor(Color.parseColor(""))
                        typeStatusName.visibility = View.INVISIBLE
                        typeStatusImg.visibility = View.INVISIBLE
                        typeProgressBar.visibility = View.VISIBLE
                        errorCl.visibility = View.GONE
                        findViewById<View>(R.id.bluetoothCl).visibility = View.VISIBLE
                    }
                    RemoteCheckState.Success -> {
                        normalCl.setBackgroundColor(Color.parseColor(""))
                        typeImg.setImageResource(R.drawable.ic_success_bluetooth)
                        typeTv.text = context.getString(R.string.bluetooth_judgment)
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)

                        typeTv.setTextColor(Color.parseColor(""))
                        typeStatusName.visibility = View.VISIBLE
                        typeStatusName.text = context.getString(R.string.turn_on)
                        typeStatusName.setTextColor(Color.parseColor(""))
                        typeStatusImg.visibility = View.VISIBLE
                        typeStatusImg.setImageResource(R.drawable.right_green)
                        typeProgressBar.visibility = View.INVISIBLE
                        errorCl.visibility = View.GONE
                        findViewById<View>(R.id.bluetoothCl).visibility = View.VISIBLE
                    }
                    RemoteCheckState.Fail -> {
                        normalCl.setBackgroundColor(Color.parseColor(""))
                        typeImg.setImageResource(R.drawable.ic_fail_bluetooth)
                        typeTv.text = context.getString(R.string.bluetooth_judgment)
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)

                        typeTv.setTextColor(Color.parseColor(""))
                        typeStatusName.visibility = View.VISIBLE
                        typeStatusName.text = context.getString(R.string.not_open)
                        typeStatusName.setTextColor(Color.parseColor(""))
                        typeStatusImg.visibility = View.VISIBLE
                        typeStatusImg.setImageResource(R.drawable.ic_wrong_red)
                        typeProgressBar.visibility = View.INVISIBLE
                        // A Bluetooth failure offers two actions: the system Bluetooth settings,
                        // and a help video in RemoteVideoPlayActivity whose path is read from a
                        // string resource.
                        mPermissionToPayVideoRv.visibility = View.VISIBLE
                        errorCl.visibility = View.VISIBLE
                        errorCl.setBackgroundColor(Color.parseColor(""))
                        typeTipTv.text = context.getString(R.string.to_open_bluetooth_switch)
                        mToOpenTv.text = context.getString(R.string.to_open)
                        findViewById<View>(R.id.bluetoothCl).visibility = View.VISIBLE

                        //跳转到系统蓝牙界面
                        mPermissionToOpenRv.setOnClickListener {
                            val intent =
                                Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
                            startActivity(intent)
                        }

                        mPermissionToPayVideoRv.setOnClickListener {
                            val intent = Intent(context, RemoteVideoPlayActivity::class.java)
                            intent.putExtra(
                                "path",
                                context.getString(R.string.BLUETOOTH_SWITCH_ANDROID_CHECK)
                            )
                            startActivity(intent)
                        }
                    }
                }
            }
        }

        // Same drawing logic as the Bluetooth row. Its open button leads to the system
        // location-source settings, and its video uses its own path resource.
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
                val mPermissionToPayVideoRv = findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv)
                val mPermissionToOpenRv = findViewById<RelativeLayout>(R.id.mPermissionToOpenRv)
                val mToOpenTv = findViewById<TextView>(R.id.mToOpenTv)
                when (it) {
                    RemoteCheckState.NoAction -> {
                        normalCl.setBackgroundColor(Color.parseColor(""))
                        typeImg.setImageResource(R.drawable.ic_no_check_location)
                        typeTv.text = context.getString(R.string.location_judgment)
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)

                        typeTv.setTextColor(Color.parseColor(""))
                        typeStatusName.visibility = View.INVISIBLE
                        typeStatusImg.visibility = View.INVISIBLE
                        typeProgressBar.visibility = View.INVISIBLE
                        errorCl.visibility = View.GONE
                        findViewById<View>(R.id.locationCl).visibility = View.GONE
                    }
                    RemoteCheckState.Checking -> {
                        normalCl.setBackgroundColor(Color.parseColor(""))
                        typeImg.setImageResource(R.drawable.ic_no_check_location)
                        typeTv.text = context.getString(R.string.location_judgment)
                        typeTv.setTextColor(Color.parseColor(""))
                        typeStatusName.visibility = View.INVISIBLE
                        typeStatusImg.visibility = View.INVISIBLE
                        typeProgressBar.visibility = View.VISIBLE
                        errorCl.visibility = View.GONE
                        findViewById<View>(R.id.locationCl).visibility = View.VISIBLE

                    }
                    RemoteCheckState.Success -> {
                        normalCl.setBackgroundColor(Color.parseColor(""))
                        typeImg.setImageResource(R.drawable.ic_success_location)
                        typeTv.text = context.getString(R.string.location_judgment)
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)

                        typeTv.setTextColor(Color.parseColor(""))
                        typeStatusName.visibility = View.VISIBLE
                        typeStatusName.text = getString(R.string.turn_on)
                        typeStatusName.setTextColor(Color.parseColor(""))
                        typeStatusImg.visibility = View.VISIBLE
                        typeStatusImg.setImageResource(R.drawable.right_green)
                        typeProgressBar.visibility = View.INVISIBLE
                        errorCl.visibility = View.GONE
                        findViewById<View>(R.id.locationCl).visibility = View.VISIBLE

                    }
                    RemoteCheckState.Fail -> {
                        normalCl.setBackgroundColor(Color.parseColor(""))
                        typeImg.setImageResource(R.drawable.ic_fail_location)
                        typeTv.text = context.getString(R.string.location_judgment)
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTv.setTextColor(Color.parseColor(""))
                        typeStatusName.visibility = View.VISIBLE
                        typeStatusName.text = getString(R.string.not_open)
                        typeStatusName.setTextColor(Color.parseColor(""))
                        typeStatusImg.visibility = View.VISIBLE
                        typeStatusImg.setImageResource(R.drawable.ic_wrong_red)
                        typeProgressBar.visibility = View.INVISIBLE
                        errorCl.visibility = View.VISIBLE
                        mPermissionToPayVideoRv.visibility = View.VISIBLE
                        errorCl.setBackgroundColor(Color.parseColor(""))
                        typeTipTv.text = context.getString(R.string.to_open_location)
                        mToOpenTv.text = getString(R.string.to_open)
                        findViewById<View>(R.id.locationCl).visibility = View.VISIBLE

                        //跳转到定位
                        mPermissionToOpenRv.setOnClickListener {
                            val serviceOnIntent =
                                Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                            startActivity(serviceOnIntent)
                        }

                        mPermissionToPayVideoRv.setOnClickListener {
                            val intent = Intent(context, RemoteVideoPlayActivity::class.java)
                            intent.putExtra(
                                "path",
                                context.getString(R.string.LOCATION_SWITCH_ANDROID_CHECk)
                            )
                            startActivity(intent)
                        }
                    }
                }
            }
        }

        // Posted to only when isAndroid12() is false. On failure it offers the in-app permission
        // screen, reached through JumpPage with a route string, and a help video.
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
                val mPermissionToPayVideoRv = findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv)
                val mPermissionToOpenRv = findViewById<RelativeLayout>(R.id.mPermissionToOpenRv)
                val mToOpenTv = findViewById<TextView>(R.id.mToOpenTv)
                when (it) {
                    RemoteCheckState.NoAction -> {
                        normalCl.setBackgroundColor(Color.parseColor(""))
                        typeImg.setImageResource(R.drawable.ic_will_check_location_permission)
                        typeTv.text = context.getString(R.string.location_pernission_judgment)
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTv.setTextColor(Color.parseColor(""))
                        typeStatusName.visibility = View.INVISIBLE
                        typeStatusImg.visibility = View.INVISIBLE
                        typeProgressBar.visibility = View.INVISIBLE
                        errorCl.visibility = View.GONE
                        findViewById<View>(R.id.locationPermissionCl).visibility = View.GONE
                    }
                    RemoteCheckState.Checking -> {
                        normalCl.setBackgroundColor(Color.parseColor(""))
                        typeImg.setImageResource(R.drawable.ic_will_check_location_permission)
                        typeTv.text = context.getString(R.string.location_pernission_judgment)
                        typeTv.setTextColor(Color.parseColor(""))
                        typeStatusName.visibility = View.INVISIBLE
                        typeStatusImg.visibility = View.INVISIBLE
                        typeProgressBar.visibility = View.VISIBLE
                        errorCl.visibility = View.GONE
                        findViewById<View>(R.id.locationPermissionCl).visibility = View.VISIBLE
                    }
                    RemoteCheckState.Success -> {
                        normalCl.setBackgroundColor(Color.parseColor(""))
                        typeImg.setImageResource(R.drawable.ic_checked_location_permission_success)
                        typeTv.text = context.getString(R.string.location_pernission_judgment)
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTv.setTextColor(Color.parseColor(""))
                        typeStatusName.visibility = View.VISIBLE
                        typeStatusName.text = context.getString(R.string.have_agreed)
                        typeStatusName.setTextColor(Color.parseColor(""))
                        typeStatusImg.visibility = View.VISIBLE
                        typeStatusImg.setImageResource(R.drawable.right_green)
                        typeProgressBar.visibility = View.INVISIBLE
                        errorCl.visibility = View.GONE
                        findViewById<View>(R.id.locationPermissionCl).visibility = View.VISIBLE

                    }
                    RemoteCheckState.Fail -> {
                        normalCl.setBackgroundColor(Color.parseColor(""))
                        typeImg.setImageResource(R.drawable.ic_checked_wrong_location_permission)
                        typeTv.text = context.getString(R.string.location_pernission_judgment)
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTv.setTextColor(Color.parseColor(""))
                        typeStatusName.visibility = View.VISIBLE
                        typeStatusName.text = context.getString(R.string.not_agree)
                        typeStatusName.setTextColor(Color.parseColor(""))
                        typeStatusImg.visibility = View.VISIBLE
                        typeStatusImg.setImageResource(R.drawable.ic_wrong_red)
                        typeProgressBar.visibility = View.INVISIBLE
                        errorCl.visibility = View.VISIBLE
                        mPermissionToPayVideoRv.visibility = View.VISIBLE
                        errorCl.setBackgroundColor(Color.parseColor(""))
                        typeTipTv.text = context.getString(R.string.to_permission_page)
                        mToOpenTv.text = context.getString(R.string.to_permissionn)
                        findViewById<View>(R.id.locationPermissionCl).visibility = View.VISIBLE


                        //跳转到权限管理界面
                        mPermissionToOpenRv.setOnClickListener {
                            // No result comes back from this screen. Because the failure cleared
                            // taskStart, returning here fires onResume, which runs the whole pass
                            // again.
                            JumpPage("/gardaZa/permissionManagementActivity")
                        }

                        //跳转到视频界面
                        mPermissionToPayVideoRv.setOnClickListener {
                            val intent = Intent(context, RemoteVideoPlayActivity::class.java)
                            intent.putExtra(
                                "path",
                                context.getString(R.string.LOCATION_PERMISSION_ANDROID_CHECK)
                            )
                            startActivity(intent)
                        }
                    }
                }
            }
        }

        // Posted to only when isAndroid12() is true. It reuses the location-permission drawables
        // and the same permission-screen route; only the strings and the video path differ.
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
                val mPermissionToPayVideoRv = findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv)
                val mPermissionToOpenRv = findViewById<RelativeLayout>(R.id.mPermissionToOpenRv)
                val mToOpenTv = findViewById<TextView>(R.id.mToOpenTv)
                when (it) {
                    RemoteCheckState.NoAction -> {
                        normalCl.setBackgroundColor(Color.parseColor(""))
                        typeImg.setImageResource(R.drawable.ic_will_check_location_permission)
                        typeTv.text = context.getString(R.string.bluetooth_permission_judgment)
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTv.setTextColor(Color.parseColor(""))
                        typeStatusName.visibility = View.INVISIBLE
                        typeStatusImg.visibility = View.INVISIBLE
                        typeProgressBar.visibility = View.INVISIBLE
                        errorCl.visibility = View.GONE
                        findViewById<View>(R.id.bluetoothPermissionCl).visibility = View.GONE
                    }
                    RemoteCheckState.Checking -> {
                        normalCl.setBackgroundColor(Color.parseColor(""))
                        typeImg.setImageResource(R.drawable.ic_will_check_location_permission)
                        typeTv.text = context.getString(R.string.bluetooth_permission_judgment)
                        typeTv.setTextColor(Color.parseColor(""))
                        typeStatusName.visibility = View.INVISIBLE
                        typeStatusImg.visibility = View.INVISIBLE
                        typeProgressBar.visibility = View.VISIBLE
                        errorCl.visibility = View.GONE
                        findViewById<View>(R.id.bluetoothPermissionCl).visibility = View.VISIBLE
                    }
                    RemoteCheckState.Success -> {
                        normalCl.setBackgroundColor(Color.parseColor(""))
                        typeImg.setImageResource(R.drawable.ic_checked_location_permission_success)
                        typeTv.text = context.getString(R.string.bluetooth_permission_judgment)
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTv.setTextColor(Color.parseColor(""))
                        typeStatusName.visibility = View.VISIBLE
                        typeStatusName.text = getString(R.string.have_agreed)
                        typeStatusName.setTextColor(Color.parseColor(""))
                        typeStatusImg.visibility = View.VISIBLE
                        typeStatusImg.setImageResource(R.drawable.right_green)
                        typeProgressBar.visibility = View.INVISIBLE
                        errorCl.visibility = View.GONE
                        findViewById<View>(R.id.bluetoothPermissionCl).visibility = View.VISIBLE
                    }
                    RemoteCheckState.Fail -> {
                        normalCl.setBackgroundColor(Color.parseColor(""))
                        typeImg.setImageResource(R.drawable.ic_checked_wrong_location_permission)
                        typeTv.text = context.getString(R.string.bluetooth_permission_judgment)
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTv.setTextColor(Color.parseColor(""))
                        typeStatusName.visibility = View.VISIBLE
                        typeStatusName.text = getString(R.string.not_agree)
                        typeStatusName.setTextColor(Color.parseColor(""))
                        typeStatusImg.visibility = View.VISIBLE
                        typeStatusImg.setImageResource(R.drawable.ic_wrong_red)
                        typeProgressBar.visibility = View.INVISIBLE
                        errorCl.visibility = View.VISIBLE
                        mPermissionToPayVideoRv.visibility = View.VISIBLE
                        errorCl.setBackgroundColor(Color.parseColor(""))
                        typeTipTv.text = getString(R.string.to_permission_page)
                        mToOpenTv.text = getString(R.string.to_permissionn)
                        findViewById<View>(R.id.bluetoothPermissionCl).visibility = View.VISIBLE
                        //跳转到权限管理界面
                        mPermissionToOpenRv.setOnClickListener {
                            JumpPage("/gardaZa/permissionManagementActivity")
                        }

                        //跳转到视频界面
                        mPermissionToPayVideoRv.setOnClickListener {
                            val intent = Intent(context, RemoteVideoPlayActivity::class.java)
                            intent.putExtra("path", context.getString(R.string.BLUETOOTH_PERMISSION_ANDROID))
                            startActivity(intent)
                        }
                    }
                }
            }


        }

        // Last step of a pass, and the only one whose Success leads elsewhere: it shows the
        // controller name and MAC and, unless canBack is set, moves on to the waiting room.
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
                val mPermissionToPayVideoRv = findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv)
                val mPermissionToOpenRv = findViewById<RelativeLayout>(R.id.mPermissionToOpenRv)
                val mToOpenTv = findViewById<TextView>(R.id.mToOpenTv)
                val macAddressTv = findViewById<TextView>(R.id.macAddressTv)

                when (it) {
                    RemoteCheckState.NoAction -> {
                        normalCl.setBackgroundColor(Color.parseColor(""))
                        typeImg.setImageResource(R.drawable.ic_no_check_whether_bind)
                        typeTv.text = context.getString(R.string.device_bind_judgment)
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                        typeTv.setTextColor(Color.parseColor(""))
                        typeStatusName.visibility = View.INVISIBLE
                        typeStatusImg.visibility = View.INVISIBLE
                        typeProgressBar.visibility = View.INVISIBLE
                        errorCl.visibility = View.GONE
                        macAddressTv.visibility = View.GONE
                        findViewById<View>(R.id.whetherBindCl).visibility = View.GONE
                    }
                    RemoteCheckState.Checking -> {
                        normalCl.setBackgroundColor(Color.parseColor(""))
                        typeImg.setImageResource(R.drawable.ic_no_check_whether_bind)
                        typeTv.text = context.getString(R.string.device_bind_judgment)
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)

                        typeTv.setTextColor(Color.parseColor(""))
                        typeStatusName.visibility = View.INVISIBLE
                        typeStatusImg.visibility = View.INVISIBLE
                        typeProgressBar.visibility = View.VISIBLE
                        errorCl.visibility = View.GONE
                        macAddressTv.visibility = View.GONE
                        findViewById<View>(R.id.whetherBindCl).visibility = View.VISIBLE
                    }
                    RemoteCheckState.Success -> {
                        normalCl.setBackgroundColor(Color.parseColor(""))
                        typeImg.setImageResource(R.drawable.ic_success_whether_bind)
                        typeTv.text = context.getString(R.string.device_bind_judgment)
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)

                        typeTv.setTextColor(Color.parseColor(""))
                        typeStatusName.visibility = View.VISIBLE
                        typeStatusName.text = context.getString(R.string.have_binded)
                        typeStatusName.setTextColor(Color.parseColor(""))
                        typeStatusImg.visibility = View.VISIBLE
                        typeStatusImg.setImageResource(R.drawable.right_green)
                        typeProgressBar.visibility = View.INVISIBLE
                        errorCl.visibility = View.GONE
                        macAddressTv.visibility = View.VISIBLE
                        findViewById<View>(R.id.whetherBindCl).visibility = View.VISIBLE
                        // Name and MAC are read from BluetoothUtils when the value is delivered,
                        // not passed in by the worker.
                        macAddressTv.text = BluetoothUtils.getControllerName() +
                                "" + BluetoothUtils.getControllerMac() + ""

                        // canBack is true when the back dialog is open, stopCheck has run, or the
                        // assistant call was confirmed. In those cases the jump is skipped;
                        // cancelling the back dialog performs it instead.
                        if (!canBack) {
                            val intent = Intent(
                                context,
                                RemoteModuleWaitingRoomNewActivity::class.java
                            )
                            intent.putExtra("have_sign", haveSign)
                            context.startActivity(intent)
                            // finish removes this screen, so going back from the waiting room does
                            // not return here.
                            finish()
                        }
                    }
                    RemoteCheckState.Fail -> {
                        normalCl.setBackgroundColor(Color.parseColor(""))
                        typeImg.setImageResource(R.drawable.ic_fail_whether_bind)
                        typeTv.text = context.getString(R.string.device_bind_judgment)
                        typeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)

                        typeTv.setTextColor(Color.parseColor(""))
                        typeStatusName.visibility = View.VISIBLE
                        typeStatusName.text = context.getString(R.string.not_bind)
                        typeStatusName.setTextColor(Color.parseColor(""))
                        typeStatusImg.visibility = View.VISIBLE
                        typeStatusImg.setImageResource(R.drawable.ic_wrong_red)
                        typeProgressBar.visibility = View.INVISIBLE
                        errorCl.visibility = View.VISIBLE
                        mPermissionToPayVideoRv.visibility = View.VISIBLE
                        errorCl.setBackgroundColor(Color.parseColor(""))
                        typeTipTv.text = context.getString(R.string.check_bind_device_first)
                        mToOpenTv.text = getString(R.string.to_bind)
                        findViewById<View>(R.id.whetherBindCl).visibility = View.VISIBLE

                        //跳转到绑定设备界面
                        mPermissionToOpenRv.setOnClickListener {
                            // When checkBluetoothPermisson passes, the video-guided bind flow is
                            // started; otherwise the plain bind screen
                            // RemoteBindControllerActivity0 opens.
                            if (checkBluetoothPermisson(context)) {
                                RemoteBindControllerVideoActivity.start(context, 1, false)
                            } else {
                                startActivity(
                                    Intent(
                                        context,
                                        RemoteBindControllerActivity0::class.java
                                    )
                                )
                            }
                        }
                        // Hidden on failure, since a failed bind check has no controller to show.
                        macAddressTv.visibility = View.GONE
                    }
                }
            }
        }
    }


    /**
     * Records the event through LogStorePrinter at warning level under the V4RemoteProgram tag.
     */
    private fun postLog(event: String) {
        LogStorePrinter.getInstance()
            .putEvent("" + event, LogConst.warning, "V4RemoteProgram")
    }

    /**
     * Worker pass. Each step posts Checking, waits one second and reads the device state. On a
     * pass it posts Success, waits another second and posts NoAction to hide the row; on a failure
     * it posts Fail with a chargeError and ends the task. Every wait is followed by CheckFail(),
     * so the task stops at the next step boundary once that returns true. A fully passing run
     * sleeps about ten seconds: two per step over five steps, with the bind step's second wait
     * coming after its Success.
     */
    private fun startCheck() {

        mChangeExecutor.submit {
            // 检测网络连接状态
            mViewModel.networkTest.postValue(RemoteCheckState.Checking)
            SystemClock.sleep(1000)
            if (mViewModel.CheckFail()) {
                return@submit
            }

            if (NetworkUtils.isNetworkConnected(context)) {
                mViewModel.networkTest.postValue(RemoteCheckState.Success)
            } else {
                mViewModel.chargeError.postValue(
                    ChargeError(
                        getString(R.string.question_solved_to_restart),
                        getString(R.string.mobile_netwok_not_connct),
                        getString(R.string.restart_check)
                    )
                )
                mViewModel.networkTest.postValue(RemoteCheckState.Fail)
                return@submit
            }

            SystemClock.sleep(1000)
            if (mViewModel.CheckFail()) {
                return@submit
            }
            // NoAction hides the passed network row before the Bluetooth row appears, so a row
            // never stays green once the pass moves on.
            mViewModel.networkTest.postValue(RemoteCheckState.NoAction)

            // 检测蓝牙状态
            mViewModel.bluetoothTest.postValue(RemoteCheckState.Checking)
            SystemClock.sleep(1000)
            if (mViewModel.CheckFail()) {
                return@submit
            }

            // Only the Bluetooth switch is read here; Bluetooth permission is a separate step
            // later, and only when isAndroid12() is true.
            if (BluetoothUtils.isBluetoothEnabled(context)) {
                mViewModel.bluetoothTest.postValue(RemoteCheckState.Success)
            } else {
                mViewModel.chargeError.postValue(
                    ChargeError(
                        getString(R.string.question_solved_to_restart),
                        getString(R.string.mobile_bluetooth_not_open),
                        getString(R.string.restart_check)))
                mViewModel.bluetoothTest.postValue(RemoteCheckState.Fail)
                return@submit
            }

            SystemClock.sleep(1000)
            if (mViewModel.CheckFail()) {
                return@submit
            }
            mViewModel.bluetoothTest.postValue(RemoteCheckState.NoAction)

            // 检测位置是否打开
            mViewModel.locationTest.postValue(RemoteCheckState.Checking)
            SystemClock.sleep(1000)
            if (mViewModel.CheckFail()) {
                return@submit
            }

            // Reads the device location switch. On the non-Android 12 path, the location
            // permission is checked separately further down.
            if (SystemTools.isLocationOpen(context)) {
                mViewModel.locationTest.postValue(RemoteCheckState.Success)
            } else {
                mViewModel.locationTest.postValue(RemoteCheckState.Fail)
                mViewModel.chargeError.postValue(
                    ChargeError(
                        getString(R.string.question_solved_to_restart),
                        getString(R.string.mobile_location_not_open),
                        getString(R.string.restart_check)))
                return@submit
            }

            SystemClock.sleep(1000)
            if (mViewModel.CheckFail()) {
                return@submit
            }
            mViewModel.locationTest.postValue(RemoteCheckState.NoAction)

            // 安卓 12 需要检测蓝牙权限
            if (isAndroid12()) {
                // The permission step depends on isAndroid12(). When it is true only the Bluetooth
                // permission row is posted to in this pass; otherwise only the location permission
                // row is.
                mViewModel.bluetoothPermission.postValue(RemoteCheckState.Checking)
                SystemClock.sleep(1000)
                if (mViewModel.CheckFail()) {
                    return@submit
                }

                // Inside the submit lambda, this still refers to the activity, because the lambda
                // has no receiver of its own.
                val request = haveBluetoothPermission(this)
                if (request) {
                    mViewModel.bluetoothPermission.postValue(RemoteCheckState.Success)
                } else {
                    mViewModel.bluetoothPermission.postValue(RemoteCheckState.Fail)

                    mViewModel.chargeError.postValue(
                        ChargeError(
                            getString(R.string.question_solved_to_restart),
                            getString(R.string.bluetooth_permission_not_granted),
                            getString(R.string.restart_check)))
                    return@submit
                }
                SystemClock.sleep(1000)
                if (mViewModel.CheckFail()) {
                    return@submit
                }
                // Hides the passed permission row before the bind row is shown.
                mViewModel.bluetoothPermission.postValue(RemoteCheckState.NoAction)
            } else {
                // Same Checking, wait, read, then Success or Fail pattern as the Android 12
                // branch, using the location permission row and its error text.
                mViewModel.locationPermission.postValue(RemoteCheckState.Checking)
                SystemClock.sleep(1000)
                if (mViewModel.CheckFail()) {
                    return@submit
                }

                // 检测位置权限
                val request = checkLocationPermission(context)
                if (request) {
                    mViewModel.locationPermission.postValue(RemoteCheckState.Success)
                } else {
                    mViewModel.locationPermission.postValue(RemoteCheckState.Fail)

                    mViewModel.chargeError.postValue(
                        ChargeError(
                            getString(R.string.question_solved_to_restart),
                            getString(R.string.location_permission_not_granted),
                            getString(R.string.restart_check)))
                    return@submit
                }
                SystemClock.sleep(1000)
                if (mViewModel.CheckFail()) {
                    return@submit
                }
                mViewModel.locationPermission.postValue(RemoteCheckState.NoAction)
            }


            // 是否已经绑定设备
            mViewModel.whetherBindTest.postValue(RemoteCheckState.Checking)
            // The bind step is the last one, so its result decides whether the screen moves on or
            // shows the failure panel.
            SystemClock.sleep(1000)
            if (mViewModel.CheckFail()) {
                return@submit
            }

            // A controller counts as bound when getControllerMac() returns any non-empty string.
            if (BluetoothUtils.getControllerMac().isEmpty()) {
                mViewModel.whetherBindTest.postValue(RemoteCheckState.Fail)
                mViewModel.chargeError.postValue(
                    ChargeError(
                        getString(R.string.question_solved_to_restart),
                        getString(R.string.device_no_bind),
                        getString(R.string.restart_check)))
                return@submit
            } else {
                // The bind observer receives this Success and opens the waiting room, then
                // finishes this activity, unless canBack is set.
                mViewModel.whetherBindTest.postValue(RemoteCheckState.Success)
            }


            // Final pause after the bind result. The task then returns and the executor is free,
            // but taskStart stays true because no chargeError was posted.
            SystemClock.sleep(1000)
        }
    }

    /**
     * Replaces the default back behaviour, since super is never called. A failed check finishes at
     * once, a pending error makes back do nothing, and otherwise a confirm dialog appears while
     * the pass keeps running.
     */
    override fun onBackPressed() {

        // After a failed check there is nothing to abandon, so back closes the screen without a
        // dialog.
        if (mViewModel.CheckFail()){
            finish()
            return
        }

        // With an error pending but CheckFail() false, back is ignored; the failure panel or the
        // recheck button is the way forward.
        if (mViewModel.chargeError.value!=null){
            return
        }

        val message = getString(R.string.checking_judgment_back)
        val dialog = AlertDialog.showDialog(context, message)
        // Set while the dialog is shown, so the focus loss it causes does not run stopCheck, and a
        // bind success in the meantime does not leave the screen.
        canBack = true

        // Confirming finishes the activity, which leads to onDestroy, where the executor is shut
        // down.
        dialog.setOnOkListener {
            finish()
            return@setOnOkListener true
        }

        // Cancelling restores normal handling. If the bind check succeeded while the dialog was
        // open, its jump was skipped, so it is done here with the same extra and finish.
        dialog.setOnCancelListener {
            canBack = false
            if (mViewModel.whetherBindTest.value == RemoteCheckState.Success) {
                val intent = Intent(
                    context,
                    RemoteModuleWaitingRoomNewActivity::class.java
                )
                intent.putExtra("have_sign", haveSign)
                context.startActivity(intent)
                finish()
            }
        }
    }

    override fun onDestroy() {
        // shutdownNow discards any queued pass and interrupts the running one. SystemClock.sleep
        // keeps sleeping through an interrupt, so the running task carries on until it returns by
        // itself.
        mChangeExecutor.shutdownNow()
        super.onDestroy()
    }

}
