/*
 * Shows the current user's products in a pull-to-refresh list, loaded from the server by the type
 * from getType() and the user id. Each load replaces the contents of dataList, which the adapter
 * reads by position, then redraws every row. A row can open a product detail screen, open its
 * inspection records, or delete the product after confirmation, and a delete reloads the list. The
 * button runs a location permission check and, when it is granted, opens the remote check flow.
 * Subclasses can change the type and the row binding, and an EventPulserAdd event also reloads the
 * list.
 */
package com.torvitor.gardaza.component.device;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.common.view.AlertDialog;
import com.torvitor.network.Ant;
import com.torvitor.network.Callback;
import com.torvitor.network.HttpResponse;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseFragment;
import com.torvitor.gardaza.component.device.business.EventPulserAdd;
import com.torvitor.gardaza.component.device.business.MyProductBean;
import com.torvitor.gardaza.component.remoteDataECG.PlusDetailActivity;
import com.torvitor.gardaza.component.remoteDataECG.business.ProductDetailBean;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.ImageUtils;
import com.torvitor.gardaza.utils.PermissionUtils;
import com.torvitor.gardaza.utils.RemoteModuleUtils;
import com.torvitor.gardaza.utils.ThirdPartyUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.torvitor.utils.JsonTools;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.Subscribe;

public class PulserListFragment extends BaseFragment {
    @BindView(R.id.recyclerview)
    protected RecyclerView recyclerview;
    @BindView(R.id.refresh_layout)
    protected SmartRefreshLayout refreshLayout;
    @BindView(R.id.button)
    protected TextView button;
    @BindView(R.id.ll_empty)
    protected LinearLayout ll_empty;


    /**
     * Shared by loadData and the adapter. Loads clear and refill this same list instead of
     * replacing it, so the adapter's view of it stays current.
     */
    protected List<MyProductBean> dataList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recyclerview_button;
    }

    @Override
    protected void build() {
        recyclerview.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is a field initializer, so it already exists when build runs.
        recyclerview.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadData(true);
            }
        });
        // Loading more is turned off because loadData sends no paging parameters and always
        // fetches the whole list.
        refreshLayout.setEnableLoadMore(false);
        // The first load passes false because no refresh animation is running that would need
        // finishing.
        loadData(false);
        // onEvent reloads only after this registration, which comes after the views and the first
        // load are set up.
        ThirdPartyUtils.registerEvent(this);
    }

    @OnClick(R.id.button)
    protected void clickButton() {
        PermissionUtils permissionUtils = new PermissionUtils();
        // The listener is set before checkPermission so the result has somewhere to go. A denial
        // does nothing.
        permissionUtils.setListener(new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean aBoolean) {
                if (aBoolean) {
                    RemoteModuleUtils.Companion.toRemoteIpgCheck(context);
                }
                return null;
            }
        });
        permissionUtils.checkPermission(context, permissionUtils.LOCATION);
    }

    /**
     * refresh is true only for pull-to-refresh. Loads from build, deleteDevice and onEvent pass
     * false.
     */
    public void loadData(Boolean refresh) {

        ParamMap paramMap = newParam().addParam("type", getType())
                .addParam("user_id", userId);
        Ant.fly(context, pinsDevApiService.getMyProduct(paramMap), new Callback<List<MyProductBean>>() {
            @Override
            public void onSuccess(List<MyProductBean> data) {
                dataList.clear();
                dataList.addAll(data);
                // The empty view is used only for type 602. With the default 601, an empty result
                // still shows the list with no rows.
                if (getType() == 602) {
                    if (dataList.size() == 0) {
                        UiUtils.hide(refreshLayout);
                        UiUtils.hide(recyclerview);
                        UiUtils.show(ll_empty);
                    } else {
                        UiUtils.show(refreshLayout);
                        UiUtils.show(recyclerview);
                        UiUtils.hide(ll_empty);
                    }
                } else {
                    UiUtils.show(refreshLayout);
                    UiUtils.show(recyclerview);
                    UiUtils.hide(ll_empty);
                }
                // A full notify is used because the whole list may have changed.
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Only a pull-to-refresh load finishes the refresh indicator, using the refresh
                // flag captured from loadData.
                if (refresh) {
                    refreshLayout.finishRefresh();
                }
            }
        });


    }


    /**
     * Deletes by bean.id, then reloads the full list rather than removing the row locally. An
     * application error shows the server's message.
     */
    private void deleteDevice(MyProductBean bean) {
        Ant.fly(context, pinsDevApiService.deleteMyProduct(bean.id), new Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                loadData(false);
            }

            @Override
            public boolean onAppError(HttpResponse<Object> data) {
                showToast(data.message);
                return true;
            }
        });
    }

    /**
     * Rows come from dataList by position, and getItemCount follows its size.
     */
    protected RecyclerView.Adapter adapter = new RecyclerView.Adapter<ViewHolder>() {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.adapter_mypoduct_list, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            MyProductBean data = dataList.get(position);
            ImageUtils.displayRound15((ImageView) holder.get(R.id.imageview), data.icon_url, R.drawable.corner_9_f5f5f5);
            holder.setText(R.id.title, data.name);
            RelativeLayout mDetailRv = holder.get(R.id.mDetailRv);
            holder.setText(R.id.type, "产品型号：" + data.model);
            holder.setText(R.id.serial, "产品编号：" + data.serial);
            TextView tvDel = holder.get(R.id.delete_btn);
            //以下型号不显示详情
            if (data.model.contains("C701") || data.model.contains("C732") || data.model.contains("R801") || data.model.contains("R803") || data.model.contains("R805")) {
                mDetailRv.setVisibility(View.GONE);
            } else {
                mDetailRv.setVisibility(View.VISIBLE);
            }
            // The listener is set again on every bind so a recycled holder deletes the product it
            // now shows, not an earlier one.
            tvDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.showDialog(context, "删除该产品，确定吗？", new AlertDialog.OnOkListener() {
                        @Override
                        public boolean callback() {
                            // deleteDevice runs only when the dialog's OK is pressed.
                            deleteDevice(data);
                            return true;
                        }
                    });
                }
            });
            // Called last so an override can change views that were already set above.
            buildAdapterView(holder, data);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    };

    /**
     * The value is sent as the "type" request parameter and compared with 602 after a load.
     */
    protected int getType() {
        return 601;
    }

    @SuppressLint("SetTextI18n")
    protected void buildAdapterView(ViewHolder holder, MyProductBean data) {
        TextView text = holder.get(R.id.text);
        TextView holderText = holder.get(R.id.text2);
        UiUtils.hide(holderText);
        text.setText("检查记录");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recharge flag is carried along with the icon, model, name and serial.
                ProductDetailBean productDetailBean = new ProductDetailBean(data.icon_url, data.model, data.name, data.serial, data.recharge);
                Intent intent = new Intent(context, PlusDetailActivity.class);
                intent.putExtra("PLUS_DETAIL", JsonTools.toString(productDetailBean));
                startActivity(intent);
            }
        });
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetectionRecordActivity.startActivity(context, data.serial);
            }
        });
    }

    @Subscribe
    public void onEvent(EventPulserAdd event) {
        loadData(false);
    }
}
