/*
 * Lists the current user's prescriptions ten at a time with pull-to-refresh and load-more, and
 * opens the detail screen when a row is tapped. A refresh sends no date and replaces the list.
 * Load-more sends the createdate of the last row as createDate and appends what comes back. After
 * a refresh, or after any page that is not empty, either the list or an empty placeholder is
 * shown, depending on whether the adapter holds rows.
 */
package com.torvitor.gardaza.component.prescription;

import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.torvitor.base.recyclerview.BaseRecyclerAdapter;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.prescription.viewmodel.PrescriptionDataBinder;
import com.torvitor.gardaza.component.prescription.viewmodel.PrescriptionListBean;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.ChickenRibsUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.Date;
import java.util.List;

public class PrescriptionRecordActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recyclerview;
    }

    @BindView(R.id.rvList)
    RecyclerView rvPrescription;
    @BindView(R.id.emptyText)
    TextView emptyText;
    @BindView(R.id.emptyBg)
    RelativeLayout emptyBg;
    @BindView(R.id.refresh_layout)
    SmartRefreshLayout refreshLayout;

    /**
     * Holds the rows across pages, and load-more reads its last item to build the next request.
     */
    BaseRecyclerAdapter<PrescriptionListBean> adapter;

    @Override
    protected void build() {
        setTitle(R.string.prescription_record);

        // A tapped row opens the detail screen by that row's id.
        PrescriptionDataBinder binder = new PrescriptionDataBinder();
        binder.setOnItemClickListener((o, position) -> {
            openDetail(o);
        });
        adapter = new BaseRecyclerAdapter<>(binder);
        rvPrescription.setLayoutManager(new LinearLayoutManager(this));
        rvPrescription.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(refreshLayout -> {
            refreshData();
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            LoadMoreData();
        });
        emptyText.setText("暂无处方记录");
        refreshData();
    }



    private void refreshData() {
        getData(null, true);
    }

    /**
     * With an empty list the date stays null, so load-more sends the same request as a refresh,
     * and the result is appended instead of replacing the list.
     */
    private void LoadMoreData() {
        Date date = null;
        PrescriptionListBean lastBean = ChickenRibsUtils.getLast(adapter.getDataList());
        if (lastBean != null) {
            date = lastBean.getCreatedate();
        }
        getData(date, false);
    }

    /**
     * Each request asks for size 10 rows for the current user, using the given date as the
     * createDate cursor; the spinner is finished in onSuccess and again in onComplete.
     */
    public void getData(Date date, boolean isRefresh) {
        ParamMap paramMap = new ParamMap()
                .addParam("size",10)
                .addParam("createDate", date)
                .addParam("patient_id", UserUtils.getUserId());

        ant.run(
                apiService.getPrescriptionList(paramMap),
                new Callback<List<PrescriptionListBean>>() {
                @Override
                public void onSuccess(List<PrescriptionListBean> data) {
                    if (isRefresh) {
                        adapter.setDataList(data);
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                        // An empty page leaves the adapter untouched and skips the empty-state
                        // check, and only a toast is shown.
                        if (ChickenRibsUtils.isListEmpty(data)) {
                            UiUtils.showToast(PrescriptionRecordActivity.this, "暂无更多数据");
                            return;
                        }
                        adapter.addDataList(data);
                    }

                    adapter.notifyDataSetChanged();
                    showHideEmpty();
                }

                @Override
                public void onComplete() {
                    if (isRefresh) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }
            });
    }

    /**
     * Chooses between the list and the placeholder from the adapter's current rows, so it must run
     * after the data has changed.
     */
    private void showHideEmpty() {
        if (ChickenRibsUtils.isListEmpty(adapter.getDataList())) {
            UiUtils.hide(rvPrescription);
            UiUtils.show(emptyBg);
        } else {
            UiUtils.show(rvPrescription);
            UiUtils.hide(emptyBg);
        }
    }

    private void openDetail(PrescriptionListBean bean) {
        PrescriptionDetailActivity.startActivity(this, bean.getId());
    }


}
