/*
 * Shows one remote-program order fetched by its id, and keeps the screen's labels, panels and
 * buttons in step with the order's payment and service state. onCreate binds the views, reads the
 * order id and wires the click handlers. Every onResume, and every successful payment check or
 * cancel attempt, calls getOrderDetail, which stores the result in mBean and renders it through
 * updateView and then updateViewWithStatus. Most handlers read mBean and do nothing until the
 * first fetch has filled it. In the TO_PROGRAM_START state the screen also connects the shared
 * MQTT connection, asks the server whether the doctor is online and then follows online and
 * offline notices, so onStartProgramClick can gate entry to the control screen.
 */
package com.torvitor.pinscomponentremoteprogram.section.order;

import static com.torvitor.pinscomponentremoteprogram.utils.RemoteUtilsKt.getUserId;
import static com.torvitor.pinscomponentremoteprogram.utils.RemoteUtilsKt.hide;
import static com.torvitor.pinscomponentremoteprogram.utils.RemoteUtilsKt.show;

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
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.base_common.utils.FormatUtils;
import com.torvitor.base_common.utils.JsonTools;
import com.torvitor.base_common.utils.MoneyFormat;
import com.torvitor.base_common.utils.glide.ImageUtils;
import com.torvitor.base_common.view.AlertDialog;
import com.torvitor.base_net.network.Ant;
import com.torvitor.base_net.network.Callback;
import com.torvitor.base_net.network.HttpResponse;
import com.torvitor.base_net.network.ParamMap;
import com.torvitor.base_ui.arout.ArouterUtilsKt;
import com.torvitor.pinscomponentremoteprogram.base.BaseNewActivity;
import com.torvitor.pinscomponentremoteprogram.mq.ConnectBean;
import com.torvitor.pinscomponentremoteprogram.mq.RemoteMqttConnection;
import com.torvitor.pinscomponentremoteprogram.mq.RemoteSingleton;
import com.torvitor.pinscomponentremoteprogram.mq.UserCommon;
import com.torvitor.pinscomponentremoteprogram.network.RemoteApiServe;
import com.torvitor.pinscomponentremoteprogram.network.RemoteRetrofitTools;
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.AppointmentOrderStatus;
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteContext;
import com.torvitor.pinscomponentremoteprogram.section.data.DoctorStateBean;
import com.torvitor.pinscomponentremoteprogram.section.data.EventFinish;
import com.torvitor.pinscomponentremoteprogram.section.data.RemotePatientDetail;
import com.torvitor.pinscomponentremoteprogram.section.order.data.InquiryBean;
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.RemoteModuleCheckNewActivity;
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.RemotectrlRecordListActivity;
import com.torvitor.pinscomponentremoteprogram.utils.ChickenRibsUtils;
import com.torvitor.pinscomponentremoteprogram.utils.PermissionUtils;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

import xyz.doikki.videoplayer.util.PlayerUtils;

/**
 * Relies on members that are not defined here and come from BaseNewActivity: context, showToast,
 * setTitleTv, setTitleBack, getAnt and getPinsDevApiService.
 */
public class RemoteModuleOrderDetailActivity extends BaseNewActivity {

    /**
     * 1000 * 60 * 30 ms = 1,800,000 ms, which is 30 minutes. It is added to the order's createdate
     * to print the pay-before deadline for unpaid orders.
     */
    private static final long END_TIME = 1000 * 60 * 30;
    /**
     * Support number used in the spans built by assistant(), refundMoney() and notice(), and
     * dialled by saleClick(). The span offsets in those methods are counted against text that ends
     * with this value.
     */
    private static final String KF = "400-000-0000";
    public static final int PAY_RESULT_FAILED = 400;
    public static final int PAY_RESULT_SUCCESS = 200;
    TextView orderStatusTv;
    ImageView iv_order_status;
    TextView btnSubmit;
    TextView tvProgramTime;
    ImageView tvDoctorImage;
    TextView tvDoctorName;
    TextView tvDoctorHospital;
    TextView tvDoctorPosition;
    TextView tvPromptTimeLimit;
    ImageView ivDoctorStatus;
    TextView tvMoney;
    TextView tvOrderNumber;
    TextView tvOrderTime;
    TextView tv_check_report;
    TextView tvPay;

    LinearLayout tvCancelCause;
    TextView note1;
    TextView tvChiefComplaint;
    TextView tvStartProgramControl;
    TextView tvContactAssistant;
    View tvAppraise;
    View tvMack;
    RatingBar rbRate2;
    RatingBar rbRate;
    TextView etOpinion;
    TextView tv_cancel;
    TextView tv_cancel_appointment;
    TextView salePhone;
    TextView refundMoney;
    TextView refundNotice;
    TextView originPrice;
    TextView couponPrice;
    LinearLayout linearLayout7;
    TextView tvStatusDetail;
    TextView doctorDepartment;
    TextView checkBill;
    LinearLayout linearLayoutAss;
    ImageView assHeadPortrait;
    TextView tvDoctorNameAss;
    TextView assTelDetail;
    TextView patientTelDetail;
    LinearLayout linearLayoutMore;
    TextView tvCouponDetail;
    LinearLayout linearLayoutCouponDetail;
    TextView tvPayType;
    LinearLayout linearLayoutPayType;
    TextView tvPayTime;
    LinearLayout linearLayoutPayTime;
    LinearLayout linearLayoutHide;
    LinearLayout linearLayout8;
    LinearLayout linearLayoutCoupon;
    View showMoreDetail;
    View hideMoreDetail;
    TextView tvCoupon;
    View viewCheckReport;
    TextView tvTypeOrder;
    LinearLayout linearNotice;
    ScrollView scrollView;
    LinearLayout linearLayout_detail;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_remote_order_detail_new;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds every view field once, before initView and click run, because both use these
        // fields. The getOrderDetail call in onResume also relies on them being set before the
        // first response arrives.
        super.onCreate(savedInstanceState);
        orderStatusTv = (TextView) findViewById(R.id.tv_status);
        iv_order_status = (ImageView) findViewById(R.id.iv_order_status);
        btnSubmit = (TextView) findViewById(R.id.btn_submit);
        tvProgramTime = (TextView) findViewById(R.id.tv_program_time);
        tvDoctorImage = (ImageView) findViewById(R.id.doctor_image);
        tvDoctorName = (TextView) findViewById(R.id.tv_doctor_name);
        tvDoctorHospital = (TextView) findViewById(R.id.tv_doctor_hospital);
        tvDoctorPosition = (TextView) findViewById(R.id.doctor_position);
        tvPromptTimeLimit = (TextView) findViewById(R.id.tv_prompt_time_limit);
        ivDoctorStatus = (ImageView) findViewById(R.id.iv_doctor_status);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        tvOrderNumber = (TextView) findViewById(R.id.tv_order_number);
        tvOrderTime = (TextView) findViewById(R.id.tv_order_time);
        tv_check_report = (TextView) findViewById(R.id.tv_check_report);
        tvPay = (TextView) findViewById(R.id.tv_pay);
        tvCancelCause = (LinearLayout) findViewById(R.id.tv_cancel_cause);
        note1 = (TextView) findViewById(R.id.note_1);
        tvChiefComplaint = (TextView) findViewById(R.id.tv_chief_complaint);
        tvStartProgramControl = (TextView) findViewById(R.id.tv_start_program_control);
        tvContactAssistant = (TextView) findViewById(R.id.tv_contact_assistant);
        tvAppraise = findViewById(R.id.tv_appraise);
        tvMack = findViewById(R.id.rl_to_rate);
        rbRate = (RatingBar) findViewById(R.id.rb_rate);
        rbRate2 = (RatingBar) findViewById(R.id.rb_rate2);
        etOpinion = (TextView) findViewById(R.id.et_opinion);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel_appointment = (TextView) findViewById(R.id.tv_cancel_appointment);
        salePhone = (TextView) findViewById(R.id.sale_phone);
        refundMoney = (TextView) findViewById(R.id.refund_money);
        refundNotice = (TextView) findViewById(R.id.refund_notice);
        linearNotice = findViewById(R.id.linear_notice);
        originPrice = (TextView) findViewById(R.id.origin_price);
        couponPrice = (TextView) findViewById(R.id.coupon_price);
        linearLayout7 = (LinearLayout) findViewById(R.id.linearLayout7);
        tvStatusDetail = (TextView) findViewById(R.id.tv_status_detail);
        doctorDepartment = (TextView) findViewById(R.id.doctor_department);
        checkBill = (TextView) findViewById(R.id.check_bill);
        linearLayoutAss = (LinearLayout) findViewById(R.id.linearLayout_ass);
        assHeadPortrait = (ImageView) findViewById(R.id.ass_head_portrait);
        tvDoctorNameAss = (TextView) findViewById(R.id.tv_doctor_name_ass);
        assTelDetail = (TextView) findViewById(R.id.ass_tel_detail);
        patientTelDetail = (TextView) findViewById(R.id.patient_tel_detail);
        linearLayoutMore = (LinearLayout) findViewById(R.id.linearLayout_more);
        tvCouponDetail = (TextView) findViewById(R.id.tv_coupon_detail);
        linearLayoutCouponDetail = (LinearLayout) findViewById(R.id.linearLayout_coupon_detail);
        tvPayType = (TextView) findViewById(R.id.tv_pay_type);
        linearLayoutPayType = (LinearLayout) findViewById(R.id.linearLayout_pay_type);
        tvPayTime = (TextView) findViewById(R.id.tv_pay_time);
        linearLayoutPayTime = (LinearLayout) findViewById(R.id.linearLayout_pay_time);
        linearLayoutHide = (LinearLayout) findViewById(R.id.linearLayout_hide);
        linearLayout8 = (LinearLayout) findViewById(R.id.linearLayout8);
        linearLayoutCoupon = (LinearLayout) findViewById(R.id.linearLayout_coupon);
        showMoreDetail = findViewById(R.id.show_more_detail);
        hideMoreDetail = findViewById(R.id.hide_more_detail);
        tvCoupon = (TextView) findViewById(R.id.tv_coupon);
        viewCheckReport = findViewById(R.id.view_check_report);
        tvTypeOrder    = (TextView)findViewById(R.id.tv_type_order);
        scrollView     = (ScrollView)findViewById(R.id.scrollView);
        linearLayout_detail  =(LinearLayout)findViewById(R.id.linearLayout_detail);
        initView();
        click();
    }

    private void initView() {
        setTitleTv("订单详情");
        // A missing extra yields -1, which is treated as no order, so EventFinish is posted and
        // the screen finishes. finish() does not return early, so the rest of initView and click
        // still run. An activity finished inside onCreate goes straight to destruction, so
        // onResume and a fetch with id -1 are not reached.
        orderId = getIntent().getIntExtra("orderId", -1);
        // Underlines the phone text through its Paint flags rather than with a span, and turns on
        // anti-aliasing for the same paint.
        salePhone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        salePhone.getPaint().setAntiAlias(true);
        if (orderId == -1){
            EventBus.getDefault().post(new EventFinish(true));
            finish();
        }
        assistant();

        setTitleBack(v -> onBackPressed());

        // The bill screen takes only the order id, so it can open even before the detail fetch
        // returns.
        checkBill.setOnClickListener(v -> RemoteModuleFormDetailActivity.startActivity(context, orderId));

    }


    /**
     * Each handler is wired once and reads mBean only at click time, so it acts on the most
     * recently fetched order rather than on the order present at wiring time.
     */
    private void click() {
        tv_cancel.setOnClickListener(v -> onCancelClick());
        tvPay.setOnClickListener(v -> onPayClick());
        tv_cancel_appointment.setOnClickListener(v -> onCancelAppointClick());
        tvStartProgramControl.setOnClickListener(v -> onStartProgramClick());
        tvMack.setOnClickListener(v->onMack());
        tvContactAssistant.setOnClickListener(v -> onContactAssistantClick());
        btnSubmit.setOnClickListener(v -> onSubmit());
        tv_check_report.setOnClickListener(v -> onCheckReport());
        salePhone.setOnClickListener(v -> saleClick());
    }
    @Override
    protected void build() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        RemoteReserveRemoteModuleActivity2.finishActivity();
        RemoteReserveRemoteModuleActivity3.finishActivity();
        EventBus.getDefault().post(new EventFinish(true));
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        getOrderDetail(orderId);
    }

    /**
     * Request code sent with the payment route in onPayClick and matched in onActivityResult.
     */
    public static final int PAY_REQUEST = 100;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the payment screen triggers a server-side payment check, whether or not
        // payment succeeded, because resultCode is not examined. onActivityResult runs before
        // onResume, so onResume also refetches the order right afterwards.
        if (requestCode == PAY_REQUEST) {
            // Passing false makes an application error from the check show as a toast instead of
            // the call-assistant dialog.
            checkPay(false);
        }
    }

    public void onCancelClick() {
        if (mBean == null) {
            return;
        }
        // The cancel runs only after the user confirms, and returning true from the lambda lets
        // the dialog close.
        AlertDialog.showDialog(context, getString(R.string.cancel_order_prompt), () -> {
            cancelOrder();
            return true;
        }, true);
    }

    public void onPayClick() {
        if (mBean == null) {
            return;
        }
        Bundle data = new Bundle();
        // The payment screen receives the order serial number, doctor name and price from mBean.
        // From this screen the order type is always TYPE_REMOTE.
        data.putInt(EXTRA_ORDER_TYPE, OrderType.TYPE_REMOTE);
        data.putString(EXTRA_ORDER_ID, mBean.order_sn);
        data.putString(EXTRA_DOCTOR_NAME, mBean.doctor_name);
        data.putInt(EXTRA_MONEY, mBean.price);
        // Navigating with PAY_REQUEST is what lets onActivityResult react when the payment screen
        // returns.
        ARouter.getInstance().build("/gardaZa/payInfoActivity").withBundle("/gardaZa/payInfoActivity", data)
                .navigation(this, PAY_REQUEST);
    }

    public void onCancelAppointClick() {
        if (mBean == null) {
            return;
        }
        // Orders on their programming day cannot be cancelled. cancelOrder repeats this check for
        // the dialog path that starts in onCancelClick.
        if (mBean.service_status == AppointmentOrderStatus.TO_PROGRAM_START) {
            showToast("当前时间无法取消预约");
            return;
        }
        cancelOrder();
    }

    public void onStartProgramClick() {
        if (mBean == null) {
            return;
        }
        // For orders still waiting for their programming day, a tap does nothing.
        // updateViewWithStatus also makes the button unclickable in this state.
        if (mBean.service_status == AppointmentOrderStatus.TO_PROGRAM) {
            return;
        }
        // The gate uses onLineStatus from the HTTP fetch, kept current by MQTT notices. The control
        // screen opens only after all the listed permissions are
        // granted.
        if(onLineStatus == 1){
            //走权限检查
            PermissionUtils permissionUtils = new PermissionUtils();
            // The listener is a Kotlin function type, so the Java lambda returns null to stand for
            // Unit. Only when the listener reports true is the current doctor stored in
            // RemoteSingleton and the check screen opened with the order's pinsmed_id.
            permissionUtils.setListener((it)->{
                if(it){
                    // doctor is the UserCommon built in updateView from the last fetch. Its online
                    // flag is the one set by loadDoctorData and by the MQTT notices.
                    RemoteSingleton.setCurrentRemoteCtrlDoctor(doctor);
                    Intent intent = new Intent(context, RemoteModuleCheckNewActivity.class);
                    intent.putExtra("pinsmed_id", mBean.pinsmed_id);
                    startActivity(intent);
                }
                return null;
            });
            permissionUtils.checkPermission(this,permissionUtils.AUDIO_LOCATION_CAMERA_STORAGE);
        } else {
            // A doctor who is offline, or whose status is unknown because onLineStatus starts at
            // 0, only gets an information dialog. Its OK button just closes it.
            AlertDialog dialog = AlertDialog.showDialog(this, "医生不在线，请稍候... ", () -> {
                return true;
            },false);
            dialog.setOkLabel("知道了");
        }
    }

    public void onMack() {
        if (mBean == null) {
            return;
        }
        //跳转评价界面
        Bundle data = new Bundle();
        // The rating screen is keyed by relation_id and module, not by the orderId used for the
        // detail fetch.
        data.putInt(EXTRA_ORDER_ID, mBean.relation_id);
        data.putInt(EXTRA_ORDER_TYPE, mBean.module);
        ArouterUtilsKt.JumpPage("/gardaZa/inquiryMarkActivity",data);
    }

    public void onContactAssistantClick() {
        // Passing true sends an application error from the payment check to the call-assistant
        // dialog instead of a toast.
        checkPay(true);
    }

    /**
     * Colours and underlines only the number at the end of the prompt. The text before KF is 12
     * characters: 遇到问题？, a space, 联系客服：, a space. Both spans therefore start at 12 and run for
     * ChickenRibsUtils.longTel(KF) characters.
     */
    private void assistant(){
        TextView contactAssistant = (TextView)findViewById(R.id.tv_contact_assistant);
        SpannableString spannableString = new SpannableString("遇到问题？ 联系客服： " + KF);
        spannableString.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.C_3072F6)),12,12+ChickenRibsUtils.longTel(KF),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spannableString.setSpan(
                new UnderlineSpan(),12,12+ChickenRibsUtils.longTel(KF),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        contactAssistant.setText(spannableString);
    }
    /**
     * Called only when refund_status is 1. The text up to and including the colon before KF is 43
     * characters, so the clickable span starts at 43. LinkMovementMethod is needed for the
     * TextView to pass taps on to the ClickableSpan.
     */
    private void refundMoney(){
        TextView refundNotice = (TextView)findViewById(R.id.refund_money);
        SpannableString spannableString = new SpannableString("取消/退款进度：您的退款平台已受理完成，请在3个工作日内查收。如有疑问请拨打客服电话:" + KF + "进行咨询");
        spannableString.setSpan(new telephone() ,43, 43+ChickenRibsUtils.longTel(KF), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        refundNotice.setMovementMethod(LinkMovementMethod.getInstance());
        refundNotice.setText(spannableString);
    }
    /**
     * Clickable span placed over the support number. A tap clears the highlight and runs the
     * payment check with the call-assistant fallback, so it does not dial directly.
     */
    private class telephone extends ClickableSpan {
        @Override
        public void onClick(@NonNull View widget) {
            // A transparent highlight colour stops the tapped text from keeping a selection
            // background after the click.
            if(widget instanceof  TextView){
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
            }
            checkPay(true);
        }
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // The colour and underline are applied after the default drawing state, so they
            // replace the link colour set by the superclass.
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.C_1A75D2));//设置颜色
            ds.setUnderlineText(true); // 设置下划线
        }
    }

    private void notice(){
        TextView notice = (TextView)findViewById(R.id.refund_notice);
        SpannableString spannableString = new SpannableString("如您已支付 , 系统将在 24 小时内为您办理退款。 如有问题 , 请联系客服 : "+ KF);
        // The text before KF counts 42 characters including its spaces, so the clickable span
        // starts at index 42.
        spannableString.setSpan(new telephone(), 42, 42+ChickenRibsUtils.longTel(KF), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        notice.setMovementMethod(LinkMovementMethod.getInstance());
        notice.setText(spannableString);
    }

    /**
     * The button reads 再次预约 in these states. Payment-stage codes are matched on status and
     * service-stage codes on service_status, and a match opens the doctor's page.
     */
    public void onSubmit() {
        if(mBean.status == AppointmentOrderStatus.PAY_TIME_OUT || mBean.status == AppointmentOrderStatus.CANCELED_PAY){
            toDoctorActivity();
        }
        if(mBean.service_status == AppointmentOrderStatus.COMPLETE || mBean.service_status == AppointmentOrderStatus.PAY_TIME_OUT  || mBean.service_status== AppointmentOrderStatus.CANCELED_DOCTOR || mBean.service_status==AppointmentOrderStatus.CHECKED_CANCLE|| mBean.service_status==AppointmentOrderStatus.CANCELED_DOCTOR_AUDIT_NOT_PASSED || mBean.service_status==AppointmentOrderStatus.CANCELED_PAY){

            toDoctorActivity();
        }
    }

    private void toDoctorActivity(){
        Bundle data = new Bundle();
        // The doctor page is opened by doctor_id through the ARouter path.
        data.putInt(EXTRA_DOCTOR_ID, mBean.doctor_id);
        ArouterUtilsKt.JumpPage("/gardaZa/doctorInfoNewActivity",data);
    }

    public void onCheckReport() {
        startActivity(new Intent(context, RemotectrlRecordListActivity.class));
    }

    public void saleClick(){
        // ACTION_DIAL only opens the dialler with the number filled in, so no call permission is
        // needed. If no app can handle the intent, startActivity throws and a toast is shown
        // instead.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + KF));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            showToast("无法拨打电话");
        }
    }

    /**
     * Asks the server to check payment for the order's serial number. On success the order is
     * refetched, so a newly paid order switches state. On an application error, the flag chooses
     * between the call-assistant dialog (the contact paths) and a toast with the server message
     * (return from payment). Returning true marks the error as handled.
     */
    public void checkPay(boolean isContactAssistant) {
        if (mBean == null) {
            return;
        }
        getAnt().run(apiService.checkPaymentResult(mBean.order_sn), new Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                getOrderDetail(orderId);
            }

            @Override
            public boolean onAppError(HttpResponse<Object> response) {
                if (isContactAssistant) {
                    ChickenRibsUtils.showCallAssistant(context);
                } else {
                    showToast(response.message);
                }
                return true;
            }
        });
    }

    /**
     * Created when the activity instance is constructed, before onCreate runs.
     */
    RemoteApiServe apiService = RemoteRetrofitTools.createApi(RemoteApiServe.class);

    /**
     * The last fetched order, null until the first getOrderDetail success; that is why most
     * handlers return early on null. updateViewWithStatus writes the status fields back into it.
     */
    InquiryBean mBean;

    private static final String EXTRA_ORDER_ID = "EXTRA_ORDER_ID";
    private static final String EXTRA_ORDER_TYPE = "EXTRA_ORDER_TYPE";
    private static final String EXTRA_DOCTOR_NAME = "EXTRA_DOCTOR_NAME";
    private static final String EXTRA_DOCTOR_ID = "EXTRA_DOCTOR_ID";
    private static final String EXTRA_MONEY = "EXTRA_MONEY";
    /**
     * Read from the intent in initView, and -1 when the extra is absent.
     */
    int orderId;
    /**
     * Rebuilt from every fetched order with online set to false. Its user_id, taken from the
     * order's pinsmed_id, is what MQTT notices are matched against.
     */
    UserCommon doctor;
    /**
     * Assigned only when an order in TO_PROGRAM_START is rendered, and used by loadDoctorData to
     * register notice handlers.
     */
    RemoteMqttConnection mqtt;
    /**
     * Read from the shared RemoteContext when the activity is constructed. Its real user id is
     * passed as the third argument of the MQTT connect call.
     */
    RemotePatientDetail patient;
    /**
     * 1 means the doctor is online. The default 0 counts as not online until loadDoctorData or a
     * notice says otherwise.
     */
    int onLineStatus;
    public RemoteModuleOrderDetailActivity(){
        patient = RemoteContext.Companion.getShare().getRemotePatientDetail();
    }

    /**
     * Fetches the order and, on success, stores it, resets the cancel button to its plain white
     * style and renders it. The reset is needed because the TO_BE_CONFIRMED and TO_PROGRAM states
     * paint this button solid with white text, and that style would otherwise remain after the
     * order moves on.
     */
    private void getOrderDetail(int order_id) {
        getAnt().run(apiService.getOrderDetail(order_id), new Callback<InquiryBean>() {
            @Override
            public void onSuccess(InquiryBean data) {
                mBean = data;
                tv_cancel.setBackgroundResource(R.color.white);
                tv_cancel.setTextColor(getResources().getColor(R.color.C_3072F6));
                updateView(data);
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * Fills every data-driven view from the fetched order, rebuilds the doctor snapshot and sets
     * the scroll view margin. It then hands over to updateViewWithStatus for the buttons that
     * depend on state.
     */
    private void updateView(InquiryBean data) {
        tvTypeOrder.setText("问诊类型："+data.goods_name);
        // A null tag means the user has not yet expanded or collapsed the extra payment details.
        // The two listeners below set the tag to false or true, and after that refreshes leave the
        // toggle's visibility alone. discount_type 101 shows 私人医生 and any value other than 100
        // shows 优惠券. With 100, the toggle is hidden when pay_type is 0 and shown otherwise.
        if(linearLayoutMore.getTag() == null){
            if(data.discount_type != 100){
                if(data.discount_type == 101){
                    tvCoupon.setText("私人医生");
                }else {
                    tvCoupon.setText("优惠券");
                }
            } else if (data.pay_type == 0) {
                hide(linearLayoutMore);
                hide(showMoreDetail);
            } else {
                show(linearLayoutMore);
                show(showMoreDetail);
            }

        }
        // For discount_type 102 the coupon line is built from the coupon fields. coupon_type 1
        // gives a fixed amount to pay. Otherwise it is a plain reduction when
        // coupon_cond_limit_price is 0, or a threshold-plus-reduction text.
        if (data.discount_type == 102) {
            if (data.coupon_type == 1) {
                tvCouponDetail.setText(data.coupon_name + "，只需付" + MoneyFormat.fenToYuan(data.coupon_special_price) );
            }else {
                if (data.coupon_cond_limit_price == 0) {
                    tvCouponDetail.setText(data.coupon_name + "，减" + MoneyFormat.fenToYuan(data.coupon_special_price));
                } else {
                    tvCouponDetail.setText(data.coupon_name + "，满" + MoneyFormat.fenToYuan(data.coupon_cond_limit_price) + "减" + MoneyFormat.fenToYuan(data.coupon_special_price));
                }
            }
            // When the payment was cancelled or timed out, (已退回) is appended and coloured. That
            // suffix is 5 characters, so the span runs from length-5 to length. For example, a
            // 20-character line becomes 25 characters and indexes 20 to 24 are coloured.
            if (data.status == AppointmentOrderStatus.CANCELED_PAY || data.status == AppointmentOrderStatus.PAY_TIME_OUT) {
                String mCoupon = tvCouponDetail.getText().toString() + "(已退回)";
                SpannableStringBuilder builder = new SpannableStringBuilder(mCoupon);
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.C_FF4E3A)),mCoupon.length() - 5,mCoupon.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvCouponDetail.setText(builder);
            }
        }
        // pay_time is formatted even when it is 0; in that case the expand listener hides the row.
        tvPayTime.setText(DateFormatUtils.STANDED_DF.format(data.pay_time));
        // Only pay_type 101 shows 微信支付. Every other value, including 0, shows 支付宝支付, and the
        // expand listener hides the row when pay_type is 0.
        tvPayType.setText(data.pay_type == 101?"微信支付":"支付宝支付");
        if (data.refund_status == 1) {
            show(refundMoney);
            refundMoney();
        } else {
            hide(refundMoney);
        }

        // Hidden on every render and shown again only by the cancelled states in
        // updateViewWithStatus.
        hide(tvCancelCause);

        note1.setText(data.option_user);
        tvChiefComplaint.setText(data.operation_note);
        // A new listener capturing this render's data is set on every refresh, so expanding always
        // uses the latest order. Coupon rows stay hidden for discount_type 100 or 0. For 101 only
        // the coupon label row shows, without the detail row.
        linearLayoutMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (data.discount_type == 100 || data.discount_type == 0 ) {
                    linearLayoutCoupon.setVisibility(View.GONE);
                    linearLayoutCouponDetail.setVisibility(View.GONE);
                } else {
                    linearLayoutCoupon.setVisibility(View.VISIBLE);
                    if (data.discount_type == 101) {
                        linearLayoutCouponDetail.setVisibility(View.GONE);
                    } else {
                        linearLayoutCouponDetail.setVisibility(View.VISIBLE);
                    }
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
                linearLayoutMore.setTag(false);
            }
        });
        // Collapsing puts every detail row back to hidden and records true in the tag.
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
            }
        });
        // A null or empty expect_time hides the appointment time line.
        if (TextUtils.isEmpty(data.expect_time)) {
            tvProgramTime.setVisibility(View.GONE);
        } else {
            tvProgramTime.setVisibility(View.VISIBLE);
            tvProgramTime.setText("预约时间：" + data.expect_time);
        }
        // Hidden here and shown again only for unpaid orders in updateViewWithStatus.
        hide(tvPromptTimeLimit);
        ImageUtils.displayRound(tvDoctorImage, data.doctor_face_url, R.mipmap.icon_default_doctor);
        ImageUtils.displayRound(tvDoctorImage, data.doctor_face_url, R.mipmap.icon_default_doctor);
        tvDoctorName.setText(data.doctor_name);
        tvDoctorHospital.setText(data.hospital_name);
        // Amounts go through MoneyFormat.fenToYuan before formatting. tvMoney shows price and
        // originPrice shows goods_total_price.
        tvMoney.setText(FormatUtils.getMoneyFormat(MoneyFormat.fenToYuan(data.price)));
        originPrice.setText(FormatUtils.getMoneyFormat(MoneyFormat.fenToYuan(data.goods_total_price)));
        // The discount row appears only when discount_price is non-zero, and the amount is shown
        // with a leading minus sign.
        if (data.discount_price == 0) {
            hide(linearLayout7);
        } else {
            show(linearLayout7);
            couponPrice.setText("-" + FormatUtils.getMoneyFormat(MoneyFormat.fenToYuan(data.discount_price)));
        }

        tvOrderNumber.setText(data.order_sn);
        tvDoctorPosition.setText(data.doctor_position);
        tvDoctorHospital.setText(data.hospital_name);
        doctorDepartment.setText(data.doctor_office);


        // The assistant card shows only when assistant_name is non-empty. assTelDetail is filled
        // with reminder_time and patientTelDetail with patient_tel.
        if(!TextUtils.isEmpty(data.assistant_name)){
            linearLayoutAss.setVisibility(View.VISIBLE);
            tvDoctorNameAss.setText(data.assistant_name);
            ImageUtils.displayRound(assHeadPortrait, data.assistant_face_url, R.mipmap.icon_default_doctor);
            assTelDetail.setText(data.reminder_time);
            patientTelDetail.setText(data.patient_tel);
        }else {
            linearLayoutAss.setVisibility(View.GONE);
        }


        tvOrderTime.setText(DateFormatUtils.formatDateWithoutSecond(data.createdate));
        // Each refresh builds a fresh doctor snapshot that starts offline. Only loadDoctorData and
        // the MQTT notices change it, and they run only for TO_PROGRAM_START.
        doctor = new UserCommon();
        doctor.setOnline(false);
        doctor.user_id = data.pinsmed_id;
        doctor.face_url = data.doctor_face_url;
        doctor.hospital_name = data.hospital_name;
        doctor.user_name = data.doctor_name;
        // The cast requires the scroll view to sit in a ConstraintLayout. Its bottom margin is set
        // to 82 dp converted to pixels for this display.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)scrollView.getLayoutParams();
        layoutParams.setMargins(0,0,0,PlayerUtils.dp2px(this,82f));
        scrollView.setLayoutParams(layoutParams);
        // Runs last because it reads and writes mBean and overrides the visibility of views set
        // above, such as tvPromptTimeLimit and tvCancelCause.
        updateViewWithStatus(data);
    }

    /**
     * Payment-stage codes below 204 are read from status, and codes from 204 up from
     * service_status. Each code has its own if block that sets the status text, the icon and the
     * button set. A code with no block leaves every view as the previous render left it, and a
     * grey text colour set by one state is not reset by another.
     */
    private void updateViewWithStatus(InquiryBean data) {

        int status = data.status;
        int service_status = data.service_status;
        mBean.status = status;
        mBean.service_status = service_status;

        if (status < 204) {
            if(status == AppointmentOrderStatus.TO_BE_PAID){
                //待付款
                orderStatusTv.setText(R.string.wait_pay);
                iv_order_status.setImageResource(R.mipmap.ic_order_detail_wait);
                show(tvPromptTimeLimit);
                show(tvPay);
                show(tvContactAssistant);
                show(tv_cancel);
                hide(tv_check_report);
                hide(viewCheckReport);
                hide(btnSubmit);
                hide(tvAppraise);
                hide(linearNotice);
                hide(tvStartProgramControl);
                hide(tv_cancel_appointment);
                // The deadline is createdate plus END_TIME. For example, an order created at
                // 10:15:00 shows 10:45:00, formatted as hours, minutes and seconds.
                long longTime = data.createdate + END_TIME;
                Date date = new Date(longTime);
                tvPromptTimeLimit.setText(getString(R.string.please_pay_before,DateFormatUtils.formatHHmmss(date)));

            }
            if (status == AppointmentOrderStatus.PAY_TIME_OUT) {
                // is_refund 0 shows the refund notice panel and any other value hides it. The
                // later cancelled states repeat the same rule.
                if(data.is_refund==0){
                    show(linearNotice);
                }else {
                    hide(linearNotice);
                }
                orderStatusTv.setText(R.string.wait_pay_timeout);
                orderStatusTv.setTextColor(getResources().getColor(R.color.C_939599));
                iv_order_status.setImageResource(R.mipmap.ic_order_detail_done);
                orderStatusTv.setText(R.string.wait_pay_timeout);
                show(btnSubmit);
                hide(tvPay);
                btnSubmit.setText(R.string.appointment_again);
                hide(tv_check_report);
                hide(viewCheckReport);
                hide(tv_cancel_appointment);
                hide(tv_cancel);
                hide(tvStartProgramControl);
            }
            if (status == AppointmentOrderStatus.CANCELED_PAY) {
                orderStatusTv.setText(R.string.cancel_pay);
                orderStatusTv.setTextColor(getResources().getColor(R.color.C_939599));
                iv_order_status.setImageResource(R.mipmap.ic_order_detail_done);
                if(data.is_refund == 0){
                    show(linearNotice);
                }else {
                    hide(linearNotice);
                }
                show(btnSubmit);
                btnSubmit.setText("再次预约");
                hide(tv_check_report);
                hide(viewCheckReport);
                hide(tv_cancel_appointment);
                hide(tv_cancel);
                hide(tvPay);
                hide(tvStartProgramControl);
                hide(tvAppraise);
                hide(tvMack);
                show(tvCancelCause);
            }

        } else {
            if (service_status == AppointmentOrderStatus.COMPLETE) {
                // The report link and its divider show only when has_remotectrl_record is true.
                if(data.has_remotectrl_record){
                    show(tv_check_report);
                    show(viewCheckReport);
                }else {
                    hide(tv_check_report);
                    hide(viewCheckReport);
                }

                show(btnSubmit);
                hide(tvMack);
                hide(tvPay);
                hide(tv_cancel);
                hide(tv_cancel_appointment);
                hide(linearNotice);
                hide(tvStartProgramControl);
                btnSubmit.setText(R.string.appointment_again);
                tv_check_report.setTextColor(ChickenRibsUtils.getColor(R.color.C_3072F6));
                orderStatusTv.setText("服务完成");
                iv_order_status.setImageResource(R.mipmap.ic_order_detail_compltet);
                if (data.comment_score1 == 0){//评分0代表未评价
                    show(tvMack);
                    hide(tvAppraise);
                }else {
                    hide(tvMack);
                    show(tvAppraise);
                    // Both bars are set to five stars before the two scores are applied. The
                    // opinion text shows only when comment_note is non-null and non-empty.
                    rbRate.setNumStars(5);
                    rbRate2.setNumStars(5);
                    rbRate.setRating(data.comment_score1);
                    rbRate2.setRating(data.comment_score2);
                    if (data.comment_note!=null&&!data.comment_note.isEmpty()){
                        etOpinion.setText(data.comment_note);
                        show(etOpinion);
                    }else {
                        hide(etOpinion);
                    }
                }

            }
            // In the pending-review state the cancel button is restyled solid. The start button is
            // shown, then hidden, greyed and disabled.
            if (service_status == AppointmentOrderStatus.TO_BE_CONFIRMED) {
                orderStatusTv.setText("待审核");
                iv_order_status.setImageResource(R.mipmap.ic_order_detail_wait);
                show(tvStartProgramControl);
                hide(btnSubmit);
                hide(tv_check_report);
                hide(viewCheckReport);
                hide(tv_cancel_appointment);
                show(tv_cancel);
                tv_cancel.setBackgroundResource(R.drawable.corner_8_3072f6);
                tv_cancel.setTextColor(getResources().getColor(R.color.white));
                hide(tvPay);
                hide(linearNotice);
                hide(tvStartProgramControl);
                tvStartProgramControl.setBackgroundResource(R.color.C_E0E0E0);
                tvStartProgramControl.setEnabled(false);
            }
            // In the waiting state the start button is hidden and unclickable with the pale
            // background. onStartProgramClick also ignores taps in this state.
            if(service_status == AppointmentOrderStatus.TO_PROGRAM){
                orderStatusTv.setText("待程控");
                iv_order_status.setImageResource(R.mipmap.ic_order_detail_wait);
                hide(tv_check_report);
                hide(viewCheckReport);
                hide(linearNotice);
                show(linearLayout8);
                hide(tv_cancel_appointment);
                show(tv_cancel);
                hide(tvPay);
                hide(tvStartProgramControl);
                hide(btnSubmit);
                tvStartProgramControl.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.corner_8_80aaff));
                tv_cancel.setBackgroundResource(R.drawable.corner_8_3072f6);
                tv_cancel.setTextColor(getResources().getColor(R.color.white));
                tvStartProgramControl.setClickable(false);
            }
            // On the programming day the start button is shown, clickable and enabled with the
            // solid background. The doctor's online status is then loaded.
            if(service_status == AppointmentOrderStatus.TO_PROGRAM_START){
                orderStatusTv.setText("程控当天");
                iv_order_status.setImageResource(R.mipmap.ic_order_detail_ing);
                hide(tv_check_report);
                hide(viewCheckReport);
                hide(linearNotice);
                hide(linearLayout8);
                show(tvStartProgramControl);
                tvStartProgramControl.setClickable(true);
                tvStartProgramControl.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.corner_8_3072f6));
                if(mBean.service_status == AppointmentOrderStatus.TO_PROGRAM_START){
                    tvStartProgramControl.setBackground(ContextCompat.getDrawable(context,
                            R.drawable.corner_8_3072f6));
                    tvStartProgramControl.setEnabled(true);
                }
                else {
                    tvStartProgramControl.setBackground(ContextCompat.getDrawable(context,
                            R.drawable.corner_8_80aaff));
                    tvStartProgramControl.setEnabled(false);
                }
                //连接消息服务并获取医生当前是否在线
                mqtt = RemoteSingleton.getMqttConnection();
                RemoteMqttConnection connection = mqtt;
                // The connection check and connect run on a new thread, using the keys from
                // RemoteContext and the patient's real user id. loadDoctorData is called right
                // away without waiting for that thread.
                new Thread(()->{
                    if (!connection.isConnected()){
                        connection.connect(
                                RemoteContext.Companion.getShare().getAccess_key_id(),
                                RemoteContext.Companion.getShare().getAccess_key_secret(),
                                String.valueOf(patient.getUser_real_id())
                        );
                    }

                }).start();
                loadDoctorData();
            }
            // The cancelled and finished states (审核取消, 服务取消, 未服务, 审核不通过) share one layout: grey
            // status text, the done icon, a 再次预约 button handled by onSubmit, the action buttons
            // hidden and the refund notice tied to is_refund. All but 未服务 also show the
            // cancel-cause panel.
            if (service_status == AppointmentOrderStatus.CHECKED_CANCLE) {
                orderStatusTv.setText("审核取消");
                orderStatusTv.setTextColor(getResources().getColor(R.color.C_939599));
                iv_order_status.setImageResource(R.mipmap.ic_order_detail_done);
                if(data.is_refund == 0){
                    show(linearNotice);
                }else {
                    hide(linearNotice);
                }
                show(btnSubmit);
                btnSubmit.setText("再次预约");
                hide(tv_check_report);
                hide(viewCheckReport);
                hide(tv_cancel_appointment);
                hide(tvPay);
                hide(tv_cancel);
                hide(tvStartProgramControl);
                hide(tvAppraise);
                hide(tvMack);
                show(tvCancelCause);
            }
            if (service_status == AppointmentOrderStatus.CANCELED_DOCTOR) {
                //已取消
                orderStatusTv.setText("服务取消");
                orderStatusTv.setTextColor(getResources().getColor(R.color.C_939599));
                iv_order_status.setImageResource(R.mipmap.ic_order_detail_done);
                if(data.is_refund == 0){
                    show(linearNotice);
                }else {
                    hide(linearNotice);
                }
                show(btnSubmit);
                btnSubmit.setText("再次预约");
                hide(viewCheckReport);
                hide(tv_check_report);
                hide(viewCheckReport);
                hide(tv_cancel_appointment);
                hide(tv_cancel);
                hide(tvPay);
                hide(tvStartProgramControl);
                hide(tvAppraise);
                hide(tvMack);
                show(tvCancelCause);
            }
            if (service_status == AppointmentOrderStatus.NOT_SERVICE) {
                orderStatusTv.setText("未服务");
                orderStatusTv.setTextColor(getResources().getColor(R.color.C_939599));
                iv_order_status.setImageResource(R.mipmap.ic_order_detail_done);
                if(data.is_refund == 0){
                    show(linearNotice);
                }else {
                    hide(linearNotice);
                }
                show(btnSubmit);
                btnSubmit.setText("再次预约");
                hide(viewCheckReport);
                hide(tv_check_report);
                hide(viewCheckReport);
                hide(tv_cancel_appointment);
                hide(tv_cancel);
                hide(tvPay);
                hide(tvStartProgramControl);
                hide(tvAppraise);
                hide(tvMack);
            }
            if (service_status == AppointmentOrderStatus.CANCELED_DOCTOR_AUDIT_NOT_PASSED) {
                //显示审核不通过
                orderStatusTv.setText("审核不通过");
                orderStatusTv.setTextColor(getResources().getColor(R.color.C_939599));
                iv_order_status.setImageResource(R.mipmap.ic_order_detail_done);
                if(data.is_refund == 0){
                    show(linearNotice);
                }else {
                    hide(linearNotice);
                }
                show(btnSubmit);
                btnSubmit.setText("再次预约");
                hide(tv_check_report);
                hide(viewCheckReport);
                hide(tv_cancel_appointment);
                hide(tvPay);
                hide(tv_cancel);
                hide(tvStartProgramControl);
                hide(tvAppraise);
                hide(tvMack);
                show(tvCancelCause);
            }
        }
    }

    /**
     * Cancels an unpaid order by patient id and order id. Success and failure both refetch the
     * order, so the screen shows whatever state the server ended in.
     */
    private void canclePay() {
        ParamMap map = new ParamMap()
                .addParam("patient_id", getUserId())
                .addParam("id", orderId);
        getAnt().run(apiService.cancelPay(map), new Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                showToast("取消订单成功");
                getOrderDetail(orderId);
            }

            @Override
            public boolean onAppError(HttpResponse<Object> response) {
                showToast("取消订单失败");
                getOrderDetail(orderId);
                return true;
            }
        });
    }

    /**
     * Orders still in the payment stage (status below 204) are cancelled directly. From 204 up,
     * same-day orders are refused with a toast, and the rest go to the cancel-reason screen with
     * relation_id and module. Its outcome appears through the refetch in onResume.
     */
    private void cancelOrder() {
        if(mBean.status < 204 ){
            canclePay();
        }else {
            //跳转取消界面
            if(mBean.service_status == AppointmentOrderStatus.TO_PROGRAM_START){
                showToast("当前时间无法取消预约");
                return;
            }else{
                Bundle data = new Bundle();
                data.putInt(EXTRA_ORDER_ID,mBean.relation_id);
                data.putInt(EXTRA_ORDER_TYPE,mBean.module);
                RemoteModuleCancelReasonActivity.Companion.startActivity(context,mBean.relation_id,mBean.module);
            }
        }
    }

    /**
     * Asks the server for the doctor's online state by pinsmed_id. On success it stores the state,
     * updates the snapshot and the view, and only then registers the DownNotice and OnNotice
     * handlers on the MQTT connection. Errors fall through to the default Callback handling.
     */
    private void loadDoctorData(){
        Ant.fly(this, getPinsDevApiService().getOnLineDoctor(mBean.pinsmed_id), new Callback<DoctorStateBean>() {
            @Override
            public boolean onAppError(HttpResponse<DoctorStateBean> response) {
                return super.onAppError(response);
            }
            @Override
            public void onSuccess(DoctorStateBean data) {
                onLineStatus = data.getOnline_state();
                doctor.setOnline(onLineStatus == 1);
                updateDoctorStatusView();
                // The boolean is false for DownNotice and true for OnNotice, and it becomes the
                // doctor's new online flag.
                mqtt.onNotice("DownNotice", (msg) -> updateDoctorStatusFromMqtt(false,msg));
                mqtt.onNotice("OnNotice", (msg) -> updateDoctorStatusFromMqtt(true,msg));
            }
            @Override
            public boolean onError(Throwable e) {
                return super.onError(e);
            }
        });
    }

    /**
     * Ignores notices that fail to parse, that arrive before a doctor snapshot exists, or whose
     * requestId differs from the doctor's user_id.
     */
    private void updateDoctorStatusFromMqtt(boolean status, String msg){
        ConnectBean bean = JsonTools.fromJson(msg,ConnectBean.class);
        if (bean != null && doctor != null && bean.requestId == doctor.user_id){
            doctor.setOnline(status);
            updateDoctorStatusView();
        }
    }

    /**
     * Posts to the UI thread, so it can be called from MQTT notice handlers as well as from the
     * HTTP callback; runOnUiThread runs at once when already on that thread. It shows the status
     * icon, selected when the doctor is online, and syncs onLineStatus, which onStartProgramClick
     * checks. The start button's enabled state follows service_status, not the online flag.
     */
    private void updateDoctorStatusView(){
        runOnUiThread(()->{
            show(ivDoctorStatus);
            ivDoctorStatus.setSelected(doctor.online());
            onLineStatus = doctor.online() ? 1 : 0;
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
     * Entry point for other screens. The id given here is the orderId read in initView, and
     * without it the screen closes at once.
     */
    public static void startActivity(Context context, int orderId) {
        Intent intent = new Intent(context, RemoteModuleOrderDetailActivity.class);
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }

    /**
     * An annotation type used only to hold int constants. This screen sends TYPE_REMOTE to the
     * payment route.
     */
    public @interface OrderType {
        int TYPE_REMOTE = 0;
        int TYPE_INQUIRY = 1;
        int TYPE_VIDEO = 2;
        int TYPE_MEDICINE = 3;
        int TYPE_DEPOSIT = 101;
        int TYPE_MAINTENAMCE = 102;
    }
}
