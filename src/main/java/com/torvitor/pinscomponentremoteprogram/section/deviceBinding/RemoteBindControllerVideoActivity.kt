/*
 * Shows a list of operation videos for remote-control device models and opens a player when a row
 * is tapped. The launching intent decides which set of rows appears: type 1 shows the binding
 * entries, and any other type shows the remote-control entries. It also decides whether the bottom
 * button goes forward to RemoteBindControllerFinalActivity or goes back. The companion's start
 * builds that intent. The companion keeps a weak reference to the latest built instance, so
 * finishBindControllerVideoActivity can close it from elsewhere.
 */
package com.torvitor.pinscomponentremoteprogram.section.deviceBinding

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.pinscomponentremoteprogram.base.BaseNewActivity
import com.torvitor.pinscomponentremoteprogram.section.data.VideoData
import com.torvitor.pinscomponentremoteprogram.utils.dip2px
import com.torvitor.pinscomponentremoteprogram.view.recycleView.RecycleViewDivider
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import java.lang.ref.WeakReference

class RemoteBindControllerVideoActivity : BaseNewActivity() {
    val dataList: MutableList<VideoData> = ArrayList()
    /**
     * Overwritten in build from the "bind_video_type" extra; only the value 1 selects the binding
     * list in initData.
     */
    var type = 1
    /**
     * When false, the bottom button opens the final binding screen instead of going back.
     */
    var shouldBack = true
    var mVideoAdapter: VideoAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_bind_controller_video
    }

    override fun build() {
        context.hideToolbar()
        // A missing extra falls back to 1. For example, type 2 or 0 both take the remote-control
        // branch of initData.
        type = this.intent.getIntExtra("bind_video_type", 1)
        shouldBack = this.intent.getBooleanExtra("should_back", true)
        // Each build replaces the companion reference, so finishBindControllerVideoActivity can
        // only reach the most recently built instance.
        mActivityRef = WeakReference<RemoteBindControllerVideoActivity>(this)
        findViewById<View>(R.id.mTitleLayout)
        val activity = this
        findViewById<RelativeLayout>(R.id.mBackRv).setOnClickListener { view ->
            activity.onBackPressed()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        // With shouldBack false this screen stays on the back stack under the final activity;
        // otherwise the press behaves like the back key.
        findViewById<TextView>(R.id.mNextTv).setOnClickListener { view ->
            if (!shouldBack) {
                this@RemoteBindControllerVideoActivity.startActivity(
                    Intent(
                        this@RemoteBindControllerVideoActivity,
                        RemoteBindControllerFinalActivity::class.java
                    )
                )
            } else {
                activity.onBackPressed()
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        findViewById<RecyclerView>(R.id.mVideoRv)
            .setLayoutManager(LinearLayoutManager(context))
        findViewById<RecyclerView>(R.id.mVideoRv)
            .addItemDecoration(
                RecycleViewDivider(
                    context,
                    dip2px(context, 0.5f),
                    R.color.C_E8EAED
                )
            )
        // The adapter must be assigned before initData runs, because initData fills it through the
        // nullable mVideoAdapter; a null adapter would silently show no rows.
        this.mVideoAdapter = VideoAdapter()
        findViewById<RecyclerView>(R.id.mVideoRv).setAdapter(this.mVideoAdapter)
        val mVideoAdapter = this.mVideoAdapter
        // The cast to VideoData holds because the adapter is only ever filled from dataList.
        mVideoAdapter?.setOnItemClickListener { adapter, _, position ->
            val data = adapter.data[position] as VideoData
            val intent = Intent(activity.context, RemoteVideoPlayActivity::class.java)
            // The "path" key is the one RemoteVideoPlayActivity reads through P_PATH, so the
            // player receives this row's video_url.
            intent.putExtra("path", data.video_url)
            activity.context.startActivity(intent)
        }
        this.initData()
    }

    /**
     * Fills dataList with eight entries and relabels the bottom button. Both branches list the
     * same model order and reuse the same drawables and video strings; only the titles and the
     * button text differ. Entries are appended without clearing dataList, so a second call would
     * list every model twice.
     */
    private fun initData() {
        if (this.type == 1) {
            findViewById<TextView>(R.id.mNextTv).setText(
                getString(
                    R.string.to_bind_device
                )
            )
            val data = VideoData(
                getString(R.string.R802_BIND_VIDEO),
                R.drawable.pic_r802_bg,
                getString(R.string.operation_video_r802)
            )
            val data2 = VideoData(
                getString(R.string.C701_BIND_VIDEO),
                R.drawable.pic_c701_bg,
                getString(R.string.operation_video_c701)
            )
            val data3 = VideoData(
                getString(R.string.R811_BIND_VIDEO),
                R.drawable.pic_r811_bg,
                getString(R.string.operation_video_R811)
            )
            val data4 = VideoData(
                getString(R.string.C721_BIND_VIDEO),
                R.drawable.pic_c721_bg,
                getString(R.string.operation_video_c721)
            )
            val data5 = VideoData(
                getString(R.string.R803_BIND_VIDEO),
                R.drawable.pic_r803_bg,
                getString(R.string.operation_video_R803)
            )
            val data6 = VideoData(
                getString(R.string.C751_BIND_VIDEO),
                R.drawable.pic_c703_bg,
                getString(R.string.operation_video_c751)
            )
            val data7 = VideoData(
                getString(R.string.C703_BIND_VIDEO),
                R.drawable.pic_c703_bg,
                getString(R.string.operation_video_c703)
            )
            val data8 = VideoData(
                getString(R.string.T902_BIND_VIDEO),
                R.drawable.pic_t902_bg,
                getString(R.string.operation_video_T902)
            )
            // The order of these add calls is the order of the rows on screen.
            dataList.add(data)
            dataList.add(data2)
            dataList.add(data3)
            dataList.add(data4)
            dataList.add(data5)
            dataList.add(data6)
            dataList.add(data7)
            dataList.add(data8)
            // Hands the filled list to the adapter so the RecyclerView shows it.
            mVideoAdapter?.setList(dataList)
        } else {
            // For a type other than 1, the button reads "operation completed" instead of "to bind
            // device".
            findViewById<TextView>(R.id.mNextTv).setText(
                getString(
                    R.string.operation_competed
                )
            )
            val data2 = VideoData(
                getString(R.string.R802_REMOTE_CONTROL),
                R.drawable.pic_r802_bg,
                getString(R.string.operation_video_r802)
            )
            val data3 = VideoData(
                getString(R.string.C701_REMOTE_CONTROL),
                R.drawable.pic_c701_bg,
                getString(R.string.operation_video_c701)
            )
            val data4 = VideoData(
                getString(R.string.R811_REMOTE_CONTROL),
                R.drawable.pic_r811_bg,
                getString(R.string.operation_video_R811)
            )
            val data5 = VideoData(
                getString(R.string.C721_REMOTE_CONTROL),
                R.drawable.pic_c721_bg,
                getString(R.string.operation_video_c721)
            )
            val data6 = VideoData(
                getString(R.string.R803_REMOTE_CONTROL),
                R.drawable.pic_r803_bg,
                getString(R.string.operation_video_R803)
            )
            val data7 = VideoData(
                getString(R.string.C751_REMOTE_CONTROL),
                R.drawable.pic_c703_bg,
                getString(R.string.operation_video_c751)
            )
            val data8 = VideoData(
                getString(R.string.C703_REMOTE_CONTROL),
                R.drawable.pic_c703_bg,
                getString(R.string.operation_video_c703)
            )
            val data9 = VideoData(
                getString(R.string.T902_REMOTE_CONTROL),
                R.drawable.pic_t902_bg,
                getString(R.string.operation_video_T902)
            )
            dataList.add(data2)
            dataList.add(data3)
            dataList.add(data4)
            dataList.add(data5)
            dataList.add(data6)
            dataList.add(data7)
            dataList.add(data8)
            dataList.add(data9)
            mVideoAdapter?.setList(dataList)
        }
    }

    companion object {
        /**
         * Static, so it outlives a single instance; wrapping it in a WeakReference keeps the
         * finished activity collectable.
         */
        private var mActivityRef: WeakReference<RemoteBindControllerVideoActivity>? = null
        /**
         * Packs type and shouldBack under the same extra keys that build reads back.
         */
        fun start(context: Context, type: Int, shouldBack: Boolean) {
            val intent = Intent(context, RemoteBindControllerVideoActivity::class.java)
            intent.putExtra("bind_video_type", type)
            intent.putExtra("should_back", shouldBack)
            context.startActivity(intent)
        }

        fun finishBindControllerVideoActivity() {
            // Does nothing if no instance was ever built or if it has already been collected.
            if (mActivityRef != null && mActivityRef!!.get() != null) {
                mActivityRef!!.get()!!.finish()
            }
        }
    }
}
