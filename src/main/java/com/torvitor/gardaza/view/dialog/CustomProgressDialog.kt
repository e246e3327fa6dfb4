/*
 * Alert dialog with a custom progress layout whose cancel_tv text view cancels it, which also runs
 * any cancel listener set by the caller.
 */
package com.torvitor.gardaza.view.dialog

import android.content.Context
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.torvitor.gardaza.R

class CustomProgressDialog(context: Context) : AlertDialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_custom_progress)
        findViewById<TextView>(R.id.cancel_tv)?.setOnClickListener {
            this.cancel()
        }
    }
}
