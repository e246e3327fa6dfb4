/*
 * Binds each guidance item to a list row, showing its title and its cover image loaded by Glide
 * with 8 dp rounded corners.
 */
package com.torvitor.gardaza.component.device

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.device.business.ControllerExplainBean
import com.torvitor.gardaza.utils.dpToPx

class ControllerAdapter :
    BaseQuickAdapter<ControllerExplainBean, BaseViewHolder>(R.layout.item_controller_list) {
    override fun convert(holder: BaseViewHolder, item: ControllerExplainBean) {
        val mImageView = holder.getView<ImageView>(R.id.mImageView)
        // A null title would show as the text null, because toString on a nullable value returns
        // that string.
        holder.getView<TextView>(com.torvitor.pinsble.R.id.mTitleTv).text = item.title.toString()
        // If the cover fails to load, the default controller picture is shown instead.
        Glide.with(mImageView).load(item.cover_img_url)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(8.dpToPx())))
            .error(R.drawable.pic_controller_default_img).into(mImageView)
    }

}
