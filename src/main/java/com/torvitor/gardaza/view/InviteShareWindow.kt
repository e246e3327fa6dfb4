/*
 * Shows a full-width popup at the bottom of the screen with three share actions and a cancel
 * button, and wires each action image to a callback passed in at construction. The init block
 * inflates the layout and sets up the popup before any call to show. show places the popup at the
 * bottom of the given view's window and dims the host window when the context is an Activity.
 * Cancel dismisses the popup and also finishes the host Activity, which closes the screen behind
 * it.
 */
package com.torvitor.gardaza.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.torvitor.gardaza.R

/**
 * 邀请分享的PopupWindow弹窗
 */
class InviteShareWindow(
    private val context: Context,
    sendToWeChat: () -> Unit,
    sendToWeFriend: () -> Unit,
    save: () -> Unit
) : PopupWindow(context) {

    fun getContext():Context{
        return context
    }

    init {
        //获取弹窗布局
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val itemView: View = inflater.inflate(R.layout.window_invite_share, null)
        contentView = itemView

        //弹窗宽高
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Because the popup is neither focusable nor outside-touchable, tapping outside it does
        // not dismiss it. It closes through explicit dismiss calls such as the one in the cancel
        // handler.
        isFocusable = false
        isOutsideTouchable = false
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        //弹窗进出动画
        animationStyle = R.style.AnimBottom

        contentView.findViewById<ImageView>(R.id.weChatImg).setOnClickListener {
            sendToWeChat.invoke()
        }

        contentView.findViewById<ImageView>(R.id.weFriendImg).setOnClickListener {
            sendToWeFriend.invoke()
        }

        contentView.findViewById<ImageView>(R.id.saveImg).setOnClickListener {
            save.invoke()
        }

        contentView.findViewById<TextView>(R.id.cancelTv).setOnClickListener {
            // With a non-Activity context, tapping cancel does nothing, and the popup is not
            // dismissed.
            if (context is Activity) {
                dismiss()
                context.finish()
            }
        }
    }

    fun show(contentView: View) {
        //在屏幕底部居中显示，并将背景变暗
        this.showAtLocation(
            contentView,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
            0, 0
        )
        // Dimming works by setting the host window's alpha, so a non-Activity context shows the
        // popup without dimming.
        if (context is Activity) {
            val params = context.window.attributes
            params.alpha = 0.5f
            context.window.attributes = params
        }
    }
}
