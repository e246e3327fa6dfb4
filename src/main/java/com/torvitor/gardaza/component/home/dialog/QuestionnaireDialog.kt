package com.torvitor.gardaza.component.home.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.diagnosis.DiagnosisPreInfoActivity

/**
 * Same full-screen, non-cancellable window setup as QuestionVnsDialog. The two buttons in the
 * layout are the only way to close it.
 */
class QuestionnaireDialog() : DialogFragment(), View.OnClickListener {
    // The dialog takes the host's context, so the system can recreate it and no old activity is held.

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(getDialogView())
        dialog.setCanceledOnTouchOutside(false)
        isCancelable = false
        val window = dialog.window
        window?.setBackgroundDrawableResource(R.color.C_transparent)
        window?.decorView?.setPadding(0, 0, 0, 0)
        val params = window?.attributes
        params?.gravity = Gravity.CENTER
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = params
        return dialog
    }

    private fun getDialogView(): View {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_assess_disease, null)
        view.findViewById<TextView>(R.id.mNoCertainTv).setOnClickListener(this)
        view.findViewById<TextView>(R.id.mHasCertainTv).setOnClickListener(this)
        return view
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNoCertainTv ->  {
                // Started before dismiss() so the fragment's context is still attached when the
                // activity launches.
                DiagnosisPreInfoActivity.startActivity(context, 201)
                dismiss()
            }
            R.id.mHasCertainTv -> dismiss()
        }
    }
}
