/*
 * Shows the order confirmation for a remote appointment, lets the patient choose a coupon, a
 * private-doctor visit or neither, takes a callback time and phone when an assistant is attached,
 * and submits the appointment. build reads the slot, doctor entry and note from
 * CurrentDoctorRemoteInfo, and showInfo fills the header and fixes the base price. loadData then
 * fetches private-doctor visits, and once that request finishes, loadCouponData fetches coupons
 * and selectCoupon preselects a default. The coupon popup and its adapter write pending fields
 * (price, type, positionId, coupon_select), the confirm button copies them into the committed ones
 * (position_select, couponId), and clickSubmit turns the committed state into a discount_type. A
 * package id held in CurrentDoctorInfoHolder skips coupon loading and shows a payable amount of
 * zero.
 */
package com.torvitor.gardaza.component.remoteProgram.submit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.base_common.utils.JsonTools;
import com.torvitor.base_common.utils.MoneyFormat;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.network.Ant;
import com.torvitor.network.Callback;
import com.torvitor.network.HttpResponse;
import com.torvitor.pins_android_log.logFile.LogStorePrinter;
import com.torvitor.pinscomponentremoteprogram.section.data.AppointmentDoctorTimeListBean;
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorInfoHolder;
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorRemoteInfo;
import com.torvitor.pinscomponentremoteprogram.section.data.RemoteReserveDoctorBean;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.buymedicine.data.model.GoodsListBean;
import com.torvitor.gardaza.component.inquiry.model.DiscountCardBean;
import com.torvitor.gardaza.component.inquiry.submit.InquiryFormPreviewFragment;
import com.torvitor.gardaza.component.myDoctor.business.MyPrivateDoctorBean;
import com.torvitor.gardaza.component.person.SCSPackage.SCSPackageOrderCreateEvent;
import com.torvitor.gardaza.component.remoteProgram.RemoteOldInfoListActivity;
import com.torvitor.gardaza.component.remoteProgram.business.AppointmentDoctorListBean;
import com.torvitor.gardaza.component.remoteProgram.business.EventFinish;
import com.torvitor.gardaza.component.remoteProgram.business.SelectBean;
import com.torvitor.gardaza.component.remoteProgram.order.RemoteOldOrderDetailActivity;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.FormatUtils;
import com.torvitor.gardaza.utils.ImageUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.torvitor.pins_android_log.config.LogConst;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Selection state comes in two layers: the popup edits pending fields and only its confirm button
 * commits them, so cancelling leaves the committed choice as it was.
 */
public class ReserveActivity4 extends BaseActivity {

    /**
     * Intent extra keys used by startActivity.
     */
    private static final String DOCTOR_TIME_LIST_BEAN = "AppointmentDoctorTimeListBean";
    private static final String DOCTOR_LIST_BEAN = "AppointmentDoctorListBean";
    private static final String NOTE = "note";

    /**
     * Summary line for the discount choice, such as the no-coupon text, an available count or the
     * chosen coupon's saving; its colour follows the popup result.
     */
    @BindView(R.id.text_word)
    TextView textWord;
    @BindView(R.id.position)
    TextView position;
    @BindView(R.id.hospital_name)
    TextView hospitalName;
    @BindView(R.id.remote)
    TextView remote;
    @BindView(R.id.remote_time)
    TextView remoteTime;
    /**
     * Payable amount after the chosen discount, as text; separate from the price field, which
     * holds the raw amount of the pending coupon.
     */
    @BindView(R.id.price)
    TextView priceText;
    @BindView(R.id.doctor_icon)
    ImageView doctorIcon;
    @BindView(R.id.doctor_name)
    TextView doctorName;
    /**
     * Opens the coupon popup; its listener is attached in loadCouponData, so under a package,
     * where that method never runs, tapping it does nothing.
     */
    @BindView(R.id.use_card)
    View useCard;
    /**
     * Dim overlay shown while the popup is open and hidden again by the popup's dismiss listener.
     */
    @BindView(R.id.background)
    LinearLayout background;
    List<String> dataList = new ArrayList<>();
    SparseArray<String> urlArray = new SparseArray<>();
    /**
     * Pending amount of whatever is marked in the popup: -1 means nothing marked, 0 means the
     * private-doctor visit, otherwise the marked coupon's special price. Confirm uses it to pick
     * its branch.
     */
    public int price = -1;
    /**
     * Pending index into discountlist1 of the coupon tapped in the current popup session; -2 means
     * no tap since the popup opened, and confirm commits only values of zero or more.
     */
    public int positionId = -2;
    /**
     * Committed choice: -2 no discount (and, on first load, the trigger for preselection), -1 a
     * private-doctor visit, zero or more an index into discountlist1. clickSubmit maps it to
     * discount_type.
     */
    public int position_select = -2;
    /**
     * Committed coupon id, sent as coupon_id when position_select is zero or more.
     */
    public int couponId = -2;
    /**
     * Pending coupon id that goes with positionId; reset to -2 when the marked coupon is tapped
     * off.
     */
    public int coupon_select = -2;
    /**
     * Type of the pending coupon: 1 shows a fixed pay amount, 2 a deduction; any other value
     * leaves both price texts unchanged on confirm.
     */
    private int type = 0;
    /**
     * Inverted flag: false means the private-doctor visit is chosen, true means it is not. The
     * private row, the useCard listener, the adapter and the submit error handler all write it.
     */
    private boolean privateCard = true;
    public int couponNumber = 0;
    /**
     * Base price before any coupon, set by showInfo and 0 under a package. Deduction coupons are
     * subtracted from it, and loadData keeps private visits only while it is positive.
     */
    public int priceDisplay = 0;
    DiscountCardBean discountCardBean = new DiscountCardBean();
    private SelectBean selectBean = new SelectBean();

    /**
     * Recreated on every useCard tap by showPopupWindow.
     */
    private PopupWindow popupWindow;
    /**
     * Chosen time slot; supplies the doctor id, slot id and start and end times for display and
     * submit.
     */
    private AppointmentDoctorTimeListBean bean;

    /**
     * Doctor and goods entry; supplies names, prices, show_discount, the goods id and the
     * assistant.
     */
    private RemoteReserveDoctorBean listBean;

    /**
     * Condition text, sent as content on submit.
     */
    String note;

    //助理门诊
    @BindView(R.id.assistant_img)
    ImageView mAssistantImg;

    @BindView(R.id.assistant_name_tv)
    TextView mAssistantNameTv;

    /**
     * Assistant block holding the callback-time options and the phone field; visible only when
     * listBean has a non-empty assistant name.
     */
    @BindView(R.id.assistant_sl)
    ConstraintLayout mAssistantSl;

    /**
     * Contact phone; its length is checked only while the assistant block applies, but it is
     * always sent as patient_tel.
     */
    @BindView(R.id.patient_tel_tv)
    EditText mPatientTelTv;

    /**
     * One image per callback-time option; updateTimeSelectIndex activates exactly the one matching
     * timeSelectIndex and deactivates the other three.
     */
    @BindView(R.id.time_img1)
    ImageView mTimeImg1;

    @BindView(R.id.time_img2)
    ImageView mTimeImg2;

    @BindView(R.id.time_img3)
    ImageView mTimeImg3;

    @BindView(R.id.time_img4)
    ImageView mTimeImg4;

    @BindView(R.id.time_tv1)
    TextView mTimeTv1;

    @BindView(R.id.time_tv2)
    TextView mTimeTv2;

    @BindView(R.id.time_tv3)
    TextView mTimeTv3;

    @BindView(R.id.time_tv4)
    TextView mTimeTv4;

    /**
     * Rows for the four callback-time options in index order 0 to 3; their listeners are attached
     * only when the assistant block is shown.
     */
    @BindView(R.id.radio_button_1)
    ConstraintLayout radioButton1;

    @BindView(R.id.radio_button_2)
    ConstraintLayout radioButton2;

    @BindView(R.id.radio_button_3)
    ConstraintLayout radioButton3;

    @BindView(R.id.radio_button_4)
    ConstraintLayout radioButton4;

    /**
     * Service price before coupons; under a package it still shows the discount price while
     * priceText shows zero.
     */
    @BindView(R.id.inquiry_price_tv)
    TextView mInquiryPriceTv;

    /**
     * Popup views, looked up again each time showPopupWindow inflates a new popup; selectPrivate
     * is also cleared by the adapter when it binds a marked coupon.
     */
    private TextView selectPrivate;
    private ConstraintLayout privateDoctor;
    private ConstraintLayout showCoupon;
    private TextView showText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reserve4;
    }

    @Override
    protected void build() {
        // The slot, doctor entry and note are read from the CurrentDoctorRemoteInfo singleton
        // before anything renders; showInfo and loadData dereference bean and listBean directly,
        // so both must already be set.
        setTitle("订单确认");
        bean = CurrentDoctorRemoteInfo.INSTANCE.getAppointmentTimeList();
        listBean = CurrentDoctorRemoteInfo.INSTANCE.getReserveDoctorBean();
        note = CurrentDoctorRemoteInfo.INSTANCE.getNote();
        // The note is also kept in preferences under FRONREMOTENOTE.
        SpTools.saveProp("FRONREMOTENOTE", note);

        // showInfo runs first because it sets priceDisplay, which the private-doctor callback
        // started by loadData compares against zero.
        showInfo();
        loadData();
        bindAssistant();
        setTitleBack(view -> onBackPressed());

        //查看问诊单
        mSeeInquiryTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preview fragment receives ISFRONREMOTE set to true in its argument bundle.
                Bundle bundle = new Bundle();
                bundle.putBoolean("ISFRONREMOTE", true);
                ComponentUtils.openFragmentOnLogin(context, bundle, InquiryFormPreviewFragment.class);
            }
        });

    }

    @BindView(R.id.see_inquiry_tv)
    TextView mSeeInquiryTv;

    /**
     * Saves timeSelectIndex to preferences before touching the views, so the choice is restored on
     * the next visit. Values 1 to 3 activate the matching image; 0 and any other value fall to the
     * default case and activate the first.
     */
    private void updateTimeSelectIndex() {
        SpTools.saveProp("timeSelectIndex", timeSelectIndex);
        // 0-任何时间 1-上午 2-下午 3-晚上
        switch (timeSelectIndex) {
            case 1:
                mTimeImg2.performClick();
                mTimeImg1.setActivated(false);
                mTimeImg2.setActivated(true);
                mTimeImg3.setActivated(false);
                mTimeImg4.setActivated(false);
                break;
            case 2:
                mTimeImg3.performClick();
                mTimeImg1.setActivated(false);
                mTimeImg2.setActivated(false);
                mTimeImg3.setActivated(true);
                mTimeImg4.setActivated(false);
                break;
            case 3:
                mTimeImg4.performClick();
                mTimeImg1.setActivated(false);
                mTimeImg2.setActivated(false);
                mTimeImg3.setActivated(false);
                mTimeImg4.setActivated(true);
                break;
            default:
                mTimeImg1.performClick();
                mTimeImg1.setActivated(true);
                mTimeImg2.setActivated(false);
                mTimeImg3.setActivated(false);
                mTimeImg4.setActivated(false);
                break;
        }
    }

    /**
     * Restored from preferences in bindAssistant, written back on every change and turned into
     * reminder_time text on submit.
     */
    public int timeSelectIndex = 0;

    private void bindAssistant() {
        // The stored index is applied before the assistant check, so the images reflect it even
        // when the block stays hidden.
        timeSelectIndex = SpTools.getInt("timeSelectIndex");
        updateTimeSelectIndex();
        // The block, its option listeners and the phone prefill all depend on a non-empty
        // assistant name; clickSubmit repeats the same test before validating the phone.
        if (listBean != null && !TextUtils.isEmpty(listBean.getAssistant_name())) {
            mAssistantSl.setVisibility(View.VISIBLE);
            ImageUtils.displayRound8(mAssistantImg, listBean.getAssistant_face_url(), R.drawable.icon_default_doctor);
            mAssistantNameTv.setText(listBean.getAssistant_name());

            mTimeTv1.setText("任何时间");
            // Html.fromHtml greys the hour range that follows each label.
            mTimeTv2.setText(Html.fromHtml("上午<font color = '#919499'> (8:00 ~ 11:00)</font>"));
            mTimeTv3.setText(Html.fromHtml("下午<font color = '#919499'> (14:00 ~ 18:00)</font>"));
            mTimeTv4.setText(Html.fromHtml("晚上<font color = '#919499'> (18:00 ~ 21:00)</font>"));

            radioButton1.setOnClickListener(v -> {
                timeSelectIndex = 0;
                updateTimeSelectIndex();
            });

            radioButton2.setOnClickListener(v -> {
                timeSelectIndex = 1;
                updateTimeSelectIndex();
            });

            radioButton3.setOnClickListener(v -> {
                timeSelectIndex = 2;
                updateTimeSelectIndex();
            });

            radioButton4.setOnClickListener(v -> {
                timeSelectIndex = 3;
                updateTimeSelectIndex();
            });

            // The phone is prefilled from the stored user detail only when that detail has a
            // non-empty number; otherwise the field stays as inflated.
            PatientDetail detail = UserUtils.getUserDetail();
            if (detail.patient_tel != null && !detail.patient_tel.isEmpty()) {
                mPatientTelTv.setText(detail.patient_tel);
            }

        } else {
            mAssistantSl.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the header from listBean and bean and fixes priceDisplay; the time line reads as the
     * formatted date followed by HH:mm-HH:mm, e.g. a slot from 09:00 to 09:30 ends in 09:00-09:30.
     */
    private void showInfo() {
        remote.setText(listBean.getGoods_name());
        String time = String.format("%s-%s",
                DateFormatUtils.format(bean.getStartDate(), "HH:mm"),
                DateFormatUtils.format(bean.getEndDate(), "HH:mm"));
        remoteTime.setText("预约时间：" + DateFormatUtils.formatDate(bean.getStartDate()) + " " + time);
        ImageUtils.displayRound(doctorIcon, listBean.getFace_url(), R.drawable.icon_default_doctor);
        doctorName.setText(listBean.getDoctor_name());
        position.setText(listBean.getPosition() + " " + listBean.getOffice());
        hospitalName.setText(listBean.getHospital_name());

        // 优惠券之前的金额，前端显示
        if (CurrentDoctorInfoHolder.INSTANCE.getPackageId() != null) {
            // Under a package the payable amount and priceDisplay are zero, while the inquiry
            // price still shows the discount price.
            priceDisplay = 0;
            priceText.setText("0.00 元");
            mInquiryPriceTv.setText(MoneyFormat.fenToYuan(listBean.getDiscount_price()) + " 元");

        } else if (listBean.getShow_discount() == 1) {
            // show_discount 1 makes the discount price the base, e.g. a discount price of 3000
            // gives priceDisplay 3000.
            priceText.setText(MoneyFormat.fenToYuan(listBean.getDiscount_price()) + " 元");
            mInquiryPriceTv.setText(MoneyFormat.fenToYuan(listBean.getDiscount_price()) + " 元");
            priceDisplay = listBean.getDiscount_price();
        } else {
            // Any show_discount other than 1 falls back to the original price.
            priceText.setText(MoneyFormat.fenToYuan(listBean.getOriginal_price()) + " 元");
            mInquiryPriceTv.setText(MoneyFormat.fenToYuan(listBean.getOriginal_price()) + " 元");
            priceDisplay = listBean.getOriginal_price();
        }

    }

    /**
     * Every coupon returned by the coupon request, available or not; backs adapterCard, so its
     * indexes are adapter positions.
     */
    List<DiscountCardBean> discountlist = new ArrayList<>();
    /**
     * Only the available coupons, in response order; position_select and positionId index this
     * list, not discountlist.
     */
    List<DiscountCardBean> discountlist1 = new ArrayList<>();

    /**
     * Private-doctor entries; filled only when the first returned entry has visits left and
     * priceDisplay is positive, otherwise empty so no private option is offered.
     */
    List<MyPrivateDoctorBean> privateList = new ArrayList<>();

    /**
     * Under a package no request is made, so neither list is filled, selectCoupon is not called
     * and useCard gets no listener. Otherwise two requests are chained: private-doctor visits
     * first, then coupons from onComplete.
     */
    private void loadData() {
        if (CurrentDoctorInfoHolder.INSTANCE.getPackageId() != null) {
            textWord.setText("无可用优惠券");
            priceText.setText("0.00元");
        } else {
            // Asks for the patient's private-doctor entries for the slot's doctor, using the
            // inherited userId.
            ParamMap params = new ParamMap()
                    .addParam("order_type", 502)
                    .addParam("patient_id", userId)
                    .addParam("doctor_id", bean.getDoctorId())
                    .addParam("doctor_id", bean.getDoctorId());
            Ant.fly(context, apiService.getMyPrivateDoctor(params), new Callback<List<MyPrivateDoctorBean>>() {
                @Override
                public void onSuccess(List<MyPrivateDoctorBean> list) {
                    // Cleared before filling so a reload after a submit error does not stack
                    // entries.
                    privateList.clear();
                    if (list != null && !list.isEmpty()) {
                        MyPrivateDoctorBean msg = list.get(0);
                        if (msg != null) {
                            // Only the first entry's video_count is tested; when it passes, every
                            // returned entry is kept. With priceDisplay 0, none are kept even if
                            // visits remain.
                            if (msg.getVideo_count() > 0) {
                                if (priceDisplay > 0) {
                                    privateList.addAll(list);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onComplete() {
                    // Coupons are requested from onComplete so that selectCoupon runs with
                    // privateList already decided.
                    loadCouponData();
                }
            });
        }
    }

    /**
     * The local price shadows the field; it is the discount price when show_discount is 1 and the
     * original price for 0 or any other value, and it is sent both as price and inside the single
     * goods entry.
     */
    private void loadCouponData() {
        int price;
        if (listBean.getShow_discount() == 0) {
            price = listBean.getOriginal_price();
        } else if (listBean.getShow_discount() == 1) {
            price = listBean.getDiscount_price();
        } else {
            price = listBean.getOriginal_price();
        }
        GoodsListBean goodsListBean = new GoodsListBean(listBean.getBase_goods_id(),
                1, price);
        List<GoodsListBean> goodsListBeans = new ArrayList<GoodsListBean>();
        goodsListBeans.add(goodsListBean);
        ParamMap params = new ParamMap();
        params.addParam("patient_id", userId);
        params.addParam("status", 0);
        params.addParam("doctor_id", listBean.getDoctor_id());
        params.addParam("module", 3);
        params.addParam("goods_list", goodsListBeans);
        params.addParam("price", price);
        params.addParam("target_id", listBean.getDoctor_id());
        Ant.fly(context, apiService.getCouponList(params), new Callback<List<DiscountCardBean>>() {
            @Override
            public void onSuccess(List<DiscountCardBean> data) {
                // Both lists are rebuilt from the response, discountlist with everything and
                // discountlist1 with the available subset in the same order, so a coupon's adapter
                // position and its discountlist1 index differ whenever unavailable coupons come
                // before it.
                discountlist.clear();
                discountlist1.clear();
                discountlist.addAll(data);
                adapterCard.notifyDataSetChanged();
                for (int i = 0; i < data.size(); i++) {
                    DiscountCardBean list = data.get(i);
                    if (list.isAvailable()) {
                        discountlist1.add(list);
                    }
                }

            }


            @Override
            public void onComplete() {
                // selectCoupon then writes the summary and payable price from the committed state.
                selectCoupon();
            }
        });

        // Attached here rather than in build, so the row opens nothing until coupons have been
        // requested; each reload replaces the previous listener.
        useCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reopening the popup discards any unconfirmed choice. positionId and price go back
                // to -2 and -1, and the committed index in discountlist1 is marked selected again
                // with price and type restored from it.
                positionId = -2;
                // ReserveActivity4.this is needed because the local price of loadCouponData
                // shadows the field and is in scope inside this anonymous class.
                ReserveActivity4.this.price = -1;
                for (int i = 0; i < discountlist1.size(); i++) {
                    DiscountCardBean list = discountlist1.get(i);
                    if (i == position_select) {
                        list.select = true;
                        ReserveActivity4.this.price = list.getSpecial_price();
                        type = list.getType();
                    } else {
                        list.select = false;
                    }
                }
                // privateCard is rebuilt from the committed choice so the popup opens with the
                // private row selected only when -1 was committed.
                if (position_select == -1) {
                    privateCard = false;
                } else {
                    privateCard = true;
                }
                showPopupWindow();
            }
        });

    }

    /**
     * Runs after the coupon request ends and rewrites the summary and payable price from the
     * committed state.
     */
    private void selectCoupon() {
        // This branch runs on first load only (position_select -2). When any coupon is usable, the
        // first entry of discountlist1 is preselected and its id is committed as couponId. When
        // only private-doctor visits exist, just their count is shown and nothing is preselected.
        if (position_select == -2) {//默认展示选中
            if (discountlist1.isEmpty() && privateList.isEmpty()) {
                textWord.setText("无可用优惠券");
            } else {
                if (privateList.isEmpty()) {
                    // discountlist1 is not empty here, so get(0) has an entry.
                    DiscountCardBean list = discountlist1.get(0);
                    position_select = 0;
                    list.select = true;
                    price = list.getSpecial_price();

                    // A whole amount drops the decimal part of the formatted text: if fenToYuan
                    // gives 5.00 for 500, the substring leaves 5; any other amount goes through
                    // FormatUtils.
                    String newMoney = String.valueOf(MoneyFormat.fenToYuan(list.getSpecial_price()));
                    String money = "";
                    if (list.getSpecial_price() % 100 == 0) {
                        money = newMoney.substring(0, newMoney.length() - 3);
                    } else {
                        money = FormatUtils.getMoneyFormatTwoSymbol(list.getSpecial_price());
                    }
                    // Type 1 makes the coupon amount the payable price; type 2 subtracts it from
                    // priceDisplay, floored at zero, e.g. 3000 minus 1000 shows the fenToYuan text
                    // of 2000, while 1000 minus 3000 shows 0.00.
                    if (list.getType() == 1) {
                        textWord.setText("只需付 " + money + " 元");
                        priceText.setText(money + " 元");
                    } else if (list.getType() == 2) {
                        textWord.setText("-" + MoneyFormat.fenToYuan(list.getSpecial_price()) + " 元");
                        if (priceDisplay > price) {
                            priceText.setText(MoneyFormat.fenToYuan(priceDisplay - price));
                        } else {
                            priceText.setText("0.00元");
                        }
                    }
                    // Both pending and committed ids are set, so a submit without opening the
                    // popup sends this coupon.
                    couponId = list.getId();
                    coupon_select = list.getId();
                } else if (discountlist1.isEmpty()) {
                    textWord.setText(String.valueOf(privateList.size()) + "张可用");
                } else {
                    // Both lists have entries: the first available coupon is preselected as in the
                    // branch above, and the private visit stays unselected.
                    DiscountCardBean list = discountlist1.get(0);
                    position_select = 0;
                    list.select = true;
                    price = list.getSpecial_price();
                    String newMoney = String.valueOf(MoneyFormat.fenToYuan(list.getSpecial_price()));
                    String money = "";
                    if (list.getSpecial_price() % 100 == 0) {
                        money = newMoney.substring(0, newMoney.length() - 3);
                    } else {
                        money = FormatUtils.getMoneyFormatTwoSymbol(list.getSpecial_price());
                    }
                    if (list.getType() == 1) {
                        textWord.setText("只需付 " + money + " 元");
                        priceText.setText(money + " 元");
                    } else if (list.getType() == 2) {
                        textWord.setText("-" + MoneyFormat.fenToYuan(list.getSpecial_price()) + " 元");
                        if (priceDisplay > price) {
                            priceText.setText(MoneyFormat.fenToYuan(priceDisplay - price));
                        } else {
                            priceText.setText("0.00元");
                        }
                    }
                    couponId = list.getId();
                    coupon_select = list.getId();
                }
            }

        } else if (position_select == -1) {
            // A private-doctor visit was committed earlier; only the summary is rewritten.
            textWord.setText("使用私人医生次数");
        } else {
            for (int i = 0; i < discountlist1.size(); i++) {
                DiscountCardBean list = discountlist1.get(i);
                if (i == position_select) {
                    String newMoney = String.valueOf(MoneyFormat.fenToYuan(list.getSpecial_price()));
                    String money = "";
                    if (list.getSpecial_price() % 100 == 0) {
                        money = newMoney.substring(0, newMoney.length() - 3);
                    } else {
                        money = FormatUtils.getMoneyFormatTwoSymbol(list.getSpecial_price());
                    }
                    if (list.getType() == 1) {
                        textWord.setText("只需付 " + money + " 元");
                    } else if (list.getType() == 2) {
                        textWord.setText("-" + MoneyFormat.fenToYuan(list.getSpecial_price()) + " 元");
                    }
                }
            }
        }
    }

    /**
     * Builds a fresh popup on every call, darkens the page behind it and wires the private row,
     * cancel and confirm; the dismiss listener undoes the darkening however the popup closes.
     */
    private void showPopupWindow() {

        View rootView = LayoutInflater.from(context).inflate(R.layout.activity_inquiry_form_detail, null);
        // The overlay, status bar and toolbar are tinted while the popup is up; onDismiss restores
        // all three.
        UiUtils.show(background);
        setStatusBarBgColor(R.color.C_40000000);
        setToolbarBackground(R.color.C_40000000);
        setTitleLeftBackground(R.color.C_transparent, 0);
        // Create a View object yourself through inflater
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_window_discount_card, null);
        RecyclerView recyclerView2 = popupView.findViewById(R.id.recycler_view_card);
        TextView cancelBtn = popupView.findViewById(R.id.cancel_btn);
        Button confirmBtn = popupView.findViewById(R.id.confirm_btn);
        selectPrivate = popupView.findViewById(R.id.select_private);
        privateDoctor = popupView.findViewById(R.id.private_doctor);
        showText = popupView.findViewById(R.id.show_text);
        showCoupon = popupView.findViewById(R.id.show_coupon);
        TextView inquiryVideoTv = popupView.findViewById(R.id.inquiry_video);
        TextView freeCountTv = popupView.findViewById(R.id.free_count);
        TextView doctorPrivateSelectTv = popupView.findViewById(R.id.doctor_private_select);

        recyclerView2.setLayoutManager(new LinearLayoutManager(context));
        recyclerView2.addItemDecoration(
                new RecycleViewDivider(context,
                        LinearLayoutManager.HORIZONTAL,
                        R.color.C_ffffff));
        // The same adapter instance serves every popup, and each coupon's select flag lives on its
        // bean, so marks made in one popup still show in the next.
        recyclerView2.setAdapter(adapterCard);

        popupWindow = new PopupWindow(popupView);

        //设置弹出窗体的宽和高
        popupWindow.setWidth(-1);
        // The width of -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the popup spans the screen;
        // the height is a fixed 1500 pixels.
        popupWindow.setHeight(1500);
        popupWindow.setContentView(popupView);

        // 设置弹出窗体可点击
        popupWindow.setFocusable(true);
        // With outside touch turned off, taps outside the popup do not close it; cancel and
        // confirm are the ways out shown here.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        // The private row shows the first privateList entry's doctor and remaining visits, and
        // starts selected only when a private visit is the committed choice.
        if (privateList.isEmpty()) {
            UiUtils.hide(privateDoctor);
        } else {
            MyPrivateDoctorBean privateDoctorBean = privateList.get(0);
            UiUtils.show(privateDoctor);
            doctorPrivateSelectTv.setText("指定" + privateDoctorBean.getDoctor_name() + "医生可用");

            inquiryVideoTv.setText("远程程控");
            freeCountTv.setText("还剩" + String.valueOf(privateDoctorBean.getVideo_count()) + "次");

            if (!privateCard && position_select == -1) {
                selectPrivate.setSelected(true);
            } else {
                selectPrivate.setSelected(false);
            }
        }
        // Toggles the private visit and unmarks every coupon, keeping the two choices exclusive:
        // selecting sets price 0 and privateCard false, deselecting sets price -1 and privateCard
        // true.
        privateDoctor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (privateCard) {
                    selectPrivate.setSelected(true);
                    price = 0;
                    privateCard = false;
                } else {
                    selectPrivate.setSelected(false);
                    privateCard = true;
                    price = -1;
                }
                for (int i = 0; i < discountlist.size(); i++) {
                    DiscountCardBean list = discountlist.get(i);
                    list.select = false;
                    adapterCard.notifyDataSetChanged();
                }
            }
        });

        // The empty text replaces the coupon area only when there are no coupons at all, available
        // or not, and no private visits.
        if (discountlist.isEmpty() && privateList.isEmpty()) {
            UiUtils.show(showText);
            UiUtils.hide(showCoupon);
        } else {
            UiUtils.hide(showText);
            UiUtils.show(showCoupon);
        }

        // Cancel only dismisses; pending fields stay as they are until the next useCard tap resets
        // them.
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();

            }
        });

        // Three outcomes, checked in this order: private visit chosen, nothing marked (price -1),
        // or a coupon marked.
        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Commits the private visit as -1 with a payable amount of zero.
                if (!privateCard) {
                    textWord.setText("使用私人医生次数");
                    textWord.setTextColor(getResources().getColor(R.color.C_FD823E));
                    position_select = -1;
                    priceText.setText("0.00元");

                } else if (price == -1) {
                    // Nothing marked: the summary shows how many options exist, e.g. 2 available
                    // coupons and 1 private entry give 3, the base price is restored and the
                    // choice goes back to -2.
                    if (discountlist1.isEmpty() && privateList.isEmpty()) {
                        textWord.setText("无可用优惠券");
                        textWord.setTextColor(getResources().getColor(R.color.C_BABABD));
                    } else {
                        if (privateList.isEmpty()) {
                            textWord.setText(String.valueOf(discountlist1.size()) + "张可用");
                        } else if (discountlist1.isEmpty()) {
                            textWord.setText(String.valueOf(privateList.size()) + "张可用");
                        } else {
                            int count = discountlist1.size() + privateList.size();
                            textWord.setText(String.valueOf(count) + "张可用");
                        }
                        textWord.setTextColor(getResources().getColor(R.color.C_212121));

                    }
                    popupWindow.dismiss();
                    // -2 makes clickSubmit send no discount.
                    position_select = -2;

                    if (listBean.getShow_discount() == 1) {
                        priceText.setText(MoneyFormat.fenToYuan(listBean.getDiscount_price()) + " 元");
                    } else {
                        priceText.setText(MoneyFormat.fenToYuan(listBean.getOriginal_price()) + " 元");

                    }
                } else {
                    // A coupon is marked: summary and payable price follow the same type 1 and
                    // type 2 rules as selectCoupon.
                    String newMoney = String.valueOf(MoneyFormat.fenToYuan(price));
                    String money = "";
                    if (price % 100 == 0) {
                        money = newMoney.substring(0, newMoney.length() - 3);
                    } else {
                        money = FormatUtils.getMoneyFormatTwoSymbol(price);
                    }
                    if (type == 1) {
                        textWord.setText("只需付 " + money + " 元");
                        priceText.setText(money + " 元");
                    } else if (type == 2) {
                        textWord.setText("-" + MoneyFormat.fenToYuan(price) + "元");
                        if (priceDisplay > price) {
                            priceText.setText(MoneyFormat.fenToYuan(priceDisplay - price));
                        } else {
                            priceText.setText("0.00元");
                        }
                    }
                    textWord.setTextColor(getResources().getColor(R.color.C_FD823E));
                    // Commits only when a coupon was tapped in this popup session; if the popup
                    // was reopened and confirmed without a tap, price and type came from the
                    // committed entry and positionId is still -2, so the earlier commit stands.
                    if (positionId >= 0) {
                        position_select = positionId;
                        couponId = coupon_select;
                    }
                }
                popupWindow.dismiss();
            }
        });

        // Runs on every dismissal, whether from cancel, confirm or otherwise, and returns the page
        // colours to their normal state.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                UiUtils.hide(background);
                setStatusBarBgColor(R.color.C_transparent);
                setToolbarBackground(R.color.C_transparent);
                setTitleLeftBackground(0, R.drawable.selector_click_white_lightgray);

            }
        });
    }

    /**
     * Renders discountlist, every coupon including unavailable ones; only available rows get a
     * click listener, and each bean's select flag carries its mark.
     */
    RecyclerView.Adapter<ViewHolder> adapterCard = new RecyclerView.Adapter<ViewHolder>() {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_discount_card, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            DiscountCardBean list = discountlist.get(position);
            TextView selectCard = (TextView) holder.get(R.id.select_card);
            TextView number = (TextView) holder.get(R.id.number);
            TextView text = (TextView) holder.get(R.id.text_view);
            TextView priceUnit = (TextView) holder.get(R.id.price_unit);
            TextView doctorSelect = (TextView) holder.get(R.id.doctor_select);
            TextView condition = (TextView) holder.get(R.id.price);
            ImageView couponNoUse = (ImageView) holder.get(R.id.coupon_no_use);
            TextView time = (TextView) holder.get(R.id.time);
            TextView name = (TextView) holder.get(R.id.name);
            RelativeLayout mDetailRv = (RelativeLayout) holder.get(R.id.mDetailRv);
            TextView mContentTv = (TextView) holder.get(R.id.mContentTv);
            ImageView arrow = (ImageView) holder.get(R.id.arrow);

            doctorSelect.setText(list.subtitle);
            name.setText(list.getName());
            mContentTv.setText(list.getDescription());
            String newMoney = String.valueOf(MoneyFormat.fenToYuan(list.getSpecial_price()));
            // Whole amounts drop their decimals here too, as in selectCoupon.
            if (list.getSpecial_price() % 100 == 0) {
                number.setText(newMoney.substring(0, newMoney.length() - 3));
            } else {
                number.setText(FormatUtils.getMoneyFormatTwoSymbol(list.getSpecial_price()));
            }
            // Type 1 reads as a pay-only amount with a ceiling condition, type 2 as a deduction
            // with a minimum spend; a cond_limit_price of 0 shows no threshold for either.
            if (list.getType() == 1) {
                MoneyFormat.fenToYuan(list.getCond_limit_price());
                text.setText("只需付");
                if (list.getCond_limit_price() == 0) {
                    condition.setText("无门槛使用");
                } else {
                    condition.setText(FormatUtils.getMoneyFormatTwoSymbol(list.getCond_limit_price()) + "元内可用");
                }

            } else if (list.getType() == 2) {
                text.setText("减");
                if (list.getCond_limit_price() == 0) {
                    condition.setText("无门槛使用");

                } else {
                    MoneyFormat.fenToYuan(list.getCond_limit_price());
                    condition.setText("满" + FormatUtils.getMoneyFormatTwoSymbol(list.getCond_limit_price()) + "元可用");

                }
            }
            // When start and end format to the same day, a single valid-that-day date is shown;
            // otherwise a start~end range.
            if (DateFormatUtils.formatDateDot(list.getCond_start_date()).equals(DateFormatUtils.formatDateDot(list.getCond_end_date()))) {
                if (list.getType() == 1) {
                    time.setText(DateFormatUtils.formatDateDot(list.getCond_start_date()) + "当天有效");
                } else if (list.getType() == 2) {
                    time.setText(DateFormatUtils.formatDateDot(list.getCond_start_date()) + "当天有效");
                }
            } else {
                time.setText(DateFormatUtils.formatDateDot(list.getCond_start_date()) + "~"
                        + DateFormatUtils.formatDateDot(list.getCond_end_date()));
            }

            // Expands or collapses the description and flips the arrow; the state lives only in
            // the row's views.
            mDetailRv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mContentTv.getVisibility() == View.VISIBLE) {
                        mContentTv.setVisibility(View.GONE);
                        arrow.setImageResource(R.mipmap.icon_arrow_down2);
                    } else {
                        mContentTv.setVisibility(View.VISIBLE);
                        arrow.setImageResource(R.mipmap.icon_arrow_up2);
                    }
                }
            });

            // Available rows are coloured and show the select box; unavailable ones are greyed and
            // show the not-usable image instead.
            if (list.isAvailable()) {
                UiUtils.show(selectCard);
                UiUtils.hide(couponNoUse);
                text.setTextColor(getResources().getColor(R.color.C_FF8201));
                number.setTextColor(getResources().getColor(R.color.C_FF8201));
                priceUnit.setTextColor(getResources().getColor(R.color.C_FF8201));
                name.setTextColor(getResources().getColor(R.color.black_292f38));
                condition.setTextColor(getResources().getColor(R.color.C_FF8201));
                doctorSelect.setTextColor(Color.parseColor("#626366"));

            } else {
                text.setTextColor(getResources().getColor(R.color.gray_919499));
                number.setTextColor(getResources().getColor(R.color.gray_919499));
                priceUnit.setTextColor(getResources().getColor(R.color.gray_919499));
                name.setTextColor(getResources().getColor(R.color.gray_919499));
                condition.setTextColor(getResources().getColor(R.color.gray_919499));

                UiUtils.hide(selectCard);
                UiUtils.show(couponNoUse);
                doctorSelect.setTextColor(Color.parseColor("#939599"));

            }
            // Binding a marked coupon unmarks the private row and sets privateCard back to true,
            // keeping the two choices exclusive.
            if (list.select) {
                selectCard.setSelected(true);
                selectPrivate.setSelected(false);
                privateCard = true;
            } else {
                selectCard.setSelected(false);
            }

            // Cleared first because holders are reused; without it an unavailable row could keep
            // the listener of an available coupon bound to the same holder before.
            holder.itemView.setOnClickListener(null);
            if (list.isAvailable()) {
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(@NonNull View view) {
                        // Marks are exclusive: every other coupon is unmarked before this one
                        // toggles.
                        for (int i = 0; i < discountlist.size(); i++) {
                            if (i != position) {
                                DiscountCardBean cardBean = discountlist.get(i);
                                cardBean.select = false;
                            }
                        }
                        // Tapping the selected coupon again clears it (price -1, coupon_select
                        // -2). Tapping another one records its type, id, amount and index in
                        // discountlist1 as the pending choice. Nothing is committed until confirm.
                        if (list.select) {
                            list.select = false;
                            price = -1;
                            coupon_select = -2;
                        } else {
                            list.select = true;
                            type = list.getType();
                            coupon_select = list.getId();
                            price = list.getSpecial_price();
                            // indexOf maps the adapter row to its discountlist1 index, e.g. with
                            // discountlist holding unavailable A then available B, tapping B at
                            // position 1 gives positionId 0.
                            positionId = discountlist1.indexOf(list);
                        }
                        // Rebinds every row so the cleared marks show and the bind-time check
                        // updates the private row.
                        notifyDataSetChanged();
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            return discountlist.size();
        }
    };

    /**
     * Validates the phone when the assistant block applies, builds the request from preferences,
     * the slot and the committed choice, and submits it.
     */
    @OnClick(R.id.mBtn)
    public void clickSubmit() {
        if (listBean != null && !TextUtils.isEmpty(listBean.getAssistant_name())) {
            // Empty input or fewer than 11 characters stops the submit with an alert; anything
            // longer is accepted as entered.
            if (mPatientTelTv.getText().toString().isEmpty()) {
                showAlert("请填写您的联系方式，方便医生助理联系您");
                return;
            } else if (mPatientTelTv.getText().toString().length() < 11) {
                showAlert("请正确填写您的联系方式");
                return;
            }
        }

        // Stored answers map 1 to false, 2 to true and anything else, including the default 0, to
        // null.
        int pregnancy1 = SpTools.getInt("pregnancy", 0);
        int istragy = SpTools.getInt("allergy", 0);
        Boolean pregnancyValue = null;
        if (pregnancy1 == 1) {
            pregnancyValue = false;
        } else if (pregnancy1 == 2) {
            pregnancyValue = true;
        }
        Boolean allergyValue = null;
        String allergySource = "";
        if (istragy == 1) {
            allergyValue = false;
        } else if (istragy == 2) {
            allergyValue = true;
            // The allergy source is read only for a yes answer and is added to the request only in
            // that case.
            allergySource = SpTools.getString("allergy_source", "");

        }
        Date startDate = bean.getStartDate();
        ParamMap params = new ParamMap();
        params.addParam("medicines", SpTools.getString("medicines", ""));
        params.addParam("pregnancy", pregnancyValue);
        params.addParam("allergy", allergyValue);
        if (Boolean.TRUE.equals(allergyValue)) {
            params.addParam("allergy_source", allergySource);//过敏源
        }
        // patient_id here comes from the KEY_USER_ID preference.
        params.addParam("patient_id", SpTools.getString("KEY_USER_ID"));
        params.addParam("doctor_id", bean.getDoctorId());
        params.addParam("appointment_date", startDate);
        // Same HH:mm-HH:mm text that showInfo displays, e.g. 09:00-09:30.
        params.addParam("appointment_time",
                String.format("%s-%s",
                        DateFormatUtils.format(bean.getStartDate(), "HH:mm"),
                        DateFormatUtils.format(bean.getEndDate(), "HH:mm")));
        params.addParam("content", note);//病情
        params.addParam("timeset_id", bean.getId());
        params.addParam("goods_id", this.listBean.getBase_goods_id());//预约服务id
        // 0-任何时间 1-上午 2-下午 3-晚上
        String timeSelectString = "任何时间";
        // An index outside 0 to 3 keeps the any-time default.
        switch (timeSelectIndex) {
            case 0:
                timeSelectString = "任何时间";
                break;
            case 1:
                timeSelectString = "上午 (8:00 ~ 11:00)";
                break;
            case 2:
                timeSelectString = "下午 (14:00 ~ 18:00)";
                break;
            case 3:
                timeSelectString = "晚上 (18:00 ~ 21:00)";
                break;
            default:
                break;
        }
        // Phone and reminder time are sent even when the assistant block is hidden.
        params.addParam("patient_tel", mPatientTelTv.getText().toString());
        params.addParam("reminder_time", timeSelectString);

        // discount_type follows the committed state: a package gives 103 with the package id as
        // coupon_id, a private visit (-1) gives 101, no discount (-2) gives 100, and a coupon
        // index gives 102 with couponId. The package check comes first, so it wins over any
        // selection.
        if (CurrentDoctorInfoHolder.INSTANCE.getPackageId() != null) {
            params.addParam("discount_type", 103);
            params.addParam("coupon_id", CurrentDoctorInfoHolder.INSTANCE.getPackageId());

        } else if (position_select == -1) {
            params.addParam("discount_type", 101);
        } else if (position_select == -2) {
            params.addParam("discount_type", 100);
        } else {
            params.addParam("discount_type", 102);
            params.addParam("coupon_id", couponId);
        }

        // Logs the full request body before sending it.
        postLog("入参" + JsonTools.toString(params));

        ant.run(apiService.submitAppointment(params), new Callback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                // A null id is ignored and the page stays open.
                if (data == null) return;

                // The new appointment id is stored on the cached user detail before the order
                // detail page opens.
                PatientDetail detail = UserUtils.getUserDetail();
                detail.appointment_id = data;
                UserUtils.putUserDetail(detail);
                RemoteOldOrderDetailActivity.startActivity(ReserveActivity4.this, data);

                // Earlier pages of the booking flow are closed and EventFinish is broadcast before
                // this page finishes; the package event is posted only for package orders.
                RemoteOldInfoListActivity.Companion.finishActivity();

                if (CurrentDoctorInfoHolder.INSTANCE.getPackageId() != null) {
                    EventBus.getDefault().post(new SCSPackageOrderCreateEvent(true));
                }

                RemoteOldInfoListActivity.Companion.finishActivity();
                ReserveActivity2.finishActivity();
                ReserveActivity3.finishActivity();
                EventBus.getDefault().post(new EventFinish(true));
                finish();
            }

            @Override
            public boolean onAppError(HttpResponse<Integer> res) {
                postLog("返参：" + JsonTools.toString(res));
                // error_level 2 is handled here: the message is shown, every pending and committed
                // choice returns to its initial value and loadData reruns, so selectCoupon
                // preselects again from fresh lists. Any other error returns false and is not
                // handled here.
                if (res.error_level == 2) {
                    AlertDialog.showDialog(context, res.message);
                    price = -1;
                    // priceText returns to the base amount held in priceDisplay.
                    priceText.setText(MoneyFormat.fenToYuan(priceDisplay) + " 元");
                    positionId = -2;
                    position_select = -2;
                    couponId = -2;
                    coupon_select = -2;
                    privateCard = true;
                    loadData();

                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Writes a warning-level event tagged RequestNetWork to LogStorePrinter, prefixed with the
     * submit label.
     */
    private void postLog(String content) {
        LogStorePrinter.getInstance().putEvent(
                "提交远程订单：" + content,
                LogConst.warning, "RequestNetWork"
        );
    }

    /**
     * Finishes directly; the title back button routes here too.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Passes the slot, doctor entry and note as extras under the three key constants.
     */
    public static void startActivity(Context context, AppointmentDoctorTimeListBean timeListBean,
                                     AppointmentDoctorListBean listBean, String note) {
        Intent intent = new Intent(context, ReserveActivity4.class);
        intent.putExtra(DOCTOR_TIME_LIST_BEAN, timeListBean);
        intent.putExtra(DOCTOR_LIST_BEAN, listBean);
        intent.putExtra(NOTE, note);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);


    }
}
