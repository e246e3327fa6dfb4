/*
 * Shows a full-screen video-introduction popup closed by its confirm button, which runs the
 * registered listener and then dismisses. Backdrop clicks are consumed and do nothing.
 */
package com.torvitor.gardaza.component.evaluation

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torvitor.gardaza.R

/**
 * 视频介绍弹窗
 */
class PopupWindowVideoIntroduce(context: Context): PopupWindow() {
    private var mConfirmListener: (() -> Unit)? = null
    fun setMConfirmListener(listener: () -> Unit) {
        mConfirmListener = listener
    }

    init {
        val v = LayoutInflater.from(context).inflate(R.layout.popup_window_video_introduce, null)
        val confirmTv = v.findViewById<TextView>(R.id.mConfirmTv)
        val backLayout = v.findViewById<ConstraintLayout>(R.id.mBack)

        this.width = FrameLayout.LayoutParams.MATCH_PARENT
        this.height = FrameLayout.LayoutParams.MATCH_PARENT
        this.isFocusable = true
        this.isOutsideTouchable = true
        this.isTouchable = true
        this.contentView = v

        // The listener runs before dismiss(). It is read at click time, so it can be set after
        // construction.
        confirmTv.setOnClickListener {
            mConfirmListener?.invoke()
            dismiss()
        }
        // 拦截背景点击，不关闭弹窗
        backLayout.setOnClickListener {
        }
    }
}
