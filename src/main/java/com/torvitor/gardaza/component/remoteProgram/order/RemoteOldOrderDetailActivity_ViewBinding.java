package com.torvitor.gardaza.component.remoteProgram.order;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

/**
 * View binding for RemoteOldOrderDetailActivity, as ButterKnife generates it from the activity's
 * @BindView fields and @OnClick methods: each view is looked up by its id, and each click goes to
 * its method.
 */
public class RemoteOldOrderDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
  private RemoteOldOrderDetailActivity target;

  private View onCancelClickView;
  private View onPayClickView;
  private View onCancelAppointClickView;
  private View onStartProgramClickView;
  private View onMackView;
  private View onContactAssistantClickView;
  private View onSubmitView;
  private View onCheckReportView;
  private View saleClickView;

  public RemoteOldOrderDetailActivity_ViewBinding(RemoteOldOrderDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RemoteOldOrderDetailActivity_ViewBinding(final RemoteOldOrderDetailActivity target, View source) {
    super(target, source);
    this.target = target;

    View view;
    target.tvTypeOrder = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.tv_type_order, "field 'tvTypeOrder'", TextView.class);
    target.tvTipFunction = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.tv_tip_function, "field 'tvTipFunction'", TextView.class);
    target.tvTipFunction2 = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.tv_tip_function2, "field 'tvTipFunction2'", TextView.class);
    target.tvOrderNumber = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.tv_order_number, "field 'tvOrderNumber'", TextView.class);
    target.tvOrderTime = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.tv_order_time, "field 'tvOrderTime'", TextView.class);
    target.tvPromptTimeLimit = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.tv_prompt_time_limit, "field 'tvPromptTimeLimit'", TextView.class);
    target.tvChiefComplaint = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.tv_chief_complaint, "field 'tvChiefComplaint'", TextView.class);
    target.tv_cancel = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.tv_cancel, "field 'tv_cancel'", TextView.class);
    target.tv_cancel_appointment = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.tv_cancel_appointment, "field 'tv_cancel_appointment'", TextView.class);
    target.tv_check_report = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.tv_check_report, "field 'tv_check_report'", TextView.class);
    target.ivDoctorStatus = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.iv_doctor_status, "field 'ivDoctorStatus'", ImageView.class);
    target.assHeadPortrait = Utils.findRequiredViewAsType(source, R.id.ass_head_portrait, "field 'assHeadPortrait'", ImageView.class);
    target.linearLayoutCouponDetail = Utils.findRequiredViewAsType(source, R.id.linearLayout_coupon_detail, "field 'linearLayoutCouponDetail'", LinearLayout.class);
    target.linearLayoutCoupon = Utils.findRequiredViewAsType(source, R.id.linearLayout_coupon, "field 'linearLayoutCoupon'", LinearLayout.class);
    target.linearLayout8 = Utils.findRequiredViewAsType(source, R.id.linearLayout8, "field 'linearLayout8'", LinearLayout.class);
    target.linearLayoutAss = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.linearLayout_ass, "field 'linearLayoutAss'", LinearLayout.class);
    target.linearNotice = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.linear_notice, "field 'linearNotice'", LinearLayout.class);
    target.linearRefund = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.linear_refund, "field 'linearRefund'", LinearLayout.class);
    target.linearLayoutPayType = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.linearLayout_pay_type, "field 'linearLayoutPayType'", LinearLayout.class);
    target.clTvContactAssistant = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.cl_tv_contact_assistant, "field 'clTvContactAssistant'", ConstraintLayout.class);
    target.tvContactAssistant = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.tv_contact_assistant, "field 'tvContactAssistant'", TextView.class);
    target.orderStatusTv = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.tv_status, "field 'orderStatusTv'", TextView.class);
    target.tvStatusDetail = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.tv_status_detail, "field 'tvStatusDetail'", TextView.class);
    target.tvDoctorImage = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.doctor_image, "field 'tvDoctorImage'", ImageView.class);
    target.tvDoctorHospital = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.tv_doctor_hospital, "field 'tvDoctorHospital'", TextView.class);
    target.tvDoctorName = Utils.findRequiredViewAsType(source, R.id.tv_doctor_name, "field 'tvDoctorName'", TextView.class);
    target.tvDoctorNameAss = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.tv_doctor_name_ass, "field 'tvDoctorNameAss'", TextView.class);
    target.tvDoctorPosition = Utils.findRequiredViewAsType(source, R.id.doctor_position, "field 'tvDoctorPosition'", TextView.class);
    target.doctorDepartment = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.doctor_department, "field 'doctorDepartment'", TextView.class);
    target.originPrice = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.origin_price, "field 'originPrice'", TextView.class);
    target.couponPrice = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.coupon_price, "field 'couponPrice'", TextView.class);
    target.assTelDetail = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.ass_tel_detail, "field 'assTelDetail'", TextView.class);
    target.patientTelDetail = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.patient_tel_detail, "field 'patientTelDetail'", TextView.class);
    target.tvMoney = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.tv_money, "field 'tvMoney'", TextView.class);
    target.tvPay = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.tv_pay, "field 'tvPay'", TextView.class);
    target.text = Utils.findRequiredViewAsType(source, com.lihang.R.id.text, "field 'text'", TextView.class);
    target.tvPayTime = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.tv_pay_time, "field 'tvPayTime'", TextView.class);
    target.linearLayoutPayTime = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.linearLayout_pay_time, "field 'linearLayoutPayTime'", LinearLayout.class);
    target.linearLayout = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.linearLayout, "field 'linearLayout'", LinearLayout.class);
    target.linearLayout3 = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.linearLayout3, "field 'linearLayout3'", LinearLayout.class);
    target.linearLayout4 = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.linearLayout4, "field 'linearLayout4'", LinearLayout.class);
    target.linearLayout5 = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.linearLayout5, "field 'linearLayout5'", LinearLayout.class);
    target.linearLayout6 = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.linearLayout6, "field 'linearLayout6'", LinearLayout.class);
    target.linearLayout7 = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.linearLayout7, "field 'linearLayout7'", LinearLayout.class);
    target.constraint = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.constraint, "field 'constraint'", ConstraintLayout.class);
    target.tvProgramTime = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.tv_program_time, "field 'tvProgramTime'", TextView.class);
    target.linear1 = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.linear1, "field 'linear1'", LinearLayout.class);
    target.tryToCheck = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.try_to_check, "field 'tryToCheck'", LinearLayout.class);
    target.linearLayoutDetail = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.linearLayout_detail, "field 'linearLayoutDetail'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.patientTel = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.patient_tel, "field 'patientTel'", TextView.class);
    target.assTel = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.ass_tel, "field 'assTel'", TextView.class);
    target.inquiryType = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.inquiry_type, "field 'inquiryType'", LinearLayout.class);
    target.rbRate = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.rb_rate, "field 'rbRate'", RatingBar.class);
    target.rbRate2 = Utils.findRequiredViewAsType(source, R.id.rb_rate2, "field 'rbRate2'", RatingBar.class);
    target.etOpinion = Utils.findRequiredViewAsType(source, R.id.et_opinion, "field 'etOpinion'", TextView.class);
    target.note1 = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.note_1, "field 'note1'", TextView.class);
    target.tvAppraise = Utils.findRequiredView(source, R.id.tv_appraise, "field 'tvAppraise'");
    target.tvPayType = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.tv_pay_type, "field 'tvPayType'", TextView.class);
    target.refundMoney = Utils.findRequiredViewAsType(source, R.id.refund_money, "field 'refundMoney'", TextView.class);
    target.tvCancelCause = Utils.findRequiredViewAsType(source, R.id.tv_cancel_cause, "field 'tvCancelCause'", LinearLayout.class);
    target.tvStartProgramControl = Utils.findRequiredViewAsType(source, R.id.tv_start_program_control, "field 'tvStartProgramControl'", TextView.class);
    target.rlTopTips = Utils.findRequiredViewAsType(source, R.id.rl_top_tips, "field 'rlTopTips'", RelativeLayout.class);
    target.iv_order_status = Utils.findRequiredViewAsType(source, R.id.iv_order_status, "field 'iv_order_status'", ImageView.class);
    target.viewCheckReport = Utils.findRequiredView(source, R.id.view_check_report, "field 'viewCheckReport'");
    target.tvCoupon = Utils.findRequiredViewAsType(source, R.id.tv_coupon, "field 'tvCoupon'", TextView.class);
    target.tvCouponDetail = Utils.findRequiredViewAsType(source, R.id.tv_coupon_detail, "field 'tvCouponDetail'", TextView.class);
    target.discountName = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.discount_name, "field 'discountName'", TextView.class);
    target.linearLayoutHide = Utils.findRequiredViewAsType(source, R.id.linearLayout_hide, "field 'linearLayoutHide'", LinearLayout.class);
    target.tvMack = Utils.findRequiredView(source, R.id.tv_mack, "field 'tvMack'");
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btnSubmit'", TextView.class);
    target.salePhone = Utils.findRequiredViewAsType(source, R.id.sale_phone, "field 'salePhone'", TextView.class);
    target.refundNotice = Utils.findRequiredViewAsType(source, R.id.refund_notice, "field 'refundNotice'", TextView.class);
    target.afterSale = Utils.findRequiredViewAsType(source, R.id.after_sale, "field 'afterSale'", TextView.class);
    target.linearLayoutMore = Utils.findRequiredViewAsType(source, R.id.linearLayout_more, "field 'linearLayoutMore'", LinearLayout.class);
    target.hideMoreDetail = Utils.findRequiredView(source, R.id.hide_more_detail, "field 'hideMoreDetail'");
    target.showMoreDetail = Utils.findRequiredView(source, R.id.show_more_detail, "field 'showMoreDetail'");
    target.checkBill = Utils.findRequiredViewAsType(source, R.id.check_bill, "field 'checkBill'", TextView.class);
    view = Utils.findRequiredView(source, com.torvitor.gardaza.R.id.tv_cancel, "method 'onCancelClick'");
    onCancelClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, com.torvitor.gardaza.R.id.tv_pay, "method 'onPayClick'");
    onPayClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPayClick();
      }
    });
    view = Utils.findRequiredView(source, com.torvitor.gardaza.R.id.tv_cancel_appointment, "method 'onCancelAppointClick'");
    onCancelAppointClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelAppointClick();
      }
    });
    view = Utils.findRequiredView(source, com.torvitor.gardaza.R.id.tv_start_program_control, "method 'onStartProgramClick'");
    onStartProgramClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onStartProgramClick();
      }
    });
    view = Utils.findRequiredView(source, com.torvitor.gardaza.R.id.tv_mack, "method 'onMack'");
    onMackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onMack();
      }
    });
    view = Utils.findRequiredView(source, com.torvitor.gardaza.R.id.tv_contact_assistant, "method 'onContactAssistantClick'");
    onContactAssistantClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onContactAssistantClick();
      }
    });
    view = Utils.findRequiredView(source, com.torvitor.gardaza.R.id.btn_submit, "method 'onSubmit'");
    onSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSubmit();
      }
    });
    view = Utils.findRequiredView(source, com.torvitor.gardaza.R.id.tv_check_report, "method 'onCheckReport'");
    onCheckReportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCheckReport();
      }
    });
    view = Utils.findRequiredView(source, R.id.sale_phone, "method 'saleClick'");
    saleClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.saleClick();
      }
    });
  }

  @Override public void unbind() {
    RemoteOldOrderDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTypeOrder = null;
    target.tvTipFunction = null;
    target.tvTipFunction2 = null;
    target.tvOrderNumber = null;
    target.tvOrderTime = null;
    target.tvPromptTimeLimit = null;
    target.tvChiefComplaint = null;
    target.tv_cancel = null;
    target.tv_cancel_appointment = null;
    target.tv_check_report = null;
    target.ivDoctorStatus = null;
    target.assHeadPortrait = null;
    target.linearLayoutCouponDetail = null;
    target.linearLayoutCoupon = null;
    target.linearLayout8 = null;
    target.linearLayoutAss = null;
    target.linearNotice = null;
    target.linearRefund = null;
    target.linearLayoutPayType = null;
    target.clTvContactAssistant = null;
    target.tvContactAssistant = null;
    target.orderStatusTv = null;
    target.tvStatusDetail = null;
    target.tvDoctorImage = null;
    target.tvDoctorHospital = null;
    target.tvDoctorName = null;
    target.tvDoctorNameAss = null;
    target.tvDoctorPosition = null;
    target.doctorDepartment = null;
    target.originPrice = null;
    target.couponPrice = null;
    target.assTelDetail = null;
    target.patientTelDetail = null;
    target.tvMoney = null;
    target.tvPay = null;
    target.text = null;
    target.tvPayTime = null;
    target.linearLayoutPayTime = null;
    target.linearLayout = null;
    target.linearLayout3 = null;
    target.linearLayout4 = null;
    target.linearLayout5 = null;
    target.linearLayout6 = null;
    target.linearLayout7 = null;
    target.constraint = null;
    target.tvProgramTime = null;
    target.linear1 = null;
    target.tryToCheck = null;
    target.linearLayoutDetail = null;
    target.scrollView = null;
    target.patientTel = null;
    target.assTel = null;
    target.inquiryType = null;
    target.rbRate = null;
    target.rbRate2 = null;
    target.etOpinion = null;
    target.note1 = null;
    target.tvAppraise = null;
    target.tvPayType = null;
    target.refundMoney = null;
    target.tvCancelCause = null;
    target.tvStartProgramControl = null;
    target.rlTopTips = null;
    target.iv_order_status = null;
    target.viewCheckReport = null;
    target.tvCoupon = null;
    target.tvCouponDetail = null;
    target.discountName = null;
    target.linearLayoutHide = null;
    target.tvMack = null;
    target.btnSubmit = null;
    target.salePhone = null;
    target.refundNotice = null;
    target.afterSale = null;
    target.linearLayoutMore = null;
    target.hideMoreDetail = null;
    target.showMoreDetail = null;
    target.checkBill = null;

    onCancelClickView.setOnClickListener(null);
    onCancelClickView = null;
    onPayClickView.setOnClickListener(null);
    onPayClickView = null;
    onCancelAppointClickView.setOnClickListener(null);
    onCancelAppointClickView = null;
    onStartProgramClickView.setOnClickListener(null);
    onStartProgramClickView = null;
    onMackView.setOnClickListener(null);
    onMackView = null;
    onContactAssistantClickView.setOnClickListener(null);
    onContactAssistantClickView = null;
    onSubmitView.setOnClickListener(null);
    onSubmitView = null;
    onCheckReportView.setOnClickListener(null);
    onCheckReportView = null;
    saleClickView.setOnClickListener(null);
    saleClickView = null;

    super.unbind();
  }
}
