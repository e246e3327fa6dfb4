/*
 * Collects a medicine name, a per-dose amount and a daily frequency, then hands them back to the
 * previous screen as one formatted string. The name and its unit come from a list activity opened
 * by tapping the name field, while the amount and frequency are picked in two tag layouts. Drafts
 * live under four add_medicine_* keys via setLocalData: initView restores them, leaving by back
 * writes or clears them, and a valid submit clears them. Views must be bound in onViewCreated
 * before initView and click run, and initView calls initData before restoring, so the lists are
 * filled first.
 */
package com.torvitor.pinscomponentremoteprogram.section.order;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.base_common.view.AlertDialog;
import com.torvitor.pinscomponentremoteprogram.base.BaseSupportFragment;
import com.torvitor.pinscomponentremoteprogram.utils.RemoteUtilsKt;
import com.torvitor.pinscomponentremoteprogram.view.flowlayout.StringTagAdapter;
import com.torvitor.pinscomponentremoteprogram.view.flowlayout.TagFlowRemoteLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class RemoteModuleAddMedicineFragment extends BaseSupportFragment {

    /**
     * Key under which clickButton puts the combined result string in the fragment result Bundle.
     */
    public static final String P_RESULT = "result";
    Button button;
    EditText medicineNameEt;
    TextView howmuchPertimeTv;
    TagFlowRemoteLayout numberTaglayout;
    TagFlowRemoteLayout timesTaglayout;

    /**
     * Preset per-dose amounts; initData copies them into numberList, which backs the amount tag
     * layout.
     */
    String[] numberArray = {"1/8", "1/4", "1/2", "3/4", "1", "1.25", "1.5", "2", "4"};
    /**
     * Filled in initData from string resources, because the labels need a Context.
     */
    String[] timesArray;
    /**
     * Starts as the piece resource in initData, then may be replaced by a restored draft or by the
     * list activity result; it is shown in the amount label and placed right after the amount in
     * the result.
     */
    private String unit;
    /**
     * Re-read from the name field before each use in back handling and submit, so it never lags
     * behind what was typed.
     */
    private String searchText;

    /**
     * Backing list for the amount tags; a restored draft amount that is not a preset is appended
     * here.
     */
    private List<String> numberList = new ArrayList<>();
    private List<String> timesList = new ArrayList<>();

    @Override
    public void build() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_remote_submit_medicine;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        numberTaglayout = view.findViewById(R.id.number_taglayout);
        timesTaglayout = view.findViewById(R.id.times_taglayout);
        button = view.findViewById(R.id.button);
        medicineNameEt = view.findViewById(R.id.medicine_name_et);
        howmuchPertimeTv = view.findViewById(R.id.howmuch_pertime);
        initView();
        click();
    }

    private void click() {
        medicineNameEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quiryList();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickButton();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public boolean onBackPressedSupport() {
        // With no name and neither layout selected, the screen just closes; otherwise a dialog
        // asks whether to keep the draft. True is always returned, so the back event is consumed
        // and leaving happens only through pop.
        searchText = medicineNameEt.getText().toString();
        if (numberTaglayout.isSelectNone() && timesTaglayout.isSelectNone() && TextUtils.isEmpty(searchText)) {
            pop();
            RemoteUtilsKt.hideInputMethod(context, getView());
        } else {
            AlertDialog dialog = AlertDialog.showDialog(context, getString(R.string.save_record), () -> {
                // Only the first selected tag is stored; a missing selection or empty name writes
                // null so an older draft value does not come back.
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
                // The unit is written even when it is still the default piece label.
                setLocalData("add_medicine_unit", unit);
                pop();
                RemoteUtilsKt.hideInputMethod(context, getView());
                return true;
            }, true);
            // Declining to save clears all the draft keys before leaving.
            dialog.setOnCancelListener((View.OnClickListener) view -> {
                setLocalData("add_medicine_number", null);
                setLocalData("add_medicine_time", null);
                setLocalData("add_medicine_search", null);
                setLocalData("add_medicine_unit", null);
                pop();
                RemoteUtilsKt.hideInputMethod(context, getView());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
            dialog.setOkLabel(getString(R.string.save));
            dialog.setCancelBtnLabel(getString(R.string.not_save));
        }
        return true;
    }

    /**
     * Restores the draft after initData has filled both lists, so contains and indexOf see the
     * presets. Example: a saved amount of "3" is not a preset, so it is appended at index 9 and
     * index 9 becomes the sole selection.
     */
    private void initView() {
        setTitleTv(context.getString(R.string.using_medecine));
        initData();
        setTitleBack(v -> {
            onBackPressedSupport();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        String totalMedSearch = (String) getLocalData("add_medicine_search");
        if (totalMedSearch != null) {
            medicineNameEt.setText(totalMedSearch);
        }
        String savedUnit = (String) getLocalData("add_medicine_unit");
        if (savedUnit != null) {
            unit = savedUnit;
            // The usage_frequency resource is a format string whose placeholder takes the unit.
            howmuchPertimeTv.setText(String.format(context.getResources().getString(R.string.usage_frequency), unit));
        }
        String numberString = (String) getLocalData("add_medicine_number");
        if (numberString != null) {
            //如果原先没有，就添加进去
            if (!this.numberList.contains(numberString)) {
                this.numberList.add(numberString);
            }
            Set<Integer> set = new TreeSet<>();
            set.add(numberList.indexOf(numberString));
            // The adapter must be set before getAdapter can receive the restored selection.
            numberTaglayout.setAdapter(new StringTagAdapter(numberList, true));
            numberTaglayout.getAdapter().setSelectedList(set);
        } else {
            numberTaglayout.setAdapter(new StringTagAdapter(numberList, true));
        }
        String frequencyString = (String) getLocalData("add_medicine_time");
        if (frequencyString != null) {
            if (!this.timesList.contains(frequencyString)) {
                timesList.add(frequencyString);
            }
            Set<Integer> set = new TreeSet<>();
            set.add(timesList.indexOf(frequencyString));
            timesTaglayout.setAdapter(new StringTagAdapter(timesList, true));
            timesTaglayout.getAdapter().setSelectedList(set);
        } else {
            timesTaglayout.setAdapter(new StringTagAdapter(timesList, true));
        }

    }


    /**
     * Checks name, then amount, then frequency; the first gap shows an alert and returns with the
     * draft keys untouched.
     */
    protected void clickButton() {
        searchText = medicineNameEt.getText().toString();
        if (TextUtils.isEmpty(searchText)) {
            showAlert(getString(R.string.select_medecine_name));
            return;
        }
        if (numberTaglayout.isSelectNone()) {
            showAlert(getString(R.string.select_once_slices));
            return;
        }
        if (timesTaglayout.isSelectNone()) {
            showAlert(getString(R.string.select_everyday_frequency));
            return;
        }

        // A valid submit clears every draft key, so the next visit opens empty.
        setLocalData("add_medicine_number", null);
        setLocalData("add_medicine_time", null);
        setLocalData("add_medicine_search", null);
        setLocalData("add_medicine_unit", null);

        String name = medicineNameEt.getText().toString();
        String number = (String) numberTaglayout.getSelectedObject();
        String time = (String) timesTaglayout.getSelectedObject();
        Bundle bundle = new Bundle();
        // Example: name N, amount "1/2" and the default unit give N, a full-width comma, the
        // per_time_1 text, "1/2", the unit, another full-width comma, then the chosen frequency.
        bundle.putString(P_RESULT, name + "，" + getString(R.string.per_time_1) +
                number + unit + "，" + time);
        setFragmentResult(Activity.RESULT_OK, bundle);
        pop();
    }

    /**
     * Request code 1 is what onActivityResult matches on.
     */
    protected void quiryList() {
        Intent intent = new Intent(context, RemoteModuleMedicineListActivity.class);
        startActivityForResult(intent, 1);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request 1 updates the name, the unit, the amount label and
        // searchText.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            medicineNameEt.setText(data.getStringExtra("name"));
            unit = data.getStringExtra("unit");
            howmuchPertimeTv.setText(String.format(context.getResources().getString(R.string.usage_frequency), unit));
            searchText = data.getStringExtra("name");
        }
    }

    private void initData() {
        Resources resources = context.getResources();
        unit = resources.getString(R.string.piece);
        timesArray = new String[]{resources.getString(R.string.frequency_1), resources.getString(R.string.frequency_2), resources.getString(R.string.frequency_3),
                resources.getString(R.string.frequency_4), resources.getString(R.string.frequency_5)};

        // Appends rather than replaces, so each call adds the presets to the lists again.
        Collections.addAll(numberList, numberArray);
        Collections.addAll(timesList, timesArray);
    }


}
