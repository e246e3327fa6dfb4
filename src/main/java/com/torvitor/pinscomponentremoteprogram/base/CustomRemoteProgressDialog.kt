/*
 * Modal progress dialog whose only user exit is a cancel text view: tapping it runs the callback
 * stored by setCancelListener, then closes the dialog. Back presses and outside taps are disabled
 * in onCreate, and show and dismissSafely check isShowing and log exceptions instead of throwing
 * them.
 */
package com.torvitor.pinscomponentremoteprogram.base

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.torvitor.PinsComponentRemoteProgram.R

/**
 * 自定义进度对话框，替代系统ProgressDialog
 *
 * 使用方式：
 * ```
 * val progressDialog = CustomRemoteProgressDialog(context)
 * progressDialog.setCancelListener {
 *     // 取消回调
 * }
 * progressDialog.show()
 *
 * // 关闭对话框
 * progressDialog.dismiss()
 * ```
 *
 * 注意事项：
 * 1. 必须在关联的Activity中使用，不能使用Application Context
 * 2. 不要在多线程环境下直接操作对话框，所有操作应在主线程
 * 3. 确保在适当生命周期中调用dismiss，避免内存泄漏
 */
class CustomRemoteProgressDialog(mActivity: Context) : AlertDialog(mActivity) {

    /**
     * Null until setCancelListener is called; with no callback, the cancel tap only closes the
     * dialog.
     */
    var cancelCallBack: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_custom_progress_remote)

        // The safe call leaves the dialog with no cancel action if the layout has no mCancelTv
        // view.
        findViewById<TextView>(R.id.mCancelTv)?.setOnClickListener {
            try {
                cancelCallBack?.invoke()
            } catch (e: Exception) {
                // 捕获回调中的异常，避免影响UI状态
                Log.e(TAG, "Error in cancel callback", e)
            }
            // Sits after the try/catch, so the dialog closes even when the callback throws.
            dismissSafely()
        }

        // 设置对话框属性
        setCancelable(false) // 禁止返回键取消
        setCanceledOnTouchOutside(false) // 禁止点击外部区域取消
    }

    /**
     * 设置取消按钮点击回调
     */
    fun setCancelListener(cancelCallBack: () -> Unit) {
        this.cancelCallBack = cancelCallBack
    }

    /**
     * 安全地关闭进度对话框，防止在对话框未显示时调用dismiss
     */
    fun dismissSafely() {
        try {
            if (isShowing) {
                dismiss()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error dismissing dialog", e)
        }
    }

    /**
     * 安全地显示进度对话框
     */
    override fun show() {
        // A second show while already visible is skipped, so no duplicate show attempt is made.
        if (!isShowing) {
            try {
                super.show()
            } catch (e: Exception) {
                Log.e(TAG, "Error showing dialog", e)
            }
        }
    }

    companion object {
        private const val TAG = "CustomProgressDialog"
    }
}
