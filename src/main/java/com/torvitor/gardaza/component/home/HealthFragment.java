/*
 * The health tab of the home screen. One RecyclerView stacks four sections: a picture banner, a
 * health-management block, a sticky column selector and an article list. Pull to refresh reloads
 * the banner pictures and the first page of articles. Loading more appends the page of articles
 * that follows the last article's publish date. When the sticky selector reports a new column, its
 * id becomes the filter for later article requests and both sections reload.
 */
package com.torvitor.gardaza.component.home;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.android.vlayout.layout.StickyLayoutHelper;
import com.torvitor.lifecommon.R;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.base.BaseFragment;
import com.torvitor.gardaza.component.discovery.business.ArticleBean;
import com.torvitor.gardaza.component.discovery.business.ArticlePictureBean;
import com.torvitor.gardaza.component.home.adpter.ArticleLayoutAdapter;
import com.torvitor.gardaza.component.home.adpter.BannerAdapter;
import com.torvitor.gardaza.component.home.adpter.HealthManageAdapter;
import com.torvitor.gardaza.component.home.adpter.StickyLayoutAdapter;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.ChickenRibsUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class HealthFragment extends BaseFragment implements StickyLayoutAdapter.LoadArticle {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(com.torvitor.gardaza.R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    private BannerAdapter bannerAdapter;
    private StickyLayoutAdapter stickyLayoutAdapter;
    private ArticleLayoutAdapter articleLayoutAdapter;
    /**
     * This list instance is handed to ArticleLayoutAdapter in build. The callbacks clear and
     * refill it in place instead of assigning a new list.
     */
    private List<ArticleBean> mArticleList = new ArrayList<>();
    /**
     * This list instance is handed to BannerAdapter and is refilled in place in the same way.
     */
    private List<ArticlePictureBean> mArticlePictureList = new ArrayList<>();
    /**
     * The article column used in every article request. It starts at 101 and is changed only by
     * changeArticleType.
     */
    private int columnId = 101;

    @Override
    protected void build() {
        VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(context);
        recyclerView.setLayoutManager(virtualLayoutManager);
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        // Allows up to 10 spare views of view type 0 in the shared pool.
        viewPool.setMaxRecycledViews(0, 10);
        recyclerView.setRecycledViewPool(viewPool);
        // The adapters are added in display order: banner, health management, sticky selector,
        // then articles.
        DelegateAdapter delegateAdapter = new DelegateAdapter(virtualLayoutManager, false);
        LinearLayoutHelper articleBannerLayoutHelper = new LinearLayoutHelper();
        // The 40dp top margin is converted to pixels for the banner section.
        articleBannerLayoutHelper.setMargin(0, UiUtils.dip2px(context, 40), 0, 0);
        bannerAdapter = new BannerAdapter(context, mArticlePictureList, articleBannerLayoutHelper);
        delegateAdapter.addAdapter(bannerAdapter);
        LinearLayoutHelper linearLayoutHelper = new LinearLayoutHelper();
        HealthManageAdapter healthManageAdapter = new HealthManageAdapter(context, linearLayoutHelper);
        delegateAdapter.addAdapter(healthManageAdapter);
        StickyLayoutHelper stickyLayoutHelper = new StickyLayoutHelper();
        stickyLayoutAdapter = new StickyLayoutAdapter(context, stickyLayoutHelper);
        // Registers this fragment so that the sticky adapter can call changeArticleType.
        stickyLayoutAdapter.registerLoadArticleListener(this);
        delegateAdapter.addAdapter(stickyLayoutAdapter);
        LinearLayoutHelper articleLayoutHelper = new LinearLayoutHelper();
        articleLayoutAdapter = new ArticleLayoutAdapter(context, mArticleList, articleLayoutHelper);
        delegateAdapter.addAdapter(articleLayoutAdapter);
        recyclerView.setAdapter(delegateAdapter);
        // The first load starts here, before the refresh and load-more listeners are attached.
        loadData();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                LoadMoreArticle();
            }
        });

    }

    /**
     * The picture and article requests run independently. Only the article callback ends the
     * refresh animation.
     */
    private void loadData() {
        loadPicture();
        loadArticle();
    }

    private void loadPicture() {
        ParamMap paramMap = new ParamMap().addParam("patient_id", UserUtils.getUserId());
        ant.run(apiService.getArticlePicture(paramMap), new Callback<List<ArticlePictureBean>>(){
            @Override
            public void onSuccess(List<ArticlePictureBean> bean) {
                mArticlePictureList.clear();
                // The whole banner list is replaced. The adapter is then notified both through the
                // standard call and through its own picture-change hook.
                mArticlePictureList.addAll(bean);
                bannerAdapter.notifyDataSetChanged();
                bannerAdapter.notifyPictureChange();
            }
        });
    }

    private void loadArticle() {
        // Asks for the first 10 articles of the current column. With no publish_date parameter,
        // this is the start of the list.
        ParamMap paramMap = newParam().addParam("size", 10).addParam("patient_id", userId).addParam("column_id", columnId);
        ant.run(apiService.getArticleList(paramMap), new Callback<List<ArticleBean>>(){
            @Override
            public void onSuccess(List<ArticleBean> bean) {
                mArticleList.clear();
                mArticleList.addAll(bean);
                articleLayoutAdapter.notifyDataSetChanged();
                // The pull-to-refresh indicator is ended here, when articles arrive.
                refreshLayout.finishRefresh();
            }
        });
    }

    private void LoadMoreArticle() {
        ParamMap paramMap = newParam().addParam("size", 10).addParam("patient_id", userId).addParam("column_id", columnId);
        // The publish date of the last loaded article is the paging cursor. With an empty list no
        // cursor is sent, so the request is the same as a first page.
        if (mArticleList != null && !mArticleList.isEmpty())
            paramMap.addParam("publish_date", ChickenRibsUtils.<ArticleBean>getLast(mArticleList).getPublish_date());
        ant.run(apiService.getArticleList(paramMap), new Callback<List<ArticleBean>>() {
            @Override
            public void onSuccess(List<ArticleBean> bean) {
                // The load-more indicator is ended before the empty check, so it also stops when
                // nothing new arrives.
                refreshLayout.finishLoadMore();
                // An empty page means no more articles: a toast is shown and the list is left as
                // it is.
                if (bean.isEmpty()) {
                    showToast(com.torvitor.gardaza.R.string.no_data_more);
                    return;
                }
                mArticleList.addAll(bean);
                articleLayoutAdapter.notifyDataSetChanged();
            }
        });
    }
    @Override
    public void changeArticleType(int columnId) {
        this.columnId = columnId;
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return com.torvitor.gardaza.R.layout.fragment_home_health;
    }
}
