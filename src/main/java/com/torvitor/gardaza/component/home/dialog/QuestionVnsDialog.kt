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

import com.torvitor.base_common.base.Environment
import com.torvitor.base_common.utils.SpTools
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.common.WebActivity
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils

/**
 * model 11001 opens the VNS questionnaire URL; any other value opens the general questionnaire
 * carrying taskId.
 */
class QuestionVnsDialog() :
    DialogFragment() {
    // model and taskId live in the arguments, which the system hands back when it recreates the
    // dialog; the dialog takes the host's context, so no old activity is held.
    constructor(model: Int, taskId: Int) : this() {
        arguments = Bundle().apply { putInt("model", model); putInt("taskId", taskId) }
    }
    val model: Int get() = requireArguments().getInt("model")
    val taskId: Int get() = requireArguments().getInt("taskId")

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(getDialogView())
        dialog.setCanceledOnTouchOutside(false)
        // Together with setCanceledOnTouchOutside(false), back presses and outside taps do
        // nothing, so only the two buttons close it.
        isCancelable = false
        val window = dialog.window
        window?.setBackgroundDrawableResource(R.color.C_transparent)
        window?.decorView?.setPadding(0, 0, 0, 0)
        val params = window?.attributes
        params?.gravity = Gravity.CENTER
        // The window fills the screen, and the transparent background lets the layout draw its
        // own card.
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = params
        return dialog
    }

    private fun getDialogView(): View {
        val userId = SpTools.getString("KEY_USER_ID") // 用户id
        // Stays empty when the environment matches none of the three.
        var environment = ""
        if (RemoteSettingUtils.getEnvironment() == Environment.DevEnvironment) {
            environment = "dev"
        }else if (RemoteSettingUtils.getEnvironment() == Environment.TestEnvironment) {
            environment = "test"
        }else if (RemoteSettingUtils.getEnvironment() == Environment.ProductionEnvironment) {
            environment = "prod"
        }
        // Example: prod, user 42, task 7 gives
        // .../app_questionnare/prod/index.html?id=42&task_id=7. The VNS URL carries no task_id.
        val url_vns = "https://res.example/html/app_questionnare/vns_surgical_indications/${environment}/index.html?id=${userId}"
        val url = "https://res.example/html/app_questionnare/${environment}/index.html?id=${userId}&task_id=${taskId}"
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_question_vns, null)
        view.findViewById<TextView>(R.id.mNoCertainTv).setOnClickListener {
            if (model == 11001){
                // context is null once the fragment is detached, so the page is skipped but
                // dismiss() still runs.
                context?.let { WebActivity.start(it, url_vns, "患者问卷") }
            }else{
                context?.let { WebActivity.start(it, url, "患者问卷") }
            }

            dismiss()
        }
        view.findViewById<TextView>(R.id.mHasCertainTv).setOnClickListener {
            dismiss()
        }
        return view
    }
}
