package com.torvitor.pinscomponentremoteprogram.section.main

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.SpTools
import com.torvitor.pinscomponentremoteprogram.utils.getUserId

/**
 * The remote-programming guide. Its "read" box is kept per user under KEY_APPOINTMENT_GUIDE_READ,
 * and saved only when the confirm button closes the guide; once saved as read, the home page
 * stops showing it by itself.
 */
class RemoteModulelGuideDialog(context: Context) : PopupWindow(context) {
    private val key = "KEY_APPOINTMENT_GUIDE_READ" + getUserId()
    private var mCheck = SpTools.getBoolean(key, false)

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_appointment_guide_new, null)
        val mCheckImg = view.findViewById<ImageView>(R.id.mCheckImg)
        view.findViewById<TextView>(R.id.mTitleTv).setText(R.string.remote_guide_title)
        view.findViewById<TextView>(R.id.mContentTv).setText(R.string.remote_guide_content)
        view.findViewById<TextView>(R.id.mContentView).setText(R.string.remote_guide_read)
        showCheck(mCheckImg)
        view.findViewById<RelativeLayout>(R.id.mCheckRl).setOnClickListener {
            mCheck = !mCheck
            showCheck(mCheckImg)
        }
        val button = view.findViewById<TextView>(R.id.button)
        button.setText(R.string.remote_guide_confirm)
        button.setOnClickListener {
            SpTools.saveProp(key, mCheck)
            dismiss()
        }
        contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
        isOutsideTouchable = false
        isFocusable = true
    }

    private fun showCheck(mCheckImg: ImageView) {
        mCheckImg.setImageResource(if (mCheck) R.drawable.icon_checkbox_select else R.drawable.icon_checkbox_unselect)
    }
}
