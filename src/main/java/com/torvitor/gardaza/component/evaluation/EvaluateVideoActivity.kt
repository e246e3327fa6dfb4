/*
 * Shows the list of evaluation video slots, lets the user record the missing ones, and on time-up
 * or submit compresses and uploads each local recording to OSS, then posts all links plus survey
 * answers to the API. The shared state is mVideoSubmit, one string per slot. A slot holds null or
 * empty when not recorded, the 无法完成 marker, a local file path, or an http link once uploaded. New
 * intents go through putIntent and loadData to rebuild the rows. Upload runs upLoadFile, then
 * showUpLoadPop, then resetUpLoad on the single-thread executor, and ends in submitVideo. A bound
 * TimeService broadcasts the countdown to TimeReceive, whose end callback opens the time-up popup;
 * dismissing that popup starts the upload.
 */
package com.torvitor.gardaza.component.evaluation

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaeger.library.StatusBarUtil
import com.torvitor.base_common.utils.CompressVideoUtils
import com.torvitor.base_common.utils.NetworkUtils
import com.torvitor.base_oss.oss.OSSBucketFolder
import com.torvitor.base_oss.oss.PinsOssManager
import com.torvitor.common.view.AlertDialog
import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.network.HttpResponse
import com.torvitor.pins_android_log.logFile.LogStorePrinter
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.evaluation.Business.EvaluateBundle
import com.torvitor.gardaza.component.evaluation.Business.EvaluateList
import com.torvitor.gardaza.component.evaluation.Business.EvaluateVideoBean
import com.torvitor.gardaza.component.evaluation.Business.EvaluateVideoStatus
import com.torvitor.gardaza.component.evaluation.Business.EventFinishEvaluate
import com.torvitor.gardaza.component.evaluation.Business.QuestionIdBean
import com.torvitor.gardaza.support.TimeService
import com.torvitor.gardaza.utils.dpToPx
import com.torvitor.gardaza.utils.FileUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider
import com.torvitor.pins_android_log.config.LogConst
import com.torvitor.utils.JsonTools

import java.io.File
import java.text.SimpleDateFormat
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.greenrobot.eventbus.EventBus

class EvaluateVideoActivity : BaseActivity() {
    /**
     * Filled from the record_id extra in build, and only while it is still 0.
     */
    var mRecordId: Int = 0

    /**
     * Inflated separately from the shown layout in build; its only use is as the anchor view for
     * every popup's showAtLocation.
     */
    lateinit var mContentView: View
    var isBound = false
    var mTimeService: TimeService? = null

    lateinit var mPopupWindowVideoIntroduce: PopupWindowVideoIntroduce

    /**
     * Given to TimeReceive as its end callback. On the UI thread it destroys the TimeService
     * singleton, logging any exception, then opens the time-up popup. The minute and second
     * arguments are ignored.
     */
    private val mTimeCount = object : TimeCount {
        override fun getTime(menute: Int, second: Int) {
            runOnUiThread {
                try {
                    if (TimeService.instance != null) {
                        TimeService.instance.onDestroy()
                    }
                } catch (e: Exception) {
                    e.message?.let { postLog(it) }
                }
                postLog("倒计时结束")
                showTimePop()
            }
        }
    }
    /**
     * Replaced on each receiveTime call, after the previous receiver has been unregistered.
     */
    var mVideoReceive: TimeReceive? = null

    companion object {
        /**
         * The video_list extra is a JSON list of slot values. putIntent parses it, together with
         * isFinish, when the activity receives this intent through onNewIntent.
         */
        fun start(context: Context, mRecordId: Int, mVideoSubmit: String, isFinish: Boolean) {
            val intent = Intent(context, EvaluateVideoActivity::class.java)
            intent.putExtra("record_id", mRecordId)
            intent.putExtra("video_list", mVideoSubmit)
            intent.putExtra("isFinish", isFinish)
            context.startActivity(intent)
        }

        /**
         * Sets only isFinish and from_capture, with no record id and no video_list.
         */
        fun start(context: Context, isFinish: Boolean, fromCapture: Int) {
            val intent = Intent(context, EvaluateVideoActivity::class.java)
            intent.putExtra("isFinish", isFinish)
            intent.putExtra("from_capture", fromCapture)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_evaluate_video
    }

    /**
     * One worker thread, so the upload task runs slots strictly in index order and never runs two
     * tasks at once. It is shut down when leaving and shut down now in onDestroy.
     */
    val mEvaluatevideoExeutor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Guards the one-time merge of stored OSS links in upLoadFile; later retries reuse whatever
     * mVideoSubmit already holds.
     */
    var haveTryUpLoad = false
    lateinit var mAdpter: VideoAdapter
    var mVideoList = mutableListOf<EvaluateVideoBean>()
    /**
     * 1 means every slot is filled. The submit button and submitVideo set it to 0 when any slot is
     * empty; only the continue choice in the incomplete dialog resets it to 1.
     */
    var mVideoAll = 1
    /**
     * The no-argument constructor binds to the looper of the constructing thread, the main thread
     * for an activity field, so the delayed popups run on the UI thread.
     */
    val mHandle: Handler = Handler()
    lateinit var mPopWinSubmit: PopupWindowSubmit
    lateinit var mPopWinSubmitUpLoad: PopupWindowSubmit
    /**
     * Set to false while the upload popup is showing, so onBackPressed does nothing. Every upload
     * or submit error path except the submit API callbacks sets it back to true.
     */
    var canBack = true
    var mVideoSubmit = mutableListOf<String?>()
    /**
     * Once true, rows can no longer be recorded and showTimePop becomes a no-op. A later loadData
     * also starts the upload immediately.
     */
    var timeIsFinish = false
    /**
     * The id returned by the submit API, handed to EvaluateContentActivity after success.
     */
    var videoId = 0
    var isUpFail = false
    /**
     * True when any slot within the row count has a value. It decides whether back asks for
     * confirmation before discarding the recordings.
     */
    var isCompeteOne = false

    /**
     * onServiceConnected ignores the IBinder it receives and calls MyBinder on the TimeService
     * singleton instead.
     */
    private val conn = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            isBound = true
            TimeService.instance.MyBinder()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            isBound = false
        }
    }
    lateinit var mPopupTimeFinish: PopupWindowSubmit

    /**
     * The timeIsFinish guard makes sure only one time-up popup is ever built. Dismissing it, by
     * any means, starts upLoadFile.
     */
    private fun showTimePop() {
        if (timeIsFinish) {
            return
        }
        timeIsFinish = true
        mPopupTimeFinish = PopupWindowSubmit(context, R.drawable.pic_pop_time,
            "时间到！",
            "为了保证临床判读的准确性，我们需要终止您的拍摄。已经拍摄的动作医生会在24-48小时内给出评分，敬请留意，感谢您的参与",
            "确定", true, null)
        mPopupTimeFinish.showAtLocation(mContentView, Gravity.CENTER, 0, 0)
        mPopupTimeFinish.setMDisMissListener {
            upLoadFile()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.setTransparentForImageView(this, null)
        super.onCreate(savedInstanceState)
        startTime()
    }

    /**
     * Wires up the list and the buttons, then loads the rows. The back icon goes through
     * onBackPressed, so the confirmation and canBack rules still apply.
     */
    override fun build() {
        hideToolbar()
        if (mRecordId == 0) {
            mRecordId = intent.getIntExtra("record_id", 0)
        }
        findViewById<ImageView>(R.id.mLeftImg).setOnClickListener {
            onBackPressed()
        }
        mAdpter = VideoAdapter()
        // A second inflation of the activity layout, not the view on screen. It only anchors
        // popups.
        mContentView = LayoutInflater.from(context).inflate(R.layout.activity_evaluate_video, null)
        findViewById<RecyclerView>(R.id.mVideoRv).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.mVideoRv).addItemDecoration(RecycleViewDivider(context, dpToPx(1), R.color.C_E8E8E8))
        findViewById<RecyclerView>(R.id.mVideoRv).adapter = mAdpter
        // mVideoSubmit is empty at this point unless an intent was already parsed, so every row
        // starts as no_compete. The true flag schedules the intro popup.
        loadData(true)
        // Only no_compete rows open the recorder, passing the row position as the slot index and
        // the current slot list as JSON. Recorded and cannot-complete rows ignore clicks.
        mAdpter.setOnItemClickListener { _adapter, _view, _postion ->
            val item = mAdpter.data[_postion]
            if (timeIsFinish) {
                val showDialog = AlertDialog.showDialog(context, "本次拍摄已结束，无法继续拍摄。")
                showDialog.showCancelButton(false)
                showDialog.setOkLabel("关闭")
            } else {
                when (item.status) {
                    EvaluateVideoStatus.no_compete -> {
                        EvaluateVideoStartActivity.start(context, _postion, JsonTools.toString(mVideoSubmit), 1)
                    }
                }
            }
        }
        // Any null or empty slot drops mVideoAll to 0. Example: ["/a.mp4", "", "无法完成"] gives 0,
        // so, unless time is up, the user must confirm before an incomplete submit.
        findViewById<Button>(R.id.mSubmitBt).setOnClickListener {
            for (item in mVideoSubmit) {
                if (item.isNullOrEmpty()) {
                    mVideoAll = 0
                }
            }
            if (mVideoAll == 0 && !timeIsFinish) {
                //未完成全部拍摄 弹窗确认

                val showDialog = AlertDialog.showDialog(context, "您还没有完成全部拍摄")
                showDialog.showCancelButton(true)
                showDialog.setOkLabel("继续拍摄")
                showDialog.setCancelBtnLabel("确认提交")
                // The cancel button carries the submit label. It marks time as finished and stops
                // the timer service and receiver before uploading, so the countdown cannot fire
                // during the upload.
                showDialog.setOnCancelListener {
                    timeIsFinish = true
                    unRegister()
                    upLoadFile()
                }
                showDialog.setOnOkShowCancelListener {
                    mVideoAll = 1
                    true
                }
            } else {
                //完成拍摄  上传文件
                timeIsFinish = true
                upLoadFile()
            }
        }
    }


    /**
     * Recomputes mVideoAll from the final slot values, which by now are links, markers or null. It
     * then reads the survey answers stored under userId; a missing survey sends nulls for those
     * five fields.
     */
    private fun submitVideo() {
        for (item in mVideoSubmit) {
            if (item.isNullOrEmpty()) {
                mVideoAll = 0
            }
        }
        val surveyBundleBundle = EvaluateBundle.getSurveyBundleBundle(userId)
        // Slots are mapped by fixed index, not in key order (nose is 5, speak is 8), and
        // entries missing from mVideoSubmit are sent as null.
        val map = mapOf(
            "patient_id" to userId,
            "video_all" to mVideoAll,
            "face" to mVideoSubmit.getOrNull(0),
            "nose" to mVideoSubmit.getOrNull(5),
            "speak" to mVideoSubmit.getOrNull(8),
            "finger" to mVideoSubmit.getOrNull(1),
            "palm" to mVideoSubmit.getOrNull(2),
            "forearm" to mVideoSubmit.getOrNull(3),
            "outreach" to mVideoSubmit.getOrNull(4),
            "toe" to mVideoSubmit.getOrNull(6),
            "feet" to mVideoSubmit.getOrNull(7),
            "get_up" to mVideoSubmit.getOrNull(9),
            "stand" to mVideoSubmit.getOrNull(10),
            "walk" to mVideoSubmit.getOrNull(11),
            "last_medication_time" to surveyBundleBundle?.time,
            "medication" to surveyBundleBundle?.medicine,
            "current_feel" to surveyBundleBundle?.feel,
            "device_boot" to surveyBundleBundle?.onOff,
            "medication_effect" to surveyBundleBundle?.mEffect,
        )
        postLog("上传记录接口入参：" + JsonTools.toString(map))
        val submit = apiService.submitVideo(map)
        // The success path needs a non-null body, since data!! throws otherwise. Closing the
        // success popup shuts the executor, deletes the local videos, and leaves for the content
        // page; both deleteVideoFile branches do the same, so a failed delete does not block
        // leaving.
        Ant.fly(context, submit, object : Callback<QuestionIdBean>() {
            override fun onSuccess(data: QuestionIdBean?) {
                mPopWinSubmitUpLoad.dismiss()
                videoId = data!!.video_id
                mPopWinSubmit = PopupWindowSubmit(context, R.drawable.pic_pop_success,
                    "提交成功！",
                    "如果您完成了全部的拍摄,医生会在24-48小时内给出评分，敬请留意，感谢您的参与",
                    "确定", true, null)
                mPopWinSubmit.showAtLocation(mContentView, Gravity.CENTER, 0, 0)
                canBack = true
                mPopWinSubmit.setMDisMissListener {
                    mEvaluatevideoExeutor.shutdown()
                    if (deleteVideoFile()) {
                        finishEvaluateStart()
                        EvaluateContentActivity.start(context, 0, videoId, 0, 0, 0)
                        finish()
                    } else {
                        finishEvaluateStart()
                        EvaluateContentActivity.start(context, 0, videoId, 0, 0, 0)
                        finish()
                    }
                }
                postLog("上传接口调用成功：" + JsonTools.toString(data))
            }

            // Both failure callbacks close the upload popup and ask the user to press submit
            // again. That retry skips the merge, because haveTryUpLoad is already true. All local
            // files are already links, so it goes straight to submitVideo.
            override fun onError(throwable: Throwable?): Boolean {
                mPopWinSubmitUpLoad.dismiss()
                AlertDialog.showDialog(context, "上传失败,请点击“提交”按钮重新上传").setOkLabel("关闭")
                postLog("上传接口调用失败：" + throwable?.message)
                return super.onError(throwable)
            }

            override fun onAppError(response: HttpResponse<QuestionIdBean>?): Boolean {
                mPopWinSubmitUpLoad.dismiss()
                AlertDialog.showDialog(context, "上传失败,请点击“提交”按钮重新上传").setOkLabel("关闭")
                postLog("上传接口调用失败：" + response?.message)
                return super.onAppError(response)
            }

        })
    }

    /**
     * Shows a dismissible no-network popup only when NetworkUtils reports no connection. It reuses
     * the mPopWinSubmit field.
     */
    private fun checkNet() {
        if (!NetworkUtils.isNetworkConnected(context)) {
            mPopWinSubmit = PopupWindowSubmit(context, R.drawable.pic_pop_wifi,
                "无法连接网络，请您检查网络设置",
                null,
                "好的", false, null)
            mPopWinSubmit.showAtLocation(mContentView, Gravity.CENTER, 0, 0)
            mPopWinSubmit.run {
                setMConfirmListener {
                    dismiss()
                }
            }
        }
    }

    /**
     * Rebuilds one row per EvaluateList entry. Example with 12 entries and mVideoSubmit ["",
     * "/a.mp4", "无法完成"]: row 0 is no_compete, row 1 is is_compete without ossPath, row 2 is
     * cannot_compete, and rows 3 to 11 stay no_compete because the list is shorter.
     */
    private fun loadData(isShow: Boolean) {
        mVideoList.clear()
        for (i in 0 until EvaluateList.videoList.size) {
            val item = EvaluateList.videoList[i]
            val evaluateBarBean = EvaluateVideoBean(item, EvaluateVideoStatus.no_compete)
            if (mVideoSubmit.isNotEmpty() && mVideoSubmit.size > i) {
                if (mVideoSubmit[i] == "无法完成") {
                    isCompeteOne = true
                    evaluateBarBean.status = EvaluateVideoStatus.cannot_compete
                } else {
                    if (mVideoSubmit[i].isNullOrEmpty()) {
                        isCompeteOne = false
                        evaluateBarBean.status = EvaluateVideoStatus.no_compete
                    } else {
                        isCompeteOne = true
                        evaluateBarBean.status = EvaluateVideoStatus.is_compete
                        // Only values containing http count as uploaded links. They are copied
                        // into ossPath so the adapter shows the uploaded label; local paths leave
                        // ossPath unset.
                        if (mVideoSubmit[i]!!.contains("http")) {
                            evaluateBarBean.ossPath = mVideoSubmit[i].toString()
                        }
                    }
                }
            }
            mVideoList.add(evaluateBarBean)
        }
        // Overrides the per-row assignments in the loop, which only kept the last slot's result.
        // Example above: "/a.mp4" is non-empty, so the result is true.
        isCompeteOne = mVideoSubmit.take(mVideoList.size).any { !it.isNullOrEmpty() }
        mAdpter.setList(mVideoList)
        if (isShow) {
            mHandle.postDelayed({
                showPop()
            }, 500)
        }
        // Reached when an intent arrives with isFinish true: the clock is shown as 00:00 and the
        // upload begins without further input.
        if (timeIsFinish) {
            findViewById<TextView>(R.id.mTimeTv).text = "00:00"
            upLoadFile()
        }
    }

    /**
     * On the first attempt only, it copies stored http links from EvaluateBundle into the same
     * slot index, so already uploaded videos are not sent again. The stored list must be non-null,
     * and mVideoSubmit must be at least as long as it, otherwise the index assignment throws.
     */
    private fun upLoadFile() {
        postLog("开始上传文件")
        if (!haveTryUpLoad) {  //网络失败后重新上传 已经保存在mVideoSubmit
            val videoList = EvaluateBundle.getVideoList(userId)!!
            if (videoList.isNotEmpty()) {
                for (i in 0 until videoList.size) {
                    if (!videoList[i].isNullOrEmpty() && videoList[i]!!.contains("http")) {
                        mVideoSubmit[i] = videoList[i]
                    }
                }
            }
            haveTryUpLoad = true
            showUpLoadPop()
        } else {
            showUpLoadPop()
        }
    }

    /**
     * The worker walks every slot and skips empty values, links and the marker. A missing file
     * sets its slot to null on the UI thread, so it no longer counts as pending. An existing file
     * is compressed and uploaded under userId/ai_video/current day, keeping the original file
     * name.
     */
    private fun resetUpLoad() {
        postLog("上传文件")
        mEvaluatevideoExeutor.submit {
            for (i in 0 until mVideoSubmit.size) {
                if (!mVideoSubmit[i].isNullOrEmpty()) {
                    if (!mVideoSubmit[i]!!.contains("http") && mVideoSubmit[i] != "无法完成") {
                        val file = File(mVideoSubmit[i].toString())
                        if (!file.exists()) {
                            postLog("第" + i + "个文件为空")
                            runOnUiThread {
                                mVideoSubmit[i] = null
                                if (isFinishUpLoad()) {
                                    postLog("全部文件上传完成调用接口")
                                    submitVideo()
                                }
                            }
                        } else {
                            val currentTimeMillis: String = SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis())
                            val strVideo = file.name
                            try {
                                val zipVideo = CompressVideoUtils.compressVideo(context, file.path)
                                // A blocking call on the worker thread. An empty result is treated
                                // like an exception: the popup closes, back is allowed again, and
                                // return@submit ends the whole task, so later slots are not tried
                                // until the user resubmits.
                                val uploadFile = PinsOssManager.getInstance().uploadFile(zipVideo, OSSBucketFolder.PRParkinsonAiUpload, arrayOf(userId, "ai_video", currentTimeMillis),
                                    arrayOf(),
                                    file.name, "")
                                if (uploadFile.isNullOrEmpty()) {
                                    postLog("上传第" + i + "个失败,oss返回链接为空")
                                    runOnUiThread {
                                        mPopWinSubmitUpLoad.dismiss()
                                        canBack = true
                                        AlertDialog.showDialog(context, "上传失败,请点击“提交”按钮重新上传").setOkLabel("关闭")
                                    }
                                    return@submit
                                } else {
                                    // Slot updates run on the UI thread in the order they were
                                    // posted, so earlier slots are already written when this runs.
                                    // Submission starts once no local path remains anywhere.
                                    runOnUiThread {
                                        mVideoSubmit[i] = uploadFile
                                        mVideoList[i].ossPath = uploadFile
                                        mAdpter.setList(mVideoList)
                                        postLog("上传第" + i + "个成功：" + uploadFile)
                                        if (isFinishUpLoad()) {
                                            postLog("全部文件上传完成调用接口")
                                            submitVideo()
                                        } else if (isLastFile(i)) {
                                            postLog("未全部上传完成")
                                            mPopWinSubmitUpLoad.dismiss()
                                            canBack = true
                                            AlertDialog.showDialog(context, "上传失败,请点击“提交”按钮重新上传").setOkLabel("关闭")
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                runOnUiThread {
                                    mPopWinSubmitUpLoad.dismiss()
                                    canBack = true
                                    AlertDialog.showDialog(context, "上传失败,请点击“提交”按钮重新上传").setOkLabel("关闭")
                                }
                                postLog("上传过程异常：" + e.message)
                                return@submit
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * mPopupTimeFinish is lateinit. If time never ran out, dismiss throws
     * UninitializedPropertyAccessException, which is caught and logged.
     */
    private fun showUpLoadPop() {
        postLog("上传弹窗")
        try {
            mPopupTimeFinish.dismiss()
        } catch (e: Exception) {
            e.message?.let { postLog(it) }
        }
        timeIsFinish = true
        isUpFail = false
        mPopWinSubmitUpLoad = PopupWindowSubmit(
            context, R.drawable.pic_pop_success,
            "视频正在上传\n请稍候",
            null,
            "确定", true, true
        )
        // After 300 ms it shows the upload popup and blocks back. It then either uploads the
        // remaining local files or, when none are left (for example on a retry), calls submitVideo
        // directly.
        mHandle.postDelayed({
            canBack = false
            mPopWinSubmitUpLoad.showAtLocation(mContentView, Gravity.CENTER, 0, 0)
            if (!isFinishUpLoad()) {
                resetUpLoad()
            } else {
                submitVideo()
            }
        }, 300)
    }

    fun isFinishUpLoad(): Boolean {
        var finish = true
        for (item in mVideoSubmit) {
            if (!item.isNullOrEmpty() && !item.contains("http") && item != "无法完成") {
                finish = false
            }
        }
        return finish
    }

    /**
     * The same check as isFinishUpLoad, limited to indices after position. Example: for slots
     * [local, local, link], position 1 gives true and position 0 gives false.
     */
    fun isLastFile(position: Int): Boolean {
        var finish = true
        for (i in mVideoSubmit.indices) {
            if (i > position) {
                if (!mVideoSubmit[i].isNullOrEmpty() && !mVideoSubmit[i]!!.contains("http") && mVideoSubmit[i] != "无法完成") {
                    finish = false
                }
            }
        }
        return finish
    }

    /**
     * setIntent makes later getIntent calls see the new extras. putIntent then replaces the slot
     * list from them.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        putIntent(intent)
    }

    /**
     * Replaces the slot list wholesale with the parsed video_list, and a null intent throws. It
     * rebuilds the rows without the intro popup and re-registers the countdown receiver with a
     * fresh TimeReceive.
     */
    private fun putIntent(intent: Intent?) {
        mVideoSubmit.clear()
        mVideoSubmit.addAll(JsonTools.fromJsonToList(intent!!.getStringExtra("video_list"), String::class.java))
        postLog("当前mVideoSubmit：" + JsonTools.toString(mVideoSubmit))
        timeIsFinish = intent.getBooleanExtra("isFinish", false)
        loadData(false)
        receiveTime()
    }

    /**
     * Registering twice would duplicate the tick callbacks, so the previous receiver is dropped
     * first. The IllegalArgumentException for one never registered is swallowed.
     */
    private fun receiveTime() {
        try {
            mVideoReceive?.let { unregisterReceiver(it) }
        } catch (e: IllegalArgumentException) {
        }
        mVideoReceive = TimeReceive(findViewById(R.id.mTimeTv), mTimeCount)
        val intentFilter = IntentFilter()
        intentFilter.addAction("com_time_action")
        // From API 26 on it registers with RECEIVER_NOT_EXPORTED, so broadcasts from other apps
        // are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(mVideoReceive, intentFilter, RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(mVideoReceive, intentFilter)
        }
        mTimeService = TimeService.getInstance(context)

    }

    /**
     * Binding with BIND_AUTO_CREATE creates the service if needed. The countdown itself is started
     * on the singleton returned by getInstance.
     */
    private fun startTime() {
        bindService(Intent(context, TimeService::class.java), conn, BIND_AUTO_CREATE)
        TimeService.getInstance(context).startDownTimer()
    }

    /**
     * Maps each status to its label, color and arrow icon; an unknown status is drawn like
     * no_compete. The uploaded label is switched only for recorded rows, shown when ossPath is
     * non-empty.
     */
    class VideoAdapter : BaseQuickAdapter<EvaluateVideoBean, BaseViewHolder>(R.layout.item_evaluate_video) {
        override fun convert(holder: BaseViewHolder, item: EvaluateVideoBean) {
            val mStatusRv = holder.getView<RelativeLayout>(R.id.mStatusRv)
            val mArrow = holder.getView<ImageView>(R.id.mArrow)
            val mStatusTv = holder.getView<TextView>(R.id.mStatusTv)
            val haveUpload = holder.getView<TextView>(R.id.haveUpload)
            holder.getView<TextView>(R.id.mTitleTv).text = item.name.toString()
            when (item.status) {
                EvaluateVideoStatus.no_compete -> {//去拍摄
                    mStatusTv.text = "去拍摄"
                    mStatusTv.setTextColor(Color.parseColor("#3072F6"))
                    mArrow.setImageResource(R.drawable.icon_arrow_right_blue)
                }
                EvaluateVideoStatus.is_compete -> {//已拍摄
                    mStatusTv.text = "已拍摄"
                    mStatusTv.setTextColor(Color.parseColor("#39CEAE"))
                    mArrow.setImageResource(R.drawable.icon_green_compete)
                    if (!item.ossPath.isNullOrEmpty()) {
                        haveUpload.visibility = View.VISIBLE
                    } else {
                        haveUpload.visibility = View.GONE
                    }
                }
                EvaluateVideoStatus.cannot_compete -> {//无法完成
                    mStatusTv.text = "无法完成"
                    mStatusTv.setTextColor(Color.parseColor("#FE7074"))
                    mArrow.setImageResource(R.drawable.icon_red_cannot_compete)
                }
                else -> {//去拍摄
                    mStatusTv.text = "去拍摄"
                    mStatusTv.setTextColor(Color.parseColor("#3072F6"))
                    mArrow.setImageResource(R.drawable.icon_arrow_right_blue)
                }
            }
        }

    }

    /**
     * The intro popup's confirm button opens QuestionnaireSurveyActivity.
     */
    private fun showPop() {
        mPopupWindowVideoIntroduce = PopupWindowVideoIntroduce(context)
        mPopupWindowVideoIntroduce.showAtLocation(mContentView, Gravity.CENTER, 0, 0)
        mPopupWindowVideoIntroduce.setMConfirmListener {
            startActivity(Intent(context, QuestionnaireSurveyActivity::class.java))
        }
    }


    /**
     * Ignored entirely while an upload is running. With any slot filled, the user must confirm;
     * the cancel button carries the confirm label. After that the timer, executor and local videos
     * are cleared and the content page opens with id 0. super is never called; finish() closes the
     * screen.
     */
    override fun onBackPressed() {
        if (!canBack) {
            return
        }
        if (isCompeteOne) {
            val showDialog = AlertDialog.showDialog(context, "返回将放弃所有拍摄内容，确定返回？")
            showDialog.setOkLabel("取消")
            showDialog.setCancelBtnLabel("确定")
            showDialog.showCancelButton(true)
            showDialog.setOnCancelListener {
                unRegister()
                mEvaluatevideoExeutor.shutdown()
                if (deleteVideoFile()) {
                    UiUtils.showToast(context, "文件删除成功")
                    finishEvaluateStart()
                    EvaluateContentActivity.start(context, 0, 0, 0, 0, 0)
                    finish()
                } else {
                    finishEvaluateStart()
                    EvaluateContentActivity.start(context, 0, 0, 0, 0, 0)
                    finish()
                }
            }
        } else {
            unRegister()
            mEvaluatevideoExeutor.shutdown()
            finishEvaluateStart()
            EvaluateContentActivity.start(context, 0, 0, 0, 0, 0)
            finish()
        }
    }

    /**
     * Posts a new EventFinishEvaluate on the default EventBus for whatever screens have
     * subscribed.
     */
    fun finishEvaluateStart() {
        EventBus.getDefault().post(EventFinishEvaluate())
    }

    /**
     * Deletes the fixed app external files directory. A directory that does not exist counts as
     * success; otherwise the result is whatever FileUtils.deleteFile returns.
     */
    fun deleteVideoFile(): Boolean {
        val file = File("/storage/emulated/0/Android/data/com.torvitor.gardaza/files")
        if (!file.exists()) {
            return true
        }
        return FileUtils.deleteFile(file)
    }

    /**
     * unRegister may already have run on submit or back; its exceptions are swallowed. shutdownNow
     * interrupts a running upload task, and clearing the handler stops delayed popups from showing
     * after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        unRegister()
        mEvaluatevideoExeutor.shutdownNow()
        mHandle.removeCallbacksAndMessages(null)
    }

    /**
     * One try wraps all four steps, so the first one that throws, such as unbinding when not
     * bound, skips the remaining ones silently.
     */
    fun unRegister() {
        try {
            unbindService(conn)
            unregisterReceiver(mVideoReceive)
            TimeService.instance.onDestroy()
            stopService(Intent(context, TimeService::class.java))
        } catch (exception: Exception) {
        }
    }

    /**
     * The message is appended directly to the class-name tag and stored at warning level under the
     * PdAiLOG category.
     */
    fun postLog(event: String) {
        LogStorePrinter.getInstance().putEvent("EvaluateVideoActivity$event", LogConst.warning, "PdAiLOG")
    }

}
