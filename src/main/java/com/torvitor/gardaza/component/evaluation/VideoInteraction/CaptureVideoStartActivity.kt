/*
 * Records one evaluation action on video while the camera preview is checked frame by frame, so
 * that recording only starts once the person stands inside the frame, and voice prompts guide each
 * step. The activity first asks for camera and audio permission. It then binds CameraX preview and
 * video capture and copies every preview frame into `image`. The inner Analyzer loop turns each
 * frame into counters, then frame and action states, then prompts, dialogs and recording calls.
 * `playItem` and the MediaPlayer's playing state are shared with the record state machine, which
 * reads the last prompt to decide when to move between calibrate, record and finish. When the user
 * finishes, gives up or time runs out, the entry for `mPosition` in the stored video list is
 * updated and the next evaluation screen is started.
 */
package com.torvitor.gardaza.component.evaluation.VideoInteraction

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.util.DisplayMetrics
import android.util.Log
import android.util.Rational
import android.util.Size
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.camera.core.CameraX
import androidx.camera.core.Preview
import androidx.camera.core.PreviewConfig
import androidx.camera.core.VideoCapture
import androidx.camera.core.VideoCaptureConfig
import androidx.core.app.ActivityCompat
import androidx.core.content.PermissionChecker
import androidx.lifecycle.LifecycleOwner

import com.torvitor.common.view.AlertDialog
import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pins_android_log.logFile.LogStorePrinter
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.evaluation.Business.EvaluateBundle
import com.torvitor.gardaza.component.evaluation.Business.actionType
import com.torvitor.gardaza.component.evaluation.EvaluateVideoActivity
import com.torvitor.gardaza.component.evaluation.EvaluateVideoStartActivity
import com.torvitor.gardaza.component.evaluation.PopupWindowSubmit
import com.torvitor.gardaza.component.evaluation.TimeCount
import com.torvitor.gardaza.component.evaluation.TimeReceive
import com.torvitor.gardaza.support.TimeService
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.pins_android_log.config.LogConst
import com.torvitor.utils.JsonTools

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/**
 * Runs camera capture, per-frame analysis and navigation. The analysis runs on the main looper, so
 * every field below is read and written from the main thread only.
 */
class CaptureVideoStartActivity : BaseActivity() {

    /**
     * Chosen again in startCamera from shotMode: 1 selects the front lens, any other value the
     * back lens.
     */
    private var lensFacing: CameraX.LensFacing = CameraX.LensFacing.BACK
    private val TAG = "CaptureVideoActivity"
    /**
     * Read from the "shot_mode" extra in build; a value of 1 also flips which hand is tracked (see
     * initAnalyzer, resetState and handStateChange).
     */
    var shotMode = 0
    var current_time = System.currentTimeMillis()
    /**
     * Counts the frames that pass the action test; the rising, gait and hand steps compare it with
     * moveChangeThreshold or handMoveThreshold.
     */
    var move_count = 0
    /**
     * Counts frames in a row where the person box leaves the constraint box; a valid frame resets
     * it, and reaching wrongThreshold (3) zeroes valid_count.
     */
    var wrong_count = 0
    /**
     * Counts frames whose luminance is between 10 and 70; at wrongThreshold it marks the frame
     * dark.
     */
    var dark_count = 0
    /**
     * Counts frames in a row where the person is too small, and only for the "expression" action;
     * it is compared with farThreshold.
     */
    var far_count = 0
    /**
     * Hysteresis flag for countFingerMove, so that one pinch is counted only once until the angle
     * opens again.
     */
    var pinch_state = false
    /**
     * Hysteresis flag for countFistMove, so that one fist is counted only once until the
     * fingertips rise again.
     */
    var fist_state = false

    /**
     * Made with the no-argument constructor while the activity is built on the main thread, so
     * Analyzer runs on the main looper and may touch views; removeCallbacksAndMessages(null) stops
     * the loop.
     */
    private var handler: Handler = Handler()

    /**
     * Replaced with the TextureView's bitmap on every preview frame. Until the first frame
     * arrives, reading it throws, and Process catches that.
     */
    lateinit var image: Bitmap

    /**
     * Built in startCamera; autoStart starts it and several paths stop it.
     */
    lateinit var videoCapture: VideoCapture
    /**
     * Output file of the current take; autoStart sets it, deleteFile removes it, and the
     * navigation methods write it into the video list only if the file exists.
     */
    var path = ""
    //时间
    var shotTime = ""

    /**
     * Resource id of the last prompt loaded by prepareAudio; the state machines compare it to know
     * which prompt is current or has just finished.
     */
    private var playItem = 0
    /**
     * Per-action list of video paths or the cannot-complete marker, indexed by mPosition.
     */
    var mVideoList: MutableList<String?> = ArrayList()

    /**
     * False between onPause/onStop and onRestart; RecordTimer reads it to decide whether to finish
     * now or later.
     */
    var isRunning = true
    /**
     * Separate from `handler`, so that stopAnalyze can clear the analysis loop without cancelling
     * the delayed enabling of the finish button or the autoFinish in onRestart.
     */
    val mHandler = Handler()

    /**
     * The one player for every voice prompt. It is created in initAnalyzer, and most calls use ?.
     * so that a released or null player is skipped.
     */
    var alert_player: MediaPlayer? = null

    //bound
    private lateinit var posenet: Posenet
    private lateinit var handpose: Handpose

    /**
     * Top-level state: calibrate waits for a valid framing, record captures the action, finish
     * waits for a dialog choice.
     */
    private var recordState = RecordState.calibrate
    /**
     * Worst frame condition found by frameStateChange, in the order dark, out, far, valid.
     */
    private var frameState = FrameState.valid
    private var handState = HandState.sit
    private var riseState = RiseState.sit
    private var gaitState = GaitState.sit
    /**
     * Number of valid frames needed before the ready prompt and recording start.
     */
    private var calibrateThreshold = 30
    private var startThreshold = 50
    /**
     * Also used as the dark threshold; three bad frames in a row cancel the valid streak.
     */
    private var wrongThreshold = 3
    private var farThreshold = 3
    /**
     * Time limit in ms for one hand's turn; handFinish also ends a turn once move_count reaches
     * handMoveThreshold (10).
     */
    private var handTimeThreshold = 15000
    /**
     * Set 1,000,000 ms (1000 s) in the future so that handFinish's time test stays false until a
     * prompt's completion listener sets the real start time.
     */
    private var handStartTime = System.currentTimeMillis() + 1000000
    private var handMoveThreshold = 10
    /**
     * Consecutive qualifying frames needed for rising and gait transitions; move_count must equal
     * it exactly.
     */
    private var moveChangeThreshold = 10
    /**
     * Height ratio treated as a posture change: a baseline of 500 px and a current height of 600
     * px gives 1.2, which counts as standing.
     */
    private var standHeightRatio = 1.2
    /**
     * Baseline person height, taken when a rising or gait prompt starts; 9999 keeps the first
     * ratios small.
     */
    private var lastHeight = 9999f
    var valid_count = 4
    /**
     * A person box shorter than this share of the constraint height is "far". For a constraint
     * height of 1728 px the limit is 345.6 px.
     */
    var far_ratio = 0.2
    var _handedness_ = HANDEDNESS.RIGHT

    /**
     * Hand search box in view pixels, updated only for "finger" and "fist".
     */
    var hand_location = Rect()
    /**
     * Person box from locatePerson, in TextureView pixels.
     */
    var person_location = RectF()
    /**
     * Height of the person box, updated only when locatePerson's confidence test passes; it
     * otherwise keeps the last value.
     */
    var person_height = 9999f

    /**
     * Height of the constraint box, set by setBound; gaitStateChange uses it to scale margins.
     */
    var bound_square = 9999f

    /**
     * The constraint box in view pixels. setBound recomputes it every frame, and autoFinish zeroes
     * it until the next setBound.
     */
    private var constraint_left = 0f
    private var constraint_top = 0f
    private var constraint_bottom = 0f
    private var constraint_right = 0f

    /**
     * Set to the cannot-complete marker once the user gives up; non-empty makes the navigation
     * methods store the marker instead of the path.
     */
    var cannotCompete: String? = null
    /**最小可信度，小于这个的点将被抛弃 */
    private val minConfidence = 0.5

    private val circleRadius = 8.0f

    /**paint for drawing */
    private val paint: Paint = Paint()

    /**
     * Time-up popup, created in showTimePop.
     */
    lateinit var mPopWinSubmit: PopupWindowSubmit
    /**
     * True once the TimeService countdown has reported; it is passed on to the next evaluation
     * screens.
     */
    var timefinish = false

    /**
     * Mirrors the TimeService connection through conn.
     */
    var isBound: Boolean = false

    /**
     * Receiver for the "com_time_action" broadcast; it is registered in showDownTime and
     * unregistered in unRegister or on the popup's dismiss.
     */
    var mCaptureTimeReceive: TimeReceive? = null

    /**
     * Keeps the screen on, checks camera and audio permission on API 23 and above, and either
     * requests them and returns early or starts the camera. It then binds TimeService and attaches
     * the frame listener and the analyzer. The permission result path repeats the camera, layout
     * listener, capture and analyzer steps itself.
     */
    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            val mCameraPermission = PermissionChecker.checkSelfPermission(context, CAMERA)
            val mAudioPermission = PermissionChecker.checkSelfPermission(context, RECORD_AUDIO)
            // Either permission missing sends one request for both with code 1001, which
            // onRequestPermissionsResult handles.
            if (mCameraPermission != PackageManager.PERMISSION_GRANTED || mAudioPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(context, arrayOf(CAMERA, RECORD_AUDIO), 1001)
                return
            } else {
                initializeCamera()
            }
        } else {
            initializeCamera()
        }
        bindTime()
        // Each layout change of the preview recomputes the rotation transform, so resizing keeps
        // the preview upright.
        findViewById<TextureView>(R.id.texture).addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            updateTransform()
        }
        captureImage()
        initAnalyzer()
    }

    /**
     * Resumes analysis flags, and if RecordTimer ran out while the activity was stopped, it
     * finishes the take 500 ms after returning.
     */
    override fun onRestart() {
        super.onRestart()
        isRunning = true
        if (countTimeFinish) {
            mHandler.postDelayed({
                postLog("开启子线autoFinish")
                autoFinish()
            }, 500)
        }
    }

    var mContentView: View? = null

    var mPosition = 0

    /**
     * Binds TimeService with BIND_AUTO_CREATE; conn only tracks isBound.
     */
    private fun bindTime() =
        bindService(
            Intent(context, TimeService::class.java),
            conn,
            BIND_AUTO_CREATE
        )

    /**
     * Reads the action index, shot mode and video list from the intent, inflates a layout used
     * only as the popup anchor, and disables the finish button until autoStart turns it on. A
     * missing "actionPosition" gives -1, which ends the activity before the timer receiver is
     * registered.
     */
    override fun build() {
        hideToolbar()
        mPosition = intent?.getIntExtra("actionPosition", -1)!!
        shotMode = intent?.getIntExtra("shot_mode", 0)!!
        mVideoList = JsonTools.fromJsonToList(intent?.getStringExtra("mVideoList"), String::class.java)
        mContentView = LayoutInflater.from(context).inflate(R.layout.fragment_capture_video, null);
        findViewById<TextView>(R.id.mFinishBt).isEnabled = false
        if (mPosition == -1) {
            finish()
            return
        }
        showDownTime()
    }

    /**
     * Stops recording and analysis first, so that no further frames drive prompts or state changes
     * behind the popup.
     */
    private fun showTimePop() {
        stopVideo()
        stopAnalyze()
        mPopWinSubmit = PopupWindowSubmit(
            context,
            R.drawable.pic_pop_time,
            "时间到！",
            "为了保证临床判读的准确性，我们需要终止您的拍摄。已经拍摄的动作医生会在24-48小时内给出评分，敬请留意，感谢您的参与",
            "确定",
            dismissBack = true,
            showProgressBar = null
        )
        mPopWinSubmit.showAtLocation(mContentView, Gravity.CENTER, 0, 0)
        // On dismiss it tears down the time service and receiver, ignoring any failure, and always
        // goes to the video evaluation screen, whatever mPosition is.
        mPopWinSubmit.setMDisMissListener {
            try {
                unbindService(conn)
                unregisterReceiver(mCaptureTimeReceive)
                TimeService.instance.stopDownTime()
                stopService(Intent(context, TimeService::class.java))
                TimeService.instance.onDestroy()
            } catch (e: Exception) {
            }
            toEvaiuateVideo()
        }
    }

    /**
     * Registers a TimeReceive that shows the remaining time in mVideoTimeTv and calls mTimeCount
     * when time is up.
     */
    private fun showDownTime() {
        val mCaptureVideoTimeTv: TextView = findViewById(R.id.mVideoTimeTv)
        mCaptureTimeReceive = TimeReceive(mCaptureVideoTimeTv, mTimeCount)
        val filter = IntentFilter()
        filter.addAction("com_time_action")
        // From API level O the receiver is registered with the not-exported flag, so only this
        // app's broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(mCaptureTimeReceive, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(mCaptureTimeReceive, filter)
        }
    }

    /**
     * Any getTime callback is treated as time being up: it marks timefinish and shows the popup on
     * the UI thread, and any error is dropped.
     */
    private val mTimeCount: TimeCount = object : TimeCount {
        override fun getTime(menute: Int, second: Int) {
            runOnUiThread {
                try {
                    timefinish = true
                    showTimePop()
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Posting to the TextureView delays startCamera until the view is attached, so that its
     * display is available for the metrics and rotation.
     */
    private fun initializeCamera() {
        findViewById<TextureView>(R.id.texture).post { startCamera() }
    }

    /**
     * Handles request 1001. PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum of the
     * results is 0 only when both were granted. For example, [0, -1] sums to -1 and shows the
     * toast. On success it runs the same start-up steps as onCreate.
     */
    @SuppressLint("RestrictedApi")
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        if (requestCode == 1001) {
            var granted = 0
            for (value in grantResults) {
                granted += value
            }
            if (grantResults.isNotEmpty() && granted == PackageManager.PERMISSION_GRANTED) {
                initializeCamera()
                findViewById<TextureView>(R.id.texture).addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                    updateTransform()
                }
                captureImage()
                initAnalyzer()
            } else {
                Toast.makeText(context, "Permission require to access camera.", Toast.LENGTH_SHORT).show()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Builds preview and video capture use cases for the chosen lens, with the preview sized and
     * shaped like the full display. It wires the finish and cannot-complete buttons and binds both
     * use cases to this activity's lifecycle.
     */
    private fun startCamera() {

        postLog("启动相机")
        // shotMode 1 selects the front lens, and initAnalyzer then tracks the left hand for this
        // mirrored view.
        lensFacing = if (shotMode == 1) {
            CameraX.LensFacing.FRONT
        } else {
            CameraX.LensFacing.BACK
        }
        val displayMetrics = DisplayMetrics()
        findViewById<TextureView>(R.id.texture).display.getRealMetrics(displayMetrics)
        val screenSize = Size(displayMetrics.widthPixels, displayMetrics.heightPixels)

        // For example, a display of 1080×2340 asks CameraX for a 1080×2340 target and a 1080:2340
        // aspect ratio.
        val screenAspectRatio = Rational(displayMetrics.widthPixels, displayMetrics.heightPixels)
        val previewConfig = PreviewConfig.Builder().apply {
            setLensFacing(lensFacing)
            setTargetResolution(screenSize)
            setTargetAspectRatio(screenAspectRatio)
            setTargetRotation(findViewById<TextureView>(R.id.texture).display.rotation)
        }.build()

        val preview = Preview(previewConfig)

        // Removing the view before assigning the new SurfaceTexture and adding it back at index 0
        // keeps the preview as the bottom child, under the overlay boxes.
        preview.setOnPreviewOutputUpdateListener {
            val texture = findViewById<TextureView>(R.id.texture)
            val parent = texture.parent as ViewGroup
            parent.removeView(texture)
            texture.surfaceTexture = it.surfaceTexture
            parent.addView(texture, 0)
            postLog("开始预览图")
            updateTransform()
        }

        val videoCaptureConfig = VideoCaptureConfig.Builder().apply {
            setLensFacing(lensFacing)
            setTargetRotation(findViewById<TextureView>(R.id.texture).display.rotation)
        }.build()
        videoCapture = VideoCapture(videoCaptureConfig)

        // Manual finish: it silences the current prompt and runs the same autoFinish as the timer
        // and the state machine.
        findViewById<TextView>(R.id.mFinishBt).setOnClickListener {
            try {
                alert_player?.stop()
                alert_player?.prepare()
            } catch (e: Exception) {

            }
            autoFinish()
        }
        // Cannot-complete stops recording and moves the record state to finish at once, so that
        // the analyzer stops driving prompts while the dialog is open.
        findViewById<TextView>(R.id.mNotCompete).setOnClickListener {
            videoCapture.stopRecording()
            recordState = RecordState.finish
            try {
                alert_player?.stop()
                alert_player?.prepare()
            } catch (e: Exception) {

            }
            Log.i(TAG, "Video File stopped")
            val dialog = AlertDialog.showDialog(context, "确定无法完成该动作？")
            dialog.showCancelButton(true)
            dialog.setCancelBtnLabel("确定")
            dialog.setOkLabel("继续尝试")
            // The cancel button, labelled as the confirm choice, records the marker, clears path
            // and shotTime, and leaves for the next screen. Position 11 goes to the video
            // evaluation screen, any other position to the start screen.
            dialog.setOnCancelListener {
                stopAnalyze()
                alert_player?.isLooping = false
                resetState()
                path = ""
                cannotCompete = "无法完成"
                shotTime = ""
                if (mPosition == 11) toEvaiuateVideo() else toEvaluateStart()
            }
            // "Keep trying" discards the partial file and restarts calibration; returning true is
            // passed to the dialog's listener.
            dialog.setOnOkShowCancelListener {
                deleteFile()
                reCalibrate()
                true
            }
        }
        // Unbinding first leaves only this preview and capture bound to the camera.
        CameraX.unbindAll()
        CameraX.bindToLifecycle(this as LifecycleOwner, preview, videoCapture)
    }

    private fun updateTransform() {
        val matrix = Matrix()

        // Compute the center of the view finder
        val centerX = findViewById<TextureView>(R.id.texture).width / 2f
        val centerY = findViewById<TextureView>(R.id.texture).height / 2f

        // Correct preview output to account for display rotation
        val rotationDegrees = when (findViewById<TextureView>(R.id.texture).display.rotation) {
            Surface.ROTATION_0 -> 0
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> return
        }
        // Rotates the preview against the display rotation around the view centre. For example,
        // ROTATION_90 applies -90° about (width/2, height/2).
        matrix.postRotate(-rotationDegrees.toFloat(), centerX, centerY)

        // Finally, apply transformations to our TextureView
        findViewById<TextureView>(R.id.texture).setTransform(matrix)
    }

    /**
     * Installs a listener that snapshots each preview frame into `image` and stamps current_time;
     * the Analyzer reads these.
     */
    private fun captureImage() {

        findViewById<TextureView>(R.id.texture).surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            // Placeholder replaced by a screen-sized bitmap once the surface is available.
            var captureBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                val displayMetrics = DisplayMetrics()
                findViewById<TextureView>(R.id.texture).display.getRealMetrics(displayMetrics)
                val screenSize = Size(displayMetrics.widthPixels, displayMetrics.heightPixels)
                postLog("capture image 从相机捕捉图像成视频")
                captureBitmap = Bitmap.createBitmap(
                    displayMetrics.widthPixels,
                    displayMetrics.heightPixels,
                    Bitmap.Config.ARGB_8888
                )
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

            // Returning false tells TextureView that this listener does not release the
            // SurfaceTexture itself.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean = false

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
                // Called once per new preview frame; `bitmap` returns a fresh copy of the current
                // frame at the view's size.
                image = findViewById<TextureView>(R.id.texture).bitmap!!
                current_time = System.currentTimeMillis()
            }

            fun saveImage(path: String, bm: Bitmap) {
                try {
                    val file = File(path)
                    val out = FileOutputStream(file)
                    bm.compress(Bitmap.CompressFormat.JPEG, 80, out)
                    out.flush()
                    out.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Models are created on every start, after closing any previous ones, and closed in stopAnalyze
     * and onDestroy.
     */
    override fun onStart() {
        super.onStart()
        try {
            if (this::posenet.isInitialized) posenet.close()
            if (this::handpose.isInitialized) handpose.close()
        } catch (e: Exception) {
        }
        this.posenet = Posenet(context)
        this.handpose = Handpose(context)
    }

    /**
     * Stops the prompt, clears both handlers' loops and closes the models inside one try, so that
     * a failure partway skips the rest of that block. It then releases the player and detaches the
     * receiver and the service.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            alert_player?.stop()
            alert_player?.prepare()
            handler.removeCallbacksAndMessages(null)
            mHandler.removeCallbacksAndMessages(null)
            posenet.close()
            handpose.close()
            postEvent("销毁alert_player，handler，posenet，handpose")
        } catch (e: Exception) {
        }
        // Release and null happen outside the try so the player is freed even when a call above
        // threw.
        alert_player?.release()
        alert_player = null
        unRegister()
        try {
            unbindService(conn)
        } catch (e: Exception) {
        }
    }

    /**
     * isRunning false makes RecordTimer defer autoFinish until onRestart.
     */
    override fun onPause() {
        super.onPause()
        isRunning = false
        Log.i(TAG, "Pause!!!!!!!!")
    }

    override fun onStop() {
        super.onStop()
        isRunning = false
    }

    private fun unbindDrawables(view: View?) {
        if (view != null) {
            // 设置背景为空
            if (view.background != null) {
                view.background.setCallback(null)
            }
            if (view is ViewGroup && view !is AdapterView<*>) {
                // 遍历去除所有View的背景，和子View
                for (i in 0 until view.childCount) {
                    unbindDrawables(view.getChildAt(i))
                }
                view.removeAllViews()
            }
        }
    }

    /**
     * Set by RecordTimer when time runs out while the activity is not running; onRestart checks
     * it.
     */
    var countTimeFinish = false

    /**
     * Loads a prompt from a URL into the shared player without starting it; an empty URL does
     * nothing. Once playback completes, the player is released and nulled, so later ?. calls skip
     * it.
     */
    fun start(context: Context?, url: String) {
        if (url.isEmpty()) return
        if (alert_player == null) {
            alert_player = MediaPlayer()
        }
        alert_player!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
        alert_player!!.setLooping(false);
        try {
            alert_player!!.reset()
            alert_player!!.setDataSource(url)
            alert_player!!.prepare()
            alert_player!!.setOnCompletionListener { mp ->
                alert_player?.release()
                alert_player = null
            }
        } catch (e: IOException) {
            UiUtils.showToast(context, "音频播放错误")
        }
    }

    /**
     * Only tracks the bound state; nothing is read from the binder.
     */
    private val conn: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            isBound = true
        }

        override fun onServiceDisconnected(name: ComponentName) {
            isBound = false
        }
    }

    /**
     * Re-reads the stored video list for the user and writes this action's result into slot
     * mPosition. The result is the marker on give-up, otherwise the path, which is cleared when no
     * file exists at it. It saves the list, opens the start screen with the result and finishes.
     */
    private fun toEvaluateStart() {
        mVideoList = EvaluateBundle.getVideoList(userId)!!
        if (cannotCompete != null && !cannotCompete!!.isEmpty()) {
            mVideoList[mPosition] = "无法完成"
        } else {
            // An empty path stays empty; a path whose file was deleted or never written is stored
            // as "".
            if (path.length > 0 && !File(path).exists()) {
                path = ""
            }
            mVideoList[mPosition] = path
        }
        val videoJson = JsonTools.toString(mVideoList)
        EvaluateBundle.saveVideoList(videoJson, userId)
        // Passes 2 as an extra argument, plus timefinish so that the next screen knows whether
        // time ran out.
        EvaluateVideoStartActivity.start(context, mPosition, path, cannotCompete, shotTime, 2,timefinish)
        finish()
    }

    /**
     * Like toEvaluateStart, but it writes the result into both the in-memory list from the intent
     * and the stored list. It saves the stored one and passes the in-memory one to the video
     * evaluation screen at index 0.
     */
    private fun toEvaiuateVideo() {
        val mVideoList1 = EvaluateBundle.getVideoList(userId)!!
        if (cannotCompete != null && !cannotCompete!!.isEmpty()) {
            mVideoList[mPosition] = "无法完成"
            mVideoList1[mPosition] = "无法完成"
        } else {
            if (path.length > 0 && !File(path).exists()) {
                path = ""
            }
            mVideoList[mPosition] = path
            mVideoList1[mPosition] = path
        }
        val videoJson = JsonTools.toString(mVideoList1)
        EvaluateBundle.saveVideoList(videoJson, userId)
        EvaluateVideoActivity.start(
            context,
            0,
            JsonTools.toString(mVideoList),
            timefinish
        )
        finish()
    }

    /**
     * Back discards the current take and stops capture and analysis, then after 500 ms returns to
     * the start screen with no path or marker for this action.
     */
    override fun onBackPressed() {
        deleteFile()
        stopVideo()
        stopAnalyze()
        Handler().postDelayed({
            EvaluateVideoStartActivity.start(context, mPosition, null, null, shotTime, 2,timefinish)
            finish()
        }, 500)
    }

    /**
     * Guarded by isInitialized, because the time-up popup can appear before startCamera has built
     * the capture.
     */
    private fun stopVideo() {
        if (this::videoCapture.isInitialized) videoCapture.stopRecording()
        Log.i(TAG, "Video File stopped")
        try {
            alert_player?.stop()
            alert_player?.prepare()
        } catch (e: Exception) {
        }
    }


    /**
     * Stops the analysis loop and closes both models; onStart creates fresh ones, and Analyzer
     * must not run again before that.
     */
    private fun stopAnalyze() {
        handler.removeCallbacksAndMessages(null)
        Log.i(TAG, "stop thread")
        posenet.close()
        handpose.close()
    }

    /**
     * Starts a take: after 5 s it enables the finish button, names a new file under the app's
     * external files directory, starts recording into it and starts the 120-second limit.
     */
    private fun autoStart() {
        mHandler.postDelayed({
            findViewById<TextView>(
                    R.id.mFinishBt
            ).isEnabled = true
        }, 5000)
        // For example, <files dir>/u_05_1_1700000000000_(Maker Model).mp4 with spaces removed,
        // built by setFileName.
        path = context.getExternalFilesDir(null)!!.absolutePath + "/" + setFileName() + ".mp4"
        shotTime = System.currentTimeMillis().toString() + ""
        LogUtils.log("生成文件路径:$path")
        postLog("生成文件路径")
        val file = File(path)
        // The save and error callbacks only log; the navigation methods check later whether the
        // file exists.
        videoCapture.startRecording(
                file,
                object : VideoCapture.OnVideoSavedListener {
                    override fun onVideoSaved(file: File) {
                        Log.i(TAG, "Video File : $file")
                    }

                    override fun onError(
                            useCaseError: VideoCapture.UseCaseError,
                            message: String,
                            cause: Throwable?
                    ) {
                        Log.i(TAG, "Video Error: $message")
                    }
                })
        RecordTimer.start()
        postLog("启动倒计时")
    }

    /**
     * Read once when RecordTimer is built just below, so changing it later does not change the
     * limit.
     */
    var maxRecordingTime = 120

    /**
     * Counts down 120,000 ms in 1000 ms ticks; the ticks only log.
     */
    private val RecordTimer = object : CountDownTimer(maxRecordingTime * 1000L, 1000) {
        override fun onFinish() {
            try {
                alert_player?.stop()
                alert_player?.prepare()
            } catch (e: Exception) {
            }
            // If the activity is in the background, it only sets countTimeFinish, and onRestart
            // runs autoFinish 500 ms after return.
            if (isRunning) {
                autoFinish()
            } else {
                countTimeFinish = true
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            Log.i("Timer", millisUntilFinished.toString())
        }
    }

    /**
     * Ends a take: it stops recording, zeroes the constraint box until setBound runs again, and
     * disables the finish button. If the player is idle and not looping, it plays the finish
     * prompt on a loop and shows the finish dialog. Because of that check, later calls from the
     * analysis loop while the prompt loops do nothing more.
     */
    private fun autoFinish() {
        postLog("拍摄结束")
        videoCapture.stopRecording()
        constraint_left = 0.0f
        constraint_top = 0.0f
        constraint_right = 0.0f
        constraint_bottom = 0.0f
        Log.i(TAG, "Video File stopped")
        val finishBt = findViewById<TextView>(R.id.mFinishBt)
        finishBt.isEnabled = false
        if (alert_player?.isPlaying == false) {
            if (alert_player?.isLooping == false) {
                // Loading finish_voice sets playItem, which moves recordState from record to
                // finish on the next frame.
                prepareAudio(R.raw.finish_voice)
                alert_player?.setOnCompletionListener {
                    try {
                        alert_player?.stop()
                        alert_player?.prepare()
                    } catch (e: Exception) {
                    }
                }
                // Looping keeps the finish prompt sounding until a dialog choice stops it or turns
                // looping off.
                alert_player?.setLooping(true)
                alert_player?.start()
                showFinishDialog()
            }
        }
    }

    /**
     * Called when a frame turns invalid during recording: it stops the take and loops the stop
     * prompt. It hides the stop button and asks whether the action is done. Yes leaves for the
     * next screen, and no discards the file and recalibrates.
     */
    private fun recordPause() {
        //stop video record
        videoCapture.stopRecording()
        // playItem becomes stop_voice, so recordStateChange moves to finish on the next frame and
        // recordPause is not called again.
        prepareAudio(R.raw.stop_voice)
        alert_player?.start()
        alert_player?.isLooping = true
        Log.i(TAG, "play stop voice!")
        Log.i(TAG, "Video File stopped")

        //hide end button
        findViewById<Button>(
                R.id
                        .btn_stop_recording
        ).visibility = View.GONE
        val dialog = AlertDialog.showDialog(context, "您的动作录制结束了吗？")
        dialog.setOkLabel("是，完成录制")
        dialog.showCancelButton(true)
        dialog.setCancelBtnLabel("否，重新录制")
        // Stopping analysis before leaving keeps the loop from running prompts while the next
        // screen starts.
        dialog.setOnOkShowCancelListener {
            stopAnalyze()
            alert_player?.setLooping(false)
            //跳转
            if (mPosition == 11) toEvaiuateVideo() else toEvaluateStart()
            true
        }
        dialog.setOnCancelListener {
            deleteFile()
            reCalibrate()
        }
    }

    /**
     * Stops and resets the shared player and loads a raw resource through an android.resource URI
     * built from its package name and id. It records the id in playItem without starting playback.
     * If any step throws, the error is logged and playItem keeps its previous value.
     */
    fun prepareAudio(audioLink: Int) {
        try {
            postLog("播放语音")
            alert_player?.stop()
            alert_player?.reset()
            val uri = Uri.parse(
                    "android.resource://" + resources.getResourcePackageName(audioLink) + "/" + audioLink
            )
            alert_player?.setDataSource(context, uri)
            alert_player?.prepare()
            // Set only after prepare succeeds, so playItem names a prompt that is actually loaded.
            playItem = audioLink
        } catch (e: java.lang.Exception) {
            postLog("语音播放器失败：${e.message}")
        }
    }

    /**
     * True when the given prompt is the one last loaded and the player exists and is not playing,
     * meaning it has finished or was never started. A null player gives false.
     */
    fun finishPlay(audioItem: Int): Boolean {
        if (playItem == audioItem && alert_player?.isPlaying == false) {
            return true
        }
        return false
    }

    /**
     * Maps the actions that need no counting to their single voice prompt; 0 means the action is
     * counted by the analyzer or is unknown.
     */
    fun findNonInteractPlayItem(class_name: String): Int {
        when (class_name) {
            "palm" -> {
                return R.raw.palm_voice
            }
            "feet" -> {
                return R.raw.feet_voice
            }
            "arms" -> {
                return R.raw.arms_voice
            }
            "nose" -> {
                return R.raw.nose_voice
            }
            "posture" -> {
                return R.raw.posture_voice
            }
            "expression" -> {
                return R.raw.expression_voice2
            }
            "medicine" -> {
                return R.raw.lang_voice2
            }
            "toe" -> {
                return R.raw.toe_voice
            }
        }
        return 0
    }

    /**
     * Starts the analysis loop, creates the player and plays the framing prompt that matches the
     * action: the sitting prompt for rising and gait, the standing prompt for posture, the general
     * prompt otherwise.
     */
    fun initAnalyzer() {
        postLog("开启拍摄和校准的线程")
        // Posting to `handler` runs the first Process on the main looper after onCreate returns;
        // Analyzer then reposts itself.
        handler.post(Analyzer())
        alert_player = MediaPlayer()
        postLog("初始化语音播放器")
        if (actionType.actionMap[mPosition] == "rising" || actionType.actionMap[mPosition] == "gait") {
            prepareAudio(R.raw.sit_locate_voice)
        } else if (actionType.actionMap[mPosition] == "posture") {
            prepareAudio(R.raw.stand_locate_voice)
        } else {
            prepareAudio(R.raw.locate_voice)
        }
        alert_player?.start()
        findViewById<View>(R.id.check).visibility = View.GONE
        findViewById<View>(R.id.check).bringToFront()
        // With the front lens the image is mirrored, so the tracked hand starts as LEFT.
        if (shotMode == 1) {
            _handedness_ = HANDEDNESS.LEFT
        }
    }

    /**
     * Removes the current take's file if present; path itself is kept.
     */
    fun deleteFile() {
        val file = File(path)
        if (file.exists()) {
            file.delete()
        }
    }

    /**
     * Resets all action state and replays the framing prompt. That prompt id in playItem moves
     * recordState from finish back to calibrate, and calibration then needs calibrateThreshold
     * valid frames again.
     */
    private fun reCalibrate() {
        resetState()
        alert_player?.isLooping = false
        findViewById<View>(R.id.oval_head).visibility = View.VISIBLE
        if (actionType.actionMap[mPosition] == "rising" || actionType.actionMap[mPosition] == "gait") {
            prepareAudio(R.raw.sit_locate_voice)
        } else if (actionType.actionMap[mPosition] == "posture") {
            prepareAudio(R.raw.stand_locate_voice)
        } else {
            prepareAudio(R.raw.locate_voice)
        }
        alert_player?.start()
    }

    /**
     * Shown by autoFinish. "Next action" stops analysis and leaves after 500 ms, and "record
     * again" discards the file and recalibrates.
     */
    private fun showFinishDialog() {
        val dialog = AlertDialog.showDialog(context, "您已完成当前动作录制！")
        dialog.showCancelButton(true)
        dialog.setCancelBtnLabel("继续下一个动作")
        dialog.setOkLabel("重新录制")
        dialog.setOnCancelListener {
            stopAnalyze()
            Handler().postDelayed({
                if (mPosition == 11) toEvaiuateVideo() else toEvaluateStart()
            }, 500)
        }
        dialog.setOnOkShowCancelListener {
            deleteFile()
            reCalibrate()
            true
        }
    }

    /**
     * Clears the counters and sub-states for a new take. handStartTime is pushed 1000 s ahead
     * again, and handedness returns to RIGHT, or LEFT for the front lens.
     */
    private fun resetState() {
        valid_count = 0
        move_count = 0
        wrong_count = 0
        dark_count = 0
        handState = HandState.sit
        pinch_state = false
        fist_state = false
        riseState = RiseState.sit
        gaitState = GaitState.sit
        handStartTime = System.currentTimeMillis() + 1000000
        _handedness_ = HANDEDNESS.RIGHT
        if (shotMode == 1) _handedness_ = HANDEDNESS.LEFT
    }

    /**
     * The per-frame loop: each run processes the latest `image` and reposts itself with a 1 ms
     * delay, so it runs as often as the main looper allows until stopAnalyze or onDestroy clears
     * `handler`.
     */
    inner class Analyzer() : Runnable {

        override fun run() {
            Process()
            // Reposting after Process means the next run waits for this frame's work to finish.
            handler.postDelayed(this, 1)
        }

        /**
         * Measures the latest frame and updates the counters. It locates the person, and the hand
         * for "finger" and "fist", then classifies the frame as dark, out of bounds, far or valid
         * and updates the action's move count.
         */
        private fun frameCountChange() {
            val luminance = VisualizeUtil.computeLumi(image)
            Log.i(TAG, "luma:${luminance}")
            val scaledBitmap = VisualizeUtil.scaleBitmap(image)
            //set bound states
            val person = VisualizeUtil.processImage(scaledBitmap, posenet)
            // Uses the constraint box from the previous frame's setBound, because setBound runs
            // later in actByState.
            person_location = locatePerson(person)
            if (actionType.actionMap[mPosition] == "finger" || actionType.actionMap[mPosition] == "fist") {
                hand_location = locateHand(person, _handedness_)
            }
            // Dark takes precedence: a frame with luminance between 10 and 70 counts as dark even
            // if the person is well placed.
            if (luminance < 70 && luminance > 10) dark_count += 1
            else if (person_location.left < constraint_left || person_location.top < constraint_top || person_location.right > constraint_right || person_location.bottom > constraint_bottom) {
                // Any edge of the person box outside the constraint box counts as out of bounds.
                wrong_count += 1
            } else if (abs(person_location.top - person_location.bottom) < far_ratio * abs(
                    constraint_top - constraint_bottom
                )
            ) {
                // Only "expression" counts far frames; for other actions a small person neither
                // counts as far nor adds to valid_count.
                if (actionType.actionMap[mPosition] == "expression") {
                    far_count += 1
                    wrong_count = 0
                }
            } else {
                // A valid frame resets all three fault counters, so faults must come in a row to
                // matter.
                dark_count = 0
                wrong_count = 0
                far_count = 0
                valid_count += 1
            }
            // Reaching any fault threshold restarts the valid streak. For example, three dark
            // frames make valid_count 0, so 30 valid frames are needed again.
            if (dark_count >= wrongThreshold || wrong_count >= wrongThreshold || far_count >= farThreshold) valid_count =
                0
            Log.i(
                "bound!",
                "${abs(person_location.top - person_location.bottom)} ${abs(
                    constraint_top - constraint_bottom
                )}"
            )
            Log.i(
                    "bound!",
                    "${wrong_count} ${dark_count} ${far_count} ${valid_count}"
            )
            Log.i("bound!", "${frameState}")

            //set action states
            when (actionType.actionMap[mPosition]) {
                "finger" -> {
                }
                "fist" -> {
                }
                "rising" -> {
                    // Rising counts frames in a row whose height ratio passes 1.2: growth from the
                    // baseline while sitting, shrinkage while standing. Any frame below the ratio
                    // resets the count.
                    when (riseState) {
                        RiseState.sit -> {
                            if (person_height / lastHeight >= standHeightRatio) {
                                move_count += 1
                            } else {
                                move_count = 0
                            }

                        }
                        RiseState.stand -> {
                            if (lastHeight / person_height >= standHeightRatio) {
                                move_count += 1
                            } else {
                                move_count = 0
                            }

                        }
                        else -> {
                        }
                    }
                }
            }
            // Only the walk-back phase of gait counts frames here: the person must appear at least
            // 1.2 times smaller than the baseline.
            when (actionType.actionMap[mPosition]) {
                "gait" -> {
                    when (gaitState) {
                        GaitState.back -> {
                            if (lastHeight / person_height >= standHeightRatio) {
                                move_count += 1
                            } else {
                                move_count = 0
                            }
                        }
                        else -> {
                        }
                    }
                }
            }
        }

        /**
         * Accepts a hand when its flag score is above 0.9 and its handedness score is below 0.1
         * for the left hand or above 0.9 for the right hand; scores in between are rejected.
         */
        private fun hasHand(hand: Hand): Boolean {
            if (_handedness_ == HANDEDNESS.LEFT) {
                if (hand.getHandflag() > 0.9 && hand.getHandedness() < 0.1) return true //rule for left hand
            } else {
                if (hand.getHandflag() > 0.9 && hand.getHandedness() > 0.9) return true //rule for right hand
            }
            return false
        }

        /**
         * Counts pinches from hand keypoints 2, 4 and 8. theta is the angle of the point-8 line
         * from point 2 minus that of the point-4 line, each measured as atan(|dy|/|dx|) between 0
         * and π/2.
         */
        private fun countFingerMove(hand: Hand) {
            val base = hand.getKeyPoints()[2]
            val tip_middle = hand.getKeyPoints()[3]
            val tip_finger = hand.getKeyPoints()[4]
            val joint_finger = hand.getKeyPoints()[7]
            val tip_index = hand.getKeyPoints()[8]
            val dist_finger = Math.sqrt(
                (base.x.toDouble() - tip_finger.x).pow(2) +
                        (base.y.toDouble() - tip_finger.y).pow(2)
            )
            val dist_pinch = Math.sqrt(
                (tip_index.x.toDouble() - tip_finger.x).pow(2) +
                        (tip_index.y.toDouble() - tip_finger.y).pow(2)
            )
            val dist_index = Math.sqrt(
                (joint_finger.x.toDouble() - tip_middle.x).pow(2) +
                        (joint_finger.y.toDouble() - tip_middle.y).pow(2)
            )
            val theta = atan(abs(tip_index.y.toDouble() - base.y) / abs(tip_index.x.toDouble() - base.x)) -
                    atan(abs(tip_finger.y.toDouble() - base.y) / abs(tip_finger.x.toDouble() - base.x))
            // The count rises when theta drops below 0.87 rad, and the flag clears only above 1.0
            // rad. An angle wavering between the two neither recounts nor rearms.
            if ((pinch_state == false) && (theta < 0.87)) {
                pinch_state = true
                move_count += 1
            }
            if ((pinch_state == true) && (theta > 1.0)) {
                pinch_state = false
            }
        }

        /**
         * Counts fists from fingertip keypoints 8, 12 and 16 compared with keypoint 4 on the y
         * axis, which grows downward in the image.
         */
        private fun countFistMove(hand: Hand) {
            val tip_finger = hand.getKeyPoints()[4]
            val tip_index = hand.getKeyPoints()[8]
            val tip_middle = hand.getKeyPoints()[12]
            val tip_ring = hand.getKeyPoints()[16]
            // All three points lower than keypoint 4 counts one fist; all three higher rearms it,
            // and mixed frames change nothing.
            if (fist_state == false && tip_index.y > tip_finger.y && tip_middle.y > tip_finger.y && tip_ring.y > tip_finger.y) {
                fist_state = true
                move_count += 1
            }
            if (fist_state == true && tip_index.y < tip_finger.y && tip_middle.y < tip_finger.y && tip_ring.y < tip_finger.y) fist_state =
                false
        }

        /**
         * Runs the hand model on the hand box of the latest frame. It colours the hand box green
         * when the expected hand is found and counts a move for the current action; otherwise it
         * shows the plain box.
         */
        private fun countHandMove() {
            val hand = VisualizeUtil.processHandImage(
                image,
                hand_location,
                handpose
            )
            if (hasHand(hand)) {
                findViewById<View>(R.id.box_hand).background =
                        resources.getDrawable(R.drawable.stroke_4_left_01c853)
                when (actionType.actionMap[mPosition]) {
                    "finger" -> {
                        countFingerMove(hand)
                    }
                    "fist" -> {
                        countFistMove(hand)
                    }
                }

            } else {
                findViewById<View>(R.id.box_hand).background =
                        resources.getDrawable(R.drawable.ic_hand_rectangle)
            }
        }

        /**
         * A hand turn ends after 15 s from handStartTime, or exactly when the 10th move is
         * counted.
         */
        private fun handFinish(): Boolean {
            return System.currentTimeMillis() - handStartTime >= handTimeThreshold || move_count == handMoveThreshold
        }

        /**
         * Moves the hand sequence from sit to right-hand turn to left-hand turn to sit_2, driven
         * by which prompt is loaded and has finished. actByState plays the prompts, and sit_2
         * makes it finish the take.
         */
        private fun handStateChange() {
            when (handState) {
                HandState.sit -> {
                    var item =
                            when (actionType.actionMap[mPosition]) {
                                "finger" -> R.raw.ready_right_finger
                                "fist" -> R.raw.ready_right_fist
                                else -> 0
                            }
                    // The turn begins only after the ready prompt has finished playing.
                    if (finishPlay(item)) handState = HandState.perform_right
                }
                HandState.perform_right -> {
                    var item =
                            when (actionType.actionMap[mPosition]) {
                                "finger" -> R.raw.ready_left_finger
                                "fist" -> R.raw.ready_left_fist
                                else -> 0
                            }
                    // Once the left-hand prompt is loaded, tracking switches to the other hand,
                    // LEFT for the back lens and RIGHT for the mirrored front lens.
                    if (playItem == item) { //count left hand moves
                        _handedness_ = HANDEDNESS.LEFT
                        if (shotMode == 1) _handedness_ = HANDEDNESS.RIGHT
                    }
                    // move_count is cleared as the left turn starts so that the right hand's moves
                    // do not count toward it.
                    if (finishPlay(item)) {
                        handState = HandState.perform_left
                        move_count = 0
                    }
                }
                // The left turn ends on the same 15 s or 10-move rule as the right.
                HandState.perform_left -> {
                    if (handFinish()) {
                        handState = HandState.sit_2
                        move_count = 0
                    }
                }
                else -> {
                }
            }
        }

        /**
         * Goes from sit to stand and from stand to sit_2 after 10 qualifying frames; the count
         * restarts after each step.
         */
        private fun riseStateChange() {
            if (move_count == moveChangeThreshold) {
                riseState =
                        when (riseState) {
                            RiseState.sit -> RiseState.stand
                            RiseState.stand -> RiseState.sit_2
                            else -> riseState
                        }
                move_count = 0
            }
        }

        /**
         * Walks gait through sit, forward, back and sit_2. The forward step starts on a 1.2 height
         * ratio, the turn comes when the person nears the top or bottom edge, and the return ends
         * after 10 smaller frames.
         */
        private fun gaitStateChange() {
            when (gaitState) {
                GaitState.sit -> {
                    // Unlike rising, one frame above the ratio is enough, and the baseline moves
                    // to the current height for the walk back.
                    if (person_height / lastHeight > standHeightRatio) {
                        gaitState = GaitState.forward
                        lastHeight = person_height
                        move_count = 0
                    }
                }
                GaitState.forward -> {
                    // Near means within 20% of bound_square from the edge. For example, with top
                    // 96 and bound_square 1728, a person top above 441.6 turns to back.
                    if ((person_location.top - constraint_top) / bound_square < 0.2 || (constraint_bottom - person_location.bottom) / bound_square < 0.2) gaitState =
                            GaitState.back
                }
                GaitState.back -> {
                    if (move_count == moveChangeThreshold) {
                        gaitState = GaitState.sit_2
                        move_count = 0
                    }
                }
                else -> {
                }
            }
        }


        /**
         * Sets the frame state from the counters in the order dark, out, far, valid. Only while
         * recording does it advance the action's own state machine.
         */
        private fun frameStateChange() {
            frameState =
                    if (dark_count >= wrongThreshold) FrameState.dark
                    else if (wrong_count >= wrongThreshold) FrameState.out
                    else if (far_count >= farThreshold) FrameState.far
                    else FrameState.valid
            if (recordState == RecordState.record) { //do state change when recording
                when (actionType.actionMap[mPosition]) {
                    "finger" -> {
                        handStateChange()
                    }
                    "fist" -> {
                        handStateChange()
                    }
                    "rising" -> {
                        riseStateChange()
                    }
                    "gait" -> {
                        gaitStateChange()
                    }
                }

            }
        }

        //compute the boundary and lay out the boxes
        fun setBound() {
            // The inset from each edge as a share of the view: 5% by default, 35% for gait during
            // calibration and 1% for posture.
            var boundRatio = 0.05
            when (actionType.actionMap[mPosition]) {
                "gait" -> {
                    when (recordState) {
                        RecordState.calibrate -> {
                            boundRatio = 0.35
                        }
                        else -> {
                        }
                    }
                }
                "posture" -> {
                    boundRatio = 0.01
                }
            }
            // For example, a 1080×1920 view and 0.05 give left 54, top 96, right 1026 and bottom
            // 1824, so bound_square is 1728.
            constraint_left = (boundRatio * findViewById<TextureView>(R.id.texture).width).toFloat()
            constraint_top =
                (boundRatio * findViewById<TextureView>(R.id.texture).height).toFloat()
            constraint_right =
                ((1 - boundRatio) * findViewById<TextureView>(R.id.texture).width).toFloat()
            constraint_bottom =
                ((1 - boundRatio) * findViewById<TextureView>(R.id.texture).height).toFloat()
            bound_square = constraint_bottom - constraint_top

            val square = RectF(
                constraint_left,
                constraint_top,
                constraint_right,
                constraint_bottom
            )
            //draw boundary
            if (actionType.actionMap[mPosition] == "rising") {
                // During rising calibration the person box starts 30% down the constraint box, for
                // example at 96 + 1728 × 0.3 = 614.4, which becomes 614.
                when (recordState) {
                    RecordState.calibrate -> {
                        (findViewById<View>(R.id.box_person).layoutParams as ViewGroup.MarginLayoutParams).apply {
                            topMargin =
                                (square.top + (square.bottom.toInt() - square.top.toInt()) * 0.3).toInt()
                            leftMargin = (square.left).toInt()
                            width = min(
                                findViewById<TextureView>(R.id.texture).width,
                                square.right.toInt() - square.left.toInt()
                            )
                            height = min(
                                findViewById<TextureView>(R.id.texture).height,
                                square.bottom.toInt()
                                        - (square.top + (square.bottom.toInt() - square.top.toInt()) * 0.3).toInt()
                            )
                        }
                    }
                    else -> {
                        (findViewById<View>(R.id.box_person).layoutParams as ViewGroup.MarginLayoutParams).apply {
                            topMargin = square.top.toInt()
                            leftMargin = square.left.toInt()
                            width = min(
                                findViewById<TextureView>(R.id.texture).width,
                                square.right.toInt() - square.left.toInt()
                            )
                            height = min(
                                findViewById<TextureView>(R.id.texture).height,
                                square.bottom.toInt() - square.top.toInt()
                            )
                        }
                    }
                }
            } else {
                (findViewById<View>(R.id.box_person).layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin = square.top.toInt()
                    leftMargin = square.left.toInt()
                    width = min(
                        findViewById<TextureView>(R.id.texture).width,
                        square.right.toInt() - square.left.toInt()
                    )
                    height = min(
                        findViewById<TextureView>(R.id.texture).height,
                        square.bottom.toInt() - square.top.toInt()
                    )
                }
            }
            //adjust person location box
            (findViewById<View>(R.id.box_prediction).layoutParams as ViewGroup.MarginLayoutParams).apply {
                // The prediction box follows person_location, with width and height capped at the
                // view size.
                topMargin = person_location.top.toInt()
                leftMargin = person_location.left.toInt()
                width = min(
                    findViewById<TextureView>(R.id.texture).width,
                    person_location.right.toInt() - person_location.left.toInt()
                )
                height = min(
                    findViewById<TextureView>(R.id.texture).height,
                    person_location.bottom.toInt() - person_location.top.toInt()
                )
            }
            //adjust oval head location
            val proportion_w = when (actionType.actionMap[mPosition]) {
                "expression" -> 0.9
                "rising" -> 0.25
                else -> 0.35
            }
            // The oval's centre sits proportion_h of the way from the bottom of the constraint
            // box; its diameter is proportion_w of the box width.
            val proportion_h = when (actionType.actionMap[mPosition]) {
                "expression" -> 0.4
                "rising" -> 0.55
                "posture" -> 0.8
                else -> 0.75
            }
            // For example, a width of 972 and 0.35 give 340 px. With proportion_h 0.75 the top
            // margin is 96 × 0.75 + 1824 × 0.25 − 170 = 358, and the left margin is 540 − 170 =
            // 370.
            val head_radius = ((square.right - square.left) * proportion_w).toInt()
            (findViewById<View>(R.id.oval_head).layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin =
                    (square.top * proportion_h + square.bottom * (1 - proportion_h) - head_radius * 0.5).toInt()
                leftMargin =
                    (square.left * 0.5 + square.right * 0.5 - head_radius * 0.5).toInt()
                width = head_radius
                height = head_radius

            }
            //adjust check location
            val check_radius = (head_radius * 2 * 135 / 816)
            (findViewById<View>(R.id.check).layoutParams as ViewGroup.MarginLayoutParams).apply {
                // check_radius is integer arithmetic: for a diameter of 340 it is 340 × 2 × 135 /
                // 816 = 112, which puts the check mark at (652, 640) beside the oval above.
                topMargin =
                    (square.top * proportion_h + square.bottom * (1 - proportion_h) + check_radius).toInt()
                leftMargin =
                    (square.left * 0.5 + square.right * 0.5 + check_radius).toInt()
                width = 150
                height = 150

            }
        }

        /**
         * Lays out all boxes for the current frame and colours the prediction box red when the
         * frame is out or far, and green otherwise, including dark.
         */
        private fun showLocationBox() {
            setBound()
            //adjust color
            findViewById<View>(R.id.box_prediction).background = when (frameState) {
                FrameState.out -> resources.getDrawable(R.drawable.stroke_4_left_ff6e80)
                FrameState.far -> resources.getDrawable(R.drawable.stroke_4_left_ff6e80)
                else -> resources.getDrawable(R.drawable.stroke_4_left_01c853)
            }
            //show location and traceback box
            findViewById<View>(R.id.box_person).visibility = View.VISIBLE
            findViewById<View>(R.id.box_prediction).visibility = View.VISIBLE
            findViewById<View>(R.id.box_prediction).bringToFront()
        }

        /**
         * Shows the head oval and check mark above the preview during calibration.
         */
        private fun showPersonBox() {
            findViewById<View>(R.id.oval_head).visibility = View.VISIBLE
            findViewById<View>(R.id.oval_head).bringToFront()
            findViewById<View>(R.id.check).bringToFront()
        }

        private fun hidePersonBox() {
            findViewById<View>(R.id.oval_head).visibility = View.GONE
            findViewById<View>(R.id.check).visibility = View.GONE
        }

        /**
         * Does what the current record state needs for this frame. During calibration it guides
         * the framing and starts recording after enough valid frames. During recording it plays
         * the action's prompts, counts hand moves, and either finishes or pauses the take.
         */
        private fun actByState() {
            val action = actionType.actionMap[mPosition]
            // The alert text is cleared every frame, so it stays only while a fault state sets it
            // again.
            findViewById<TextView>(R.id.lumi_text).setText("")
            showLocationBox()
            when (recordState) {
                RecordState.calibrate -> {
                    showPersonBox()
                    when (frameState) {
                        // The == test fires as valid_count passes 30. While the ready prompt is the
                        // current one, recording has already started, so the ready prompt and
                        // autoStart are not repeated.
                        FrameState.valid -> {
                            //check whether ready
                            if (valid_count == calibrateThreshold && playItem != R.raw.ready_voice) {
                                prepareAudio(R.raw.ready_voice)
                                alert_player?.start()
                                findViewById<View>(R.id.check).visibility = View.VISIBLE
                                autoStart()
                            }
                        }
                        // Each fault prompt plays only when the player is idle, so it repeats
                        // after finishing for as long as the fault lasts.
                        FrameState.out -> {
                            if (findViewById<TextView>(R.id.lumi_text).getText() == "") {
                                findViewById<TextView>(R.id.lumi_text).setText(getString(R.string.out_of_bound_alert))
                                findViewById<TextView>(R.id.lumi_text).bringToFront()
                            }
                            if (alert_player?.isPlaying() == false) {
                                prepareAudio(R.raw.bound_voice)
                                alert_player?.start()
                                Log.i(TAG, "play bound voice!")
                            }
                        }
                        FrameState.far -> {
                            if (alert_player?.isPlaying() == false) {
                                prepareAudio(R.raw.far_voice)
                                alert_player?.start()
                                Log.i(TAG, "play bound voice!")
                            }
                        }
                        // The dark case shows the same out-of-bound text as the out case but plays
                        // the luminance prompt.
                        FrameState.dark -> {
                            if (findViewById<TextView>(R.id.lumi_text).getText() == "") {
                                findViewById<TextView>(R.id.lumi_text).setText(getString(R.string.out_of_bound_alert))
                                findViewById<TextView>(R.id.lumi_text).bringToFront()
                            }
                            if (alert_player?.isPlaying() == false) {
                                prepareAudio(R.raw.lumi_voice)
                                alert_player?.start()
                                Log.i(TAG, "play bound voice!")
                            }
                        }
                    }
                }
                // The oval guide is hidden while recording; only the boxes remain.
                RecordState.record -> {
                    hidePersonBox()
                    when (frameState) {
                        FrameState.valid -> {
                            //move between states
                            var item = findNonInteractPlayItem(action.toString())
                            //non-interactive actions only play their voice prompt
                            if (item != 0 && alert_player?.isPlaying() == false && playItem != item) {
                                // A non-interactive action plays its prompt once. When it has
                                // finished, the check at the end of this branch ends the take.
                                prepareAudio(item)
                                alert_player?.start()
                            } else if (action == "rising") {
                                when (riseState) {
                                    RiseState.sit -> {
                                        // The baseline height is taken when the rising prompt
                                        // starts, and all later ratios are measured against it.
                                        if (alert_player?.isPlaying() == false && playItem != R.raw.rising_voice) {
                                            prepareAudio(R.raw.rising_voice)
                                            alert_player?.start()
                                            lastHeight = person_height
                                        }
                                    }
                                    RiseState.stand -> {
                                        // The stand prompt does not wait for the player to be
                                        // idle, so it interrupts anything still playing as soon as
                                        // the state turns to stand.
                                        if (playItem != R.raw.rising_voice2) {
                                            prepareAudio(R.raw.rising_voice2)
                                            alert_player?.start()
                                            lastHeight = person_height
                                        }
                                    }
                                    else -> {
                                    }
                                }
                            } else if (action == "gait") {
                                when (gaitState) {
                                    GaitState.sit -> {
                                        // Gait plays the forward prompt once and takes the
                                        // baseline; gaitStateChange does the rest.
                                        if (alert_player?.isPlaying() == false && playItem != R.raw.gait_foward_voice) {
                                            prepareAudio(R.raw.gait_foward_voice)
                                            alert_player?.start()
                                            lastHeight = person_height
                                        }
                                    }
                                    else -> {
                                    }
                                }
                            } else if (action == "finger" || action == "fist") {
                                //count hand move
                                when (handState) {
                                    HandState.sit -> {
                                        var item = when (action) {
                                            "finger" -> R.raw.ready_right_finger
                                            "fist" -> R.raw.ready_right_fist
                                            else -> 0
                                        }
                                        // The ready prompt plays once; when it completes,
                                        // handStartTime becomes now, which starts the 15 s turn
                                        // timer.
                                        if (alert_player?.isPlaying() == false && playItem != item) {
                                            prepareAudio(item)
                                            alert_player?.start()
                                            alert_player?.setOnCompletionListener {
                                                handStartTime = System.currentTimeMillis()
                                            }
                                        }
                                    }
                                    HandState.perform_right -> {
                                        countHandMove()
                                        // When the right turn ends, the timer is pushed back 1000
                                        // s and the count cleared, and the put-down prompt plays
                                        // once.
                                        if (handFinish()) {
                                            if (alert_player?.isPlaying() == false && playItem != R.raw.put_down_right) {
                                                handStartTime =
                                                        System.currentTimeMillis() + 1000000
                                                move_count = 0
                                                prepareAudio(R.raw.put_down_right)
                                                alert_player?.start()
                                            }
                                        }
                                        // After the put-down prompt finishes, the left ready
                                        // prompt is loaded. handStateChange sees it as playItem
                                        // and switches hands, and its completion restarts the
                                        // timer.
                                        if (finishPlay(R.raw.put_down_right)) {
                                            var item = when (action) {
                                                "finger" -> R.raw.ready_left_finger
                                                "fist" -> R.raw.ready_left_fist
                                                else -> 0
                                            }
                                            prepareAudio(item)
                                            alert_player?.start()
                                            alert_player?.setOnCompletionListener {
                                                handStartTime = System.currentTimeMillis()
                                            }
                                        }
                                    }
                                    HandState.perform_left -> {
                                        countHandMove()
                                    }
                                    else -> {
                                    }
                                }
                            }
                            // Finishes the take when a non-interactive prompt has finished or any
                            // sub-state reached sit_2. autoFinish's idle check keeps repeats from
                            // starting the finish prompt again.
                            if (finishPlay(item) || riseState == RiseState.sit_2 || gaitState == GaitState.sit_2 || handState == HandState.sit_2) {
                                autoFinish()
                            }
                        }
                        else -> recordPause()
                    }
                }
                // Nothing is done while finished; a dialog choice moves things on.
                RecordState.finish -> {
                    Log.i(TAG, "Recording Finished")
                }
            }
        }

        /**
         * Moves between the record states from the prompt last loaded, not from the frame:
         * calibrate to record after the ready prompt finishes, record to finish on the finish or
         * stop prompt, and finish to calibrate on any framing prompt.
         */
        private fun recordStateChange() {
            when (recordState) {
                RecordState.calibrate -> {
                    if (finishPlay(R.raw.ready_voice))
                        recordState = RecordState.record
                }

                RecordState.record -> {
                    // A luminance or bound prompt loaded while recording sends the flow back to
                    // calibration.
                    if (playItem == R.raw.lumi_voice || playItem == R.raw.bound_voice)
                        recordState = RecordState.calibrate
                    else if (playItem == R.raw.finish_voice || playItem == R.raw.stop_voice) recordState =
                            RecordState.finish
                }

                RecordState.finish -> {
                    if (playItem == R.raw.locate_voice || playItem == R.raw.sit_locate_voice || playItem == R.raw.stand_locate_voice)
                        recordState = RecordState.calibrate
                }
            }
        }

        /**
         * Logs the state and counters, plus the sub-state of the current action.
         */
        private fun showLog() {
            Log.i(
                    "State",
                    "${recordState} ${frameState} ${dark_count} ${wrong_count} ${valid_count}"
            )
            if (actionType.actionMap[mPosition] == "rising") Log.i(
                    "RiseState",
                    "${riseState} ${move_count} ${person_height}"
            )
            else if (actionType.actionMap[mPosition] == "gait") Log.i(
                    "GaitState",
                    "${gaitState} ${move_count} ${person_height}"
            )
            else if (actionType.actionMap[mPosition] == "finger" || actionType.actionMap[mPosition] == "fist") Log.i(
                "HandState",
                "${handState} ${move_count} ${System.currentTimeMillis() - handStartTime}"
            )
        }

        /**
         * The fixed order matters: counters are measured first, frame and record states are
         * derived from them, and actions use those states. Any exception only logs, and the next
         * run tries again.
         */
        private fun Process() { //process user action
            try {
                frameCountChange() //count interrupts and draw the rectangle
                frameStateChange() //set interrupt states based on frame interrupts count
                recordStateChange() //update record states
                actByState() //act based on record state
                showLog()
            } catch (e: Exception) {
                postLog("刷新失败：${e.message}")
                e.printStackTrace()
            }
        }

        /**
         * Builds the person box from confident keypoints 0 to 16, or 0 to 6 for "expression", in
         * model coordinates. It then scales them to the view and shifts the edges by the
         * keypoint-0 offset. It updates person_height when the chosen keypoints are confident.
         */
        private fun locatePerson(person: Person): RectF {
            var start = 17
            if (actionType.actionMap[mPosition] == "expression") start = 7
            // Start values outside any model coordinate, so the first confident point sets each
            // bound.
            var left_bound = 100000
            var top_bound = 100000
            var right_bound = 0
            var bot_bound = 0
            var missing_keypoint = 0
            for (i in 0 until start) {
                val point = person.getKeyPoints()[i]
                val confidence = point.getScore()
                val position = point.getPosition()
                // Only points scoring above minConfidence (0.5) widen the box; the others are
                // counted as missing.
                if (confidence > minConfidence) {
                    left_bound = min(left_bound, position.x)
                    top_bound = min(top_bound, position.y)
                    right_bound = max(right_bound, position.x)
                    bot_bound = max(bot_bound, position.y)
                } else {
                    missing_keypoint++
                }
            }
            // With more than half missing, for example 9 of 17 since 9/17 ≈ 0.53, the box becomes
            // a huge fixed one. Its right and bottom edges then fall outside the constraint box,
            // so the frame counts as out of bounds.
            if (missing_keypoint.toFloat() / start > 0.5) {
                left_bound = 0
                bot_bound = 100000
                right_bound = 10000
                top_bound = 0
            }
            // Average y of keypoints 5 and 6; shoulder_hight below is keypoint 0's y minus it and
            // is used to shift edges.
            val head_height = (person.getKeyPoints()[5].getPosition().y +
                    person.getKeyPoints()[6].getPosition().y).toFloat() / 2
            val shoulder_hight = person.getKeyPoints()[0].getPosition().y - head_height
            Log.i(
                    TAG,
                    "${person.getKeyPoints()[0].getPosition().x} ${person.getKeyPoints()[0].getPosition().y}"
            )
            Log.i(
                    TAG,
                    "${person.getKeyPoints()[5].getPosition().x} ${person.getKeyPoints()[1].getPosition().y}"
            )
            Log.i(
                    TAG,
                    "${person.getKeyPoints()[6].getPosition().x} ${person.getKeyPoints()[2].getPosition().y}"
            )
            // Scaling is integer arithmetic before toFloat: for example, 128 × 1080 / 257 gives
            // 537, not 537.9.
            var rect = RectF(
                (left_bound * findViewById<TextureView>(R.id.texture).width / 257).toFloat(),
                (top_bound * findViewById<TextureView>(R.id.texture).height / 257).toFloat(),
                (right_bound * findViewById<TextureView>(R.id.texture).width / 257).toFloat(),
                (bot_bound * findViewById<TextureView>(R.id.texture).height / 257).toFloat()
            )
            when (start) {
                // For "expression" only the top edge moves by the keypoint-0 offset, and it is
                // held at 0 or more.
                7 -> {
                    rect = RectF(
                        (left_bound * findViewById<TextureView>(R.id.texture).width / 257).toFloat(),
                        max(
                            (top_bound * findViewById<TextureView>(R.id.texture).height / 257).toFloat() +
                                    shoulder_hight * findViewById<TextureView>(R.id.texture).height / 257,
                            0.0f
                        ),
                        (right_bound * findViewById<TextureView>(R.id.texture).width / 257).toFloat(),
                        (bot_bound * findViewById<TextureView>(R.id.texture).height / 257).toFloat()
                    )
                }

                // For full-body actions the top edge moves by the offset and the bottom edge moves
                // by its opposite.
                17 -> {
                    rect = RectF(
                        (left_bound * findViewById<TextureView>(R.id.texture).width / 257).toFloat(),
                        (top_bound * findViewById<TextureView>(R.id.texture).height / 257).toFloat() +
                                shoulder_hight * findViewById<TextureView>(R.id.texture).height / 257,
                        (right_bound * findViewById<TextureView>(R.id.texture).width / 257).toFloat(),
                        (bot_bound * findViewById<TextureView>(R.id.texture).height / 257).toFloat() -
                                shoulder_hight * findViewById<TextureView>(R.id.texture).height / 257
                    )
                }
            }
            // person_height changes only when keypoint 1 or 2 and keypoint 15 or 16 are confident;
            // other frames keep the previous height for the ratio tests.
            if ((person.getKeyPoints()[1].getScore() > minConfidence || person.getKeyPoints()[2].getScore() > minConfidence) && (person.getKeyPoints()[15].getScore() > minConfidence || person.getKeyPoints()[16].getScore() > minConfidence)) {
                person_height = rect.bottom - rect.top
            }
            return rect
        }

        /**
         * Builds a square search box for the tracked hand around a point offset from keypoint 0 by
         * the keypoint 5 to 6 distance. It clamps the box to the constraint box, positions the
         * hand overlay on it and returns it.
         */
        private fun locateHand(person: Person, handedness: HANDEDNESS): Rect {
            // LEFT offsets by +(x5 − x6) and RIGHT by the opposite, so the two hands are searched
            // on opposite sides of keypoint 0.
            var base_hand =
                    if (handedness == HANDEDNESS.LEFT) (person.getKeyPoints()[0].getPosition().x +
                            person.getKeyPoints()[5].getPosition().x -
                            person.getKeyPoints()[6].getPosition().x).toFloat() //first consider left hand
                    else (person.getKeyPoints()[0].getPosition().x -
                            person.getKeyPoints()[5].getPosition().x +
                            person.getKeyPoints()[6].getPosition().x).toFloat() //retrieve the right hand
            val true_height = person.getKeyPoints()[0].getPosition().y.toFloat()
            // The half-width is |x6 − x5| halved in integer arithmetic, then multiplied by 1.5.
            // For example, 41 / 2 = 20, so the half-width is 30 model units.
            val shoulder_length =
                    abs(person.getKeyPoints()[6].getPosition().x - person.getKeyPoints()[5].getPosition().x) / 2 * 1.5f
            var left_bound = max(
                (base_hand - shoulder_length) * findViewById<TextureView>(R.id.texture).width / 257,
                constraint_left
            )
            // The vertical extent is scaled by the view width rather than the height, so the box
            // stays square in view pixels.
            var top_bound = max(
                true_height * findViewById<TextureView>(R.id.texture).height / 257 -
                        shoulder_length * findViewById<TextureView>(R.id.texture).width / 257,
                constraint_top
            )
            var right_bound = min(
                (base_hand + shoulder_length) * findViewById<TextureView>(R.id.texture).width / 257,
                constraint_right
            )
            var bot_bound = min(
                true_height * findViewById<TextureView>(R.id.texture).height / 257 +
                        shoulder_length * findViewById<TextureView>(R.id.texture).width / 257,
                constraint_bottom
            )
            val rect = Rect(
                left_bound.toInt(),
                top_bound.toInt(),
                right_bound.toInt(),
                bot_bound.toInt()
            )
            (findViewById<View>(R.id.box_hand).layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = rect.top
                leftMargin = rect.left
                width = rect.right - rect.left
                height = rect.bottom - rect.top
            }
            findViewById<View>(R.id.box_hand).visibility = View.VISIBLE
            return rect
        }

        private fun drawFingers() {
        }
    }

    /**
     * Errors are ignored because the receiver may already be unregistered by the time-up popup or
     * never registered.
     */
    fun unRegister() {
        try {
            unregisterReceiver(mCaptureTimeReceive)
        } catch (e: Exception) {
        }
    }

    /**
     * Builds a file name from the user id, the one-based action number padded to two digits,
     * shotMode, the current time in ms, and the manufacturer and model with whitespace removed.
     * For example, mPosition 4 and shotMode 1 give "<user>_05_1_<ms>_(<device>)".
     */
    fun setFileName(): String {
        val model = Build.MANUFACTURER + Build.MODEL
        val buffer = StringBuilder()
        for (element in model) {
            if (!element.isWhitespace()) {
                buffer.append(element)
            }
        }
        val deviceType = buffer.toString()
        val number = if ((mPosition + 1) < 10) "0${mPosition + 1}" else "${mPosition + 1}"
        return "${userId}_${number}_${shotMode}_${System.currentTimeMillis()}_(${deviceType})"
    }

    /**
     * 日志记录功能
     */
    fun postLog(event: String) {
        // Stores the event with a fixed prefix at warning level in LogStorePrinter under the
        // "PdAiLOG" category.
        LogStorePrinter.getInstance().putEvent("CaptureVideoStartActivit:${event}", LogConst.warning, "PdAiLOG")
    }

    /**
     * The same layout is inflated in build as the popup anchor.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_capture_video
    }
}
