/*
 * Asks whether the patient currently takes any medicines and collects a list of medicine entries
 * for an inquiry. The title and prefilled data depend on the inquiry type and event type in
 * CurrentDoctorInfoHolder: remote-program submit and edit read a JSON list from SpTools, the
 * others read the fragment's local data store. Choosing yes may fetch the last medicines once and
 * offer to append them, and the add button opens InquiryAddMedicineFragment for a result that is
 * checked for duplicates by name. The next button saves the list to both stores as JSON, then edit
 * mode finishes the activity and the other modes start the allergy step.
 */
package com.torvitor.gardaza.component.inquiry.submit;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.base_common.utils.SpTools;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.network.Callback;
import com.torvitor.pinscomponentremoteprogram.section.data.AppointmentDoctorTimeListBean;
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorInfoHolder;
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.AppointEventType;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportFragment;
import com.torvitor.gardaza.component.remoteProgram.business.EventFinish;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.torvitor.utils.JsonTools;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class InquirySubmit1Fragment extends BaseSupportFragment {
    private static final String DOCTOR_TIME_LIST_BEAN = "AppointmentDoctorTimeListBean";
    private static final String DOCTOR_LIST_BEAN = "AppointmentDoctorListBean";
    private static final String DOCTOR_LIST_NOTE = "AppointmentDoctorNote";
    @BindView(R.id.radio1)
    RadioButton radio1;
    @BindView(R.id.radio2)
    RadioButton radio2;
    @BindView(R.id.radio_group)
    RadioGroup radioGroup;
    @BindView(R.id.add_layout)
    LinearLayout addLayout;
    @BindView(com.torvitor.lifecommon.R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.add_btn)
    TextView addBtn;
    @BindView(R.id.button)
    Button button;
    /**
     * Backing list for the adapter, which reads this field on every call, so the list replaced in
     * showInfo is what gets displayed.
     */
    protected ArrayList<String> dataList = new ArrayList<>(10);
    private AppointmentDoctorTimeListBean bean;
    /**
     * Also set before showSpToolsInfo checks the yes button, so a restored list never triggers the
     * last-medicine fetch.
     */
    private boolean firstClickYes = false;   //表示操作过，第一次添加获取上次用药。如果添加过，就不进行获取。
    /**
     * Set when local data restores a non-empty list; it blocks the last-medicine fetch the same
     * way as firstClickYes.
     */
    private boolean hasAdded = false;
    /**
     * Static and weak, so finishRefActivity can close the hosting activity from elsewhere without
     * keeping it alive after it ends.
     */
    private static WeakReference<FragmentActivity> mActivityRef;


    @Override
    protected void build() {
        // 501：图文问诊，502：视频问诊，503：远程程控
        if (CurrentDoctorInfoHolder.INSTANCE.getInquiryType() == 501) {
            setTitle("图文问诊");
        } else if (CurrentDoctorInfoHolder.INSTANCE.getInquiryType() == 502) {
            setTitle("视频问诊");

        } else {
            setTitle("远程程控");

        }

        mActivityRef = new WeakReference<>(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);


        // The listener is set before the prefill below, so the setChecked calls in showInfo and
        // showSpToolsInfo run it; both set their flags first so no fetch starts.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio1) {
                    UiUtils.show(recyclerView);
                    UiUtils.show(addLayout);
                    // Remote-program mode never fetches last medicines; it tracks the click here
                    // and returns, skipping the tracking call at the end.
                    if (CurrentDoctorInfoHolder.INSTANCE.getInquiryType() == 503) {
                        SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
                        return;
                    }
                    // The flag is set before the request, so toggling yes again never refetches,
                    // even when the first request fails.
                    if (!firstClickYes && !hasAdded) {
                        firstClickYes = true;
                        ant.run(apiService.getLastMedicines(userId),
                                new Callback<String>() {
                                    @Override
                                    public void onSuccess(String s) {
                                        // The response body is a JSON array of strings; an empty
                                        // array shows no prompt.
                                        List<String> list = JsonTools.fromJsonToList(s, String.class);
                                        // Accepting the prompt appends the last medicines to
                                        // the current entries.
                                        if (!list.isEmpty()) {
                                            AlertDialog dialog = AlertDialog.showDialog(
                                                    context,
                                                    getString(R.string.use_medicine_record),
                                                    () -> {
                                                        dataList.addAll(list);
                                                        adapter.notifyDataSetChanged();
                                                        return true;
                                                    },
                                                    true
                                            );

                                            dialog.setOkLabel(getString(R.string.use));
                                            dialog.setCancelBtnLabel(getString(R.string.not_use));

                                            dialog.setOnCancelListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                                }
                                            });
                                        }
                                    }
                                });
                    }
                } else if (checkedId == R.id.radio2) {
                    // INVISIBLE keeps the list's layout space while hiding its entries.
                    recyclerView.setVisibility(View.INVISIBLE);
                    UiUtils.hide(addLayout);
                }
                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
            }
        });
        if (CurrentDoctorInfoHolder.INSTANCE.getInquiryType() == 503
                && CurrentDoctorInfoHolder.INSTANCE.getEventType() == AppointEventType.SUBMIT_REMOTE_INFO) {
            showSpToolsInfo();
            button.setText("下一步");
        } else if (CurrentDoctorInfoHolder.INSTANCE.getInquiryType() == 503
                && CurrentDoctorInfoHolder.INSTANCE.getEventType() == AppointEventType.EDIT_REMOTE_INFO) {
            showSpToolsInfo();
            button.setText("保存");
        } else {
            showInfo();
            button.setText("下一步");
        }

        EventBus.getDefault().register(this);


    }

    @Subscribe
    public void onEvent(EventFinish finish) {
        // Any EventFinish posted with true closes the hosting activity; registration happens at
        // the end of build.
        if (finish.getFinish()) {
            finishActivity();
        }
    }

    /**
     * 显示本地保存的用药信息
     */
    public void showInfo() {
        // A stored list whose text form is short counts as no medicines, for example an empty list
        // prints as "[]", length 2, and checks no; a null value checks neither button.
        if (getLocalData("medicines") != null) {
            if (getLocalData("medicines").toString().isEmpty() || getLocalData("medicines").toString().length() <= 3) {
                radio2.setChecked(true);
            } else {
                hasAdded = true;
                radio1.setChecked(true);
                // Replaces the field with the stored list object, cast on the assumption that it
                // was saved as an ArrayList of strings.
                dataList = (ArrayList<String>) getLocalData("medicines");
            }
        }
    }

    private void showSpToolsInfo() {
        String listJson = SpTools.getString("medicines");
        // With nothing saved, neither button is checked, and clickNextStep later asks the user to
        // choose.
        if (listJson == null || listJson.isEmpty()) {
            return;
        }
        // Cleared first so the entries are not duplicated onto any already in the list.
        dataList.clear();
        List<String> list = JsonTools.fromJsonToList(listJson, String.class);

        if (!list.isEmpty()) {
            dataList.addAll(list);
            firstClickYes = true;
            radio1.setChecked(true);
            radio2.setChecked(false);
            UiUtils.show(recyclerView);
            UiUtils.show(addLayout);
        } else {
            radio1.setChecked(false);
            radio2.setChecked(true);
            recyclerView.setVisibility(View.INVISIBLE);
            UiUtils.hide(addLayout);
        }

    }

    @OnClick({R.id.button})
    protected void clickNextStep() {
        // A yes answer needs at least one entry, and one of the two answers must be chosen before
        // anything is saved.
        if (radio1.isChecked() && dataList.isEmpty()) {
            showAlert("请添加当前服药信息");
            return;
        } else if (!radio2.isChecked() && !radio1.isChecked()) {
            showAlert("请选择当前是否有正在使用的药物");
            return;
        }
        //远程程控-修改操作，逻辑处理
        if (CurrentDoctorInfoHolder.INSTANCE.getInquiryType() == 503
                && CurrentDoctorInfoHolder.INSTANCE.getEventType() == AppointEventType.EDIT_REMOTE_INFO) {
            // In edit mode a no answer empties the list, both stores are updated, and the activity
            // closes without going on to the allergy step.
            if (radio2.isChecked()) {
                dataList.clear();
            }
            setLocalData("medicines", dataList);
            SpTools.saveProp("medicines", JsonTools.toString(dataList));
            getActivity().finish();
            return;
        }

        // Outside editing, choosing "no" empties the list before it is saved.
        if (radio1.isChecked()) {
            // Both stores get the same list: the fragment's local data holds the list object,
            // SpTools holds its JSON text.
            setLocalData("medicines", dataList);
            SpTools.saveProp("medicines", JsonTools.toString(dataList));
        } else if (radio2.isChecked()) {
            dataList.clear();
            adapter.notifyDataSetChanged();
            setLocalData("medicines", dataList);
            SpTools.saveProp("medicines", JsonTools.toString(dataList));
        }
        // Both answers lead to the allergy step once the list is saved.
        InquirySubmitAllergyFragment fragment = new InquirySubmitAllergyFragment();
        start(fragment);
    }

    @OnClick({R.id.add_btn})
    protected void clickAdd() {
        // Request code 1 matches REQUEST_CODE, which onFragmentResult handles.
        startForResult(new InquiryAddMedicineFragment(), 1);
    }

    public static final int REQUEST_CODE = 1;

    //添加药物之后，回到该界面
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);

        // 在此接收返回的数据
        if (resultCode != RESULT_OK) {
            // A cancelled or failed add leaves the list unchanged.
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE:
                String value = data.getString("result");
                // The name is the text up to and including the first full-width comma, for example
                // "A，10mg" gives "A，".
                String name = value.substring(0, value.indexOf('，') + 1);
                // 处理返回的数据
                for (String str : dataList) {
                    // An entry starting with the same name is a duplicate; the new value is
                    // dropped with a toast.
                    if (str.startsWith(name)) {
                        showToast("请勿重复添加相同药品");
                        return;
                    }
                }
                dataList.add(value);
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each row shows one entry of dataList and a delete button that asks for confirmation first.
     */
    public RecyclerView.Adapter adapter = new RecyclerView.Adapter<ViewHolder>() {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.adapter_inquiry_submit_medicine, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.setText(com.lihang.R.id.text, dataList.get(position));
            holder.get(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.showDialog(context, "确定删除吗？", new AlertDialog.OnOkListener() {
                        @Override
                        public boolean callback() {
                            // Removes the index captured at bind time; notifyDataSetChanged
                            // rebinds every row, so the captured positions are refreshed after
                            // each removal.
                            dataList.remove(position);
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
            return dataList.size();
        }
    };

    public static void finishRefActivity() {
        // Finishes the activity recorded by the last build only while it is still reachable.
        if (mActivityRef != null && mActivityRef.get() != null) {
            mActivityRef.get().finish();
        }
    }


    @Override
    protected int getLayoutId() {
        // Layout holding the two answers, the medicine list, the add button and the next button.
        return R.layout.activity_inquiry_submit1;
    }
}
