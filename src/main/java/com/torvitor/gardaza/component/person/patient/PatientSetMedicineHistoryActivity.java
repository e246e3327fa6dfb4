/*
 * Lets the user record whether the current patient has ever taken medication, and which ones, then
 * sends the answer to the server. build() loads the saved patient detail and installs the yes/no
 * listener that shows or hides the tag area. Only then does it call showUserInfo(), so the
 * setChecked made there already toggles that area. showUserInfo() fills the shared medicineList
 * and the tag selection, and clickSave() reads the selection back from the tag layout, validates
 * it and posts it.
 */
package com.torvitor.gardaza.component.person.patient;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.ChickenRibsUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.CommonBarLayout;
import com.torvitor.gardaza.view.flowlayout.FlowLayout;
import com.torvitor.gardaza.view.flowlayout.StringTagAdapter;
import com.torvitor.gardaza.view.flowlayout.TagFlowLayout;
import com.torvitor.utils.JsonTools;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class PatientSetMedicineHistoryActivity extends BaseActivity {

    /**
     * Saved patient record from UserUtils; its medication_history JSON array seeds the radio
     * choice and the selected tags.
     */
    PatientDetail detail;

    @BindView(R.id.radio1) RadioButton radio1;
    @BindView(R.id.radio2) RadioButton radio2;
    @BindView(R.id.radio_group) RadioGroup radioGroup;
    @BindView(R.id.disease_taglayout) TagFlowLayout medicineTaglayout;
    @BindView(R.id.button) Button button;

    @BindView(R.id.disease_label) CommonBarLayout diseaseLabel;

    /**
     * Preset tag labels, 19 entries at indices 0 to 18; saved entries not found here are appended
     * after them in medicineList.
     */
    String[] array = {
            "美多芭", "息宁", "安坦", "金刚烷胺", "泰舒达", "司来吉兰",
            "普拉克索（森福罗）","司吉宁", "珂丹", "辅酶Q10", "银杏叶",
            "左旋多巴", "雷沙吉兰", "罗匹尼罗", "罗替高汀贴片",
            "氟桂利嗪", "利血平", "复方降压0号", "胃复安"
    };

    /**
     * Labels backing the tag adapter; tag positions are indices into this list, so it must not be
     * reordered once the adapter is set.
     */
    private List<String> medicineList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_patient_set_medicine_history;
    }

    @Override
    protected void build() {
        setTitle("服药历史");
        detail = UserUtils.getUserDetail();

        medicineList.addAll(Arrays.asList(array));
        // radio1 means yes and reveals the label and tags, radio2 hides them; every change is also
        // passed to the analytics tracker.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.radio1) {
                    show(diseaseLabel);
                    show(medicineTaglayout);
                } else
                if (checkedId == R.id.radio2) {
                    hide(diseaseLabel);
                    hide(medicineTaglayout);
                }
                SensorsDataAutoTrackHelper.trackRadioGroup(radioGroup, checkedId);
            }
        });
        showUserInfo();
    }

    public void showUserInfo() {
        List<String> list = JsonTools.fromJsonToList(detail.medication_history, String.class);
        // A null history leaves both buttons unchecked, so clickSave asks the user to choose; an
        // empty array preselects radio2.
        if (detail.medication_history != null) {
            if (!list.isEmpty()) {
                radio1.setChecked(true);
            }
            else {
                radio2.setChecked(true);
            }
        }

        // Each saved entry outside the presets is appended once, so custom entries still appear as
        // tags.
        for (String item : list) {
            if (medicineList.contains(item)) continue;
            medicineList.add(item);
        }

        // TreeSet keeps the indices sorted and unique; a saved list holding the second preset and
        // one custom entry gives medicineList size 20 and selected set {1, 19}.
        Set<Integer> set = new TreeSet<>();
        for (String item : list) {
            set.add(medicineList.indexOf(item));
        }
        // The adapter has to be in place first, because the selection is applied through
        // getAdapter().
        medicineTaglayout.setAdapter(new StringTagAdapter(medicineList, true));
        medicineTaglayout.getAdapter().setSelectedList(set);
        medicineTaglayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Toggle the tapped medicine, then refresh the selected positions
                if (!list.contains(medicineList.get(position))) {
                    list.add(medicineList.get(position));
                }
                else {
                    list.remove(medicineList.get(position));
                }
                // Positions are rebuilt from list after every toggle rather than patched, so they
                // stay aligned with medicineList indices.
                Set<Integer> treeSet = new TreeSet<>();
                for (String item : list) {
                    treeSet.add(medicineList.indexOf(item));
                }
                medicineTaglayout.getAdapter().setSelectedList(treeSet);
                return true;
            }
        });
    }

    @OnClick(R.id.button)
    protected void clickSave() {
        if (!radio1.isChecked() && !radio2.isChecked()) {
            showAlert("请选择患者是否曾经有过服药治疗");
            return;
        }
        // The saved value comes from the tag layout's own selection, not from list kept by the tag
        // click listener.
        List selectedList = medicineTaglayout.getSelectedList();
        if (radio1.isChecked() && selectedList.isEmpty()) {
            showAlert("请选择服药历史");
            return;
        }

        ApiService service = RetrofitTools.createApi(ApiService.class);
        final ParamMap map = newParam();
        map.addParam("patient_id", userId);

        // Answering no sends an empty string for medication_history; answering yes sends the
        // selection as JSON.
        if (radio2.isChecked()) {
            map.addParam("medication_history", "");
        }
        if (radio1.isChecked()) {
            // Rejected before any request when ChickenRibsUtils.getCharLength reports more than
            // 200 for the selection.
            if (ChickenRibsUtils.getCharLength(selectedList) > 200) {
                showAlert("所选服药信息请勿超过200个字");
                return;
            }
            map.addParam("medication_history", JsonTools.toString(selectedList));
        }

        // The request runs through ant, and the screen closes only in onSuccess.
        ant.run(service.setPatientDetail(map), new Callback<Object>() {
            @Override
            public void onSuccess(Object o) {
                PatientSetMedicineHistoryActivity.this.finish();
            }
        });
    }
}
