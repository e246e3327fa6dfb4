/*
 * Shows one article in an embedded web view and lets a logged-in user share or collect it. build
 * reads the article id from the launching intent, prepares the share popup and hides the content.
 * It then starts two requests: one bumps the read count, and the other fetches the article
 * details. When the details arrive, the content is shown, the article link is loaded into the web
 * view, and the read count, collect count and star state are filled in. The share and collect
 * handlers do nothing until mBean has arrived, and logged-out users are sent to the login screen
 * first.
 */
package com.torvitor.gardaza.component.discovery;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebViewClient;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.discovery.business.ArticleDetail;
import com.torvitor.gardaza.component.person.collect.business.CollectionEvent;
import com.torvitor.gardaza.component.user.LoginNewActivity2;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.InnerImageView;
import com.torvitor.gardaza.view.ShareWindow;
import com.torvitor.gardaza.wxapi.WXEntryActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;

public class ArticleDetailActivity extends BaseActivity {

    /**
     * Intent extra key shared by startActivity and build.
     */
    public static String ACRTICLE_ID = "ArticleId";
    @BindView(com.netease.nim.uikit.R.id.ll_container)
    LinearLayout container;
    @BindView(R.id.mAgent)
    LinearLayout mAgent;
    @BindView(R.id.readCountTv)
    TextView readCountTv;
    @BindView(R.id.tv_star_num)
    TextView tvStarNum;
    @BindView(R.id.image_forward)
    InnerImageView imageForward;
    @BindView(R.id.image_star)
    InnerImageView imageStar;

    /**
     * Null until loadData succeeds; the share actions and clickCollect read it.
     */
    private ArticleDetail mBean;
    private int id;//文章ID
    /**
     * Local copy of the collect count, changed by one on each successful collect toggle.
     */
    int startNum = 0;
    ShareWindow shareWindow;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_acticle_detail;
    }

    @Override
    protected void build() {
        // A missing extra gives 0, which is still sent to both requests.
        id = getIntent().getIntExtra(ACRTICLE_ID, 0);

        setTitle("发现");
        shareWindow = new ShareWindow(context);
        // Both share actions read mBean; clickForward opens this window only after checking that
        // mBean is set.
        shareWindow.setOnClickListener1(v -> {
            shareWindow.dismiss();
            WXEntryActivity.shareToWeixinSession(context, mBean.getTitle(), mBean.getArticle_abstract(), mBean.getLink_src(), R.mipmap.ic_launcher);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        shareWindow.setOnClickListener2(v -> {
            shareWindow.dismiss();
            WXEntryActivity.shareToWeixinTimeline(context, mBean.getTitle(), mBean.getArticle_abstract(), mBean.getLink_src(), R.mipmap.ic_launcher);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Kept hidden until loadData succeeds, so a failed load or a deleted article never shows
        // an empty page.
        UiUtils.hide(container);
        loadData();
        addArticleCount();

    }

    /**
     * The result is ignored; success and failure leave the screen unchanged.
     */
    private void addArticleCount() {
        ant.run(apiService.addArticleReadCount(newParam().addParam("article_id", id + "")),
                new Callback<Object>() {
                    @Override
                    public void onSuccess(Object data) {

                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void loadData() {
        sendRequset(s -> RetrofitTools.createApi(ApiService.class).getArticleDetail(header(), newParam().addParam("id", id).addParam("patient_id", userId)), httpResponse -> {
            // On a failed request the method returns without feedback and the container stays
            // hidden.
            if (!httpResponse.success) return;
            // An article counts as gone if delete_flg is any nonzero value or publish_status is 0.
            // In that case the user gets a deleted-article toast and the screen closes.
            if (httpResponse.data.getDelete_flg() != 0 || httpResponse.data.getPublish_status() == 0) {
                showToast("该文章已经被删除");
                finish();
                return;
            }

            UiUtils.show(container);
            mBean = httpResponse.data;
            initView(mBean);
            startNum = mBean.getCollect_count();
            readCountTv.setText("阅读" + mBean.getRead_count());
            tvStarNum.setText(String.valueOf(mBean.getCollect_count()));
            // A positive collect_id means the user has already collected this article.
            imageStar.getImageView().setSelected(mBean.getCollect_id() > 0);
        });

    }

    /**
     * Attaches a web view that fills mAgent and opens the article's link_src; the bean argument is
     * not stored here.
     */
    private void initView(ArticleDetail bean) {

        AgentWeb.with(this)
                .setAgentWebParent(mAgent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebViewClient(new WebViewClient() {
                })
                .createAgentWeb()
                .ready()
                .go(bean.getLink_src());
    }

    public static void startActivity(Context context, int id) {
        Intent intent = new Intent(context, ArticleDetailActivity.class);
        intent.putExtra(ACRTICLE_ID, id);
        context.startActivity(intent);
    }

    @OnClick(R.id.image_forward)
    protected void clickForward() {
        if (!UserUtils.isLogin()) {
            startActivity(new Intent(context, LoginNewActivity2.class));
            return;
        }
        if(mBean==null) return;
        shareWindow.show(mAgent);
    }

    @OnClick(R.id.image_star)
    protected void clickCollect() {
        if (!UserUtils.isLogin()) {
            startActivity(new Intent(context, LoginNewActivity2.class));
            return;
        }
        if(mBean==null) return;
        // The request reads the star state when it is built. If the star is already selected it
        // adds collect_id, so the server can tell a removal from an add.
        sendRequset(s -> {
                    final ApiService apiService = RetrofitTools.createApi(ApiService.class);
                    ParamMap paramMap = newParam()
                            .addParam("article_id", mBean.getId())
                            .addParam("module", mBean.getModule())
                            .addParam("patient_id", userId);
                    if (imageStar.getImageView().isSelected()){
                        paramMap.addParam("collect_id", mBean.getCollect_id());
                    }
                    return apiService.addArticleCollection(header(), paramMap);
                }
                , response -> {
                    // Posted before the success check, so listeners are notified even when the
                    // toggle failed.
                    EventBus.getDefault().post(new CollectionEvent());
                    if (!response.success) {
                        showToast("收藏文章失败");
                        return;
                    }
                    // Example: with a collect count of 5 and the star off, a success shows 6 and
                    // turns the star on. Tapping again sends the collect id, shows 5 and turns the
                    // star off. This check uses the state from before the flip below.
                    if (imageStar.getImageView().isSelected()) {
                        tvStarNum.setText(String.valueOf(--startNum));
                    }else {
                        tvStarNum.setText(String.valueOf(++startNum));
                    }
                    imageStar.getImageView().setSelected(!imageStar.getImageView().isSelected());
                    // The returned value becomes the collect_id used by the next toggle.
                    mBean.setCollect_id(response.data);
                });
    }
}
