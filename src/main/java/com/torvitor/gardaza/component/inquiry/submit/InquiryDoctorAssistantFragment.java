/*
 * Collects the patient's phone number and a contact time from four radio buttons split over two
 * RadioGroups. It then submits an inquiry order of type 501, built from values that earlier
 * screens left in local data. build reads the coupon id and discount choice from local data, and
 * showInfo fills in the phone and makes the two groups behave as one. payClick checks the phone,
 * saves it on the user detail and sends the request. On success it opens the order detail and
 * finishes the activity. Back stores the coupon and choice under other key names, then pops.
 */
package com.torvitor.gardaza.component.inquiry.submit;

import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.base_common.utils.SpTools;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.network.Callback;
import com.torvitor.network.HttpResponse;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportFragment;
import com.torvitor.gardaza.component.inquiry.order.InquiryOrderDetailActivity;
import com.torvitor.gardaza.component.myDoctor.DoctorInfoNewActivity;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.ImageUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.utils.JsonTools;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * 医生助理
 */
@Deprecated
public class InquiryDoctorAssistantFragment extends BaseSupportFragment {
    /**
     * Caps input through the LengthFilter and is also the minimum length checked in payClick, so
     * only exactly 11 characters pass.
     */
    public static final int PHONE_LENGTH = 11;
    /**
     * Discount mode: -1 sends discount_type 101, -2 sends 100, and any other value sends 102
     * together with coupon_id.
     */
    public int position_select = -2;

    @BindView(R.id.doctor_assistant_icon)
    ImageView doctorAssistantIcon;
    @BindView(R.id.assistant_name)
    TextView assistantName;
    @BindView(R.id.assistant_position)
    TextView assistantPosition;
    @BindView(R.id.radio_group_1)
    RadioGroup radioGroup1;
    @BindView(R.id.radio_group_2)
    RadioGroup radioGroup2;
    @BindView(R.id.radio_1)
    RadioButton radio1;
    @BindView(R.id.radio_2)
    RadioButton radio2;
    @BindView(R.id.radio_3)
    RadioButton radio3;
    @BindView(R.id.radio_4)
    RadioButton radio4;
    @BindView(R.id.phone_number)
    EditText phoneNumber;
    @BindView(R.id.tv_pay)
    Button tvPay;

    int couponId = -2;
    PatientDetail detail;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_doctor_assistant;
    }


    @Override
    protected void build() {
        setTitle("医生助理");
        detail = UserUtils.getUserDetail();
        initAssistantInfo();
        // Both values come from local data and replace the field defaults before any click can use
        // them.
        couponId = (int) getLocalData("coupon_id");
        position_select = (int) getLocalData("position_select");
        phoneNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PHONE_LENGTH)});
        // Brings up a number-only keyboard.
        phoneNumber.setInputType(InputType.TYPE_CLASS_NUMBER);

        setTitleBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressedSupport();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        showInfo();
    }

    private void initAssistantInfo() {
        // Name and title are left empty, and an empty image URL falls back to the default doctor
        // icon.
        assistantName.setText("");
        assistantPosition.setText("");
        ImageUtils.displayRound(doctorAssistantIcon, "", R.mipmap.icon_default_doctor);
    }

    public void showInfo() {
        // The phone is prefilled only when a non-empty number is stored.
        if (detail.patient_tel != null && !detail.patient_tel.isEmpty()) {
            phoneNumber.setText(detail.patient_tel);
        }

        // Checking radio 1 or 2 clears group 2, and the listener below does the reverse, so at
        // most one of the four stays checked across both groups.
        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 获取变更后的选中项的ID
                switch (checkedId) {
                    case R.id.radio_1:
                        if (radio1.isChecked()) {
                            radioGroup2.clearCheck();
                        }
                        break;
                    case R.id.radio_2:
                        if (radio2.isChecked()) {
                            radioGroup2.clearCheck();
                        }
                        break;
                }
                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
            }
        });

        radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 获取变更后的选中项的ID
                switch (checkedId) {
                    case R.id.radio_3:
                        if (radio3.isChecked()) {
                            radioGroup1.clearCheck();
                        }
                        break;

                    case R.id.radio_4:
                        if (radio4.isChecked()) {
                            radioGroup1.clearCheck();
                        }
                        break;
                }

                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
            }
        });
    }

    @OnClick(R.id.tv_pay)
    public void payClick() {
        if (phoneNumber.getText().toString().isEmpty()) {
            showAlert("请填写您的联系方式，方便医生助理联系您");
            return;
        }

        // E.g. a 7-digit entry is rejected here, and the filter stops anything over 11.
        if (phoneNumber.getText().toString().length() < PHONE_LENGTH) {
            showAlert("请正确填写您的联系方式");
            return;
        }

        // The phone is saved to the user detail before the request, so it persists even if the
        // submit fails.
        PatientDetail detail = UserUtils.getUserDetail();
        detail.patient_tel = phoneNumber.getText().toString();
        UserUtils.putUserDetail(detail);

        //single button
        RadioButton button = null;
        // Takes the checked button from whichever group holds the check; its label is sent as
        // reminder_time.
        if (radio1.isChecked() || radio2.isChecked()) {
            button = radioGroup1.findViewById(radioGroup1.getCheckedRadioButtonId());
        } else if (radio3.isChecked() || radio4.isChecked()) {
            button = radioGroup2.findViewById(radioGroup2.getCheckedRadioButtonId());
        }
        ParamMap paramMap = newParam();
        // The stored medicines value is sent as a JSON string.
        paramMap.addParam("medicines", JsonTools.toString(getLocalData("medicines")));
        paramMap.addParam("content", getLocalData("content"));
        paramMap.addParam("doctor_id", context.getIntent().getIntExtra("EXTRA_DOCTOR_ID", 0));
        paramMap.addParam("patient_id", userId);
        paramMap.addParam("reminder_time", button.getText().toString());
        paramMap.addParam("patient_tel", phoneNumber.getText().toString());
        paramMap.addParam("question", getLocalData("question_to_ask"));
        paramMap.addParam("type", 501);
        paramMap.addParam("goods_id", SpTools.getInt("goods_id"));
        if (position_select == -1) {
            paramMap.addParam("discount_type", 101);
        } else if (position_select == -2) {
            paramMap.addParam("discount_type", 100);
        } else {
            paramMap.addParam("discount_type", 102);
            paramMap.addParam("coupon_id", couponId);//优惠券id
        }
        ant.run(apiService.submitInquiry(paramMap), new Callback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                // The returned integer is passed to the order-detail screen as its id.
                InquiryOrderDetailActivity.startActivity(context, integer);
                finishActivity();
            }

            @Override
            public boolean onAppError(HttpResponse<Integer> response) {
                // Level-2 errors are handled here with a dialog whose OK opens the doctor's page;
                // returning false for other levels leaves them unhandled by this method.
                if (response.error_level == 2) {
                    AlertDialog.showDialog(context, response.message, new AlertDialog.OnOkListener() {
                        @Override
                        public boolean callback() {
                            DoctorInfoNewActivity.startActivity(context, context.getIntent().getIntExtra("EXTRA_DOCTOR_ID", 0));
                            return true;
                        }
                    }, false);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public boolean onBackPressedSupport() {
        // Stores under the keys couponId and positionSelect, not the coupon_id and position_select
        // keys that build reads.
        setLocalData("couponId", couponId);
        setLocalData("positionSelect", position_select);
        pop();
        return true;
    }
}
