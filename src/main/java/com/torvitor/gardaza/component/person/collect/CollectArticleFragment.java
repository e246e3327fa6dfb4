/*
 * Shows the user's collected articles in a list that supports pull-to-refresh and load-more, pages
 * fetched by date. build attaches an adapter that reads the shared mArticleList, loads the list,
 * and wires refresh to reload it and load-more to append to it. loadData replaces the list with up
 * to ten items; LoadMoreData requests ten more keyed by the last item's createdate and appends
 * them. A CollectionEvent received through the event registration triggers a full reload.
 */
package com.torvitor.gardaza.component.person.collect;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseFragment;
import com.torvitor.gardaza.component.discovery.ArticleDetailActivity;
import com.torvitor.gardaza.component.person.collect.business.CollectBean;
import com.torvitor.gardaza.component.person.collect.business.CollectionEvent;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.http.common.HttpResponse;
import com.torvitor.gardaza.support.http.common.RequestFunction;
import com.torvitor.gardaza.support.http.common.ResponseConsumer;
import com.torvitor.gardaza.support.listerner.CommonCallback;
import com.torvitor.gardaza.utils.ChickenRibsUtils;
import com.torvitor.gardaza.utils.ImageUtils;
import com.torvitor.gardaza.utils.ThirdPartyUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class CollectArticleFragment extends BaseFragment {

    /**
     * Both views are assigned by CollectArticleFragment_ViewBinding and set to null again by its
     * unbind.
     */
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    /**
     * Single list shared by the adapter and both request paths. It is changed only in place, by
     * clear, addAll or append, so the adapter keeps reading the same object, and each change is
     * followed by notifyDataSetChanged.
     */
    protected List<CollectBean> mArticleList = new ArrayList<>();
    protected RecyclerView.Adapter articleAdapter = new RecyclerView.Adapter<ViewHolder>() {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.item_discovery_list102, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            ConstraintLayout constraintLayout = holder.get(R.id.container);
            TextView titleView = holder.get(R.id.title);
            ImageView imageview = holder.get(R.id.imageview);
            TextView abstractView = holder.get(R.id.abstractx);
            TextView sourceView = holder.get(R.id.source);
            TextView timeview = holder.get(R.id.time);
            View viewview = holder.get(R.id.view);
            // The time view and the view with id view are hidden for every row; the article's date
            // is shown in the source view instead.
            UiUtils.hide(timeview);
            UiUtils.hide(viewview);
            CollectBean data = mArticleList.get(position);
            titleView.setText(data.title);
            ImageUtils.displayRound15(imageview, data.image_url, R.mipmap.icon_default);
            abstractView.setText(data.content);
            // The source slot shows the item's createdate as formatted by formatDateDot, not a
            // source name.
            sourceView.setText(DateFormatUtils.formatDateDot(data.createdate));
            constraintLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click fetches the item again by its bound position and opens the article
                    // detail by its business_id, then reports the click to the analytics helper.
                    ArticleDetailActivity.startActivity(context, mArticleList.get(position).business_id);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mArticleList.size();
        }
    };


    @Override
    protected void build() {
        // The adapter is attached before the first request, so the first response updates a list
        // that is already connected.
        initView();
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
                LoadMoreData();
            }
        });
        // Event registration lets onEvent receive CollectionEvent.
        ThirdPartyUtils.registerEvent(this);
    }

    /**
     * Requests size 10 for this patient with no createDate, so no cursor is sent. On success the
     * list is cleared and refilled, so a refresh never duplicates rows; the third callback ends
     * the pull-to-refresh indicator.
     */
    private void loadData() {
        context.sendRequset(new RequestFunction<List<CollectBean>>() {
            @Override
            protected ObservableSource<HttpResponse<List<CollectBean>>> createRequestObservable() {
                ApiService apiService = RetrofitTools.createApi(ApiService.class);
                ParamMap params = newParam()
                        .addParam("size", 10)
                        .addParam("patient_id", userId);
                return apiService.getCollectionList(header(), params);
            }
        }, new ResponseConsumer<List<CollectBean>>(context) {
            @Override
            protected void consume(HttpResponse<List<CollectBean>> response) {
                // Returning before the clear means a failed refresh keeps the old rows on screen.
                if (response.error()) {
                    showToast(R.string.network_error);
                    return;
                }
                mArticleList.clear();
                mArticleList.addAll(response.data);
                articleAdapter.notifyDataSetChanged();
            }
        }, new CommonCallback<Void>() {
            @Override
            public void callback(Void unused) {
                refreshLayout.finishRefresh();
            }
        });
    }


    /**
     * Requests the next page with the same size and patient_id, plus the last item's createdate as
     * createDate. For example, after a first load of 10 rows the cursor is the 10th row's
     * createdate, and a reply of 10 rows grows the list to 20. With an empty list no cursor is
     * added, so the request matches loadData's.
     */
    private void LoadMoreData() {
        context.sendRequset(new Function<String, ObservableSource<HttpResponse<List<CollectBean>>>>() {
            @Override
            public ObservableSource<HttpResponse<List<CollectBean>>> apply(String s) throws Exception {
                ApiService apiX = RetrofitTools.createApi(ApiService.class);
                ParamMap parmas = newParam()
                        .addParam("size", 10)
                        .addParam("patient_id", userId);
                if (mArticleList != null && !mArticleList.isEmpty()) {
                    parmas.addParam("createDate", ChickenRibsUtils.getLast(mArticleList).createdate);
                }
                return apiX.getCollectionList(header(), parmas);
            }
        }, new Consumer<HttpResponse<List<CollectBean>>>() {
            @Override
            public void accept(HttpResponse<List<CollectBean>> response) throws Exception {
                // The load-more indicator is stopped before the error check, so it ends whether or
                // not the response is an error.
                refreshLayout.finishLoadMore();
                if (response.error()) {
                    showToast(R.string.network_error);
                    return;
                }
                // An empty page leaves the list and adapter untouched and only shows the
                // no-more-data toast.
                if (response.data.isEmpty()) {
                    showToast(R.string.no_data_more);
                } else {
                    mArticleList.addAll(response.data);
                    articleAdapter.notifyDataSetChanged();
                }
            }
        }, new CommonCallback<Void>() {
            @Override
            public void callback(Void v) {
                refreshLayout.finishLoadMore();
            }
        });

    }

    private void initView() {
        recyclerview.addItemDecoration(new RecycleViewDivider(context));
        recyclerview.setLayoutManager(new LinearLayoutManager(context));
        recyclerview.setAdapter(articleAdapter);
    }

    /**
     * Any CollectionEvent reloads from scratch, whatever the event carries.
     */
    @Subscribe
    public void onEvent(CollectionEvent event) {
        loadData();
    }

    /**
     * This layout must contain the recyclerview and refreshLayout ids, or the required view
     * binding fails.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_recyclerview;
    }
}
