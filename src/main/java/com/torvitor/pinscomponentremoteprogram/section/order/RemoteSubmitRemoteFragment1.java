/*
 * A medicine-history step of a remote consultation form: the user says whether they take medicines
 * and builds a list of up to ten text entries. When the view is created it binds the views and
 * restores any earlier answer, either from SpTools (inquiry type 503) or from local data, then
 * wires the radio group and the two buttons. New entries come back from
 * RemoteModuleAddMedicineFragment through onFragmentResult and are appended to dataList, which the
 * adapter reads directly. The next button validates the choice, stores the list under "medicines"
 * in both local data and SpTools, then either finishes the host activity when editing or opens
 * RemoteSubmitAllergyFragment.
 */
package com.torvitor.pinscomponentremoteprogram.section.order;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.base_common.utils.JsonTools;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.base_common.view.AlertDialog;
import com.torvitor.base_net.network.Callback;
import com.torvitor.base_ui.utils.UiUtilsKt;
import com.torvitor.pinscomponentremoteprogram.base.BaseSupportFragment;
import com.torvitor.pinscomponentremoteprogram.network.RemoteApiServe;
import com.torvitor.pinscomponentremoteprogram.network.RemoteRetrofitTools;
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteContext;
import com.torvitor.pinscomponentremoteprogram.section.data.AppointmentDoctorTimeListBean;
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorInfoHolder;
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorRemoteInfo;
import com.torvitor.pinscomponentremoteprogram.section.data.EventFinish;
import com.torvitor.pinscomponentremoteprogram.section.data.RemoteReserveDoctorBean;
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.AppointEventType;
import com.torvitor.pinscomponentremoteprogram.utils.ComponentUtils;
import com.torvitor.pinscomponentremoteprogram.utils.RemoteUtilsKt;
import com.torvitor.pinscomponentremoteprogram.view.recycleView.ViewHolder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RemoteSubmitRemoteFragment1 extends BaseSupportFragment {

    /**
     * Passed to startForResult in clickAdd and matched again in onFragmentResult.
     */
    public static final int REQUEST_CODE = 1;
    private static final String DOCTOR_LIST_BEAN = "AppointmentDoctorListBean";
    private static final String DOCTOR_TIME_LIST_BEAN = "AppointmentDoctorTimeListBean";
    RadioButton radio1;
    RadioButton radio2;
    RadioGroup radioGroup;
    LinearLayout addLayout;
    TextView addBtn;
    RecyclerView recyclerView;
    TextView button;
    private AppointmentDoctorTimeListBean bean;
    private RemoteReserveDoctorBean listBean;
    /**
     * Backing list of the adapter, which reads this field on every bind and count, so reassigning
     * it in showInfo still shows the new list after a refresh.
     */
    protected ArrayList<String> dataList = new ArrayList<>(10);
    private static final String DOCTOR_LIST_NOTE = "AppointmentDoctorNote";
    String note;
    /**
     * Becomes true once the last-medicines lookup starts or a stored list is restored, so the
     * server is asked at most once per fragment instance.
     */
    private boolean firstClickYes = false;
    /**
     * Set by showInfo when a non-empty stored list was restored, which suppresses the offer of
     * last-used medicines.
     */
    private boolean hasAdded = false;
    RemoteApiServe apiService = RemoteRetrofitTools.createApi(RemoteApiServe.class);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inquiry_submit1_new;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        radio1 = view.findViewById(R.id.radio_1);
        radio2 = view.findViewById(R.id.radio_2);
        radioGroup = view.findViewById(R.id.radioGroup);
        addLayout = view.findViewById(R.id.add_layout);
        addBtn = view.findViewById(R.id.add_btn);
        recyclerView = view.findViewById(R.id.recycler_view);
        button = view.findViewById(R.id.button);
        initView();
        click();
        // Type 503 restores the list from SpTools; when editing, the button reads "save" because
        // clickNextStep then finishes instead of moving on.
        if (CurrentDoctorInfoHolder.INSTANCE.getInquiryType() == 503 && CurrentDoctorInfoHolder.INSTANCE.getEventType() == AppointEventType.SUBMIT_REMOTE_INFO) {
            showSpToolsInfo();
            button.setText(getString(R.string.next_step));
        } else if (CurrentDoctorInfoHolder.INSTANCE.getInquiryType() == 503 && CurrentDoctorInfoHolder.INSTANCE.getEventType() == AppointEventType.EDIT_REMOTE_INFO) {
            showSpToolsInfo();
            button.setText(getString(R.string.save));
        } else {
            showInfo();
            button.setText(getString(R.string.next_step));
        }
    }

    private void click() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // "Yes" shows the list and the add row. Type 503 returns early, so it calls the
                // tracker here because the call at the end of the method is skipped.
                if (checkedId == R.id.radio_1) {
                    UiUtilsKt.show(recyclerView);
                    UiUtilsKt.show(addLayout);
                    if (CurrentDoctorInfoHolder.INSTANCE.getInquiryType() == 503) {
                        SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
                        return;
                    }
                    // The previous medicines are offered only on the first "yes" and only if no
                    // stored list was restored.
                    if (!firstClickYes && !hasAdded) {
                        // 获取上次的用药记录
                        firstClickYes = true;
                        ant.run(apiService.getLastMedicines(RemoteUtilsKt.getUserId()), new Callback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                List<String> lastList = JsonTools.fromJsonToList(s, String.class);
                                // The last medicines join the list only if the user accepts the
                                // dialog.
                                if (!lastList.isEmpty()) {

                                    AlertDialog dialog = AlertDialog.showDialog(context, getString(R.string.use_medicine_record), () -> {
                                        dataList.addAll(lastList);
                                        adapter.notifyDataSetChanged();
                                        return true;
                                    }, true);

                                    dialog.setOkLabel(getString(R.string.use));
                                    dialog.setCancelBtnLabel(getString(R.string.not_use));
                                    // Declining only records the click; dataList is left as it
                                    // was.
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

                } else if (checkedId == R.id.radio_2) {
                    // Choosing "no" hides the list but keeps its entries; clickNextStep clears
                    // them only when the step is saved.
                    recyclerView.setVisibility(View.INVISIBLE);
                    UiUtilsKt.hide(addLayout);
                }
                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
            }
        });

        addBtn.setOnClickListener(v -> {
            clickAdd();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        button.setOnClickListener(v -> {
            clickNextStep();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Reads the JSON array that clickNextStep saved. A missing or empty string changes nothing, a
     * non-empty array selects "yes", and an empty array, for example "[]", selects "no". Once
     * click() has run, checking a radio here fires the group listener.
     */
    private void showSpToolsInfo() {
        String jsonStr = SpTools.getString("medicines");
        if (jsonStr == null || jsonStr.isEmpty()) return;
        // Clearing first keeps repeated calls, from initView and then onViewCreated, from adding
        // the stored entries twice.
        dataList.clear();
        List<String> lastList = JsonTools.fromJsonToList(jsonStr, String.class);
        if (!lastList.isEmpty()) {
            dataList.addAll(lastList);
            firstClickYes = true;
            radio1.setChecked(true);
            radio2.setChecked(false);
            UiUtilsKt.show(recyclerView);
            UiUtilsKt.show(addLayout);
        } else {
            radio1.setChecked(false);
            radio2.setChecked(true);
            recyclerView.setVisibility(View.INVISIBLE);
            UiUtilsKt.hide(addLayout);
        }

    }

    private void initView() {
        // Static weak reference to the host activity, so finishRefActivity can close it from
        // elsewhere without keeping it alive.
        mActivityRef = new WeakReference<>(getActivity());

        // Booking data is read from the CurrentDoctorRemoteInfo singleton when the view is set up.
        bean = CurrentDoctorRemoteInfo.INSTANCE.getAppointmentTimeList();
        listBean = CurrentDoctorRemoteInfo.INSTANCE.getReserveDoctorBean();
        note = CurrentDoctorRemoteInfo.INSTANCE.getNote();

        setTitleTv(getString(R.string.remote_program));

        if (RemoteContext.Companion.getShare().getAppName().equals("app_remote_program")) {
            button.setText(R.string.submit);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        if (CurrentDoctorInfoHolder.INSTANCE.getInquiryType() == 503 && CurrentDoctorInfoHolder.INSTANCE.getEventType() == AppointEventType.SUBMIT_REMOTE_INFO) {
            showSpToolsInfo();
            button.setText(getString(R.string.next_step));
        } else if (CurrentDoctorInfoHolder.INSTANCE.getInquiryType() == 503 && CurrentDoctorInfoHolder.INSTANCE.getEventType() == AppointEventType.EDIT_REMOTE_INFO) {
            showSpToolsInfo();
            button.setText(getString(R.string.save));
        } else {
            showInfo();
            button.setText(getString(R.string.next_step));
        }

        showInfo();
        // Registers this fragment so onEvent receives EventFinish posts.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(EventFinish eventFinish) {
        // Only an event whose finish flag is true closes the host activity.
        if (eventFinish.getFinish()) {
            finishActivity();
        }
    }

    /**
     * A null stored value leaves both radios as they are. Otherwise the test uses the value's
     * string form: an empty list prints as "[]", which is two characters, so it selects "no",
     * while a longer form selects "yes" and becomes dataList.
     */
    public void showInfo() {

        if (getLocalData("medicines") != null) {
            if (!getLocalData("medicines").toString().isEmpty() && getLocalData("medicines").toString().length() > 3) {
                hasAdded = true;
                radio1.setChecked(true);
                dataList = (ArrayList<String>) getLocalData("medicines");
            } else {
                radio2.setChecked(true);
            }
        }
    }

    protected void clickNextStep() {
        // "Yes" with an empty list is rejected first, then having neither option chosen is
        // rejected.
        if (radio1.isChecked() && dataList.isEmpty()) {
            showAlert(getString(R.string.add_medicine_info));
            return;
        }
        if (!radio2.isChecked() && !radio1.isChecked()) {
            showAlert(getString(R.string.select_user_medicine));
            return;
        }
        // When editing under type 503, a "no" answer empties the list so an empty array is stored,
        // and the activity then closes.
        if (CurrentDoctorInfoHolder.INSTANCE.getInquiryType() == 503 && CurrentDoctorInfoHolder.INSTANCE.getEventType() == AppointEventType.EDIT_REMOTE_INFO) {
            if (radio2.isChecked()) {
                dataList.clear();
            }
            setLocalData("medicines", dataList);
            SpTools.saveProp("medicines", JsonTools.toString(dataList));

            getActivity().finish();
        } else {
            // In all other flows the list is stored the same way and the allergy step opens.
            if (radio1.isChecked()) {
                setLocalData("medicines", dataList);
                SpTools.saveProp("medicines", JsonTools.toString(dataList));

            } else if (radio2.isChecked()) {
                dataList.clear();
                setLocalData("medicines", dataList);
                SpTools.saveProp("medicines", JsonTools.toString(dataList));
            }
            ComponentUtils.openFragmentOnLogin(context, RemoteSubmitAllergyFragment.class);
        }
    }

    protected void clickAdd() {

        // The list is capped at ten entries; at the cap, a dialog appears instead of the add
        // screen.
        if (dataList.size() >= 10) {
            AlertDialog.showDialog(context, getString(R.string.most_10_pieces));
            return;
        }

        startForResult(new RemoteModuleAddMedicineFragment(), REQUEST_CODE);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancel, is ignored.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_CODE:
                String result = data.getString("result");
                // 药品名称到全角逗号为止，用于判断是否重复添加
                String head = result.substring(0, result.indexOf('，') + 1);
                for (String item : dataList) {
                    if (item.startsWith(head)) {
                        showToast(getString(R.string.cannot_add_same_medicine));
                        return;
                    }
                }
                dataList.add(result);

                adapter.notifyDataSetChanged();
                break;
        }
    }


    /**
     * Static so the static finishRefActivity can reach it; each run of initView overwrites it with
     * the current activity.
     */
    private static WeakReference<FragmentActivity> mActivityRef = null;

    public static void finishRefActivity() {
        if (mActivityRef != null && mActivityRef.get() != null) {
            mActivityRef.get().finish();
        }
    }

    public RecyclerView.Adapter adapter = new RecyclerView.Adapter<ViewHolder>() {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.adapter_inquiry_submit_medicine, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            String item = dataList.get(position);
            holder.setText(R.id.text, item);
            // The delete handler captures the bind position; the full notifyDataSetChanged after a
            // removal rebinds every row, so the remaining positions are refreshed.
            holder.get(R.id.delete_btn).setOnClickListener(v -> {
                AlertDialog.showDialog(context, getString(R.string.confirm_delete), () -> {
                    // This removes the entry at that index, not by matching its text.
                    dataList.remove(position);
                    adapter.notifyDataSetChanged();
                    return true;
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    };

    @Override
    protected void build() {

    }
}
