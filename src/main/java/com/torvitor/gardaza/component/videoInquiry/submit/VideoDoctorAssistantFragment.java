/*
 * Runs the doctor-assistant step of a video inquiry: it shows the assistant's name, hospital and
 * round icon from the host activity's intent extras, takes a contact phone number and one reminder
 * time, and submits the inquiry. build() loads the stored user detail and the coupon choice from
 * local data, then showInfo() fills in the saved phone and wires up the two radio groups.
 * payClick() checks the phone, saves it back to the user detail, and adds earlier-step values from
 * local data to the request. On success it opens the order detail and finishes the host activity.
 */
package com.torvitor.gardaza.component.videoInquiry.submit;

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

@Deprecated
public class VideoDoctorAssistantFragment extends BaseSupportFragment {

	/**
	 * Used both by the input length filter and by the minimum-length check in payClick, so an
	 * accepted number has exactly 11 characters.
	 */
	public static final int PHONE_LENGTH = 11;

	@BindView(R.id.doctor_assistant_icon)
	ImageView doctorAssistantIcon;
	@BindView(R.id.assistant_name)
	TextView assistantName;
	@BindView(R.id.assistant_position)
	TextView assistantPosition;

	@BindView(R.id.radio_1)
	RadioButton radio1;
	@BindView(R.id.radio_2)
	RadioButton radio2;
	@BindView(R.id.radio_group_1)
	RadioGroup radioGroup1;
	@BindView(R.id.radio_3)
	RadioButton radio3;
	@BindView(R.id.radio_4)
	RadioButton radio4;
	@BindView(R.id.radio_group_2)
	RadioGroup radioGroup2;

	@BindView(R.id.phone_number)
	EditText phoneNumber;
	@BindView(R.id.tv_pay)
	Button tvPay;
	/**
	 * Filled from local data in build(); only sent when position_select picks the coupon branch.
	 */
	int couponId;
	PatientDetail detail;
	boolean privateCard = false;
	/**
	 * Selects the discount branch in payClick: -1 and -2 are special cases, and any other value
	 * means a coupon; build() overwrites this default.
	 */
	public int position_select = -2;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_video_doctor_assistant;
	}

	@Override
	protected void build() {
		setTitle("医生助理");
		detail = UserUtils.getUserDetail();
		initAssistantInfo();

		// Both values are read as boxed objects from local data and unboxed by the cast.
		couponId = (int) getLocalData("coupon_id");
		position_select = (int) getLocalData("position_select");
		// Caps input at 11 characters and opens a numeric keyboard; payClick still rejects shorter
		// numbers.
		phoneNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PHONE_LENGTH)});
		phoneNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
		setTitleBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		showInfo();
	}

	private void initAssistantInfo() {
		String assistantNameData = context.getIntent().getStringExtra("EXTRA_ASSISTANT_NAME");
		String assistantHospitalData = context.getIntent().getStringExtra("EXTRA_ASSISTANT_HOSPITAL");
		String assistantIconData = context.getIntent().getStringExtra("EXTRA_ASSISTANT_FACE_URL");

		assistantName.setText(assistantNameData);
		assistantPosition.setText(assistantHospitalData);
		ImageUtils.displayRound(doctorAssistantIcon, assistantIconData, R.mipmap.icon_default_doctor);

	}

	public void showInfo() {

		// Pre-fills only when a non-empty number is saved, so an empty field keeps its hint.
		if (!(detail.patient_tel == null || detail.patient_tel.isEmpty())) {
			phoneNumber.setText(detail.patient_tel);
		}

		// The two groups act as one four-way choice: checking a button here clears the other
		// group. clearCheck fires that group's listener with id -1, which falls to default, so the
		// listeners don't bounce back and forth.
		radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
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
					default:
						break;
				}
				SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
			}
		});
		radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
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
					default:
						break;
				}
				SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
			}
		});
	}

	@OnClick(R.id.tv_pay)
	public void payClick() {
		// The empty check comes first so each case gets its own message; for example "1380013" (7
		// characters) passes the first check and fails the second.
		if (phoneNumber.getText().toString().isEmpty()) {
			showAlert("请填写您的联系方式，方便医生助理联系您");
			return;
		} else if (phoneNumber.getText().toString().length() < PHONE_LENGTH) {
			showAlert("请正确填写您的联系方式");
			return;
		}
		// The phone is saved to the stored user detail before the request, so it is kept even if
		// the submission later fails.
		PatientDetail userDetail = UserUtils.getUserDetail();
		userDetail.patient_tel = phoneNumber.getText().toString();
		UserUtils.putUserDetail(userDetail);
		RadioButton radioButton = null;
		// Because the listeners keep at most one button checked across both groups, the group
		// owning the checked button supplies its text as reminder_time.
		if (radio1.isChecked() || radio2.isChecked()) {
			radioButton = (RadioButton) radioGroup1.findViewById(radioGroup1.getCheckedRadioButtonId());
		} else if (radio3.isChecked() || radio4.isChecked()) {
			radioButton = (RadioButton) radioGroup2.findViewById(radioGroup2.getCheckedRadioButtonId());
		}
		// Most values come from local data written by earlier steps; "medicines" is sent as a JSON
		// string.
		ParamMap paramMap = newParam();
		paramMap.addParam("medicines", JsonTools.toString(getLocalData("medicines")));
		paramMap.addParam("content", getLocalData("content"));
		paramMap.addParam("doctor_id", context.getIntent().getIntExtra("EXTRA_DOCTOR_ID", 0));
		paramMap.addParam("patient_id", userId);
		paramMap.addParam("reminder_time", radioButton.getText().toString());
		paramMap.addParam("patient_tel", phoneNumber.getText().toString());
		paramMap.addParam("question", getLocalData("question_to_ask"));
		paramMap.addParam("type", 502);
		paramMap.addParam("goods_id", SpTools.getInt("goods_id"));

		// Maps the selection to discount_type: -1 sends 101, -2 sends 100, and any other value
		// (e.g. 3) sends 102 plus the stored coupon_id.
		if (position_select == -1) {
			paramMap.addParam("discount_type", 101);
		} else if (position_select == -2) {
			paramMap.addParam("discount_type", 100);
		} else {
			paramMap.addParam("discount_type", 102);
			paramMap.addParam("coupon_id", couponId);
		}
		ant.run(apiService.submitInquiry(paramMap), new Callback<Integer>() {
			@Override
			public boolean onAppError(HttpResponse<Integer> response) {
				// Only error level 2 is handled here: a dialog shows the server message and its OK
				// button opens the doctor's info page; this returns true, other levels return
				// false.
				if (response.error_level == 2) {

					AlertDialog.showDialog(context, response.message, new AlertDialog.OnOkListener() {
						@Override
						public boolean callback() {
							DoctorInfoNewActivity.startActivity(context, context.getIntent().getIntExtra("EXTRA_DOCTOR_ID", 0));
							return true;
						}
					}, false);
					return true;
				}
				return false;
			}

			@Override
			public void onSuccess(Integer orderId) {
				// The server's returned integer is used as the order id for the detail screen.
				InquiryOrderDetailActivity.startActivity(context, orderId);
				finishActivity();
			}
		});

	}

	/**
	 * The title-bar back pops without saving the coupon state, unlike onBackPressedSupport.
	 */
	private void back() {
		pop();
	}

	/**
	 * Writes the coupon id and selection to local data under "couponId" and "positionSelect", then
	 * pops; returning true consumes the back press.
	 */
	@Override
	public boolean onBackPressedSupport() {
		setLocalData("couponId", couponId);
		setLocalData("positionSelect", position_select);
		pop();
		return true;
	}
}
