/*
 * Plays one video whose location comes from the "path" extra. Playback starts with the Exo player
 * factory. On the first error the view is released and restarted once with the Ijk factory. The
 * toolbar is hidden while the player is full screen and shown again in normal mode. Lifecycle
 * callbacks pause, resume and release the same VideoView. The back key is offered to the player
 * first. A static weak reference lets FinishVideoPlayNewActivity close the open instance from
 * outside.
 */
package com.torvitor.pinscomponentremoteprogram.section.deviceBinding

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinscomponentremoteprogram.utils.RemoteLanguage
import com.torvitor.pinscomponentremoteprogram.utils.show
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import java.lang.ref.WeakReference

import xyz.doikki.videocontroller.StandardVideoController
import xyz.doikki.videoplayer.exo.ExoMediaPlayerFactory
import xyz.doikki.videoplayer.ijk.IjkPlayerFactory
import xyz.doikki.videoplayer.player.BaseVideoView
import xyz.doikki.videoplayer.player.VideoView

class RemoteVideoPlayActivity : AppCompatActivity() {
    var path: String?=null
    var position: Int=0
    var editable: Boolean=false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        path = intent.getStringExtra(P_PATH)
        position = intent.getIntExtra(P_POSITION, -1)
        // Only controls whether icon_right is made visible; its click handler is set either way.
        editable = intent.getBooleanExtra(P_EDITABLE, false)
        setContentView(R.layout.activity_common_videoplay)
        // Replaced on every onCreate, so FinishVideoPlayNewActivity reaches only the most recently
        // created instance.
        mActivityRef = WeakReference(this)
        PinsLogger.logInfo("本地url:$path")
        initToolbar()
        initVideoView()
    }

    /**
     * Substitutes the context returned by RemoteLanguage.wrapContext before the activity loads any
     * resources, so layouts and strings resolve through it.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(RemoteLanguage.wrapContext(newBase))
    }

    private fun initToolbar() {
        if (editable) {
            val img = findViewById<ImageView>(R.id.icon_right)
            img.show()
        }
        val activity = this
        // Both the right icon and the left button simply finish the activity.
        findViewById<ImageView>(R.id.icon_right).setOnClickListener {
            activity.finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(
                it
            )
        }

        findViewById<ImageView>(R.id.left_btn).setOnClickListener {
            activity.finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(
                it
            )
        }
    }

    private fun initVideoView() {
        // The URL must be set before start; a null path is passed through unchanged.
        findViewById<VideoView>(R.id.videoView).setUrl(path)
        findViewById<VideoView>(R.id.videoView).setPlayerFactory(ExoMediaPlayerFactory.create())
        val controller = StandardVideoController(this)
        controller.addDefaultControlComponent("", false)
        findViewById<VideoView>(R.id.videoView).setVideoController(controller) //设置控制器，如需定制可继承BaseVideoController
        findViewById<VideoView>(R.id.videoView).start()
        // Local to this call and captured by the listener, so the fallback happens at most once
        // per initVideoView call.
        var hasRetriedWithIjk = false
        findViewById<VideoView>(R.id.videoView).addOnStateChangeListener(object :
            BaseVideoView.OnStateChangeListener {
            override fun onPlayerStateChanged(playerState: Int) {
                // Other player modes leave the toolbar in whatever state it already has.
                when(playerState) {
                    BaseVideoView.PLAYER_NORMAL-> findViewById<Toolbar>(R.id.activity_base_toolbar).setVisibility(
                        View.VISIBLE)
                    BaseVideoView.PLAYER_FULL_SCREEN -> findViewById<Toolbar>(R.id.activity_base_toolbar).setVisibility(
                        View.GONE)
                    else -> {
                    }
                }
            }

            // If the Ijk attempt also fails, the flag is already set, so the error state is left
            // as it is.
            override fun onPlayStateChanged(playState: Int) {
                // On the first playback error, retry once with the Ijk player
                if (playState == BaseVideoView.STATE_ERROR && !hasRetriedWithIjk) {
                    hasRetriedWithIjk = true
                    // Posting defers release and restart until this state callback has returned,
                    // rather than tearing down the player from inside its own notification.
                    findViewById<VideoView>(R.id.videoView).post {
                        findViewById<VideoView>(R.id.videoView).release()
                        findViewById<VideoView>(R.id.videoView).setPlayerFactory(IjkPlayerFactory.create())
                        findViewById<VideoView>(R.id.videoView).start()
                    }
                }
            }
        })
    }

    override fun onPause() {
        super.onPause()
        findViewById<VideoView>(R.id.videoView).pause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<VideoView>(R.id.videoView).resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<VideoView>(R.id.videoView).release()
    }

    override fun onBackPressed() {
        // When the video view returns true it has handled the press itself, so the activity is
        // finished only when the player declines it.
        if (!findViewById<VideoView>(R.id.videoView).onBackPressed()) {
            super.onBackPressed()
        }
    }

    companion object {
        const val P_PATH: String = "path"
        const val P_POSITION: String = "position"
        const val P_EDITABLE: String = "editable"
        private var mActivityRef: WeakReference<RemoteVideoPlayActivity?>? = null

        /**
         * Does nothing when no instance exists or when it has been collected.
         */
        fun FinishVideoPlayNewActivity() {
            if (mActivityRef != null && mActivityRef!!.get() != null) {
                mActivityRef!!.get()!!.finish()
            }
        }
    }
}
