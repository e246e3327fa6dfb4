/*
 * Shows a module-specific introduction page in an embedded AgentWeb view before a self-assessment.
 * build reads the module from the launch intent, sets the title and calls loadData.
 * Pull-to-refresh calls loadData again. The bottom button stays disabled until the chrome client
 * sees loading reach 100. The button then opens the questionnaire for the same module and closes
 * this screen.
 */
package com.torvitor.gardaza.component.diagnosis;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.constant.CommonConst;
import com.torvitor.gardaza.utils.LogUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.Date;

/**
 * 自我评估之前的Html展示
 */
public class DiagnosisPreInfoActivity extends BaseActivity {

    private static final String MODULE = "module";
    /**
     * Module index from the intent, defaulting to 0 when the extra is absent; it is the lookup key
     * for the title, the page URL and the questionnaire that follows.
     */
    private int module;
    @BindView(R.id.button)
    Button button;
    /**
     * Only the 100 case does anything, so the button stays disabled and the refresh indicator
     * keeps running until the page finishes loading.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress==100) {
                button.setEnabled(true);
                button.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.selector_click_blue_lightblue));
                refreshLayout.finishRefresh();
            }
        }
    };
    @BindView(R.id.mAgent)
    LinearLayout mAgent;
    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;
    private AgentWeb mAgentWeb;

    public static void startActivity(Context context, int module) {
        Intent intent = new Intent(context, DiagnosisPreInfoActivity.class);
        intent.putExtra(MODULE, module);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_self_diagnosis_confirm;
    }

    @Override
    protected void build() {
        setTitleBack(R.mipmap.icon_cancel);
        module = getIntent().getIntExtra(MODULE, 0);
        setTitle(CommonConst.SELF_DIAGNOSIS_TITLE.get(module));

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadData();
            }
        });
        // Only pull-to-refresh is used; load-more is turned off.
        refreshLayout.setEnableLoadMore(false);
        loadData();
    }

    protected void loadData() {
        // The button is reset to a disabled gray state on every load, so a refresh locks it again
        // until progress reaches 100.
        button.setEnabled(false);
        button.setBackgroundColor(ContextCompat.getColor(context,R.color.C_E0E0E0));
        // The current date is appended as the query string, so a base URL u becomes u?<formatted
        // date> and the request changes whenever the formatted date does.
        String url= CommonConst.SELF_DIAGNOSIS_URL.get(module)+"?"
                + DateFormatUtils.formatDate(new Date());
        LogUtils.log("本地Url:"+url);
        // After the first load the existing web view is reused, instead of building a second
        // AgentWeb on each refresh.
        if (mAgentWeb != null) {
            mAgentWeb.getWebCreator().getWebView().loadUrl(url);
            return;
        }
        // First load only: the web view fills mAgent and uses webChromeClient, so progress updates
        // reach the button logic.
        mAgentWeb = AgentWeb.with(this)//传入Activity
                .setAgentWebParent(mAgent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebChromeClient(webChromeClient)
                .createAgentWeb()
                .ready()
                .go(url);
    }

    @OnClick(R.id.button)
    public void jumpToActivity() {
        QuestionnaireMainActivity.startActivity(context, module);
        // Finishing removes this intro from the back stack, so backing out of the questionnaire
        // does not return here.
        finish();
    }

}
