/*
 * A bottom-anchored popup with two share icons and a cancel button. Each share icon runs its
 * callback, dismisses the popup and reports the click to Sensors analytics. show() places the
 * window and dims an Activity host by setting its window alpha to 0.5.
 */
package com.torvitor.common.view

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.torvitor.lifecommon.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class ShareWindow(
    private val context: Context,
    sendToWeChat: () -> Unit,
    sendToWeFriend: () -> Unit,
) : PopupWindow() {
    init {
        val inflater: LayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // 加载布局
        val popupView: View = inflater.inflate(R.layout.window_share_common, null)
        // 设置PopupWindow的View
        contentView = popupView
        // 设置弹出窗体的宽度
        width = ViewGroup.LayoutParams.MATCH_PARENT
        // 设置弹出窗体的高度
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // 弹出窗体不获取焦点，外部不可点击
        isFocusable = false
        // With the non-focusable setting above, outside touches do not dismiss the popup, so
        // closing relies on the buttons below or a caller's dismiss().
        isOutsideTouchable = false
        // 实例化一个透明的ColorDrawable
        val dw = ColorDrawable(0x00000000)
        // 设置弹出窗体的背景
        setBackgroundDrawable(dw)
        // 动画效果
        animationStyle = R.style.AnimBottom

        //初始化view
        popupView.findViewById<ImageView>(R.id.weChatImg).setOnClickListener {
            // The callback runs before dismiss(), while the popup is still showing. The analytics
            // hook runs last.
            sendToWeChat()
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        popupView.findViewById<ImageView>(R.id.weFriendImg).setOnClickListener {
            sendToWeFriend()
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        popupView.findViewById<TextView>(R.id.cancelTv).setOnClickListener {
            // Cancel dismisses only when the window was built with an Activity context; with any
            // other Context the click is only tracked.
            if (context is Activity) {
                dismiss()
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    fun getContext(): Context {
        return context
    }

    fun show(contentView: View) {
        // 设置PopupWindow显示的位置
        showAtLocation(contentView, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
        // 设置背景半透明
        if (context is Activity) {
            // The attributes are fetched, edited and then assigned back, because editing the
            // fetched object alone does not apply the new alpha.
            val params: WindowManager.LayoutParams = context.window.attributes
            params.alpha = 0.5f
            context.window.attributes = params
        }
    }
}
