/*
 * Shows the patient's unfinished follow-up tasks as a paged list with pull-to-refresh and
 * load-more. build sets up the RecyclerView, the refresh listeners and the adapter, then calls
 * loadData. loadData first makes the hosting FollowupRecordActivity reload its tab counts, then
 * swaps in page 1 of the ongoing list. LoadMore appends the page that
 * ChickenRibsUtils.getNextPageNum derives from the loaded rows. dataList backs the adapter and
 * both loaders; it changes only in request callbacks, and each change is followed by
 * notifyDataSetChanged.
 */
package com.torvitor.gardaza.component.followup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.torvitor.base_common.utils.SpTools;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseFragment;
import com.torvitor.gardaza.component.followup.business.FollowupDetail;
import com.torvitor.gardaza.component.followup.business.FollowupStatus;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.ChickenRibsUtils;
import com.torvitor.gardaza.utils.ImageUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FollowupOngoListFragment extends BaseFragment {

    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.emptyText)
    TextView emptyText;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    /**
     * Rows on screen. The adapter indexes into this list directly, so every change must be
     * followed by a notify call.
     */
    List<FollowupDetail> dataList = new ArrayList<>();
    /**
     * Taken from SpTools under KEY_USER_ID in build, and sent as patient_id on each request.
     */
    String patientId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_followup_list;
    }

    @Override
    protected void build() {
        patientId = SpTools.getString("KEY_USER_ID");
        recyclerview.setLayoutManager(new LinearLayoutManager(context));
        // The gap between rows is 15 dp, converted to pixels for the current screen.
        recyclerview.addItemDecoration(new RecycleViewDivider(context, UiUtils.dip2px(context, 15.0F)));
        // adapter comes from a field initializer, so it is non-null here.
        recyclerview.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                LoadMore();
            }
        });
        // Initial fetch. Later, pull-to-refresh calls loadData and scrolling to the end calls
        // LoadMore.
        loadData();
    }

    /**
     * Reloads the header counts and this list. The cast requires FollowupRecordActivity as the
     * host; any other activity causes a ClassCastException.
     */
    public void loadData() {
        ((FollowupRecordActivity) getActivity()).loadData();
        // Fixed at page 1 with 10 items, so a refresh discards anything LoadMore added.
        ParamMap paramMap = new ParamMap()
                .addParam("patient_id", patientId)
                .addParam("size",10)
                .addParam("page_num", 1);
        ant.run(apiService.getFollowupOngoList(paramMap), new Callback<List<FollowupDetail>>() {
            @Override
            public void onSuccess(List<FollowupDetail> result) {
                // Clear-then-add replaces the rows; an empty response leaves the list with no
                // rows.
                dataList.clear();
                dataList.addAll(result);
                adapter.notifyDataSetChanged();
                // Passes UiUtils.show a flag for whether the recycler view has rows.
                UiUtils.show(recyclerview, !dataList.isEmpty());
            }

            @Override
            public void onComplete() {
                // Ends the refresh animation that onRefresh began.
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Requests 10 more ongoing tasks for the page number that ChickenRibsUtils.getNextPageNum
     * returns for dataList, and appends them.
     */
    private void LoadMore() {
        ParamMap paramMap = new ParamMap()
                .addParam("patient_id", patientId)
                .addParam("size",10)
                .addParam("page_num", ChickenRibsUtils.getNextPageNum(dataList));
        ant.run(apiService.getFollowupOngoList(paramMap), new Callback<List<FollowupDetail>>() {
            @Override
            public void onSuccess(List<FollowupDetail> result) {
                // No rows in the response means the end has been reached: a toast is shown and
                // dataList is untouched.
                if (result.isEmpty()) {
                    showToast(R.string.no_data_more);
                } else {
                    // Appended at the end, so earlier pages stay above later ones.
                    dataList.addAll(result);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onComplete() {
                // Ends the load-more animation.
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Reads dataList directly, with no copy, so what it shows tracks that list.
     */
    RecyclerView.Adapter<ViewHolder> adapter = new RecyclerView.Adapter<ViewHolder>() {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Inflated with the parent for layout params but not attached; RecyclerView attaches
            // item views itself.
            View view = layoutInflater.inflate(R.layout.adapter_followup_list, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
            // order is captured by the click listener, so each row opens the task it was bound to.
            FollowupDetail order = dataList.get(i);
            ImageUtils.displayRound((ImageView) holder.get(R.id.user_face), order.doctor_face_url, R.mipmap.icon_default_doctor);
            holder.setText(R.id.title_view, order.task_name);
            holder.setText(R.id.doctor_name, order.user_name);
            // Department and position are separated by a middle dot, so "A" and "B" become "A ·
            // B".
            holder.setText(R.id.dept_info, order.office + " · " + order.position);
            holder.setText(R.id.hospital_name, order.hospital_name);
            // A null-safe comparison: matching dates show the start date alone; otherwise the text
            // is "start至end".
            if (StringUtils.equals(order.start_date, order.end_date)) {
                holder.setText(R.id.date_info, order.start_date);
            } else {
                holder.setText(R.id.date_info, order.start_date + "至" + order.end_date);
            }
            TextView statusNameView = (TextView) holder.get(R.id.status_name);
            // The status label is looked up in FollowupStatus.NAME by the status value.
            statusNameView.setText(FollowupStatus.NAME.get(order.status));
            // Only the four listed statuses set a color; an unlisted status keeps the view's
            // current color.
            if (FollowupStatus.NO_START == order.status) {
                statusNameView.setTextColor(ChickenRibsUtils.getColor(R.color.C_9AA2B2));
            } else if (FollowupStatus.START == order.status) {
                statusNameView.setTextColor(ChickenRibsUtils.getColor(R.color.C_3B98DE));
            } else if (FollowupStatus.TIMEOUT == order.status) {
                statusNameView.setTextColor(ChickenRibsUtils.getColor(R.color.C_FF6E80));
            } else if (FollowupStatus.COMPETE == order.status) {
                statusNameView.setTextColor(ChickenRibsUtils.getColor(R.color.C_3B98DE));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens this row's task detail screen and then reports the click to the
                    // analytics helper.
                    FollowupTaskDetailActivity.startActivity(context, order);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Always the current size of dataList.
            return dataList.size();
        }
    };
}
