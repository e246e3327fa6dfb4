/*
 * Shows a web page in a BaseWebActivity subclass. start packs the URL and optional title into
 * intent extras, and onCreate reads them back, sets the type, and builds the web view with an
 * AndroidInterface bridge to this activity.
 */
package com.torvitor.pinscomponentremoteprogram.webView

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.gardaza.base_webview.BaseWebActivity
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import org.greenrobot.eventbus.Subscribe

class WebActivity : BaseWebActivity() {
    companion object {
        const val P_URL = "P_URL"
        const val P_TITLE = "P_TITLE"
        const val P_message = "P_message"
        const val P_type = "P_type"

        fun start(context: Context, url:String, title:String?=null){
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra(P_URL,url)
            intent.putExtra(P_TITLE,title)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUrl(intent.getStringExtra(P_URL));
        setTitle(intent.getStringExtra(P_TITLE))
        // start never puts P_type, so activities launched through it get the default type 0.
        setType(intent.getIntExtra(P_type,0))
        initWebView(AndroidInterface(this))
        left_btn.setOnClickListener {
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    @Subscribe
    fun onEvent(eventInfo: EventInfo) {
        finish()
    }

}
