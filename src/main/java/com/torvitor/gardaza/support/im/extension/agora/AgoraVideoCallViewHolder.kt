/*
 * Renders a video call message in the chat list as a text bubble. The base holder inflates the
 * layout from getContentResId, then inflateContentView caches its views. bindContentView then sets
 * the text for each message from the status code of the attached AgoraVideoCallBean. Bubble
 * backgrounds reuse the text message drawables, and read receipts are hidden.
 */
package com.torvitor.gardaza.support.im.extension.agora

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.im.VideoCallState

class AgoraVideoCallViewHolder(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {

    private lateinit var contentTv: TextView
    private lateinit var receiverImg: ImageView
    private lateinit var dispatcherImg: ImageView


    override fun inflateContentView() {
        contentTv = findViewById(R.id.contentTv)
        receiverImg = findViewById(R.id.receiverImg)
        dispatcherImg = findViewById(R.id.dispatcherImg)
    }

    override fun bindContentView() {
        // Both casts throw if the message carries another attachment type or payload, so this
        // holder must only be used for AgoraVideoCallAttachment messages.
        val attachment = message.attachment as AgoraVideoCallAttachment
        val agoraVideoCallBean = attachment.attachmentBean.data as AgoraVideoCallBean
        // The dispatcher icon is hidden on every bind, so recycled views never show it.
        dispatcherImg.visibility = View.GONE

        when (VideoCallState.getStateByStatusCode(agoraVideoCallBean.status_code)) {
            VideoCallState.CALL_END -> {
                contentTv.text = "通话时长 ："+agoraVideoCallBean.durring_string
            }
            VideoCallState.CALL_CANCEL -> {
                contentTv.text = "对方已取消"
            }
            VideoCallState.CALL_REJECT -> {
                contentTv.text = "已拒绝"
            }
            // Overtime and busy records show the same text as a cancelled call.
            VideoCallState.CALL_OVERTIME -> {
                contentTv.text = "对方已取消"
            }
            VideoCallState.CALL_BUSY -> {
                contentTv.text = "对方已取消"
            }
            else -> {
            }
        }

    }

    override fun leftBackground(): Int {
        return R.drawable.nim_text_message_left
    }

    override fun rightBackground(): Int {
        return R.drawable.nim_text_message_right
    }

    override fun isShowBubble(): Boolean {
        return true
    }

    override fun shouldDisplayReceipt(): Boolean {
        return false
    }

    override fun getContentResId(): Int {
        return R.layout.layout_im_agora_videocall
    }
}
