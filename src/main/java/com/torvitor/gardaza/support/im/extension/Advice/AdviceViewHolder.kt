/*
 * Shows an advice chat message in the message list. getContentResId names the layout,
 * inflateContentView looks up its three views, and bindContentView fills them for each message.
 * The message attachment must be an AdviceAttachment whose bean data is an AdviceImBean. Tapping
 * the card opens DoctorJudgmentAdviceActivity with both texts.
 */
package com.torvitor.gardaza.support.im.extension.Advice

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.torvitor.gardaza.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

/**
 *  Describe：建议 类型展示
 */
class AdviceViewHolder(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {
    private lateinit var mCheckCl: ConstraintLayout
    private lateinit var judgmentContent: TextView
    private lateinit var adviceContent: TextView


    override fun getContentResId(): Int {
        return R.layout.layout_advice_im
    }

    override fun inflateContentView() {
        mCheckCl = (findViewById<View>(R.id.mCheckCl) as ConstraintLayout)
        judgmentContent = (findViewById<View>(R.id.judgmentContent) as TextView)
        adviceContent = (findViewById<View>(R.id.adviceContent) as TextView)
    }

    override fun bindContentView() {
        // Both casts throw ClassCastException if this holder is bound to a message of another
        // type.
        val attachment = message.attachment as AdviceAttachment
        val adviceImBean = attachment.attachmentBean.data as AdviceImBean
        judgmentContent.text = adviceImBean.primary_diagnosis
        adviceContent.text = adviceImBean.disposal_advice
        // The listener is replaced on every bind, so it always sends the texts of the message
        // currently shown; the extra keys must match those DoctorJudgmentAdviceActivity reads.
        mCheckCl.setOnClickListener { v ->
            val intent = Intent(context,DoctorJudgmentAdviceActivity::class.java)
            intent.putExtra("disposal_advice", adviceImBean.disposal_advice)
            intent.putExtra("primary_diagnosis", adviceImBean.primary_diagnosis)
            context.startActivity(intent)
            // Reports the click to analytics after the activity start is requested.
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
    }

    override fun isMiddleItem(): Boolean {
        return false
    }

    override fun leftBackground(): Int {
        return R.drawable.nim_text_message_left
    }

    override fun rightBackground(): Int {
        return R.drawable.nim_white_message_right
    }

    /**
     * Advice messages never show a read receipt.
     */
    override fun shouldDisplayReceipt(): Boolean {
        return false
    }
}
