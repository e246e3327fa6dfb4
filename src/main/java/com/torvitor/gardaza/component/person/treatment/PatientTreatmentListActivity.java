/*
 * Lists the patient's treatment records and opens one in detail when it is tapped. build wires the
 * pull-to-refresh gesture and the RecyclerView to the adapter from BaseRecyclerViewActivity, then
 * calls loadData, which the refresh listener also calls. loadData passes three callbacks to
 * sendRequset. The first builds the getTrmtList request for userId, the second puts the returned
 * list into the adapter or hides the list when it is empty, and the third ends the refresh
 * indicator. buildAdapterView fills each row and passes its TreatmentBean to
 * PatientTreatmentDetailActivity.
 */
package com.torvitor.gardaza.component.person.treatment;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseRecyclerViewActivity;
import com.torvitor.gardaza.component.person.treatment.business.TreatmentBean;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.http.common.HttpResponse;
import com.torvitor.gardaza.support.listerner.CommonCallback;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

public class PatientTreatmentListActivity extends BaseRecyclerViewActivity<TreatmentBean> {
    public static final String P_PATIENT = "P_PATIENT";
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_treatment_list;
    }

    @Override
    protected void build() {
        setTitle("电子病历");
        // A pull re-runs the same full request with no paging, so a successful non-empty result
        // replaces the whole list.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadData();
            }
        });
        recyclerview.setLayoutManager(new LinearLayoutManager(context));
        recyclerview.addItemDecoration(new RecycleViewDivider(context));
        // Rows are built by buildAdapterView, using the item layout from getAdapterLayout.
        setAdapter(recyclerview);
        // First load when the screen opens; later loads come only from the pull gesture.
        loadData();
    }

    public void loadData() {

        sendRequset(new Function<String, ObservableSource<HttpResponse<List<TreatmentBean>>>>() {
                    @Override
                    public ObservableSource<HttpResponse<List<TreatmentBean>>> apply(String s) {
                        ApiService service = RetrofitTools.createApi(ApiService.class);
                        // userId, a field from the base class, is sent as patient_id together with
                        // the header() values.
                        ParamMap map = newParam().addParam("patient_id", userId);
                        return service.getTrmtList(header(), map);
                    }
                },
                new Consumer<HttpResponse<List<TreatmentBean>>>() {
                    @Override
                    public void accept(HttpResponse<List<TreatmentBean>> chiefHttpBean) {
                        // errorInfo returning true means the response carried an error, which it
                        // reports using context; the current list is then left unchanged.
                        if (chiefHttpBean.errorInfo(context)) return;
                        List<TreatmentBean> treatmentBeans = chiefHttpBean.data;
                        // An empty list hides the RecyclerView and skips setDataList, so earlier
                        // rows stay in the adapter but are not visible; a later non-empty result
                        // shows the view again on the next line.
                        if (treatmentBeans.isEmpty()) {
                            UiUtils.hide(recyclerview);
                            return;
                        }
                        recyclerview.setVisibility(View.VISIBLE);
                        setDataList(treatmentBeans);
                    }
                },
                new CommonCallback<Void>() {
                    @Override
                    public void callback(Void aVoid) {
                        // The third callback stops the pull-to-refresh indicator; the success
                        // callback above never does this itself.
                        refreshLayout.finishRefresh();
                    }
                });
    }

    @Override
    protected void buildAdapterView(ViewHolder holder, final TreatmentBean treatmentBean, int position) {
        holder.setText(R.id.hospital_name, treatmentBean.hospital_name);
        holder.setText(R.id.treatment_zhusu, treatmentBean.trmtchief_zhusu);
        holder.setText(R.id.treatment_date, DateFormatUtils.formatDate(treatmentBean.trmtchief_date));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PatientTreatmentDetailActivity.class);
                // The record travels as a Serializable extra under the key that
                // PatientTreatmentDetailActivity reads back in build.
                intent.putExtra(PatientTreatmentDetailActivity.P_PATIENT_TREATMENT, treatmentBean);
                startActivity(intent);
                // The click is reported to Sensors Data tracking after the detail screen is
                // started.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected int getAdapterLayout() {
        return R.layout.adapter_patient_treatment;
    }
}
