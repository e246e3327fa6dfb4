/*
 * Loading dialog on a transparent, full-width, centered window. Its text view is looked up in
 * onCreate, so setText works only after onCreate has run, which happens on the first show() or
 * create() call.
 */
package com.torvitor.pinscomponentremoteprogram.base

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.torvitor.PinsComponentRemoteProgram.R

class LoadingDialog(context: Context) : AlertDialog(context) {
    /**
     * Stays uninitialized if the layout has no tv_text, and setText then throws.
     */
    lateinit var tvText: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_custom_loading)
        //拓展屏幕
        /*设置背景为透明*/
        this.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        /*重力居中*/
        this.window!!.setGravity(Gravity.CENTER)
        /*设置属性*/
        val layoutParams = this.window!!.attributes
        // Full width with content height spreads the window across the screen.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

        // Reassigning attributes applies the changed size to the window.
        this.window!!.attributes = layoutParams
        findViewById<TextView>(R.id.tv_text)?.let {
            tvText = it
        }
    }

    fun setText(title: String) {
        tvText.text = title
    }
}
