/*
 * Runs a two-party video call through the Agora RtcEngine inside a fragment and reports a
 * server-side recording of that call to a backend. build sizes the small preview box and creates
 * the engine with mEngineEventHandler, then initEngine configures it and places the local view in
 * the big box; joinChannel, switchCamera and the other engine calls need build to have created the
 * engine first. Engine callbacks swap the views on the UI thread: when remote video appears,
 * onDecoded moves the local view into the small box and, once a local uid is known, starts
 * recording; when the remote user leaves, recording stops and the local view returns to the big
 * box. Recording is a chain of requests: start returns sid and resource data, addFileRecord
 * registers the file URL, stop ends it, and addDurating then reports the elapsed seconds.
 * haveStart keeps a second start from being sent while one is active.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteProgramCommunication

import android.annotation.SuppressLint
import android.content.ContextWrapper
import android.os.Environment
import android.util.DisplayMetrics
import android.view.SurfaceView
import android.widget.FrameLayout
import android.widget.TextView
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_net.network.Ant
import com.torvitor.base_net.network.Callback
import com.torvitor.base_net.network.HttpResponse
import com.torvitor.base_net.network.ParamMap
import com.torvitor.pins_android_log.config.LogConst
import com.torvitor.pins_android_log.logFile.LogStorePrinter
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinscomponentremoteprogram.network.RemoteApiServe
import com.torvitor.pinscomponentremoteprogram.network.RemotePinsDevApiService
import com.torvitor.pinscomponentremoteprogram.network.RemoteRetrofitTools
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteContext
import com.torvitor.pinscomponentremoteprogram.section.data.RemotePatientDetail
import com.torvitor.pinscomponentremoteprogram.section.data.RemoteVideoData
import com.torvitor.pinscomponentremoteprogram.section.data.VideoRecord
import com.torvitor.pinscomponentremoteprogram.utils.checkAppKey
import com.torvitor.pinscomponentremoteprogram.utils.getUserId
import io.agora.rtc2.Constants
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.RtcEngineConfig
import io.agora.rtc2.video.VideoCanvas
import io.agora.rtc2.video.VideoEncoderConfiguration
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

class RemoteVideoAgoraFragment : RemoteBaseVideoFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_video_agora
    }

    /**
     * Set only in build when checkAppKey passes and creation does not throw; onDestroy checks
     * isInitialized, while the other methods that use it do not check.
     */
    lateinit var engine: RtcEngine
    var localSurfaceView: SurfaceView? = null
    var remoteSurfaceView: SurfaceView? = null

    /**
     * showLocal and isLocalOnly always change together: true while the local view fills the big
     * box, false once a remote view takes it over.
     */
    var showLocal = true
    var isLocalOnly = true

    /**
     * Unsigned form of the uid from onJoinChannelSuccess; it stays 0 until then, which keeps
     * onDecoded from starting a recording.
     */
    var localUserId: Long = 0

    /**
     * startTime is set when the start-recording request succeeds and endTime when the duration is
     * reported; for example 125400 ms between them is reported as 125 seconds.
     */
    var startTime: Long = 0
    var endTime: Long = 0

    /**
     * An empty value means no order: it selects service_source 104 instead of 103 and leaves out
     * service_sn.
     */
    var orderSn ="";

    var patientDetail: RemotePatientDetail = RemoteContext.share.remotePatientDetail

    var serveSource = 0

    /**
     * True from the moment a recording start is requested until stop completes with a file record,
     * or until the start request fails in onAppError.
     */
    var haveStart = false

    /**
     * Holds sid and resource_id from the start response; stopVideoRecording sends nothing while
     * this is null.
     */
    var mVideoData: RemoteVideoData? = null
    /**
     * File record returned by addRecordFile; its id is used when reporting the duration, and it is
     * cleared after a stop.
     */
    var mVideoRecord: VideoRecord? = null
    val apiService: RemoteApiServe = RemoteRetrofitTools.createApi(RemoteApiServe::class.java)

    val pinsDevApiService: RemotePinsDevApiService? = RemoteRetrofitTools.createApi(RemotePinsDevApiService::class.java)

    var doctor_id = 0
    /**
     * Decimal string of the int passed to joinChannel, null before that; used as cname in
     * recording requests and inside the file URL.
     */
    var channelName: String? = null


    override fun build() {
        // The small box gets 30% of each screen dimension, e.g. a 1080x2340 display gives 324x702
        // pixels.
        val metrics = DisplayMetrics()
        context?.windowManager?.defaultDisplay?.getMetrics(metrics)
        val layoutParams = requireView().findViewById<FrameLayout>(R.id.small_video_layout).layoutParams
        layoutParams.width = (metrics.widthPixels * 0.3).toInt()
        layoutParams.height = (metrics.heightPixels * 0.3).toInt()
        requireView().findViewById<FrameLayout>(R.id.small_video_layout).setLayoutParams(layoutParams)
        // Any exception during creation is logged through postLog and leaves engine uninitialized.
        try {
            if (checkAppKey(requireActivity())) {
                val agoraAppId = RemoteContext.share.agoraAppId
                val config = RtcEngineConfig()
                config.mContext = context
                config.mAppId = agoraAppId
                // The handler is set on the config before create, so join, user and stats
                // callbacks reach the view-swapping code below.
                config.mEventHandler = mEngineEventHandler
                engine = RtcEngine.create(config)
                initEngine()
            }
        }catch (e: Exception) {
            postLog("声网初始化错误:${e.message}")
         }

    }

    private fun initEngine() {
        // This one local view is reused for the whole call; onDecoded and showLocalVideoOnly only
        // move it between the two boxes.
        localSurfaceView = SurfaceView(context)
        engine.setChannelProfile(3)
        // Encodes at 960x720 and 15 fps with a fixed portrait orientation.
        engine.setVideoEncoderConfiguration(
            VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_960x720,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
            )
        )
        engine.setDualStreamMode(Constants.SimulcastStreamMode.ENABLE_SIMULCAST_STREAM)
        engine.setDefaultAudioRoutetoSpeakerphone(true)
        engine.setEnableSpeakerphone(true)
        // Volume indications are requested every 1000 ms.
        engine.enableAudioVolumeIndication(1000, 3, true)
        engine.enableWebSdkInteroperability(true)
        // Broadcaster role so the local audio and video are published to the channel.
        engine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER)
        engine.enableVideo()
        engine.setParameters("{\"che.audio.opensl\":false}")


        // The engine log goes under the app's external DCIM files folder, in the package name's
        // log subfolder; Locale.US keeps the JSON formatting independent of the device locale.
        val logPath = ContextWrapper(context).getExternalFilesDir(Environment.DIRECTORY_DCIM).toString() + File.separator+requireActivity().packageName+"/log/agora-rtc.log";
        val logCode = String.format(Locale.US, "{\"rtc.log_file\":\"%s\"}", logPath);
        engine.setParameters(logCode);
        engine.setupLocalVideo(VideoCanvas(localSurfaceView, 1, 0))
        requireView().findViewById<FrameLayout>(R.id.big_video_layout).addView(localSurfaceView)
    }

    /**
     * These callbacks come from the engine's thread, which is why the view work inside them is
     * posted with runOnUiThread.
     */
    val mEngineEventHandler: IRtcEngineEventHandler = object : IRtcEngineEventHandler() {
        override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            super.onJoinChannelSuccess(channel, uid, elapsed)
            // Masking turns a negative Int into its unsigned value, e.g. -1 becomes 4294967295, so
            // localUserId > 0 holds for any nonzero uid.
            localUserId = uid.toLong() and 0xFFFFFFFFL

        }

        override fun onRejoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            super.onRejoinChannelSuccess(channel, uid, elapsed)
        }

        override fun onRtcStats(stats: RtcStats?) {
            super.onRtcStats(stats)
            context?.runOnUiThread {
                try {
                    // Bitrates arrive in kbit/s and are divided by 8 with integer division, so 803
                    // kbit/s shows as 100 KB/s.
                    val info = getString(R.string.label_receive) + stats!!.rxKBitRate / 8 + " KB/s\n" + getString(R.string.label_send) + stats.txKBitRate / 8 + " KB/s"
                    requireView().findViewById<TextView>(R.id.text).text = info
                } catch (e: java.lang.Exception) {
                }
            }
        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
            super.onUserJoined(uid, elapsed)
            context?.runOnUiThread {
                PinsLogger.logInfo("shengwang$localUserId")
                onDecoded(uid)
            }
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            super.onUserOffline(uid, reason)
            context!!.runOnUiThread {
                // Recording is stopped only if it was started; the layout falls back to the local
                // view either way.
                if ((uid.toLong() and 0xFFFFFFFFL) > 0 && haveStart)
                    stopVideoRecording(channelName)
                showLocalVideoOnly()
            }
        }


        override fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
            // Only state value 1 triggers onDecoded; onUserJoined also calls it, so it can run
            // more than once for the same user, each time creating a new renderer view.
            if (state == 1) {
                context!!.runOnUiThread { onDecoded(uid) }
            }
        }


        override fun onAudioRouteChanged(routing: Int) {
            super.onAudioRouteChanged(routing)
            // Route 3 is already the speakerphone
            if (routing == 3) {
                return
            }
            engine.setDefaultAudioRoutetoSpeakerphone(true)
            engine.setEnableSpeakerphone(true)
        }
    }

    /**
     * Puts the remote view in the big box and the local view in the small one, raising the local
     * view's z-order so the small box draws above the remote video, then starts recording at most
     * once per session.
     */
    protected fun onDecoded(uid: Int) {
        if (!isVisible) return
        remoteSurfaceView = RtcEngine.CreateRendererView(requireContext().applicationContext)
        engine.setupRemoteVideo(
            VideoCanvas(
                remoteSurfaceView,
                1,
                uid
            )
        )
        requireView().findViewById<FrameLayout>(R.id.big_video_layout).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.big_video_layout).addView(remoteSurfaceView)

        requireView().findViewById<FrameLayout>(R.id.small_video_layout).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.small_video_layout).addView(localSurfaceView)


        remoteSurfaceView?.setZOrderMediaOverlay(false)
        remoteSurfaceView?.setZOrderOnTop(false)
        localSurfaceView!!.setZOrderMediaOverlay(true)
        localSurfaceView!!.setZOrderOnTop(true)
        showLocal = false
        isLocalOnly = false

        // Both conditions are needed: the engine must have reported a local uid and no recording
        // may be active.
        if (localUserId > 0 && !haveStart) {
            haveStart = true
            startVideoRecording(localUserId)
        }
    }

    /**
     * Teardown runs only when build created the engine: preview stops, the channel is left, then
     * the shared engine instance is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!::engine.isInitialized) return
        engine.stopPreview()
        engine.leaveChannel()
        RtcEngine.destroy()

    }

    /**
     * Reverses onDecoded's layout; if no remote view exists yet, the exception is logged and both
     * flags keep their old values.
     */
    protected open fun showLocalVideoOnly() {
        if (!isVisible) return
        try {
            requireView().findViewById<FrameLayout>(R.id.big_video_layout).removeAllViews()
            requireView().findViewById<FrameLayout>(R.id.small_video_layout).removeAllViews()
            requireView().findViewById<FrameLayout>(R.id.big_video_layout).addView(localSurfaceView)
            remoteSurfaceView!!.setZOrderMediaOverlay(true)
            remoteSurfaceView!!.setZOrderOnTop(true)
            localSurfaceView!!.setZOrderMediaOverlay(false)
            localSurfaceView!!.setZOrderOnTop(false)
            showLocal = true
            isLocalOnly = true
        }catch (e:Exception){
            PinsLogger.logInfo("showLocalVideoOnly:${e.message}")
        }
    }


    override fun switchCamera() {
        engine.switchCamera()
    }

    /**
     * 如果要录制则请求接口
     */
    private fun startVideoRecording(localUserId: Long) {
        PinsLogger.logInfo("remote_id${localUserId}")
        // The request carries the channel name, local uid, patient id and doctor id; doctor_id is
        // 0 unless setRemoteData ran before.
        newParam().addParam("cname", channelName)
            .addParam("uid", localUserId.toString())
            .addParam("patient_id", getUserId())
            .addParam("doctor_id", doctor_id)
            .let {
                Ant.flyForWholeResponse(pinsDevApiService?.startVideoRecording(it), object : Callback<HttpResponse<RemoteVideoData?>>() {
                    override fun onSuccess(response: HttpResponse<RemoteVideoData?>) {
                        if (response.success) {
                            mVideoData = response.data
                            // Server time, not device time, picks the date folder in the file URL.
                            addFileRecord(response.server_time.time)
                            startTime = System.currentTimeMillis()
                        }
                    }

                    override fun onAppError(response: HttpResponse<HttpResponse<RemoteVideoData?>>): Boolean {
                        // Resetting the flag lets a later onDecoded call try the start again.
                        haveStart = false
                        return super.onAppError(response)
                    }

                })
            }
    }


    /**
     * 调用接口告诉服务器上传了文件了；
     */
    @SuppressLint("SimpleDateFormat")
    private fun addFileRecord(server_time: Long) {
        // Formats the server timestamp as yyyyMMdd for the date segment of the file path.
        val dateFormat = SimpleDateFormat("yyyyMMdd");
        val sdate = dateFormat.format(server_time)
        // The file location combines the user id, date, doctor id, the sid from the start response
        // and the channel name.
        val videoUrl = "https://recordings.example/agora/recording/${getUserId()}/${sdate}/${doctor_id}/${mVideoData?.sid}_${channelName}_0.mp4"

        serveSource=
            if (orderSn.isEmpty()) 104
            else 103


        ParamMap().addParam("patient_id", getUserId())
            .addParam("service_source",serveSource)
            .addParam("service_type", 503)
            .addParam("file_url", videoUrl)
            .addParam("doctor_real_id", doctor_id)
            .apply {
                // service_sn is only sent for an order and carries the fw prefix.
                if (orderSn.isNotEmpty())
                addParam("service_sn", "fw$orderSn")
            }
            .let {
                Ant.fly(context, pinsDevApiService!!.addRecordFile(it), object : Callback<VideoRecord>() {
                    override fun onSuccess(videoRecord: VideoRecord) {
                        mVideoRecord = videoRecord
                    }

                })
            }
    }


    override fun setRemoteData(orderSn: String, doctorId: Int) {
        this.orderSn = orderSn!!
        this.doctor_id = doctorId
    }

    override fun finishVideo() {
        // Without an active recording this does nothing.
        if (haveStart)
            stopVideoRecording(channelName)
    }

    private fun stopVideoRecording(channel: String?) {
        mVideoData?.let {
            ParamMap()
                .addParam("cname", channel)
                .addParam("resource_id", it.resource_id)
                .addParam("sid", it.sid)
                .let {
                    Ant.fly(context, pinsDevApiService!!.stopVideoRecording(it), object : Callback<Any>() {
                        override fun onSuccess(o: Any?) {
                            // The flags are reset only when a file record exists; otherwise
                            // haveStart stays true and no duration is sent.
                            mVideoRecord?.let {
                                addDurating(it)
                                mVideoRecord = null
                                haveStart = false
                            }


                        }
                    })
                }
        }
    }

    /**
     * 上报录制时长；
     */
    private fun addDurating(data: VideoRecord) {
        endTime = System.currentTimeMillis();
        // Duration is sent in whole seconds since startTime.
        ParamMap().addParam("id", data.id)
            .addParam("duration", (endTime - startTime) / 1000)
            .let {
                Ant.fly(context, pinsDevApiService!!.addDuring(it), object : Callback<Any>() {
                    override fun onSuccess(o: Any?) {}
                })
            }
    }

    override fun joinChannel(channelName: Int) {
        engine.startPreview()
        // The int channel is passed as its decimal string, and uid 0 lets the engine assign the
        // uid reported back in onJoinChannelSuccess.
        engine.joinChannel(null, "" + channelName, null, 0)
        this.channelName = channelName.toString()
    }

    override fun leaveChannel() {
        engine.leaveChannel()
    }
    override fun setParam(param: VideoEncoderConfiguration) {
        engine.setVideoEncoderConfiguration(param)
    }

    fun postLog(event: String) {
        // Events are stored at warning level with a prefix and the module tag, with no extra
        // attributes.
        LogStorePrinter.getInstance().putEvent("声网：$event", LinkedHashMap(), LogConst.warning, "V4RemoteProgram")
    }
}
