/*
 * Shows six sections of the user's patient record, each marked as unfilled or completed, and opens
 * that section's editing screen when its row is tapped. onResume reloads the user detail every
 * time the screen becomes visible, stores it in detail and restyles every row. As a result,
 * changes made in the editing screens show on return. The bottom button opens the full detail
 * screen only when all sections pass the same checks as the rows; otherwise it shows an alert.
 */
package com.torvitor.gardaza.component.person.patient;

import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.utils.ChickenRibsUtils;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.CommonBarLayout;
import com.torvitor.utils.JsonTools;

import org.apache.commons.lang3.StringUtils;

public class PatientInfoActivity extends BaseActivity {
    @BindView(R.id.base_info)
    CommonBarLayout baseInfo;
    @BindView(R.id.disease_info)
    CommonBarLayout diseaseInfo;
    @BindView(R.id.other_disease)
    CommonBarLayout otherDisease;
    @BindView(R.id.medicine_info)
    CommonBarLayout medicineInfo;
    @BindView(R.id.inquiry_info)
    CommonBarLayout inquiryInfo;
    @BindView(R.id.symptom_info)
    CommonBarLayout symptomInfo;
    @BindView(R.id.button)
    Button button;

    /**
     * Set only by the onResume callback; showUserInfo and clickButton read it.
     */
    PatientDetail detail;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_patient_info;
    }

    @Override
    protected void build() {
        setTitle("患者信息");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume, not only in build, is what refreshes the row states after
        // returning from an editing screen.
        UserUtils.loadUserDetail(context, result -> {
            detail = result;
            showUserInfo();
        });
    }

    public void showUserInfo() {
        // Each section has its own test: two helpers on detail, a null check for the two histories
        // (only null counts as unfilled), isInquiryEmpty, and StringUtils.isEmpty for the health
        // note, which treats both null and "" as unfilled.
        if (detail.isBaseInfoEmpty()) {
            showEmptyStyle(baseInfo);
        } else {
            showFinishStyle(baseInfo);
        }
        if (detail.isDiseaseEmpty()) {
            showEmptyStyle(diseaseInfo);
        } else {
            showFinishStyle(diseaseInfo);
        }
        if (detail.other_disease_history == null) {
            showEmptyStyle(otherDisease);
        } else {
            showFinishStyle(otherDisease);
        }
        if (detail.medication_history == null) {
            showEmptyStyle(medicineInfo);
        } else {
            showFinishStyle(medicineInfo);
        }
        if (isInquiryEmpty()) {
            showEmptyStyle(inquiryInfo);
        } else {
            showFinishStyle(inquiryInfo);
        }
        if (StringUtils.isEmpty(detail.patient_health_note)) {
            showEmptyStyle(symptomInfo);
        } else {
            showFinishStyle(symptomInfo);
        }
    }

    @OnClick(R.id.base_info)
    protected void clickBaseInfo() {
        // Rows map to editors by handler, not by id name: the disease row opens
        // PatientSetSymptomActivity and the symptom row opens PatientSetCurrentDescribeActivity.
        ComponentUtils.openActivityOnLogin(context, PatientSetBaseInfoActivity.class);
    }
    @OnClick(R.id.disease_info)
    protected void clickDiseaseInfo() {
        ComponentUtils.openActivityOnLogin(context, PatientSetSymptomActivity.class);
    }
    @OnClick(R.id.other_disease)
    protected void clickOtherDisease() {
        ComponentUtils.openActivityOnLogin(context, PatientSetOtherSymptomActivity.class);
    }
    @OnClick(R.id.medicine_info)
    protected void clickMedicineInfo() {
        ComponentUtils.openActivityOnLogin(context, PatientSetMedicineHistoryActivity.class);
    }

    @OnClick(R.id.inquiry_info)
    protected void clickInquiryInfo() {
        ComponentUtils.openActivityOnLogin(context, PatientSetInquiryInfoActivity.class);
    }

    @OnClick(R.id.symptom_info)
    protected void clickSymptomInfo() {
        ComponentUtils.openActivityOnLogin(context, PatientSetCurrentDescribeActivity.class);
    }

    @OnClick(R.id.button)
    protected void clickButton() {
        // Checks the same sections as the rows.
        if (detail.isBaseInfoEmpty() || detail.isDiseaseEmpty() || detail.other_disease_history == null || detail.medication_history == null
                || isInquiryEmpty() || StringUtils.isEmpty(detail.patient_health_note)) {
            showAlert("患者资料未填写，请前去完善");
        } else {
            ComponentUtils.openActivityOnLogin(context, PatientInfoDetailActivity.class);
        }
    }

    /**
     * Needs a hospital and a record list that parses to at least one entry. A blank value, an
     * empty list or unparsable JSON all count as unfilled.
     */
    private boolean isInquiryEmpty() {
        // isBlank also rejects whitespace-only values such as "  ", so those count as unfilled.
        if (StringUtils.isBlank(detail.clinic_hospital) || StringUtils.isBlank(detail.record_url)) {
            return true;
        }
        try {
            // Example: a record_url of "[]" parses to an empty list and counts as unfilled, while
            // ["a.jpg"] counts as filled.
            return JsonTools.fromJsonToList(detail.record_url, String.class).isEmpty();
        } catch (Exception e) {    //异常的时候也显示未填写
            return true;
        }
    }

    /**
     * Unfilled style is the 未填写 label with colour C_1A75D2 and the blue arrow. Both styles set all
     * three parts, so a row can switch either way on each resume.
     */
    private void showEmptyStyle(CommonBarLayout commonBarLayout) {
        commonBarLayout.setTextRight("未填写");
        commonBarLayout.setTextColorRight(ChickenRibsUtils.getColor(R.color.C_1A75D2));
        commonBarLayout.getImageViewRight().setImageResource(R.drawable.icon_arrow_right_blue);
    }
    /**
     * Completed style is the 已完成 label with colour C_9AA2B2 and the icon_arrow_right4 arrow.
     */
    private void showFinishStyle(CommonBarLayout commonBarLayout) {
        commonBarLayout.setTextRight("已完成");
        commonBarLayout.setTextColorRight(ChickenRibsUtils.getColor(R.color.C_9AA2B2));
        commonBarLayout.getImageViewRight().setImageResource(R.mipmap.icon_arrow_right4);
    }
}
