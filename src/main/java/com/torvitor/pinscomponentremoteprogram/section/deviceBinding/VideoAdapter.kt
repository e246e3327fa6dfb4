/*
 * Binds each VideoData row of item_remote_bind_video for the binding video list. The same drawable
 * resource is shown in both the large and the small image, and the row's content text is set below
 * them.
 */
package com.torvitor.pinscomponentremoteprogram.section.deviceBinding

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.imageview.ShapeableImageView
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.pinscomponentremoteprogram.section.data.VideoData

class VideoAdapter :
    BaseQuickAdapter<VideoData, BaseViewHolder>(R.layout.item_remote_bind_video) {
    override fun convert(holder: BaseViewHolder, item: VideoData) {
        holder.adapterPosition
        val bigImg = holder.getView<ShapeableImageView>(R.id.mBigImg)
        // image_url holds a drawable resource id, not a web address, so it is loaded with
        // setImageResource.
        bigImg.setImageResource(item.image_url)
        val smallImg = holder.getView<ShapeableImageView>(R.id.mSmallImg)
        smallImg.setImageResource(item.image_url)
        holder.getView<TextView>(R.id.mContentTv).setText(item.content)
    }
}
