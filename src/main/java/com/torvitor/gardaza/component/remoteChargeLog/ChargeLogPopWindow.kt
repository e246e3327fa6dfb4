/*
 * Builds a full-screen confirm/cancel popup from the pop_window_charge_log layout and fills its
 * title and content text from the constructor. Callers assign confirmListener and canCelListener
 * after construction. The click handlers read these fields only at tap time, so a late assignment
 * still takes effect. Confirm and cancel each run their callback, if one is set, and then dismiss.
 * Tapping the background layer dismisses without running either callback.
 */
package com.torvitor.gardaza.component.remoteChargeLog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torvitor.gardaza.R

class ChargeLogPopWindow(
    mContext: Context,
    private val mTitle: String?,
    private val mContent: String?
) : PopupWindow() {

    var canCelListener: (() -> Unit)? = null
    var confirmListener: (() -> Unit)? = null

    init {
        val inflater =
            mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popView: View = inflater.inflate(R.layout.pop_window_charge_log, null)

        val confirmTv = popView.findViewById<TextView>(R.id.mConfirmTv)
        val cancelTv = popView.findViewById<TextView>(R.id.mCanCelTv)
        val contentTv = popView.findViewById<TextView>(R.id.mContentTv)
        val titleTv = popView.findViewById<TextView>(R.id.mTitleTv)
        val backLayout = popView.findViewById<ConstraintLayout>(R.id.mBack)
        contentView = popView

        width = LinearLayout.LayoutParams.MATCH_PARENT
        height = LinearLayout.LayoutParams.MATCH_PARENT

        // Focus lets the popup receive key input such as back, and outside touches are allowed to
        // dismiss it.
        isFocusable = true
        isOutsideTouchable = true

        // A null or empty title becomes an empty string, so any placeholder text from the layout
        // is cleared rather than kept.
        titleTv.text = if (mTitle.isNullOrEmpty()) "" else mTitle!!

        contentTv.text = if (mContent.isNullOrEmpty()) "" else mContent!!

        confirmTv.setOnClickListener {
            confirmListener?.invoke()
            dismiss()
        }

        cancelTv.setOnClickListener {
            canCelListener?.invoke()
            dismiss()
        }

        backLayout.setOnClickListener {
            dismiss()
        }
    }

}
