/*
 * Shows a web page whose URL, title, numeric type and optional JSON message come from Intent
 * extras set by the start helpers. Each instance adds a weak reference to a shared companion list,
 * which lets the companion finish all open pages or all but the last one. Back presses, EventInfo
 * events and onDestroy remove entries again. The type picks the JavaScript bridge, decides whether
 * the page reloads on resume, and for type 101 lets the parsed WebDataInfo steer back navigation.
 */
package com.torvitor.gardaza.component.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebStorage
import com.gardaza.base_webview.BaseWebActivity
import com.torvitor.common.view.AlertDialog
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.evaluation.Business.EventInfo
import com.torvitor.gardaza.utils.LogUtils
import com.torvitor.gardaza.utils.dpToPx
import com.torvitor.pinscomponentremoteprogram.webView.AndroidInterface
import com.torvitor.utils.JsonTools
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.Subscribe

/**
 * web展示和通信的页面
 */
class WebActivity : BaseWebActivity() {

    companion object {

        const val P_URL = "P_URL"
        const val P_TITLE = "P_TITLE"
        const val P_type = "P_type"
        const val P_message = "P_message"
        /**
         * Entries are kept in creation order, so the last entry is treated as the topmost page;
         * weak references let finished pages be garbage-collected.
         */
        private val mActivityRefList: MutableList<WeakReference<WebActivity>> = mutableListOf()

        fun start(context: Context, url: String, title: String? = null) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra(P_URL, url).putExtra(P_TITLE, title)
            context.startActivity(intent)
        }

        fun start(context: Context, url: String, title: String? = null, type: Int) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra(P_URL, url).putExtra(P_TITLE, title).putExtra(P_type, type)
            context.startActivity(intent)
        }

        /**
         * The message must be JSON that matches WebDataInfo; onCreate parses it into mWebDataInfo.
         */
        fun start(context: Context, url: String, title: String? = null, type: Int, message: String) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra(P_URL, url).putExtra(P_TITLE, title).putExtra(P_type, type).putExtra(P_message, message)
            context.startActivity(intent)
        }

        fun finishAllActivity() {
            mActivityRefList.forEach {
                it.get()?.finish()
            }
            // The list is cleared at once because finish() only requests destruction; each page's
            // later onDestroy then finds nothing to remove.
            mActivityRefList.clear()
        }

        /**
         * 保留并返回最上面的一个WebActivity
         */
        fun leaveTopWebActivity() {
            // With three entries, only indices 0 and 1 are finished, and the third becomes the
            // list's only entry.
            for (i in 0 until mActivityRefList.size - 1) {
                mActivityRefList[i].get()?.finish()
            }
            val item = mActivityRefList.last()
            mActivityRefList.clear()
            mActivityRefList.add(item)
        }

        fun clearAllCaches() {
            // Deletes Web Storage data for every WebView in the app process, not just this page.
            WebStorage.getInstance().deleteAllData()
        }
    }

    var mListener: ((Boolean, String) -> Unit)? = null
    var showDialog = false
    /**
     * Stays null unless the P_message extra was given.
     */
    var mWebDataInfo: WebDataInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivityRefList.add(WeakReference(this))
        setUrl(intent.getStringExtra(P_URL))
        setTitle(intent.getStringExtra(P_TITLE))
        // The type becomes 0 when the extra is absent, which falls to the else branch below.
        setType(intent.getIntExtra(P_type, 0))
        LogUtils.log("本地url:${getUrl()}")
        if (intent.getStringExtra(P_message) != null) {
            mWebDataInfo =
                JsonTools.fromJson(intent.getStringExtra(P_message), WebDataInfo::class.java)
        }
        // Each listed type hands a different bridge class to initWebView, and any other value uses
        // AndroidInterface.
        when (getType()) {
            101 -> {
                initWebView(AndroidInterfaceMri(this))
            }
            103 -> {
                initWebView(AndroidInterfaceScsDoctor(this))
            }
            104 -> {
                initWebView(AndroidInterfaceNewYear(this))
                getLeft_btn().setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10))
                getLeft_btn().setImageResource(R.drawable.ic_navigation_close_blue)
                getMAgentWeb().clearWebCache()
            }
            105 -> {
                initWebView(AndroidInterfacePatientCard(this))
            }
            else -> {
                initWebView(AndroidInterface(this))
            }
        }
        getLeft_btn().setOnClickListener {
            onBackPressed()
        }
    }

    @Subscribe
    fun onEvent(event: EventInfo) {
        // Removing the last entry assumes this page is topmost; the guard avoids the exception
        // removeLast throws on an empty list.
        if (mActivityRefList.isNotEmpty()) mActivityRefList.removeLast()
        finish()
    }

    private var h5LoadLogger: H5LoadLogger? = null

    override fun onResume() {

        super.onResume()
        // Every type except 104 reloads the whole page on each resume, including the first resume
        // after onCreate.
        if (getType() != 104) {
            LogUtils.log("[H5Load] onResume 触发整页 reload, type=${getType()}, url=${getUrl()}")
            reLoad()
        }
    }

    override fun onDestroy() {
        // Removes by identity, so the entry goes even if it is no longer last.
        mActivityRefList.removeAll { it.get() === this }
        h5LoadLogger?.release()
        h5LoadLogger = null
        super.onDestroy()
    }

    override fun onBackPressed() {
        if (getType() == 101) {
            mWebDataInfo?.let {
                // The two confirm values close at once; followup with a backDialog event closes
                // only after the dialog is confirmed; any other value leaves the page open.
                when (it.activityInfo) {
                    "DoctorConfirmInfo", "confirmdetail" -> {
                        mActivityRefList.removeLast()
                        finish()
                    }
                    "followup" -> {
                        if (it.event == "backDialog") {
                            val dialog = AlertDialog.showDialog(this, it.message)
                            dialog.showCancelButton(true)
                            dialog.setOnOkShowCancelListener {
                                mActivityRefList.removeLast()
                                finish()
                                true
                            }
                        }
                    }
                }
            } ?: run {
                // Type 101 without a parsed message closes like any other type.
                mActivityRefList.removeLast()
                finish()

            }
        } else {
            mActivityRefList.removeLast()
            finish()
        }
    }
}
