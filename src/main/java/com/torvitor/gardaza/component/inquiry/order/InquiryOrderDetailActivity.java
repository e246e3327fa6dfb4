/*
 * Shows the detail screen for one inquiry order. The order id arrives in the launch intent, and
 * every onResume fetches the order through apiService.getOrderDetail and passes it to updateView,
 * which stores it in orderBean and redraws the screen. The redraw branches on status while it is
 * below 204 and on service_status after that, choosing the status text, icon, buttons and their
 * labels. The click handlers read the same orderBean and branch the same way, so the main button
 * pays, reopens messaging or opens the doctor's page depending on state, and does nothing before
 * the first load succeeds. A successful cancellation or payment check fetches the detail again, so
 * the screen is redrawn from server data rather than patched in place.
 */
package com.torvitor.gardaza.component.inquiry.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.base_common.utils.MoneyFormat;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.network.Callback;
import com.torvitor.network.HttpResponse;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.im.MessageDisplayFragment;
import com.torvitor.gardaza.component.inquiry.InquiryFormDetailActivity;
import com.torvitor.gardaza.component.inquiry.InquiryMessageActivity;
import com.torvitor.gardaza.component.myDoctor.DoctorInfoNewActivity;
import com.torvitor.gardaza.component.pay.PayInfoActivity;
import com.torvitor.gardaza.component.prescription.PrescriptionDetailActivity;
import com.torvitor.gardaza.component.videoInquiry.business.InquiryBean;
import com.torvitor.gardaza.component.videoInquiry.order.InquiryRemoteCancelReasonActivity;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils;
import com.torvitor.gardaza.utils.AssistantDialog;
import com.torvitor.gardaza.utils.ChickenRibsUtils;
import com.torvitor.gardaza.utils.FormatUtils;
import com.torvitor.gardaza.utils.ImUtils;
import com.torvitor.gardaza.utils.ImageUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.Date;

/**
 * Uses members that are not declared in this class, such as context, ant, apiService, userId,
 * newParam and showToast, so it depends on what BaseActivity supplies. Views are bound by
 * ButterKnife in onCreate, wherever their fields sit in the class.
 */
public class InquiryOrderDetailActivity extends BaseActivity {
    /**
     * Intent key for the order id. It is written by startActivity and read once in build.
     */
    private static final String EXTRA_ORDER_ID = "EXTRA_ORDER_ID";

    @BindView(R.id.iv_order_status)
    ImageView iv_order_status;
    @BindView(R.id.order_status_tv)
    TextView orderStatusTv;
    @BindView(R.id.order_status_detail)
    TextView order_status_detail;

    @BindView(R.id.refund_money)
    TextView refundMoney;

    @BindView(R.id.tv_type_order)
    TextView tvTypeOrder;
    @BindView(R.id.inquiry_time)
    TextView inquiry_time;
    @BindView(R.id.refund_notice)
    TextView refundNotice;
    @BindView(R.id.tv_tip_function)
    TextView tvTipFunction;
    @BindView(R.id.tv_tip_function2)
    TextView tvTipFunction2;
    @BindView(R.id.linearLayout)
    LinearLayout linearLayout;
    @BindView(com.lihang.R.id.text)
    TextView text;
    @BindView(R.id.linearLayout3)
    LinearLayout linearLayout3;
    @BindView(R.id.linearLayout4)
    LinearLayout linearLayout4;
    @BindView(R.id.linearLayout5)
    LinearLayout linearLayout5;
    @BindView(R.id.check_prescription)
    TextView checkPrescription;
    @BindView(R.id.check_prescription_view)
    View checkPrescriptionView;
    @BindView(R.id.check_detailview)
    View check_detailview;
    @BindView(R.id.linearLayout6)
    LinearLayout linearLayout6;
    @BindView(R.id.linearLayout7)
    LinearLayout linearLayout7;
    @BindView(R.id.order_time_tv)
    TextView orderTimeTv;
    @BindView(R.id.inquiry_number_tv)
    TextView inquiryNumberTv;
    @BindView(R.id.patient_tel)
    TextView patientTel;
    @BindView(R.id.doctor_name_tv)
    TextView doctorNameTv;
    @BindView(R.id.doctor_hospital_tv)
    TextView doctorHospitalTv;
    @BindView(R.id.doctor_head_iv)
    ImageView doctorHeadIv;
    @BindView(R.id.patient_tel_detail)
    TextView patient_tel_detail;
    @BindView(R.id.ass_tel_detail)
    TextView ass_tel_detail;
    @BindView(R.id.doctor_department)
    TextView doctorDepartmentTv;
    @BindView(R.id.origin_price)
    TextView originPrice;
    @BindView(R.id.order_price_tv)
    TextView orderPriceTv;
    @BindView(R.id.coupon_price)
    TextView couponPrice;
    @BindView(R.id.discount_name)
    TextView discountName;
    @BindView(R.id.pay_alert_tv)
    TextView payAlertTv;
    @BindView(R.id.active_tv)
    TextView activeTv;
    @BindView(R.id.cancel_tv)
    TextView cancelTv;
    @BindView(R.id.evaluate_ll)
    LinearLayout evaluateLl;
    @BindView(R.id.rb_rate1)
    RatingBar rbRate1;
    @BindView(R.id.rb_rate2)
    RatingBar rbRate2;
    @BindView(R.id.doctor_name_ass)
    TextView doctorNameAss;
    @BindView(R.id.ass_head_portrait)
    ImageView assHeadPortrait;
    @BindView(R.id.note_ll)
    LinearLayout noteLl;
    @BindView(R.id.note_tv)
    TextView noteTv;
    @BindView(R.id.note_1)
    TextView note1;
    @BindView(R.id.ass_tel)
    TextView assTel;
    @BindView(R.id.doctor_position_tv)
    TextView doctorPositionTv;
    @BindView(R.id.rl_to_rate)
    RelativeLayout rl_to_rate;
    @BindView(R.id.check_detail_tv)
    TextView checkDetailTv;
    @BindView(R.id.sale_phone)
    TextView salePhone;
    @BindView(R.id.constraint)
    ConstraintLayout constraint;

    /**
     * The most recently loaded order, or null until the first getOrderDetail success. Every button
     * handler that reads it returns early while it is null.
     */
    InquiryBean orderBean;


    @BindView(R.id.tv_pay_time)
    TextView tvPayTime;
    @BindView(R.id.tv_pay_type)
    TextView tvPayType;
    @BindView(R.id.linearLayout_coupon)
    LinearLayout linearLayoutCoupon;
    @BindView(R.id.linearLayout_pay_time)
    LinearLayout linearLayoutPayTime;
    @BindView(R.id.linearLayout_pay_type)
    LinearLayout linearLayoutPayType;
    @BindView(R.id.linearLayout_more)
    LinearLayout linearLayoutMore;
    @BindView(R.id.linearLayout_hide)
    LinearLayout linearLayoutHide;
    @BindView(R.id.tv_coupon)
    TextView tvCoupon;
    @BindView(R.id.show_more_detail)
    View showMoreDetail;
    @BindView(R.id.hide_more_detail)
    View hideMoreDetail;
    @BindView(R.id.linearLayout_coupon_detail)
    LinearLayout linearLayoutCouponDetail;
    @BindView(R.id.tv_coupon_detail)
    TextView tvCouponDetail;

    /**
     * Id used for every detail fetch and for cancelOrder. It is 0 when the intent carries no
     * extra.
     */
    private int orderId;


    /**
     * Chooses the main button's action with the same two-level split that updateView uses for its
     * labels, so the two methods must be changed together.
     */
    @OnClick(R.id.active_tv)
    public void onActiveClick() {
        if (orderBean == null) {
            return;
        }
        // Before payment completes, status decides. From 204 up, service_status decides, and
        // status is no longer read.
        if (orderBean.status < 204) {
            if (orderBean.status == OrderStatus.TO_BE_PAID) {
                // Module 501 is sent to PayInfoActivity as TYPE_INQUIRY and every other module as
                // TYPE_VIDEO.
                PayInfoActivity.startActivity(this, InquiryType.GRAPHIC == orderBean.module ? PayInfoActivity.OrderType.TYPE_INQUIRY : PayInfoActivity.OrderType.TYPE_VIDEO, orderBean.order_sn, orderBean.doctor_name, orderBean.price);
            } else {
                // Every other pre-payment state ends up here, such as a cancelled or timed-out
                // payment labelled "再次问诊", and opens the doctor's profile for a new inquiry.
                DoctorInfoNewActivity.startActivity(context, orderBean.doctor_id);
            }

        } else if (orderBean.service_status == OrderStatus.PROCESSING) {
            InquiryMessageActivity.start(context, orderBean.doctor_id);
        } else if (orderBean.service_status == OrderStatus.TO_BE_SERVICED) {
            InquiryMessageActivity.start(context, orderBean.doctor_id);
        } else {
            // Any remaining service state, for example a completed or rejected order, opens the
            // doctor's profile, which matches the "再次问诊" label updateView gives those states.
            DoctorInfoNewActivity.startActivity(context, orderBean.doctor_id);
        }
    }

    /**
     * Offers cancellation in only two states: an unpaid order after a confirmation dialog, or a
     * paid order in TO_BE_CHECKED. Every other state does nothing here.
     */
    @OnClick(R.id.cancel_tv)
    public void onCancelClick() {
        if (orderBean == null) {
            return;
        }
        if (orderBean.status < 204) {
            if (orderBean.status == OrderStatus.TO_BE_PAID) {
                // cancelOrder runs only from the dialog's confirm action, so dismissing the dialog
                // leaves the order unchanged.
                AlertDialog.showDialog(context, getString(R.string.cancel_order_prompt), () -> {
                    cancelOrder();
                    return true;
                }, true);
            }
        } else {
            // A paid order is not cancelled directly. The reason screen receives relation_id and
            // module instead of orderId, and onResume reloads this screen when the user returns.
            if (orderBean.service_status == OrderStatus.TO_BE_CHECKED) {
                InquiryRemoteCancelReasonActivity.startActivity(context, orderBean.relation_id, orderBean.module);
            }
        }
    }

    /**
     * Sets up everything that does not depend on order data: the title, the order id, and the two
     * customer-service notices. Order data comes later from onResume.
     */
    @Override
    protected void build() {
        setTitle(R.string.order_detail);
        // A missing extra gives 0, and that id is still sent to getOrderDetail.
        orderId = getIntent().getIntExtra(EXTRA_ORDER_ID, 0);
        assistant();
        returnMoney();
        // Opens the rating screen for the loaded order, using its relation_id and module as the
        // cancel-reason screen does.
        rl_to_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InquiryMarkActivity.startActivity(InquiryOrderDetailActivity.this, orderBean.relation_id, orderBean.module);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    int count = 0;

    /**
     * Fetching on every resume means that coming back from payment, cancel-reason, rating or
     * messaging screens always redraws the order from the server.
     */
    @Override
    protected void onResume() {
        super.onResume();
        count++;
        getInquiryDetail(orderId);
    }

    /**
     * Only onSuccess is overridden, so a failed fetch leaves orderBean and the views as they were.
     */
    private void getInquiryDetail(int orderId) {
        ant.run(apiService.getOrderDetail(orderId), new Callback<InquiryBean>() {
            @Override
            public void onSuccess(InquiryBean bean) {
                updateView(bean);

            }
        });
    }

    /**
     * Redraws the whole screen from one bean. Views keep their state between calls, so each status
     * case must set every view it cares about explicitly, or the previous status's visibility
     * carries over.
     */
    private void updateView(InquiryBean orderBean) {
        // The parameter shadows the field. The click listeners created further down capture this
        // parameter, which is why they are registered again on every update.
        this.orderBean = orderBean;
        //title
        tvTypeOrder.setText("问诊类型：" + orderBean.goods_name);

        // Resets the defaults that some cases change, such as the hidden alert, the blue active
        // button and the dark status colour. Without this, a gray colour from a cancelled state
        // would remain after the order moved on.
        UiUtils.hide(checkPrescription);
        UiUtils.hide(checkPrescriptionView);
        //预约时间
        if (TextUtils.isEmpty(orderBean.expect_time)) {
            // This first pass is provisional. Several cases below hide inquiry_time, or show it
            // only again when expect_time is non-empty.
            inquiry_time.setVisibility(View.GONE);
        } else {
            inquiry_time.setVisibility(View.VISIBLE);
            inquiry_time.setText("预约时间：" + orderBean.expect_time);
        }
        //status tip
        UiUtils.hide(payAlertTv);
        activeTv.setBackgroundResource(R.drawable.common_blue_normal);
        orderStatusTv.setTextColor(getResources().getColor(R.color.C_18191a));
        if (orderBean.refund_status == 1) {
            order_status_detail.setVisibility(View.VISIBLE);
        } else {
            order_status_detail.setVisibility(View.GONE);
        }


        note1.setText(orderBean.option_user);
        noteTv.setText(orderBean.operation_note);
        activeTv.setClickable(true);

        // Values below 204 are payment-stage states in status. For anything else the display comes
        // from service_status.
        if (orderBean.status < 204) {
            switch (orderBean.status) {
                case OrderStatus.TO_BE_PAID:
                    orderStatusTv.setText("待支付");
                    iv_order_status.setImageResource(R.mipmap.ic_order_detail_wait);
                    UiUtils.show(payAlertTv);
                    UiUtils.hide(checkDetailTv);
                    UiUtils.hide(check_detailview);
                    UiUtils.hide(inquiry_time);
                    UiUtils.hide(noteLl);
                    UiUtils.hide(evaluateLl);
                    activeTv.setText("去支付");

                    UiUtils.show(activeTv);
                    UiUtils.show(cancelTv);
                    //支付剩余时间
                    long endTime = orderBean.createdate + END_TIME;
                    Date date = new Date(endTime);
                    payAlertTv.setText(getString(R.string.please_pay_before, DateFormatUtils.formatHHmmss(date)));
                    break;
                // Both cancellation codes fall through to one display, which shows the operator
                // note block and a repeat-inquiry button.
                case OrderStatus.PAID_CANCLE:
                case OrderStatus.CANCELED:
                    orderStatusTv.setText("支付取消");
                    orderStatusTv.setTextColor(getResources().getColor(R.color.C_939599));
                    iv_order_status.setImageResource(R.mipmap.ic_order_detail_done);
                    UiUtils.hide(checkDetailTv);
                    UiUtils.hide(check_detailview);
                    UiUtils.hide(evaluateLl);
                    UiUtils.hide(payAlertTv);
                    UiUtils.hide(cancelTv);
                    UiUtils.hide(inquiry_time);
                    UiUtils.show(noteLl);
                    UiUtils.show(activeTv);
                    activeTv.setText("再次问诊");
                    break;
                // Shares the gray styling of the cancelled case, but hides the note block and sets
                // no visibility on activeTv.
                case OrderStatus.PAY_TIME_OUT:
                    orderStatusTv.setText("支付超时");
                    orderStatusTv.setTextColor(getResources().getColor(R.color.C_939599));
                    iv_order_status.setImageResource(R.mipmap.ic_order_detail_done);
                    UiUtils.hide(checkDetailTv);
                    UiUtils.hide(check_detailview);
                    UiUtils.hide(evaluateLl);
                    UiUtils.hide(inquiry_time);
                    UiUtils.hide(cancelTv);
                    UiUtils.hide(noteLl);
                    activeTv.setText("再次问诊");
                    break;
            }
        } else {

            switch (orderBean.service_status) {
                // The literal 204 case changes only text, icon and the detail link, so the other
                // views keep whatever the defaults or the previous redraw left.
                case 204:
                    orderStatusTv.setText("支付完成");
                    iv_order_status.setImageResource(R.mipmap.ic_order_detail_wait);
                    UiUtils.hide(checkDetailTv);
                    UiUtils.hide(check_detailview);
                    break;
                // The button label "开始问诊" goes with onActiveClick opening InquiryMessageActivity
                // for TO_BE_SERVICED.
                case OrderStatus.TO_BE_SERVICED:
                    orderStatusTv.setText("待接诊");

                    UiUtils.show(activeTv);
                    iv_order_status.setImageResource(R.mipmap.ic_order_detail_wait);
                    activeTv.setBackgroundResource(R.drawable.common_blue_normal);
                    activeTv.setClickable(true);
                    activeTv.setText("开始问诊");
                    UiUtils.hide(checkDetailTv);
                    UiUtils.hide(check_detailview);
                    UiUtils.hide(noteLl);
                    if (!TextUtils.isEmpty(orderBean.expect_time)) {
                        UiUtils.show(inquiry_time);
                    }
                    UiUtils.hide(evaluateLl);
                    UiUtils.hide(cancelTv);
                    UiUtils.hide(payAlertTv);
                    break;
                // Shows the contact-service line during an active inquiry, and the "继续问诊" button
                // reopens messaging through onActiveClick.
                case OrderStatus.PROCESSING:
                    orderStatusTv.setText("问诊中");
                    iv_order_status.setImageResource(R.mipmap.ic_order_detail_ing);

                    if (!TextUtils.isEmpty(orderBean.expect_time)) {
                        UiUtils.show(inquiry_time);
                    }
                    UiUtils.hide(checkDetailTv);
                    UiUtils.hide(check_detailview);
                    UiUtils.hide(noteLl);
                    UiUtils.hide(evaluateLl);
                    UiUtils.show(contactServiceTv);
                    UiUtils.hide(cancelTv);
                    UiUtils.show(activeTv);
                    UiUtils.hide(payAlertTv);
                    activeTv.setText("继续问诊");
                    break;
                // Cancellation is the only action here. The cancel button is restyled blue with
                // white text and the active button is hidden, and onCancelClick routes this state
                // to the cancel-reason screen.
                case OrderStatus.TO_BE_CHECKED:
                    orderStatusTv.setText("待审核");
                    iv_order_status.setImageResource(R.mipmap.ic_order_detail_wait);
                    cancelTv.setBackgroundResource(R.drawable.common_blue_normal);
                    cancelTv.setTextColor(getResources().getColor(R.color.white));

                    UiUtils.hide(checkDetailTv);
                    UiUtils.hide(check_detailview);
                    UiUtils.hide(noteLl);
                    UiUtils.hide(inquiry_time);
                    UiUtils.hide(evaluateLl);
                    UiUtils.hide(activeTv);

                    UiUtils.hide(payAlertTv);
                    break;
                case OrderStatus.CHECKED_CANCLE:
                    orderStatusTv.setText("审核取消");
                    orderStatusTv.setTextColor(getResources().getColor(R.color.C_939599));
                    iv_order_status.setImageResource(R.mipmap.ic_order_detail_done);
                    UiUtils.hide(checkDetailTv);
                    UiUtils.hide(check_detailview);
                    UiUtils.hide(evaluateLl);
                    if (!TextUtils.isEmpty(orderBean.expect_time)) {
                        UiUtils.show(inquiry_time);
                    }
                    // Hides the contact-service line that the PROCESSING case may have shown in an
                    // earlier redraw.
                    UiUtils.hide(contactServiceTv);
                    UiUtils.hide(cancelTv);
                    UiUtils.show(noteLl);
                    UiUtils.show(activeTv);
                    activeTv.setText("再次问诊");
                    break;
                case OrderStatus.CHECKED_REFUSED:
                    orderStatusTv.setText("审核不通过");
                    orderStatusTv.setTextColor(getResources().getColor(R.color.C_939599));
                    iv_order_status.setImageResource(R.mipmap.ic_order_detail_done);
                    UiUtils.hide(checkDetailTv);
                    UiUtils.hide(check_detailview);
                    UiUtils.hide(inquiry_time);
                    UiUtils.hide(evaluateLl);
                    UiUtils.hide(cancelTv);
                    UiUtils.show(noteLl);
                    UiUtils.show(activeTv);
                    activeTv.setText("再次问诊");
                    break;
                // Completed orders expose the chat-history link, then choose between the rating
                // entry and the stored rating based on comment_score1.
                case OrderStatus.COMPLETE:
                    orderStatusTv.setText("服务完成");
                    iv_order_status.setImageResource(R.mipmap.ic_order_detail_compltet);
                    UiUtils.show(checkDetailTv);
                    UiUtils.show(check_detailview);
                    UiUtils.hide(noteLl);
                    if (!TextUtils.isEmpty(orderBean.expect_time)) {
                        UiUtils.show(inquiry_time);
                    }
                    // A first score of 0 is treated as not rated yet, so the rating entry shows
                    // instead of the stars.
                    if (orderBean.comment_score1 == 0) {
                        UiUtils.show(rl_to_rate);
                        UiUtils.hide(evaluateLl);
                    } else {
                        UiUtils.show(evaluateLl);
                        UiUtils.hide(rl_to_rate);
                        // Fixes both bars at five stars before the scores are applied.
                        rbRate1.setNumStars(5);
                        rbRate2.setNumStars(5);
                        rbRate1.setRating(orderBean.comment_score1);
                        rbRate2.setRating(orderBean.comment_score2);
                        // An empty or null comment hides the opinion text rather than showing an
                        // empty line.
                        if (orderBean.comment_note == null || orderBean.comment_note.isEmpty()) {
                            UiUtils.hide(etOpinionTv);
                        } else {
                            etOpinionTv.setText(orderBean.comment_note);
                            UiUtils.show(etOpinionTv);
                        }
                    }
                    UiUtils.hide(cancelTv);
                    activeTv.setText("再次问诊");
                    break;
                // Same rating logic as COMPLETE, with gray status styling and the chat-history
                // link shown.
                case OrderStatus.NOT_SERVICE:
                    orderStatusTv.setText("未服务");
                    orderStatusTv.setTextColor(getResources().getColor(R.color.C_939599));
                    iv_order_status.setImageResource(R.mipmap.ic_order_detail_done);
                    UiUtils.show(checkDetailTv);
                    UiUtils.show(check_detailview);
                    UiUtils.hide(evaluateLl);
                    if (!TextUtils.isEmpty(orderBean.expect_time)) {
                        UiUtils.show(inquiry_time);
                    }
                    UiUtils.hide(cancelTv);
                    UiUtils.hide(noteLl);
                    UiUtils.show(activeTv);
                    activeTv.setText("再次问诊");
                    if (orderBean.comment_score1 == 0) {
                        UiUtils.show(rl_to_rate);
                        UiUtils.hide(evaluateLl);
                    } else {
                        UiUtils.show(evaluateLl);
                        UiUtils.hide(rl_to_rate);
                        rbRate1.setNumStars(5);
                        rbRate2.setNumStars(5);
                        rbRate1.setRating(orderBean.comment_score1);
                        rbRate2.setRating(orderBean.comment_score2);
                        if (orderBean.comment_note == null || orderBean.comment_note.isEmpty()) {
                            UiUtils.hide(etOpinionTv);
                        } else {
                            etOpinionTv.setText(orderBean.comment_note);
                            UiUtils.show(etOpinionTv);
                        }
                    }
                    break;
            }
        }

        // Expands the extra rows. Each row shows only when its data exists: coupon rows depend on
        // discount_type, pay time on a non-zero pay_time, and pay type on a non-zero pay_type.
        linearLayoutMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // discount_type 100 or 0 hides both coupon rows. 101 shows the coupon row without
                // detail. Any other value also shows the detail row.
                if (orderBean.discount_type == 100 || orderBean.discount_type == 0) {
                    linearLayoutCoupon.setVisibility(View.GONE);
                    linearLayoutCouponDetail.setVisibility(View.GONE);
                } else {
                    linearLayoutCoupon.setVisibility(View.VISIBLE);
                    if (orderBean.discount_type == 101) {
                        linearLayoutCouponDetail.setVisibility(View.GONE);
                    } else {
                        linearLayoutCouponDetail.setVisibility(View.VISIBLE);
                    }
                }
                if (orderBean.pay_time == 0L) {
                    linearLayoutPayTime.setVisibility(View.GONE);
                } else {
                    linearLayoutPayTime.setVisibility(View.VISIBLE);
                }
                if (orderBean.pay_type == 0) {
                    linearLayoutPayType.setVisibility(View.GONE);
                } else {
                    linearLayoutPayType.setVisibility(View.VISIBLE);
                }

                linearLayoutHide.setVisibility(View.VISIBLE);
                hideMoreDetail.setVisibility(View.VISIBLE);
                showMoreDetail.setVisibility(View.GONE);
                linearLayoutMore.setVisibility(View.GONE);
                // false marks "expanded by the user", so later redraws skip the automatic
                // visibility choice at the tag check below.
                linearLayoutMore.setTag(false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Collapses every extra row and shows the expand row again. The tag true also marks the
        // state as chosen by the user.
        linearLayoutHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayoutPayTime.setVisibility(View.GONE);
                linearLayoutCoupon.setVisibility(View.GONE);
                linearLayoutCouponDetail.setVisibility(View.GONE);
                linearLayoutPayType.setVisibility(View.GONE);
                linearLayoutHide.setVisibility(View.GONE);
                hideMoreDetail.setVisibility(View.GONE);
                showMoreDetail.setVisibility(View.VISIBLE);
                linearLayoutMore.setVisibility(View.VISIBLE);
                linearLayoutMore.setTag(true);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The tag stays null until the user expands or collapses once, so only redraws before that
        // decide whether the expand row appears.
        if (linearLayoutMore.getTag() == null) {
            // For example, discount_type 100 with pay_type 0 (unpaid) hides the expand row. Type
            // 101 or 102 always shows it and labels the coupon row "私人医生" or "优惠券".
            if (orderBean.discount_type != 101 && orderBean.discount_type != 102) {
                //未支付
                if (orderBean.pay_type == 0) {
                    UiUtils.hide(linearLayoutMore);
                    showMoreDetail.setVisibility(View.GONE);
                } else {
                    UiUtils.show(linearLayoutMore);
                    showMoreDetail.setVisibility(View.VISIBLE);
                }
            } else {
                UiUtils.show(linearLayoutMore);
                tvCoupon.setText(orderBean.discount_type == 101 ? "私人医生" : "优惠券");
            }
        }
        // Builds the coupon description only for type 102. coupon_type 1 gives "name，只需付X". A
        // limit price of 0 gives "name，减X". Any other limit gives "name，满L减X". All amounts go
        // through MoneyFormat.fenToYuan.
        if (orderBean.discount_type == 102) {
            if (orderBean.coupon_type == 1) {
                tvCouponDetail.setText(orderBean.coupon_name + "，只需付" + MoneyFormat.fenToYuan(orderBean.coupon_special_price));
            } else {
                if (orderBean.coupon_cond_limit_price == 0) {
                    tvCouponDetail.setText(orderBean.coupon_name + "，减" + MoneyFormat.fenToYuan(orderBean.coupon_special_price));
                } else {
                    tvCouponDetail.setText(orderBean.coupon_name + "，满" + MoneyFormat.fenToYuan(orderBean.coupon_cond_limit_price) +
                            "减" + MoneyFormat.fenToYuan(orderBean.coupon_special_price));
                }
            }

            //优惠券已退回
            if (orderBean.status == OrderStatus.PAID_CANCLE || orderBean.status == OrderStatus.PAY_TIME_OUT) {
                // "(已退回)" is five characters, so the span from length-5 to length colours exactly
                // that suffix red and leaves the coupon text unchanged.
                String tempS = tvCouponDetail.getText().toString() + "(已退回)";
                SpannableStringBuilder style = new SpannableStringBuilder(tempS);
                style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.C_FF4E3A)), tempS.length() - 5, tempS.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvCouponDetail.setText(style);
            }
        }
        // Formatted even when pay_time is 0, because that row only becomes visible through the
        // expand listener when pay_time is non-zero.
        tvPayTime.setText(DateFormatUtils.STANDED_DF.format(orderBean.pay_time));
        // Only 101 gives the WeChat label. Every other pay_type, including 0, gets the Alipay
        // label, but the row is hidden when pay_type is 0.
        tvPayType.setText(orderBean.pay_type == 101 ? "微信支付" : "支付宝支付");
        // The assistant block appears only when an assistant name is present. Its phone and
        // reminder fields are filled only in that case.
        if (TextUtils.isEmpty(orderBean.assistant_name)) {
            UiUtils.hide(linearLayoutAss);
        } else {
            UiUtils.show(linearLayoutAss);
            ImageUtils.displayRound(assHeadPortrait, orderBean.assistant_face_url, R.mipmap.icon_default_doctor);
            doctorNameAss.setText(orderBean.assistant_name);
            patient_tel_detail.setText(orderBean.patient_tel);
            // ass_tel_detail receives reminder_time, not a phone number.
            ass_tel_detail.setText(orderBean.reminder_time);
        }
        doctorNameTv.setText(orderBean.doctor_name);
        doctorHospitalTv.setText(orderBean.hospital_name);
        doctorPositionTv.setText(orderBean.doctor_position);
        doctorDepartmentTv.setText(orderBean.doctor_office);
        ImageUtils.displayRound(doctorHeadIv, orderBean.doctor_face_url, R.mipmap.icon_default_doctor);
        orderTimeTv.setText(DateFormatUtils.STANDED_DF.format(orderBean.createdate));
        inquiryNumberTv.setText(orderBean.order_sn);
        originPrice.setText(FormatUtils.getMoneyFormat(MoneyFormat.fenToYuan(orderBean.goods_total_price)));
        // A zero discount hides the discount row. Otherwise the amount is shown with a leading
        // minus sign.
        if (orderBean.discount_price == 0) {
            UiUtils.hide(linearLayout7);
        } else {
            UiUtils.show(linearLayout7);
            couponPrice.setText("-" + FormatUtils.getMoneyFormat(MoneyFormat.fenToYuan(orderBean.discount_price)));
        }
        // Price, original price and discount all pass through fenToYuan and then
        // FormatUtils.getMoneyFormat, so they share one display format.
        orderPriceTv.setText(FormatUtils.getMoneyFormat(MoneyFormat.fenToYuan(orderBean.price)));
        if (orderBean.refund_status == 1) {
            UiUtils.show(order_status_detail);
        } else {
            UiUtils.hide(order_status_detail);
        }
        // The refund progress text is hidden on every redraw, whatever the refund_status.
        UiUtils.hide(refundMoney);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for PAY_REQUEST re-checks the payment. Errors are shown as a toast, not as the
        // assistant dialog.
        if (requestCode == PayInfoActivity.PAY_REQUEST) {
            checkPay(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inquiry_order_detail;
    }


    /**
     * Clickable span for the customer-service number in the notices. It clears the tap highlight,
     * opens the assistant call dialog, and draws the number blue and underlined.
     */
    private class telephone extends ClickableSpan {

        @Override    //重写的方法
        public void onClick(@NonNull View widget) {       // 设置按钮的单击事件
            if (widget instanceof TextView) {      // 判断点击的View是否是TextView
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);  //改变背景色
            }
            AssistantDialog.showCallAssistant(InquiryOrderDetailActivity.this);
            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
        }


        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.C_3072F6));       //设置字体颜色
            ds.setUnderlineText(true);                 //设置下划线
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
     */
    @OnClick(R.id.sale_phone)
    public void saleClick() {
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + "400-555-0100"));
        // startActivity throws when no app handles ACTION_DIAL, so the catch turns that into a
        // toast instead of a crash.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            UiUtils.showToast(context, "无法拨打电话");
        }
    }


    /**
     * Bound by ButterKnife like the fields above. contactServiceTv is toggled by the status cases
     * in updateView.
     */
    @BindView(R.id.contact_service_tv)
    TextView contactServiceTv;
    @BindView(R.id.after_sale)
    TextView afterSale;
    @BindView(R.id.check_order_tv)
    TextView checkBillTv;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        ButterKnife.bind(this);
    }

    /**
     * Passes the bean's own id, which can differ from orderId, to the inquiry form screen.
     */
    @OnClick(R.id.check_order_tv)
    public void onCheckInquiryOrder() {
        if (orderBean == null) {
            return;
        }
        InquiryFormDetailActivity.startActivity(context, orderBean.id);
    }

    /**
     * Opens the chat history limited to the inquiry's time window. The doctor id goes through
     * ImUtils.setDebugSuffix first.
     */
    @OnClick(R.id.check_detail_tv)
    public void orderClick() {
        if (orderBean == null) {
            return;
        }

        // Both bounds are required. If either is null, a "数据异常" toast is shown and no screen
        // opens.
        if (orderBean.start_time == null || orderBean.end_time == null) {
            showToast("数据异常");
            return;
        }

        MessageDisplayFragment.start(context, ImUtils.setDebugSuffix(orderBean.doctor_id), orderBean.start_time, orderBean.end_time);
    }

    /**
     * Opens the prescription using prescription_id and introduce_type from the loaded order.
     */
    @OnClick(R.id.check_prescription_tv)
    public void checkrescription() {
        if (orderBean == null) {
            return;
        }
        PrescriptionDetailActivity.startActivity(this, orderBean.prescription_id, orderBean.introduce_type);
    }

    /**
     * Asks the server for the payment result of the loaded order. In this class, only
     * onActivityResult calls it, with callAssistant false.
     */
    public void checkPay(boolean callAssistant) {
        if (orderBean == null) {
            return;
        }
        // The URL is built at call time from RemoteSettingUtils.getMainUrl, so it follows whatever
        // main URL the remote settings hold at that moment.
        String url = RemoteSettingUtils.getMainUrl() + "api3/v1/pay/checkPayment/" + orderBean.order_sn;
        ant.run(apiService.checkPaymentResult(url), new Callback<Object>() {
            @Override
            public void onSuccess(Object o) {
                // A successful check refetches the order, so a completed payment moves the screen
                // out of the unpaid state.
                getInquiryDetail(orderId);
            }

            // With callAssistant true, an app error opens the assistant dialog instead of showing
            // the server message. Either way it returns true.
            @Override
            public boolean onAppError(HttpResponse<Object> response) {
                if (callAssistant) {
                    AssistantDialog.showCallAssistant(InquiryOrderDetailActivity.this);
                } else {
                    showToast(response.message);
                }
                return true;
            }
        });
    }

    /**
     * Sends the user id and this screen's orderId. On success it shows a toast and refetches, so
     * the status comes from the server rather than being set here.
     */
    private void cancelOrder() {
        ParamMap map = newParam()
                .addParam("patient_id", userId)
                .addParam("id", orderId);
        ant.run(apiService.cancelPay(map), new Callback<Object>() {
            @Override
            public void onSuccess(Object o) {
                UiUtils.showToast(InquiryOrderDetailActivity.this, "取消订单成功");
                getInquiryDetail(orderId);
            }
        });
    }

    /**
     * The prefix "遇到问题？ 联系客服： " is 12 characters (5, a space, 5, a space), so the span starts at
     * offset 12, the first character of the phone number. Its end is 12 plus what
     * ChickenRibsUtils.longTel returns for that number.
     */
    public void assistant() {
        TextView assttel = findViewById(R.id.contact_service_tv);
        //创建一个 SpannableString对象
        SpannableString sp = new SpannableString("遇到问题？ 联系客服： " + "400-555-0100");
        //设置点击事件
        sp.setSpan(new telephone(), 12, ChickenRibsUtils.longTel("400-555-0100") + 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets the ClickableSpan receive taps. Without it the number
        // would look like a link but do nothing.
        assttel.setMovementMethod(LinkMovementMethod.getInstance());
        assttel.setText(sp);
    }

    /**
     * The prefix before the number adds up to 42 characters, including its spaces and punctuation,
     * so the clickable span starts at offset 42. Its end again adds ChickenRibsUtils.longTel of
     * the number.
     */
    public void returnMoney() {
        TextView returnMoney = findViewById(R.id.refund_notice);
        //创建一个 SpannableString对象
        SpannableString sp = new SpannableString("如您已支付 , 系统将在 24 小时内为您办理退款。 如有问题 , 请联系客服 : " + "400-555-0100");
        //设置点击事件
        sp.setSpan(new telephone(), 42, ChickenRibsUtils.longTel("400-555-0100") + 42, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        returnMoney.setMovementMethod(LinkMovementMethod.getInstance());
        returnMoney.setText(sp);

    }

    private void refundMoney() {
        TextView returnMoney = findViewById(R.id.refund_money);
        //创建一个 SpannableString对象
        SpannableString sp = new SpannableString("取消/退款进度：您的退款平台已受理完成，请在3个工作日内查收。如有疑问请拨打客服电话:" + "400-555-0100" + "进行咨询");
        //设置点击事件
        sp.setSpan(new telephone(), 43, ChickenRibsUtils.longTel("400-555-0100") + 43, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        returnMoney.setMovementMethod(LinkMovementMethod.getInstance());
        returnMoney.setText(sp);
    }

    /**
     * The only place in this class that puts EXTRA_ORDER_ID into an intent. Callers pass the order
     * id that build then reads back.
     */
    public static void startActivity(Context context, int orderId) {
        Intent intent = new Intent(context, InquiryOrderDetailActivity.class);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        context.startActivity(intent);
    }

    //订单结束时间(结束时间-创建时间大于30分钟 就不算支付了)
    private static final long END_TIME = 1800000L;


    /**
     * etOpinionTv shows the rating comment, and linearLayoutAss wraps the assistant block. Both
     * are switched on and off in updateView.
     */
    @BindView(R.id.et_opinion_tv)
    TextView etOpinionTv;
    @BindView(R.id.linearLayout_ass)
    LinearLayout linearLayoutAss;
    @BindView(R.id.cl_contact_service)
    ConstraintLayout clContactService;
    @BindView(R.id.inquiry_type)
    LinearLayout inquiryType;
    @BindView(R.id.linearLayout_detail)
    LinearLayout linearLayoutDetail;
    @BindView(R.id.rl_top_tips)
    RelativeLayout rlTopTips;
    @BindView(R.id.try_to_check)
    LinearLayout tryToCheck;

}
