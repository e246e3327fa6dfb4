/*
 * Collects whether the patient has any other disease history, as a yes/no radio choice plus
 * selected tags, then either moves on to a further form step or saves the patient record and opens
 * the submit step. build loads the user detail and wires the radio group, then showInfo restores
 * the earlier answer, preferring the locally stored "other_disease_history" value over the one in
 * the user detail. clickButton checks the choice, stores it locally and then routes or submits.
 * onBackPressedSupport also stores the choice, then picks which earlier step to reopen from which
 * local keys are set.
 */
package com.torvitor.gardaza.component.inquiry.submit;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.imageselector.utils.StringUtils;
import com.torvitor.network.Callback;
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorInfoHolder;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportToolbarFragment;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.dialog.AlertDialog3;
import com.torvitor.gardaza.view.flowlayout.StringTagAdapter;
import com.torvitor.gardaza.view.flowlayout.TagFlowLayout;
import com.torvitor.utils.JsonTools;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class InquiryPatientInfoFragment3 extends BaseSupportToolbarFragment {

    /**
     * Read once in build; showInfo and clickButton both read its fields, so build must run before
     * either of them.
     */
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
    @BindView(com.lihang.R.id.text)
    TextView text;
    @BindView(R.id.mHeaderContent)
    TextView mHeaderContent;


    /**
     * Preset tag labels, whose order gives each tag its position. showInfo appends saved names
     * that are not presets, so this list grows in place and later indexOf lookups can find every
     * saved name.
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
            add("其它");
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inquiry_patient_info_2;
    }

    @Override
    protected void build() {
        setTitle("填写患者信息");
        detail = UserUtils.getUserDetail();
        // The info block is shown only when name, sex and birthday are all non-null and
        // isDiseaseEmpty reports false.
        if (detail.patient_name == null || detail.patient_sex == null || detail.patient_birthday == null || detail.isDiseaseEmpty()) {
            UiUtils.hide(lineInfo);
        } else {
            UiUtils.show(lineInfo);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Hiding the tags does not clear their selection, but clickButton and
                // onBackPressedSupport ignore that selection whenever radio2 is checked.
                if (checkedId == R.id.radio1) {
                    UiUtils.show(text);
                    UiUtils.show(diseaseTaglayout);
                } else if (checkedId == R.id.radio2) {
                    UiUtils.hide(text);
                    UiUtils.hide(diseaseTaglayout);
                }
                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId); 
            }
        });

        // Runs after the listener is attached, so the setChecked calls inside showInfo also show
        // or hide the tag layout.
        showInfo();
        setTitleBack(view -> {
            onBackPressedSupport();
            SensorsDataAutoTrackHelper.trackViewOnClick(view); 
        });
    }

    public void showInfo() {

        // 501: image-text inquiry, 502: video inquiry
        if (CurrentDoctorInfoHolder.INSTANCE.getInquiryType() == 501) {
            mHeaderContent.setText("图文问诊前，请先补充患者信息，可以帮助医生更快的给出更准确的诊断结果，信息仅供医生可见。");
        } else if (CurrentDoctorInfoHolder.INSTANCE.getInquiryType() == 502) {
            mHeaderContent.setText("视频问诊前，请先补充患者信息，可以帮助医生更快的给出更准确的诊断结果，信息仅供医生可见。");
        }
        // Starts with no tags selected; this adapter is replaced below once saved names are known.
        diseaseTaglayout.setAdapter(new StringTagAdapter(diseaseList, true));
        List<String> diseaseTdList = JsonTools.fromJsonToList(detail.other_disease_history, String.class);
        List<String> nameList = JsonTools.fromJsonToList((String) getLocalData("other_disease_history"), String.class);
        // A locally stored answer wins over the user detail. A non-empty parsed list checks radio1
        // and selects those tags, and an empty list checks radio2.
        if (getLocalData("other_disease_history") != null) {
            if (!nameList.isEmpty()) {
                radio1.setChecked(true);
                // Appends only names missing from the list, so repeated names add nothing. With
                // the 12 presets at indices 0 to 11, a saved list holding one preset and one
                // custom name appends the custom name at index 12.
                for (String disease : nameList) {
                    if (diseaseList.contains(disease)) {
                        continue;
                    }
                    diseaseList.add(disease);
                }
                // Positions are collected in a TreeSet, so a name saved twice gives one position.
                // Every lookup succeeds because the loop above has already added any missing name.
                Set<Integer> selectSet = new TreeSet<>();
                for (String disease: nameList) {
                    int position = diseaseList.indexOf(disease);
                    selectSet.add(position);
                }
                // The adapter is rebuilt so appended names appear as tags before the selection is
                // applied to it.
                diseaseTaglayout.setAdapter(new StringTagAdapter(diseaseList, true));
                diseaseTaglayout.getAdapter().setSelectedList(selectSet);

            } else {
                radio2.setChecked(true);
            }
        }
        else {
            // A radio is checked only when the detail has a non-null history. Otherwise neither
            // radio is checked, and clickButton will ask for a choice.
            if (detail.other_disease_history != null) {
                if (!diseaseTdList.isEmpty()) {
                    radio1.setChecked(true);
                }
                else{
                    radio2.setChecked(true);
                }
            }

            for (String disease : diseaseTdList) {
                if (diseaseList.contains(disease)) {
                    continue;
                }
                diseaseList.add(disease);
            }
            Set<Integer> selectSet = new TreeSet<>();
            for (String disease: diseaseTdList) {
                int position = diseaseList.indexOf(disease);
                selectSet.add(position);
            }
            diseaseTaglayout.setAdapter(new StringTagAdapter(diseaseList, true));
            diseaseTaglayout.getAdapter().setSelectedList(selectSet);
        }
    }

    @OnClick(R.id.button)
    public void clickButton() {
        List<String> list = diseaseTaglayout.getSelectedList();
        // Checks run in order: first radio1 with no tag selected, then no radio chosen at all.
        if ((radio1.isChecked() && list.isEmpty())) {
            showAlert("请选择其他疾病史");
        }else if(!(radio1.isChecked()||radio2.isChecked())){
            showAlert("请选择患者是否曾经有其他疾病史");
        }
        else {
            // The choice is stored before routing, so that showInfo restores it if this step is
            // shown again.
            if(radio2.isChecked()){
                setLocalData("other_disease_history","");
                //对患者是否有其他疾病史的选择进行保存
            }else if(radio1.isChecked()){
                setLocalData("other_disease_history", JsonTools.toString(list));
            }
            // Goes to the next form step when clinic_hospital or record_url is blank, or
            // record_url fails UiUtils.checkInquiry. Otherwise the record is submitted directly
            // from here.
            if (StringUtils.isBlank(detail.clinic_hospital) || StringUtils.isBlank(detail.record_url) ||!UiUtils.checkInquiry(detail.record_url)) {
                startWithPop(new InquiryPatientInfoFragment4());
            } else {
                ApiService api = RetrofitTools.createApi(ApiService.class);
                ParamMap map = newParam();
                // The remaining values come from earlier steps that stored them locally under
                // these same keys. Only other_disease_history comes from this screen.
                map.addParam("patient_id", userId);
                map.addParam("patient_name", getLocalData("patient_name"));
                map.addParam("patient_birthday", getLocalData("patient_birthday"));
                map.addParam("patient_sex", getLocalData("patient_sex"));
                map.addParam("patient_idtype", getLocalData("patient_idtype"));
                map.addParam("patient_idcardnum", getLocalData("patient_idcardnum"));
                map.addParam("patient_disease", getLocalData("patient_disease"));
                map.addParam("disease_date", getLocalData("disease_date"));
                if (radio2.isChecked()) {
                    map.addParam("other_disease_history", "");
                }
                if (radio1.isChecked()) {
                    map.addParam("other_disease_history", JsonTools.toString(list));
                }
                ant.run(api.setPatientDetail(map), new Callback<Object>() {
                    @Override
                    public void onSuccess(Object bean) {
                        // Type 502 gives the video label. Any other type, 501 included, gives the
                        // image-text label.
                        String inquiryName = CurrentDoctorInfoHolder.INSTANCE.getInquiryType() == 502 ? "视频问诊" : "图文问诊";
                        AlertDialog3 mDialog = AlertDialog3.showDialog(context, inquiryName, "您填写的患者信息已经保存在“我的-健康档案-患者资料”中。如果您已经填写完整，下次将跳过填写过程。点击下一步开始" + inquiryName + "。", new AlertDialog3.OnOkListener() {
                            @Override
                            public boolean callback() {
                                // Pressing OK replaces this fragment with the inquiry submit step.
                                startWithPop(new InquirySubmit1Fragment());
                                return true;
                            }
                        });
                        mDialog.setOkLabel("下一步");
                        mDialog.setTitle(inquiryName);

                    }
                });
            }
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Choosing radio1 with no tags selected leaves the stored value as it was.
        List<String> list = diseaseTaglayout.getSelectedList();
        if(radio2.isChecked()){
            setLocalData("other_disease_history","");
            //对患者是否有其他疾病史的选择进行保存
        }else if(radio1.isChecked()&&!list.isEmpty()){
            setLocalData("other_disease_history", JsonTools.toString(list));
        }
        // With no disease data stored, the activity finishes if all five identity keys are also
        // null, and otherwise step 1 reopens. When either disease key is set, step 2 reopens.
        // Returning true consumes the back press in every case.
        if ((getLocalData("patient_disease") == null) && (getLocalData("disease_date") == null)) {
            if (getLocalData("patient_name") == null && getLocalData("patient_birthday") == null && getLocalData("patient_sex") == null && getLocalData("patient_idcardnum") == null && getLocalData("patient_idtype") == null) {
                finishActivity();
            } else {
                startWithPop(new InquiryPatientInfoFragment1());
            }
        } else {
            startWithPop(new InquiryPatientInfoFragment2());
        }
        return true;
    }
}
