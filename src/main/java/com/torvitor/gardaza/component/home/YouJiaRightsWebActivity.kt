/*
 * Hosts a web page in an AgentWeb view, with a title bar and bottom back/forward buttons. start()
 * puts the URL and an optional title into intent extras, and onCreate reads them and binds the
 * views. initView then attaches the AgentWeb to content_layout_base and loads the URL. After each
 * page finishes loading, a WebView client syncs the two buttons with the browsing history and may
 * replace the title with the page title.
 */
package com.torvitor.gardaza.component.home

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.just.agentweb.AgentWeb
import com.just.agentweb.WebViewClient
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity

class YouJiaRightsWebActivity : BaseActivity() {
    lateinit var linearLayout: LinearLayout
    var url: String? = ""
    lateinit var  mAgentWeb:AgentWeb
    lateinit var title_view: TextView
    lateinit var left_btn: ImageView
    lateinit var ll_parent: LinearLayout
    lateinit var content_layout_base: FrameLayout
    lateinit var titleRight: TextView
    lateinit var textIcon: ImageView
    var toolBarTitle: String? = ""
    lateinit var mContentView: View
    lateinit var bottomToolBar: View
    lateinit var forwardButton: ImageButton
    lateinit var backButton: ImageButton
    companion object {

        fun start(context: Context,url: String, title: String? = null) {
            val intent = Intent(context, YouJiaRightsWebActivity::class.java)
            intent.putExtra("P_URL", url)
            // P_TITLE is added only when a title is given; otherwise getStringExtra returns null
            // later and setTitle receives null.
            title?.let {
                intent.putExtra("P_TITLE", it)
            }
            context.startActivity(intent)
        }

        /**
         * This overload puts no P_URL extra, so onCreate falls back to an empty url and go("") is
         * called.
         */
        fun start(context: Context) {
            val intent = Intent(context, YouJiaRightsWebActivity::class.java)
            context.startActivity(intent)
        }
    }
    override fun getLayoutId(): Int = R.layout.activity_youjia_rights_web
    override fun build() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        url = intent.getStringExtra("P_URL") ?: ""
        toolBarTitle = intent.getStringExtra("P_TITLE")
        setTitle(toolBarTitle)
        // These two ids come from the nim uikit R class, so the inflated layout must contain views
        // with those ids.
        title_view = findViewById(com.netease.nim.uikit.R.id.title_view)
        left_btn = findViewById(com.netease.nim.uikit.R.id.left_btn)
        ll_parent = findViewById(R.id.ll_parent)
        content_layout_base = findViewById(R.id.content_layout_base)
        titleRight = findViewById(R.id.title_right)
        textIcon = findViewById(R.id.text_icon)
        mContentView = LayoutInflater.from(this).inflate(R.layout.activity_base_web_lib, null)
        bottomToolBar = findViewById(R.id.bottom_tool_bar)
        forwardButton = findViewById(R.id.forward_button)
        backButton = findViewById(R.id.back_button)

        // Both buttons stay disabled until the first onPageFinished. This also keeps the lateinit
        // mAgentWeb from being read before initView assigns it.
        forwardButton.isEnabled = false
        backButton.isEnabled = false
        forwardButton.setOnClickListener {
            if (mAgentWeb.webCreator.webView.canGoForward()) {
                mAgentWeb.webCreator.webView.goForward()
            }
        }

        backButton.setOnClickListener {
            if (mAgentWeb.webCreator.webView.canGoBack()) {
                mAgentWeb.webCreator.webView.goBack();
            }
        }
        initView()
    }

    private fun initView() {
        content_layout_base.visibility = View.VISIBLE
        // The WebView is placed in content_layout_base with match-parent size, uses AgentWeb's
        // default progress indicator and starts loading url right away.
        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(
                content_layout_base,
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT
                )
            )
            .useDefaultIndicator()
            .setWebViewClient(object : WebViewClient() {

            })
            .createAgentWeb()
            .ready()
            .go(url)

        mAgentWeb.agentWebSettings.webSettings.useWideViewPort = true //设置此属性，可任意比例缩放。大视图模式
        mAgentWeb.agentWebSettings.webSettings.loadWithOverviewMode=false //页面自适应手机屏幕
        mAgentWeb.agentWebSettings.webSettings.builtInZoomControls = false //隐藏原生的缩放控件
        mAgentWeb.agentWebSettings.webSettings.setSupportZoom(false) //禁用掉缩放

        // This client is set directly on the underlying WebView, replacing whatever client it
        // holds at this point, so the page-finished handling below is what runs.
        mAgentWeb.webCreator.webView.setWebViewClient(object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                val title=view?.title
                // Only short, non-URL page titles replace the toolbar title
                if(!title.isNullOrEmpty()){
                    // For example, a page titled "首页" (2 chars) becomes the title. A title
                    // beginning with "http" keeps the current one, and so does any title of 6 or
                    // more characters.
                    if(!title.startsWith("http") && title.length<6){
                        setTitle(title)
                    }
                }
                // A null view disables both buttons; otherwise each one follows
                // canGoBack/canGoForward after every finished page load.
                backButton.isEnabled = view?.canGoBack() ?: false
                forwardButton.isEnabled = view?.canGoForward() ?: false
            }

        })

        // The title bar's left button closes the screen outright instead of stepping back through
        // the web history; history steps use the bottom back button.
        left_btn.setOnClickListener {
            finish()
        }
    }
}
