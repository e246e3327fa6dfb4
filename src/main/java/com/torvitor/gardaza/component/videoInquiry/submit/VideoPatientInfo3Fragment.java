package com.torvitor.gardaza.component.videoInquiry.submit;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportToolbarFragment;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.flowlayout.StringTagAdapter;
import com.torvitor.gardaza.view.flowlayout.TagFlowLayout;
import com.torvitor.utils.JsonTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Third step of the video inquiry's patient info, as InquiryPatientInfoFragment3 is for the text
 * inquiry: whether the patient has other disease history, and which. The answer is kept in local
 * data under "other_disease_history" ("" for none); the next step is clinic info when the profile
 * lacks it, or else the profile is saved and the video submission starts.
 */
public class VideoPatientInfo3Fragment extends BaseSupportToolbarFragment {

    PatientDetail detail;

    @BindView(R.id.view)
    View view;
    @BindView(R.id.radio1)
    RadioButton radio1;
    @BindView(R.id.radio2)
    RadioButton radio2;
    @BindView(R.id.other_disease)
    RadioGroup radioGroup;
    @BindView(R.id.view1)
    View view1;
    @BindView(R.id.disease_taglayout)
    TagFlowLayout diseaseTaglayout;
    @BindView(R.id.button)
    Button button;
    @BindView(R.id.line)
    LinearLayout lineInfo;
    @BindView(R.id.text)
    TextView text;

    /**
     * Preset tags; saved diseases not in it are appended so they show selected.
     */
    private final List<String> diseaseList = new ArrayList<>(Arrays.asList(
            "高血压", "糖尿病", "心脏病", "甲亢", "麻疹", "脑卒中", "脑外伤", "脑炎", "癫痫", "一氧化碳中毒", "皮肤感染", "其它"));

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inquiry_patient_info_2;
    }

    @Override
    protected void build() {
        setTitle("填写患者信息");
        detail = UserUtils.getUserDetail();
        UiUtils.show(lineInfo, !(detail.patient_name == null || detail.patient_sex == null
                || detail.patient_birthday == null || detail.isDiseaseEmpty()));
        // "radio1" (has history) shows the tags and their label; "radio2" hides both.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            UiUtils.show(text, checkedId == R.id.radio1);
            UiUtils.show(diseaseTaglayout, checkedId == R.id.radio1);
        });
        showInfo();
        setTitleBack(v -> onBackPressedSupport());
    }

    /**
     * The local answer takes precedence over the profile. With neither, no radio is checked.
     */
    private void showInfo() {
        String local = getLocalData("other_disease_history");
        String source = local != null ? local : detail.other_disease_history;
        List<String> names = JsonTools.fromJsonToList(source, String.class);
        if (source != null) {
            if (names.isEmpty()) radio2.setChecked(true);
            else radio1.setChecked(true);
        }
        Set<Integer> selectSet = new TreeSet<>();
        for (String disease : names) {
            if (!diseaseList.contains(disease)) {
                diseaseList.add(disease);
            }
            selectSet.add(diseaseList.indexOf(disease));
        }
        diseaseTaglayout.setAdapter(new StringTagAdapter(diseaseList, true));
        diseaseTaglayout.getAdapter().setSelectedList(selectSet);
    }

    @OnClick(R.id.button)
    public void clickButton() {
        List<String> list = diseaseTaglayout.getSelectedList();
        if (radio1.isChecked() && list.isEmpty()) {
            showAlert("请选择其他疾病史");
            return;
        }
        if (!(radio1.isChecked() || radio2.isChecked())) {
            showAlert("请选择患者是否曾经有其他疾病史");
            return;
        }
        String history = radio2.isChecked() ? "" : JsonTools.toString(list);
        setLocalData("other_disease_history", history);
        if (detail.clinic_hospital == null) {
            startWithPop(new VideoPatientInfo4Fragment());
            return;
        }
        ApiService api = RetrofitTools.createApi(ApiService.class);
        ParamMap map = newParam();
        map.addParam("patient_id", userId);
        map.addParam("patient_name", getLocalData("patient_name"));
        map.addParam("patient_birthday", getLocalData("patient_birthday"));
        map.addParam("patient_sex", getLocalData("patient_sex"));
        map.addParam("patient_idtype", getLocalData("patient_idtype"));
        map.addParam("patient_idcardnum", getLocalData("patient_idcardnum"));
        map.addParam("patient_disease", getLocalData("patient_disease"));
        map.addParam("disease_date", getLocalData("disease_date"));
        map.addParam("other_disease_history", history);
        ant.run(api.setPatientDetail(map), new Callback<Object>() {
            @Override
            public void onSuccess(Object bean) {
                VideoPatientInfo2Fragment.showSavedDialog(VideoPatientInfo3Fragment.this);
            }
        });
    }

    /**
     * Keeps the answer ("yes" with nothing selected is not kept) and goes back to the latest
     * earlier step that holds answers, or closes the screen when none does.
     */
    @Override
    public boolean onBackPressedSupport() {
        List<String> list = diseaseTaglayout.getSelectedList();
        if (radio2.isChecked()) {
            setLocalData("other_disease_history", "");
        } else if (radio1.isChecked() && !list.isEmpty()) {
            setLocalData("other_disease_history", JsonTools.toString(list));
        }
        if (getLocalData("patient_disease") != null || getLocalData("disease_date") != null) {
            startWithPop(new VideoPatientInfo2Fragment());
        } else if (getLocalData("patient_name") == null && getLocalData("patient_birthday") == null
                && getLocalData("patient_sex") == null && getLocalData("patient_idcardnum") == null
                && getLocalData("patient_idtype") == null) {
            finishActivity();
        } else {
            startWithPop(new VideoPatientInfo1Fragment());
        }
        return true;
    }
}
