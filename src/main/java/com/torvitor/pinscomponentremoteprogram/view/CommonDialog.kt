/*
 * A centered dialog with an optional title, a message, OK and cancel buttons and a tappable
 * introduce area, built from R.layout.dialog_common_view. The view fields are bound in onCreate,
 * which runs during the first show(), so every setter must be called after show(); the static
 * showDialog helpers follow that order. All taps go through the one onClick: the OK callback
 * decides whether the dialog closes, cancel always closes it, and the introduce area never does.
 * showCancelButton and setOnShowCancelOkListener toggle the cancel button and its divider line
 * together.
 */
package com.torvitor.pinscomponentremoteprogram.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.ScreenUtil
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import org.apache.commons.lang3.StringUtils

class CommonDialog(context: Context) : AlertDialog(context), View.OnClickListener {
    lateinit var titleView: TextView
    lateinit var contentView: TextView
    lateinit var btnCancel: TextView
    lateinit var btnOk: TextView
    lateinit var viewLineCancel: View
    lateinit var mIntroduceRv: RelativeLayout
    /**
     * Returns true to dismiss after OK is tapped; false keeps the dialog open.
     */
    var mOnOkListener: (() -> Boolean)? = null
    var mOnCancelListener: View.OnClickListener? = null
    var mIntroduceListener: (() -> Unit)? = null

    /**
     * 显示对话框
     */
    override fun show() {
        // Calling show() on a dialog that is already open does nothing. If super.show() fails, the
        // error is logged and swallowed, the caller still gets the dialog back, and the view
        // fields may stay unbound if onCreate never ran.
        if (isShowing) return
        try {
            super.show()
        } catch (e: Exception) {
            Log.e(TAG, "Error showing dialog", e)
        }
    }
    /**
     * 显示取消按钮
     */
    fun showCancelButton(showCancelButton: Boolean) {
        if (!showCancelButton) {
            btnCancel.visibility = View.GONE
            viewLineCancel.visibility = View.GONE
        } else {
            btnCancel.visibility=View.VISIBLE
            viewLineCancel.visibility = View.VISIBLE
        }
    }


    /**
     * Stores the callback and makes the introduce area visible; this must follow show() because
     * mIntroduceRv is bound in onCreate.
     */
    fun setIntroduceListener(listener: () -> Unit) {
        mIntroduceListener = listener
        mIntroduceRv.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_common_view)
        // Taps outside the dialog do not dismiss it.
        setCanceledOnTouchOutside(false)

        // Each lookup assigns only when the view exists; if an id is missing, the lateinit field
        // stays unset and the first read of it throws.
        findViewById<TextView>(R.id.titleView)?.let { titleView = it }
        findViewById<TextView>(R.id.content)?.let { contentView = it }
        findViewById<View>(R.id.view_line_cancel)?.let { viewLineCancel = it }
        findViewById<TextView>(R.id.btn_ok)?.let { btnOk = it }
        findViewById<TextView>(R.id.btn_cancel)?.let { btnCancel = it }
        findViewById<RelativeLayout>(R.id.mIntroduceRv)?.let { mIntroduceRv = it }
        btnOk.setOnClickListener(this)
        findViewById<TextView>(R.id.btn_cancel)!!.setOnClickListener(this)
        mIntroduceRv.setOnClickListener(this)

        // The transparent window background lets the layout's own background show. The width is
        // fixed at 320dp converted to pixels, and the height wraps the content.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.CENTER_VERTICAL)
        val params = window!!.attributes
        params.width = ScreenUtil.dip2px(320f)
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = params
    }

    /**
     * 设置确定取消监听
     */
    fun setOnShowCancelOkListener(listener: (() -> Boolean)?) {
        // A null listener changes nothing. A non-null one also reveals cancel and its divider,
        // which a later showCancelButton(false) hides again.
        if (listener != null) {
            mOnOkListener = listener
            btnCancel.visibility = View.VISIBLE
            viewLineCancel.visibility = View.VISIBLE
        }
    }

    /**
     * 设置确定监听
     */
    fun setOnOkListener(listener: (() -> Boolean)?) {
        if (listener != null) {
            mOnOkListener = listener
        }
    }

    /**
     * 取消监听
     */
    fun setOnCancelListener(listener: View.OnClickListener) {
        mOnCancelListener = listener
    }

    fun setOnCancelListener1(listener: View.OnClickListener) {
        mOnCancelListener = listener
    }

    /**
     * 设置消息
     */
    fun setMsg(content: CharSequence?) {
        contentView.text = content
    }

    /**
     * 设置标题内容
     */
    fun setTitleContent(title: CharSequence?) {
        titleView.text = title
        titleView.visibility = View.VISIBLE
    }

    /**
     * 设置内容字体大小
     */
    fun setContentTextSize(textSize: Float) {
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
    }

    /**
     * 设置内容字体类型
     */
    fun setContentStyle(style: Typeface) {
        contentView.typeface = style
    }

    /**
     * 设置标题字体类型
     */
    fun setTitleStyle(style: Typeface) {
        titleView.typeface = style
    }

    /**
     * 设置标题文字大小
     */
    fun setTitleTextSize(textSize: Float) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
    }

    /**
     * 设置内容文字颜色
     */
    fun setContentTextColor(color: Int) {
        contentView.setTextColor(color)
    }

    /**
     * 设置标题文字颜色
     */
    fun setTitleTextColor(color: Int) {
        titleView.setTextColor(color)
    }

    /**
     * 设置取消按钮文字颜色
     */
    fun setCancelTextColor(color: Int) {
        btnCancel.setTextColor(color)
    }

    /**
     * 设置确认按钮文字颜色
     */
    fun setOkTextextColor(color: Int) {
        btnOk.setTextColor(color)
    }

    /**
     * Blank or whitespace-only labels are ignored and the current text is kept; returns this so
     * calls can be chained.
     */
    fun setOkLabel(label: CharSequence): CommonDialog {
        if (StringUtils.isNotBlank(label)) {
            btnOk.text =label
        }
        return this
    }

    fun setOkLabelEnable(enable: Boolean): CommonDialog {
        btnOk.isEnabled = enable
        return this
    }


    /**
     * Reveals the cancel button but not viewLineCancel, unlike showCancelButton.
     */
    fun setCancelBtnLabel(label: CharSequence) {
        if (StringUtils.isNotBlank(label)) {
            btnCancel.text = label
            btnCancel.visibility = View.VISIBLE
        }
    }

    fun setContentGravityLeft() {
        contentView.gravity = Gravity.START
    }


    /**
     * For OK, the dialog closes only if the callback returns true, or always when there is no
     * callback. For cancel, the callback runs first and the dialog then always closes. For the
     * introduce area, the callback runs and the dialog stays open. Every click, including
     * unmatched ids, is reported to the analytics tracker.
     */
    override fun onClick(v: View?) {

        val id = v?.id
        if (id == R.id.btn_ok) {
            if (mOnOkListener != null) {
                // Dismiss only when the listener returns true
                val dismiss = mOnOkListener!!.invoke()
                if (dismiss) dismiss()
            } else dismiss()
        } else if (id == R.id.btn_cancel) {
            if (mOnCancelListener != null) {
                mOnCancelListener?.onClick(v)
                dismiss()
            } else dismiss()
        } else if (id == R.id.mIntroduceRv) {
            mIntroduceListener?.invoke()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    companion object {

        private const val TAG = "CommonDialog"

        fun showDialog(context: Activity, msg: CharSequence): CommonDialog {
            // The cast picks the listener overload. With no listener and cancel hidden, only OK
            // shows, and it always dismisses.
            return showDialog(context, msg, null as (() -> Boolean)?, false)
        }

        fun showDialog(context: Activity, msg: CharSequence,onOkListener: (() -> Boolean)?): CommonDialog {
            // Passing true here means any listener given also comes with a visible cancel button.
            return showDialog(context, msg, onOkListener,true)
        }

        fun showDialog(
            context: Activity,
            msg: CharSequence,
            onOkListener: (() -> Boolean)?,
            showCancelButton: Boolean
        ): CommonDialog {
            // show() comes first so onCreate binds the views before the setters use them.
            // showCancelButton runs last and overrides the visibility set by
            // setOnShowCancelOkListener; for example, (listener, false) leaves cancel hidden.
            val dialog = CommonDialog(context)
            dialog.show()
            dialog.setMsg(msg)
            dialog.setOnShowCancelOkListener(onOkListener)
            // 控制显示取消按钮
            dialog.showCancelButton(showCancelButton)
            return dialog
        }


        fun showDialog(
            context: Activity,
            msg: CharSequence,
            onOkListener: (() -> Boolean)?,
            showCancelButton: Boolean,
            title: CharSequence?
        ): CommonDialog {
            val dialog = CommonDialog(context)
            dialog.show()
            dialog.setMsg(msg)
            dialog.setOnShowCancelOkListener(onOkListener)
            // 控制显示取消按钮
            dialog.showCancelButton(showCancelButton)
            // The title view becomes visible even when title is null.
            dialog.setTitleContent(title)
            return dialog
        }


        fun showDialog(
            context: Activity, title: CharSequence?,
            msg: CharSequence?, onOkListener: (() -> Boolean)?
        ): CommonDialog {
            // There is no showCancelButton call here, so cancel is shown only when onOkListener is
            // non-null or the layout already shows it.
            val dialog = CommonDialog(context)
            dialog.show()
            dialog.setTitleContent(title)
            dialog.setMsg(msg)
            dialog.setOnShowCancelOkListener(onOkListener)
            return dialog
        }

        fun showDialog(
            context: Activity,
            title: CharSequence,
            msg: CharSequence,
            showCancelButton: Boolean
        ): CommonDialog {
            // No OK callback is set, so OK simply dismisses, and cancel dismisses after an
            // optional cancel listener.
            val dialog = CommonDialog(context)
            dialog.show()
            dialog.setTitleContent(title)
            dialog.setMsg(msg)
            dialog.showCancelButton(showCancelButton)
            return dialog
        }
    }
}
