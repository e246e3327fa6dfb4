/*
 * Shows a free-clinic introduction passed in the launching Intent. When the save button is
 * pressed, it sends the user to the first patient-information step that is still incomplete, or to
 * the submit step when every step is filled. build loads the current user detail and the Intent
 * extras, then initData fills the text view. clickButton depends on the detail loaded in build.
 * After opening the next screen it pops itself and finishes the host activity.
 */
package com.torvitor.gardaza.component.inquiry.submit;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.imageselector.utils.StringUtils;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportFragment;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;

import java.util.HashMap;
import java.util.Map;

public class FreeClinicDescribeFragment extends BaseSupportFragment {
    @BindView(R.id.tv_description)
    TextView description;
    @BindView(R.id.btn_save)
    Button button;
    PatientDetail detail;

    int doctorId;
    String freeClinicIntroduce;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_free_clinic_describe;
    }

    @Override
    protected void build() {
        setTitle("专家义诊");
        detail = UserUtils.getUserDetail();
        // Defaults to 0 when the extra is absent; the value is forwarded unchanged as
        // EXTRA_DOCTOR_ID to whichever screen opens next.
        doctorId = context.getIntent().getIntExtra("EXTRA_DOCTOR_ID", 0);
        freeClinicIntroduce = context.getIntent().getStringExtra("FREE_CLINIC_INTRODUCE");
        initData();
    }

    @OnClick(R.id.btn_save)
    protected void clickButton() {
        Map<String, Object> param = new HashMap<>(1);
        param.put("EXTRA_DOCTOR_ID", doctorId);
        // The checks follow the order of the info steps, so the first gap decides the target; e.g.
        // a user with all five identity fields set but no disease history lands on step 2.
        if (detail.patient_name == null || detail.patient_sex == null || detail.patient_birthday == null || detail.patient_idtype == null || detail.patient_idcardnum == null) {     //个人信息未填写
            ComponentUtils.openFragmentOnLogin(context, param, InquiryPatientInfoFragment1.class);
        } else if (detail.isDiseaseEmpty()) {   //疾病史未填写
            ComponentUtils.openFragmentOnLogin(context, param, InquiryPatientInfoFragment2.class);
        } else if (detail.other_disease_history == null) {   //既往就诊史未填写
            ComponentUtils.openFragmentOnLogin(context, param, InquiryPatientInfoFragment3.class);
        } else if (StringUtils.isBlank(detail.clinic_hospital) || StringUtils.isBlank(detail.record_url) || !UiUtils.checkInquiry(detail.record_url)) { //影像检查单
            ComponentUtils.openFragmentOnLogin(context, param, InquiryPatientInfoFragment4.class);
        } else {
            ComponentUtils.openFragmentOnLogin(context, param, InquirySubmit1Fragment.class);
        }
        // Runs after every branch, so this screen never stays on the back stack once a next screen
        // is opened.
        pop();
        finishActivity();
    }

    private void initData() {
        // With an absent or empty extra the text view keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(freeClinicIntroduce)) {
            description.setText(freeClinicIntroduce);
        }
    }

}
