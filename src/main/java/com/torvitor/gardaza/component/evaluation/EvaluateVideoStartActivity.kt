/*
 * Runs one step of a timed, twelve-action video assessment: it plays a demo clip for the current
 * action, sends the user to the capture screen, and takes the recorded result back through
 * onNewIntent. Results sit in mVideoList, twelve slots indexed by action, with mUpdateList marking
 * the slots whose upload is still running. Uploads run one at a time on a single-thread executor
 * and write back on the UI thread. Each state change is merged into the per-user list kept by
 * EvaluateBundle. A bound TimeService and a registered TimeReceive drive a countdown; when it runs
 * out the time-up popup is shown, and submitVideo sends every slot plus the questionnaire answers
 * to the server.
 */
package com.torvitor.gardaza.component.evaluation

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View

import com.torvitor.base_common.utils.CompressVideoUtils
import com.torvitor.base_common.utils.NetworkUtils
import com.torvitor.base_common.utils.SpTools
import com.torvitor.base_oss.oss.OSSBucketFolder
import com.torvitor.base_oss.oss.PinsOssManager
import com.torvitor.common.view.AlertDialog
import com.torvitor.network.Callback
import com.torvitor.network.HttpResponse
import com.torvitor.pins_android_log.logFile.LogStorePrinter
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.evaluation.Business.ActionList
import com.torvitor.gardaza.component.evaluation.Business.EvaluateBundle
import com.torvitor.gardaza.component.evaluation.Business.EventFinishEvaluate
import com.torvitor.gardaza.component.evaluation.Business.QuestionIdBean
import com.torvitor.gardaza.component.evaluation.Business.VideoController
import com.torvitor.gardaza.component.evaluation.VideoInteraction.CaptureVideoStartActivity
import com.torvitor.gardaza.support.TimeService
import com.torvitor.gardaza.utils.LogUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.pins_android_log.config.LogConst
import com.torvitor.utils.JsonTools

import java.io.File
import java.text.SimpleDateFormat
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlinx.android.synthetic.main.activity_evaluate_video_start.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class EvaluateVideoStartActivity : BaseActivity() {

    /**
     * Time-up popup built by mTimeCount; submitVideo dismisses it inside a try because it may
     * never have been created.
     */
    lateinit var mPopupTimeFinish: PopupWindowSubmit

    /**
     * Set when the countdown expires, either from mTimeCount or from the "timeFinish" extra in
     * putIntent.
     */
    private var timeFinish = false

    /**
     * JSON list of previously recorded slots; initList copies it into mVideoList.
     */
    var mSubmit: String? = null

    /**
     * 0 means assisted capture and 1 means self capture, as chosen in the mStartBt dialog.
     */
    private var shotMode = 0

    fun getMEvaluateExeutor(): ExecutorService {
        return mEvaluateExeutor
    }

    fun getMTimeService(): TimeService? {
        return mTimeService
    }

    fun setMTimeService(mTimeService: TimeService?) {
        this.mTimeService = mTimeService
    }

    lateinit var mPopWinSubmit: PopupWindowSubmit
    lateinit var mContenView: View
    /**
     * One worker thread, so uploads queued from putIntent run in order and never overlap.
     */
    private val mEvaluateExeutor = Executors.newSingleThreadExecutor()
    private var mTimeService: TimeService? = null
    private var fileUploadFinish = true
    fun getFileUploadFinish(): Boolean {
        return fileUploadFinish
    }

    fun setFileUploadFinish(fileUploadFinish: Boolean) {
        this.fileUploadFinish = fileUploadFinish
    }

    fun isFinish(): Boolean {
        return isFinish
    }

    fun setFinish(finish: Boolean) {
        isFinish = finish
    }

    private var isFinish = false

    fun getShowPop(): Boolean {
        return showPop
    }

    fun setShowPop(showPop: Boolean) {
        this.showPop = showPop
    }

    private var showPop = true

    /**
     * Index of the current action, 0..11; it selects the slot in mVideoList and mUpdateList and
     * the entry in ActionList.
     */
    private var mPosition = 0

    fun getVideoPath(): String {
        return videoPath
    }

    fun setVideoPath(videoPath: String) {
        this.videoPath = videoPath
    }

    private var videoPath = ""

    fun getMVideoAll(): Int {
        return mVideoAll
    }

    fun setMVideoAll(videoAll: Int) {
        mVideoAll = videoAll
    }

    /**
     * Stays 1 unless submitVideo finds an empty slot, and it is never reset to 1 after that.
     */
    private var mVideoAll = 1

    fun getCanBack(): Boolean {
        return canBack
    }

    fun setCanBack(canBack: Boolean) {
        this.canBack = canBack
    }

    /**
     * Cleared while the volume popup is showing so that onBackPressed does nothing.
     */
    private var canBack = true

    fun getShotMode(): Int {
        return shotMode
    }

    fun setShotMode(shotMode: Int) {
        this.shotMode = shotMode
    }

    fun getTimeFinish(): Boolean {
        return timeFinish
    }

    fun setTimeFinish(timeFinish: Boolean) {
        this.timeFinish = timeFinish
    }

    fun isBound(): Boolean {
        return isBound
    }

    fun setBound(bound: Boolean) {
        isBound = bound
    }

    private var isBound = false

    fun getMVideoList(): List<String?> {
        return mVideoList
    }

    /**
     * Slot values are null (not yet recorded), a local file path, an uploaded URL, or the
     * cannot-complete marker string.
     */
    private var mVideoList: MutableList<String?> = ArrayList()

    fun getMUpdateList(): MutableList<Boolean> {
        return mUpdateList
    }

    fun setMUpdateList(updateList: MutableList<Boolean>) {
        mUpdateList = updateList
    }

    /**
     * True while the upload for that slot is queued or running; isUpLoadFile reads it when the
     * user presses back.
     */
    private var mUpdateList: MutableList<Boolean> = ArrayList()

    fun getMHandler(): Handler {
        return mHandler
    }

    private var mHandler = Handler()

    fun getMTimeCount(): TimeCount {
        return mTimeCount
    }

    /**
     * Called by whoever holds it, passed to TimeReceive in startTime, and handled on the UI
     * thread. The minute and second arguments are ignored. It stops the timer, then shows the
     * time-up popup, and confirming that popup opens EvaluateVideoActivity with the finished flag
     * set to true. Any exception is swallowed, so a failure partway through leaves the popup
     * unshown.
     */
    private var mTimeCount: TimeCount = object : TimeCount {
        override fun getTime(minute: Int, second: Int) {
            runOnUiThread {
                try {
                    unregister()
                    timeFinish = true
                    mPopupTimeFinish = PopupWindowSubmit(
                        context,
                        R.drawable.pic_pop_time,
                        "时间到！",
                        "为了保证临床判读的准确性，我们需要终止您的拍摄。已经拍摄的动作医生会在24-48小时内给出评分，敬请留意，感谢您的参与",
                        "确定",
                        true,
                        null
                    )
                    // mContenView is inflated separately from the activity's own layout and serves
                    // only as the anchor for the popups.
                    mPopupTimeFinish.showAtLocation(mContenView, Gravity.CENTER, 0, 0)
                    mPopupTimeFinish.setMConfirmListener {
                        EvaluateVideoActivity.start(
                            context, 0, JsonTools.toString(mVideoList), true
                        )
                    }

                } catch (_: Exception) {
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_evaluate_video_start
    }

    /**
     * The countdown starts before build() has read the intent, so the timer runs from the moment
     * the activity is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //提前开始计时
        startTime()

    }

    /**
     * Reads the position and prior results, wires the buttons, fills the twelve slots, and
     * registers for EventFinishEvaluate so that another screen can close this one.
     */
    override fun build() {
        hideToolbar()
        mPosition = intent.getIntExtra("video_position", 0)
        mSubmit = intent.getStringExtra("submit")
        mContenView = LayoutInflater.from(context).inflate(R.layout.activity_evaluate_video_start, null)
        mLeftImg.setOnClickListener {
            onBackPressed()
        }
        mVideoIntroduce.setOnClickListener {
            mPopWindowActionIntroduce = PopWindowActionIntroduce(
                context, ActionList.actionName[mPosition], ActionList.actionListAll[mPosition]
            )
            mPopWindowActionIntroduce.showAtLocation(mContenView, Gravity.TOP, 0, 0)
        }
        mNotCompete.setOnClickListener {
            // The dialog's cancel button carries the confirm label, so its cancel listener marks
            // the action as impossible, while the ok button ("keep trying") does nothing.
            val dialog = AlertDialog.showDialog(this.context, "确定无法完成该动作？")
            dialog.setOnCancelListener {
                mVideoList[mPosition] = "无法完成"
                // For the last action the results are merged into storage and the flow leaves for
                // the summary screen. For earlier actions the marker stays in memory only until
                // the next merge.
                if (mPosition == 11) {
                    //最后一个无法完成
                    val localList: MutableList<String?>? = EvaluateBundle.getVideoList(userId)
                    // Merge rule used throughout: only empty stored slots are filled from memory,
                    // and a stored value is never overwritten. For example, stored [url0, null]
                    // and memory [path0, path1] become [url0, path1]. A stored list that was never
                    // saved fails at the !! operator.
                    for (i in localList!!.indices) {
                        if (localList[i].isNullOrEmpty() && !mVideoList[i].isNullOrEmpty()) {
                            localList[i] = mVideoList[i]
                        }
                    }
                    EvaluateBundle.saveVideoList(
                        JsonTools.toString(localList), userId
                    )
                    EvaluateVideoActivity.start(context, 0, JsonTools.toString(mVideoList), false)
                } else {
                    addPosition()
                }
            }
            dialog.setCancelBtnLabel("确定")
            dialog.showCancelButton(true)
            dialog.setOkLabel("继续尝试")
        }
        mStartBt.setOnClickListener {
            // The ok button chooses assisted mode (0) and the cancel button chooses self mode (1).
            // The ok listener returns true.
            val dialog = AlertDialog.showDialog(this.context, "请选择自拍模式，还是帮拍模式")
            dialog.setOkLabel("帮拍模式")
            dialog.showCancelButton(true)
            dialog.setCancelBtnLabel("自拍模式")
            dialog.setOnOkShowCancelListener {
                shotMode = 0
                toCapture(0)
                true
            }
            dialog.setOnCancelListener {
                shotMode = 1
                toCapture(1)
            }
        }
        initList()

        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        mVideo.pause()
    }

    override fun onResume() {
        super.onResume()
        mVideo.resume()
    }

    /**
     * Releases the player, stops the upload executor and pending handler posts, and drops the bus,
     * service and receiver registrations. The unbind and unregister calls are in try blocks
     * because unregister() may already have released them.
     */
    override fun onDestroy() {
        super.onDestroy()
        mVideo.release()
        mEvaluateExeutor.shutdown()
        mHandler.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
        try {
            unbindService(conn)
        } catch (_: Exception) {
        }
        try {
            unregisterReceiver(mTimeReceive)
        } catch (_: Exception) {
        }
    }

    /**
     * Leaving while an upload is pending asks for confirmation first. Both paths then release the
     * player, merge the in-memory slots into storage, and return to EvaluateVideoActivity with the
     * finished flag set to false.
     */
    override fun onBackPressed() {
        if (!canBack) {
            return
        }
        if (isUpLoadFile()) {
            val dialog = AlertDialog.showDialog(this.context, "有文件正在上传，确认返回？")
            dialog.setOkLabel("等待上传完成")
            dialog.setCancelBtnLabel("返回")
            dialog.showCancelButton(true)
            dialog.setOnCancelListener {
                mVideo.release()
                //补充录入数据
                val localList = EvaluateBundle.getVideoList(userId)
                for (i in localList!!.indices) {
                    if (localList[i].isNullOrEmpty() && !mVideoList[i].isNullOrEmpty()) {
                        localList[i] = mVideoList[i]
                    }
                }
                EvaluateBundle.saveVideoList(JsonTools.toString(localList), userId)
                EvaluateVideoActivity.start(context, 0, JsonTools.toString(mVideoList), false)
            }
        } else {
            mVideo.release()
            //补充录入数据
            val localList = EvaluateBundle.getVideoList(userId)
            for (i in localList!!.indices) {
                if (localList[i].isNullOrEmpty() && !mVideoList[i].isNullOrEmpty()) {
                    localList[i] = mVideoList[i]
                }
            }
            EvaluateBundle.saveVideoList(JsonTools.toString(localList), userId)
            EvaluateVideoActivity.start(context, 0, JsonTools.toString(mVideoList), false)
        }

    }

    /**
     * True if any slot's upload flag is set; an empty list gives false.
     */
    private fun isUpLoadFile(): Boolean {
        var containUpload = false
        for (isUpload in mUpdateList) {
            if (isUpload) {
                containUpload = true
            }
        }
        return containUpload
    }

    /**
     * A finish event posted on EventBus stops further uploads from starting and closes this
     * activity.
     */
    @Subscribe
    fun onEvent(event: EventFinishEvaluate) {
        try {
            postLog("结束mEvaluateExeutor 线程任务")
            mEvaluateExeutor.shutdown()
        } catch (e: Exception) {
        }
        finish()

    }

    /**
     * The intent is stored with setIntent before parsing, so later getIntent calls see the capture
     * result instead of the original launch extras.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        this.setIntent(intent)
        //补充录入数据
        putIntent(intent)
    }

    /**
     * from_where == 1 only resets the position and mSubmit without replaying a demo. Any other
     * value is treated as a result from capture: no file clears the slot and replays the same
     * action; a file is stored, persisted, flagged and queued for upload, then the flow advances;
     * the cannotCompete extra stores the marker and advances.
     */
    private fun putIntent(intentData: Intent?) {
        val localList = EvaluateBundle.getVideoList(userId)
        if (intentData != null && intentData.getIntExtra("from_where", 0) == 1) {
            mPosition = intentData.getIntExtra("video_position", 0)
            mSubmit = intentData.getStringExtra("submit")
        } else {
            // A null intent throws here through the !! operator.
            mPosition = intentData?.getIntExtra("video_position", 0)!!
            timeFinish = intentData.getBooleanExtra("timeFinish", false)
            if (timeFinish) {
                mVideoTimeTv.text = "00:00"
            }
            val cannotCompete = intentData.getStringExtra("cannotCompete")
            if (cannotCompete.isNullOrEmpty()) {
                val filePath = intentData.getStringExtra("file_path")
                if (filePath.isNullOrEmpty()) {
                    mVideoList[mPosition] = null
                    startIndex(mPosition)
                } else {
                    mVideoList[mPosition] = intentData.getStringExtra("file_path")
                    localList?.set(mPosition, mVideoList[mPosition])
                    EvaluateBundle.saveVideoList(
                        JsonTools.toString(localList), userId
                    )
                    // The flag is set before the task is queued, so onBackPressed sees the upload
                    // as pending at once.
                    mUpdateList[mPosition] = true
                    mEvaluateExeutor.submit {
                        // The path and position are read again from the intent inside the task, on
                        // the executor thread.
                        upLoadFile(intentData.getStringExtra("file_path"), intentData.getIntExtra("video_position", 0))
                    }
                    addPosition()
                }

            } else {
                mVideoList[mPosition] = "无法完成"
                localList?.set(mPosition, mVideoList[mPosition])
                EvaluateBundle.saveVideoList(
                    JsonTools.toString(localList), userId
                )
                addPosition()
            }
        }
    }

    /**
     * Runs on the executor thread. Every write to mVideoList, mUpdateList and storage is posted to
     * the UI thread, and each write reloads the stored list first so that only this slot changes.
     * After a failed or empty upload the slot keeps the local path, so the file stays recorded.
     */
    private fun upLoadFile(filePath: String, videoPosition: Int) {
        postLog("开始上传文件")
        val file = File(filePath)
        if (!file.exists()) {
            postLog("第${videoPosition}个文件不存在")
            runOnUiThread {
                mVideoList[videoPosition] = null
                mUpdateList[videoPosition] = false
            }
            return
        }
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val timeStamp = sdf.format(System.currentTimeMillis())
            // Folder segments for the upload: user id, a fixed "ai_video" segment, and today's
            // date formatted as yyyy-MM-dd.
            val action = arrayOf<String>(userId, "ai_video", timeStamp)
            //视频压缩
            val compressVideo = CompressVideoUtils.compressVideo(context, file.path)
            val videoUrl = PinsOssManager.getInstance().uploadFile(
                compressVideo, OSSBucketFolder.PRParkinsonAiUpload, action, arrayOf<String>(), file.name, ""
            )
            runOnUiThread {
                val localListQuestion = EvaluateBundle.getVideoList(userId)
                mUpdateList[videoPosition] = false
                // An empty URL is not treated as an error. The local path is kept, just as in the
                // exception branch, but no toast is shown.
                if (videoUrl.isNotEmpty()) {
                    postLog("上传文件，oss返回url:$videoUrl")
                    mVideoList[videoPosition] = videoUrl
                    localListQuestion?.set(videoPosition, mVideoList[videoPosition])
                    EvaluateBundle.saveVideoList(
                        JsonTools.toString(localListQuestion), userId
                    )

                } else {
                    postLog("上传文件，oss返回url为空")
                    mVideoList[videoPosition] = file.path
                    localListQuestion?.set(videoPosition, mVideoList[videoPosition])
                    EvaluateBundle.saveVideoList(
                        JsonTools.toString(localListQuestion), userId
                    )
                }

            }

        } catch (e: Exception) {
            postLog("上传出现异常：${e.message}")
            runOnUiThread {
                val localListQuestion = EvaluateBundle.getVideoList(userId)
                mUpdateList[videoPosition] = false
                mVideoList[videoPosition] = file.path
                localListQuestion?.set(videoPosition, mVideoList[videoPosition])
                UiUtils.showToast(context, "视频上传失败,请检查网络连接")
                EvaluateBundle.saveVideoList(
                    JsonTools.toString(localListQuestion), userId
                )
            }
        }

    }


    /**
     * Persists the current results before leaving so the capture screen starts from up-to-date
     * storage. An empty stored list is filled with all twelve in-memory slots; a non-empty one is
     * merged with the usual rule.
     */
    private fun toCapture(shotMode: Int) {
        mVideo.release()
        val localList = EvaluateBundle.getVideoList(userId)
        if (localList.isNullOrEmpty()) {
            localList?.addAll(mVideoList)
        } else {
            for (i in localList.indices) {
                if (localList[i].isNullOrEmpty() && !mVideoList[i].isNullOrEmpty()) {
                    localList[i] = mVideoList[i]
                }
            }
        }
        EvaluateBundle.saveVideoList(
            JsonTools.toString(localList), userId
        )
        val intent = Intent(context, CaptureVideoStartActivity::class.java)
        intent.putExtra("actionPosition", mPosition)
        intent.putExtra("shot_mode", shotMode)
        // The capture screen gets the in-memory slots as JSON along with the position and the
        // mode.
        intent.putExtra("mVideoList", JsonTools.toString(mVideoList))
        context.startActivity(intent)
    }

    /**
     * Binding with BIND_AUTO_CREATE creates TimeService if needed. The receiver listens for the
     * "com_time_action" broadcast and is given the timer TextView and mTimeCount. On Android O and
     * later it is registered as not exported.
     */
    private fun startTime() {
        //超时时间
        bindService(Intent(context, TimeService::class.java), conn, BIND_AUTO_CREATE)
        mTimeReceive = TimeReceive(mVideoTimeTv, mTimeCount)
        val filter = IntentFilter()
        filter.addAction("com_time_action")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(
                mTimeReceive, filter, Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            registerReceiver(mTimeReceive, filter)
        }
    }


    /**
     * Moves to the next slot that is still null. Filled slots, including empty strings and the
     * marker, are skipped through recursion. For example, from 3 with slots 4 and 5 filled and
     * slot 6 null, it plays action 6. When slot 11 is reached and filled, it goes to
     * EvaluateVideoActivity instead. Called while already at 11, it does nothing.
     */
    private fun addPosition() {
        if (mPosition == 11) {
            return
        } else {
            mPosition++
            if (mVideoList[mPosition] == null) {
                startIndex(mPosition)
            } else {
                if (mPosition != 11) {
                    addPosition()
                } else {
                    if (mVideoList[mPosition] == null) {
                        startIndex(mPosition)
                    } else {
                        EvaluateVideoActivity.start(context, 0, JsonTools.toString(mVideoList), false)
                    }

                }

            }
        }
    }

    /**
     * Always creates twelve slots first, so the prior-result JSON must hold at most twelve
     * entries. Storage is written only when nothing is stored yet, so an existing stored list is
     * never replaced here.
     */
    private fun initList() {
        for (i in 0..11) {
            mVideoList.add(null)
            mUpdateList.add(false)
        }
        if (!mSubmit.isNullOrEmpty()) {
            val temList = JsonTools.fromJsonToList(mSubmit, String::class.java)
            for (i in temList.indices) {
                mVideoList[i] = temList[i]
            }
        }
        val localList = EvaluateBundle.getVideoList(userId)
        if (localList.isNullOrEmpty()) {
            EvaluateBundle.saveVideoList(
                JsonTools.toString(mVideoList), userId
            )
        }
        // initList runs at the end of build(), after mPosition has been read from the intent.
        startIndex(mPosition)
    }


    /**
     * Shows the action's title and demo right away. After 500 ms it may show the volume popup and
     * then checks the network, both in the same delayed task.
     */
    private fun startIndex(index: Int) {
        mHandler.postDelayed({
            //提示调高音量
             if (SpTools.getBoolean("KEY_SHOW_EVALUATE_POP", false)) {
                    showPop()
              }
            //网络监测
            checkNet()
        }, 500)
        mTitleTv.text = ActionList.actionName[index]
        InitVideo(index)
    }

    /**
     * Only warns and logs; it does not block the flow or retry the check.
     */
    private fun checkNet() {
        if (!NetworkUtils.isNetworkConnected(context)) {
            mPopWinSubmit = PopupWindowSubmit(
                context,
                R.drawable.pic_pop_wifi,
                "无法连接网络，请您检查网络设置",
                null,
                "好的",
                false,
                null
            )
            mPopWinSubmit.showAtLocation(mContenView, Gravity.CENTER, 0, 0)
            mPopWinSubmit.run {
                setMConfirmListener {
                    dismiss()
                }
            }
            postLog("网络异常")
        }
    }

    /**
     * Back is disabled until the popup is confirmed or dismissed. Clearing the handler drops any
     * other delayed startIndex tasks that are still pending; the task already running still goes
     * on to checkNet.
     */
    private fun showPop() {
        SpTools.saveProp("KEY_SHOW_EVALUATE_POP", false)
        canBack = false
        mPopWinSubmit = PopupWindowSubmit(
            context,
            R.drawable.pic_pop_voice,
            "请您将手机声音打开，音量调至最大，便于语音指导",
            null,
            "好的",
            false,
            null
        )
        mPopWinSubmit.showAtLocation(mContenView, Gravity.CENTER, 0, 0)
        mPopWinSubmit.run {
            setMConfirmListener {
                dismiss()
                canBack = true
            }
        }
        mPopWinSubmit.setOnDismissListener {
            canBack = true
        }
        mHandler.removeCallbacksAndMessages(null)
    }


    /**
     * Builds the demo URL from the one-based action number, so index 3 gives number 4, which uses
     * the "_new" file name. A new controller is attached on every call, after the previous
     * playback is released.
     */
    private fun InitVideo(index: Int) {
        mVideo.release()
        val mNumber = index + 1
        if (mNumber == 4) {
            videoPath = "https://media.example/parkinson_ai/demo_video/${mNumber}_new.mp4"

        } else {
            videoPath = "https://media.example/parkinson_ai/demo_video/${mNumber}.mp4"

        }
        LogUtils.log("本地URl:$videoPath")
        mVideo.setUrl(videoPath)
        val controller = VideoController(this)
        controller.addDefaultControlComponent("", false)
        mVideo.setVideoController(controller)
        mVideo.start()
    }

    /**
     * Stops the countdown and releases the service and receiver. If any of these steps throws, the
     * remaining steps are skipped and submitVideo runs instead.
     */
    fun unregister() {
        try {
            postLog("清除代理，广播，关闭倒计时")
            unbindService(conn);
            unregisterReceiver(mTimeReceive)
            TimeService.instance.stopDownTime()
            TimeService.instance.onDestroy()
            stopService(Intent(context, TimeService::class.java))
        } catch (e: Exception) {
            submitVideo()
        }
    }

    /**
     * video_all ends up 0 if any slot is null or empty. The slot-to-key mapping does not follow
     * list order (index 5 is "nose", 8 is "speak"). On success it opens EvaluateContentActivity
     * with the returned video_id and finishes. On either error path it returns to
     * EvaluateVideoActivity with the finished flag set to true.
     */
    private fun submitVideo() {
        try {
            mPopupTimeFinish.dismiss()
        } catch (_: Exception) {
        }
        for (q in mVideoList) {
            if (q.isNullOrEmpty()) {
                mVideoAll = 0
            }
        }
        val questionnaireAnswerBean = EvaluateBundle.getSurveyBundleBundle(userId)
        val jsonObject = mapOf<String, Any?>(
            //用户id
            "patient_id" to userId,
            //是否完成所有动作
            "video_all" to mVideoAll,
            "face" to mVideoList[0],
            "nose" to mVideoList[5],
            "speak" to mVideoList[8],
            "finger" to mVideoList[1],
            "palm" to mVideoList[2],
            "forearm" to mVideoList[3],
            "outreach" to mVideoList[4],
            "toe" to mVideoList[6],
            "feet" to mVideoList[7],
            "get_up" to mVideoList[9],
            "stand" to mVideoList[10],
            "walk" to mVideoList[11],
            //上次吃药时间
            "last_medication_time" to questionnaireAnswerBean?.time,
            //吃了什么药
            "medication" to questionnaireAnswerBean?.medicine,
            //最近状态如何
            "current_feel" to questionnaireAnswerBean?.feel,
            //开关机状况
            "device_boot" to questionnaireAnswerBean?.onOff,
            //药物控制效果
            "medication_effect" to questionnaireAnswerBean?.mEffect,
        )
        postLog("接口入参-${JsonTools.toString(jsonObject)}")
        ant.run(apiService.submitVideo(jsonObject), object : Callback<QuestionIdBean>() {
            override fun onSuccess(data: QuestionIdBean?) {
                postLog("接口调用成功${JsonTools.toString(data)}")
                // A null body from a successful call throws here through the !! operator.
                EvaluateContentActivity.start(context, 0, data!!.video_id, 0, 0, 0)
                finish()
            }

            override fun onError(throwable: Throwable?): Boolean {
                EvaluateVideoActivity.start(context, 0, JsonTools.toString(mVideoList), true)
                postLog("接口调用失败${throwable?.message}")
                return super.onError(throwable)
            }

            override fun onAppError(response: HttpResponse<QuestionIdBean>?): Boolean {
                EvaluateVideoActivity.start(context, 0, JsonTools.toString(mVideoList), true)
                postLog("接口调用失败${response?.message}")
                return super.onAppError(response)
            }
        })
    }


    var mTimeReceive: TimeReceive? = null

    lateinit var mPopWindowActionIntroduce: PopWindowActionIntroduce

    /**
     * Tracks only whether TimeService is bound; nothing here calls into the binder.
     */
    private val conn = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            isBound = true
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            isBound = false
        }
    }

    /**
     * Writes each message at warning level under a fixed tag, with the class name as a prefix.
     */
    fun postLog(message: String) {
        LogStorePrinter
            .getInstance()
            .putEvent("EvaluateVideoStartActivity:$message", LogConst.warning, "PdAiLOG");
    }

    companion object {
        /**
         * When delivered through onNewIntent with fromWhere 1, putIntent uses only the position
         * and the submit JSON.
         */
        fun start(context: Context, position: Int, mSubmit: String?, fromWhere: Int) {
            Intent(context, EvaluateVideoStartActivity::class.java).apply {
                putExtra("video_position", position)
                putExtra("submit", mSubmit)
                putExtra("from_where", fromWhere)
                context.startActivity(this)
            }
        }


        /**
         * Carries a capture result back. A non-null cannotCompete takes precedence over filePath
         * in putIntent, and shot_time is not read by this class.
         */
        fun start(
            context: Context,
            position: Int,
            filePath: String?,
            cannotCompete: String?,
            shotTime: String,
            fromWhere: Int,
            timeFinish: Boolean
        ) {
            Intent(context, EvaluateVideoStartActivity::class.java).apply {
                putExtra("video_position", position)
                putExtra("file_path", filePath)
                putExtra("cannotCompete", cannotCompete)
                putExtra("shot_time", shotTime)
                putExtra("from_where", fromWhere)
                putExtra("timeFinish", timeFinish)
                context.startActivity(this)
            }
        }
    }
}
