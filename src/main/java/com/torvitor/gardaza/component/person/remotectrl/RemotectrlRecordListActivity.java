/*
 * Shows the signed-in user's remote control reports as a paged list with pull-to-refresh and
 * load-more. build wires the refresh layout and RecyclerView, then loadData fetches the first page
 * for realId with a page size of 10 and replaces the list through setDataList. LoadMore asks for
 * the next page by sending the createdate of the last loaded record, and appends the result
 * through addDataList. In each request the Function builds the API call, the Consumer handles the
 * parsed response, and the last callback closes that request's own spinner. buildAdapterView fills
 * each row and opens the detail screen with the tapped record.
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

import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 远程控制报告列表页
 */
public class RemotectrlRecordListActivity extends BaseRecyclerViewActivity<RemotectrlRecord> {

    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.emptyText)
    TextView emptyText;

    /**
     * Read from the stored user detail when the activity object is created, so it stays fixed for
     * the activity's lifetime and is sent as user_id on every request.
     */
    int realId = UserUtils.getUserDetail().user_real_id;
    /**
     * Pattern yields year/month/day, the weekday name, then the hour without padding and the
     * minutes, in the default locale.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd E H:mm");

    @Override
    protected int getLayoutId() {

        return R.layout.activity_recyclerview;
    }

    @Override
    protected void build() {
        setTitle("远程程控报告");

        // Pull-to-refresh reloads from the first page, so no createdate cursor is sent and the
        // list is replaced rather than extended.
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

        setAdapter(recyclerview);

        loadData();
    }

    private void loadData() {

        // The first page carries no createdate, so the server chooses where the list starts.
        sendRequset(new Function<String, ObservableSource<HttpResponse<List<RemotectrlRecord>>>>() {
            @Override
            public ObservableSource<HttpResponse<List<RemotectrlRecord>>> apply(String s) throws Exception {
                PinsDevApiService mService = RetrofitTools.createApi(PinsDevApiService.class);

                ParamMap param = newParam()
                        .addParam("user_id", realId)
                        .addParam("size", 10);

                return mService.getRemoteCtrlRecord(header(), param);
            }
        }, new Consumer<HttpResponse<List<RemotectrlRecord>>>() {
            @Override
            public void accept(HttpResponse<List<RemotectrlRecord>> response) throws Exception {
                // When errorInfo returns true the response is treated as a failure and the current
                // list is left unchanged.
                if (response.errorInfo(context)) return;

                List<RemotectrlRecord> data = response.data;

                // Hides the RecyclerView when the first page is empty; the list is shown again as
                // soon as a refresh returns any record.
                UiUtils.show(recyclerview, !data.isEmpty());
                setDataList(data);
            }
        }, new CommonCallback<Void>() {
            @Override
            public void callback(Void result) {
                // Closes the pull-to-refresh spinner for this request.
                refreshLayout.finishRefresh();
            }
        });

    }

    private void LoadMore() {

        // With no record loaded there is no cursor to page from, so the load-more spinner is
        // closed at once and no request is sent.
        if (dataList.isEmpty()) {
            refreshLayout.finishLoadMore();
            return;
        }

        sendRequset(new Function<String, ObservableSource<HttpResponse<List<RemotectrlRecord>>>>() {
            @Override
            public ObservableSource<HttpResponse<List<RemotectrlRecord>>> apply(String s) throws Exception {
                PinsDevApiService mService = RetrofitTools.createApi(PinsDevApiService.class);
                ParamMap param = newParam()
                        .addParam("user_id", realId)
                        .addParam("size", 10);
                // The createdate of the last row tells the server where the next page starts; for
                // example, after a first page of 10 rows, the 10th row's createdate is sent.
                RemotectrlRecord last = ChickenRibsUtils.getLast(dataList);
                if (last != null) param.addParam("createdate", last.createdate);

                return mService.getRemoteCtrlRecord(header(), param);
            }
        }, new Consumer<HttpResponse<List<RemotectrlRecord>>>() {
            @Override
            public void accept(HttpResponse<List<RemotectrlRecord>> response) throws Exception {
                if (response.errorInfo(context)) return;

                List<RemotectrlRecord> data = response.data;

                // Appends the page to dataList; an empty page adds nothing, and the spinner is
                // still closed by the callback below.
                addDataList(data);
            }
        }, new CommonCallback<Void>() {
            @Override
            public void callback(Void result) {
                refreshLayout.finishLoadMore();
            }
        });

    }

    @Override
    protected int getAdapterLayout() {
        return R.layout.adapter_patient_remotectrl_record;
    }

    @Override
    protected void buildAdapterView(final ViewHolder holder, final RemotectrlRecord record, int position) {

        holder.setText(R.id.remotectrl_date, dateFormat.format(record.trmtchief_date));

        // Joins doctor and hospital with a space when both are set, otherwise shows whichever one
        // is set, or null when neither is.
        String hospitalName = null;
        if (record.doctor_name != null && record.hospital_name != null) {
            hospitalName = record.doctor_name + " " + record.hospital_name;
        } else if (record.doctor_name != null) {
            hospitalName = record.doctor_name;
        } else {
            hospitalName = record.hospital_name;
        }

        holder.setText(R.id.hospital_name, hospitalName);
        holder.setText(R.id.zhusu, record.trmtchief_zhusu);

        // The listener captures this row's record, so a tap opens the detail screen with that
        // record as the P_DATA extra.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RemotectrlRecordDetailActivity.class);
                intent.putExtra("P_DATA", record);
                startActivity(intent);
            }
        });
    }


    /**
     * Launch helper for callers that hold only a Context; build takes its user id from UserUtils,
     * not from this realId extra.
     */
    public static void startActivity(Context context, int realId) {
        Intent intent = new Intent(context, RemotectrlRecordListActivity.class);
        intent.putExtra("realId", realId);
        context.startActivity(intent);
    }
}
