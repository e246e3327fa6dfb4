/*
 * Gives screen code direct, typed references to the views of the activity_remote_order_detail_new
 * layout, so it does not need repeated findViewById calls. Callers either inflate the layout
 * through one of the two inflate methods or pass an already inflated root to bind. Both paths end
 * in bind. It looks up each required child id in a fixed order and, only when all are found,
 * passes the root and the found views to the private constructor. If any id is absent, bind throws
 * and no instance is created, so every public field of a returned binding is non-null. The root
 * must be a ConstraintLayout, and getRoot hands it back for placing on screen.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

/**
 * Final and immutable. Every field is final and assigned once in the constructor, so a binding
 * keeps pointing at the same view objects for its whole lifetime. Re-inflating the layout gives
 * new views, and those need a new binding from inflate or bind.
 */
public final class ActivityRemoteOrderDetailNewBinding implements ViewBinding {
    /**
     * Root of the bound hierarchy, kept private and exposed only through getRoot. Its
     * ConstraintLayout type matches the cast in bind, which throws ClassCastException when the
     * root view passed in is of another class.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Each public field below holds the child that bind found under the matching R.id, with the id
     * name written in camel case. For example, R.id.after_sale becomes afterSale, R.id.note_1
     * becomes note1 and R.id.linearLayout_pay_time becomes linearLayoutPayTime.
     */
    @NonNull
    public final TextView afterSale;

    /**
     * ImageView, so image setters can be called on it directly without a cast.
     */
    @NonNull
    public final ImageView assHeadPortrait;

    @NonNull
    public final TextView assTel;

    @NonNull
    public final TextView assTelDetail;

    @NonNull
    public final TextView btnSubmit;

    @NonNull
    public final TextView checkBill;

    /**
     * ConstraintLayout under R.id.cl_tv_contact_assistant. It is a separate view from
     * tvContactAssistant, which is a TextView under its own id, so changing one does not change
     * the other.
     */
    @NonNull
    public final ConstraintLayout clTvContactAssistant;

    /**
     * Nested ConstraintLayout looked up by R.id.constraint. It is held apart from rootView, which
     * is reached only through getRoot.
     */
    @NonNull
    public final ConstraintLayout constraint;

    @NonNull
    public final TextView couponPrice;

    @NonNull
    public final TextView discountName;

    @NonNull
    public final TextView doctorDepartment;

    @NonNull
    public final ImageView doctorImage;

    @NonNull
    public final TextView doctorPosition;

    /**
     * Typed as TextView, so only TextView members are reachable through this field without a cast.
     */
    @NonNull
    public final TextView etOpinion;

    /**
     * Typed as plain View, so without a cast only View members such as visibility and click
     * listeners are reachable. bind still requires a view to exist under R.id.hide_more_detail.
     */
    @NonNull
    public final View hideMoreDetail;

    @NonNull
    public final LinearLayout inquiryType;

    @NonNull
    public final ImageView ivDoctorStatus;

    @NonNull
    public final ImageView ivOrderStatus;

    /**
     * LinearLayout fields from linear1 through linearRefund are containers. Their children are
     * reachable only through the separately named fields or by searching the container itself.
     */
    @NonNull
    public final LinearLayout linear1;

    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final LinearLayout linearLayout3;

    @NonNull
    public final LinearLayout linearLayout4;

    @NonNull
    public final LinearLayout linearLayout5;

    @NonNull
    public final LinearLayout linearLayout6;

    @NonNull
    public final LinearLayout linearLayout7;

    @NonNull
    public final LinearLayout linearLayout8;

    @NonNull
    public final LinearLayout linearLayoutAss;

    @NonNull
    public final LinearLayout linearLayoutCoupon;

    @NonNull
    public final LinearLayout linearLayoutCouponDetail;

    @NonNull
    public final LinearLayout linearLayoutDetail;

    @NonNull
    public final LinearLayout linearLayoutHide;

    @NonNull
    public final LinearLayout linearLayoutMore;

    @NonNull
    public final LinearLayout linearLayoutPayTime;

    @NonNull
    public final LinearLayout linearLayoutPayType;

    @NonNull
    public final LinearLayout linearNotice;

    @NonNull
    public final LinearLayout linearRefund;

    @NonNull
    public final TextView note1;

    @NonNull
    public final TextView originPrice;

    @NonNull
    public final TextView patientTel;

    @NonNull
    public final TextView patientTelDetail;

    /**
     * rbRate and rbRate2 are two distinct RatingBar views under R.id.rb_rate and R.id.rb_rate2.
     * bind requires both.
     */
    @NonNull
    public final RatingBar rbRate;

    @NonNull
    public final RatingBar rbRate2;

    @NonNull
    public final TextView refundMoney;

    @NonNull
    public final TextView refundNotice;

    /**
     * RelativeLayout containers. Like the LinearLayout fields, they are typed to the container
     * class only.
     */
    @NonNull
    public final RelativeLayout rlToRate;

    @NonNull
    public final RelativeLayout rlTopTips;

    @NonNull
    public final TextView salePhone;

    /**
     * The id R.id.scrollView is already camel case, so the field name and the id name are
     * identical here.
     */
    @NonNull
    public final ScrollView scrollView;

    /**
     * Plain View like hideMoreDetail, reached under R.id.show_more_detail. Only View members are
     * available without a cast.
     */
    @NonNull
    public final View showMoreDetail;

    /**
     * TextView under the plain id R.id.text.
     */
    @NonNull
    public final TextView text;

    /**
     * LinearLayout under R.id.try_to_check, so container methods, not TextView methods, apply to
     * it.
     */
    @NonNull
    public final LinearLayout tryToCheck;

    /**
     * Typed as LinearLayout, not TextView, because bind looks it up as one. Setting text has to go
     * through its children, not this field.
     */
    @NonNull
    public final LinearLayout tvAppraise;

    @NonNull
    public final TextView tvCancel;

    @NonNull
    public final TextView tvCancelAppointment;

    /**
     * Also a LinearLayout, under R.id.tv_cancel_cause. TextView members such as setText are not
     * available on this field.
     */
    @NonNull
    public final LinearLayout tvCancelCause;

    @NonNull
    public final TextView tvCheckReport;

    @NonNull
    public final TextView tvChiefComplaint;

    @NonNull
    public final TextView tvContactAssistant;

    @NonNull
    public final TextView tvCoupon;

    @NonNull
    public final TextView tvCouponDetail;

    @NonNull
    public final TextView tvDoctorHospital;

    @NonNull
    public final TextView tvDoctorName;

    @NonNull
    public final TextView tvDoctorNameAss;

    @NonNull
    public final TextView tvMoney;

    @NonNull
    public final TextView tvOrderNumber;

    @NonNull
    public final TextView tvOrderTime;

    @NonNull
    public final TextView tvPay;

    @NonNull
    public final TextView tvPayTime;

    @NonNull
    public final TextView tvPayType;

    @NonNull
    public final TextView tvProgramTime;

    @NonNull
    public final TextView tvPromptTimeLimit;

    @NonNull
    public final TextView tvStartProgramControl;

    @NonNull
    public final TextView tvStatus;

    @NonNull
    public final TextView tvStatusDetail;

    @NonNull
    public final TextView tvTipFunction;

    /**
     * Separate TextView from tvTipFunction, bound from R.id.tv_tip_function2.
     */
    @NonNull
    public final TextView tvTipFunction2;

    @NonNull
    public final TextView tvTypeOrder;

    /**
     * Plain View under R.id.view_check_report. It is distinct from tvCheckReport, which is a
     * TextView under R.id.tv_check_report.
     */
    @NonNull
    public final View viewCheckReport;

    /**
     * Private, so instances come only from bind, which calls it only after every lookup returned
     * non-null. The parameter order must match bind's argument list exactly. Many neighbouring
     * parameters share a type, so a swapped pair would still compile but would bind the wrong
     * views to the fields.
     */
    private ActivityRemoteOrderDetailNewBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView afterSale, @NonNull ImageView assHeadPortrait,
            @NonNull TextView assTel, @NonNull TextView assTelDetail, @NonNull TextView btnSubmit,
            @NonNull TextView checkBill, @NonNull ConstraintLayout clTvContactAssistant,
            @NonNull ConstraintLayout constraint, @NonNull TextView couponPrice,
            @NonNull TextView discountName, @NonNull TextView doctorDepartment,
            @NonNull ImageView doctorImage, @NonNull TextView doctorPosition,
            @NonNull TextView etOpinion, @NonNull View hideMoreDetail,
            @NonNull LinearLayout inquiryType, @NonNull ImageView ivDoctorStatus,
            @NonNull ImageView ivOrderStatus, @NonNull LinearLayout linear1,
            @NonNull LinearLayout linearLayout, @NonNull LinearLayout linearLayout3,
            @NonNull LinearLayout linearLayout4, @NonNull LinearLayout linearLayout5,
            @NonNull LinearLayout linearLayout6, @NonNull LinearLayout linearLayout7,
            @NonNull LinearLayout linearLayout8, @NonNull LinearLayout linearLayoutAss,
            @NonNull LinearLayout linearLayoutCoupon,
            @NonNull LinearLayout linearLayoutCouponDetail,
            @NonNull LinearLayout linearLayoutDetail, @NonNull LinearLayout linearLayoutHide,
            @NonNull LinearLayout linearLayoutMore, @NonNull LinearLayout linearLayoutPayTime,
            @NonNull LinearLayout linearLayoutPayType, @NonNull LinearLayout linearNotice,
            @NonNull LinearLayout linearRefund, @NonNull TextView note1,
            @NonNull TextView originPrice, @NonNull TextView patientTel,
            @NonNull TextView patientTelDetail, @NonNull RatingBar rbRate,
            @NonNull RatingBar rbRate2, @NonNull TextView refundMoney,
            @NonNull TextView refundNotice, @NonNull RelativeLayout rlToRate,
            @NonNull RelativeLayout rlTopTips, @NonNull TextView salePhone,
            @NonNull ScrollView scrollView, @NonNull View showMoreDetail, @NonNull TextView text,
            @NonNull LinearLayout tryToCheck, @NonNull LinearLayout tvAppraise,
            @NonNull TextView tvCancel, @NonNull TextView tvCancelAppointment,
            @NonNull LinearLayout tvCancelCause, @NonNull TextView tvCheckReport,
            @NonNull TextView tvChiefComplaint, @NonNull TextView tvContactAssistant,
            @NonNull TextView tvCoupon, @NonNull TextView tvCouponDetail,
            @NonNull TextView tvDoctorHospital, @NonNull TextView tvDoctorName,
            @NonNull TextView tvDoctorNameAss, @NonNull TextView tvMoney,
            @NonNull TextView tvOrderNumber, @NonNull TextView tvOrderTime,
            @NonNull TextView tvPay, @NonNull TextView tvPayTime, @NonNull TextView tvPayType,
            @NonNull TextView tvProgramTime, @NonNull TextView tvPromptTimeLimit,
            @NonNull TextView tvStartProgramControl, @NonNull TextView tvStatus,
            @NonNull TextView tvStatusDetail, @NonNull TextView tvTipFunction,
            @NonNull TextView tvTipFunction2, @NonNull TextView tvTypeOrder,
            @NonNull View viewCheckReport) {
        // Stores each argument in the field of the same name. Nothing is checked here because bind
        // has already rejected nulls before calling.
        this.rootView = rootView;
        this.afterSale = afterSale;
        this.assHeadPortrait = assHeadPortrait;
        this.assTel = assTel;
        this.assTelDetail = assTelDetail;
        this.btnSubmit = btnSubmit;
        this.checkBill = checkBill;
        this.clTvContactAssistant = clTvContactAssistant;
        this.constraint = constraint;
        this.couponPrice = couponPrice;
        this.discountName = discountName;
        this.doctorDepartment = doctorDepartment;
        this.doctorImage = doctorImage;
        this.doctorPosition = doctorPosition;
        this.etOpinion = etOpinion;
        this.hideMoreDetail = hideMoreDetail;
        this.inquiryType = inquiryType;
        this.ivDoctorStatus = ivDoctorStatus;
        this.ivOrderStatus = ivOrderStatus;
        this.linear1 = linear1;
        this.linearLayout = linearLayout;
        this.linearLayout3 = linearLayout3;
        this.linearLayout4 = linearLayout4;
        this.linearLayout5 = linearLayout5;
        this.linearLayout6 = linearLayout6;
        this.linearLayout7 = linearLayout7;
        this.linearLayout8 = linearLayout8;
        this.linearLayoutAss = linearLayoutAss;
        this.linearLayoutCoupon = linearLayoutCoupon;
        this.linearLayoutCouponDetail = linearLayoutCouponDetail;
        this.linearLayoutDetail = linearLayoutDetail;
        this.linearLayoutHide = linearLayoutHide;
        this.linearLayoutMore = linearLayoutMore;
        this.linearLayoutPayTime = linearLayoutPayTime;
        this.linearLayoutPayType = linearLayoutPayType;
        this.linearNotice = linearNotice;
        this.linearRefund = linearRefund;
        this.note1 = note1;
        this.originPrice = originPrice;
        this.patientTel = patientTel;
        this.patientTelDetail = patientTelDetail;
        this.rbRate = rbRate;
        this.rbRate2 = rbRate2;
        this.refundMoney = refundMoney;
        this.refundNotice = refundNotice;
        this.rlToRate = rlToRate;
        this.rlTopTips = rlTopTips;
        this.salePhone = salePhone;
        this.scrollView = scrollView;
        this.showMoreDetail = showMoreDetail;
        this.text = text;
        this.tryToCheck = tryToCheck;
        this.tvAppraise = tvAppraise;
        this.tvCancel = tvCancel;
        this.tvCancelAppointment = tvCancelAppointment;
        this.tvCancelCause = tvCancelCause;
        this.tvCheckReport = tvCheckReport;
        this.tvChiefComplaint = tvChiefComplaint;
        this.tvContactAssistant = tvContactAssistant;
        this.tvCoupon = tvCoupon;
        this.tvCouponDetail = tvCouponDetail;
        this.tvDoctorHospital = tvDoctorHospital;
        this.tvDoctorName = tvDoctorName;
        this.tvDoctorNameAss = tvDoctorNameAss;
        this.tvMoney = tvMoney;
        this.tvOrderNumber = tvOrderNumber;
        this.tvOrderTime = tvOrderTime;
        this.tvPay = tvPay;
        this.tvPayTime = tvPayTime;
        this.tvPayType = tvPayType;
        this.tvProgramTime = tvProgramTime;
        this.tvPromptTimeLimit = tvPromptTimeLimit;
        this.tvStartProgramControl = tvStartProgramControl;
        this.tvStatus = tvStatus;
        this.tvStatusDetail = tvStatusDetail;
        this.tvTipFunction = tvTipFunction;
        this.tvTipFunction2 = tvTipFunction2;
        this.tvTypeOrder = tvTypeOrder;
        // Last assignment. Java requires every final field to be assigned exactly once before the
        // constructor returns, so a field added to the class must also get a parameter and an
        // assignment here.
        this.viewCheckReport = viewCheckReport;
    }

    /**
     * Returns the ConstraintLayout that was passed to bind. It narrows the View return type of
     * ViewBinding so callers need no cast.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent by passing null and false. The root therefore gets no layout
     * params from a container and is attached to nothing; the caller is responsible for placing
     * getRoot in the view tree.
     */
    @NonNull
    public static ActivityRemoteOrderDetailNewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because addView is then called on it.
     * When attachToParent is false, parent may be null and is used only while inflating.
     */
    @NonNull
    public static ActivityRemoteOrderDetailNewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, even when the caller asks to attach. Inflating with
        // attachToRoot true makes LayoutInflater return the parent instead of the layout's own
        // root, and bind needs that root. A non-null parent still lets LayoutInflater build layout
        // params for the root from it.
        View root = inflater.inflate(R.layout.activity_remote_order_detail_new, parent, false);
        // Attaching after inflation adds the root as the last child of parent, using the layout
        // params set by the inflate call above.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs after any attach. If an id is missing, the exception is thrown after the
        // root has already been added to parent.
        return bind(root);
    }

    /**
     * Works on a root inflated by any means, as long as it is a ConstraintLayout that contains
     * every required id. Views are looked up, not created, so two bind calls on the same root give
     * two bindings that share the same view objects.
     */
    @NonNull
    public static ActivityRemoteOrderDetailNewBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress. It is reassigned before each lookup so that,
        // after a break, it still names the view that was not found.
        int id;
        // Labeled block used as the single failure exit. Any null result breaks out to the code
        // after the block and skips the constructor call; the only way out on success is the
        // return at the end of the block.
        missingId: {
            id = R.id.after_sale;
            // findChildViewById returns null when no view with this id is found under rootView.
            // Its result is cast to the variable's type, so a view of another class under this id
            // throws ClassCastException here instead of returning null.
            TextView afterSale = ViewBindings.findChildViewById(rootView, id);
            if (afterSale == null) {
                break missingId;
            }

            // Lookups run in this fixed order and stop at the first missing view. If
            // R.id.ass_head_portrait and a later id are both absent, only R.id.ass_head_portrait
            // appears in the exception message.
            id = R.id.ass_head_portrait;
            ImageView assHeadPortrait = ViewBindings.findChildViewById(rootView, id);
            if (assHeadPortrait == null) {
                break missingId;
            }

            id = R.id.ass_tel;
            TextView assTel = ViewBindings.findChildViewById(rootView, id);
            if (assTel == null) {
                break missingId;
            }

            id = R.id.ass_tel_detail;
            TextView assTelDetail = ViewBindings.findChildViewById(rootView, id);
            if (assTelDetail == null) {
                break missingId;
            }

            id = R.id.btn_submit;
            TextView btnSubmit = ViewBindings.findChildViewById(rootView, id);
            if (btnSubmit == null) {
                break missingId;
            }

            id = R.id.check_bill;
            TextView checkBill = ViewBindings.findChildViewById(rootView, id);
            if (checkBill == null) {
                break missingId;
            }

            id = R.id.cl_tv_contact_assistant;
            // A ConstraintLayout target works the same way. The variable type alone decides which
            // class the found view must be.
            ConstraintLayout clTvContactAssistant = ViewBindings.findChildViewById(rootView, id);
            if (clTvContactAssistant == null) {
                break missingId;
            }

            id = R.id.constraint;
            ConstraintLayout constraint = ViewBindings.findChildViewById(rootView, id);
            if (constraint == null) {
                break missingId;
            }

            id = R.id.coupon_price;
            TextView couponPrice = ViewBindings.findChildViewById(rootView, id);
            if (couponPrice == null) {
                break missingId;
            }

            id = R.id.discount_name;
            TextView discountName = ViewBindings.findChildViewById(rootView, id);
            if (discountName == null) {
                break missingId;
            }

            id = R.id.doctor_department;
            TextView doctorDepartment = ViewBindings.findChildViewById(rootView, id);
            if (doctorDepartment == null) {
                break missingId;
            }

            id = R.id.doctor_image;
            ImageView doctorImage = ViewBindings.findChildViewById(rootView, id);
            if (doctorImage == null) {
                break missingId;
            }

            id = R.id.doctor_position;
            TextView doctorPosition = ViewBindings.findChildViewById(rootView, id);
            if (doctorPosition == null) {
                break missingId;
            }

            id = R.id.et_opinion;
            // The variable type TextView is the only check on this view's class. Any TextView or
            // subclass under R.id.et_opinion passes.
            TextView etOpinion = ViewBindings.findChildViewById(rootView, id);
            if (etOpinion == null) {
                break missingId;
            }

            id = R.id.hide_more_detail;
            // Plain View target, so any view class under R.id.hide_more_detail is accepted; only
            // its presence is checked.
            View hideMoreDetail = ViewBindings.findChildViewById(rootView, id);
            if (hideMoreDetail == null) {
                break missingId;
            }

            id = R.id.inquiry_type;
            LinearLayout inquiryType = ViewBindings.findChildViewById(rootView, id);
            if (inquiryType == null) {
                break missingId;
            }

            id = R.id.iv_doctor_status;
            ImageView ivDoctorStatus = ViewBindings.findChildViewById(rootView, id);
            if (ivDoctorStatus == null) {
                break missingId;
            }

            id = R.id.iv_order_status;
            ImageView ivOrderStatus = ViewBindings.findChildViewById(rootView, id);
            if (ivOrderStatus == null) {
                break missingId;
            }

            id = R.id.linear1;
            // LinearLayout lookups from here through linear_refund follow the same rule. The view
            // found under each id must be a LinearLayout or a subclass of it.
            LinearLayout linear1 = ViewBindings.findChildViewById(rootView, id);
            if (linear1 == null) {
                break missingId;
            }

            id = R.id.linearLayout;
            LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout == null) {
                break missingId;
            }

            id = R.id.linearLayout3;
            LinearLayout linearLayout3 = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout3 == null) {
                break missingId;
            }

            id = R.id.linearLayout4;
            LinearLayout linearLayout4 = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout4 == null) {
                break missingId;
            }

            id = R.id.linearLayout5;
            LinearLayout linearLayout5 = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout5 == null) {
                break missingId;
            }

            id = R.id.linearLayout6;
            LinearLayout linearLayout6 = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout6 == null) {
                break missingId;
            }

            id = R.id.linearLayout7;
            LinearLayout linearLayout7 = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout7 == null) {
                break missingId;
            }

            id = R.id.linearLayout8;
            LinearLayout linearLayout8 = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout8 == null) {
                break missingId;
            }

            id = R.id.linearLayout_ass;
            LinearLayout linearLayoutAss = ViewBindings.findChildViewById(rootView, id);
            if (linearLayoutAss == null) {
                break missingId;
            }

            id = R.id.linearLayout_coupon;
            LinearLayout linearLayoutCoupon = ViewBindings.findChildViewById(rootView, id);
            if (linearLayoutCoupon == null) {
                break missingId;
            }

            id = R.id.linearLayout_coupon_detail;
            LinearLayout linearLayoutCouponDetail = ViewBindings.findChildViewById(rootView, id);
            if (linearLayoutCouponDetail == null) {
                break missingId;
            }

            id = R.id.linearLayout_detail;
            LinearLayout linearLayoutDetail = ViewBindings.findChildViewById(rootView, id);
            if (linearLayoutDetail == null) {
                break missingId;
            }

            id = R.id.linearLayout_hide;
            LinearLayout linearLayoutHide = ViewBindings.findChildViewById(rootView, id);
            if (linearLayoutHide == null) {
                break missingId;
            }

            id = R.id.linearLayout_more;
            LinearLayout linearLayoutMore = ViewBindings.findChildViewById(rootView, id);
            if (linearLayoutMore == null) {
                break missingId;
            }

            id = R.id.linearLayout_pay_time;
            LinearLayout linearLayoutPayTime = ViewBindings.findChildViewById(rootView, id);
            if (linearLayoutPayTime == null) {
                break missingId;
            }

            id = R.id.linearLayout_pay_type;
            LinearLayout linearLayoutPayType = ViewBindings.findChildViewById(rootView, id);
            if (linearLayoutPayType == null) {
                break missingId;
            }

            id = R.id.linear_notice;
            LinearLayout linearNotice = ViewBindings.findChildViewById(rootView, id);
            if (linearNotice == null) {
                break missingId;
            }

            id = R.id.linear_refund;
            LinearLayout linearRefund = ViewBindings.findChildViewById(rootView, id);
            if (linearRefund == null) {
                break missingId;
            }

            id = R.id.note_1;
            // The id R.id.note_1 is what must exist in the layout. The field name note1 is only
            // its camel-case form.
            TextView note1 = ViewBindings.findChildViewById(rootView, id);
            if (note1 == null) {
                break missingId;
            }

            id = R.id.origin_price;
            TextView originPrice = ViewBindings.findChildViewById(rootView, id);
            if (originPrice == null) {
                break missingId;
            }

            id = R.id.patient_tel;
            TextView patientTel = ViewBindings.findChildViewById(rootView, id);
            if (patientTel == null) {
                break missingId;
            }

            id = R.id.patient_tel_detail;
            TextView patientTelDetail = ViewBindings.findChildViewById(rootView, id);
            if (patientTelDetail == null) {
                break missingId;
            }

            id = R.id.rb_rate;
            // Both rating lookups must succeed. A layout with only R.id.rb_rate fails at the next
            // lookup for R.id.rb_rate2.
            RatingBar rbRate = ViewBindings.findChildViewById(rootView, id);
            if (rbRate == null) {
                break missingId;
            }

            id = R.id.rb_rate2;
            RatingBar rbRate2 = ViewBindings.findChildViewById(rootView, id);
            if (rbRate2 == null) {
                break missingId;
            }

            id = R.id.refund_money;
            TextView refundMoney = ViewBindings.findChildViewById(rootView, id);
            if (refundMoney == null) {
                break missingId;
            }

            id = R.id.refund_notice;
            TextView refundNotice = ViewBindings.findChildViewById(rootView, id);
            if (refundNotice == null) {
                break missingId;
            }

            id = R.id.rl_to_rate;
            // RelativeLayout lookups, under R.id.rl_to_rate and R.id.rl_top_tips, are checked the
            // same way.
            RelativeLayout rlToRate = ViewBindings.findChildViewById(rootView, id);
            if (rlToRate == null) {
                break missingId;
            }

            id = R.id.rl_top_tips;
            RelativeLayout rlTopTips = ViewBindings.findChildViewById(rootView, id);
            if (rlTopTips == null) {
                break missingId;
            }

            id = R.id.sale_phone;
            TextView salePhone = ViewBindings.findChildViewById(rootView, id);
            if (salePhone == null) {
                break missingId;
            }

            id = R.id.scrollView;
            // The ScrollView found here is only a reference. Its scroll position and children are
            // left untouched by bind.
            ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.show_more_detail;
            View showMoreDetail = ViewBindings.findChildViewById(rootView, id);
            if (showMoreDetail == null) {
                break missingId;
            }

            id = R.id.text;
            TextView text = ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }

            id = R.id.try_to_check;
            LinearLayout tryToCheck = ViewBindings.findChildViewById(rootView, id);
            if (tryToCheck == null) {
                break missingId;
            }

            id = R.id.tv_appraise;
            // R.id.tv_appraise must resolve to a LinearLayout. A TextView under this id would fail
            // the cast implied by the variable type.
            LinearLayout tvAppraise = ViewBindings.findChildViewById(rootView, id);
            if (tvAppraise == null) {
                break missingId;
            }

            id = R.id.tv_cancel;
            TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
            if (tvCancel == null) {
                break missingId;
            }

            id = R.id.tv_cancel_appointment;
            TextView tvCancelAppointment = ViewBindings.findChildViewById(rootView, id);
            if (tvCancelAppointment == null) {
                break missingId;
            }

            id = R.id.tv_cancel_cause;
            // Same as tv_appraise: R.id.tv_cancel_cause is expected to hold a LinearLayout.
            LinearLayout tvCancelCause = ViewBindings.findChildViewById(rootView, id);
            if (tvCancelCause == null) {
                break missingId;
            }

            id = R.id.tv_check_report;
            TextView tvCheckReport = ViewBindings.findChildViewById(rootView, id);
            if (tvCheckReport == null) {
                break missingId;
            }

            id = R.id.tv_chief_complaint;
            TextView tvChiefComplaint = ViewBindings.findChildViewById(rootView, id);
            if (tvChiefComplaint == null) {
                break missingId;
            }

            id = R.id.tv_contact_assistant;
            TextView tvContactAssistant = ViewBindings.findChildViewById(rootView, id);
            if (tvContactAssistant == null) {
                break missingId;
            }

            id = R.id.tv_coupon;
            TextView tvCoupon = ViewBindings.findChildViewById(rootView, id);
            if (tvCoupon == null) {
                break missingId;
            }

            id = R.id.tv_coupon_detail;
            TextView tvCouponDetail = ViewBindings.findChildViewById(rootView, id);
            if (tvCouponDetail == null) {
                break missingId;
            }

            id = R.id.tv_doctor_hospital;
            TextView tvDoctorHospital = ViewBindings.findChildViewById(rootView, id);
            if (tvDoctorHospital == null) {
                break missingId;
            }

            id = R.id.tv_doctor_name;
            TextView tvDoctorName = ViewBindings.findChildViewById(rootView, id);
            if (tvDoctorName == null) {
                break missingId;
            }

            id = R.id.tv_doctor_name_ass;
            TextView tvDoctorNameAss = ViewBindings.findChildViewById(rootView, id);
            if (tvDoctorNameAss == null) {
                break missingId;
            }

            id = R.id.tv_money;
            TextView tvMoney = ViewBindings.findChildViewById(rootView, id);
            if (tvMoney == null) {
                break missingId;
            }

            id = R.id.tv_order_number;
            TextView tvOrderNumber = ViewBindings.findChildViewById(rootView, id);
            if (tvOrderNumber == null) {
                break missingId;
            }

            id = R.id.tv_order_time;
            TextView tvOrderTime = ViewBindings.findChildViewById(rootView, id);
            if (tvOrderTime == null) {
                break missingId;
            }

            id = R.id.tv_pay;
            TextView tvPay = ViewBindings.findChildViewById(rootView, id);
            if (tvPay == null) {
                break missingId;
            }

            id = R.id.tv_pay_time;
            TextView tvPayTime = ViewBindings.findChildViewById(rootView, id);
            if (tvPayTime == null) {
                break missingId;
            }

            id = R.id.tv_pay_type;
            TextView tvPayType = ViewBindings.findChildViewById(rootView, id);
            if (tvPayType == null) {
                break missingId;
            }

            id = R.id.tv_program_time;
            TextView tvProgramTime = ViewBindings.findChildViewById(rootView, id);
            if (tvProgramTime == null) {
                break missingId;
            }

            id = R.id.tv_prompt_time_limit;
            TextView tvPromptTimeLimit = ViewBindings.findChildViewById(rootView, id);
            if (tvPromptTimeLimit == null) {
                break missingId;
            }

            id = R.id.tv_start_program_control;
            TextView tvStartProgramControl = ViewBindings.findChildViewById(rootView, id);
            if (tvStartProgramControl == null) {
                break missingId;
            }

            id = R.id.tv_status;
            TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvStatus == null) {
                break missingId;
            }

            id = R.id.tv_status_detail;
            TextView tvStatusDetail = ViewBindings.findChildViewById(rootView, id);
            if (tvStatusDetail == null) {
                break missingId;
            }

            id = R.id.tv_tip_function;
            TextView tvTipFunction = ViewBindings.findChildViewById(rootView, id);
            if (tvTipFunction == null) {
                break missingId;
            }

            id = R.id.tv_tip_function2;
            TextView tvTipFunction2 = ViewBindings.findChildViewById(rootView, id);
            if (tvTipFunction2 == null) {
                break missingId;
            }

            id = R.id.tv_type_order;
            TextView tvTypeOrder = ViewBindings.findChildViewById(rootView, id);
            if (tvTypeOrder == null) {
                break missingId;
            }

            id = R.id.view_check_report;
            // Last required id. Reaching the return below means every lookup in the block
            // succeeded.
            View viewCheckReport = ViewBindings.findChildViewById(rootView, id);
            if (viewCheckReport == null) {
                break missingId;
            }

            // The cast relies on the layout's root being a ConstraintLayout. The arguments follow
            // the constructor's parameter order one for one, with rootView first.
            return new ActivityRemoteOrderDetailNewBinding((ConstraintLayout) rootView, afterSale,
                    assHeadPortrait, assTel, assTelDetail, btnSubmit, checkBill, clTvContactAssistant,
                    constraint, couponPrice, discountName, doctorDepartment, doctorImage,
                    doctorPosition, etOpinion, hideMoreDetail, inquiryType, ivDoctorStatus,
                    ivOrderStatus, linear1, linearLayout, linearLayout3, linearLayout4, linearLayout5,
                    linearLayout6, linearLayout7, linearLayout8, linearLayoutAss, linearLayoutCoupon,
                    linearLayoutCouponDetail, linearLayoutDetail, linearLayoutHide, linearLayoutMore,
                    linearLayoutPayTime, linearLayoutPayType, linearNotice, linearRefund, note1,
                    originPrice, patientTel, patientTelDetail, rbRate, rbRate2, refundMoney,
                    refundNotice, rlToRate, rlTopTips, salePhone, scrollView, showMoreDetail, text,
                    tryToCheck, tvAppraise, tvCancel, tvCancelAppointment, tvCancelCause,
                    tvCheckReport, tvChiefComplaint, tvContactAssistant, tvCoupon, tvCouponDetail,
                    tvDoctorHospital, tvDoctorName, tvDoctorNameAss, tvMoney, tvOrderNumber,
                    tvOrderTime, tvPay, tvPayTime, tvPayType, tvProgramTime, tvPromptTimeLimit,
                    tvStartProgramControl, tvStatus, tvStatusDetail, tvTipFunction, tvTipFunction2,
                    tvTypeOrder, viewCheckReport);
        }
        // Reached only through a break, with id still holding the failed lookup. getResourceName
        // turns it into a readable name in the package:type/entry form, such as one ending in
        // id/after_sale, for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // NullPointerException signals a required view that the root does not contain. No binding
        // is built, so no caller ever sees a partly filled object.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
