/*
 * Lets the user record whether the patient has other past illnesses, and which ones, then posts
 * the answer. build() installs the yes/no visibility listener before calling showUserInfo(), so
 * the preselection made there also shows or hides the tag area. showUserInfo() merges saved
 * entries into diseaseList and marks them selected. clickSave() validates the tag layout's
 * selection and sends it as other_disease_history.
 */
package com.torvitor.gardaza.component.person.patient;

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
import com.torvitor.gardaza.view.flowlayout.StringTagAdapter;
import com.torvitor.gardaza.view.flowlayout.TagFlowLayout;
import com.torvitor.utils.JsonTools;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class PatientSetOtherSymptomActivity extends BaseActivity {

    /**
     * Saved patient record from UserUtils; its other_disease_history JSON array seeds the radio
     * choice and selected tags.
     */
    PatientDetail detail;

    @BindView(R.id.radio1) RadioButton radio1;
    @BindView(R.id.radio2) RadioButton radio2;
    @BindView(R.id.radio_group) RadioGroup radioGroup;
    @BindView(R.id.disease_taglayout) TagFlowLayout diseaseTaglayout;
    @BindView(R.id.button) Button button;

    @BindView(R.id.disease_label) CommonBarLayout diseaseLabel;

    /**
     * Twelve preset labels at indices 0 to 11; custom saved entries are appended from index 12
     * onward.
     */
    private List<String> diseaseList = new ArrayList<String>() {
        {
            add("高血压");
            add("糖尿病");
            add("心脏病");
            add("甲亢");
            add("麻疹");
            add("脑卒中");
            add("脑外伤");
            add("脑炎");
            add("癫痫");
            add("一氧化碳中毒");
            add("皮肤感染");
            add("其他");
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_patient_set_other_symptom;
    }

    @Override
    protected void build() {
        setTitle("其他疾病史");
        detail = UserUtils.getUserDetail();

        // radio1 means yes and reveals the label and tags, radio2 hides them; each change is also
        // passed to the analytics tracker.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.radio1) {
                    show(diseaseLabel);
                    show(diseaseTaglayout);
                } else
                if (checkedId == R.id.radio2) {
                    hide(diseaseLabel);
                    hide(diseaseTaglayout);
                }
                SensorsDataAutoTrackHelper.trackRadioGroup(radioGroup, checkedId);
            }
        });
        showUserInfo();
    }

    public void showUserInfo() {
        List<String> list = JsonTools.fromJsonToList(detail.other_disease_history, String.class);
        // A null history leaves both buttons unchecked, while an empty array preselects radio2.
        if (detail.other_disease_history != null) {
            if (!list.isEmpty()) {
                radio1.setChecked(true);
            }
            else {
                radio2.setChecked(true);
            }
        }

        // Entries missing from the presets are appended once each, so earlier custom answers
        // remain selectable tags.
        for (String item : list) {
            if (diseaseList.contains(item)) continue;
            diseaseList.add(item);
        }

        // Example: a saved list with the first preset and one custom entry grows diseaseList to 13
        // and selects {0, 12}.
        Set<Integer> set = new TreeSet<>();
        for (String item : list) {
            set.add(diseaseList.indexOf(item));
        }
        // The adapter must be set before the selection, since setSelectedList goes through
        // getAdapter().
        diseaseTaglayout.setAdapter(new StringTagAdapter(diseaseList, true));
        diseaseTaglayout.getAdapter().setSelectedList(set);
    }

    @OnClick(R.id.button)
    protected void clickSave() {
        // The empty-selection check applies only when radio1 is checked, so with neither button
        // checked the next check is what alerts.
        List selectedList = diseaseTaglayout.getSelectedList();
        if (radio1.isChecked() && selectedList.isEmpty()) {
            showAlert("请选择其他疾病史");
            return;
        }
        if (!radio1.isChecked() && !radio2.isChecked()) {
            showAlert("请选择患者是否曾经有其他疾病史");
            return;
        }

        ApiService service = RetrofitTools.createApi(ApiService.class);
        final ParamMap map = newParam();
        map.addParam("patient_id", userId);

        // Answering no sends an empty string, which stores no other illnesses; answering yes sends
        // the selection as JSON.
        if (radio2.isChecked()) {
            map.addParam("other_disease_history", "");
        }
        if (radio1.isChecked()) {
            // Rejected before any request when ChickenRibsUtils.getCharLength reports more than
            // 200 for the selection.
            if (ChickenRibsUtils.getCharLength(selectedList) > 200) {
                showAlert("所选疾病信息请勿超过200个字");
                return;
            }
            map.addParam("other_disease_history", JsonTools.toString(selectedList));
        }

        // The request runs through ant, and the screen closes only in onSuccess.
        ant.run(service.setPatientDetail(map), new Callback<Object>() {
            @Override
            public void onSuccess(Object o) {
                PatientSetOtherSymptomActivity.this.finish();
            }
        });
    }
}
