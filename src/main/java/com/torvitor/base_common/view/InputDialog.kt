package com.torvitor.base_common.view

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.InputFilter
import android.widget.EditText
import android.widget.TextView
import com.torvitor.base_common.R

/**
 * A dialog with a title and one text field. OK hands the text to the listener and closes the
 * dialog when the listener returns true; cancel closes it.
 */
class InputDialog private constructor(activity: Activity) : Dialog(activity) {

    interface OnOkListener {
        fun callback(input: String): Boolean
    }

    private val titleView: TextView
    private val contentView: EditText

    init {
        setContentView(R.layout.dialog_input)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        titleView = findViewById(R.id.titleView)
        contentView = findViewById(R.id.content)
    }

    /** Limits the text field to length characters. */
    fun setMaxLength(length: Int) {
        contentView.filters = arrayOf(InputFilter.LengthFilter(length))
    }

    companion object {
        fun showDialog(activity: Activity, title: CharSequence, onOkListener: OnOkListener?): InputDialog {
            val dialog = InputDialog(activity)
            dialog.titleView.text = title
            dialog.findViewById<TextView>(R.id.btn_cancel).setOnClickListener { dialog.dismiss() }
            dialog.findViewById<TextView>(R.id.btn_ok).setOnClickListener {
                if (onOkListener == null || onOkListener.callback(dialog.contentView.text.toString())) {
                    dialog.dismiss()
                }
            }
            dialog.show()
            return dialog
        }
    }
}
