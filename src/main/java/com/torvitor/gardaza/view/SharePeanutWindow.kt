/*
 * A bottom sheet popup that offers two share actions and a cancel button. While it is shown, the
 * host activity window is dimmed to half opacity. The dismiss listener set in init restores full
 * opacity however the popup closes. The two share taps only run the callbacks passed in and leave
 * the popup open. Cancel dismisses the popup and also finishes the hosting activity. The dimming
 * and cancel handling only act when the given context is an Activity.
 */
package com.torvitor.gardaza.view

import android.annotation.SuppressLint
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

class SharePeanutWindow(
    context: Context,
    sendToWeChat: () -> Unit,
    sendToWeFriend: () -> Unit
) : PopupWindow(context) {
    @SuppressLint("InflateParams")
    val context: Context

    fun show(contentView: View) {
        // The popup is placed at the bottom centre of the window that holds contentView, with no
        // offset.
        this.showAtLocation(contentView, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
        if (context is Activity) {
            val lp = context.window.attributes
            lp.alpha = 0.5f
            context.window.attributes = lp
        }
    }

    init {
        this.context = context
        val mLayoutInflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The layout is inflated without a parent, so the size comes from the width and height set
        // below.
        contentView = mLayoutInflater.inflate(R.layout.window_share_peanut, null)
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Because the popup is neither focusable nor outside-touchable, taps outside it do not
        // dismiss it.
        this.isFocusable = false
        this.isOutsideTouchable = false
        this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.animationStyle = R.style.AnimBottom
        // However the popup closes, the host window gets its full opacity back.
        setOnDismissListener {
            if (context is Activity) {
                val lp = context.window.attributes
                lp.alpha = 1f
                context.window.attributes = lp
            }
        }

        contentView.findViewById<ImageView>(R.id.weChatImg).setOnClickListener {
            sendToWeChat()
        }
        contentView.findViewById<ImageView>(R.id.weFriendImg).setOnClickListener {
            sendToWeFriend()
        }
        contentView.findViewById<TextView>(R.id.cancelTv).setOnClickListener {
            if (context is Activity) {
                dismiss()
                // Cancel closes the whole screen, not just the popup, and only when the context is
                // an Activity.
                context.finish()
            }
        }
    }
}
