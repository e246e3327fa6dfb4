/*
 * Shows the list of doctors that matches a search word and a type. The static startActivity helper
 * passes both values in as extras. build reads them back, puts them in the search box and calls
 * loadData. Each time the keyboard search action fires, loadData runs again with the same type and
 * the box's current text. loadData fills dataList, and the anonymous adapter draws one row per
 * doctor from that list. Tapping a row opens the doctor's detail screen.
 */
package com.torvitor.gardaza.component.inquiry;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.inquiry.model.DoctorListBean;
import com.torvitor.gardaza.component.inquiry.model.InquiryDataBean;
import com.torvitor.gardaza.component.myDoctor.DoctorInfoNewActivity;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.FormatUtils;
import com.torvitor.gardaza.utils.ImageUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class InquiryResultActivity extends BaseActivity {
    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    public static final String EXTRA_SEARCH_TEXT = "EXTRA_SEARCH_TEXT";

    public static void startActivity(Context context, int type, String searchText) {
        Intent intent = new Intent(context, InquiryResultActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_SEARCH_TEXT, searchText);
        context.startActivity(intent);
    }

    @BindView(R.id.rv_doctor)
    RecyclerView recyclerView;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;

    /**
     * Set once in build from the intent. It is 0 when the extra is absent, and later searches
     * reuse it.
     */
    int type = 0;
    String search;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inquiry_result;
    }

    @Override
    protected void build() {
        hideToolbar();
        type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        // This can be null if the caller passed none; it is sent to the server as given.
        search = getIntent().getStringExtra(EXTRA_SEARCH_TEXT);
        etSearch.setText(search);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecycleViewDivider(this));
        recyclerView.setAdapter(adapter);

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard search action triggers a reload, and other editor actions are
                // ignored.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    UiUtils.hideInputMethod(InquiryResultActivity.this, etSearch);
                    loadData(type, etSearch.getText().toString());

                }
                // Returning false leaves the event unconsumed, so default editor handling still
                // runs after the search.
                return false;
            }
        });
        loadData(type, search);
    }

    /**
     * Tapping the search field closes this screen instead of focusing it for editing.
     */
    @OnClick(R.id.et_search)
    protected void quiryList() {
        finish();
    }

    @OnClick(R.id.iv_finish)
    protected void toQuiryList(){
        finish();
    }
    @OnClick(com.netease.nim.uikit.R.id.clear_btn)
    public void clearClick() {
        etSearch.setText("");
    }

    @OnClick(R.id.cancel_search)
    public void cancelClick() {
        Intent intent = new Intent(context, InquiryMainActivity.class);
        // CLEAR_TOP with SINGLE_TOP returns to an existing InquiryMainActivity in the task.
        // Activities above it, this one included, are finished, and that instance receives the
        // intent in onNewIntent instead of being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Each call sends a fresh request built from the patient id plus the given type and word, with
     * is_regulation always true. The result replaces the whole list, not appends to it.
     */
    public void loadData(int type, String searchWord) {
        ParamMap paramMap = newParam().addParam("patient_id", userId)
                .addParam("type", type)
                .addParam("search_word", searchWord)
                .addParam("is_regulation", true);

        ant.run(apiService.getDoctorList(paramMap), new Callback<DoctorListBean>() {
            @Override
            public void onSuccess(DoctorListBean data) {
                // An empty result clears the rows and shows llEmpty. An error just shows llEmpty.
                if (data.inquiry_data.size() > 0) {
                    UiUtils.hide(llEmpty);
                    dataList.clear();
                    dataList.addAll(data.inquiry_data);
                    adapter.notifyDataSetChanged();
                } else {
                    // The list is cleared as well, so rows from an earlier search never stay under
                    // the empty view.
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                    UiUtils.show(llEmpty);
                }
            }

            @Override
            public boolean onError(Throwable t) {
                // dataList is left unchanged here, so rows from an earlier successful search may
                // still show behind the empty view.
                UiUtils.show(llEmpty);
                return super.onError(t);
            }
        });
    }


    /**
     * This is the single source of rows. It is only changed inside loadData's success callback,
     * and each change is followed by notifyDataSetChanged.
     */
    List<InquiryDataBean> dataList = new ArrayList<>();
    RecyclerView.Adapter<ViewHolder> adapter = new RecyclerView.Adapter<ViewHolder>() {
        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Using the position as the view type gives each row its own type, so a holder is only
            // reused for the same position.
            return position;
        }

        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = layoutInflater.inflate(R.layout.item_inquiry_doctor, parent, false);
            TextView oldGraphicPrice = root.findViewById(R.id.old_graphic_price);
            // The strike-through flag is set once per created holder, so the old prices always
            // render crossed out.
            oldGraphicPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // The remote price is hidden at creation and hidden again on every bind. Lists from
            // this screen never show it.
            root.findViewById(R.id.price_remote).setVisibility(View.GONE);
            TextView videoPrice = root.findViewById(R.id.old_video_price);
            videoPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            return new ViewHolder(root);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            InquiryDataBean inquiryDataBean = dataList.get(position);
            ImageView ivIcon = holder.get(com.netease.nim.uikit.R.id.iv_icon);
            TextView tvName = holder.get(R.id.tv_name);
            TextView tvJobTitle = holder.get(R.id.tv_job_title);
            TextView tvJobOffice = holder.get(R.id.tv_job_office);
            TextView tvHospital = holder.get(R.id.tv_hospital_name);
            TextView tvMajorIn = holder.get(R.id.tv_major_in);
            TextView tv_price_graphic = holder.get(R.id.price_graphic);
            TextView tv_price_video = holder.get(R.id.price_video);
            TextView tvOldGraphicPrice = holder.get(R.id.old_graphic_price);
            TextView tvOldVideoPrice = holder.get(R.id.old_video_price);
            TextView tvPriceRemote = holder.get(R.id.price_remote);
            TextView tvOldRemotePrice = holder.get(R.id.old_remote_price);
            // Holders are reused, so every view whose state depends on the data is reset in each
            // bind rather than relying on earlier values.
            UiUtils.hide(tvPriceRemote);
            UiUtils.hide(tvOldRemotePrice);
            View line = holder.get(R.id.line);
            View lineJob = holder.get(R.id.line_job);

            ImageUtils.displayRound15(ivIcon, inquiryDataBean.face_url, R.mipmap.icon_default_doctor);

            // A space is appended so the name and price stay apart. The colour span below covers
            // the name and that space. For example, a formatted name of four characters gives a
            // span over characters 0 to 5.
            String inquiry_abbr_name = UiUtils.FormatGoodsName(inquiryDataBean.inquiry_abbr_name) + " ";
            String video_abbr_name = UiUtils.FormatGoodsName(inquiryDataBean.video_abbr_name) + " ";

            tvName.setText(inquiryDataBean.name);
            // lineJob is shown first and hidden if either position or office is blank. Without
            // this reset, a reused row would keep a hidden separator from an earlier doctor.
            UiUtils.show(lineJob);
            if (!StringUtil.isBlank(inquiryDataBean.position)) {
                tvJobTitle.setText(inquiryDataBean.position);
            } else {
                tvJobTitle.setText("");
                UiUtils.hide(lineJob);
            }
            if (!StringUtil.isBlank(inquiryDataBean.office)) {
                tvJobOffice.setText(inquiryDataBean.office);
            } else {
                tvJobOffice.setText("");
                UiUtils.hide(lineJob);
            }
            if (!StringUtil.isBlank(inquiryDataBean.hospital_name)) {
                tvHospital.setText(inquiryDataBean.hospital_name);
            } else {
                tvHospital.setText("");
            }
            tvMajorIn.setText(FormatUtils.getMajorIn(inquiryDataBean.skill));
            // When both kinds are closed, both price views and the separator are hidden.
            line.setVisibility(View.VISIBLE);
            // The separator stays visible only when both kinds are open. For example, inquiry_open
            // 1 and video_open 0 shows the graphic price and hides the video price and the line.
            if (inquiryDataBean.inquiry_open != 0 || inquiryDataBean.video_open != 0) {
                if (inquiryDataBean.inquiry_open == 0) {
                    tv_price_graphic.setVisibility(View.GONE);
                    line.setVisibility(View.GONE);
                } else {
                    // The name prefix gets the fixed C_19191A colour, and the price text keeps the
                    // view's own colour.
                    SpannableString graphicSpanPrice = new SpannableString(inquiry_abbr_name + FormatUtils.getMoneyFormatNewSymbol(inquiryDataBean.inquiry_price));
                    graphicSpanPrice.setSpan(
                            new ForegroundColorSpan(getResources().getColor(R.color.C_19191A))
                            , 0, inquiry_abbr_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_price_graphic.setText(graphicSpanPrice);
                    tv_price_graphic.setVisibility(View.VISIBLE);
                }
                // This check runs independently of the graphic branch, so either price can be
                // hidden on its own.
                if (inquiryDataBean.video_open == 0) {
                    tv_price_video.setVisibility(View.GONE);
                    line.setVisibility(View.GONE);
                } else {
                    SpannableString videoSpanPrice = new SpannableString(video_abbr_name + FormatUtils.getMoneyFormatNewSymbol(inquiryDataBean.video_price));
                    videoSpanPrice.setSpan(
                            new ForegroundColorSpan(getResources().getColor(R.color.C_19191A))
                            , 0, video_abbr_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_price_video.setText(videoSpanPrice);
                    tv_price_video.setVisibility(View.VISIBLE);
                }
            } else {
                tv_price_graphic.setVisibility(View.GONE);
                tv_price_video.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }
            // 展示
            if (inquiryDataBean.inquiry_display_discount == 1 && inquiryDataBean.inquiry_open != 0) {
                tvOldGraphicPrice.setVisibility(View.VISIBLE);
                tvOldGraphicPrice.setText(FormatUtils.getMoneyFormatNewSymbol(inquiryDataBean.inquiry_price));
                tvOldGraphicPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                // The span is rebuilt here because the text set above used the full price and
                // cannot be edited in place.
                SpannableString graphicSpanPrice = new SpannableString(inquiry_abbr_name + FormatUtils.getMoneyFormatNewSymbol(inquiryDataBean.inquiry_discount_price));
                graphicSpanPrice.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.C_19191A))
                        , 0, inquiry_abbr_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_price_graphic.setText(graphicSpanPrice);
            } else {
                tvOldGraphicPrice.setVisibility(View.GONE);
            }

            // This mirrors the graphic discount for video: video_price goes into the old-price
            // view, and video_discount_price goes into the main text.
            if (inquiryDataBean.video_display_discount == 1 && inquiryDataBean.video_open != 0) {
                tvOldVideoPrice.setVisibility(View.VISIBLE);
                tvOldVideoPrice.setText(FormatUtils.getMoneyFormatNewSymbol(inquiryDataBean.video_price));
                tvOldGraphicPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                SpannableString videoSpanPrice = new SpannableString(video_abbr_name + FormatUtils.getMoneyFormatNewSymbol(inquiryDataBean.video_discount_price));
                videoSpanPrice.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.C_19191A))
                        , 0, video_abbr_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_price_video.setText(videoSpanPrice);
            } else {
                tvOldVideoPrice.setVisibility(View.GONE);
            }
            // The listener is replaced on each bind, so a reused row always opens the doctor it
            // currently shows.
            holder.itemView.setOnClickListener(view -> {
                DoctorInfoNewActivity.startActivity(context, inquiryDataBean.doctor_id);
                // Reports the click to the analytics tracker after navigation has started.
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
        }
    };
}
