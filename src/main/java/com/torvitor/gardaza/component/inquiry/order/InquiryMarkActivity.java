/*
 * Shows a rating screen with two star bars and an opinion box for an inquiry or an appointment.
 * onCreate injects route arguments, initView picks the id and module from extras or the injected
 * bundle, and loadData fetches any existing comment. When a score already exists, the screen
 * becomes read-only. Otherwise onSubmitClick sends the ratings to one of two endpoints, chosen by
 * module, and closes the screen on success.
 */
package com.torvitor.gardaza.component.inquiry.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.torvitor.base_common.utils.JsonTools;
import com.torvitor.network.Callback;
import com.torvitor.pins_android_log.log.LogUtils;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.remoteProgram.event.EvaluationEvent;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.component.videoInquiry.business.CommentBean;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;

import org.greenrobot.eventbus.EventBus;

public class InquiryMarkActivity extends BaseActivity {

	private static final String EXTRA_INQUIRY_ID = "EXTRA_INQUIRY_ID";
	private static final String EXTRA_ORDER_ID = "EXTRA_ORDER_ID";
	private static final String EXTRA_TYPE = "EXTRA_TYPE";
	private static final String EXTRA_ORDER_TYPE = "EXTRA_ORDER_TYPE";
	@BindView(R.id.rb_rate)
	RatingBar rbRate1;
	@BindView(R.id.rb_rate2)
	RatingBar rbRate2;
	@BindView(R.id.et_opinion)
	EditText etOpinion;
	@BindView(R.id.btn_submit)
	Button btnSubmit;
	/**
	 * Set by ARouter injection; null when the screen is launched through startActivity.
	 */
	public Bundle bundle;

	/**
	 * Id and module sent to the comment endpoints; both fall back to 0 when no extra supplies
	 * them.
	 */
	int inquiryId;
	int module;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_inquiry_mark;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView, which reads bundle to override the intent extras.
		ARouter.getInstance().inject(this);
		LogUtils.log("bundle:" + JsonTools.toString(bundle));
		initView();
	}

	@Override
	protected void build() {
	}

	private void initView() {
		setTitle(R.string.comment);
		inquiryId = getIntent().getIntExtra(EXTRA_INQUIRY_ID, 0);
		module = getIntent().getIntExtra(EXTRA_TYPE, 0);
		if (bundle != null) {
			// A bundle that is present wins over the plain extras, and if it lacks these keys it
			// resets both values to 0.
			inquiryId = bundle.getInt(EXTRA_ORDER_ID, 0);
			module = bundle.getInt(EXTRA_ORDER_TYPE, 0);
		}
		// Caps each bar at five stars, so ratings range from 0 to 5.
		rbRate1.setNumStars(5);
		rbRate2.setNumStars(5);
		etOpinion.setEnabled(true);
		UiUtils.show(btnSubmit);
		loadData(inquiryId);
	}

	private void loadData(int inquiryId) {
		ParamMap paramMap = newParam().addParam("id", inquiryId).addParam("module", module);
		ant.run(apiService.getComment(paramMap), new Callback<CommentBean>() {
			@Override
			public void onSuccess(CommentBean data) {
				// A positive first score means a comment already exists, so the submit button is
				// hidden and the stored ratings and note are shown but cannot be edited.
				if (data.comment_score1 > 0) {
					UiUtils.hide(btnSubmit);
					if (TextUtils.isEmpty(data.comment_note))
						UiUtils.hide(etOpinion);
					else
						etOpinion.setText(data.comment_note);
					etOpinion.setFocusable(false);
					rbRate1.setRating(data.comment_score1);
					rbRate2.setRating(data.comment_score2);
					rbRate1.setIsIndicator(true);
					rbRate2.setIsIndicator(true);
				} else {
					UiUtils.show(btnSubmit);
					rbRate1.setIsIndicator(false);
					rbRate2.setIsIndicator(false);
				}
			}
		});
	}

	@OnClick(R.id.btn_submit)
	public void onSubmitClick() {
		// The cast drops the fraction: a rating of 0.5 becomes 0 and is rejected below, while 3.5
		// is sent as 3.
		int comment1 = (int) rbRate1.getRating();
		int comment2 = (int) rbRate2.getRating();
		// Each bar needs at least one whole star; otherwise a toast is shown and nothing is sent.
		if (comment1 < 1 || comment2 < 1) {
			UiUtils.showToast(InquiryMarkActivity.this, "请进行评分星级选择");
			return;
		}

		// 503: appointment evaluation
		if (module == InquiryType.REMOTE) {
			submitAppointment(comment1, comment2);
		} else {
			String commentNode = etOpinion.getText().toString();
			ParamMap paramMap = new ParamMap()
					.addParam("id", inquiryId)
					.addParam("user_id", userId)
					.addParam("comment_score1", comment1)
					.addParam("comment_score2", comment2)
					.addParam("comment_note", commentNode);
			ant.run(apiService.addInquiryComment(paramMap), new Callback<Object>() {
				@Override
				public void onSuccess(Object data) {
					finish();
				}
			});
		}
	}

	/**
	 * On success it posts EvaluationEvent, stores the user detail back with appointment_id set to
	 * 0, and closes the screen.
	 */
	private void submitAppointment(int comment1, int comment2) {
		ParamMap paramMap = newParam()
				.addParam("id", inquiryId)
				.addParam("user_id", userId)
				.addParam("comment_score1", comment1)
				.addParam("comment_score2", comment2)
				.addParam("comment_note", etOpinion.getText().toString());
		ant.run(apiService.appointmentEvaluation(paramMap), new Callback<Object>() {
			@Override
			public void onSuccess(Object data) {
				EventBus.getDefault().post(new EvaluationEvent());
				PatientDetail detail = UserUtils.getUserDetail();
				detail.appointment_id = 0;
				UserUtils.putUserDetail(detail);
				finish();
			}
		});
	}

	/**
	 * Puts only EXTRA_INQUIRY_ID and EXTRA_TYPE on the intent, so bundle stays null and initView
	 * keeps these values.
	 */
	public static void startActivity(Context context, int inquiryId, int module) {
		Intent intent = new Intent(context, InquiryMarkActivity.class);
		intent.putExtra(EXTRA_INQUIRY_ID, inquiryId);
		intent.putExtra(EXTRA_TYPE, module);

		context.startActivity(intent);
	}
}
