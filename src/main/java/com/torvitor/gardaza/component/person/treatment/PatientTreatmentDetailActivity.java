/*
 * Shows a single treatment record that arrives in the launching Intent. build reads the
 * TreatmentBean stored under P_PATIENT_TREATMENT. It joins sex, age and region into one summary
 * line, with a fallback text when all of them are empty. It shows the ID number masked, or a
 * "none" label when it is blank, and copies the other record fields into their TextViews. The
 * TextView fields are filled in by PatientTreatmentDetailActivity_ViewBinding and must be bound
 * before build uses them.
 */
package com.torvitor.gardaza.component.person.treatment;

import android.widget.TextView;

import butterknife.BindView;

import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.person.treatment.business.TreatmentBean;
import com.torvitor.gardaza.utils.ChickenRibsUtils;
import com.torvitor.gardaza.utils.FormatUtils;
import com.torvitor.gardaza.utils.ImUtils;

import org.apache.commons.lang3.StringUtils;

public class PatientTreatmentDetailActivity extends BaseActivity {

    public static final String P_PATIENT_TREATMENT = "P_PATIENT_TREATMENT";
    public static final String P_PATIENT = "P_PATIENT";

    @BindView(R.id.patient_name)
    TextView patientName;
    @BindView(R.id.patient_sex)
    TextView patientSex;
    @BindView(R.id.patient_idcard)
    TextView patientIdcard;
    @BindView(R.id.treatment_type1)
    TextView treatmentType1;
    @BindView(R.id.treatment_type2)
    TextView treatmentType2;
    @BindView(R.id.treatment_zhusu)
    TextView treatmentZhusu;
    @BindView(R.id.treatment_detail)
    TextView treatmentDetail;
    @BindView(R.id.treatment_hospital)
    TextView treatmentHospital;
    @BindView(R.id.treatment_doctor)
    TextView treatmentDoctor;
    @BindView(R.id.treatment_time)
    TextView treatmentTime;
    /**
     * Record for this screen, set once in build from the Intent extra; the list screen puts it
     * there as a Serializable.
     */
    TreatmentBean treatmentBean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_patient_treatment_detail;
    }

    @Override
    protected void build() {
        setTitle("电子病历详情");
        // The extra must be present, because a missing one leaves treatmentBean null and the next
        // line then throws.
        treatmentBean = (TreatmentBean) getIntent().getSerializableExtra(P_PATIENT_TREATMENT);
        patientName.setText(treatmentBean.user_name);
        StringBuilder builder = new StringBuilder();
        builder.append(ImUtils.getSex(treatmentBean.user_sex));
        // The separating space is added only when getSex returned visible text, so an unknown sex
        // does not start the line with a blank.
        if(!StringUtils.isBlank(builder.toString())){
            builder.append(" ");
        }
        // Age gets its own trailing space, while province and city follow with no separator
        // between them, for example "<sex> 30岁 <province><city>".
        if (treatmentBean.user_birthday != null) {
            builder.append(ChickenRibsUtils.getAge(treatmentBean.user_birthday)).append("岁 ");
        }
        if(!StringUtils.isBlank(treatmentBean.user_province)){
            builder.append(treatmentBean.user_province);
        }
        if(!StringUtils.isBlank(treatmentBean.user_city)){
            builder.append(treatmentBean.user_city);
        }
        // If every part was blank or absent, the builder holds at most whitespace, and the fixed
        // no-information text is shown instead.
        if (StringUtils.isNotBlank(builder.toString()))
            patientSex.setText(builder.toString());
        else patientSex.setText("暂无相关信息");

        //身份证号
        if (StringUtils.isBlank(treatmentBean.user_idcardnum)) {
            patientIdcard.setText("身份证号：暂无");
        } else {
            patientIdcard.setText("身份证号：" + FormatUtils.setStar(treatmentBean.user_idcardnum, 4, 4));
        }
        // The remaining fields are shown as stored, with no blank checks; only the date goes
        // through DateFormatUtils.
        treatmentType1.setText(treatmentBean.trmtchief_type);
        treatmentType2.setText(treatmentBean.trmtchief_type2);
        treatmentZhusu.setText(treatmentBean.trmtchief_zhusu);
        treatmentDetail.setText(treatmentBean.trmtchief_detail);
        treatmentHospital.setText(treatmentBean.hospital_name);
        treatmentDoctor.setText(treatmentBean.doctor_name);
        treatmentTime.setText(DateFormatUtils.formatDate(treatmentBean.trmtchief_date));
    }
}
