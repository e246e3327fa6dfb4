/*
 * Binds each AssistantBean to one item_assistant row; BaseQuickAdapter inflates the layout and
 * calls convert once per bound item.
 */
package com.torvitor.gardaza.component.myDoctor

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.myDoctor.bean.AssistantBean
import com.torvitor.gardaza.utils.ImageUtils

class AssistantAdapter : BaseQuickAdapter<AssistantBean, BaseViewHolder>(
    R.layout.item_assistant
) {
    override fun convert(holder: BaseViewHolder, item: AssistantBean) {
        // Hands face_url to ImageUtils for the rounded image view, with the default doctor icon as
        // the third argument.
        ImageUtils.displayRound(
            holder.getView<ImageView>(R.id.mAssistantIv),
            item.face_url,
            R.drawable.icon_default_doctor
        )
        holder.setText(R.id.mAssistantName, item.assistant_name)
    }
}
