/*
 * Shows a patient the doctors they have consulted, filtered by a service tab (type 0, 1 or 2) and
 * a row of department chips, and offers shortcuts to search, ongoing inquiries, QR scanning and a
 * help guide. The selected tab and chip live in the fields type and position, and every change to
 * either goes through loadDoctor, which fetches the list into dataList for doctorAdapter. When
 * that request completes it chains loadOnGoingData, which toggles the ongoing-inquiry card, and
 * stops the pull-to-refresh indicator. The chip row is built by initPosition and rebuilt in place
 * when the "..." chip expands it, and each rebuild reselects a chip and so triggers another load.
 */
package com.torvitor.gardaza.component.inquiry;

import android.content.Intent;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.network.Callback;
import com.torvitor.network.HttpResponse;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.inquiry.model.InquiryDataBean;
import com.torvitor.gardaza.component.inquiry.model.InquiryOngoingBean;
import com.torvitor.gardaza.component.inquiry.model.MyDoctorListBean;
import com.torvitor.gardaza.component.inquiry.order.InquiryCurrentListActivity;
import com.torvitor.gardaza.component.myDoctor.AddDoctorQrcodeActivity;
import com.torvitor.gardaza.component.myDoctor.DoctorInfoNewActivity;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.FormatUtils;
import com.torvitor.gardaza.utils.ImageUtils;
import com.torvitor.gardaza.utils.PermissionUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.view.CommonPopupWindow;
import com.torvitor.gardaza.view.flowlayout.TagFlowLayout;
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class InquiryMainActivity extends BaseActivity {

    @BindView(R.id.rv_doctor)
    RecyclerView recyclerView;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.all_service)
    TextView allService;
    @BindView(R.id.inquiry)
    TextView inquiry;
    @BindView(R.id.video)
    TextView video;
    @BindView(R.id.ongoing_inquiry)
    TextView ongoingInquiry;

    @BindView(R.id.linear_my)
    RelativeLayout linearMy;
    @BindView(R.id.linear_other)
    RelativeLayout linearOther;
    @BindView(R.id.disease_name)
    LinearLayout diseaseName;
    @BindView(R.id.disease_symptom)
    TagFlowLayout diseaseSysptom;
    @BindView(R.id.linear_service)
    LinearLayout linearSerice;
    @BindView(R.id.mToScan)
    TextView mToScan;

    @BindView(R.id.linear_position)
    LinearLayout linearPosition;
    /**
     * Service filter sent as the "type" parameter: 0 for the all-services tab, 1 for the inquiry
     * tab and 2 for the video tab, as set by the three click handlers below; refresh, resume and
     * chip taps reuse it.
     */
    int type = 0;
    /**
     * Currently selected department label. It starts empty, is filled by changeSelectPosition, and
     * is sent as search_word unless it is empty or the first (all) label.
     */
    String position = "";
    /**
     * Paired with positionsTextview by index: entry i here is the text of chip i there, and
     * changeSelectPosition relies on that pairing to highlight the right chip.
     */
    ArrayList<String> positionsStrings = new ArrayList<>();
    ArrayList<TextView> positionsTextview = new ArrayList<>();

    String edit = "";

    /**
     * Backs doctorAdapter; each successful load replaces its whole contents.
     */
    List<MyDoctorListBean> dataList = new ArrayList<>();
    /**
     * Whether the full department list is shown instead of the short one ending in "..."; only
     * changeSelectPosition sets it, and only to true.
     */
    boolean expended = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inquiry;
    }

    /**
     * Sets up the toolbar, both lists, refresh, search and the guide, then builds the chips last;
     * building the chips selects one and so starts a doctor load.
     */
    @Override
    protected void build() {
        setTitle(R.string.ask_doctor);
        buildToolbar();
        UiUtils.hide(diseaseName);
        UiUtils.hide(diseaseSysptom);
        // The back arrow finishes the screen and reports the click to the Sensors auto-tracking
        // helper, as the other click handlers here do.
        setTitleBack((v) -> {
            back();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(doctorAdapter);
        otherDoctor.setLayoutManager(new LinearLayoutManager(this));
        otherDoctor.addItemDecoration(new RecycleViewDivider(InquiryMainActivity.this));
        otherDoctor.setAdapter(otherDoctorAdapter);
        // A pull-to-refresh reloads with the current tab and chip; the indicator is stopped in
        // loadDoctor's onComplete, not here.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadDoctor(type, position);
            }
        });
        // The search action only hides the keyboard; returning false leaves the event to the
        // default handling.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    UiUtils.hideInputMethod(InquiryMainActivity.this, etSearch);
                }
                return false;
            }
        });
        // The search bar does not search in place; it opens the separate list screen.
        tvSearch.setOnClickListener((v) -> {
            startActivity(new Intent(context, InquiryListActivity.class));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        showGudie();
        initPosition();
    }

    /**
     * Builds one chip per label. Collapsed, that is five labels plus a "..." chip (six chips);
     * expanded, ten labels with no "..." chip. The caller must clear both lists and the row first,
     * or chips are appended to the old ones.
     */
    private void initPosition() {
        if (expended) {
            positionsStrings.add("全部");
            positionsStrings.add("内科");
            positionsStrings.add("外科");
            positionsStrings.add("康复医学");
            positionsStrings.add("中医科");
            positionsStrings.add("儿科");
            positionsStrings.add("疼痛科");
            positionsStrings.add("妇产科");
            positionsStrings.add("医学检验");
            positionsStrings.add("医学影像");
        } else {
            positionsStrings.add("全部");
            positionsStrings.add("内科");
            positionsStrings.add("外科");
            positionsStrings.add("康复医学");
            positionsStrings.add("中医科");
            positionsStrings.add("...");
        }

        for (String i : positionsStrings) {
            TextView textView = new TextView(this);
            textView.setText(i);
            // Converts density-independent sizes to pixels: 15dp horizontal and 7dp vertical
            // padding, and a 10dp left margin between chips.
            int w = UiUtils.dip2px(this, 15);
            int h = UiUtils.dip2px(this, 7);
            int ml = UiUtils.dip2px(this, 10);
            textView.setPadding(w, h, w, h);
            textView.setTextSize(13);
            linearPosition.addView(textView);
            positionsTextview.add(textView);
            // Layout params are read only after addView, because the TextView was created without
            // any and the LinearLayout supplies LinearLayout.LayoutParams when the view is added;
            // that is what makes the cast and setMargins work.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
            params.setMargins(ml, 0, 0, 0);
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);
            // Every chip starts unselected; the changeSelectPosition call after the loop
            // highlights one.
            changeSelectState(textView, false);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chip passes its own text, so the "..." chip reaches the expand branch
                    // and any other chip selects its label.
                    changeSelectPosition(textView.getText().toString());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        // With no prior selection the first label is chosen; otherwise the stored label is
        // reselected, which keeps the highlight after the row is rebuilt on expansion. Either way
        // this triggers loadDoctor.
        if (position == "") {
            changeSelectPosition(positionsStrings.get(0));
        } else {
            changeSelectPosition(position);
        }
    }

    /**
     * Handles a chip tap. "..." expands the row; any other label is highlighted, stored in
     * this.position and loaded. If the label matches no chip, every chip is unhighlighted and the
     * previous this.position is loaded again.
     */
    private void changeSelectPosition(String position) {
        // Expansion does not change this.position, so the rebuilt row reselects the earlier chip.
        // Example: with the first label selected, tapping "..." rebuilds ten chips, highlights the
        // first again and reloads with the same filter.
        if (position == "...") {
            expended = true;
            positionsStrings.clear();
            // Both lists and the row are emptied together so initPosition rebuilds them with
            // matching indices.
            linearPosition.removeAllViewsInLayout();
            positionsTextview.clear();
            linearPosition.invalidate();
            initPosition();
        } else {
            for (int i = 0; i < positionsStrings.size(); i++) {
                if (TextUtils.equals(position, positionsStrings.get(i))) {
                    this.position = position;
                    changeSelectState(positionsTextview.get(i), true);
                } else {
                    changeSelectState(positionsTextview.get(i), false);
                }
            }
            loadDoctor(type, this.position);
        }
    }

    /**
     * Reloads with the current tab and chip whenever the screen comes back to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadDoctor(type, position);
    }

    /**
     * Uses the type passed in, which shadows the field, so a click handler can load a new tab
     * before storing it. The request carries patient_id and type, plus search_word for a specific
     * department.
     */
    private void loadDoctor(int type, String position) {
        ParamMap map = newParam().addParam("patient_id", userId)
                .addParam("type", type);
        // An empty label or the first (all) label sends no search_word, so the list is not
        // narrowed by department.
        if (!position.isEmpty() && !position.equals("全部")) {
            map.addParam("search_word", position);
        }

        ant.run(apiService.getMyDoctorList(map), new Callback<List<MyDoctorListBean>>() {

            @Override
            public void onSuccess(List<MyDoctorListBean> data) {
                // Replaces rather than appends, so a new filter never mixes with rows from the
                // previous one.
                dataList.clear();
                dataList.addAll(data);
                doctorAdapter.notifyDataSetChanged();
                // On an empty result, both section headers and the list are hidden and the empty
                // view is shown. A non-empty result restores only the "my doctors" header and
                // list; linearOther is only ever hidden by this method.
                if (dataList.isEmpty()) {
                    UiUtils.hide(linearMy);
                    UiUtils.hide(linearOther);
                    UiUtils.hide(recyclerView);
                    UiUtils.show(mNothingRv);
                } else {
                    UiUtils.show(linearMy);
                    UiUtils.show(recyclerView);
                    UiUtils.hide(mNothingRv);
                }
            }

            // The ongoing-inquiry fetch is chained here, so it runs after every doctor request,
            // including those from refresh, resume, tab and chip changes.
            @Override
            public void onComplete() {
                loadOnGoingData();
                refreshLayout.finishRefresh();
            }

        });
    }

    /**
     * Fetches whether the patient has an ongoing inquiry and shows or hides the card to match.
     */
    private void loadOnGoingData() {
        ant.run(apiService.getOngoingData(userId), new Callback<InquiryOngoingBean>() {

            @Override
            public void onSuccess(InquiryOngoingBean data) {
                showOngoingInquiry(data.getOngoing_inquiry());
            }

            @Override
            public boolean onAppError(HttpResponse<InquiryOngoingBean> response) {
                return super.onAppError(response);
            }
        });
    }

    /**
     * Loads with the new type value before storing it in the field, then highlights the inquiry
     * tab and unhighlights the other two.
     */
    @OnClick(R.id.inquiry)
    public void inquiryClick() {
        loadDoctor(1, position);
        type = 1;
        changeSelectState(allService, false);
        changeSelectState(inquiry, true);
        changeSelectState(video, false);
    }

    @OnClick(R.id.all_service)
    public void AllServiceClick() {
        // Same pattern as inquiryClick, with type 0 and the all-services tab highlighted.
        loadDoctor(0, position);
        type = 0;
        changeSelectState(allService, true);
        changeSelectState(inquiry, false);
        changeSelectState(video, false);
    }

    @OnClick(R.id.video)
    public void videoClick() {
        // Same pattern as inquiryClick, with type 2 and the video tab highlighted.
        loadDoctor(2, position);
        type = 2;
        changeSelectState(allService, false);
        changeSelectState(inquiry, false);
        changeSelectState(video, true);
    }

    /**
     * Shared by the tabs and the chips: selected views get one text colour and background resource
     * pair, unselected ones the other.
     */
    public void changeSelectState(TextView view, boolean select) {
        if (select) {
            view.setTextColor(getResources().getColor(R.color.C_3072F6));
            view.setBackgroundResource(R.drawable.corner_4_f2f7ff);
        } else {
            view.setTextColor(getResources().getColor(R.color.C_626366));
            view.setBackgroundResource(R.drawable.corner_4_f4f4f4);
        }
    }

    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.ll_have_doctor)
    LinearLayout llHaveDoctor;
    CommonPopupWindow popupWindow;

    private void showGudie() {
        // The read flag is stored per user because userId is appended to the key; this method only
        // reads it. The help icon opens the dialog whatever the flag says.
        if (SpTools.getBoolean("KEY_INQUIRY_GUIDE_READ" + userId, false)) {
            return;
        }
        new InquiryGuideDialog().show(getSupportFragmentManager());
    }

    private void showOngoingInquiry(boolean show) {
        // Passes the ongoing flag straight through as the card's visibility.
        UiUtils.show(cardView, show);
    }

    InquiryDataBean inquiryDataBean;
    List<InquiryDataBean> dataList1 = new ArrayList<>();
    /**
     * 其他医生
     */
    RecyclerView.Adapter<com.torvitor.gardaza.view.recycleView.ViewHolder> otherDoctorAdapter = new RecyclerView.Adapter<com.torvitor.gardaza.view.recycleView.ViewHolder>() {
        // Hides the remote price view and gives both old-price views strike-through paint once per
        // holder, so bind only sets their text and visibility.
        @Override
        public com.torvitor.gardaza.view.recycleView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.item_inquiry_doctor, parent, false);
            TextView oldGraphicPrice = view.findViewById(R.id.old_graphic_price);
            oldGraphicPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            view.findViewById(R.id.price_remote).setVisibility(View.GONE);
            oldGraphicPrice = view.findViewById(R.id.old_video_price);
            oldGraphicPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            return new com.torvitor.gardaza.view.recycleView.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(com.torvitor.gardaza.view.recycleView.ViewHolder holder, int position) {
            // Binds one InquiryDataBean from dataList1. It uses the same position, office,
            // hospital and price rules as doctorAdapter, without the visibility reset at the top
            // of that adapter's bind.
            InquiryDataBean item = dataList1.get(position);
            ImageView icon = holder.get(R.id.iv_icon);
            TextView name = holder.get(R.id.tv_name);
            TextView position_title = holder.get(R.id.tv_job_title);
            TextView department = holder.get(R.id.tv_job_office);
            TextView hospitalTv = holder.get(R.id.tv_hospital);
            TextView skill = holder.get(R.id.tv_major_in);
            TextView priceGraphic = holder.get(R.id.price_graphic);
            TextView priceVideo = holder.get(R.id.price_video);
            TextView oldGraphicPrice = holder.get(R.id.old_graphic_price);
            TextView oldVideoPrice = holder.get(R.id.old_video_price);
            TextView priceRemote = holder.get(R.id.price_remote);
            TextView oldPriceRemote = holder.get(R.id.old_remote_price);
            UiUtils.hide(priceRemote);
            UiUtils.hide(oldPriceRemote);
            View verticalBar = holder.get(R.id.line);
            View verticalBar1 = holder.get(R.id.line_job);
            //头像
            ImageUtils.displayRound15(icon, item.face_url, R.drawable.icon_default_doctor);
            // A trailing space separates the abbreviated service name from the price appended
            // after it.
            String inquiryName = UiUtils.FormatGoodsName(item.inquiry_abbr_name) + " ";
            String videoName = UiUtils.FormatGoodsName(item.video_abbr_name) + " ";

            name.setText(item.name);
            //职务
            if (!StringUtil.isBlank(item.position)) {
                position_title.setText(item.position);
            } else {
                UiUtils.hide(verticalBar1);
            }
            //科室
            if (!StringUtil.isBlank(item.office)) {
                department.setText(item.office);
            } else {
                UiUtils.hide(verticalBar1);
            }
            //医院
            if (!StringUtil.isBlank(item.hospital_name)) {
                hospitalTv.setText(item.hospital_name);
            }

            skill.setText(FormatUtils.getMajorIn(item.skill));

            // The price block runs only when at least one service is open; a closed service hides
            // its own price views and the shared separator.
            if (!(item.inquiry_open == 0 && item.video_open == 0)) {
                if (item.inquiry_open == 0) {
                    verticalBar.setVisibility(View.GONE);
                    priceGraphic.setVisibility(View.GONE);
                    oldGraphicPrice.setVisibility(View.GONE);
                } else {
                    SpannableString graphic = new SpannableString(inquiryName + FormatUtils.getMoneyFormatNewSymbol(item.inquiry_price));
                    // The span covers only the service-name part of the text. Example: a formatted
                    // name "A" becomes "A " of length 2, so indices 0–1 take the colour and the
                    // price after them keeps the view's own colour.
                    graphic.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.C_19191A)), 0, inquiryName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    priceGraphic.setText(graphic);
                }
                if (item.video_open == 0) {
                    priceVideo.setVisibility(View.GONE);
                    oldVideoPrice.setVisibility(View.GONE);
                    verticalBar.setVisibility(View.GONE);
                } else {
                    SpannableString video = new SpannableString(videoName + FormatUtils.getMoneyFormatNewSymbol(item.video_price));
                    video.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.C_19191A)), 0, videoName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    priceVideo.setText(video);
                }
            }
            // With a discount shown for an open service, the regular price goes in the
            // struck-through old-price view, and the main text is overwritten with the name plus
            // the discount price.
            if (item.inquiry_display_discount == 1 && item.inquiry_open != 0) {
                //图文显示原价
                oldGraphicPrice.setVisibility(View.VISIBLE);
                oldGraphicPrice.setText(FormatUtils.getMoneyFormatNewSymbol(item.inquiry_price));
                oldGraphicPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                SpannableString graphic = new SpannableString(inquiryName + FormatUtils.getMoneyFormatNewSymbol(item.inquiry_discount_price));
                graphic.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.C_19191A)), 0, inquiryName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceGraphic.setText(graphic);
            } else {
                oldGraphicPrice.setVisibility(View.GONE);
            }

            if (item.video_display_discount == 1 && item.video_open != 0) {
                oldVideoPrice.setVisibility(View.VISIBLE);
                oldVideoPrice.setText(FormatUtils.getMoneyFormatNewSymbol(item.video_price));
                oldGraphicPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                SpannableString video = new SpannableString(videoName + FormatUtils.getMoneyFormatNewSymbol(item.video_discount_price));
                video.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.C_19191A)), 0, videoName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceVideo.setText(video);
            } else {
                oldVideoPrice.setVisibility(View.GONE);
            }
            // Tapping a row opens that doctor's detail screen by doctor_id.
            holder.itemView.setOnClickListener(v -> {
                DoctorInfoNewActivity.startActivity(context, item.doctor_id);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }

        @Override
        public int getItemCount() {
            return dataList1.size();
        }

    };

    /**
     * 我问过的医生
     */
    RecyclerView.Adapter<com.torvitor.gardaza.view.recycleView.ViewHolder> doctorAdapter = new RecyclerView.Adapter<com.torvitor.gardaza.view.recycleView.ViewHolder>() {
        @Override
        public com.torvitor.gardaza.view.recycleView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder is created for one position, because getItemViewType returns the
            // position; the viewType argument is not otherwise used.
            View view = layoutInflater.inflate(R.layout.item_inquiry_my_doctor, parent, false);
            view.findViewById(R.id.price_remote).setVisibility(View.GONE);
            TextView oldGraphicPrice = view.findViewById(R.id.old_graphic_price);
            oldGraphicPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            oldGraphicPrice = view.findViewById(R.id.old_video_price);
            oldGraphicPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            return new com.torvitor.gardaza.view.recycleView.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(com.torvitor.gardaza.view.recycleView.ViewHolder holder, int position) {
            // Binds one MyDoctorListBean from dataList, which loadDoctor fills.
            MyDoctorListBean item = dataList.get(position);
            ImageView icon = holder.get(R.id.iv_icon);
            TextView name = holder.get(R.id.tv_name);
            TextView position_title = holder.get(R.id.tv_job_title);
            TextView department = holder.get(R.id.tv_job_office);
            TextView hospitalTv = holder.get(R.id.tv_hospital);
            TextView skill = holder.get(R.id.tv_major_in);
            TextView priceGraphic = holder.get(R.id.price_graphic);
            TextView priceVideo = holder.get(R.id.price_video);
            TextView oldGraphicPrice = holder.get(R.id.old_graphic_price);
            TextView oldVideoPrice = holder.get(R.id.old_video_price);
            TextView priceRemote = holder.get(R.id.price_remote);
            TextView oldPriceRemote = holder.get(R.id.old_remote_price);
            UiUtils.hide(priceRemote);
            UiUtils.hide(oldPriceRemote);
            View verticalBar = holder.get(R.id.line);
            View verticalBar1 = holder.get(R.id.line_job);

            //头像
            ImageUtils.displayRound15(icon, item.face_url, R.drawable.icon_default_doctor);
            // The trailing space keeps the coloured name apart from the price, and its length sets
            // where the colour span ends.
            String inquiryName = UiUtils.FormatGoodsName(item.inquiry_abbr_name) + " ";
            String videoName = UiUtils.FormatGoodsName(item.video_abbr_name) + " ";

            // Restores the views that the branches below may hide.
            verticalBar.setVisibility(View.VISIBLE);
            priceGraphic.setVisibility(View.VISIBLE);
            oldGraphicPrice.setVisibility(View.VISIBLE);
            priceVideo.setVisibility(View.VISIBLE);
            oldVideoPrice.setVisibility(View.VISIBLE);
            verticalBar1.setVisibility(View.VISIBLE);
            position_title.setVisibility(View.VISIBLE);
            name.setText(item.name);
            //职务
            if (!StringUtil.isBlank(item.position)) {
                position_title.setText(item.position);
            } else {
                UiUtils.hide(verticalBar1);
                UiUtils.hide(position_title);
            }
            //科室
            if (!StringUtil.isBlank(item.office)) {
                department.setText(item.office);
            } else {
                UiUtils.hide(verticalBar1);
            }
            //医院
            if (!StringUtil.isBlank(item.hospital_name)) {
                hospitalTv.setText(item.hospital_name);
            }

            skill.setText(FormatUtils.getMajorIn(item.skill));

            // When both services are closed, both price views and the separator are hidden.
            if (!(item.inquiry_open == 0 && item.video_open == 0)) {
                // If only one service is closed, its price and old price are hidden along with the
                // separator between the two prices.
                if (item.inquiry_open == 0) {
                    verticalBar.setVisibility(View.GONE);
                    priceGraphic.setVisibility(View.GONE);
                    oldGraphicPrice.setVisibility(View.GONE);
                } else {
                    // Starts with the regular price; the discount block below may overwrite this
                    // text.
                    SpannableString graphic = new SpannableString(inquiryName + FormatUtils.getMoneyFormatNewSymbol(item.inquiry_price));
                    graphic.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.C_19191A)), 0, inquiryName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    priceGraphic.setText(graphic);
                }
                if (item.video_open == 0) {
                    priceVideo.setVisibility(View.GONE);
                    oldVideoPrice.setVisibility(View.GONE);
                    verticalBar.setVisibility(View.GONE);
                } else {
                    SpannableString video = new SpannableString(videoName + FormatUtils.getMoneyFormatNewSymbol(item.video_price));
                    video.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.C_19191A)), 0, videoName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    priceVideo.setText(video);
                }
            } else {
                verticalBar.setVisibility(View.GONE);
                priceGraphic.setVisibility(View.GONE);
                priceVideo.setVisibility(View.GONE);
            }
            // Runs after the open/closed block. The old price shows the regular price struck
            // through, and the main text is rebuilt with the discount price. The old price was
            // made visible by the reset at the top, so it is hidden here whenever no discount
            // applies.
            if (item.inquiry_display_discount == 1 && item.inquiry_open != 0) {
                //图文显示原价
                oldGraphicPrice.setVisibility(View.VISIBLE);
                oldGraphicPrice.setText(FormatUtils.getMoneyFormatNewSymbol(item.inquiry_price));
                oldGraphicPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                SpannableString graphic = new SpannableString(inquiryName + FormatUtils.getMoneyFormatNewSymbol(item.inquiry_discount_price));
                graphic.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.C_19191A)), 0, inquiryName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceGraphic.setText(graphic);
            } else {
                oldGraphicPrice.setVisibility(View.GONE);
            }

            // Same rule for video: the regular price goes in the old-price view, and the main text
            // shows the video discount price.
            if (item.video_display_discount == 1 && item.video_open != 0) {
                oldVideoPrice.setVisibility(View.VISIBLE);
                oldVideoPrice.setText(FormatUtils.getMoneyFormatNewSymbol(item.video_price));
                oldGraphicPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                SpannableString video = new SpannableString(videoName + FormatUtils.getMoneyFormatNewSymbol(item.video_discount_price));
                video.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.C_19191A)), 0, videoName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceVideo.setText(video);
            } else {
                oldVideoPrice.setVisibility(View.GONE);
            }
            // Tapping a row opens that doctor's detail screen by doctor_id.
            holder.itemView.setOnClickListener(v -> {
                DoctorInfoNewActivity.startActivity(context, item.doctor_id);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

    };

    @BindView(R.id.card_view)
    CardView cardView;

    @OnClick(R.id.ongoing_inquiry)
    protected void clickOngoing() {
        ComponentUtils.openActivityOnLogin(context, InquiryCurrentListActivity.class);
    }

    /**
     * The service row opens the same list screen as the search bar.
     */
    @OnClick(R.id.linear_service)
    protected void quiryList() {
        startActivity(new Intent(context, InquiryListActivity.class));
    }

    @OnClick(R.id.mToScan)
    protected void toScanClick() {
        PermissionUtils setion = new PermissionUtils();
        setion.setListener(new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean isOk) {
                if (isOk) {
                    Intent intent = new Intent(InquiryMainActivity.this.context, AddDoctorQrcodeActivity.class);
                    intent.putExtra("fromList", true);
                    startActivity(intent);
                }
                // Returns null because the Kotlin Function1 expects a Unit result and this Java
                // callback has no value to give.
                return null;
            }
        });
        setion.checkPermission(this, setion.CAMERA_STORAGE);
    }

    @BindView(R.id.other_doctor)
    RecyclerView otherDoctor;
    @BindView(R.id.mNothingRv)
    LinearLayout mNothingRv;

    /**
     * Puts the help icon at the right of the title's right-hand view. Tapping it always shows the
     * guide dialog, unlike showGudie, which checks the read flag.
     */
    private void buildToolbar() {
        titleRightView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_help, 0);
        setTitleRight((v) -> {
            new InquiryGuideDialog().show(getSupportFragmentManager());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @BindView(R.id.smart_refresh)
    SmartRefreshLayout refreshLayout;

    /**
     * Called only by the back handler set in build; it closes the activity.
     */
    private void back() {
        finish();
    }
}
