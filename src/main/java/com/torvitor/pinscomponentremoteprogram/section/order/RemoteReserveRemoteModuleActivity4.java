/*
 * Drives the order confirmation screen for a remote appointment: it reads the chosen time slot,
 * doctor and note from CurrentDoctorRemoteInfo, shows them with the price, and lets the patient
 * pick a discount before submitting. Without a package id, loading is chained: the private-doctor
 * quota request runs first, the coupon request starts from its onComplete, and selectCoupon then
 * sets the summary text, so its counts include both lists. The coupon popup edits pending fields
 * (price, type, positionId, coupon_select, privateCard), and its confirm button commits them into
 * position_select and couponId. clickSubmit turns the committed choice into a discount_type (100
 * none, 101 private quota, 102 coupon, 103 package) and posts the appointment.
 */
package com.torvitor.pinscomponentremoteprogram.section.order;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.base_common.utils.FormatUtils;
import com.torvitor.base_common.utils.MoneyFormat;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.base_common.utils.glide.ImageUtils;
import com.torvitor.base_common.view.AlertDialog;
import com.torvitor.base_net.network.Ant;
import com.torvitor.base_net.network.Callback;
import com.torvitor.base_net.network.HttpResponse;
import com.torvitor.base_net.network.ParamMap;
import com.torvitor.pinscomponentremoteprogram.base.BaseNewActivity;
import com.torvitor.pinscomponentremoteprogram.network.RemoteApiServe;
import com.torvitor.pinscomponentremoteprogram.network.RemoteRetrofitTools;
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteContext;
import com.torvitor.pinscomponentremoteprogram.section.data.AppointmentDoctorTimeListBean;
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorInfoHolder;
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorRemoteInfo;
import com.torvitor.pinscomponentremoteprogram.section.data.DiscountCardBean;
import com.torvitor.pinscomponentremoteprogram.section.data.GoodsListBean;
import com.torvitor.pinscomponentremoteprogram.section.data.MyPrivateDoctorBean;
import com.torvitor.pinscomponentremoteprogram.section.data.RemotePatientDetail;
import com.torvitor.pinscomponentremoteprogram.section.data.RemoteReserveDoctorBean;
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.RemoteModuleDirectInfoListActivity;
import com.torvitor.pinscomponentremoteprogram.utils.ComponentUtils;
import com.torvitor.pinscomponentremoteprogram.utils.RemoteUtilsKt;
import com.torvitor.pinscomponentremoteprogram.view.recycleView.RecycleViewDivider;
import com.torvitor.pinscomponentremoteprogram.view.recycleView.ViewHolder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//订单确认界面
public class RemoteReserveRemoteModuleActivity4 extends BaseNewActivity {

    private static final String DOCTOR_LIST_BEAN = "AppointmentDoctorListBean";
    private static final String DOCTOR_TIME_LIST_BEAN = "AppointmentDoctorTimeListBean";
    private static final String NOTE = "note";

    /**
     * Appointment time slot read from CurrentDoctorRemoteInfo; supplies the doctor id, slot id and
     * start/end dates that showInfo displays and clickSubmit sends.
     */
    private AppointmentDoctorTimeListBean bean;
    /**
     * Doctor and goods data; its prices go through fenToYuan for display, and its assistant name
     * decides whether the contact section is shown.
     */
    private RemoteReserveDoctorBean listBean;


    /**
     * Rebuilt on every showPopupWindow call; the confirm and cancel buttons and the dismiss
     * listener act on the latest instance.
     */
    private PopupWindow popupWindow;

    ImageView doctorIcon;
    TextView remote;
    TextView remoteTime;
    TextView doctorName;
    TextView position;
    TextView hospitalName;
    TextView priceText;
    TextView mInquiryPriceTv;
    TextView textWord;
    LinearLayout background;
    /**
     * Opens the coupon popup; its listener is attached only in loadCouponData, so with a package
     * id tapping it does nothing.
     */
    View useCard;

    /**
     * Coupon area in the popup, shown when there is at least one coupon (available or not) or a
     * private quota entry; showText is shown otherwise.
     */
    private ConstraintLayout showCoupon;

    private TextView showText;

    /**
     * Private-doctor quota row in the popup; hidden when privateList is empty.
     */
    private ConstraintLayout privateDoctor;

    /**
     * Selected-state marker for the private quota; assigned in showPopupWindow just before
     * adapterCard is attached, so rows that clear it bind only after it is set.
     */
    private TextView selectPrivate;


    //备注信息
    String note;


    List<String> dataList = new ArrayList<>();
    SparseArray<String> urlArray = new SparseArray<>();


    /**
     * Layout resource for this screen, returned to the base activity.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_remote_module_reserve4;
    }

    @Override
    protected void build() {

    }

    /**
     * 当前选择的优惠券状态
     */
    public int price = -1;
    /**
     * Pending adapter pick: index of the tapped coupon within discountlist1, or -2 when the popup
     * opens; it is committed to position_select on confirm only when it is 0 or more.
     */
    public int positionId = -2;
    /**
     * Committed choice read by selectCoupon and clickSubmit: -2 means no discount, -1 the
     * private-doctor quota, and 0 or more an index into discountlist1.
     */
    public int position_select = -2;
    /**
     * Committed coupon id, sent as coupon_id when position_select is 0 or more; copied from
     * coupon_select on confirm.
     */
    public int couponId = -2;
    /**
     * Pending coupon id from the last row tap, reset to -2 when that row is deselected.
     */
    public int coupon_select = -2;

    /**
     * Type of the pending coupon: 1 is shown as a fixed amount to pay, 2 as an amount taken off
     * priceDisplay, as the confirm handler treats them.
     */
    private int type = 0;

    /**
     * Inverted flag: true means the private-doctor quota is not picked, false means it is; binding
     * a selected coupon row sets it back to true.
     */
    private boolean privateCard = true;

    public int couponNumber = 0;



    /**
     * Payable amount before any coupon, in the same units as the bean prices; set by showInfo, 0
     * with a package, and loadData keeps the private quota only when it is above 0.
     */
    public int priceDisplay  = 0;

    ImageView mAssistantImg;
    TextView mAssistantNameTv;
    EditText mPatientTelTv;
    ImageView mTimeImg1;
    TextView mTimeTv1;
    ConstraintLayout radioButton1;
    TextView mTimeTv2;
    ImageView mTimeImg2;
    ConstraintLayout radioButton2;
    TextView mTimeTv3;
    ImageView mTimeImg3;
    ConstraintLayout radioButton3;
    TextView mTimeTv4;
    ImageView mTimeImg4;
    ConstraintLayout radioButton4;
    ConstraintLayout mAssistantSl;
    TextView mSeeInquiryTv;
    TextView submit;

    /**
     * Views are looked up before initView because initView, showInfo and bindAssistant write to
     * them; click() then wires the submit button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        doctorIcon = findViewById(R.id.doctor_icon);
        remote = findViewById(R.id.remote);
        remoteTime = findViewById(R.id.remote_time);
        doctorName = findViewById(R.id.doctor_name);
        position = findViewById(R.id.position);
        hospitalName = findViewById(R.id.hospital_name);
        priceText = findViewById(R.id.price);
        mInquiryPriceTv = findViewById(R.id.mInquiryPriceTv);
        textWord = findViewById(R.id.text_word);
        background = findViewById(R.id.background);
        useCard = findViewById(R.id.use_card);
        mAssistantImg = findViewById(R.id.mAssistantImg);
        mAssistantNameTv = findViewById(R.id.mAssistantNameTv);
        mPatientTelTv = findViewById(R.id.mPatientTelTv);
        mTimeImg1 = findViewById(R.id.mTimeImg1);
        mTimeTv1 = findViewById(R.id.mTimeTv1);
        mTimeTv2 = findViewById(R.id.mTimeTv2);
        radioButton1 = findViewById(R.id.radioButton1);
        mTimeImg2 = findViewById(R.id.mTimeImg2);
        radioButton2 = findViewById(R.id.radioButton2);
        mTimeImg3 = findViewById(R.id.mTimeImg3);
        mTimeTv3 = findViewById(R.id.mTimeTv3);
        radioButton3 = findViewById(R.id.radioButton3);
        mTimeTv4 = findViewById(R.id.mTimeTv4);
        mTimeImg4 = findViewById(R.id.mTimeImg4);
        mSeeInquiryTv = findViewById(R.id.mSeeInquiryTv);
        radioButton4 = findViewById(R.id.radioButton4);
        mAssistantSl = findViewById(R.id.mAssistantSl);
        submit = findViewById(R.id.submit);


        initView();
        click();
    }

    /**
     * Submit goes through clickSubmit, which validates the phone field and then posts; the
     * tracking call runs after it returns.
     */
    private void click() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSubmit();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Created as a field initializer, so it exists before onCreate and is shared by the
     * private-doctor, coupon and submit requests.
     */
    RemoteApiServe apiService = RemoteRetrofitTools.createApi(RemoteApiServe.class);

    /**
     * Reads the booking state once; showInfo calls methods on bean and listBean with no null
     * check, so both must be set before this screen starts.
     */
    private void initView() {
        setTitleTv("订单确认");
        bean = CurrentDoctorRemoteInfo.INSTANCE.getAppointmentTimeList();
        listBean = CurrentDoctorRemoteInfo.INSTANCE.getReserveDoctorBean();
        note = CurrentDoctorRemoteInfo.INSTANCE.getNote();

        // Stores the note in SpTools under FRONREMOTENOTE, alongside the other values this screen
        // reads from SpTools.
        SpTools.saveProp("FRONREMOTENOTE",note);

        // showInfo must run before loadData: it sets priceDisplay, and loadData's private-doctor
        // filter keeps the quota only when priceDisplay is above 0.
        showInfo();
        loadData();

        bindAssistant();
        // The back arrow goes through onBackPressed, which finishes the screen directly.
        setTitleBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Opens RemoteModuleFormPreviewFragment via ComponentUtils.openFragmentOnLogin with
        // ISFRONREMOTE set true in its bundle.
        mSeeInquiryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("ISFRONREMOTE",true);
                ComponentUtils.openFragmentOnLogin(context, bundle, RemoteModuleFormPreviewFragment.class);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });



    }

    /**
     * Persists timeSelectIndex and marks exactly one of the four slot images as activated. The
     * default branch handles 0 and any value outside 1 to 3, so a stored 7 or -1 shows the first
     * option; clickSubmit's switch maps such values the same way.
     */
    private void updateTimeSelectIndex() {
        //保存当前的时段选项
        SpTools.saveProp("timeSelectIndex",timeSelectIndex);

        switch (timeSelectIndex) {
            default:
                // performClick goes to the image, not to its ConstraintLayout row, so the row
                // listeners that call this method are not re-entered.
                mTimeImg1.performClick();
                mTimeImg1.setActivated(true);
                mTimeImg2.setActivated(false);
                mTimeImg3.setActivated(false);
                mTimeImg4.setActivated(false);
                break;
            case 1:
                mTimeImg2.performClick();
                mTimeImg2.setActivated(true);
                mTimeImg1.setActivated(false);
                mTimeImg3.setActivated(false);
                mTimeImg4.setActivated(false);
                break;
            case 2:
                mTimeImg3.performClick();
                mTimeImg3.setActivated(true);
                mTimeImg1.setActivated(false);
                mTimeImg2.setActivated(false);
                mTimeImg4.setActivated(false);
                break;
            case 3:
                mTimeImg4.performClick();
                mTimeImg4.setActivated(true);
                mTimeImg1.setActivated(false);
                mTimeImg2.setActivated(false);
                mTimeImg3.setActivated(false);
                break;
        }
    }

    /**
     * Reminder slot 0 to 3, restored from SpTools in bindAssistant and turned into reminder_time
     * text in clickSubmit.
     */
    public int timeSelectIndex = 0;

    //绑定医生助理
    private void bindAssistant() {
        // The index is restored and applied before the early return, so the saved slot is kept
        // even while the assistant section stays hidden.
        timeSelectIndex = SpTools.getInt("timeSelectIndex");
        updateTimeSelectIndex();

        // With no assistant name the section is hidden; clickSubmit then skips the phone checks
        // and sends the stored patient phone instead of the field value.
        if (null == listBean || TextUtils.isEmpty(listBean.getAssistant_name())) {
            mAssistantSl.setVisibility(View.GONE);
            return;
        }
        mAssistantSl.setVisibility(View.VISIBLE);
        ImageUtils.displayRound8(mAssistantImg, listBean.getAssistant_face_url(), R.drawable.icon_default_doctor);
        mAssistantNameTv.setText(listBean.getAssistant_name());
        mTimeTv1.setText("任何时间");
        // Html.fromHtml colours only the time range grey, leaving the slot name in the default
        // text colour.
        mTimeTv2.setText(Html.fromHtml("上午<font color = '#919499'> (8:00 ~ 11:00)</font>"));
        mTimeTv3.setText(Html.fromHtml("下午<font color = '#919499'> (14:00 ~ 18:00)</font>"));
        mTimeTv4.setText(Html.fromHtml("晚上<font color = '#919499'> (18:00 ~ 21:00)</font>"));
        // Each row sets its own index and calls updateTimeSelectIndex, which saves it and moves
        // the activated state.
        radioButton1.setOnClickListener((v) -> {
            timeSelectIndex = 0;
            updateTimeSelectIndex();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        radioButton2.setOnClickListener((v) -> {
            timeSelectIndex = 1;
            updateTimeSelectIndex();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        radioButton3.setOnClickListener((v) -> {
            timeSelectIndex = 2;
            updateTimeSelectIndex();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        radioButton4.setOnClickListener((v) -> {
            timeSelectIndex = 3;
            updateTimeSelectIndex();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Prefills the phone field from the shared patient detail when it holds a non-empty
        // number; otherwise the field stays empty and clickSubmit asks for it.
        RemotePatientDetail patient = RemoteContext.Companion.getShare().getRemotePatientDetail();
        if (null != patient.getPatient_tel() && !patient.getPatient_tel().isEmpty()) {
            mPatientTelTv.setText(patient.getPatient_tel());
        }


    }


    /**
     * Fills the header and sets priceDisplay. The time text is start and end formatted as HH:mm
     * joined by a dash, e.g. 09:00-09:30, placed after the formatted start date.
     */
    private void showInfo() {
        remote.setText(listBean.getGoods_name());
        String time = String.format("%s-%s", DateFormatUtils.format(bean.getStartDate(), "HH:mm"),
                DateFormatUtils.format(bean.getEndDate(), "HH:mm"));
        remoteTime.setText("预约时间：" + DateFormatUtils.formatDate(bean.getStartDate()) + " " + time);
        ImageUtils.displayRound(doctorIcon, listBean.getFace_url(), R.drawable.icon_default_doctor);
        doctorName.setText(listBean.getDoctor_name());
        position.setText(listBean.getPosition() + " " + listBean.getOffice());
        hospitalName.setText(listBean.getHospital_name());

        //套餐查询
        Integer packageId = CurrentDoctorInfoHolder.INSTANCE.getPackageId();
        // With a package id the payable amount shows 0.00 and priceDisplay is 0, while the inquiry
        // price line still shows the discount price.
        if (null != packageId) {
            priceDisplay = 0;
            priceText.setText("0.00 元");
            mInquiryPriceTv.setText(MoneyFormat.fenToYuan(listBean.getDiscount_price()) + " 元");

        } else {
            // show_discount 0 uses the original price and 1 the discount price; any other value
            // leaves both price texts unset and priceDisplay at 0.
            if (listBean.getShow_discount() == 0) {
                priceText.setText(MoneyFormat.fenToYuan(listBean.getOriginal_price()) + " 元");
                mInquiryPriceTv.setText(MoneyFormat.fenToYuan(listBean.getOriginal_price()) + " 元");
                priceDisplay = listBean.getOriginal_price();

            } else if (listBean.getShow_discount() == 1) {
                priceText.setText(MoneyFormat.fenToYuan(listBean.getDiscount_price()) + " 元");
                mInquiryPriceTv.setText(MoneyFormat.fenToYuan(listBean.getDiscount_price()) + " 元");
                priceDisplay = listBean.getDiscount_price();

            }
        }
    }

    /**
     * With a package id no request is made: coupons are reported as none and the coupon popup
     * listener is never attached. Otherwise it fetches the private-doctor quota with order_type
     * 502 and then the coupon list. It is also called again after an error_level 2 submit error.
     */
    private void loadData() {

        //套餐查询
        Integer packageId = CurrentDoctorInfoHolder.INSTANCE.getPackageId();
        if (null != packageId) {
            textWord.setText("无可用优惠券");
            priceText.setText("0.00元");
        } else {
            ParamMap paramMap = new ParamMap()
                    .addParam("order_type", 502)
                    .addParam("patient_id", RemoteUtilsKt.getUserId())
                    .addParam("doctor_id", bean.getDoctorId())
                    .addParam("doctor_id", bean.getDoctorId());
            getAnt();
            Ant.fly(context, apiService.getMyPrivateDoctor(paramMap), new Callback<List<MyPrivateDoctorBean>>() {
                @Override
                public void onSuccess(List<MyPrivateDoctorBean> data) {
                    // Cleared first because loadData can run again after a rejected submit.
                    privateList.clear();
                    if (null != data && !data.isEmpty()) {
                        MyPrivateDoctorBean bean = data.get(0);
                        if (null != bean) {
                            // Only the first entry is checked; when it has videos left and
                            // priceDisplay is above 0 the whole response is kept, and
                            // privateList.size() then feeds the "张可用" counts.
                            if (bean.getVideo_count() > 0 && priceDisplay > 0) {
                                privateList.addAll(data);
                            }

                        }
                    }
                }

                @Override
                public void onComplete() {
                    // Starting the coupon request here keeps privateList filled before
                    // selectCoupon counts it.
                    loadCouponData();
                }
            });
        }


    }

    List<MyPrivateDoctorBean> privateList = new ArrayList<>();
    DiscountCardBean discountCardBean = new DiscountCardBean();
    List<DiscountCardBean> discountlist = new ArrayList<>();
    List<DiscountCardBean> discountlist1 = new ArrayList<>();

    /**
     * Requests coupons for one goods line of quantity 1, priced by the same rule as showInfo
     * except that an unknown show_discount falls back to the original price instead of 0. Example:
     * show_discount 1 with a discount price of 3000 sends price 3000 and a single GoodsListBean
     * carrying 3000.
     */
    private void loadCouponData() {

        int originalPrice = 0;
        if (listBean.getShow_discount() == 0) {
            originalPrice = listBean.getOriginal_price();
        } else if (listBean.getShow_discount() == 1) {
            originalPrice = listBean.getDiscount_price();
        } else {
            originalPrice = listBean.getOriginal_price();
        }

        GoodsListBean goodsListBean = new GoodsListBean(listBean.getBase_goods_id(), 1, originalPrice);
        List<GoodsListBean> goodsList = new ArrayList<>();
        goodsList.add(goodsListBean);

        ParamMap paramMap = new ParamMap();
        paramMap.addParam("patient_id", RemoteUtilsKt.getUserId());
        paramMap.addParam("status", 0);
        paramMap.addParam("doctor_id", listBean.getDoctor_id());
        paramMap.addParam("module", 3);
        paramMap.addParam("goods_list", goodsList);
        paramMap.addParam("price", originalPrice);
        paramMap.addParam("target_id", listBean.getDoctor_id());

        getAnt();
        Ant.fly(context, apiService.getCouponList(paramMap), new Callback<List<DiscountCardBean>>() {
            @Override
            public void onSuccess(List<DiscountCardBean> data) {
                // discountlist holds every returned coupon for the popup rows; discountlist1 holds
                // only available ones and is what position_select and positionId index. Both lists
                // hold the same objects, so a select flag set through one is seen through the
                // other.
                discountlist.clear();
                discountlist1.clear();
                discountlist.addAll(data);
                adapterCard.notifyDataSetChanged();
                for (int i = 0; i < data.size(); i++) {
                    DiscountCardBean discount = data.get(i);
                    if (discount.isAvailable()) {
                        discountlist1.add(discount);
                    }
                }
            }

            @Override
            public void onComplete() {
                // selectCoupon runs here to refresh the summary text from the new lists.
                selectCoupon();
            }
        });

        // Opening the popup re-marks the committed coupon: the item at position_select in
        // discountlist1 is selected and price and type are reloaded from it, so the popup shows
        // the last confirmed choice. positionId is reset to -2, so confirming without a new tap
        // leaves position_select unchanged.
        useCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positionId = -2;
                price = -1;
                for (int i = 0; i < discountlist1.size(); i++) {
                    DiscountCardBean item = discountlist1.get(i);
                    if (i == position_select) {
                        item.select = true;
                        price = item.getSpecial_price();
                        type = item.getType();
                    } else {
                        item.select = false;
                    }
                }

                //处理私人优惠券问题
                if (position_select == -1) {
                    privateCard = false;
                } else {
                    privateCard = true;
                }
                showPopupWindow();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


    }


    /**
     * Sets the summary text from the committed choice: -2 shows the count of available coupons
     * plus private quota entries, -1 the private-quota label, and an index that coupon's saving.
     * Example: 2 available coupons and 1 private entry give "3张可用".
     */
    private void selectCoupon() {
        if (position_select == -2) {
            if (discountlist1.isEmpty() && privateList.isEmpty()) {
                textWord.setText("无可用优惠券");
            } else if (privateList.isEmpty()) {
                textWord.setText(String.valueOf(discountlist1.size()) + "张可用");
            } else if (discountlist1.isEmpty()) {
                textWord.setText(String.valueOf(privateList.size()) + "张可用");
            } else {
                int count = discountlist1.size() + privateList.size();
                textWord.setText(String.valueOf(count) + "张可用");
            }

        } else if (position_select == -1) {
            textWord.setText("使用私人医生次数");

        } else {
            for (int i = 0; i < discountlist1.size(); i++) {
                DiscountCardBean item = discountlist1.get(i);
                if (i == position_select) {
                    String price = String.valueOf(MoneyFormat.fenToYuan(item.getSpecial_price()));
                    int p = item.getSpecial_price();
                    // For whole amounts the last three characters of the yuan text are cut, so a
                    // text such as 15.00 becomes 15; other amounts go through
                    // getMoneyFormatTwoSymbol.
                    String yuanP = item.getSpecial_price() % 100 == 0 ? price.substring(0, price.length() - 3) : FormatUtils.getMoneyFormatTwoSymbol(p);
                    if (item.getType() == 1) {
                        textWord.setText("只需付 " + yuanP + " 元");
                    } else if (item.getType() == 2) {
                        textWord.setText("-" + MoneyFormat.fenToYuan(item.getSpecial_price()) + " 元");
                    }
                }
            }


        }

    }


    /**
     * Lists every coupon in discountlist, greying out unavailable ones and giving them no click
     * listener; each DiscountCardBean's select flag drives the checked state. It is attached to a
     * RecyclerView only inside showPopupWindow.
     */
    RecyclerView.Adapter<ViewHolder> adapterCard = new RecyclerView.Adapter<ViewHolder>() {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(context).inflate(R.layout.item_discount_card, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            DiscountCardBean discount = discountlist.get(position);
            TextView selectOnclickView = holder.get(R.id.select_card);
            TextView numberView = holder.get(R.id.number);
            TextView timeWord = holder.get(R.id.text_view);
            TextView priceUnit = holder.get(R.id.price_unit);
            //优惠券副标题
            TextView doctorSelect = holder.get(R.id.doctor_select);
            //自定义文字
            TextView priceView = holder.get(R.id.price);
            ImageView noUse = holder.get(R.id.coupon_no_use);
            TextView time = holder.get(R.id.time);
            TextView inquiry = holder.get(R.id.inquiry);

            RelativeLayout rl = holder.get(R.id.mDetailRv);
            TextView mContentTv = holder.get(R.id.mContentTv);
            ImageView arrow = holder.get(R.id.arrow);

            //优惠券副标题
            doctorSelect.setText(discount.subtitle);


            inquiry.setText(discount.getName());

            //优惠描述
            mContentTv.setText(discount.getDescription());

            String priceLocal = String.valueOf(MoneyFormat.fenToYuan(discount.getSpecial_price()));
            int p = discount.getSpecial_price();
            // Same whole-amount trimming as in selectCoupon, e.g. a special price of 2000 is shown
            // as 20.
            String yuanP = (p % 100) == 0 ? priceLocal.substring(0, priceLocal.length() - 3) : FormatUtils.getMoneyFormatTwoSymbol(p);

            if (discount.getSpecial_price() % 100 == 0) {
                numberView.setText(yuanP);
            } else {
                numberView.setText(FormatUtils.getMoneyFormatTwoSymbol(discount.getSpecial_price()));
            }

            // Type 1 reads as "pay only" with a limit the order must stay within; type 2 as
            // "minus" with a threshold it must reach; a limit of 0 means no threshold for either
            // type.
            if (discount.getType() == 1) {
                int originPrice = discount.getCond_limit_price();
                MoneyFormat.fenToYuan(originPrice);
                timeWord.setText("只需付");
                if(discount.getCond_limit_price() == 0){
                    priceView.setText("无门槛使用");
                }else{
                    priceView.setText(FormatUtils.getMoneyFormatTwoSymbol(discount.getCond_limit_price())+"元内可用");
                }
            } else if (discount.getType() == 2) {
                timeWord.setText("减");
                if(discount.getCond_limit_price() == 0){
                    priceView.setText("无门槛使用");
                }else{
                    int originPrice = discount.getCond_limit_price();
                    MoneyFormat.fenToYuan(originPrice);
                    priceView.setText("满"+FormatUtils.getMoneyFormatTwoSymbol(discount.getCond_limit_price())+"元可用");
                }

            }
            // When start and end format to the same day, a single date with "当天有效" replaces the
            // range.
            if (DateFormatUtils.formatDateDot(discount.getCond_start_date()).equals(DateFormatUtils.formatDateDot(discount.getCond_end_date()))) {
                if (discount.getType() == 1) {
                    time.setText(DateFormatUtils.formatDateDot(discount.getCond_start_date()) + "当天有效");
                } else if (discount.getType() == 2) {
                    time.setText(DateFormatUtils.formatDateDot(discount.getCond_start_date()) + "当天有效");
                }

            } else {
                time.setText(DateFormatUtils.formatDateDot(discount.getCond_start_date()) + "~" + DateFormatUtils.formatDateDot(discount.getCond_end_date()));
            }

            // Tapping the detail area toggles the description and swaps the arrow icon between up
            // and down.
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mContentTv.getVisibility() == View.VISIBLE) {
                        mContentTv.setVisibility(View.GONE);
                        arrow.setImageResource(R.mipmap.icon_arrow_down2);
                    } else {
                        mContentTv.setVisibility(View.VISIBLE);
                        arrow.setImageResource(R.mipmap.icon_arrow_up2);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });

            // Available coupons show the select marker and highlight colours; unavailable ones
            // show the not-usable icon instead.
            if (discount.isAvailable()) {
                RemoteUtilsKt.show(selectOnclickView);
                RemoteUtilsKt.hide(noUse);
                timeWord.setTextColor(getResources().getColor(R.color.C_FF8201));
                numberView.setTextColor(getResources().getColor(R.color.C_FF8201));
                priceUnit.setTextColor(getResources().getColor(R.color.C_FF8201));
                inquiry.setTextColor(getResources().getColor(R.color.black_292f38));
                priceView.setTextColor(getResources().getColor(R.color.C_FF8201));
                doctorSelect.setTextColor(Color.parseColor("#626366"));
            } else {
                timeWord.setTextColor(getResources().getColor(R.color.gray_919499));
                numberView.setTextColor(getResources().getColor(R.color.gray_919499));
                priceUnit.setTextColor(getResources().getColor(R.color.gray_919499));
                inquiry.setTextColor(getResources().getColor(R.color.gray_919499));
                priceView.setTextColor(getResources().getColor(R.color.gray_919499));
                RemoteUtilsKt.hide(selectOnclickView);
                RemoteUtilsKt.show(noUse);
                doctorSelect.setTextColor(Color.parseColor("#939599"));

            }
            //设置点击状态

            if (discount.select) {
                // A selected coupon clears the private marker and sets privateCard true, so
                // picking a coupon drops a pending private-quota choice.
                selectOnclickView.setSelected(true);
                selectPrivate.setSelected(false);
                privateCard = true;
            } else {
                selectOnclickView.setSelected(false);
            }
            // Cleared first because holders are reused: an unavailable row must not keep a
            // listener left from an available coupon bound earlier.
            holder.itemView.setOnClickListener(null);
            if (discount.isAvailable()) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps give single selection: all other rows are cleared, then the tapped
                        // one toggles. Selecting stores type, coupon_select, price and positionId
                        // as pending values; deselecting resets price to -1 and coupon_select to
                        // -2.
                        for (int i = 0; i < discountlist.size(); i++) {
                            if (i != position) {
                                discountlist.get(i).select = false;
                            }
                        }
                        //点击事件
                        if (discount.select) {
                            discount.select = false;
                            price = -1;
                            coupon_select = -2;
                        } else {
                            discount.select = true;
                            type = discount.getType();
                            coupon_select = discount.getId();
                            price = discount.getSpecial_price();
                            // positionId is the index in discountlist1, the available coupons.
                            positionId = discountlist1.indexOf(discount);
                        }
                        notifyDataSetChanged();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }


        }

        // Row count covers all coupons, available or not.
        @Override
        public int getItemCount() {
            return discountlist.size();
        }

    };


    /**
     * Dims the page, shows the coupon list in a bottom popup and commits the pending choice on
     * confirm. A new PopupWindow is created on each call, full width and 1500 pixels high.
     */
    private void showPopupWindow() {

        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(context).inflate(R.layout.activity_remote_form_detail, null);


        // The overlay and translucent bars set here are undone by the dismiss listener, which runs
        // whenever the popup is dismissed.
        RemoteUtilsKt.show(background);
        setStatusBarBgColor(R.color.C_40000000);
        setToolbarBackground(R.color.C_40000000);
        setTitleLeftBackground(R.color.C_transparent, 0);

        View layout = LayoutInflater.from(context).inflate(R.layout.popup_window_discount_card, null);

        RecyclerView recyclerView = layout.findViewById(R.id.recycler_view_card);
        TextView cancel = layout.findViewById(R.id.cancel_btn);
        Button button = layout.findViewById(R.id.button);
        selectPrivate = layout.findViewById(R.id.select_private);
        privateDoctor = layout.findViewById(R.id.private_doctor);
        showText = layout.findViewById(R.id.show_text);
        showCoupon = layout.findViewById(R.id.show_coupon);
        TextView inquiry = layout.findViewById(R.id.inquiry_video);
        TextView freeCount = layout.findViewById(R.id.free_count);
        TextView doctorPrivateSelect = layout.findViewById(R.id.doctor_private_select);


        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new RecycleViewDivider(context, 0, R.color.C_ffffff));
        // Attaching adapterCard here is what makes its rows bind; selectPrivate has just been
        // assigned for them.
        recyclerView.setAdapter(adapterCard);

        popupWindow = new PopupWindow(layout);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        // 设置弹窗的高度
        popupWindow.setHeight(1500);
        // 设置弹窗的布局界面
        popupWindow.setContentView(layout);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);

        // The private row uses only the first entry's doctor name and remaining count, e.g. a
        // count of 3 reads "还剩3次".
        if (privateList.isEmpty()) {
            RemoteUtilsKt.hide(privateDoctor);
        } else {
            MyPrivateDoctorBean bean = privateList.get(0);
            RemoteUtilsKt.show(privateDoctor);
            doctorPrivateSelect.setText("指定" + bean.getDoctor_name() + "医生可用");
            inquiry.setText("远程程控");
            freeCount.setText("还剩"+String.valueOf(bean.getVideo_count()) + "次");

           // The private marker starts selected only when the quota is the committed choice
           // (position_select -1), which also makes the useCard handler set privateCard false.
           if(!privateCard && position_select == -1){
               selectPrivate.setSelected(true);
           }else{
               selectPrivate.setSelected(false);
           }


        }

        // Toggles the private quota as the pending choice: picking sets price 0 and privateCard
        // false, unpicking sets privateCard true and price -1; either way every coupon selection
        // is cleared.
        privateDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(privateCard){
                    selectPrivate.setSelected(true);
                    price = 0;
                    privateCard = false;
                }else{
                    selectPrivate.setSelected(false);
                    privateCard = true;
                    price = -1;
                }

                for (int i = 0; i < discountlist.size(); i++) {
                   DiscountCardBean item = discountlist.get(i);
                    item.select = false;
                    adapterCard.notifyDataSetChanged();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });


        // The empty text checks discountlist, so a list holding only unavailable coupons still
        // shows the coupon area.
        if (discountlist.isEmpty() && privateList.isEmpty()) {
            RemoteUtilsKt.show(showText);
            RemoteUtilsKt.hide(showCoupon);
        } else {
            RemoteUtilsKt.show(showCoupon);
            RemoteUtilsKt.hide(showText);
        }


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Confirm commits the pending choice. privateCard false wins and sets position_select to
        // -1 with 0.00 shown; price -1 means no coupon and resets position_select to -2 with the
        // full price; otherwise the coupon saving is shown.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //处理私人优惠券
                if(!privateCard){
                    textWord.setText("使用私人医生次数");
                    textWord.setTextColor(getResources().getColor(R.color.C_FD823E));
                    position_select = -1;
                    priceText.setText("0.00元");
                    //不选择优惠券
                }else if (price == -1) {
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
                    // The no-coupon path shows the full priceDisplay again.
                    priceText.setText(MoneyFormat.fenToYuan(priceDisplay) + " 元");
                    popupWindow.dismiss();
                    position_select = -2;
                } else {
                    //选择优惠券
                    String priceL = String.valueOf(MoneyFormat.fenToYuan(price));
                    String yuanP = price % 100 == 0 ? priceL.substring(0, priceL.length() - 3) : FormatUtils.getMoneyFormatTwoSymbol(price);
                    // Type 1 shows the coupon amount as the price to pay; type 2 subtracts it from
                    // priceDisplay and stops at zero. Example: priceDisplay 5000 and price 1500
                    // shows fenToYuan(3500), while price 6000 shows 0.00元.
                    if (type == 1) {
                        textWord.setText("只需付 " + yuanP + " 元");
                        priceText.setText(yuanP + " 元");
                    } else if (type == 2) {
                        textWord.setText("-" + MoneyFormat.fenToYuan(price) + "元");
                        if (priceDisplay > price) {
                            priceText.setText(MoneyFormat.fenToYuan(priceDisplay - price));
                        } else {
                            priceText.setText("0.00元");
                        }
                    }
                    textWord.setTextColor(getResources().getColor(R.color.C_FD823E));
                    // positionId is -2 when the coupon was re-marked by the useCard handler rather
                    // than tapped, so the committed index and id stay as they were.
                    if (positionId >= 0) {
                        position_select = positionId;
                        couponId = coupon_select;
                    }
                }

                popupWindow.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });

        // Undoes the dimming applied at the top of this method.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                RemoteUtilsKt.hide(background);
                setStatusBarBgColor(R.color.C_transparent);
                setToolbarBackground(R.color.C_transparent);
                setTitleLeftBackground(0, R.drawable.selector_click_white_lightgray);
            }
        });

    }

    /**
     * Back closes the screen with finish.
     */
    @Override
    public void onBackPressed() {
        finish();
    }




    /**
     * Validates contact data when the assistant section is visible, builds the appointment params
     * and posts them; on success it opens the order detail and closes this and the earlier booking
     * screens.
     */
    public void clickSubmit() {

        // Only an empty field or one shorter than 11 characters is rejected; the content itself is
        // not checked.
        if (mAssistantSl.getVisibility() == View.VISIBLE) {
            if (mPatientTelTv.getText().toString().isEmpty()) {
                showAlert("请填写您的联系方式，方便医生助理联系您");
                return;
            }
            if (mPatientTelTv.getText().toString().length() < 11) {
                showAlert("请正确填写您的联系方式");
                return;
            }

        }

        // Pregnancy and allergy are stored as 0, 1 or 2: 1 sends false, 2 sends true, and any
        // other value sends null.
        int pregnancyState = SpTools.getInt("pregnancy",0);
        int allergyState = SpTools.getInt("allergy",0);

        Boolean pregnancy = null;
        if(pregnancyState == 1){
            pregnancy = false;
        }else if(pregnancyState == 2){
            pregnancy = true;
        }

        Boolean allergy = null;
        String allergy_source = "";
        if(allergyState == 1){
            allergy = false;
        }else if(allergyState == 2){
            allergy = true;
            allergy_source = SpTools.getString("allergy_source","");
        }



        // The appointment is sent both as the start Date and as an HH:mm-HH:mm text built like the
        // one in showInfo.
        Date startDate = bean.getStartDate();
        ParamMap paramMap = new ParamMap()
                .addParam("medicines", SpTools.getString("medicines",""))
                .addParam("pregnancy", pregnancy);
        // allergy_source is added only when allergy is true; allergy itself is always added,
        // possibly as null.
        if(Boolean.TRUE.equals(allergy)){
            paramMap.addParam("allergy_source", allergy_source);
        }
        paramMap.addParam("allergy", allergy);
        paramMap.addParam("patient_id", RemoteUtilsKt.getUserId())
                .addParam("doctor_id", bean.getDoctorId())
                .addParam("appointment_date",startDate)
                .addParam("appointment_time",String.format("%s-%s",
                        DateFormatUtils.format(bean.getStartDate(), "HH:mm"),
                        DateFormatUtils.format(bean.getEndDate(), "HH:mm")))
                .addParam("content", note)
                .addParam("timeset_id", bean.getId())
                .addParam("goods_id", listBean.getBase_goods_id());

        String select = "";

        // Maps the slot index to the same label text shown on the rows; values outside 1 to 3 fall
        // to "任何时间".
        switch (timeSelectIndex) {
            default:
                select = "任何时间";
                break;
            case 1:
                select = "上午 (8:00 ~ 11:00)";
                break;
            case 2:
                select = "下午 (14:00 ~ 18:00)";
                break;
            case 3:
                select = "晚上 (18:00 ~ 21:00)";
                break;
        }

        // With the assistant section visible the typed phone and reminder slot are sent; otherwise
        // only a stored patient phone, if any, and no reminder_time.
        if (mAssistantSl.getVisibility() == View.VISIBLE) {
            paramMap.addParam("patient_tel", mPatientTelTv.getText().toString());
            paramMap.addParam("reminder_time", select);
        } else {
            RemotePatientDetail data = RemoteContext.Companion.getShare().getRemotePatientDetail();
            if (null != data.getPatient_tel() && !data.getPatient_tel().isEmpty()) {
                paramMap.addParam("patient_tel", data.getPatient_tel());
            }
        }


        //套餐查询
        Integer packageId = CurrentDoctorInfoHolder.INSTANCE.getPackageId();
        // A package id takes precedence over any coupon choice and is sent as coupon_id with
        // discount_type 103; otherwise position_select chooses 101, 100, or 102 with couponId.
        if (null != packageId) {
            paramMap.addParam("discount_type", 103);
            paramMap.addParam("coupon_id", CurrentDoctorInfoHolder.INSTANCE.getPackageId());
        } else {
            if (position_select == -1) {
                paramMap.addParam("discount_type", 101);
                //使用私人优惠券
            } else if (position_select == -2) {
                paramMap.addParam("discount_type", 100);
                //不选择优惠券
            } else {
                paramMap.addParam("discount_type", 102);
                paramMap.addParam("coupon_id", couponId);
                //使用优惠券
            }
        }


        getAnt().run(apiService.submitAppointment(paramMap), new Callback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                // A null id leaves the screen open with nothing changed.
                if (null == data) return;

                // The new appointment id is stored on the shared patient detail before the detail
                // screen opens.
                RemoteContext.Companion.getShare().getRemotePatientDetail().setAppointment_id(data);
                RemoteModuleOrderDetailActivity.startActivity(context, data);

                //结束RemoteModuleDirectInfoListActivity
                RemoteModuleDirectInfoListActivity.Companion.finishActivity();

                RemoteReserveRemoteModuleActivity3.finishActivity();

                RemoteReserveRemoteModuleActivity2.finishActivity();
                finish();

            }

            @Override
            public boolean onAppError(HttpResponse<Integer> response) {
                // For error_level 2 the message is shown, every selection field returns to its
                // "none" value, the full price is shown again and loadData refetches both lists;
                // true is returned only in this case.
                if (response.error_level == 2) {
                    AlertDialog.showDialog(context, response.message);
                    price = -1;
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


}
