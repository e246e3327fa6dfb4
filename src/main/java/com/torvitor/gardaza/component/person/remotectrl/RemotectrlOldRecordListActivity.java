/*
 * Shows the signed-in user's remote-control records as a paged list. Each page is fetched through
 * getRemoteCtrlRecord with at most 10 items requested. Pull-to-refresh reloads the first page into
 * the list. Load-more sends the last loaded row's createdate as a cursor and appends the result.
 * Each row shows the formatted treatment date, the doctor and hospital, and the complaint text,
 * and tapping a row opens RemotectrlOldRecordDetailActivity with that record.
 */
package com.torvitor.gardaza.component.person.remotectrl;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseRecyclerViewActivity;
import com.torvitor.gardaza.component.person.remotectrl.business.RemotectrlRecord;
import com.torvitor.gardaza.network.PinsDevApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.http.common.HttpResponse;
import com.torvitor.gardaza.support.listerner.CommonCallback;
import com.torvitor.gardaza.utils.ChickenRibsUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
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

import java.text.SimpleDateFormat;
import java.util.List;

public class RemotectrlOldRecordListActivity extends BaseRecyclerViewActivity<RemotectrlRecord> {

    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;


    @BindView(R.id.emptyText)
    TextView emptyText;

    /**
     * Read once from UserUtils.getUserDetail() when the activity object is constructed, then sent
     * as user_id by both the first-page and load-more requests.
     */
    int realId = UserUtils.getUserDetail().user_real_id;
    /**
     * Uses the device's default locale, so the E part (day of week) depends on the system
     * language; H has no leading zero, so 9:05 prints as "9:05".
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd E H:mm");

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recyclerview;
    }

    @Override
    protected void build() {
        setTitle("远程程控报告");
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
        recyclerview.setLayoutManager(new LinearLayoutManager(context));
        recyclerview.addItemDecoration(new RecycleViewDivider(context));
        emptyText.setText("暂无远程程控报告");

        // The adapter is attached before the first loadData call so that the first response has a
        // list to fill.
        setAdapter(recyclerview);
        loadData();
    }

    private void loadData() {
        // The three arguments are the request builder, the success handler, and the callback that
        // stops the refresh indicator.
        sendRequset(new Function<String, ObservableSource<HttpResponse<List<RemotectrlRecord>>>>() {
                    @Override
                    public ObservableSource<HttpResponse<List<RemotectrlRecord>>> apply(String key) throws Exception {
                        PinsDevApiService apiService = RetrofitTools.createApi(PinsDevApiService.class);
                        ParamMap pm = newParam().addParam("user_id", realId).addParam("size", 10);
                        return apiService.getRemoteCtrlRecord(header(), pm);
                    }
                },
                new Consumer<HttpResponse<List<RemotectrlRecord>>>() {
                    @Override
                    public void accept(HttpResponse<List<RemotectrlRecord>> response) throws Exception {
                        // When errorInfo reports an error, the handler returns early and the
                        // currently shown rows stay unchanged.
                        if (response.errorInfo(context)) return;
                        List<RemotectrlRecord> data = response.data;
                        // The RecyclerView is hidden when the first page comes back empty, so the
                        // emptyText message set in build is not covered by an empty list.
                        UiUtils.show(recyclerview, !data.isEmpty());
                        // The first page goes through setDataList, while LoadMore goes through
                        // addDataList on the same dataList.
                        setDataList(data);
                    }
                }, new CommonCallback<Void>() {
                    @Override
                    public void callback(Void aVoid) {
                        refreshLayout.finishRefresh();
                    }
                });

    }

    private void LoadMore() {
        // An empty list has no last row to take a cursor from, so load-more just stops its
        // indicator without sending a request.
        if (dataList.isEmpty()) {
            refreshLayout.finishLoadMore();
            return;
        }
        sendRequset(new Function<String, ObservableSource<HttpResponse<List<RemotectrlRecord>>>>() {
                    @Override
                    public ObservableSource<HttpResponse<List<RemotectrlRecord>>> apply(String key) throws Exception {
                        PinsDevApiService apiService = RetrofitTools.createApi(PinsDevApiService.class);
                        ParamMap pm = newParam().addParam("user_id", realId).addParam("size", 10);
                        // The cursor is the createdate of the last row already loaded. If getLast
                        // returns null, the request goes out without the createdate parameter.
                        RemotectrlRecord obj = ChickenRibsUtils.getLast(dataList);
                        if (obj != null) {
                            pm.addParam("createdate", obj.createdate);
                        }
                        return apiService.getRemoteCtrlRecord(header(), pm);
                    }
                },
                new Consumer<HttpResponse<List<RemotectrlRecord>>>() {
                    @Override
                    public void accept(HttpResponse<List<RemotectrlRecord>> response) throws Exception {
                        if (response.errorInfo(context)) return;
                        List<RemotectrlRecord> data = response.data;
                        // The visibility of the list is not touched here, so an empty follow-up
                        // page leaves the existing rows shown.
                        addDataList(data);
                    }
                }, new CommonCallback<Void>() {
                    @Override
                    public void callback(Void aVoid) {
                        refreshLayout.finishLoadMore();
                    }
                });
    }

    @Override
    protected int getAdapterLayout() {
        return R.layout.adapter_patient_remotectrl_record;
    }

    @Override
    protected void buildAdapterView(ViewHolder h, RemotectrlRecord record, int position) {
        // The row shows trmtchief_date, while paging uses createdate, so these two fields play
        // different roles.
        h.setText(R.id.remotectrl_date, dateFormat.format(record.trmtchief_date));
        String hospialDoctor;
        // If both values are present, the result is "doctor hospital" joined by a space. If one is
        // null, the other is used alone. If both are null, null is passed to setText.
        if (record.doctor_name == null || record.hospital_name == null) {
            hospialDoctor = record.doctor_name != null ? record.doctor_name : record.hospital_name;
        } else {
            hospialDoctor = record.doctor_name + " " + record.hospital_name;
        }
        h.setText(R.id.hospital_name, hospialDoctor);
        h.setText(R.id.zhusu, record.trmtchief_zhusu);

        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RemotectrlOldRecordDetailActivity.class);
                // The whole record travels as a Serializable extra under "P_DATA", which relies on
                // RemotectrlRecord implementing Serializable.
                intent.putExtra("P_DATA", record);
                startActivity(intent);
                // Reports the tap to the analytics helper after the detail screen has been
                // started.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }


    /**
     * Convenience entry point for starting this list from another Context, with the given id
     * stored under the "realId" extra.
     */
    public static void startActivity(Context context, int realId) {
        Intent intent = new Intent(context, RemotectrlOldRecordListActivity.class);
        intent.putExtra("realId", realId);
        context.startActivity(intent);
    }

}
