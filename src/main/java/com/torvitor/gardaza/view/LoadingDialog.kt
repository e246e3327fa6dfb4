/*
 * Shows a centered progress dialog with a transparent background; the layout and window size are
 * applied in onCreate, so they take effect on the first show. setText writes into the layout's
 * text view and must be called after the dialog has been created. Before that, findViewById
 * returns null and the !! throws.
 */
package com.torvitor.gardaza.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.torvitor.gardaza.R

class LoadingDialog(context: Context) : AlertDialog(context) {
    lateinit var tvText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_custom_progress_1)
        val window = window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setGravity(Gravity.CENTER)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = lp
    }

    fun setText(title: String) {
        findViewById<TextView>(R.id.tv_text)!!.text = title
    }
}
