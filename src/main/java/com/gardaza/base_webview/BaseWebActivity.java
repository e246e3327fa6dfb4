package com.gardaza.base_webview;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.just.agentweb.AgentWeb;

import org.greenrobot.eventbus.EventBus;

/**
 * A page that shows a web URL under a title bar and hands page script a BaseAndroidInterface.
 * Subclasses set the URL, title and type, then call initWebView. They receive EventBus events
 * while they live.
 */
public class BaseWebActivity extends AppCompatActivity {
    private String url;
    private int type;
    private AgentWeb mAgentWeb;
    private ImageView left_btn;
    private TextView title_view;
    private ViewGroup content_layout_base;
    private ViewGroup content_layout;

    /**
     * A message from page script: an event name and its JSON data.
     */
    public static class CommonJsData {
        public String event;
        public String eventInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_web);
        left_btn = findViewById(R.id.left_btn);
        title_view = findViewById(R.id.title_view);
        content_layout_base = findViewById(R.id.content_layout_base);
        content_layout = findViewById(R.id.content_layout);
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Loads the URL in a new web view and exposes the interface to its script as "android".
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void initWebView(BaseAndroidInterface androidInterface) {
        androidInterface.mContext = this;
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(content_layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .createAgentWeb()
                .ready()
                .go(null);
        mAgentWeb.getWebCreator().getWebView().getSettings().setJavaScriptEnabled(true);
        mAgentWeb.getWebCreator().getWebView().addJavascriptInterface(androidInterface, "android");
        if (url != null) mAgentWeb.getWebCreator().getWebView().loadUrl(url);
    }

    public void reLoad() {
        if (mAgentWeb != null) mAgentWeb.getWebCreator().getWebView().reload();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (title_view != null) title_view.setText(title);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public AgentWeb getMAgentWeb() {
        return mAgentWeb;
    }

    public ImageView getLeft_btn() {
        return left_btn;
    }

    public ViewGroup getContent_layout_base() {
        return content_layout_base;
    }
}
