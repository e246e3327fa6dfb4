/*
 * Hosts a full-screen, transparent DialogFragment that offers to open a web page at the url from
 * its arguments, or to close. onCreateView inflates the layout and wires its buttons. onStart runs
 * after the dialog window exists, stretches that window to the full screen and clears its
 * background. The outer container swallows taps, so only the two text buttons close it.
 */
package com.torvitor.gardaza.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.common.WebActivity

class MriDialog() : DialogFragment() {
    // url lives in the arguments, which the system hands back when it recreates the dialog; the
    // dialog takes the host's context, so no old activity is held.
    constructor(url: String) : this() {
        arguments = Bundle().apply { putString("url", url) }
    }
    /**
     * Throws if the fragment was created without a url argument, which happens when the
     * no-argument constructor is used alone.
     */
    val url: String get() = requireArguments().getString("url")!!
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        //弹窗全屏居中显示，背景透明
        val window = dialog?.window
        val params = window?.attributes
        params?.gravity = Gravity.CENTER
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = params
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.popup_window_mri, null)
        val toMri = rootView.findViewById<TextView>(R.id.toMri)
        val mBottomTv = rootView.findViewById<TextView>(R.id.mBottomTv)

        //拦截背景点击，不关闭弹窗
        rootView.findViewById<ConstraintLayout>(com.netease.nim.uikit.R.id.mBack).setOnClickListener {
        }

        toMri.setOnClickListener {
            // requireContext needs the fragment to be attached; the dialog is dismissed only after
            // the web screen has been started.
            WebActivity.start(requireContext(), url, "核磁兼容随访问卷", 101)
            dismiss()
        }

        mBottomTv.setOnClickListener {
            dismiss()

        }

        return rootView
    }

    fun show() {
    }
}
