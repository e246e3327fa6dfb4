/*
 * Shows the current user's notices in a pull-to-refresh list that pages ten at a time. Tapping a
 * row opens its link and marks it read, and a title-bar action marks every notice read. build
 * wires the list and the refresh listeners, then loads the first page. loadData replaces the list
 * and LoadMoreData appends the next page, keyed on the last row's creation date. Both read paths
 * update the UI through the inherited dataList and adapter.
 */
package com.torvitor.gardaza.component.person.notice;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.network.Ant;
import com.torvitor.network.Callback;
import com.torvitor.network.HttpResponse;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseRecyclerViewActivity;
import com.torvitor.gardaza.component.home.business.UnreadBean;
import com.torvitor.gardaza.component.person.business.NoticeBean;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.ChickenRibsUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UriUtils;
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public class NoticeListActivity extends BaseRecyclerViewActivity<NoticeBean> {


    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    /**
     * Service proxy created with the activity and shared by every request below.
     */
    ApiService apiService = RetrofitTools.createApi(ApiService.class);

    @Override
    protected void build() {
        setTitle("消息");
        setTitleRight("一键已读");
        setTitleRightColor(Color.parseColor("#3072F6"));

        // Tapping the right title text first fetches the unread count, and the dialog shown
        // depends on that count (see setAllNoticeReaded).
        setTitleRight(v -> getUnreadCount());

        recyclerview.setLayoutManager(new LinearLayoutManager(context));
        recyclerview.addItemDecoration(new RecycleViewDivider(context));
        // The adapter is attached after the layout manager and divider; rows are bound in
        // buildAdapterView using the layout from getAdapterLayout.
        setAdapter(recyclerview);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                LoadMoreData();
            }
        });

        // The first page is requested as soon as the views are wired, without waiting for a pull.
        loadData();
    }

    /**
     * 查询消息未读数量，没消息弹出提示框，有消息弹确认框
     */
    private void getUnreadCount() {
        Ant.fly(context, apiService.getUnreadNoticeSize(new ParamMap().addParam("user_id", userId)), new Callback<UnreadBean>() {
            @Override
            public void onSuccess(UnreadBean bean) {
                // Any count above zero, e.g. 3, leads to the confirm dialog; zero or a negative
                // value leads to the plain information dialog.
                if (bean.getUnread_count() > 0) {
                    //有消息
                    setAllNoticeReaded(true);
                } else {
                    //没有消息
                    setAllNoticeReaded(false);
                }
            }
        });
    }

    private void loadData() {
        // No createdate cursor is sent here, so this is always the first-page request for up to
        // ten notices.
        ParamMap params = newParam().addParam("size", 10).addParam("user_id", userId);
        ant.run(apiService.getNoticeList(params), new Callback<List<NoticeBean>>() {
            @Override
            public void onSuccess(List<NoticeBean> result) {
                // This replaces rather than appends, so a pull-to-refresh discards any pages
                // loaded earlier.
                setDataList(result);
            }

            @Override
            public void onComplete() {
                // Stops the pull-to-refresh indicator; this callback is also used for the initial
                // load and for reloads after mark-all-read.
                refreshLayout.finishRefresh();
            }
        });
    }

    private void LoadMoreData() {
        ParamMap params = newParam().addParam("size", 10).addParam("user_id", userId);

        // Paging is keyed on time, not on a page number: the last row's createdate is sent as a
        // cursor. If getLast returns null, no cursor is added, and the request then matches the
        // first-page request, whose result is appended here.
        NoticeBean last = ChickenRibsUtils.getLast(dataList);
        if (last != null) {
            params.addParam("createdate", last.createdate);
        }
        ant.run(apiService.getNoticeList(params), new Callback<List<NoticeBean>>() {
            @Override
            public void onSuccess(List<NoticeBean> result) {
                // An empty page leaves the list unchanged and only shows the no-more-data toast.
                if (result.isEmpty()) {
                    showToast(R.string.no_data_more);
                } else {
                    addDataList(result);
                }
            }

            @Override
            public void onComplete() {
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    protected void buildAdapterView(ViewHolder holder, final NoticeBean noticeBean, int position) {
        // Every row uses the same fixed icon; only the title, message and date vary.
        holder.<ImageView>get(R.id.image).setImageResource(R.mipmap.icon_trumpet);//绑定图片
        holder.setText(R.id.title, noticeBean.title);
        holder.setText(R.id.content, noticeBean.message); //消息内容
        holder.setText(R.id.createdateView, DateFormatUtils.format(noticeBean.createdate));

        //判断当前消息是否已读，没有就显示红点
        ImageView icon_dot = holder.get(R.id.icon_dot);
        // Only read_status 0 shows the red dot; any other value hides it.
        if (noticeBean.read_status == 0) {
            UiUtils.show(icon_dot);
        } else {
            UiUtils.hide(icon_dot);
        }

        holder.itemView.setOnClickListener(v -> {
            //跳转
            if (noticeBean.android_url != null) {
                UriUtils.INSTANCE.parseUri(context, noticeBean.android_url, false);
            }
            // Only the value 1 skips the request, so a status other than 0 or 1 hides the dot but
            // still sends setNoticeRead.
            if (noticeBean.read_status == 1) {
                return;
            }
            ParamMap map = newParam().addParam("id", noticeBean.id);
            Ant.fly(context, apiService.setNoticeRead(map), new Callback<Object>() {
                @Override
                public void onSuccess(Object result) {
                    // The bean is changed in place and the whole adapter is refreshed, so the dot
                    // disappears without reloading the list.
                    noticeBean.read_status = 1;
                    adapter.notifyDataSetChanged();
                }

                @Override
                public boolean onAppError(HttpResponse<Object> httpResponse) {
                    return super.onAppError(httpResponse);
                }
            });
        });
    }

    /**
     * anyUnread chooses between a confirm dialog that marks everything read and a dialog that only
     * informs.
     */
    private void setAllNoticeReaded(boolean anyUnread) {
        if (anyUnread) {
            AlertDialog dialog = AlertDialog.showDialog(context, "确认将所有未读消息置为已读吗？");
            dialog.showCancelButton(true);
            dialog.setOnOkShowCancelListener(() -> {
                // On confirm, every notice of userId is marked read; on success the first page is
                // reloaded so the dots match, and pages loaded beyond it are dropped.
                ant.run(apiService.markAllRead(new ParamMap().addParam("user_id", userId)), new Callback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        loadData();
                    }
                });
                return false;
            });
        } else {
            // No request is made in this branch.
            AlertDialog alertDialog = AlertDialog.showDialog(context, "您暂时没有未读消息");
            alertDialog.showCancelButton(false);
            alertDialog.setOkLabel("知道了");
        }
    }


    @Override
    protected int getAdapterLayout() {
        return R.layout.adapter_notice_list;
    }

    @Override
    protected int getLayoutId() {
        // The binding requires this layout to contain views with ids recyclerview and
        // refreshLayout; if either is missing, binding fails.
        return R.layout.activity_recyclerview;
    }
}
