/*
 * Shows the detail of a single remote program-control order and lets the patient act on it. Each
 * onResume fetches the order by the id from the launching intent; updateView fills the common
 * fields, and updateViewWithStatus picks buttons and banners first by payment status, then, once
 * paid, by service status. On the day of the session, loadDoctorData asks the server whether the
 * doctor is online and subscribes to MQTT notices. updateDoctorStatusView keeps the online flag
 * read by the start button in step. The loaded order (mBean), the doctor model (doctor),
 * onLineStatus and the MQTT connection are shared between the click handlers, the network
 * callbacks and the MQTT callbacks.
 */
package com.torvitor.gardaza.component.remoteProgram.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torvitor.brasavel.business.ConnectBean;
import com.torvitor.brasavel.business.UserCommon;
import com.torvitor.brasavel.mq.MqttConnection;
import com.torvitor.brasavel.mq.Singleton;
import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.base_common.utils.MoneyFormat;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.network.Ant;
import com.torvitor.network.Callback;
import com.torvitor.network.HttpResponse;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.home.business.RemoteKeyInfo;
import com.torvitor.gardaza.component.inquiry.InquiryFormDetailActivity;
import com.torvitor.gardaza.component.inquiry.order.InquiryMarkActivity;
import com.torvitor.gardaza.component.myDoctor.DoctorInfoNewActivity;
import com.torvitor.gardaza.component.pay.PayInfoActivity;
import com.torvitor.gardaza.component.person.remotectrl.RemotectrlOldRecordListActivity;
import com.torvitor.gardaza.component.remoteProgram.RemoteOldCheckActivity;
import com.torvitor.gardaza.component.remoteProgram.business.AppointmentOrderStatus;
import com.torvitor.gardaza.component.remoteProgram.business.DoctorStateBean;
import com.torvitor.gardaza.component.remoteProgram.business.EventFinish;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.component.videoInquiry.business.InquiryBean;
import com.torvitor.gardaza.component.videoInquiry.order.InquiryRemoteCancelReasonActivity;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils;
import com.torvitor.gardaza.utils.AssistantDialog;
import com.torvitor.gardaza.utils.ChickenRibsUtils;
import com.torvitor.gardaza.utils.EasyToCallUtilsKt;
import com.torvitor.gardaza.utils.FormatUtils;
import com.torvitor.gardaza.utils.ImageUtils;
import com.torvitor.gardaza.utils.PermissionUtils;
import com.torvitor.gardaza.utils.ThreadUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.utils.JsonTools;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * @describe: 远程订单详情
 */
public class RemoteOldOrderDetailActivity extends BaseActivity {

    /**
     * Pay-by window in milliseconds, added to the order's creation time. 1,800,000 ms is 30
     * minutes, so an order created at 10:00:00 shows a deadline of 10:30:00.
     */
    private static final long END_TIME = 1800000;
    //订单id
    int orderId;

    @BindView(com.torvitor.gardaza.R.id.tv_type_order)
    TextView tvTypeOrder;
    @BindView(com.torvitor.gardaza.R.id.tv_tip_function)
    TextView tvTipFunction;
    @BindView(com.torvitor.gardaza.R.id.tv_tip_function2)
    TextView tvTipFunction2;
    @BindView(com.torvitor.gardaza.R.id.tv_order_number)
    TextView tvOrderNumber;
    @BindView(com.torvitor.gardaza.R.id.tv_order_time)
    TextView tvOrderTime;
    @BindView(com.torvitor.gardaza.R.id.tv_prompt_time_limit)
    TextView tvPromptTimeLimit;
    @BindView(com.torvitor.gardaza.R.id.tv_chief_complaint)
    TextView tvChiefComplaint;
    @BindView(com.torvitor.gardaza.R.id.tv_cancel)
    TextView tv_cancel;
    @BindView(com.torvitor.gardaza.R.id.tv_cancel_appointment)
    TextView tv_cancel_appointment;
    @BindView(com.torvitor.gardaza.R.id.tv_check_report)
    TextView tv_check_report;
    @BindView(com.torvitor.gardaza.R.id.iv_doctor_status)
    ImageView ivDoctorStatus;
    @BindView(R.id.ass_head_portrait)
    ImageView assHeadPortrait;
    @BindView(R.id.linearLayout_coupon_detail)
    LinearLayout linearLayoutCouponDetail;
    @BindView(R.id.linearLayout_coupon)
    LinearLayout linearLayoutCoupon;
    @BindView(R.id.linearLayout8)
    LinearLayout linearLayout8;

    @BindView(com.torvitor.gardaza.R.id.linearLayout_ass)
    LinearLayout linearLayoutAss;
    @BindView(com.torvitor.gardaza.R.id.linear_notice)
    LinearLayout linearNotice;
    @BindView(com.torvitor.gardaza.R.id.linear_refund)
    LinearLayout linearRefund;
    @BindView(com.torvitor.gardaza.R.id.linearLayout_pay_type)
    LinearLayout linearLayoutPayType;
    @BindView(com.torvitor.gardaza.R.id.cl_tv_contact_assistant)
    ConstraintLayout clTvContactAssistant;
    @BindView(com.torvitor.gardaza.R.id.tv_contact_assistant)
    TextView tvContactAssistant;
    @BindView(com.torvitor.gardaza.R.id.tv_status)
    TextView orderStatusTv;
    @BindView(com.torvitor.gardaza.R.id.tv_status_detail)
    TextView tvStatusDetail;
    @BindView(com.torvitor.gardaza.R.id.doctor_image)
    ImageView tvDoctorImage;
    @BindView(com.torvitor.gardaza.R.id.tv_doctor_hospital)
    TextView tvDoctorHospital;
    @BindView(R.id.tv_doctor_name)
    TextView tvDoctorName;
    @BindView(com.torvitor.gardaza.R.id.tv_doctor_name_ass)
    TextView tvDoctorNameAss;
    @BindView(R.id.doctor_position)
    TextView tvDoctorPosition;
    @BindView(com.torvitor.gardaza.R.id.doctor_department)
    TextView doctorDepartment;
    @BindView(com.torvitor.gardaza.R.id.origin_price)
    TextView originPrice;
    @BindView(com.torvitor.gardaza.R.id.coupon_price)
    TextView couponPrice;
    @BindView(com.torvitor.gardaza.R.id.ass_tel_detail)
    TextView assTelDetail;
    @BindView(com.torvitor.gardaza.R.id.patient_tel_detail)
    TextView patientTelDetail;
    @BindView(com.torvitor.gardaza.R.id.tv_money)
    TextView tvMoney;
    @BindView(com.torvitor.gardaza.R.id.tv_pay)
    TextView tvPay;
    @BindView(com.lihang.R.id.text)
    TextView text;
    @BindView(com.torvitor.gardaza.R.id.tv_pay_time)
    TextView tvPayTime;
    @BindView(com.torvitor.gardaza.R.id.linearLayout_pay_time)
    LinearLayout linearLayoutPayTime;
    @BindView(com.torvitor.gardaza.R.id.linearLayout)
    LinearLayout linearLayout;
    @BindView(com.torvitor.gardaza.R.id.linearLayout3)
    LinearLayout linearLayout3;
    @BindView(com.torvitor.gardaza.R.id.linearLayout4)
    LinearLayout linearLayout4;
    @BindView(com.torvitor.gardaza.R.id.linearLayout5)
    LinearLayout linearLayout5;
    @BindView(com.torvitor.gardaza.R.id.linearLayout6)
    LinearLayout linearLayout6;
    @BindView(com.torvitor.gardaza.R.id.linearLayout7)
    LinearLayout linearLayout7;
    @BindView(com.torvitor.gardaza.R.id.constraint)
    ConstraintLayout constraint;
    @BindView(com.torvitor.gardaza.R.id.tv_program_time)
    TextView tvProgramTime;
    @BindView(com.torvitor.gardaza.R.id.linear1)
    LinearLayout linear1;
    @BindView(com.torvitor.gardaza.R.id.try_to_check)
    LinearLayout tryToCheck;
    @BindView(com.torvitor.gardaza.R.id.linearLayout_detail)
    LinearLayout linearLayoutDetail;
    @BindView(com.torvitor.gardaza.R.id.scrollView)
    ScrollView scrollView;
    @BindView(com.torvitor.gardaza.R.id.patient_tel)
    TextView patientTel;
    @BindView(com.torvitor.gardaza.R.id.ass_tel)
    TextView assTel;
    @BindView(com.torvitor.gardaza.R.id.inquiry_type)
    LinearLayout inquiryType;
    @BindView(com.torvitor.gardaza.R.id.rb_rate)
    RatingBar rbRate;
    @BindView(R.id.rb_rate2)
    RatingBar rbRate2;
    @BindView(R.id.et_opinion)
    TextView etOpinion;
    @BindView(com.torvitor.gardaza.R.id.note_1)
    TextView note1;
    @BindView(R.id.tv_appraise)
    View tvAppraise;
    @BindView(com.torvitor.gardaza.R.id.tv_pay_type)
    TextView tvPayType;
    @BindView(R.id.refund_money)
    TextView refundMoney;
    @BindView(R.id.tv_cancel_cause)
    LinearLayout tvCancelCause;
    @BindView(R.id.tv_start_program_control)
    TextView tvStartProgramControl;
    @BindView(R.id.rl_top_tips)
    RelativeLayout rlTopTips;
    @BindView(R.id.iv_order_status)
    ImageView iv_order_status;
    @BindView(R.id.view_check_report)
    View viewCheckReport;
    @BindView(R.id.tv_coupon)
    TextView tvCoupon;
    @BindView(R.id.tv_coupon_detail)
    TextView tvCouponDetail;
    @BindView(com.torvitor.gardaza.R.id.discount_name)
    TextView discountName;
    @BindView(R.id.linearLayout_hide)
    LinearLayout linearLayoutHide;
    @BindView(R.id.tv_mack)
    View tvMack;
    @BindView(R.id.btn_submit)
    TextView btnSubmit;
    @BindView(R.id.sale_phone)
    TextView salePhone;

    @BindView(R.id.refund_notice)
    TextView refundNotice;
    @BindView(R.id.after_sale)
    TextView afterSale;
    @BindView(R.id.linearLayout_more)
    LinearLayout linearLayoutMore;
    @BindView(R.id.hide_more_detail)
    View hideMoreDetail;
    @BindView(R.id.show_more_detail)
    View showMoreDetail;
    @BindView(R.id.check_bill)
    TextView checkBill;
    /**
     * Taken from Singleton only when the order is waiting for, or on the day of, program control.
     * It stays null for every other status, and loadDoctorData relies on it having been set first.
     */
    MqttConnection mqtt;
    /**
     * Rebuilt from the order on every updateView, starting offline. It is the model whose user_id
     * MQTT notices are matched against, and it is handed to Singleton before the remote session
     * starts.
     */
    UserCommon doctor;

    @Override
    protected int getLayoutId() {
        return com.torvitor.gardaza.R.layout.activity_old_remote_order_detail;
    }

    /**
     * Sets up the title, the underlined sales phone, the contact text and the bill link; the order
     * itself is loaded later, in onResume.
     */
    @Override
    protected void build() {
        setTitle(com.torvitor.gardaza.R.string.order_detail);
        // -1 is the fallback when the launcher passed no "orderId" extra, which the static
        // startActivity always puts.
        orderId = getIntent().getIntExtra("orderId", -1);
        // Underlines the phone text by setting the paint flag directly, so no span is needed;
        // anti-aliasing smooths the underline.
        salePhone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        salePhone.getPaint().setAntiAlias(true);
        // Without an order id the screen cannot load anything, so it broadcasts EventFinish(true)
        // on EventBus and closes itself.
        if (orderId == -1) {
            EventBus.getDefault().post(new EventFinish(true));
            finish();
        }
        assistant();
        // The title back arrow behaves like the system back key; the Sensors call only records the
        // click for analytics.
        setTitleBack(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // Opens the inquiry form for the same order id that this screen shows.
        checkBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InquiryFormDetailActivity.startActivity(context, orderId);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Reloads the order each time the screen returns to the foreground, so changes made on the
     * pay, cancel-reason or mark screens appear here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Some service statuses restyle the cancel button blue with white text; resetting it first
        // stops that style from carrying over when a refresh lands on a status that does not set
        // it.
        tv_cancel.setBackgroundResource(R.color.white);
        tv_cancel.setTextColor(getResources().getColor(R.color.C_3072F6));
        getOrderDetail(orderId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The payment screen's result: the payment is verified with the server, and errors appear
        // as a toast rather than the assistant dialog.
        if (requestCode == PayInfoActivity.PAY_REQUEST) {
            checkPay(false);
        }
    }

    /**
     * Asks for confirmation before cancelling. cancelOrder then decides between the unpaid cancel
     * API and the cancel-reason screen.
     */
    @OnClick(com.torvitor.gardaza.R.id.tv_cancel)
    public void onCancelClick() {
        // mBean is null until the first detail request succeeds, so taps before that do nothing.
        if (mBean == null)
            return;
        AlertDialog.showDialog(context, getString(com.torvitor.gardaza.R.string.cancel_order_prompt), () -> {
            //取消订单
            cancelOrder();
            return true;
        }, true);
    }

    /**
     * Starts payment with the order number, doctor name and price from the loaded order, passing
     * this activity so the pay screen can answer through onActivityResult.
     */
    @OnClick(com.torvitor.gardaza.R.id.tv_pay)
    public void onPayClick() {
        if (mBean == null)
            return;

        PayInfoActivity.startActivity(this, PayInfoActivity.OrderType.TYPE_REMOTE, mBean.order_sn, mBean.doctor_name, mBean.price);
    }

    /**
     * Same path as the cancel button but without a confirmation dialog. A session on its
     * program-control day cannot be cancelled here.
     */
    @OnClick(com.torvitor.gardaza.R.id.tv_cancel_appointment)
    public void onCancelAppointClick() {
        if (mBean == null)
            return;
        if (mBean.service_status == AppointmentOrderStatus.TO_PROGRAM_START) {
            showToast("当前时间无法取消预约");
            return;
        }
        cancelOrder();
    }

    /**
     * Opens the remote check screen, but only when the doctor is online and the needed permissions
     * are granted.
     */
    @OnClick(com.torvitor.gardaza.R.id.tv_start_program_control)
    public void onStartProgramClick() {
        if (mBean == null)
            return;
        // While the order is only waiting for program control, the button does nothing even if it
        // is visible.
        if (mBean.service_status == AppointmentOrderStatus.TO_PROGRAM) {
            return;
        }

        // onLineStatus is set only by loadDoctorData, which runs only for status 215, and kept
        // current by MQTT notices. For every other status it stays 0, and the "doctor not online"
        // dialog is shown instead.
        if (onLineStatus == 1) {
            PermissionUtils utils = new PermissionUtils();
            // The callback gets the overall grant result. A denial does nothing, so the user can
            // tap again.
            utils.setListener(granted -> {
                if (granted) {
                    // The doctor model is stored in Singleton before the screen starts, so
                    // RemoteOldCheckActivity can read which doctor the session is with.
                    Singleton.setCurrentRemoteCtrlDoctor(doctor);
                    Intent intent = new Intent(context, RemoteOldCheckActivity.class);
                    intent.putExtra("pinsmed_id", mBean.pinsmed_id);
                    startActivity(intent);
                }
                return null;
            });
            // Requests the combined audio, location, camera and storage group defined by
            // PermissionUtils.
            utils.checkPermission(this, utils.AUDIO_LOCATION_CAMERA_STORAGE);
        } else {
            // The dialog only has a dismiss action labelled "知道了"; it does not retry or re-query
            // the doctor.
            AlertDialog.showDialog(this, "医生不在线，请稍候... ", () -> {
                return true;
            }, false).setOkLabel("知道了");
        }
    }

    /**
     * Opens the mark/rating screen for this order's relation id and module. It is shown only for
     * completed orders that have not been rated.
     */
    @OnClick(com.torvitor.gardaza.R.id.tv_mack)
    public void onMack() {
        if (mBean == null) {
            return;
        }
        InquiryMarkActivity.startActivity(context, mBean.relation_id, mBean.module);
    }

    @OnClick(com.torvitor.gardaza.R.id.tv_contact_assistant)
    public void onContactAssistantClick() {
        AssistantDialog.showCallAssistant(context);
    }

    /**
     * Builds the "contact support" line with the phone number coloured and underlined.
     */
    private void assistant() {
        TextView tvContactAssistant = findViewById(com.torvitor.gardaza.R.id.tv_contact_assistant);
        String tvContent = "遇到问题？ 联系客服： " + "400-000-0000";
        SpannableString spannableString = new SpannableString(tvContent);
        // 12 is the length of the prefix "遇到问题？ 联系客服： " (five characters, a space, five more, a
        // space), so the span starts at the first digit. Its end is 12 plus what longTel returns
        // for the number.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(com.torvitor.gardaza.R.color.C_3072F6)), 12, ChickenRibsUtils.longTel("400-000-0000") + 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), 12, ChickenRibsUtils.longTel("400-000-0000") + 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvContactAssistant.setText(spannableString);
    }


    /**
     * Fills the refund-progress text, whose phone number opens the assistant dialog when tapped.
     */
    private void refundMoney() {
        TextView check = findViewById(com.torvitor.gardaza.R.id.refund_money);
        String checkTip = "取消/退款进度：您的退款平台已受理完成，请在3个工作日内查收。如有疑问请拨打客服电话:" + "400-000-0000" + ("进行咨询");
        SpannableString spannableString = new SpannableString(checkTip);
        // 43 is the length of the Chinese prefix up to and including the final colon (8 + 12 + 11
        // + 12 characters), so the clickable span starts at the number.
        spannableString.setSpan(new telephone(), 43, ChickenRibsUtils.longTel("400-000-0000") + 43, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        check.setMovementMethod(LinkMovementMethod.getInstance());
        check.setText(spannableString);
    }

    /**
     * Same pattern as refundMoney, for the notice shown on cancelled or timed-out orders that have
     * not been refunded.
     */
    private void notice() {
        TextView check = findViewById(R.id.refund_notice);
        String checkTip = "如您已支付 , 系统将在 24 小时内为您办理退款。 如有问题 , 请联系客服 : " + "400-000-0000";
        SpannableString spannableString = new SpannableString(checkTip);
        // 42 is the length of the spaced-out prefix up to the space after the final colon, so the
        // span starts where the number begins.
        spannableString.setSpan(new telephone(), 42, ChickenRibsUtils.longTel("400-000-0000") + 42, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        check.setMovementMethod(LinkMovementMethod.getInstance());
        check.setText(spannableString);
    }

    /**
     * Span used for the phone numbers in the refund texts. Tapping it opens the assistant call
     * dialog rather than dialling.
     */
    private class telephone extends ClickableSpan {

        @Override
        public void onClick(@NonNull View view) {
            // Clears the highlight so the tapped text gets no coloured box behind it.
            if (view instanceof TextView) {
                ((TextView) view).setHighlightColor(Color.TRANSPARENT);
            }
            AssistantDialog.showCallAssistant(context);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        /**
         * Draws the span in the link colour with an underline, in place of the default link style.
         */
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.C_1A75D2));
            ds.setUnderlineText(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    /**
     * The last order returned by getOrderDetail; every handler reads it, and it is null until the
     * first load succeeds.
     */
    InquiryBean mBean;
    /**
     * 1 means the doctor is online. It is set from the server reply and kept in step by
     * updateDoctorStatusView; onStartProgramClick reads it.
     */
    int onLineStatus;

    /**
     * "再次预约": for timed-out or cancelled payments, and for finished or cancelled services, opens
     * the doctor's page so the patient can book again. For the service statuses it also closes
     * this screen.
     */
    @OnClick(com.torvitor.gardaza.R.id.btn_submit)
    public void onSubmit() {
        // Reads mBean with no null check, so it relies on the button staying hidden until an order
        // has been loaded.
        int status = mBean.status;
        if (status == AppointmentOrderStatus.PAY_TIME_OUT || status == AppointmentOrderStatus.CANCELED_PAY) {//支付超时/取消
            DoctorInfoNewActivity.startActivity(context, mBean.doctor_id);
        }

        int checkStatus = mBean.service_status;
        if (checkStatus == AppointmentOrderStatus.COMPLETE || checkStatus == AppointmentOrderStatus.PAY_TIME_OUT || checkStatus == AppointmentOrderStatus.CANCELED_DOCTOR || checkStatus == AppointmentOrderStatus.CHECKED_CANCLE ||
                checkStatus == AppointmentOrderStatus.CANCELED_DOCTOR_AUDIT_NOT_PASSED || checkStatus == AppointmentOrderStatus.CANCELED_PAY) {
            DoctorInfoNewActivity.startActivity(context, mBean.doctor_id);
            finish();
        }
    }

    /**
     * Lists the program-control records for this order's relation id; the link is shown only for
     * completed orders that have records.
     */
    @OnClick(com.torvitor.gardaza.R.id.tv_check_report)
    public void onCheckReport() {
        RemotectrlOldRecordListActivity.startActivity(context, mBean.relation_id);
    }


    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * involved.
     */
    @OnClick({R.id.sale_phone})
    public void saleClick() {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-000-0000"));
        // startActivity throws when no app can handle the dial intent; that case becomes a toast.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            UiUtils.showToast(context, "无法拨打电话");
        }
    }

    /**
     * Asks the server to confirm the payment for this order number, then reloads the order on
     * success. On an app error, showContactAssistant picks the assistant dialog over a toast of
     * the server message.
     */
    public void checkPay(boolean showContactAssistant) {
        if (mBean == null) {
            return;
        }
        // The endpoint takes the order number as the last path segment, after the configured main
        // URL.
        String checkUrl = RemoteSettingUtils.getMainUrl() + "api3/v1/pay/checkPayment/" + mBean.order_sn;
        ant.run(apiService.checkPaymentResult(checkUrl), new Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                getOrderDetail(orderId);
            }

            // Returning true marks the error as handled, so no further default handling is
            // expected for it.
            @Override
            public boolean onAppError(HttpResponse<Object> response) {
                if (showContactAssistant) {
                    AssistantDialog.showCallAssistant(context);
                } else {
                    showToast(response.message);
                }
                return true;
            }
        });
    }

    /**
     * Stores the reply in mBean before updateView runs, because updateViewWithStatus and the later
     * callbacks read mBean, not the argument.
     */
    private void getOrderDetail(int orderId) {
        ant.run(apiService.getOrderDetail(orderId), new Callback<InquiryBean>() {
            @Override
            public void onSuccess(InquiryBean data) {
                mBean = data;
                updateView(data);
            }
        });
    }


    /**
     * Fills the fields common to every status, wires the expand/collapse rows, builds the doctor
     * model and then applies the status rules.
     */
    private void updateView(InquiryBean data) {
        tvTypeOrder.setText("问诊类型：" + data.goods_name);
//        1、 discount_type 为101（私人医生）时，【优惠券】展示私人医生，展开区域不展示【优惠详情】；
//        2、 discount_type 为102（优惠券）时，【优惠券】展示优惠券，【优惠详情】展示优惠券信息
        if (linearLayoutMore.getTag() == null) {
            // Private-doctor (101) and coupon (102) discounts only set the label here; the rows
            // appear when the section is expanded.
            if (data.discount_type == 101 || data.discount_type == 102) {
                tvCoupon.setText(data.discount_type == 101 ? "私人医生" : "优惠券");
            } else if (data.pay_type == 0) {
                UiUtils.hide(linearLayoutMore);
                UiUtils.hide(showMoreDetail);
            } else {
                UiUtils.show(linearLayoutMore);
                UiUtils.show(showMoreDetail);
            }
        }
        // Builds the coupon line with amounts from fen to yuan: a special price for coupon_type 1,
        // otherwise a flat reduction, or a threshold reduction when a minimum spend is set.
        if (data.discount_type == 102) {
            if (data.coupon_type == 1) {
                tvCouponDetail.setText(data.coupon_name + "，只需付" + MoneyFormat.fenToYuan(data.coupon_special_price));
            } else {
                if (data.coupon_cond_limit_price == 0) {
                    tvCouponDetail.setText(data.coupon_name + "，减" + MoneyFormat.fenToYuan(data.coupon_special_price));
                } else {
                    // For example, a limit of 10000 fen and a special price of 2000 fen gives the
                    // coupon name, then "满", the yuan value of 10000 fen, "减" and the yuan value
                    // of 2000 fen.
                    tvCouponDetail.setText(data.coupon_name + "，满" + MoneyFormat.fenToYuan(data.coupon_cond_limit_price) + "减" + MoneyFormat.fenToYuan(data.coupon_special_price));
                }
            }
            // When payment was cancelled or timed out, "(已退回)" is appended to show that the coupon
            // was returned.
            if (data.status == AppointmentOrderStatus.CANCELED_PAY || data.status == AppointmentOrderStatus.PAY_TIME_OUT) {
                String content = tvCouponDetail.getText().toString() + "(已退回)";
                SpannableStringBuilder sp = new SpannableStringBuilder(content);
                // The suffix "(已退回)" is 5 characters, so length - 5 to length colours just that
                // suffix; 33 is the value of Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
                sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.C_FF4E3A)), content.length() - 5, content.length(), 33); // 设置指定位置文字的颜色
                tvCouponDetail.setText(sp);
            }
        }
        // Formatted even when pay_time is 0; the expanded section hides the pay-time row in that
        // case.
        tvPayTime.setText(DateFormatUtils.STANDED_DF.format(data.pay_time));
        // Any pay_type other than 101 is labelled as Alipay, including 0 (unpaid), whose row is
        // hidden when expanded.
        tvPayType.setText(data.pay_type == 101 ? "微信支付" : "支付宝支付");
        // A refund_status of 1 shows the refund text; any other value hides it.
        if (data.refund_status == 1) {
            UiUtils.show(refundMoney);
            refundMoney();
        } else {
            UiUtils.hide(refundMoney);
        }
        // Hidden on every refresh, then shown again only by the cancelled statuses in
        // updateViewWithStatus.
        UiUtils.hide(tvCancelCause);
        note1.setText(data.option_user);
        tvChiefComplaint.setText(data.operation_note);

        // Expands the details. The listener captures this load's data, so a later refresh installs
        // a new listener with the new order.
        linearLayoutMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Discount types 0 and 100 have no coupon rows; 101 shows the coupon label without
                // details, and any other type shows both rows.
                if (data.discount_type != 100 && data.discount_type != 0) {
                    linearLayoutCoupon.setVisibility(View.VISIBLE);
                    if (data.discount_type == 101) {
                        linearLayoutCouponDetail.setVisibility(View.GONE);
                    } else {
                        linearLayoutCouponDetail.setVisibility(View.VISIBLE);
                    }
                } else {
                    linearLayoutCoupon.setVisibility(View.GONE);
                    linearLayoutCouponDetail.setVisibility(View.GONE);
                }
                if (data.pay_time == 0) {
                    linearLayoutPayTime.setVisibility(View.GONE);
                } else {
                    linearLayoutPayTime.setVisibility(View.VISIBLE);
                }

                if (data.pay_type == 0) {
                    linearLayoutPayType.setVisibility(View.GONE);
                } else {
                    linearLayoutPayType.setVisibility(View.VISIBLE);
                }
                linearLayoutHide.setVisibility(View.VISIBLE);
                hideMoreDetail.setVisibility(View.VISIBLE);
                showMoreDetail.setVisibility(View.GONE);
                linearLayoutMore.setVisibility(View.GONE);
                // false marks that the user has toggled the section, which stops the first-time
                // layout in updateView from running again.
                linearLayoutMore.setTag(false);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // Collapses the details back to the single "more" row, and likewise sets the tag so
        // refreshes leave the section alone.
        linearLayoutHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearLayoutPayTime.setVisibility(View.GONE);
                linearLayoutCoupon.setVisibility(View.GONE);
                linearLayoutCouponDetail.setVisibility(View.GONE);
                linearLayoutPayType.setVisibility(View.GONE);
                linearLayoutHide.setVisibility(View.GONE);
                hideMoreDetail.setVisibility(View.GONE);
                showMoreDetail.setVisibility(View.VISIBLE);
                linearLayoutMore.setVisibility(View.VISIBLE);
                linearLayoutMore.setTag(true);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);

            }
        });

        // The appointment line appears only when the server sent an expected time.
        if (TextUtils.isEmpty(data.expect_time)) {
            tvProgramTime.setVisibility(View.GONE);
        } else {
            tvProgramTime.setVisibility(View.VISIBLE);
            tvProgramTime.setText("预约时间：" + data.expect_time);
        }
        // Hidden by default; only the pending-payment branch shows it with a deadline.
        UiUtils.hide(tvPromptTimeLimit);
        ImageUtils.displayRound(tvDoctorImage, data.doctor_face_url, com.torvitor.gardaza.R.mipmap.icon_default_doctor);
        ImageUtils.displayRound(tvDoctorImage, data.doctor_face_url, com.torvitor.gardaza.R.mipmap.icon_default_doctor);
        tvDoctorName.setText(data.doctor_name);
        tvDoctorHospital.setText(data.hospital_name);
        // tvMoney shows the amount paid and originPrice the list price, both turned from fen into
        // yuan and formatted.
        tvMoney.setText(FormatUtils.getMoneyFormat(MoneyFormat.fenToYuan(data.price)));
        originPrice.setText(FormatUtils.getMoneyFormat(MoneyFormat.fenToYuan(data.goods_total_price)));

        // The discount row is shown only for a non-zero discount, with a leading minus sign.
        if (data.discount_price == 0) {
            UiUtils.hide(linearLayout7);
        } else {
            UiUtils.show(linearLayout7);
            couponPrice.setText("-" + FormatUtils.getMoneyFormat(MoneyFormat.fenToYuan(data.discount_price)));
        }

        tvOrderNumber.setText(data.order_sn);
        tvDoctorPosition.setText(data.doctor_position);
        tvDoctorHospital.setText(data.hospital_name);
        doctorDepartment.setText(data.doctor_office);
        // The assistant block, with the assistant's photo, the reminder time and the patient
        // phone, appears only when an assistant name is present.
        if (!TextUtils.isEmpty(data.assistant_name)) {
            linearLayoutAss.setVisibility(View.VISIBLE);
            tvDoctorNameAss.setText(data.assistant_name);
            ImageUtils.displayRound(assHeadPortrait, data.assistant_face_url, com.torvitor.gardaza.R.mipmap.icon_default_doctor);
            assTelDetail.setText(data.reminder_time);
            patientTelDetail.setText(data.patient_tel);
        } else {
            linearLayoutAss.setVisibility(View.GONE);
        }
        tvOrderTime.setText(DateFormatUtils.formatDateWithoutSecond(data.createdate));
        // Built before updateViewWithStatus because the day-of branch loads the doctor's online
        // state into this object. Because it is rebuilt, the online flag starts false on each
        // refresh until the server answers.
        doctor = new UserCommon();
        doctor.setOnline(false);
        // The doctor's pinsmed_id becomes user_id, and it is the value that MQTT notices are
        // compared against.
        doctor.user_id = data.pinsmed_id;
        doctor.face_url = data.doctor_face_url;
        doctor.hospital_name = data.hospital_name;
        doctor.user_name = data.doctor_name;
        updateViewWithStatus(data);

    }

    //根据服务状态更新UI
    private void updateViewWithStatus(InquiryBean data) {
        // status is the payment status and service_status is the service progress. Below 204 only
        // the payment status counts; from 204 on only the service status does.
        int payStatus = data.status;
        int checkStatus = data.service_status;
        mBean.status = payStatus;
        mBean.service_status = checkStatus;
        //支付状态小于204（待支付、支付取消、支付超时）


        if (payStatus < 204) {
            // Only the three listed payment statuses change the view; any other value below 204
            // leaves it as updateView set it.
            switch (payStatus) {
                case AppointmentOrderStatus.TO_BE_PAID:
                    orderStatusTv.setText("待支付");
                    iv_order_status.setImageResource(R.mipmap.ic_order_detail_wait);
                    //更新UI
                    UiUtils.show(tvPromptTimeLimit);
                    UiUtils.show(tvPay);
                    UiUtils.show(tvContactAssistant);
                    UiUtils.show(tv_cancel);

                    UiUtils.hide(tv_check_report);
                    UiUtils.hide(viewCheckReport);
                    UiUtils.hide(btnSubmit);
                    UiUtils.hide(tvAppraise);
                    UiUtils.hide(linearNotice);
                    UiUtils.hide(tvStartProgramControl);
                    UiUtils.hide(tv_cancel_appointment);
                    // createdate plus END_TIME is the deadline, turned into a Date and shown as
                    // HH:mm:ss in the pay-before text.
                    long endTime = data.createdate + END_TIME;
                    Date date = new Date(endTime);
                    tvPromptTimeLimit.setText(getString(com.torvitor.gardaza.R.string.please_pay_before, DateFormatUtils.formatHHmmss(date)));
                    break;

                case AppointmentOrderStatus.PAY_TIME_OUT: //支付超时
                    // is_refund 0 shows the refund notice with its clickable phone number; any
                    // other value hides it. The same rule repeats in the other cancelled branches.
                    if (data.is_refund == 0) {
                        UiUtils.show(linearNotice);
                    } else {
                        UiUtils.hide(linearNotice);
                    }
                    orderStatusTv.setText("支付超时");
                    orderStatusTv.setTextColor(getResources().getColor(R.color.C_939599));
                    iv_order_status.setImageResource(R.mipmap.ic_order_detail_done);
                    orderStatusTv.setText("支付超时");
                    //更新UI
                    UiUtils.show(btnSubmit);
                    UiUtils.hide(tvPay);
                    btnSubmit.setText("再次预约");
                    UiUtils.hide(tv_check_report);
                    UiUtils.hide(viewCheckReport);
                    UiUtils.hide(tv_cancel_appointment);
                    UiUtils.hide(tv_cancel);
                    UiUtils.hide(tvStartProgramControl);

                    break;
                case AppointmentOrderStatus.CANCELED_PAY://支付取消

                    orderStatusTv.setText("支付取消");
                    orderStatusTv.setTextColor(getResources().getColor(R.color.C_939599));
                    iv_order_status.setImageResource(R.mipmap.ic_order_detail_done);
                    if (data.is_refund == 0) {
                        UiUtils.show(linearNotice);
                    } else {
                        UiUtils.hide(linearNotice);
                    }
                    //更新UI
                    UiUtils.show(btnSubmit);
                    btnSubmit.setText("再次预约");
                    UiUtils.hide(tv_check_report);
                    UiUtils.hide(viewCheckReport);
                    UiUtils.hide(tv_cancel_appointment);
                    UiUtils.hide(tv_cancel);
                    UiUtils.hide(tvPay);
                    UiUtils.hide(tvStartProgramControl);
                    UiUtils.hide(tvAppraise);
                    UiUtils.hide(tvMack);
                    UiUtils.show(tvCancelCause);
                    break;
            }
        } else {//已支付
            // Each paid-state branch shows or hides the action buttons itself, so a view left
            // visible by an earlier load is reset only where a branch names it.
            switch (checkStatus) {
                case AppointmentOrderStatus.COMPLETE://服务完成
                    // The report link needs both a completed service and at least one
                    // program-control record.
                    if (data.has_remotectrl_record) {
                        UiUtils.show(tv_check_report);
                        UiUtils.show(viewCheckReport);
                    } else {
                        UiUtils.hide(tv_check_report);
                        UiUtils.hide(viewCheckReport);
                    }
                    UiUtils.show(btnSubmit);
                    UiUtils.hide(tvMack);
                    UiUtils.hide(tvPay);
                    UiUtils.hide(tv_cancel);
                    UiUtils.hide(tv_cancel_appointment);
                    UiUtils.hide(linearNotice);
                    UiUtils.hide(tvStartProgramControl);
                    btnSubmit.setText("再次预约");
                    tv_check_report.setTextColor(ChickenRibsUtils.getColor(R.color.C_3072F6));
                    orderStatusTv.setText("服务完成");
                    iv_order_status.setImageResource(R.mipmap.ic_order_detail_compltet);
                    // A first score of 0 means the order is unrated, so the mark button is
                    // offered; otherwise both ratings and any note are shown read-only.
                    if (data.comment_score1 == 0) {//展示标记按钮
                        UiUtils.show(tvMack);
                        UiUtils.hide(tvAppraise);
                    } else {//展示已评价
                        UiUtils.hide(tvMack);
                        UiUtils.show(tvAppraise);

                        // Both bars use five stars, and the two scores are shown as ratings on
                        // them.
                        rbRate.setNumStars(5);
                        rbRate2.setNumStars(5);
                        rbRate.setRating(data.comment_score1);
                        rbRate2.setRating(data.comment_score2);

                        if (data.comment_note == null || data.comment_note.isEmpty()) {
                            UiUtils.hide(etOpinion);
                        } else {
                            etOpinion.setText(data.comment_note);
                            UiUtils.show(etOpinion);
                        }
                    }
                    break;
                // Waiting for review: only cancellation is offered, styled as the main blue
                // button.
                case AppointmentOrderStatus.TO_BE_CONFIRMED://待审核
                    orderStatusTv.setText("待审核");
                    iv_order_status.setImageResource(R.mipmap.ic_order_detail_wait);
                    //更新UI
                    UiUtils.show(tvStartProgramControl);
                    UiUtils.hide(btnSubmit);
                    UiUtils.hide(tv_check_report);
                    UiUtils.hide(viewCheckReport);
                    UiUtils.hide(tv_cancel_appointment);
                    UiUtils.show(tv_cancel);
                    tv_cancel.setBackgroundResource(R.drawable.common_blue_normal);
                    tv_cancel.setTextColor(getResources().getColor(R.color.white));
                    UiUtils.hide(tvPay);
                    UiUtils.hide(linearNotice);
                    UiUtils.hide(tvStartProgramControl);
                    tvStartProgramControl.setBackgroundResource(R.color.C_E0E0E0);
                    tvStartProgramControl.setEnabled(false);
                    break;
                // Not served, doctor-cancelled, review-failed and review-cancelled orders all
                // offer rebooking and show the refund notice when no refund is recorded. The three
                // cancelled states also show the cancel-cause row.
                case AppointmentOrderStatus.NOT_SERVICE:
                    orderStatusTv.setText("未服务");
                    orderStatusTv.setTextColor(getResources().getColor(R.color.C_939599));
                    iv_order_status.setImageResource(R.mipmap.ic_order_detail_done);
                    if (data.is_refund == 0) {
                        UiUtils.show(linearNotice);
                    } else {
                        UiUtils.hide(linearNotice);
                    }
                    //更新UI
                    UiUtils.show(btnSubmit);
                    btnSubmit.setText("再次预约");
                    UiUtils.hide(viewCheckReport);
                    UiUtils.hide(tv_check_report);
                    UiUtils.hide(viewCheckReport);
                    UiUtils.hide(tv_cancel_appointment);
                    UiUtils.hide(tv_cancel);
                    UiUtils.hide(tvPay);
                    UiUtils.hide(tvStartProgramControl);
                    UiUtils.hide(tvAppraise);
                    UiUtils.hide(tvMack);
                    break;
                case AppointmentOrderStatus.CANCELED_DOCTOR:
                    orderStatusTv.setText("服务取消");
                    orderStatusTv.setTextColor(getResources().getColor(R.color.C_939599));
                    iv_order_status.setImageResource(R.mipmap.ic_order_detail_done);
                    if (data.is_refund == 0) {
                        UiUtils.show(linearNotice);
                    } else {
                        UiUtils.hide(linearNotice);
                    }
                    //更新UI
                    UiUtils.show(btnSubmit);
                    btnSubmit.setText("再次预约");
                    UiUtils.hide(viewCheckReport);
                    UiUtils.hide(tv_check_report);
                    UiUtils.hide(viewCheckReport);
                    UiUtils.hide(tv_cancel_appointment);
                    UiUtils.hide(tv_cancel);
                    UiUtils.hide(tvPay);
                    UiUtils.hide(tvStartProgramControl);
                    UiUtils.hide(tvAppraise);
                    UiUtils.hide(tvMack);
                    UiUtils.show(tvCancelCause);
                    break;
                case AppointmentOrderStatus.CANCELED_DOCTOR_AUDIT_NOT_PASSED:
                    orderStatusTv.setText("审核不通过");
                    orderStatusTv.setTextColor(getResources().getColor(R.color.C_939599));
                    iv_order_status.setImageResource(R.mipmap.ic_order_detail_done);
                    if (data.is_refund == 0) {
                        UiUtils.show(linearNotice);
                    } else {
                        UiUtils.hide(linearNotice);
                    }
                    //更新UI
                    UiUtils.show(btnSubmit);
                    btnSubmit.setText("再次预约");
                    UiUtils.hide(tv_check_report);
                    UiUtils.hide(viewCheckReport);
                    UiUtils.hide(tv_cancel_appointment);
                    UiUtils.hide(tvPay);
                    UiUtils.hide(tv_cancel);
                    UiUtils.hide(tvStartProgramControl);
                    UiUtils.hide(tvAppraise);
                    UiUtils.hide(tvMack);
                    UiUtils.show(tvCancelCause);
                    break;

                case AppointmentOrderStatus.CHECKED_CANCLE:
                    orderStatusTv.setText("审核取消");
                    orderStatusTv.setTextColor(getResources().getColor(R.color.C_939599));
                    iv_order_status.setImageResource(R.mipmap.ic_order_detail_done);
                    if (data.is_refund == 0) {
                        UiUtils.show(linearNotice);
                    } else {
                        UiUtils.hide(linearNotice);
                    }
                    //更新UI
                    UiUtils.show(btnSubmit);
                    btnSubmit.setText("再次预约");
                    UiUtils.hide(tv_check_report);
                    UiUtils.hide(viewCheckReport);
                    UiUtils.hide(tv_cancel_appointment);
                    UiUtils.hide(tvPay);
                    UiUtils.hide(tv_cancel);
                    UiUtils.hide(tvStartProgramControl);
                    UiUtils.hide(tvAppraise);
                    UiUtils.hide(tvMack);
                    UiUtils.show(tvCancelCause);
                    break;
                // Waiting for program control: cancel is the main action, the start button stays
                // hidden and unclickable, and MQTT is connected ahead of the session.
                case AppointmentOrderStatus.TO_PROGRAM://待程控
                    orderStatusTv.setText("待程控");
                    iv_order_status.setImageResource(R.mipmap.ic_order_detail_wait);
                    //更新UI
                    UiUtils.hide(tv_check_report);
                    UiUtils.hide(viewCheckReport);
                    UiUtils.hide(linearNotice);
                    UiUtils.show(linearLayout8);
                    UiUtils.hide(tv_cancel_appointment);
                    UiUtils.show(tv_cancel);
                    UiUtils.hide(tvPay);
                    UiUtils.hide(tvStartProgramControl);
                    UiUtils.hide(btnSubmit);
                    tvStartProgramControl.setBackground(ContextCompat.getDrawable(context,
                            R.drawable.corner_8_80aaff));
                    tv_cancel.setBackgroundResource(R.drawable.common_blue_normal);
                    tv_cancel.setTextColor(getResources().getColor(R.color.white));
                    tvStartProgramControl.setClickable(false);
                    // The field is set before the background task reads it, and before
                    // loadDoctorData in the day-of branch uses it.
                    mqtt = Singleton.getMqttConnection();
                    // Connects only when not already connected and the app key info checks out,
                    // using the stored access keys and the patient's real user id. It runs on a
                    // new thread, so it does not block the UI.
                    ThreadUtils.runOnNewThread(() -> {
                        //连接 mqtt
                        if (!mqtt.isConnected()) {
                            PatientDetail userDetail = UserUtils.getUserDetail();
                            if (EasyToCallUtilsKt.checkAppKeyInfo(this)) {
                                mqtt.connect(RemoteKeyInfo.INSTANCE.getAccess_key_id(), RemoteKeyInfo.INSTANCE.getAccess_key_secret(), String.valueOf(userDetail.user_real_id));
                            }
                        }
                    });

                    break;
                // Program-control day: the start button becomes clickable, and the doctor's online
                // state is fetched and then tracked.
                case AppointmentOrderStatus.TO_PROGRAM_START:
                    orderStatusTv.setText("程控当天");
                    //更新UI
                    iv_order_status.setImageResource(R.mipmap.ic_order_detail_ing);
                    UiUtils.hide(tv_check_report);
                    UiUtils.hide(viewCheckReport);
                    UiUtils.hide(linearNotice);
                    UiUtils.hide(linearLayout8);
                    UiUtils.show(tvStartProgramControl);
                    tvStartProgramControl.setClickable(true);
                    tvStartProgramControl.setBackground(ContextCompat.getDrawable(context,
                            R.drawable.corner_8_3072f6));
                    // mBean.service_status was just set to checkStatus, which is TO_PROGRAM_START
                    // in this branch, so the enabled blue style is the one applied.
                    if (mBean.service_status == AppointmentOrderStatus.TO_PROGRAM_START) {
                        tvStartProgramControl.setBackground(ContextCompat.getDrawable(context,
                                R.drawable.corner_8_3072f6));
                        tvStartProgramControl.setEnabled(true);

                    } else {
                        tvStartProgramControl.setBackground(ContextCompat.getDrawable(context,
                                R.drawable.corner_8_80aaff));
                        tvStartProgramControl.setEnabled(false);
                    }
                    mqtt = Singleton.getMqttConnection();
                    ThreadUtils.runOnNewThread(() -> {
                        //连接 mqtt
                        if (!mqtt.isConnected()) {
                            PatientDetail userDetail = UserUtils.getUserDetail();
                            if (EasyToCallUtilsKt.checkAppKeyInfo(this)) {
                                mqtt.connect(RemoteKeyInfo.INSTANCE.getAccess_key_id(), RemoteKeyInfo.INSTANCE.getAccess_key_secret(), String.valueOf(userDetail.user_real_id));
                            }
                        }
                    });
                    // Must come after mqtt is assigned, because its success callback registers
                    // MQTT handlers on that field.
                    loadDoctorData();
                    break;
            }

        }


    }

    //取消支付
    private void canclePay() {

        // Cancels an unpaid order for the current patient, sending the patient id and order id.
        ParamMap map = new ParamMap()
                .addParam("patient_id", userId)
                .addParam("id", orderId);
        // Both outcomes reload the order, so the status shown always comes from the server rather
        // than being assumed.
        ant.run(apiService.cancelPay(map), new Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                UiUtils.showToast(RemoteOldOrderDetailActivity.this, "取消订单成功");
                getOrderDetail(orderId);
            }

            @Override
            public boolean onAppError(HttpResponse<Object> response) {
                UiUtils.showToast(RemoteOldOrderDetailActivity.this, "取消订单失败");
                getOrderDetail(orderId);
                return true;
            }
        });

    }

    /**
     * Unpaid orders (status below 204) are cancelled directly; paid ones go through the
     * cancel-reason screen, except on the program-control day.
     */
    private void cancelOrder() {

        if (mBean.status < 204) {//未支付时取消
            canclePay();
        } else {//已支付
            if (mBean.service_status == AppointmentOrderStatus.TO_PROGRAM_START) {
                showToast("当前时间无法取消预约");
                return;
            }
            // The reason screen takes the relation id and module, not the order id; this screen
            // picks up the result when onResume reloads.
            InquiryRemoteCancelReasonActivity.startActivity(context, mBean.relation_id, mBean.module);
        }
    }

    /**
     * Asks the device service whether the doctor with this pinsmed_id is online, then keeps that
     * state current through MQTT.
     */
    private void loadDoctorData() {
        ParamMap paramMap = new ParamMap();
        paramMap.put("pinsmed_id", mBean.pinsmed_id);

        Ant.fly(this, pinsDevApiService.getOnLineDoctor(mBean.pinsmed_id), new Callback<DoctorStateBean>() {

            @Override
            public void onSuccess(DoctorStateBean data) {
                // An online_state of 1 means online; any other value counts as offline, both in
                // onLineStatus and in the doctor model.
                onLineStatus = data.getOnline_state();
                doctor.setOnline(onLineStatus == 1);
                updateDoctorStatusView();
                // "DownNotice" marks the matching doctor offline and "OnNotice" marks them online;
                // each message is the JSON text handed to updateDoctorStatusFromMqtt.
                mqtt.onNotice("DownNotice", message -> {
                    updateDoctorStatusFromMqtt(false, (String) message);
                });

                mqtt.onNotice("OnNotice", message -> {
                    updateDoctorStatusFromMqtt(true, (String) message);
                });

            }

            @Override
            public boolean onAppError(HttpResponse<DoctorStateBean> response) {
                // Both error paths keep the default handling; onLineStatus and the doctor model
                // stay offline.
                return super.onAppError(response);
            }

            @Override
            public boolean onError(Throwable e) {
                return super.onError(e);
            }
        });
    }


    /**
     * Messages that fail to parse, or that arrive before a doctor model exists, are ignored. Only
     * a notice whose requestId equals the doctor's user_id flips the flag and updates the view.
     */
    private void updateDoctorStatusFromMqtt(boolean doctorStatus, String message) {
        // A null result means the text was not parsed into a ConnectBean.
        ConnectBean onLine = JsonTools.fromJson(message, ConnectBean.class);
        if (onLine == null) {
            return;
        }
        if (doctor == null) {
            return;
        }

        // Notices for other doctors share the topic, so only the one matching this order's doctor
        // changes the state.
        if (onLine.requestId == doctor.user_id) {
            doctor.setOnline(doctorStatus);
            updateDoctorStatusView();
        }
    }

    /**
     * Shows the online dot and re-applies the start button style, copying the doctor's flag back
     * into onLineStatus.
     */
    private void updateDoctorStatusView() {

        // Posted to the UI thread so that it can be called from the network and MQTT callbacks.
        runOnUiThread(() -> {
            UiUtils.show(ivDoctorStatus);
            ivDoctorStatus.setSelected(doctor.online());
            // Keeps onLineStatus in step with MQTT updates, since onStartProgramClick checks this
            // field and not the doctor model.
            onLineStatus = doctor.online() ? 1 : 0;
            // The button is enabled only on the program-control day, whether the doctor is online
            // or not; the online check happens when it is tapped.
            if (mBean.service_status == AppointmentOrderStatus.TO_PROGRAM_START) {
                tvStartProgramControl.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.corner_8_3072f6));
                tvStartProgramControl.setEnabled(true);

            } else {
                tvStartProgramControl.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.corner_8_80aaff));
                tvStartProgramControl.setEnabled(false);
            }
        });
    }

    /**
     * The entry point for this screen; it puts the order id under the "orderId" key that build
     * reads.
     */
    public static void startActivity(Context context, int orderId) {
        Intent intent = new Intent(context, RemoteOldOrderDetailActivity.class);
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }

}
