/*
 * Runs the first step of a video inquiry, where the user says whether the patient is taking
 * medicine now and, if so, builds a list of medicine entries. Choosing Yes shows the list and the
 * add button, and once per visit with no saved list it offers to reuse the last medicines fetched
 * from the server; choosing No hides them. Entries arrive from InquiryAddMedicineFragment through
 * onFragmentResult, are shown by the adapter and can be deleted after confirmation. On next,
 * dataList is stored under the local key "medicines", which showInfo reads back to restore the
 * choice when the screen is built again.
 */
package com.torvitor.gardaza.component.videoInquiry.submit;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.common.view.AlertDialog;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportFragment;
import com.torvitor.gardaza.component.inquiry.submit.InquiryAddMedicineFragment;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.torvitor.utils.JsonTools;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 问诊提交-1 现病服药情况
 */

public class VideoSubmit1Fragment extends BaseSupportFragment {
    @BindView(R.id.add_btn)
    TextView addBtn;
    @BindView(R.id.radio_1)
    RadioButton radio1;
    @BindView(R.id.radio_2)
    RadioButton radio2;
    @BindView(R.id.radio_group)
    RadioGroup radioGroup;
    @BindView(R.id.add_layout)
    LinearLayout addLayout;
    @BindView(R.id.button)
    Button button;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    /**
     * Backing list for the adapter; showInfo may replace it with the saved list, and the adapter
     * reads this field each time, so it shows whichever list is current.
     */
    protected ArrayList<String> dataList = new ArrayList<>(10);

    /**
     * Passed to startForResult and matched in onFragmentResult to pick out results from the
     * add-medicine screen.
     */
    public static final int REQUEST_CODE = 1;//请求码

    private boolean firstClickYes = false;//标记是否第一次点击yes
    private boolean hasAdded = false;//标记是否已有保存的服药数据
    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_submit_1;
    }

    @Override
    protected void build() {
        setTitle("视频问诊");
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new RecycleViewDivider(
                context, 3));
        recyclerView.setAdapter(adapter);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.radio_1://点YES
                        UiUtils.show(recyclerView);//展示添加布局
                        UiUtils.show(addLayout);//展示添加布局
                        // Both flags must be false, so the fetch runs at most once per fragment
                        // instance and never after showInfo restored a saved list. showInfo sets
                        // hasAdded before checking Yes, so the callback it triggers skips the
                        // fetch.
                        if (!firstClickYes && !hasAdded) {
                            firstClickYes = true;
                            ant.run(apiService.getLastMedicines(userId), new Callback<String>() {
                                @Override
                                public void onSuccess(String s) {
                                    List<String> medicines = JsonTools.fromJsonToList(s, String.class);
                                    // An empty reply shows no dialog; accepting appends the
                                    // fetched medicines to the entries already in the list rather
                                    // than replacing them.
                                    if (!medicines.isEmpty()) {
                                        AlertDialog dialog = AlertDialog.showDialog(context,
                                                getString(R.string.use_medicine_record), () -> {
                                                    dataList.addAll(medicines);
                                                    adapter.notifyDataSetChanged();
                                                    return true;
                                                }, true);
                                        dialog.setOkLabel(getString(R.string.use));
                                        dialog.setCancelBtnLabel(getString(R.string.not_use));
                                        dialog.setOnCancelListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                                            }
                                        });
                                    }
                                }
                            });
                        }
                        break;
                    case R.id.radio_2://点NO
                        // INVISIBLE hides the list but keeps its space in the layout.
                        recyclerView.setVisibility(View.INVISIBLE);//隐藏RecyclerView
                        UiUtils.hide(addLayout);//隐藏添加布局
                        break;
                }
                SensorsDataAutoTrackHelper.trackRadioGroup(radioGroup, id);
            }
        });
        // Runs after the listener is attached, so checking a radio button here also goes through
        // onCheckedChanged.
        showInfo();//展示数据
    }

    public void showInfo(){
        if(getLocalData("medicines")!=null){
            // The saved value is the list stored by clickNextStep, so its string form is tested.
            // An empty list prints as "[]", length 2, and any form of three characters or fewer
            // selects No.
            if (getLocalData("medicines").toString().isEmpty()||getLocalData("medicines").toString().length()<=3){
                radio2.setChecked(true);
            }else {
                hasAdded = true;
                radio1.setChecked(true);
                dataList=(ArrayList<String>)getLocalData("medicines");}
        }
    }

    @OnClick(R.id.button)
    protected void clickNextStep() {
        // Yes with an empty list is rejected first, then a missing choice; only after both checks
        // pass is anything stored.
        if(radio1.isChecked()){
            if(dataList.isEmpty()){
                showAlert("请添加当前服药信息");
                return;
            }
        }
        if (!radio2.isChecked() && !radio1.isChecked()) {
            showAlert("请选择当前是否有正在使用的药物");
            return;
        }
        if (radio1.isChecked()) {
            setLocalData("medicines", dataList);//保存数据
        } else if (radio2.isChecked()) {
            // Choosing No stores an empty list, which showInfo later reads back as "[]" and turns
            // into a No selection.
            dataList.clear();
            setLocalData("medicines", dataList);
        }
        start(new VideoSubmit2Fragment());
    }

    @OnClick(R.id.add_btn)
    protected void clickAdd() {
        startForResult(new InquiryAddMedicineFragment(), REQUEST_CODE);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Cancelled results are ignored and leave the list unchanged.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_CODE:
                String newItem = data.getString("result");
                // The prefix runs up to and including the first full-width comma; for example,
                // "A，2 tablets" gives "A，". Any existing entry that starts with it counts as the
                // same medicine, and the new one is rejected.
                String prefix = newItem.substring(0, newItem.indexOf('，') + 1);
                for (String item : dataList) {
                    if (item.startsWith(prefix)) {
                        showToast("请勿重复添加相同药品");
                        return;
                    }
                }
                dataList.add(newItem);
                adapter.notifyDataSetChanged();
        }
    }

    //RecyclerView适配
    public RecyclerView.Adapter adapter = new RecyclerView.Adapter<ViewHolder>() {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = layoutInflater.inflate(R.layout.adapter_inquiry_submit_medicine, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            viewHolder.setText(R.id.text, dataList.get(i));
            viewHolder.get(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row's delete button asks for confirmation, then removes the entry at
                    // the position this row was bound with and refreshes the whole list.
                    AlertDialog.showDialog(context, "确定删除吗？", new AlertDialog.OnOkListener() {
                        @Override
                        public boolean callback() {
                            dataList.remove(i);
                            adapter.notifyDataSetChanged();
                            return true;
                        }
                    });
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count follows dataList directly, so every add, remove or replacement shows
            // up after notifyDataSetChanged.
            return dataList.size();
        }
    };
}
