/*
 * Wires the views of an inquiry order detail screen into an InquiryOrderDetailActivity and later
 * releases them. The constructor looks up each view by resource id under a root view, casts it to
 * its declared type and stores it in a field of the activity. Six of those views also get click
 * listeners that call a handler method on the activity. This binding keeps those six views in its
 * own fields so that unbind can remove their listeners. The constructor must run before the
 * activity reads any bound field, and unbind may be called only once.
 */
package com.torvitor.gardaza.component.inquiry.order;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

/**
 * Extends the base binding, so fields declared for the base activity are bound by super and
 * released by super.unbind.
 */
public class InquiryOrderDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Non-null from construction until unbind; unbind treats null here as a sign that it has already
   * run.
   */
  private InquiryOrderDetailActivity target;

  /**
   * Each of these six fields holds the same view object as the matching activity field. It is kept
   * as a plain View so unbind can still clear its click listener after the activity fields have
   * been nulled.
   */
  private View checkBillTvView;

  private View checkDetailTvView;

  private View checkPrescriptionTvView;

  private View cancelTvView;

  private View activeTvView;

  private View salePhoneView;

  /**
   * Binds against the activity's window decor view, so every id is searched across the whole
   * window. The content view must already be set, or the required lookups below will fail.
   */
  public InquiryOrderDetailActivity_ViewBinding(InquiryOrderDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Takes an explicit root view, so the bindings can also be made against a view other than the
   * decor view. Every lookup is required: a missing id or a wrong view type throws
   * IllegalStateException, and the message names the field from the quoted description.
   */
  public InquiryOrderDetailActivity_ViewBinding(final InquiryOrderDetailActivity target,
      View source) {
    // Runs first, so the base class's bindings exist before this class adds its own.
    super(target, source);

    this.target = target;

    // Scratch reference, reused for each view that needs both a field and a listener.
    View view;
    // Display-only views are found and cast in one call and get no listener.
    target.payAlertTv = Utils.findRequiredViewAsType(source, R.id.pay_alert_tv, "field 'payAlertTv'", TextView.class);
    target.orderStatusTv = Utils.findRequiredViewAsType(source, R.id.order_status_tv, "field 'orderStatusTv'", TextView.class);
    target.doctorHeadIv = Utils.findRequiredViewAsType(source, R.id.doctor_head_iv, "field 'doctorHeadIv'", ImageView.class);
    target.doctorNameTv = Utils.findRequiredViewAsType(source, R.id.doctor_name_tv, "field 'doctorNameTv'", TextView.class);
    target.doctorPositionTv = Utils.findRequiredViewAsType(source, R.id.doctor_position_tv, "field 'doctorPositionTv'", TextView.class);
    target.doctorDepartmentTv = Utils.findRequiredViewAsType(source, R.id.doctor_department, "field 'doctorDepartmentTv'", TextView.class);
    target.doctorHospitalTv = Utils.findRequiredViewAsType(source, R.id.doctor_hospital_tv, "field 'doctorHospitalTv'", TextView.class);
    target.linearLayout = Utils.findRequiredViewAsType(source, R.id.linearLayout, "field 'linearLayout'", LinearLayout.class);
    target.rl_to_rate = Utils.findRequiredViewAsType(source, R.id.rl_to_rate, "field 'rl_to_rate'", RelativeLayout.class);
    // Clickable views are first found untyped because the same object is used three times: it is
    // cast into the activity field, saved here for unbind, and given the listener. The description
    // names both the field and the handler for error messages.
    view = Utils.findRequiredView(source, R.id.check_bill_tv, "field 'checkBillTv' and method 'onCheckInquiryOrder'");
    target.checkBillTv = Utils.castView(view, R.id.check_bill_tv, "field 'checkBillTv'", TextView.class);
    checkBillTvView = view;
    // DebouncingOnClickListener ignores another click that arrives before the previous one has
    // been handled and the listener re-enabled. A fast double tap therefore runs
    // onCheckInquiryOrder once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckInquiryOrder();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_tv, "field 'cancelTv' and method 'onCancelClick'");
    target.cancelTv = Utils.castView(view, R.id.cancel_tv, "field 'cancelTv'", TextView.class);
    cancelTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.active_tv, "field 'activeTv' and method 'onActiveClick'");
    target.activeTv = Utils.castView(view, R.id.active_tv, "field 'activeTv'", TextView.class);
    activeTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActiveClick();
      }
    });
    // The layout id check_detail differs from the field name checkDetailTv. The id, not the name,
    // decides which view is bound, and taps on this view call orderClick.
    view = Utils.findRequiredView(source, R.id.check_detail, "field 'checkDetailTv' and method 'orderClick'");
    target.checkDetailTv = Utils.castView(view, R.id.check_detail, "field 'checkDetailTv'", TextView.class);
    checkDetailTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.orderClick();
      }
    });
    target.linearLayoutAss = Utils.findRequiredViewAsType(source, R.id.linearLayout_ass, "field 'linearLayoutAss'", LinearLayout.class);
    // Bound as a plain View with no cast, so any view type at this id is accepted. The same
    // applies to checkPrescriptionView, showMoreDetail and hideMoreDetail below.
    target.check_detailview = Utils.findRequiredView(source, R.id.check_detailview, "field 'check_detailview'");
    // The handler checkrescription is called exactly as the activity declares it. This view is
    // saved in checkPrescriptionTvView for unbind.
    view = Utils.findRequiredView(source, R.id.check_prescription, "field 'checkPrescription' and method 'checkrescription'");
    target.checkPrescription = Utils.castView(view, R.id.check_prescription, "field 'checkPrescription'", TextView.class);
    checkPrescriptionTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkrescription();
      }
    });
    target.checkPrescriptionView = Utils.findRequiredView(source, R.id.check_prescription_view, "field 'checkPrescriptionView'");
    target.inquiryNumberTv = Utils.findRequiredViewAsType(source, R.id.inquiry_number_tv, "field 'inquiryNumberTv'", TextView.class);
    target.orderTimeTv = Utils.findRequiredViewAsType(source, R.id.order_time_tv, "field 'orderTimeTv'", TextView.class);
    target.orderPriceTv = Utils.findRequiredViewAsType(source, R.id.order_price_tv, "field 'orderPriceTv'", TextView.class);
    target.noteLl = Utils.findRequiredViewAsType(source, R.id.note_ll, "field 'noteLl'", LinearLayout.class);
    target.noteTv = Utils.findRequiredViewAsType(source, R.id.note_tv, "field 'noteTv'", TextView.class);
    target.note1 = Utils.findRequiredViewAsType(source, R.id.note_1, "field 'note1'", TextView.class);
    target.evaluateLl = Utils.findRequiredViewAsType(source, R.id.evaluate_ll, "field 'evaluateLl'", LinearLayout.class);
    target.rbRate1 = Utils.findRequiredViewAsType(source, R.id.rb_rate_1, "field 'rbRate1'", RatingBar.class);
    target.rbRate2 = Utils.findRequiredViewAsType(source, R.id.rb_rate_2, "field 'rbRate2'", RatingBar.class);
    target.etOpinionTv = Utils.findRequiredViewAsType(source, R.id.et_opinion_tv, "field 'etOpinionTv'", TextView.class);
    target.inquiry_time = Utils.findRequiredViewAsType(source, R.id.inquiry_time, "field 'inquiry_time'", TextView.class);
    target.contactServiceTv = Utils.findRequiredViewAsType(source, R.id.contact_service_tv, "field 'contactServiceTv'", TextView.class);
    target.originPrice = Utils.findRequiredViewAsType(source, R.id.origin_price, "field 'originPrice'", TextView.class);
    target.linearLayout6 = Utils.findRequiredViewAsType(source, R.id.linearLayout6, "field 'linearLayout6'", LinearLayout.class);
    target.couponPrice = Utils.findRequiredViewAsType(source, R.id.coupon_price, "field 'couponPrice'", TextView.class);
    target.linearLayout7 = Utils.findRequiredViewAsType(source, R.id.linearLayout7, "field 'linearLayout7'", LinearLayout.class);
    target.discountName = Utils.findRequiredViewAsType(source, R.id.discount_name, "field 'discountName'", TextView.class);
    target.refundMoney = Utils.findRequiredViewAsType(source, R.id.refund_money, "field 'refundMoney'", TextView.class);
    // salePhone is the last of the six listener views; taps on it call saleClick.
    view = Utils.findRequiredView(source, R.id.sale_phone, "field 'salePhone' and method 'saleClick'");
    target.salePhone = Utils.castView(view, R.id.sale_phone, "field 'salePhone'", TextView.class);
    salePhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saleClick();
      }
    });
    target.patient_tel_detail = Utils.findRequiredViewAsType(source, R.id.patient_tel_detail, "field 'patient_tel_detail'", TextView.class);
    target.ass_tel_detail = Utils.findRequiredViewAsType(source, R.id.ass_tel_detail, "field 'ass_tel_detail'", TextView.class);
    target.order_status_detail = Utils.findRequiredViewAsType(source, R.id.order_status_detail, "field 'order_status_detail'", TextView.class);
    target.iv_order_status = Utils.findRequiredViewAsType(source, R.id.iv_order_status, "field 'iv_order_status'", ImageView.class);
    target.afterSale = Utils.findRequiredViewAsType(source, R.id.after_sale, "field 'afterSale'", TextView.class);
    target.rlTopTips = Utils.findRequiredViewAsType(source, R.id.rl_top_tips, "field 'rlTopTips'", RelativeLayout.class);
    target.tvTipFunction = Utils.findRequiredViewAsType(source, R.id.tv_tip_function, "field 'tvTipFunction'", TextView.class);
    target.tvTipFunction2 = Utils.findRequiredViewAsType(source, R.id.tv_tip_function2, "field 'tvTipFunction2'", TextView.class);
    target.inquiryType = Utils.findRequiredViewAsType(source, R.id.inquiry_type, "field 'inquiryType'", LinearLayout.class);
    target.tryToCheck = Utils.findRequiredViewAsType(source, R.id.try_to_check, "field 'tryToCheck'", LinearLayout.class);
    target.assHeadPortrait = Utils.findRequiredViewAsType(source, R.id.ass_head_portrait, "field 'assHeadPortrait'", ImageView.class);
    target.doctorNameAss = Utils.findRequiredViewAsType(source, R.id.doctor_name_ass, "field 'doctorNameAss'", TextView.class);
    target.assTel = Utils.findRequiredViewAsType(source, R.id.ass_tel, "field 'assTel'", TextView.class);
    target.patientTel = Utils.findRequiredViewAsType(source, R.id.patient_tel, "field 'patientTel'", TextView.class);
    target.linearLayout3 = Utils.findRequiredViewAsType(source, R.id.linearLayout3, "field 'linearLayout3'", LinearLayout.class);
    target.linearLayout4 = Utils.findRequiredViewAsType(source, R.id.linearLayout4, "field 'linearLayout4'", LinearLayout.class);
    target.linearLayout5 = Utils.findRequiredViewAsType(source, R.id.linearLayout5, "field 'linearLayout5'", LinearLayout.class);
    target.showMoreDetail = Utils.findRequiredView(source, R.id.doctor_show_more, "field 'showMoreDetail'");
    target.hideMoreDetail = Utils.findRequiredView(source, R.id.doctor_hide, "field 'hideMoreDetail'");
    target.linearLayoutMore = Utils.findRequiredViewAsType(source, R.id.linearLayout_more, "field 'linearLayoutMore'", LinearLayout.class);
    target.tvCoupon = Utils.findRequiredViewAsType(source, R.id.tv_coupon, "field 'tvCoupon'", TextView.class);
    target.linearLayoutCoupon = Utils.findRequiredViewAsType(source, R.id.linearLayout_coupon, "field 'linearLayoutCoupon'", LinearLayout.class);
    target.tvCouponDetail = Utils.findRequiredViewAsType(source, R.id.tv_coupon_detail, "field 'tvCouponDetail'", TextView.class);
    target.linearLayoutCouponDetail = Utils.findRequiredViewAsType(source, R.id.linearLayout_coupon_detail, "field 'linearLayoutCouponDetail'", LinearLayout.class);
    target.tvPayType = Utils.findRequiredViewAsType(source, R.id.tv_pay_type, "field 'tvPayType'", TextView.class);
    target.linearLayoutPayType = Utils.findRequiredViewAsType(source, R.id.linearLayout_pay_type, "field 'linearLayoutPayType'", LinearLayout.class);
    target.tvPayTime = Utils.findRequiredViewAsType(source, R.id.tv_pay_time, "field 'tvPayTime'", TextView.class);
    target.linearLayoutPayTime = Utils.findRequiredViewAsType(source, R.id.linearLayout_pay_time, "field 'linearLayoutPayTime'", LinearLayout.class);
    target.linearLayoutHide = Utils.findRequiredViewAsType(source, R.id.linearLayout_hide, "field 'linearLayoutHide'", LinearLayout.class);
    target.linearLayoutDetail = Utils.findRequiredViewAsType(source, R.id.linearLayout_detail, "field 'linearLayoutDetail'", LinearLayout.class);
    target.constraint = Utils.findRequiredViewAsType(source, R.id.constraint, "field 'constraint'", ConstraintLayout.class);
    target.refundNotice = Utils.findRequiredViewAsType(source, R.id.refund_notice, "field 'refundNotice'", TextView.class);
    // This id comes from the com.lihang package's R class rather than the app's own. The lookup
    // succeeds only if a view with that library id exists in this layout.
    target.text = Utils.findRequiredViewAsType(source, com.lihang.R.id.text, "field 'text'", TextView.class);
    target.clContactService = Utils.findRequiredViewAsType(source, R.id.cl_contact_service, "field 'clContactService'", ConstraintLayout.class);
    target.tvTypeOrder = Utils.findRequiredViewAsType(source, R.id.tv_type_order, "field 'tvTypeOrder'", TextView.class);
  }

  /**
   * Undoes everything the constructor set up: activity fields, click listeners, then the base
   * bindings.
   */
  @Override
  public void unbind() {
    InquiryOrderDetailActivity target = this.target;
    // A second call finds target already null and throws here, before touching any released field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other step, so every later call to unbind hits the check above.
    this.target = null;

    // Nulls every activity field the constructor set, so the activity no longer holds the view
    // hierarchy. Code that reads these fields after unbinding gets null.
    target.payAlertTv = null;
    target.orderStatusTv = null;
    target.doctorHeadIv = null;
    target.doctorNameTv = null;
    target.doctorPositionTv = null;
    target.doctorDepartmentTv = null;
    target.doctorHospitalTv = null;
    target.linearLayout = null;
    target.rl_to_rate = null;
    target.checkBillTv = null;
    target.cancelTv = null;
    target.activeTv = null;
    target.checkDetailTv = null;
    target.linearLayoutAss = null;
    target.check_detailview = null;
    target.checkPrescription = null;
    target.checkPrescriptionView = null;
    target.inquiryNumberTv = null;
    target.orderTimeTv = null;
    target.orderPriceTv = null;
    target.noteLl = null;
    target.noteTv = null;
    target.note1 = null;
    target.evaluateLl = null;
    target.rbRate1 = null;
    target.rbRate2 = null;
    target.etOpinionTv = null;
    target.inquiry_time = null;
    target.contactServiceTv = null;
    target.originPrice = null;
    target.linearLayout6 = null;
    target.couponPrice = null;
    target.linearLayout7 = null;
    target.discountName = null;
    target.refundMoney = null;
    target.salePhone = null;
    target.patient_tel_detail = null;
    target.ass_tel_detail = null;
    target.order_status_detail = null;
    target.iv_order_status = null;
    target.afterSale = null;
    target.rlTopTips = null;
    target.tvTipFunction = null;
    target.tvTipFunction2 = null;
    target.inquiryType = null;
    target.tryToCheck = null;
    target.assHeadPortrait = null;
    target.doctorNameAss = null;
    target.assTel = null;
    target.patientTel = null;
    target.linearLayout3 = null;
    target.linearLayout4 = null;
    target.linearLayout5 = null;
    target.showMoreDetail = null;
    target.hideMoreDetail = null;
    target.linearLayoutMore = null;
    target.tvCoupon = null;
    target.linearLayoutCoupon = null;
    target.tvCouponDetail = null;
    target.linearLayoutCouponDetail = null;
    target.tvPayType = null;
    target.linearLayoutPayType = null;
    target.tvPayTime = null;
    target.linearLayoutPayTime = null;
    target.linearLayoutHide = null;
    target.linearLayoutDetail = null;
    target.constraint = null;
    target.refundNotice = null;
    target.text = null;
    target.clContactService = null;
    target.tvTypeOrder = null;

    // Listeners are removed through the saved views because the activity fields are already null.
    // Removing them also drops each anonymous listener's captured reference to the activity.
    checkBillTvView.setOnClickListener(null);
    checkBillTvView = null;
    checkDetailTvView.setOnClickListener(null);
    checkDetailTvView = null;
    checkPrescriptionTvView.setOnClickListener(null);
    checkPrescriptionTvView = null;
    cancelTvView.setOnClickListener(null);
    cancelTvView = null;
    activeTvView.setOnClickListener(null);
    activeTvView = null;
    salePhoneView.setOnClickListener(null);
    salePhoneView = null;

    // Called last, after this class's fields and listeners are cleared, so the base class then
    // releases its own bindings.
    super.unbind();
  }
}
