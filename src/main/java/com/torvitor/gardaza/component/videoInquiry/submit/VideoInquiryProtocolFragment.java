/*
 * Shows a doctor's card and video-consult price, requires the user to accept the service and
 * privacy agreements, then routes to the next step of the inquiry flow. build reads the doctor id
 * and free-clinic text from the host activity's intent, restores this user's saved acceptance, and
 * starts loadData. The network callback stores the DoctorInfoBean and renders it through showInfo.
 * onSubmitClick saves the acceptance, picks the next fragment from which patient profile sections
 * are filled, and then closes this screen.
 */
package com.torvitor.gardaza.component.videoInquiry.submit;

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
import com.torvitor.gardaza.component.inquiry.submit.FreeClinicDescribeFragment;
import com.torvitor.gardaza.component.inquiry.submit.InquiryPatientInfoFragment1;
import com.torvitor.gardaza.component.inquiry.submit.InquiryPatientInfoFragment2;
import com.torvitor.gardaza.component.inquiry.submit.InquiryPatientInfoFragment3;
import com.torvitor.gardaza.component.inquiry.submit.InquiryPatientInfoFragment4;
import com.torvitor.gardaza.component.inquiry.submit.InquirySubmit1Fragment;
import com.torvitor.gardaza.component.inquiry.submit.InternetProtocolActivity;
import com.torvitor.gardaza.component.inquiry.submit.PrivacyProtocolActivity;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.FormatUtils;
import com.torvitor.gardaza.utils.ImageUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;

import java.util.HashMap;
import java.util.Map;

public class VideoInquiryProtocolFragment extends BaseSupportFragment {
    @BindView(R.id.cb_agree)//同意协议
            CheckBox cbAgree;
    @BindView(R.id.btn_submit)
    Button btnSubmit;

    /**
     * Patient profile captured in build; onSubmitClick picks the next page from which of its
     * fields are set.
     */
    PatientDetail detail;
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
    @BindView(R.id.protocol)
    TextView protocol;
    @BindView(R.id.privacy)
    TextView privacy;
    @BindView(R.id.preferential_price)
    TextView preferentialPrice;
    /**
     * Read from the intent, defaulting to 0 when the extra is absent; sent in the doctor-info
     * request and forwarded to the next fragment.
     */
    int doctorId;
    /**
     * Null or empty means the ordinary inquiry flow; any non-empty text sends submit to the free
     * clinic description step instead.
     */
    private String freeClinicIntroduce;
    /**
     * Set only by the loadData callback, so it stays null until the request succeeds.
     */
    DoctorInfoBean doctorInfoBean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_inquiry_agreement;
    }

    @Override
    protected void build() {
        setTitle("视频问诊");
        detail = UserUtils.getUserDetail();
        // context is the host activity, so the extras come from the intent that opened it.
        doctorId = context.getIntent().getIntExtra("EXTRA_DOCTOR_ID", 0);
        // The key is suffixed with the user id, so acceptance is remembered per account; it is
        // false until onSubmitClick has saved it.
        boolean isRead = SpTools.getBoolean("KEY_HOSPITAL_PROTOCOL_READ" + UserUtils.getUserId(), false);
        freeClinicIntroduce = context.getIntent().getStringExtra("FREE_CLINIC_INTRODUCE");
        // The request is asynchronous; the checkbox state below is applied before any response
        // arrives.
        loadData();
        if (isRead) {
            cbAgree.setChecked(true);
            // Once accepted, the box is locked in the checked state so it cannot be unticked.
            cbAgree.setClickable(false);
        } else {
            cbAgree.setChecked(false);
        }
    }

    private void loadData() {
        // patient_id comes from the inherited userId field, not from detail.
        ParamMap params = newParam()
                .addParam("doctor_id", doctorId)
                .addParam("patient_id", userId);
        // Only onSuccess is handled here; the card is filled only when the request succeeds.
        ant.run(apiService.getDoctorInfo(params), new Callback<DoctorInfoBean>() {
            @Override
            public void onSuccess(DoctorInfoBean doctorInfoBean) {
                VideoInquiryProtocolFragment.this.doctorInfoBean = doctorInfoBean;
                showInfo(doctorInfoBean);
            }
        });
    }

    private void showInfo(DoctorInfoBean res) {
        ImageUtils.displayRound(doctorImage, res.face_url, R.mipmap.icon_default_doctor);
        doctorName.setText(res.name);
        // The position line is shown only when both position and office are present, joined as
        // position·office.
        if (res.office == null || res.position == null) {
            doctorPosition.setText("");
            UiUtils.hide(doctorPosition);
        } else {
            doctorPosition.setText(res.position + "·" + res.office);
            UiUtils.show(doctorPosition);
        }


        if (res.hospital_name == null) {
            doctorHospital.setText("");
        } else {
            doctorHospital.setText(res.hospital_name);
        }

        // A non-null package id means the consult is covered by a package: the highlighted price
        // reads 0 and the normal price is struck through.
        if (CurrentDoctorInfoHolder.INSTANCE.getPackageId() != null) {
            //套餐包专享
            UiUtils.show(preferentialPrice);
            price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            price.setTextColor(getResources().getColor(R.color.C_BABABA));
            preferentialPrice.setText("0元");
            // Under a package the struck price is the discount price when the discount is
            // displayed (flag 1), otherwise the full video price.
            if (res.video_display_discount == 1) {
                price.setText(FormatUtils.getMoneyFormatNewSymbol(res.video_discount_price));
            } else {
                price.setText(FormatUtils.getMoneyFormatNewSymbol(res.video_price));
            }
        } else {
            // Without a package, flag 1 highlights the discount price and strikes through the full
            // video price.
            if (res.video_display_discount == 1) {
                //优惠活动
                UiUtils.show(preferentialPrice);
                price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                price.setTextColor(getResources().getColor(R.color.C_BABABA));
                preferentialPrice.setText(FormatUtils.getMoneyFormatNewSymbol(res.video_discount_price));
                price.setText(FormatUtils.getMoneyFormatNewSymbol(res.video_price));
            } else {
                // No discount: only the full price is visible, in the normal text colour.
                UiUtils.hide(preferentialPrice);
                price.setTextColor(getResources().getColor(R.color.C_212121));
                preferentialPrice.setText(FormatUtils.getMoneyFormatNewSymbol(res.video_discount_price));
                price.setText(FormatUtils.getMoneyFormatNewSymbol(res.video_price));
            }
        }
    }

    @OnClick(R.id.protocol)
    public void onClick() {
        ComponentUtils.openActivityOnLogin(context, InternetProtocolActivity.class);
    }

    @OnClick(R.id.privacy)
    public void privacyClick() {
        ComponentUtils.openActivityOnLogin(context, PrivacyProtocolActivity.class);
    }

    @OnClick(R.id.btn_submit)
    public void onSubmitClick() {
        // Nothing is saved or opened until the agreement box is ticked.
        if (!cbAgree.isChecked()) {
            UiUtils.showToast(getContext(), "您需要同意《服务协议》和《隐私政策》");
            return;
        }
        // Saved before navigating, so this user's next visit starts with the box locked checked.
        SpTools.saveProp("KEY_HOSPITAL_PROTOCOL_READ" + UserUtils.getUserId(), true);

        // Both keys match the intent extras read in build, so the next fragment receives the same
        // doctor id and free-clinic text.
        Map<String, Object> params = new HashMap<>(5);
        params.put("EXTRA_DOCTOR_ID", doctorId);
        params.put("FREE_CLINIC_INTRODUCE", freeClinicIntroduce);

        // TextUtils.isEmpty treats null and "" alike, so either selects the ordinary flow.
        if (TextUtils.isEmpty(freeClinicIntroduce)) {
            //非义诊专区
            if (detail.patient_name != null && detail.patient_sex != null && detail.patient_birthday != null && detail.patient_idtype != null && detail.patient_idcardnum != null) {
                // Sections are checked in order (disease, then other_disease_history, then visit
                // record) and the first missing one picks the page to open.
                if (detail.isDiseaseEmpty()) {
                    //有个人基本信息 没有疾病信息
                    ComponentUtils.openFragmentOnLogin(context, params, InquiryPatientInfoFragment2.class);
                } else if (detail.other_disease_history == null) {
                    //有个人基本信息 有疾病信息 没健康信息
                    ComponentUtils.openFragmentOnLogin(context, params, InquiryPatientInfoFragment3.class);
                } else {
                    //有个人信息 疾病信息 健康信息
                    if (StringUtils.isBlank(detail.clinic_hospital) || StringUtils.isBlank(detail.record_url) || !UiUtils.checkInquiry(detail.record_url)) {
                        //没有就诊信息 或者 就诊信息没录入或者录入错误
                        ComponentUtils.openFragmentOnLogin(context, params, InquiryPatientInfoFragment4.class);
                    } else {
                        //用户本地有完整的资料 直接去问诊
                        ComponentUtils.openFragmentOnLogin(context, params, InquirySubmit1Fragment.class);
                    }
                }
            } else {
                ComponentUtils.openFragmentOnLogin(context, params, InquiryPatientInfoFragment1.class);
            }
        } else {
            //义诊专区
            ComponentUtils.openFragmentOnLogin(context, params, FreeClinicDescribeFragment.class);
        }

        // The next page is opened first; pop and finishActivity then remove this agreement screen.
        pop();
        finishActivity();
    }
}
