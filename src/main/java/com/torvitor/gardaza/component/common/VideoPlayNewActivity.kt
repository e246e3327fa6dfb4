/*
 * Plays one video path passed in the intent, using VideoView with an ExoPlayer-based engine and
 * the standard controller. onCreate reads path, position and editable, then sets up the toolbar
 * and starts playback. The lifecycle callbacks pause, resume and release that same VideoView. The
 * right-hand icon posts ConsultFileDeleteEvent over EventBus and closes the page. A static weak
 * reference to the latest instance lets other code close it through FinishVideoPlayNewActivity.
 */
package com.torvitor.gardaza.component.common

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.torvitor.gardaza.R
import com.torvitor.gardaza.utils.LogUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.view.InnerImageView
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import xyz.doikki.videocontroller.StandardVideoController
import xyz.doikki.videoplayer.exo.ExoMediaPlayerFactory
import xyz.doikki.videoplayer.player.BaseVideoView
import xyz.doikki.videoplayer.player.VideoView

/**
 * @Description : 通用视频播放页面
 */

class VideoPlayNewActivity : AppCompatActivity() {

    companion object {
        // 通用参数
        const val P_PATH = "path"
        const val P_POSITION = "position"
        const val P_EDITABLE = "editable"

        /**
         * The reference is weak, so a finished activity can still be garbage-collected. Only the
         * most recently created instance is held, so an older instance that is still open cannot
         * be closed through it.
         */
        private var mActivityRef: WeakReference<VideoPlayNewActivity>? = null

        fun FinishVideoPlayNewActivity() {
            mActivityRef?.get()?.finish()
        }
    }

    var path: String? = null
    var position = 0
    var editable = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        path = intent.getStringExtra(P_PATH)
        // Defaults to -1 when the caller passes no position. The value is forwarded unchanged in
        // the delete event.
        position = intent.getIntExtra(P_POSITION, -1)
        editable = intent.getBooleanExtra(P_EDITABLE, false)

        setContentView(R.layout.activity_common_videoplay_new)

        mActivityRef = WeakReference(this)

        LogUtils.log("本地url:$path")

        initToolbar()
        initVideoView()
    }

    private fun initToolbar() {
        if (editable) {
            UiUtils.show(findViewById<InnerImageView>(R.id.icon_right))
        }

        findViewById<InnerImageView>(R.id.icon_right).setOnClickListener {
            // The event carries the path and position from the intent, and the page finishes right
            // after posting it.
            EventBus.getDefault().post(ConsultFileDeleteEvent(path, position))
            finish()
        }

        findViewById<InnerImageView>(R.id.left_btn).setOnClickListener {
            finish()
        }
    }

    private fun initVideoView() {
        findViewById<VideoView>(R.id.videoView).setUrl(path)
        findViewById<VideoView>(R.id.videoView).setPlayerFactory(ExoMediaPlayerFactory.create())
        val controller = StandardVideoController(this)
        controller.addDefaultControlComponent("", false)

        findViewById<VideoView>(R.id.videoView).setVideoController(controller)
        findViewById<VideoView>(R.id.videoView).start()

        // Hides the toolbar while the player is full screen and shows it again in the normal
        // state. Other player states leave it as it is.
        findViewById<VideoView>(R.id.videoView).addOnStateChangeListener(object : BaseVideoView.OnStateChangeListener {
            override fun onPlayerStateChanged(playerState: Int) {
                when (playerState) {
                    VideoView.PLAYER_FULL_SCREEN -> {
                        findViewById<Toolbar>(R.id.activity_base_toolbar).visibility = View.GONE
                    }

                    VideoView.PLAYER_NORMAL -> {
                        findViewById<Toolbar>(R.id.activity_base_toolbar).visibility = View.VISIBLE
                    }

                }
            }

            override fun onPlayStateChanged(playState: Int) {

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
        // The VideoView handles the back press first. The activity's default back handling runs
        // only when the VideoView reports the press as unhandled.
        if (!findViewById<VideoView>(R.id.videoView).onBackPressed()) {
            super.onBackPressed()
        }
    }
}
