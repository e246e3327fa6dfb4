/*
 * Binds a VideoData to an item_bind_video row, loading the same image resource into both the large
 * and small image views and setting its content text.
 */
package com.torvitor.gardaza.component.remoteProgram

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.remoteProgram.business.VideoData

/***
远程设置，介绍信息
 */
class VideoAdapter : BaseQuickAdapter<VideoData, BaseViewHolder>(R.layout.item_bind_video) {

    override fun convert(holder: BaseViewHolder, item: VideoData) {
        val position = holder.adapterPosition
        // 图片
        holder.getView<ImageView>(R.id.mBigImg).setImageResource(item.image_url)
        // image_url is passed to setImageResource, so it holds a drawable resource id, not a URL.
        holder.getView<ImageView>(R.id.mSmallImg).setImageResource(item.image_url)
        // This view id comes from the pinsble module's R class, not this app's.
        holder.getView<TextView>(com.torvitor.pinsble.R.id.mContentTv).text = item.content
    }
}
