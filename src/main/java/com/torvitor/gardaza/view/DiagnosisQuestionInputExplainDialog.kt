/*
 * Shows a near-full-screen dialog with an optional title, an optional content text and a WebView
 * that loads a local html page chosen from a category code. The category, title and showContent
 * flag live only in the fragment's arguments, so the constructors just write them there and every
 * later read goes through requireArguments(). onCreateView builds the view, sets up the WebView
 * and loads the chosen page, and onStart then sizes the window. setUrl can load another page into
 * the same WebView later. The lifecycle overrides at the end call super and then pass the same
 * event to the analytics helper.
 */
package com.torvitor.gardaza.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.torvitor.gardaza.R
import com.torvitor.gardaza.constant.CommonConst
import com.torvitor.gardaza.utils.LogUtils
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop

class DiagnosisQuestionInputExplainDialog() : DialogFragment() {

    // The category, title and showContent live in the arguments, which the system hands back when
    // it recreates the dialog.
    constructor(moudle: Int, mTitle: String?) : this() {
        arguments = Bundle().apply { putInt("moudle", moudle); putString("mTitle", mTitle) }
    }

    /**
     * 标题
     */
    val mTitle: String? get() = requireArguments().getString("mTitle")

    /**
     * Reads true when the key was never written, so the two-argument constructor acts as if
     * showContent were true.
     */
    var showContent: Boolean
        get() = requireArguments().getBoolean("showContent", true)
        set(value) = requireArguments().putBoolean("showContent", value)

    /**
     * Assigned only in onCreateView. Because it is lateinit, setUrl or any other read before the
     * view exists throws.
     */
    lateinit var webView: WebView

    /**
     * 疾患类别
     */
    val moudle: Int get() = requireArguments().getInt("moudle")

    /**
     * Same as the two-argument constructor, but also sets whether the content text and the
     * self-diagnosis page set are used.
     */
    constructor(
        moudle: Int,
        mTitle: String?,
        showContent: Boolean
    ) : this(moudle, mTitle) {
        // This runs after the delegated constructor has created the arguments Bundle, which the
        // setter writes into.
        this.showContent = showContent
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated without a parent, so its root layout params are not applied. The
        // window size comes from onStart instead.
        val view = inflater.inflate(
            R.layout.dialog_diagnosis_question_explain,
            null
        )
        webView = view.findViewById(R.id.webView)
        val mTitleTv = view.findViewById<TextView>(com.torvitor.pinsble.R.id.mTitleTv)
        val mContentTv = view.findViewById<TextView>(com.torvitor.pinsble.R.id.mContentTv)
        if (!mTitle.isNullOrEmpty()) {
            mTitleTv.text = mTitle
            mTitleTv.visibility = View.VISIBLE
        } else {
            mTitleTv.visibility = View.GONE
        }
        if (showContent) {
            mContentTv.visibility = View.VISIBLE
        } else {
            mContentTv.visibility = View.GONE
        }
        // Dismisses the dialog, then reports the click to the analytics helper.
        view.findViewById<Button>(R.id.btn_close).setOnClickListener { v ->
            dialog?.dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }

        webView.webViewClient = object : WebViewClient() {
            // Every link navigation is handled here. The link is loaded into the same WebView
            // through the hook and loadUrl, and returning true tells the WebView not to load it
            // itself. A null url or view leaves the request unloaded but still returns true.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null) {
                    if (view != null) {
                        JSHookAop.loadUrl(view, url)
                        view.loadUrl(url)
                    }
                }
                return true
            }
        }

        // This local copy shadows the property, so the remapping below leaves the category stored
        // in the arguments unchanged.
        var moudle = moudle

        // map the incoming category code to the page number of the local html file
        when (moudle) {
            // Codes 227 to 231 become 201, 205, 207, 208 and 209, and any other code is used as
            // is. For example, 228 with showContent true loads SELF_DIAGNOSIS_URL[0] + "205.html",
            // while 150 loads SELF_DIAGNOSIS_URL[0] + "150.html".
            227 -> {
                moudle = 201
            }
            228 -> {
                moudle = 205
            }
            229 -> {
                moudle = 207
            }
            230 -> {
                moudle = 208
            }
            231 -> {
                moudle = 209
            }
        }

        // showContent picks the page set. True uses the first entry of SELF_DIAGNOSIS_URL and
        // false the first entry of SELECT_INTRODUCE_FROM_URL, and both append the category number
        // and ".html".
        if (showContent) {
            val url =
                CommonConst.SELF_DIAGNOSIS_URL[0] + moudle + ".html"
            JSHookAop.loadUrl(webView, url)
            webView.loadUrl(url)
            LogUtils.log(
                "本地Url:$" + CommonConst.SELF_DIAGNOSIS_URL[0] + moudle + ".html"
            )
        } else {
            val url =
                CommonConst.SELECT_INTRODUCE_FROM_URL[0] + moudle + ".html"
            JSHookAop.loadUrl(webView, url)
            webView.loadUrl(url)
            LogUtils.log(
                "本地Url:$" + CommonConst.SELECT_INTRODUCE_FROM_URL[0] + moudle + ".html"
            )
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        // The dialog and its window are nullable, so each step below is null-safe and does nothing
        // when there is no window.
        val window = dialog?.window
        val params = window?.attributes
        params?.gravity = Gravity.CENTER
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes = params
        // Replaces the window's default background, so only the inflated layout paints the dialog
        // area.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        window?.decorView?.setPadding(0, 0, 0, 0)
        // setLayout runs last, so the 87% by 73% size replaces the MATCH_PARENT values set above.
        // On a 1080 by 2340 pixel display the window becomes 939 by 1708 pixels, since toInt()
        // truncates 939.6 and 1708.2.
        window?.setLayout(
            (dm.widthPixels * 0.87).toInt(),
            (dm.heightPixels * 0.73).toInt()
        )
    }

    /**
     * Loads another page into the existing WebView. Call it only after onCreateView has assigned
     * webView.
     */
    fun setUrl(url: String) {
        JSHookAop.loadUrl(webView, url)
        webView.loadUrl(url)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    override fun onResume() {
        super.onResume()
        FragmentTrackHelper.trackFragmentResume(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }
}
