/*
 * Shows a list of tutorial videos, picking the set from an integer type passed in the launching
 * intent, and opens a player with an item's URL when the item is tapped. start() puts the type and
 * back flag into the intent, and build() reads them back. build() then wires the back and next
 * buttons and sets up the RecyclerView and adapter before initData fills the list. A static weak
 * reference to the most recently built instance lets other code close it through
 * finishBindControllerVideoActivity().
 */
package com.torvitor.gardaza.component.remoteProgram

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.common.VideoPlayNewActivity
import com.torvitor.gardaza.component.remoteProgram.business.VideoData
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.screenshot.utils.dip2px
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider
import java.lang.ref.WeakReference

/**
 * 老版本遥控器绑定教程视频页面
 */
class BindOldControllerVideoActivity : BaseActivity() {

    /**
     * Created in build(), so it is null until then.
     */
    var mVideoAdapter: VideoAdapter? = null
    /**
     * Backing list for the adapter; initData appends four entries on each call, so a second call
     * would duplicate every row.
     */
    val dataList: MutableList<VideoData> = mutableListOf()
    /**
     * Read in build() from the "bind_video_type" extra, defaulting to 1 when the extra is absent.
     */
    var type: Int = 1// 1-绑定视频 其他-遥控操作视频
    /**
     * Read from the "should_back" extra, defaulting to true; it decides what the next button does.
     */
    var shouldBack: Boolean = true// 是否应该返回而非跳转到别的页面

    companion object {
        /**
         * Weak, so the static field does not keep a finished activity alive; each build()
         * overwrites it, so only the newest instance can be finished through it.
         */
        private var mActivityRef: WeakReference<BindOldControllerVideoActivity>? = null

        /**
         * Does nothing when no instance has been built or the referenced one has been collected.
         */
        fun finishBindControllerVideoActivity() {
            mActivityRef?.get()?.finish()
        }

        /**
         * The extra keys must match the ones build() reads.
         */
        fun start(context: Context, type: Int, shouldBack: Boolean) {
            val intent = Intent(context, BindOldControllerVideoActivity::class.java)
            intent.putExtra("bind_video_type", type)
            intent.putExtra("should_back", shouldBack)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_old_bind_controller_video
    }

    override fun build() {
        hideToolbar()

        // These defaults match the field defaults, so a launch without extras shows binding videos
        // and the next button goes back.
        type = intent.getIntExtra("bind_video_type", 1)
        shouldBack = intent.getBooleanExtra("should_back", true)
        mActivityRef = WeakReference(this)

        // The back button is looked up inside the title layout rather than the whole activity.
        findViewById<View>(R.id.mTitleLayout).findViewById<RelativeLayout>(R.id.mBackRv).setOnClickListener {
            onBackPressed()
        }

        // True goes back to the caller; false opens the final binding screen on top of this one.
        findViewById<TextView>(R.id.mNextTv).setOnClickListener {
            if (shouldBack) {
                onBackPressed()
            } else {
                ComponentUtils.openActivity(context, BindOldControllerFinalActivity::class.java)
            }
        }

        findViewById<RecyclerView>(R.id.mVideoRv).layoutManager = LinearLayoutManager(context)
        // Draws a 0.5dp divider, converted to pixels, between rows.
        findViewById<RecyclerView>(R.id.mVideoRv).addItemDecoration(RecycleViewDivider(context, dip2px(context, 0.5F), R.color.C_E8EAED))
        mVideoAdapter = VideoAdapter()
        findViewById<RecyclerView>(R.id.mVideoRv).adapter = mVideoAdapter

        // The clicked row's video URL is passed to the player under the "path" key.
        mVideoAdapter?.setOnItemClickListener { adapter, _, position ->
            val data = adapter.data[position] as VideoData
            val intent = Intent(context, VideoPlayNewActivity::class.java)
            intent.putExtra("path", data.video_url)
            context.startActivity(intent)
        }

        // Must run after the adapter is assigned, because initData hands the list to
        // mVideoAdapter.
        initData()
    }

    private fun initData() {
        // Type 1 gets binding videos and a "got it, go bind" label; every other value gets
        // remote-operation videos and a "done" label.
        when (type) {
            1 -> {
                findViewById<TextView>(R.id.mNextTv).text = "我知道了，去绑定"
                // Each entry pairs a video URL, a thumbnail drawable and a caption.
                val data1 = VideoData("https://video-res.example/html/description/controller_binding/R802_binding.mp4", R.drawable.pic_r802_bg, "R802/R821/C702/C733型号操作视频")
                val data2 = VideoData("https://video-res.example/html/description/controller_binding/C701_binding.mp4", R.drawable.pic_c701_bg, "C701/C732型号操作视频")
                val data3 = VideoData("https://video-res.example/html/description/controller_binding/R811_binding.mp4", R.drawable.pic_r811_bg, "R811型号操作视频")
                val data4 = VideoData("https://video-res.example/html/description/controller_binding/C721_binding.mp4", R.drawable.pic_c721_bg, "C721型号操作视频")
                dataList.add(data1)
                dataList.add(data2)
                dataList.add(data3)
                dataList.add(data4)
                mVideoAdapter?.setList(dataList)
            }
            else -> {
                findViewById<TextView>(R.id.mNextTv).text = "已操作完毕"
                // Same four captions and thumbnails in the same order as the binding branch; only
                // the URLs differ.
                val data1 = VideoData("https://video-res.example/html/description/controller_binding/R802_remotet_control.mp4", R.drawable.pic_r802_bg, "R802/R821/C702/C733型号操作视频")
                val data2 = VideoData("https://video-res.example/html/description/controller_binding/C701_remotet_control.mp4", R.drawable.pic_c701_bg, "C701/C732型号操作视频")
                val data3 = VideoData("https://video-res.example/html/description/controller_binding/R811_remotet_control.mp4", R.drawable.pic_r811_bg, "R811型号操作视频")
                val data4 = VideoData("https://video-res.example/html/description/controller_binding/C721_remotet_control.mp4", R.drawable.pic_c721_bg, "C721型号操作视频")
                dataList.add(data1)
                dataList.add(data2)
                dataList.add(data3)
                dataList.add(data4)
                mVideoAdapter?.setList(dataList)
            }
        }
    }
}
