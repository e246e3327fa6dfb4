/*
 * Shows the chosen doctor's profile and consultation price, and lets the user continue only after
 * ticking consent to the service agreement and privacy policy. build reads the doctor id and
 * free-clinic text from the launching intent, starts the doctor-info request whose success
 * callback fills the views through showInfo, and restores the checkbox from a per-user preference.
 * On submit the consent flag is stored, and the patient detail read in build picks the next
 * fragment. This fragment then pops itself and finishes its activity.
 */
package com.torvitor.gardaza.component.inquiry.submit;

import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.base_common.utils.SpTools;
import com.torvitor.imageselector.utils.StringUtils;
import com.torvitor.network.Callback;
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorInfoHolder;
import com.torvitor.pinscomponentremoteprogram.section.data.DoctorInfoBean;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportFragment;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.FormatUtils;
import com.torvitor.gardaza.utils.ImageUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;

import java.util.HashMap;
import java.util.Map;

public class InquiryProtocolFragment extends BaseSupportFragment {
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    @BindView(R.id.cb_agree)
    CheckBox cbAgree;
    @BindView(R.id.doctor_image)
    ImageView doctorImage;
    @BindView(R.id.doctor_name)
    TextView doctorName;
    @BindView(R.id.doctor_position)
    TextView doctorPosition;
    @BindView(R.id.doctor_hospital)
    TextView doctorHospital;
    @BindView(R.id.price)
    TextView price;
    @BindView(R.id.preferential_price)
    TextView preferentialPrice;
    @BindView(R.id.protocol)
    TextView protocol;
    @BindView(R.id.privacy)
    TextView privacy;

    /**
     * Defaults to 0 when the intent has no doctor extra; sent as doctor_id in loadData and
     * forwarded to the next fragment on submit.
     */
    int doctorId;
    /**
     * Null or empty selects the regular patient-info path on submit; any other text sends the user
     * to FreeClinicDescribeFragment instead.
     */
    String freeClinicIntroduce;

    /**
     * Read once in build, so onSubmitClick decides from this snapshot, not from later changes to
     * the user detail.
     */
    PatientDetail detail;

    @Override
    protected void build() {
        setTitle("图文问诊");
        detail = UserUtils.getUserDetail();
        doctorId = context.getIntent().getIntExtra("EXTRA_DOCTOR_ID", 0);
        freeClinicIntroduce = context.getIntent().getStringExtra("FREE_CLINIC_INTRODUCE");

        loadData();

        // The key joins a fixed prefix with the user id, so consent is remembered per user; once
        // stored as true, the box is checked and made non-clickable so it cannot be unticked
        // again.
        if (SpTools.getBoolean("KEY_HOSPITAL_PROTOCOL_READ" + UserUtils.getUserId(), false)) {
            cbAgree.setChecked(true);
            cbAgree.setClickable(false);
        } else {
            cbAgree.setChecked(false);
        }
    }



    private void loadData() {

        ParamMap map = newParam().addParam("doctor_id", doctorId)
                .addParam("patient_id", userId);


        // Only onSuccess is overridden, so the doctor views are filled only when this request
        // succeeds; the response arrives after build has already set up the checkbox.
        ant.run(apiService.getDoctorInfo(map),
                new Callback<DoctorInfoBean>() {
                    @Override
                    public void onSuccess(DoctorInfoBean data) {
                      showInfo(data);
                    }
                });
    }

    private void showInfo(DoctorInfoBean data) {

        ImageUtils.displayRound(doctorImage, data.face_url, R.mipmap.icon_default_doctor);
        doctorName.setText(data.name);

        // Position and office are shown only as a pair, joined as "position·office"; if either is
        // null the whole line is cleared and hidden.
        if (data.office == null || data.position == null) {
            doctorPosition.setText("");
            UiUtils.hide(doctorPosition);
        } else {
            doctorPosition.setText(data.position + "·" + data.office);
            UiUtils.show(doctorPosition);
        }

        // The hospital line is cleared but stays visible when the name is null.
        if (data.hospital_name == null) {
            doctorHospital.setText("");
        } else {
            doctorHospital.setText(data.hospital_name);
        }

        // Three price cases: a package id in the shared holder makes the payable price 0 and
        // strikes through the discounted or list price; otherwise the discount flag equal to 1
        // strikes through the list price beside the discount price; otherwise only the list price
        // shows in normal colour.
        if (CurrentDoctorInfoHolder.INSTANCE.getPackageId() != null) {

            UiUtils.show(preferentialPrice);
            // Paint.setFlags replaces the paint's whole flag set with the strike-through flag
            // rather than adding it to the existing flags.
            price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
            price.setTextColor(getResources().getColor(R.color.C_BABABA));
            preferentialPrice.setText("0元");


            if (data.inquiry_display_discount == 1) {
                // With a package, the struck-through reference price is the discount price when
                // discount display is on, for example 30 struck through above 0 instead of the
                // list price 50.
                price.setText(FormatUtils.getMoneyFormatNewSymbol(data.inquiry_discount_price));
            } else {
                price.setText(FormatUtils.getMoneyFormatNewSymbol(data.inquiry_price));
            }


        } else if (data.inquiry_display_discount == 1) {
            UiUtils.show(preferentialPrice);
            price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
            price.setTextColor(getResources().getColor(R.color.C_BABABA));
            preferentialPrice.setText(FormatUtils.getMoneyFormatNewSymbol(data.inquiry_discount_price));
            price.setText(FormatUtils.getMoneyFormatNewSymbol(data.inquiry_price));
        } else {
            // The discount text is still written below while its view is hidden, so only the list
            // price is seen.
            UiUtils.hide(preferentialPrice);

            price.setTextColor(getResources().getColor(R.color.C_212121));

            preferentialPrice.setText(FormatUtils.getMoneyFormatNewSymbol(data.inquiry_discount_price));
            price.setText(FormatUtils.getMoneyFormatNewSymbol(data.inquiry_price));
        }

    }

    @OnClick({R.id.protocol})
    public void onClick() {
        ComponentUtils.openActivityOnLogin(context, InternetProtocolActivity.class);
    }

    @OnClick({R.id.privacy})
    public void privacyClick() {
        ComponentUtils.openActivityOnLogin(context, PrivacyProtocolActivity.class);
    }

    @OnClick({R.id.btn_submit})
    public void onSubmitClick() {
        // Nothing is saved or opened until the consent box is ticked.
        if (!cbAgree.isChecked()) {
            UiUtils.showToast(getContext(), "您需要同意《服务协议》和《隐私政策》");
            return;
        }

        // Stored before navigating, so the next build for this user finds it and locks the box as
        // checked.
        SpTools.saveProp("KEY_HOSPITAL_PROTOCOL_READ" + UserUtils.getUserId(), true);

        // Uses the same two keys build reads from the intent, so the next screen receives the
        // doctor id and free-clinic text unchanged.
        Map<String, Object> map = new HashMap<>(2);
        map.put("EXTRA_DOCTOR_ID", doctorId);
        map.put("FREE_CLINIC_INTRODUCE", freeClinicIntroduce);

        if (TextUtils.isEmpty(freeClinicIntroduce)) {
            // The first incomplete step wins: identity fields, then disease, then other disease
            // history, then clinic hospital and record URL, and only a complete profile reaches
            // InquirySubmit1Fragment.
            if (detail.patient_name == null || detail.patient_sex == null ||
                    detail.patient_birthday == null || detail.patient_idtype == null ||
                    detail.patient_idcardnum == null) {
                ComponentUtils.openFragmentOnLogin(context, map, InquiryPatientInfoFragment1.class);
            } else if (detail.isDiseaseEmpty()) {
                ComponentUtils.openFragmentOnLogin(context, map, InquiryPatientInfoFragment2.class);
            } else if (detail.other_disease_history == null) {
                ComponentUtils.openFragmentOnLogin(context, map, InquiryPatientInfoFragment3.class);
            }else if(StringUtils.isBlank(detail.clinic_hospital)||
                    StringUtils.isBlank(detail.record_url)||
                    !UiUtils.checkInquiry(detail.record_url)){
                ComponentUtils.openFragmentOnLogin(context, map, InquiryPatientInfoFragment4.class);
            }
            else {
                ComponentUtils.openFragmentOnLogin(context, map, InquirySubmit1Fragment.class);
            }

        } else {
            ComponentUtils.openFragmentOnLogin(context, map, FreeClinicDescribeFragment.class);

        }

        // Removes this page only after the next page has been opened.
        pop();
        finishActivity();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_internet_hospital_protocol;
    }


}
