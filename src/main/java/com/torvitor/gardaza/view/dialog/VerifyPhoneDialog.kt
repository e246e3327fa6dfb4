/*
 * Full-screen dialog that asks for a phone number, prefilled with the stored login name, and
 * passes it to verifyClickListener once FormatUtils.checkTelephoneNumber accepts it. The back key
 * and outside taps cannot cancel it; only the close image dismisses it. After a successful verify,
 * closing the dialog is left to the callback.
 */
package com.torvitor.gardaza.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import com.torvitor.base_common.utils.SpTools
import com.torvitor.gardaza.R
import com.torvitor.gardaza.utils.FormatUtils

class VerifyPhoneDialog(context: Context, val verifyClickListener: (phone: String) -> Unit) :
    Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_verify_phone)
        window?.setBackgroundDrawable(ColorDrawable(0))
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT)

        this.setCancelable(false)
        this.setCanceledOnTouchOutside(false)
        // Fills the field only when a login name is stored, so a first-time user sees it empty.
        if (SpTools.getString("KEY_LOGIN_NAME") != null) {
            findViewById<EditText>(R.id.phoneEt).setText(SpTools.getString("KEY_LOGIN_NAME"));
        }
        findViewById<ImageView>(R.id.cancelImg).setOnClickListener {
            dismiss()
        }

        findViewById<Button>(R.id.verifyBt).setOnClickListener {
            val phone = this.findViewById<EditText>(R.id.phoneEt).text.toString()
            if (!FormatUtils.checkTelephoneNumber(phone)) {
                // On an invalid number the dialog stays open with the entry unchanged after the
                // toast.
                Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            verifyClickListener.invoke(phone)
        }
    }

}
