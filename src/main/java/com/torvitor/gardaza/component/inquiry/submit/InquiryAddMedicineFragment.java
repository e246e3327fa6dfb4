/*
 * A form for one medicine the patient currently takes: a name chosen in MedicineListActivity, a
 * dose per time from one tag list and a daily frequency from another. On save it checks all three,
 * clears the stored draft and hands back one formatted line under P_RESULT through
 * setFragmentResult. Leaving with partial input offers to keep a draft in local data under the
 * add_medicine_* keys, and initView restores that draft on the next open. initData must fill the
 * option lists before initView wraps them in adapters.
 */
package com.torvitor.gardaza.component.inquiry.submit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.common.view.AlertDialog;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportFragment;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.view.flowlayout.StringTagAdapter;
import com.torvitor.gardaza.view.flowlayout.TagFlowLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 正在服用的药
 * Activity_InquirySubmit_Medicine
 */
public class InquiryAddMedicineFragment extends BaseSupportFragment {

    /**
     * Bundle key of the single formatted medicine line returned to the caller.
     */
    public static final String P_RESULT = "result";//RESULT

    @BindView(R.id.number_taglayout)
    TagFlowLayout numberTaglayout;
    @BindView(R.id.times_taglayout)
    TagFlowLayout timesTaglayout;
    @BindView(R.id.btn_save)
    Button button;

    @BindView(R.id.medicine_name_et)
    EditText medicineNameEt;//药名
    @BindView(R.id.howmuch_pertime)
    TextView howmuchPertimeTv;//一次用量
    /**
     * Fixed dose choices; numberList starts from these and may gain one extra entry restored from
     * a draft.
     */
    String[] numberArray = new String[]{"1/8", "1/4", "1/2", "3/4", "1", "1.25", "1.5", "2", "4"};
    private List<String> numberList = new ArrayList<>();
    String[] timesArray = new String[]{"每晚1次", "每天1次", "每天2次", "每天3次", "每天4次"};
    private List<String> timesList = new ArrayList<>();

    private String searchText;
    /**
     * Appended after the dose in the result and in the prompt; replaced by the unit the picker
     * returns or by a restored draft.
     */
    private String unit = "片";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inquiry_submit_medicine;
    }

    @Override
    public void build() {
        setTitle("正在服用的药物");
        // Must precede initView, whose adapters wrap numberList and timesList.
        initData();
        // The title-bar back button goes through the same draft prompt as the system back key.
        setTitleBack(v -> {
            onBackPressedSupport();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        initView();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Captures the name now so the dialog callback saves the text as it was when back was
        // pressed.
        searchText = medicineNameEt.getText().toString();
        // Nothing entered in any of the three inputs, so the screen closes without asking.
        if (numberTaglayout.isSelectNone() && timesTaglayout.isSelectNone()
                && TextUtils.isEmpty(searchText)) {//empty
            pop();
            UiUtils.hideInputMethod(context, getView());
        } else {//no empty
            // Saving writes the first selected tag of each layout and the name, or null for an
            // empty input so an older draft value is not kept.
            AlertDialog dialog = AlertDialog.showDialog(context, getString(R.string.save_record), () -> {
                if (!numberTaglayout.isSelectNone()) {
                    setLocalData("add_medicine_number", (Serializable) numberTaglayout.getSelectedList().get(0));
                } else {
                    setLocalData("add_medicine_number", null);
                }

                if (!timesTaglayout.isSelectNone()) {
                    setLocalData("add_medicine_time", (Serializable) timesTaglayout.getSelectedList().get(0));
                } else {
                    setLocalData("add_medicine_time", null);
                }

                if (!TextUtils.isEmpty(searchText)) {
                    setLocalData("add_medicine_search", searchText);
                } else {
                    setLocalData("add_medicine_search", null);
                }
                // The unit is stored even when it is still the default.
                setLocalData("add_medicine_unit", unit);
                pop();
                UiUtils.hideInputMethod(context, getView());
                return true;
            }, true);
            // Choosing not to save clears all the draft keys, so the next visit starts empty.
            dialog.setOnCancelListener((View.OnClickListener) v -> {//cancel
                setLocalData("add_medicine_number", null);
                setLocalData("add_medicine_time", null);
                setLocalData("add_medicine_search", null);
                setLocalData("add_medicine_unit", null);
                pop();
                UiUtils.hideInputMethod(context, getView());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            dialog.setOkLabel(getString(R.string.save));
            dialog.setCancelBtnLabel(getString(R.string.not_save));
        }
        // The back press is consumed in both branches; in the draft branch the screen closes only
        // from a dialog button.
        return true;
    }

    private void initView() {
        //药名
        String search = (String) getLocalData("add_medicine_search");
        if (search != null) {
            medicineNameEt.setText(search);
        }
        // A restored unit also rewrites the prompt, e.g. a saved unit 粒 shows 一次几粒？.
        String savedUnit = (String) getLocalData("add_medicine_unit");
        if (savedUnit != null) {
            unit = savedUnit;
            howmuchPertimeTv.setText("一次几" + unit + "？");
        }
        //一次几片
        String number = (String) getLocalData("add_medicine_number");
        if (number != null) {
            // A draft value missing from the options is appended so it can be shown selected;
            // indexOf then finds it, e.g. saved "1/2" preselects index 2.
            if (!numberList.contains(number)) numberList.add(number);
            Set<Integer> number_select = new TreeSet<>();
            number_select.add(numberList.indexOf(number));
            StringTagAdapter stringTagAdapter = new StringTagAdapter(numberList, true);
            numberTaglayout.setAdapter(stringTagAdapter);
            numberTaglayout.getAdapter().setSelectedList(number_select);
        } else {
            StringTagAdapter numberTagAdapter = new StringTagAdapter(numberList, true);
            numberTaglayout.setAdapter(numberTagAdapter);
        }

        //一天几次
        String time = (String) getLocalData("add_medicine_time");
        if (time != null) {
            // Same restore rule for the frequency list.
            if (!timesList.contains(time)) timesList.add(time);
            Set<Integer> time_select = new TreeSet<>();
            time_select.add(timesList.indexOf(time));
            StringTagAdapter stringTagAdapter = new StringTagAdapter(timesList, true);
            timesTaglayout.setAdapter(stringTagAdapter);
            timesTaglayout.getAdapter().setSelectedList(time_select);
        } else {
            StringTagAdapter timesTagAdapter = new StringTagAdapter(timesList, true);
            timesTaglayout.setAdapter(timesTagAdapter);
        }
    }

    @OnClick(R.id.btn_save)
    protected void clickButton() {
        searchText = medicineNameEt.getText().toString();
        // Checks run in order: name, dose, frequency; the first failure shows an alert and keeps
        // the screen open.
        if (TextUtils.isEmpty(searchText)) {
            showAlert("请选择药物名称");
            return;
        }
        if (numberTaglayout.isSelectNone()) {
            showAlert("请选择一次几片");
            return;
        }
        if (timesTaglayout.isSelectNone()) {
            showAlert("请选择每天吃几次");
            return;
        }
        // The draft keys are cleared before returning, so the next open starts empty.
        setLocalData("add_medicine_number", null);
        setLocalData("add_medicine_time", null);
        setLocalData("add_medicine_search", null);
        setLocalData("add_medicine_unit", null);
        String s1 = medicineNameEt.getText().toString();
        String s2 = (String) numberTaglayout.getSelectedObject();
        String s3 = (String) timesTaglayout.getSelectedObject();
        Bundle bundle = new Bundle();
        // E.g. name X, dose 1/2, unit 片 and 每天2次 give "X，一次1/2片，每天2次".
        bundle.putString(P_RESULT, s1 + "，一次" + s2 + unit + "，" + s3);
        setFragmentResult(Activity.RESULT_OK, bundle);
        pop();
    }

    @OnClick(R.id.medicine_name_et)
    protected void quiryList() {
        Intent intent = new Intent(context,MedicineListActivity.class);
        // Request code 1 is the one onActivityResult matches.
        startActivityForResult(intent,1);
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1:
                // A cancelled pick leaves all fields unchanged; on OK both the name and the unit
                // come from the returned extras.
                if(resultCode == Activity.RESULT_OK){
                    medicineNameEt.setText(data.getStringExtra("name"));
                    howmuchPertimeTv.setText("一次几" + data.getStringExtra("unit") + "？");
                    unit = data.getStringExtra("unit");
                    // Kept in step with the field so a later back press sees the picked name.
                    searchText = data.getStringExtra("name");

                }
                break;
        }

    }

    /**
     * Appends the fixed options without clearing the lists first, so each call adds another copy.
     */
    private void initData() {
        Collections.addAll(numberList, numberArray);
        Collections.addAll(timesList, timesArray);
    }

}
