/*
 * Shows a full-screen dialog with a caller-supplied title, a web page of instructions and a
 * confirm button that closes it. onCreate inflates the layout, makes the window transparent and
 * full-size, then sets the title, loads the page and wires the button, so webView can only be used
 * after onCreate has run.
 */
package com.torvitor.gardaza.component.afterSale.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.torvitor.gardaza.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop

class AfterSaleIntroduceDialog(context: Context, val mTitle: String?) : Dialog(context) {

    lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_after_sale_introduce)
        val window = window
        // Clearing the default window background and stretching the window to full size leave the
        // dialog's look to the inflated layout.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        webView = findViewById(R.id.webView)
        // The title view's id comes from the uikit module's resources, so the layout must contain
        // that view; a null mTitle shows empty text.
        findViewById<TextView>(com.netease.nim.uikit.R.id.tv_title).text = mTitle
        JSHookAop.loadUrl(webView, "https://res.app.example/html/release/app/is_need_spare_parts_instruction.html")
        webView.loadUrl("https://res.app.example/html/release/app/is_need_spare_parts_instruction.html")
        findViewById<TextView>(R.id.tv_ensure).setOnClickListener {
            dismiss()
            // The click is reported to the analytics helper after the dialog is dismissed.
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

    }

}
