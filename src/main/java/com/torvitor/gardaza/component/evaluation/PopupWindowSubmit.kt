/*
 * Builds a full-screen message popup whose layout is fixed once in init from the constructor
 * arguments. When showProgressBar is true it shows a loading state with no confirm button.
 * Otherwise it shows an optional image, title and content with a confirm button. Both listeners
 * are read when their events fire, so they can be set after construction. Every dismissal invokes
 * mDisMissListener, including the one that follows a confirm.
 */
package com.torvitor.gardaza.component.evaluation

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torvitor.gardaza.R

/**
 * 发送弹窗
 */
class PopupWindowSubmit(context: Context, private val mImage: Int?, private val mTitle: String?, private val mContent: String?, private val mConfirmContent: String, private val dismissBack: Boolean, val showProgressBar: Boolean?): PopupWindow() {
    private var mConfirmListener: (() -> Unit)? = null
    fun setMConfirmListener(listener: () -> Unit) {
        mConfirmListener = listener
    }
    private var mDisMissListener: (() -> Unit)? = null
    fun setMDisMissListener(listener: () -> Unit) {
        mDisMissListener = listener
    }

    init {
        val v = LayoutInflater.from(context).inflate(R.layout.popup_window_submit, null)
        val confirmTv = v.findViewById<TextView>(R.id.mConfirmTv)
        val backLayout = v.findViewById<ConstraintLayout>(R.id.mBack)
        val mSuccessImg = v.findViewById<ImageView>(R.id.mSuccessImg)
        val mTitleTv = v.findViewById<TextView>(R.id.mTitleTv)
        val mContentTv = v.findViewById<TextView>(R.id.mContentTv1)
        val mView = v.findViewById<View>(R.id.mView)
        val mLoadingView = v.findViewById<View>(R.id.mLoadingView)
        val typeProgressBar = v.findViewById<ProgressBar>(R.id.typeProgressBar)

        this.width = FrameLayout.LayoutParams.MATCH_PARENT
        this.height = FrameLayout.LayoutParams.MATCH_PARENT
        // A null or false showProgressBar makes the popup focusable. A true value makes it
        // non-focusable, so key events such as Back are not delivered to it while the loading
        // state shows.
        this.isFocusable = showProgressBar == null || !showProgressBar
        this.isOutsideTouchable = true
        this.isTouchable = true
        this.contentView = v
        // BitmapDrawable() with no bitmap draws nothing, so the popup gets a non-null background
        // with no visible change.
        setBackgroundDrawable(BitmapDrawable())

        // 显示进度弹窗
        if(showProgressBar != null && showProgressBar) {
            // In progress mode mImage is ignored and the confirm button is hidden, so the user has
            // no confirm action.
            typeProgressBar.visibility = View.VISIBLE
            mSuccessImg.visibility = View.GONE
            confirmTv.visibility = View.GONE
            mView.visibility = View.GONE
            mLoadingView.visibility = View.VISIBLE
        } else {
            typeProgressBar.visibility = View.GONE
            mLoadingView.visibility = View.GONE
            confirmTv.visibility = View.VISIBLE
            mView.visibility = View.VISIBLE
            if (mImage != null) {
                // mImage is used as a drawable resource id.
                mSuccessImg.setImageResource(mImage)
                mSuccessImg.visibility = View.VISIBLE
            } else {
                mSuccessImg.visibility = View.GONE
            }
        }
        // Title and content apply in both modes. Null and "" are both treated as absent and hide
        // their view.
        if(!mTitle.isNullOrEmpty()) {
            mTitleTv.text = mTitle
            mTitleTv.visibility = View.VISIBLE
        } else {
            mTitleTv.visibility = View.GONE
        }
        if(!mContent.isNullOrEmpty()) {
            mContentTv.text = mContent
            mContentTv.visibility = View.VISIBLE
        } else {
            mContentTv.visibility = View.GONE
        }
        // An empty mConfirmContent keeps the button text from the layout.
        if (mConfirmContent.isNotEmpty()) {
            confirmTv.text = mConfirmContent
        }
        confirmTv.setOnClickListener {
            // The confirm listener runs first. dismiss() then triggers the dismiss listener, so a
            // confirm fires both, in that order.
            mConfirmListener?.invoke()
            dismiss()
        }
        backLayout.setOnClickListener {
            // When dismissBack is true, backdrop clicks are ignored. When false, they close the
            // popup.
            if(!dismissBack) {
                dismiss()
            }
        }
        // Covers every way the popup closes, whether by confirm, backdrop or PopupWindow's own
        // outside-touch handling.
        this.setOnDismissListener {
            mDisMissListener?.invoke()
        }
    }
}
