/*
 * Shows a device's check records as a paged list with pull-to-refresh and load-more. build wires
 * the list and both gestures, then loads the first page. loadData requests up to ten records for
 * the current user, optionally filtered by serial, and uses the last loaded record's creation date
 * as the cursor for the next page. The response either replaces or extends dataList, which the
 * adapter renders by position. The adapter parses each record through ProtocolFactory to get a
 * score and notices, colours the score by band, lists the notices, and opens the detail screen on
 * tap for every model except 25.
 */
package com.torvitor.gardaza.component.device;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.torvitor.brasavel.bluetooth.ProtocolFactory;
import com.torvitor.brasavel.view.bean.IPulserParser;
import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.device.business.TelemetryDataBean;
import com.torvitor.gardaza.network.PinsDevApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.http.common.HttpResponse;
import com.torvitor.gardaza.support.http.common.RequestFunction;
import com.torvitor.gardaza.support.http.common.ResponseConsumer;
import com.torvitor.gardaza.support.listerner.CommonCallback;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;

public class DetectionRecordActivity extends BaseActivity {
    @BindView(R.id.recyclerview)
    protected RecyclerView recyclerview;
    @BindView(R.id.refreshLayout)
    protected SmartRefreshLayout refreshLayout;
    @BindView(R.id.mNothingCl)
    protected ConstraintLayout mNothingCl;
    /**
     * Holds every loaded page in order; the adapter reads it by position, and its last element's
     * tele_createdate is the paging cursor.
     */
    protected List<TelemetryDataBean> dataList = new ArrayList<>();
    private static final String SERIAL = "serial";
    /**
     * Null or empty means records are not filtered by serial.
     */
    String serial;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detection_record;
    }

    @Override
    protected void build() {
        setTitle("检查记录");
        // Set by the static startActivity below; it is null if the activity is launched without
        // that extra.
        serial = getIntent().getStringExtra(SERIAL);
        recyclerview.setLayoutManager(new LinearLayoutManager(context));
        recyclerview.addItemDecoration(new RecycleViewDivider(context));
        // The adapter field is initialised at construction, so it is already non-null when build
        // runs.
        recyclerview.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull-to-refresh restarts from the first page.
                loadData(false);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadData(true);
            }
        });
        loadData(false);
    }

    /**
     * isMore true appends the page after the last loaded record; false fetches the first page and
     * replaces the list.
     */
    private void loadData(boolean isMore) {
        sendRequset(new RequestFunction<List<TelemetryDataBean>>() {
                    @Override
                    protected ObservableSource<HttpResponse<List<TelemetryDataBean>>> createRequestObservable() {
                        final PinsDevApiService pinsDevApiService = RetrofitTools.createApi(PinsDevApiService.class);
                        ParamMap param = newParam();
                        if (serial != null && !serial.isEmpty())
                            param.addParam("serial", serial);
                        // userId comes from the base activity and always limits results to the
                        // current patient.
                        param.addParam("patient_id", userId);
                        // Page by the creation date of the last loaded record
                        if (isMore && dataList.size() > 0)
                            param.addParam("createDate", dataList.get(dataList.size() - 1).tele_createdate);
                        param.addParam("size", 10);
                        return pinsDevApiService.getTelemetryDataList(header(), param);
                    }
                },
                new ResponseConsumer<List<TelemetryDataBean>>(context) {
                    @Override
                    protected void consume(HttpResponse<List<TelemetryDataBean>> response) {
                        if (!response.error()) {
                            // The list is cleared only after a successful response, so on refresh
                            // the old rows stay visible until new data arrives.
                            if (!isMore)
                                dataList.clear();
                            // Scores are filled in before the rows are added, so binding usually
                            // finds score set and skips that parse.
                            setDataScore(response.data);
                            dataList.addAll(response.data);
                            // The placeholder depends on the total list, not on the page. A
                            // load-more that returns zero records after ten shown leaves it
                            // hidden.
                            if (dataList.size() > 0) {
                                UiUtils.hide(mNothingCl);
                            } else {
                                UiUtils.show(mNothingCl);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // On an error response dataList and the adapter are left unchanged.
                            showToast(R.string.network_error);
                        }
                    }
                },
                new CommonCallback<Void>() {
                    @Override
                    public void callback(Void aVoid) {
                        // Both indicators are stopped, so the same callback serves either kind of
                        // load.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
    }

    /**
     * Parses each record's model and raw parser data and caches the score on the bean. The
     * adapter's null check on score then avoids recomputing it.
     */
    private void setDataScore(List<TelemetryDataBean> data) {
        for (int i = 0; i < data.size(); i++) {
            TelemetryDataBean telemetryDataBean = data.get(i);
            IPulserParser bean = ProtocolFactory.parseParam(telemetryDataBean.tele_model, telemetryDataBean.tele_parser);
            telemetryDataBean.score = bean.getScore();
        }
    }

    protected RecyclerView.Adapter adapter =
            new RecyclerView.Adapter<ViewHolder>() {
                @NonNull
                @Override
                public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    View view = layoutInflater.inflate(R.layout.adapter_detection_record, parent, false);
                    return new ViewHolder(view);
                }

                @Override
                public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
                    TextView tv_date = (TextView) holder.get(R.id.tv_date);

                    TextView tv_score = (TextView) holder.get(R.id.tv_score);
                    LinearLayout ll_problem = (LinearLayout) holder.get(R.id.ll_problem);

                    tv_date.setText(DateFormatUtils.format(dataList.get(position).tele_createdate));
                    TelemetryDataBean telemetryDataBean = dataList.get(position);
                    IPulserParser bean = ProtocolFactory.parseParam(telemetryDataBean.tele_model, telemetryDataBean.tele_parser);
                    // Score and notices are computed only when missing and then cached on the
                    // bean, so rebinding a scrolled row reuses them; the parse itself still runs
                    // on every bind.
                    if (telemetryDataBean.score == null) {
                        telemetryDataBean.score = bean.getScore();
                    }
                    if (telemetryDataBean.notices == null) {
                        telemetryDataBean.notices = bean.getDiagnoseNotices();
                    }
                    // Unboxes the cached Integer into a primitive int.
                    int score = telemetryDataBean.score;
                    tv_score.setText(String.valueOf(score));
                    // Three bands: above 80, 61 to 80, and 60 or below. For example, 80 takes the
                    // middle colour and 60 the lowest.
                    if (score > 80) {
                        tv_score.setTextColor(ContextCompat.getColor(context, R.color.C_3072F6));
                    } else if (score > 60) {
                        tv_score.setTextColor(ContextCompat.getColor(context, R.color.C_FF9800));
                    } else {
                        tv_score.setTextColor(ContextCompat.getColor(context, R.color.C_FF4D4F));
                    }
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Records with model 25 show a dialog instead of opening the detail
                            // screen.
                            if (telemetryDataBean.tele_model == 25) {
                                AlertDialog.showDialog(context, "目前还不支持此型号的详情查看");
                                return;
                            }

                            // Reads the record at the position captured at bind time when the tap
                            // happens.
                            jumpToDetail(dataList.get(position));
                        }
                    });

                    // A recycled holder may still carry the previous row's notice views, so they
                    // are removed before new ones are added.
                    ll_problem.removeAllViews();
                    if (dataList.get(position).notices != null) {
                        for (int i = 0; i < dataList.get(position).notices.size(); i++) {
                            TextView textView = new TextView(context);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // Each notice gets an 8dp top margin and no other margins, spacing the
                            // lines vertically.
                            params.setMargins(UiUtils.dip2px(context, 0), UiUtils.dip2px(context, 8), UiUtils.dip2px(context, 0), UiUtils.dip2px(context, 0));
                            textView.setLayoutParams(params);
                            textView.setTextColor(ContextCompat.getColor(context, R.color.C_919499));
                            textView.setTextSize(15);
                            textView.setText(dataList.get(position).notices.get(i));
                            ll_problem.addView(textView);
                        }
                    }
                }

                @Override
                public int getItemCount() {
                    return dataList.size();
                }
            };

    private void jumpToDetail(TelemetryDataBean bean) {
        DetectionResultDetailActivity.startActivity(context, bean);
    }

    /**
     * Entry point that passes the serial to filter by; a null or empty serial lists all the user's
     * records.
     */
    public static void startActivity(Context context, String serial) {
        Intent intent = new Intent(context, DetectionRecordActivity.class);
        intent.putExtra(SERIAL, serial);
        context.startActivity(intent);
    }
}
