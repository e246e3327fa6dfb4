/*
 * Shows the sign-in screen for a remote consultation with one doctor, filling it from the doctor
 * bean that UserUtils holds and polling that doctor's online state. The polling is a chain rather
 * than a repeating timer: each status request, when it completes, schedules a fresh one-shot
 * TimerTask that calls getDoctorStatus three seconds later. mTimerTask is the shared flag that
 * keeps this chain alive. onPause nulls it to break the chain and onResume restarts it, while
 * onDestroy or the AlarmFinishActivity callback cancel the Timer for good. Tapping sign-in stores
 * the doctor as the current remote-control doctor and opens RemoteOldCheckActivity.
 */
package com.torvitor.gardaza.component.remoteProgram

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torvitor.brasavel.business.ConnectBean
import com.torvitor.brasavel.business.UserCommon
import com.torvitor.brasavel.listener.CommonCallback
import com.torvitor.brasavel.mq.Singleton
import com.torvitor.base_common.utils.DateFormatUtils
import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.network.HttpResponse
import com.torvitor.pinscomponentremoteprogram.section.data.DirectRemoteBean
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.home.AlarmFinishActivity
import com.torvitor.gardaza.component.remoteProgram.business.DoctorStateBean
import com.torvitor.gardaza.R
import com.torvitor.gardaza.utils.ImageUtils
import com.torvitor.gardaza.utils.LogUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.utils.dpToPx
import com.torvitor.utils.JsonTools
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import java.lang.ref.WeakReference
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class RemoteSignInActivity : BaseActivity() {

    companion object {
        /**
         * Weak so that the static companion does not keep a destroyed screen alive; it holds only
         * the instance whose build ran last.
         */
        private var mActivityRef: WeakReference<RemoteSignInActivity>? = null

        /**
         * Lets other screens close this one; it does nothing if no instance was built or the
         * referenced one has already been collected.
         */
        fun finishSignInActivity() {
            mActivityRef?.let {
                it.get()?.let {
                    it.finish()
                }
            }
        }
    }

    private val patient = UserUtils.getUserDetail()
    private var mqtt = Singleton.getMqttConnection()
    private lateinit var directRemoteBean: DirectRemoteBean
    /**
     * One Timer serves the whole lifetime of the screen; it is cancelled only in stopJop, after
     * which it can no longer accept tasks.
     */
    val mTimer = Timer()
    /**
     * The pending poll, or null while polling is paused; the completion handler in getDoctorStatus
     * checks it to decide whether to keep polling.
     */
    var mTimerTask: TimerTask? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_remote_sign_in
    }

    override fun build() {
        setTitle("签到台")
        // Registers mCommonCallback so that AlarmFinishActivity can shut down this screen's
        // polling.
        AlarmFinishActivity.setListener(mCommonCallback);
        mActivityRef = WeakReference<RemoteSignInActivity>(this)
        initRemoteView()
        // This task is never scheduled; it only makes mTimerTask non-null, so if build has run
        // before the first onResume, that resume queries at once instead of waiting three seconds.
        mTimerTask = object : TimerTask() {
            override fun run() {
                getDoctorStatus()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Null means onPause broke the chain, so it restarts with a delayed poll; non-null (the
        // first resume after build) means query now, and that request's completion then starts the
        // chain.
        if (mTimerTask == null) {
            startRecycle()
        } else {
            getDoctorStatus()
        }
    }

    /**
     * Runs on the main thread when called from onResume, and on the Timer's thread when a
     * TimerTask fires it.
     */
    private fun getDoctorStatus() {
        Ant.fly(
            this,
            pinsDevApiService.getOnLineDoctor(
                directRemoteBean.doctor_real_id,
            ),
            object : Callback<DoctorStateBean>() {
                override fun onSuccess(data: DoctorStateBean?) {
                    // Only online_state 1 counts as online; a null body or any other value, for
                    // example 0, shows the doctor as offline.
                    if (data != null && data.online_state == 1) {
                        updateDoctorStatus(true)
                    } else {
                        updateDoctorStatus(false)
                    }
                }

                // Failures leave the last shown online state on screen unchanged.
                override fun onError(throwable: Throwable): Boolean {
                    return true
                }

                override fun onAppError(response: HttpResponse<DoctorStateBean>): Boolean {
                    return true
                }

                override fun onNetError(): Boolean {
                    return true
                }

                override fun onComplete() {
                    // A null task means the screen was paused or stopped while this request was in
                    // flight, so the chain ends here; otherwise the finished task is dropped and
                    // the next poll is scheduled.
                    if (mTimerTask == null) return
                    mTimerTask?.cancel()
                    mTimerTask = null
                    startRecycle()
                }
            },
        )
    }


    /**
     * A new TimerTask is built each time because java.util.Timer refuses to schedule a task that
     * was already scheduled or cancelled.
     */
    fun startRecycle() {
        try {
            mTimerTask = object : TimerTask() {
                override fun run() {
                    getDoctorStatus()
                }
            }
            // This is a one-shot delay of 3000 ms, not a fixed-rate schedule, so the next poll is
            // set only from the previous request's onComplete. If stopJop has cancelled the Timer,
            // schedule throws IllegalStateException, which the catch swallows, so no poll starts.
            mTimer.schedule(mTimerTask!!, 3000)
        } catch (e: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
        panseJop()
    }

    /**
     * Cancels only the pending task and leaves mTimer alive, so onResume can start polling again
     * on the same Timer.
     */
    fun panseJop() {
        try {
            if (mTimerTask != null) {
                mTimerTask?.cancel()
                mTimerTask = null
            }
            LogUtils.log("recycle:getSign——finish")
        } catch (e: Exception) {
        }
    }

    /**
     * Unlike panseJop, this also cancels mTimer and ends its thread; any later startRecycle then
     * fails inside its catch and schedules nothing.
     */
    fun stopJop() {
        try {
            if (mTimerTask != null) {
                mTimerTask?.cancel()
                mTimerTask = null
            }
            mTimer.cancel()
            LogUtils.log("recycle:getSign——finish")
        } catch (e: Exception) {
        }
    }

    private fun bindConnection() {
        // 请求方收到下线回调通知方法
        mqtt.onNotice("DownNotice") { data -> updateDoctorStatusFromMqtt(false, data as String) }
        mqtt.onNotice("OnNotice") { data -> updateDoctorStatusFromMqtt(true, data as String) }
    }

    private fun updateDoctorStatusFromMqtt(online: Boolean, data: String) {
        val bean = JsonTools.fromJson(data, ConnectBean::class.java) ?: return
        val requestId = bean.requestId
        if (requestId == directRemoteBean.doctor_real_id) {
            Singleton.getCurrentRemoteCtrlDoctor().setOnline(online)
            runOnUiThread { updateDoctorStatus(online) }
        }
    }


    private fun initRemoteView() {
        // The screen's content comes from the doctor bean saved in UserUtils, not from the
        // launching Intent.
        directRemoteBean = UserUtils.getRemoteDoctorBean()
        findViewById<TextView>(R.id.tv_name).text = directRemoteBean.doctor_name
        findViewById<TextView>(R.id.tv_hospital).text = directRemoteBean.hospital_name

        ImageUtils.displayRound25(
            findViewById<ImageView>(R.id.iv_head_pic),
            directRemoteBean.face_url,
            R.mipmap.icon_default_doctor,
        )
        val layoutParams = findViewById<ConstraintLayout>(R.id.cl_info).layoutParams
        // These params are edited in both branches and then reassigned to cl_info below, which
        // makes the view apply the new margins.
        val params = layoutParams as ConstraintLayout.LayoutParams
        // Without a usable appointment (empty time text or a date of 0), the screen shows the
        // attention block and note area instead of the appointment time, with top-only card
        // corners and no top margin.
        if (directRemoteBean.appointment_time.isNullOrEmpty() || directRemoteBean.appointment_date == 0L) {
            UiUtils.show(findViewById<ConstraintLayout>(R.id.cl_attention))
            UiUtils.hide(findViewById<ConstraintLayout>(R.id.cl_time))
            UiUtils.hide(findViewById<ImageView>(R.id.iv_attention))
            UiUtils.hide(findViewById<View>(R.id.mView2))
            findViewById<ConstraintLayout>(R.id.cl_signin).setPadding(16.dpToPx(),16.dpToPx(),16.dpToPx(),0)
            findViewById<ConstraintLayout>(R.id.cl_signin).setBackgroundResource(R.drawable.corner_10_top_ffffff)
            params.setMargins(0, 0, 0, 0)
            findViewById<ConstraintLayout>(R.id.cl_info).setBackgroundResource(R.drawable.corner_10_f5f8ff)
            findViewById<ConstraintLayout>(R.id.cl_info).setPadding(16.dpToPx(), 13.dpToPx(), 16.dpToPx(),16.dpToPx())
            findViewById<ConstraintLayout>(R.id.mNoteCl).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.view_line).visibility = View.GONE
        } else {
            // Date reads appointment_date as epoch milliseconds; the formatted day is followed by
            // the raw time text.
            findViewById<TextView>(R.id.tv_time).text =
                DateFormatUtils.formatDateDFWeek(Date(directRemoteBean.appointment_date)) + " " + directRemoteBean.appointment_time
            UiUtils.hide(findViewById<ConstraintLayout>(R.id.cl_attention))
            UiUtils.show(findViewById<ConstraintLayout>(R.id.cl_time))
            UiUtils.show(findViewById<ImageView>(R.id.iv_attention))
            UiUtils.show(findViewById<View>(R.id.mView2))
            findViewById<ConstraintLayout>(R.id.cl_signin).setPadding(16.dpToPx(),16.dpToPx(),16.dpToPx(),23.dpToPx())
            findViewById<ConstraintLayout>(R.id.cl_signin).setBackgroundResource(R.drawable.corner_10_ffffff)
            params.setMargins(0, 16.dpToPx(), 0, 0)
            findViewById<ConstraintLayout>(R.id.cl_info).setBackgroundResource(R.color.C_ffffff)
            findViewById<ConstraintLayout>(R.id.cl_info).setPadding(0, 0, 0, 0)
            findViewById<ConstraintLayout>(R.id.mNoteCl).visibility = View.GONE
            findViewById<LinearLayout>(R.id.view_line).visibility = View.VISIBLE
        }
        findViewById<ConstraintLayout>(R.id.cl_info).layoutParams = params

        // Sets the doctor as Singleton's current remote-control doctor and saves the bean again
        // before opening RemoteOldCheckActivity; this screen itself stays open.
        findViewById<TextView>(R.id.tv_signin).setOnClickListener { view ->
            Singleton.setCurrentRemoteCtrlDoctor(
                UserCommon.build(
                    directRemoteBean.doctor_real_id,
                    directRemoteBean.face_url,
                    directRemoteBean.hospital_name,
                    directRemoteBean.doctor_name,
                ),
            )
            UserUtils.saveRemoteDoctorBean(directRemoteBean)
            startActivity(
                Intent(
                    this@RemoteSignInActivity,
                    RemoteOldCheckActivity::class.java,
                ),
            )

            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }

    /**
     * The label text, text color and background switch together, and iv_cover is shown only while
     * the doctor is offline.
     */
    private fun updateDoctorStatus(isOnline: Boolean) {
        if (isOnline) {
            findViewById<TextView>(R.id.tv_online_state).text = "在线"
            findViewById<TextView>(R.id.tv_online_state).setTextColor(resources.getColor(R.color.C_ffffff))
            findViewById<TextView>(R.id.tv_online_state).background =
                resources.getDrawable(R.drawable.corner_8080_1fccaa)
            UiUtils.hide(findViewById<ImageView>(R.id.iv_cover))
        } else {
            findViewById<TextView>(R.id.tv_online_state).text = "离线"
            findViewById<TextView>(R.id.tv_online_state).setTextColor(resources.getColor(R.color.C_626466))
            findViewById<TextView>(R.id.tv_online_state).background =
                resources.getDrawable(R.drawable.corner_8080_e8eaed)
            UiUtils.show(findViewById<ImageView>(R.id.iv_cover))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the Timer so that no poll fires after the screen is gone.
        stopJop()
    }

    /**
     * Ignores the Boolean it receives: any call stops polling and cancels the Timer, while the
     * screen itself stays open.
     */
    private val mCommonCallback = object : CommonCallback<Boolean> {
        override fun callback(maps: Boolean) {
            /**
             * 关闭所有流程
             * */
            stopJop()
        }
    }
}
