/*
 * Shows a read-only preview of a video-inquiry form, lets the patient pick one discount, then
 * either moves on to the next step or submits the inquiry. On build it restores any saved discount
 * choice and then runs three steps in a chain: the private-doctor request, the coupon request, and
 * selectCoupon, which sets the discount label in textWord. Tapping userCard opens a popup that
 * lists every coupon through adapterCard, plus an optional private-doctor row. The popup's confirm
 * button commits the pending choice into position_select and couponId, and clickButton later turns
 * position_select into the discount sent to the server. Patient data is reloaded on every resume
 * and shown by showUserInfo and its setters, with record photos in a second adapter.
 */
package com.torvitor.gardaza.component.videoInquiry.submit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.netease.nim.uikit.business.session.viewholder.WaterMarkView;
import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.base_common.utils.MoneyFormat;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.base_oss.oss.PinsOssManager;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.network.Callback;
import com.torvitor.network.HttpResponse;
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorInfoHolder;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportFragment;
import com.torvitor.gardaza.component.common.PictureActivity;
import com.torvitor.gardaza.component.inquiry.model.DiscountCardBean;
import com.torvitor.gardaza.component.inquiry.order.InquiryOrderDetailActivity;
import com.torvitor.gardaza.component.myDoctor.DoctorInfoNewActivity;
import com.torvitor.gardaza.component.myDoctor.business.MyPrivateDoctorBean;
import com.torvitor.gardaza.component.person.patient.PatientInfoActivity;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.ChickenRibsUtils;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.FormatUtils;
import com.torvitor.gardaza.utils.ImageUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.torvitor.support.listerner.ResultCallback;
import com.torvitor.utils.JsonTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.apache.commons.lang3.StringUtils;

/**
 * 问诊信息预览
 */
public class VideoFormPreviewFragment extends BaseSupportFragment {

    public static int id = -2;

    @BindView(R.id.name_label)
    TextView nameLabel;
    @BindView(R.id.name_text)
    TextView nameText;
    @BindView(R.id.sex_label)
    TextView sexLabel;
    @BindView(R.id.sex_text)
    TextView sexText;
    @BindView(R.id.age_text)
    TextView ageText;
    @BindView(R.id.disease_info)
    TextView diseaseInfo;
    @BindView(R.id.inquiry_info)
    TextView inquiryInfo;
    @BindView(R.id.disease_history)
    TextView diseaseHistory;
    @BindView(R.id.medicine_history)
    TextView medicineHistory;
    @BindView(R.id.inquiry_medicines)
    TextView inquiryMedicines;
    @BindView(R.id.inquiry_content)
    TextView inquiryContent;
    @BindView(R.id.ask_content)
    TextView askText;
    @BindView(R.id.btn_next)
    Button button;
    @BindView(R.id.text_word)
    TextView textWord;
    @BindView(R.id.text_view)
    TextView textView;
    @BindView(R.id.user_card)
    LinearLayout userCard;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    /**
     * Set in the onResume callback; showUserInfo and every set* method below read it.
     */
    PatientDetail detail;
    @BindView(R.id.background)
    WaterMarkView background;
    /**
     * Paths of record photos for the grid, and the signed url cached per grid position for the
     * full-screen viewer.
     */
    List<String> dataList = new ArrayList<>();
    SparseArray<String> urlArray = new SparseArray<>();
    /**
     * True while the private-doctor row is not chosen, false once it is. It goes back to true
     * whenever a coupon row is bound as selected.
     */
    boolean privateCard = true;
    /**
     * Amount of the pending choice: -1 for no choice, 0 when the private-doctor row is chosen,
     * otherwise the tapped coupon's special price. The confirm button uses -1 to tell "nothing
     * picked" apart from a coupon.
     */
    public int price = -1;
    /**
     * Index in discountlist1 of the coupon tapped in the popup, or -2 when none is tapped. It is
     * copied into position_select only when the popup is confirmed with a value of 0 or more.
     */
    public int positionId = -2;
    /**
     * Committed choice: -2 for none, -1 for the private-doctor count, 0 or more for an index into
     * discountlist1. It is saved to local data on back and before the next fragment, restored in
     * build, and mapped to discount_type in clickButton.
     */
    public int position_select = -2;
    /**
     * Committed coupon id, sent as coupon_id when position_select is 0 or more. coupon_select
     * holds the id of a coupon that was tapped but not yet confirmed.
     */
    public int couponId = -2;
    public int coupon_select = -2;
    public int couponNumber = 0;
    /**
     * Type of the tapped coupon, read by the confirm button: 1 gives the "只需付 x 元" label, 2 gives
     * the "-x 元" label.
     */
    private int type = 0;
    Calendar nowTime = Calendar.getInstance();

    PopupWindow popupWindow;
    /**
     * Views of the popup currently open, reassigned on every showPopupWindow call; the card
     * adapter and the confirm logic write to them.
     */
    private TextView selectPrivate, showText;
    private ConstraintLayout privateDoctor, showCoupon;
    /**
     * Filled only when the first entry has video count left and priceDisplay is above zero; an
     * empty list hides the private-doctor row.
     */
    List<MyPrivateDoctorBean> privateList = new ArrayList<>();
    /**
     * discountlist holds every coupon returned and backs adapterCard. discountlist1 holds only the
     * available coupons and is the list that position_select and positionId index. Both hold the
     * same bean objects, so a select flag set through one list shows in the other.
     */
    List<DiscountCardBean> discountlist = new ArrayList<>();
    List<DiscountCardBean> discountlist1 = new ArrayList<>();
    int doctorId;


    /**
     * Binds one coupon card in the popup. Labels come from target_type, cond_module, type and
     * cond_limit_price. Only available cards get a click handler, and a tap toggles a single
     * pending selection.
     */
    RecyclerView.Adapter<ViewHolder> adapterCard = new RecyclerView.Adapter<ViewHolder>() {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_discount_card, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            final DiscountCardBean bean = discountlist.get(position);
            TextView selectCard = holder.get(R.id.select_card);
            TextView number = holder.get(R.id.number);
            TextView typeText = holder.get(R.id.text_view);
            TextView priceUnit = holder.get(R.id.price_unit);
            TextView doctorSelect = holder.get(R.id.doctor_select);
            TextView priceText = holder.get(R.id.price);
            ImageView couponNoUse = holder.get(R.id.coupon_no_use);
            TextView timeText = holder.get(R.id.time);
            TextView moduleText = holder.get(R.id.module);
            // With target_type 0 the label depends on cond_module. With 1 the doctor is named only
            // when a name exists and target_id has no ASCII or full-width comma, so a list of
            // several ids falls back to the generic label.
            if (bean.getTarget_type() == 0) {
                if (bean.getCond_module() == 0) {
                    doctorSelect.setText("任意订单可用");
                } else {
                    doctorSelect.setText("任意医生可用");
                }

            } else if (bean.getTarget_type() == 1) {
                if (bean.getDoctor_name() == null || bean.getTarget_id().contains(",") || bean.getTarget_id().contains("，")) {
                    doctorSelect.setText("指定医生可用");
                } else {
                    doctorSelect.setText(bean.getDoctor_name() + "医生可用");
                }

            } else if (bean.getTarget_type() == 2) {
                doctorSelect.setText("指定医生可用");

            }
            // When the amount is a multiple of 100 the last three characters of the fenToYuan
            // string are cut off; any other amount goes through FormatUtils. So 2000 takes the
            // first path and 1950 the second.
            String key = String.valueOf(MoneyFormat.fenToYuan(bean.getSpecial_price()));
            if (bean.getSpecial_price() % 100 == 0) {

                number.setText(key.substring(0, key.length() - 3));

            } else {
                number.setText(FormatUtils.getMoneyFormatTwoSymbol(bean.getSpecial_price()));

            }
            if (bean.getCond_module() == 0) {
                moduleText.setText("通用劵");
            } else if (bean.getCond_module() == 1) {
                moduleText.setText("图文问诊券");

            } else if (bean.getCond_module() == 2) {
                moduleText.setText("视频问诊券");
            } else if (bean.getCond_module() == 3) {
                moduleText.setText("远程程控券");
            } else if (bean.getCond_module() == 4) {
                moduleText.setText("私人医生券");
            } else if (bean.getCond_module() == 5) {
                moduleText.setText("商品券");
            }
            // Type 1 is labeled as a pay-only price usable within cond_limit_price, type 2 as a
            // reduction usable once cond_limit_price is reached. A limit of 0 gives the
            // no-threshold label in both cases.
            if (bean.getType() == 1) {
                typeText.setText("只需付");
                if (bean.getCond_limit_price() == 0) {
                    priceText.setText("无门槛使用");
                } else {
                    priceText.setText(FormatUtils.getMoneyFormatTwoSymbol(bean.getCond_limit_price()) + "元内可用");
                }
            } else if (bean.getType() == 2) {
                typeText.setText("减");
                if (bean.getCond_limit_price() == 0) {
                    priceText.setText("无门槛使用");
                } else {
                    priceText.setText("满" + FormatUtils.getMoneyFormatTwoSymbol(bean.getCond_limit_price()) + "元可用");

                }
            }

            // Start and end are compared after formatting, so two times on the same day count as a
            // single-day coupon.
            if (DateFormatUtils.formatDateDot(bean.getCond_start_date()).equals(DateFormatUtils.formatDateDot(bean.getCond_end_date()))) {
                if (bean.getType() == 1) {
                    timeText.setText(DateFormatUtils.formatDateDot(bean.getCond_start_date()) + " 当天有效");
                } else if (bean.getType() == 2) {
                    timeText.setText(DateFormatUtils.formatDateDot(bean.getCond_start_date()) + " 当天有效");
                }
            } else {
                timeText.setText(DateFormatUtils.formatDateDot(bean.getCond_start_date()) + "~" + DateFormatUtils.formatDateDot(bean.getCond_end_date()));
            }


            // Unavailable cards are greyed, show the no-use mark and hide the select box; they
            // also get no click handler below.
            if (bean.isAvailable()) {
                UiUtils.show(selectCard);
                UiUtils.hide(couponNoUse);
                typeText.setTextColor(getResources().getColor(R.color.C_FF8201));
                number.setTextColor(getResources().getColor(R.color.C_FF8201));
                priceUnit.setTextColor(getResources().getColor(R.color.C_FF8201));
                priceText.setTextColor(getResources().getColor(R.color.C_FF8201));
                moduleText.setTextColor(getResources().getColor(R.color.black_292f38));
            } else {
                typeText.setTextColor(getResources().getColor(R.color.gray_919499));
                number.setTextColor(getResources().getColor(R.color.gray_919499));
                priceUnit.setTextColor(getResources().getColor(R.color.gray_919499));
                moduleText.setTextColor(getResources().getColor(R.color.gray_919499));
                priceText.setTextColor(getResources().getColor(R.color.gray_919499));
                UiUtils.hide(selectCard);
                UiUtils.show(couponNoUse);
            }

            // A selected coupon turns the private-doctor row off and sets privateCard back to
            // true, so the two kinds of discount exclude each other. selectPrivate is assigned in
            // showPopupWindow before this adapter is attached, so it is set by the time rows bind.
            if (bean.select) {
                selectCard.setSelected(true);
                selectPrivate.setSelected(false);
                privateCard = true;
            } else {
                selectCard.setSelected(false);
            }

            // Holders are recycled, so the listener left from an earlier position is cleared
            // before deciding whether this row gets one.
            holder.itemView.setOnClickListener(null);
            if (bean.isAvailable()) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing every other row keeps at most one coupon selected, and the
                        // tapped row then toggles. Selecting records the coupon's type, price, id
                        // and index in discountlist1; deselecting resets them to -1 or -2. Nothing
                        // is committed until the popup's confirm button.
                        for (int i = 0; i < discountlist.size(); i++) {
                            if (i != position) {
                                discountlist.get(i).select = false;
                            }
                        }
                        if (bean.select) {
                            bean.select = false;
                            price = -1;
                            coupon_select = -2;
                            positionId = -2;
                        } else {
                            bean.select = true;
                            type = bean.getType();
                            price = bean.getSpecial_price();
                            coupon_select = bean.getId();
                            positionId = discountlist1.indexOf(bean);
                        }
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
     * Grid of record photos from dataList. Each bind asks for a signed url for the stored path and
     * shows the first url returned.
     */
    RecyclerView.Adapter<ViewHolder> adapter = new RecyclerView.Adapter<ViewHolder>() {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.item_grid_photo, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            ImageView imageView = holder.get(R.id.iv_photo);
            // The first url signed for a position is kept in urlArray, and later binds do not
            // overwrite it. The click handler opens PictureActivity with that cached url.
            PinsOssManager.Companion.getInstance().signUrl(dataList.get(position), userId, 3600, new Function1<List<String>, Unit>() {
                @Override
                public Unit invoke(List<String> strings) {
                    if (strings.size() > 0) {
                        String url = strings.get(0);
                        if (urlArray.get(position) == null) {
                            urlArray.put(position, url);
                        }
                        ImageUtils.display(imageView, url);
                    }

                    return null;
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, PictureActivity.class);
                    intent.putExtra("path", urlArray.get(position));
                    context.startActivity(intent);
                }
            });


        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    };

    @Override
    protected void build() {
        setTitle("问诊信息");
        showInfo();
        // The doctor id from the intent keys the stored video price, so id 12 reads the SpTools
        // key "VIDEO_PRICE12". priceDisplay gates the private-doctor option and is sent as the
        // price in the coupon query.
        doctorId = context.getIntent().getIntExtra("EXTRA_DOCTOR_ID", 0);
        priceDisplay = SpTools.getInt("VIDEO_PRICE" + context.getIntent().getIntExtra("EXTRA_DOCTOR_ID", 0));
        setTitleBack(view -> {
            onBackPressedSupport();

        });
        // textView holds the clickable hint from showInfo and is shown only when local data
        // "visit" equals true.
        if (getLocalData("visit").equals(true))
            UiUtils.show(textView);
        else
            UiUtils.hide(textView);


        // Restores the choice saved by clickButton or onBackPressedSupport, so returning to this
        // screen keeps the earlier discount. It must run before loadData, because selectCoupon
        // reads position_select.
        if (getLocalData("coupon_id") != null) {
            couponId = (int) getLocalData("coupon_id");
        }
        if (getLocalData("position_select") != null) {
            position_select = (int) getLocalData("position_select");
        }


        UiUtils.show(userCard);
        // Starts the chain loadData, then loadCouponData, then selectCoupon; each step runs from
        // the onComplete of the request before it.
        loadData();

        background.setParams(UserUtils.getUserId());

    }


    /**
     * Stored video price for this doctor, set in build before loadData runs.
     */
    int priceDisplay;

    @Override
    public void onResume() {
        super.onResume();
        // Patient detail is fetched on every resume, so edits made through the profile link in
        // showInfo show up on return. showUserInfo needs detail to be set first.
        UserUtils.loadUserDetail(context, new ResultCallback<PatientDetail>() {
            @Override
            public void call(PatientDetail data) {
                detail = data;
                showUserInfo();
            }
        });
    }

    private void loadData() {

        // Asks for the patient's private-doctor package with this doctor for the current inquiry
        // type.
        ParamMap paramMap = new ParamMap().addParam("order_type", CurrentDoctorInfoHolder.INSTANCE.getInquiryType())
                .addParam("patient_id", userId).addParam("doctor_id", context.getIntent().getIntExtra("EXTRA_DOCTOR_ID", 0));
        ant.run(apiService.getMyPrivateDoctor(paramMap), new Callback<List<MyPrivateDoctorBean>>() {
            @Override
            public void onSuccess(List<MyPrivateDoctorBean> medicineShopList) {
                // Cleared first, so a repeated load does not duplicate entries.
                privateList.clear();
                if (medicineShopList != null && !medicineShopList.isEmpty()) {
                    MyPrivateDoctorBean bean = medicineShopList.get(0);
                    if (bean != null) {

                        // Only the first entry is checked. The whole list is kept only when that
                        // entry has video count left and the doctor has a stored price above zero.
                        if (bean.getVideo_count() > 0 && priceDisplay > 0)
                            privateList.addAll(medicineShopList);
                    }
                }
            }

            @Override
            public void onComplete() {
                // Coupons are loaded from onComplete, so the counts in selectCoupon already see
                // the private-doctor result.
                loadCouponData();
            }
        });

    }

    private void loadCouponData() {
        ParamMap paramMap = new ParamMap();
        paramMap.addParam("patient_id", userId);
        // Queries coupons with status 0 and module 2, the module the card adapter labels as a
        // video-inquiry coupon, priced against priceDisplay.
        paramMap.addParam("status", 0);
        paramMap.addParam("module", 2);
        paramMap.addParam("doctor_id", context.getIntent().getIntExtra("EXTRA_DOCTOR_ID", 0));
        paramMap.addParam("price", priceDisplay);
        ant.run(apiService.getCouponList(paramMap), new Callback<List<DiscountCardBean>>() {

            @Override
            public void onSuccess(List<DiscountCardBean> data) {
                // Both lists are rebuilt from the response, and discountlist1 keeps response
                // order. A saved index in position_select therefore points at the same coupon only
                // if the same available coupons come back in the same order.
                discountlist.clear();
                discountlist1.clear();
                discountlist.addAll(data);
                adapterCard.notifyDataSetChanged();
                for (int i = 0; i < data.size(); i++) {
                    DiscountCardBean bean = data.get(i);
                    if (bean.isAvailable()) {
                        discountlist1.add(bean);
                    }
                }

            }

            @Override
            public void onComplete() {
                selectCoupon();
            }
        });
        // Opening the popup drops any tap that was not confirmed, because select flags are reset
        // from the committed position_select. For example, position_select 1 marks
        // discountlist1[1] and loads its price, and -1 restores the private-doctor choice.
        userCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positionId = -2;
                for (int i = 0; i < discountlist1.size(); i++) {
                    DiscountCardBean bean = discountlist1.get(i);
                    if (i == position_select) {
                        bean.select = true;
                        price = bean.getSpecial_price();
                    } else
                        bean.select = false;
                }
                if (position_select == -1) {
                    privateCard = false;
                } else {
                    privateCard = true;
                }

                // With nothing committed, every pending field is cleared so the popup opens with
                // no row selected.
                if (position_select == -2) {
                    price = -1;
                    positionId = -2;
                    couponId = -2;
                    coupon_select = -2;
                    privateCard = true;
                    type = 0;
                }

                showPopupWindow();
            }
        });
    }


    /**
     * Sets the textWord label from the committed choice once both requests have finished.
     */
    private void selectCoupon() {
        if (position_select == -2) {

            // With nothing committed and no private-doctor option, the first available coupon is
            // picked automatically as index 0. When a private-doctor option exists nothing is
            // picked, and the label counts both kinds: 2 coupons and 1 package give "3张可用".
            if (!discountlist1.isEmpty() || !privateList.isEmpty()) {
                if (privateList.isEmpty()) {
                    DiscountCardBean bean = discountlist1.get(0);
                    position_select = 0;
                    couponId = bean.getId();
                    bean.select = true;
                    price = bean.getSpecial_price();

                } else {
                    if (discountlist1.isEmpty())
                        textWord.setText(String.valueOf(privateList.size()) + "张可用");
                    else {
                        textWord.setText(String.valueOf(discountlist1.size() + privateList.size()) + "张可用");
                    }


                }
                textWord.setTextColor(getResources().getColor(R.color.C_212121));
            } else {
                textWord.setText("无可用优惠券");
                textWord.setTextColor(getResources().getColor(R.color.C_BABABD));
            }
        } else if (position_select == -1) {

            textWord.setText("使用私人医生次数");
            textWord.setTextColor(getResources().getColor(R.color.C_FD823E));
        } else {
            textWord.setTextColor(getResources().getColor(R.color.C_FD823E));
            for (int i = 0; i < discountlist1.size(); i++) {
                DiscountCardBean bean = discountlist1.get(i);
                if (i == position_select) {
                    String key = String.valueOf(MoneyFormat.fenToYuan(bean.getSpecial_price()));
                    String key1 = "";
                    if (bean.getSpecial_price() % 100 == 0) {
                        key1 = key.substring(0, key.length() - 3);
                    } else {
                        key1 = FormatUtils.getMoneyFormatTwoSymbol(bean.getSpecial_price());
                    }
                    if (bean.getType() == 1) {
                        textWord.setText("只需付 " + key1 + " 元");
                    } else if (bean.getType() == 2) {
                        // The reduction label uses the untrimmed fenToYuan value rather than the
                        // trimmed key1.
                        textWord.setText("-" + MoneyFormat.fenToYuan(bean.getSpecial_price()) + " 元");
                    }

                }
            }
        }
    }

    /**
     * Builds a new popup each time it opens. The page, status bar and toolbar are tinted while it
     * is visible, and the dismiss listener resets them.
     */
    private void showPopupWindow() {

        View anchor = LayoutInflater.from(context).inflate(R.layout.activity_inquiry_form_detail, null);
        background.setBackgroundColor(getResources().getColor(R.color.C_C1C1C1));
        setStatusBarBgColor(R.color.C_C1C1C1);
        setToolbarBackground(R.color.C_C1C1C1);
        setTitleLeftBackground(R.color.C_C1C1C1, 0);
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_window_discount_card, null);
        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view_card);
        TextView cancelBtn = popupView.findViewById(R.id.cancel_btn);
        Button button = popupView.findViewById(R.id.btn_next);
        selectPrivate = popupView.findViewById(R.id.select_private);
        privateDoctor = popupView.findViewById(R.id.private_doctor);
        showText = popupView.findViewById(R.id.show_text);
        showCoupon = popupView.findViewById(R.id.show_coupon);

        TextView doctor = popupView.findViewById(R.id.inquiry_video);
        TextView free = popupView.findViewById(R.id.free_count);
        TextView doctor_select = popupView.findViewById(R.id.doctor_private_select);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL, R.color.C_ffffff));
        recyclerView.setAdapter(adapterCard);

        popupWindow = new PopupWindow(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // PopupWindow sizes are in pixels, so the height is a fixed 1500 px whatever the screen
        // density.
        popupWindow.setHeight(1500);
        popupWindow.setContentView(popupView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);


        // The private-doctor row appears only when privateList has entries. It shows the first
        // package's doctor name and remaining video count, and its selected state follows
        // privateCard.
        if (privateList.isEmpty()) {
            UiUtils.hide(privateDoctor);
        } else {
            MyPrivateDoctorBean bean = privateList.get(0);
            UiUtils.show(privateDoctor);
            doctor_select.setText("指定" + bean.getDoctor_name() + "医生可用");
            doctor.setText("视频问诊");
            free.setText("还剩" + String.valueOf(bean.getVideo_count()) + "次");
            if (privateCard == false)
                selectPrivate.setSelected(true);
            else {
                selectPrivate.setSelected(false);

            }

        }
        // Tapping the private-doctor row toggles it: choosing it sets price to 0, clearing it sets
        // price to -1. Either way all coupon selections are dropped, keeping the two kinds
        // exclusive.
        privateDoctor.setOnClickListener(new View.OnClickListener() {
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
                    discountlist.get(i).select = false;
                    adapterCard.notifyDataSetChanged();
                }


            }
        });
        // When there is neither a coupon nor a private-doctor package, the empty text is shown
        // instead of the list.
        if (discountlist.isEmpty() && privateList.isEmpty()) {
            UiUtils.show(showText);
            UiUtils.hide(showCoupon);
        } else {
            UiUtils.show(showCoupon);
            UiUtils.hide(showText);
        }
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Confirm commits the pending choice. A chosen private-doctor row gives position_select
        // -1. A price of -1 gives -2 with a count label. A coupon price gives its label and, when
        // positionId is 0 or more, copies positionId and coupon_select into position_select and
        // couponId.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                if (!privateCard) {
                    textWord.setText("使用私人医生次数");
                    textWord.setTextColor(getResources().getColor(R.color.C_FD823E));
                    position_select = -1;


                } else {
                    if (price == -1) {
                        if (discountlist1.isEmpty() && privateList.isEmpty()) {
                            textWord.setText("无可用优惠券");
                            textWord.setTextColor(getResources().getColor(R.color.C_BABABD));
                        } else {

                            if (privateList.isEmpty()) {
                                textWord.setText(String.valueOf(discountlist1.size()) + "张可用");

                            } else if (discountlist1.isEmpty()) {
                                textWord.setText(String.valueOf(privateList.size()) + "张可用");
                            } else {

                                textWord.setText(String.valueOf(discountlist1.size()+privateList.size()) + "张可用");
                            }

                            textWord.setTextColor(getResources().getColor(R.color.C_212121));
                        }
                        popupWindow.dismiss();
                        position_select = -2;
                    } else {
                        // Same label rule as selectCoupon: a type 1 coupon at 1950 goes through
                        // FormatUtils, while one at 2000 has the last three characters of its
                        // fenToYuan string dropped.
                        String key = String.valueOf(MoneyFormat.fenToYuan(price));
                        String key1 = "";
                        if (price % 100 == 0) {
                            key1 = key.substring(0, key.length() - 3);
                        } else {
                            key1 = FormatUtils.getMoneyFormatTwoSymbol(price);
                        }
                        if (type == 1) {
                            textWord.setText("只需付 " + key1 + " 元");
                        } else if (type == 2) {
                            textWord.setText("-" + MoneyFormat.fenToYuan(price) + " 元");
                        }
                        textWord.setTextColor(getResources().getColor(R.color.C_FD823E));
                        // positionId is -2 after the reset made on opening, so a price that was
                        // restored without a new tap leaves the committed index and couponId
                        // unchanged.
                        if (positionId >= 0) {
                            position_select = positionId;
                            couponId = coupon_select;
                        }

                    }

                }
                popupWindow.dismiss();
            }
        });
        // Reverses the tinting done when the popup opened, however it is closed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                background.setBackgroundColor(getResources().getColor(R.color.C_transparent));
                setStatusBarBgColor(R.color.C_transparent);
                setToolbarBackground(R.color.C_transparent);
                setTitleLeftBackground(0, R.drawable.selector_click_white_lightgray);
            }
        });

    }

    /**
     * Main button. The medicine list is serialized to JSON and rejected when it is over 500
     * characters. With getVideoCheck() equal to 1 the choice is saved and the assistant fragment
     * is pushed; otherwise the inquiry is submitted directly.
     */
    @OnClick(R.id.btn_next)
    protected void clickButton() {
        String question = JsonTools.toString(getLocalData("medicines"));
        if (!TextUtils.isEmpty(question) && question.length() > 500) {
            UiUtils.showToast(context, "正在服用的药物信息过长");
            return;
        }
        if (CurrentDoctorInfoHolder.INSTANCE.getVideoCheck() == 1) {
            setLocalData("coupon_id", couponId);
            setLocalData("position_select", position_select);
            start(new VideoDoctorAssistantFragment());
            button.setText("下一步");
        } else {

            button.setText("去支付");
            ParamMap param = newParam();
            param.addParam("medicines", JsonTools.toString(getLocalData("medicines")));
            param.addParam("content", getLocalData("content"));
            param.addParam("doctor_id", context.getIntent().getIntExtra("EXTRA_DOCTOR_ID", 0));
            param.addParam("patient_id", userId);
            param.addParam("question", getLocalData("question_to_ask"));
            param.addParam("type", 502);
            param.addParam("goods_id", SpTools.getInt("goods_id"));
            // discount_type follows position_select: -1 gives 101, -2 gives 100, and any index
            // gives 102 with coupon_id taken from couponId.
            if (position_select == -1) {
                param.addParam("discount_type", 101);
            } else if (position_select == -2) {
                param.addParam("discount_type", 100);
            } else {
                param.addParam("discount_type", 102);
                param.addParam("coupon_id", couponId);
            }
            ant.run(apiService.submitInquiry(param), new Callback<Integer>() {

                // The returned inquiry id opens the order detail screen, and this activity then
                // finishes.
                @Override
                public void onSuccess(Integer inquiryId) {
                    InquiryOrderDetailActivity.startActivity(context, inquiryId);
                    finishActivity();
                }

                @Override
                public boolean onAppError(HttpResponse<Integer> model) {
                    // Error level 2 shows the server message in a dialog whose OK button opens the
                    // doctor info screen. Only this level returns true to mark the error handled;
                    // other levels return false.
                    if (model.error_level == 2) {
                        AlertDialog.showDialog(context, model.message, new AlertDialog.OnOkListener() {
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


            });

        }


    }


    /**
     * Span for the profile link: it removes the underline and opens the patient info screen
     * through openActivityOnLogin.
     */
    public class TextClick extends ClickableSpan {
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(false);

        }

        @Override
        public void onClick(@NonNull View widget) {
            ComponentUtils.openActivityOnLogin(context,
                    PatientInfoActivity.class);

        }
    }

    /**
     * Colours characters 14 to 17 of the hint ("患者资料") and makes them clickable;
     * LinkMovementMethod is needed for the span to receive taps. It also sets the button text from
     * the same video-check flag that chooses the branch in clickButton.
     */
    public void showInfo() {
        SpannableStringBuilder builder = new SpannableStringBuilder("如果需要修改患者信息，请点击患者资料进行修改");
        ForegroundColorSpan whiteSpan = new ForegroundColorSpan(getResources().getColor(R.color.C_1A75D2));
        builder.setSpan(whiteSpan, 14, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setMovementMethod(LinkMovementMethod.getInstance());
        builder.setSpan(new TextClick(), 14, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);

        if (CurrentDoctorInfoHolder.INSTANCE.getVideoCheck() == 1) {
            button.setText("下一步");
        } else {
            button.setText("去支付");
        }

    }

    /**
     * Fills the preview from form values in local data and from detail, so it must be called only
     * after detail is set, as the onResume callback does.
     */
    public void showUserInfo() {

        List<String> medicines = (List<String>) getLocalData("medicines");
        if (medicines.isEmpty()) {
            inquiryMedicines.setText("无");
        } else {
            String str = "";
            // Joins the medicines one per line. Each entry gets a leading newline and the first
            // one is then cut, so [A, B] becomes "\nA\nB" and then "A\nB".
            for (String medicine : medicines) {
                str = str + "\n" + medicine;
            }
            str = str.substring(1);
            inquiryMedicines.setText(str);
        }
        String content = (String) getLocalData("content");
        inquiryContent.setText(content);

        String question = (String) getLocalData("question_to_ask");
        if (TextUtils.isEmpty(question)) {
            askText.setText("无");
        } else {
            askText.setText(question);
        }

        nameText.setText(detail.patient_name);
        sexText.setText(detail.patient_sex);
        ageText.setText(ChickenRibsUtils.getAge(detail.patient_birthday) + "岁");
        setDisease(detail);
        setOtherDisease(detail);
        setMedicineHistory(detail);
        setInquiryInfo(detail);
    }

    /**
     * A null clinic_hospital shows "未填写" and an empty one shows "无". Photos from record_url are
     * shown only when a hospital is set. The path list and cached urls are cleared first, so a new
     * detail never reuses urls signed for the old positions.
     */
    private void setInquiryInfo(PatientDetail detail) {
        dataList.clear();
        urlArray.clear();
        adapter.notifyDataSetChanged();
        if (detail.clinic_hospital == null) {
            inquiryInfo.setText("未填写");
            return;
        }
        if (StringUtils.isEmpty(detail.clinic_hospital)) {
            inquiryInfo.setText("无");
        } else {
            inquiryInfo.setText(detail.clinic_hospital);
            if (StringUtils.isNotBlank(detail.clinic_office)) {
                inquiryInfo.append("，" + detail.clinic_office);
            }
            List<String> list = JsonTools.fromJsonToList(detail.record_url, String.class);
            if (list.isEmpty()) {
                return;
            }

            dataList.clear();
            dataList.addAll(list);
            // Photos are laid out three per row.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            recyclerView.setAdapter(adapter);

        }
    }

    /**
     * A null history shows "未填写", an empty JSON list shows "无", and otherwise the entries are
     * joined with a full-width comma. setOtherDisease follows the same pattern.
     */
    private void setMedicineHistory(PatientDetail detail) {
        if (detail.medication_history == null) {
            medicineHistory.setText("未填写");
            return;
        }
        List<String> list = JsonTools.fromJsonToList(detail.medication_history, String.class);
        if (list.isEmpty()) {
            medicineHistory.setText("无");
        } else {
            medicineHistory.setText(ChickenRibsUtils.toString(list, "，"));
        }
    }

    private void setOtherDisease(PatientDetail detail) {
        if (detail.other_disease_history == null) {
            diseaseHistory.setText("未填写");
            return;
        }
        List<String> list = JsonTools.fromJsonToList(detail.other_disease_history, String.class);
        if (list.isEmpty()) {
            diseaseHistory.setText("无");
        } else {
            diseaseHistory.setText(ChickenRibsUtils.toString(list, "，"));
        }
    }

    /**
     * Here an empty disease list shows "未填写". When a disease year is present, the years since then
     * are appended: a year six below the current one adds "，6年".
     */
    private void setDisease(PatientDetail detail) {

        List<String> list = JsonTools.fromJsonToList(detail.patient_disease, String.class);

        if (list.isEmpty()) {
            diseaseInfo.setText("未填写");
            return;
        }
        String ret = ChickenRibsUtils.toString(list, "，");
        Integer year = detail.getDiseaseYear();
        if (year != null) {
            int age = Calendar.getInstance().get(Calendar.YEAR) - year;
            ret += "，" + age + "年";
        }
        diseaseInfo.setText(ret);
    }

    /**
     * Saves the committed choice before popping, so build restores it when this fragment is shown
     * again. Returning true consumes the back press.
     */
    @Override
    public boolean onBackPressedSupport() {
        setLocalData("coupon_id", couponId);
        setLocalData("position_select", position_select);
        pop();
        return true;
    }

    /**
     * The same layout is also inflated in showPopupWindow as the popup anchor.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_inquiry_form_detail;
    }


}
