/*
 * Shows one day's VNS diary, made of symptom (effect), note and medicine entries fetched from
 * getVnsDiaryList by keep_date and user_id, in three lists with counts. The same screen lets the
 * user move between days, delete entries, mark a day as having no seizure and edit height and
 * weight. curCalendar is the shared state: build sets it from the intent, and previous, next and
 * the date picker pass a candidate day to checkDataEmpty. That method either moves curCalendar to
 * the day and reloads through initView and loadData, or, when the day already has entries, opens a
 * new instance of this screen for it and finishes this one. Deletions and subscribed bus events
 * patch or reload the three lists, and onDestroy posts the last shown day.
 */
package com.torvitor.gardaza.component.diary.vns;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.diary.business.AddDiaryEvent;
import com.torvitor.gardaza.component.diary.business.ChangeDiaryEvent;
import com.torvitor.gardaza.component.diary.business.DiaryVnsBean;
import com.torvitor.gardaza.component.diary.business.DiaryVnsEffectBean;
import com.torvitor.gardaza.component.diary.business.DiaryVnsMedicineBean;
import com.torvitor.gardaza.component.diary.business.DiaryVnsNoteBean;
import com.torvitor.gardaza.component.diary.business.EditInfoEvent;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.DateUtils;
import com.torvitor.gardaza.utils.ThirdPartyUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.CommonPopupWindow;
import com.torvitor.gardaza.view.InnerImageView;
import com.torvitor.gardaza.view.MenuItem;
import com.torvitor.gardaza.view.dialog.InputDialog;
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider;
import com.torvitor.gardaza.view.recycleView.ViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * VNS 日记主页
 */
public class DiaryVnsDiaryActivity extends BaseActivity {

    /**
     * Intent extra keys written by startActivity and read back in build; P_CURRENT_DATE carries a
     * Serializable Date, the other two carry booleans.
     */
    private static final String P_CURRENT_DATE = "P_CURRENT_DATE";
    private static final String P_TIME_SHOW = "P_TIME_SHOW";
    private static final String P_SHOW_ADD = "P_SHOW_ADD";

    @BindView(R.id.user_base_info)
    ConstraintLayout userBaseInfo;
    @BindView(R.id.height)
    TextView height;
    @BindView(R.id.weight)
    TextView weight;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_next)
    TextView tvNext;
    @BindView(R.id.tv_outbreak_time)
    TextView tvOutbreakTime;
    @BindView(R.id.recycler_view_outbreak)
    RecyclerView recyclerViewOutbreak;
    @BindView(R.id.tv_note_time)
    TextView tvNoteTime;
    @BindView(R.id.recycler_view_note)
    RecyclerView recyclerViewNote;
    @BindView(R.id.tv_take_medicine_time)
    TextView tvTakeMedicineTime;
    @BindView(R.id.recycler_view_take_medicine)
    RecyclerView recyclerViewTakeMedicine;
    @BindView(R.id.cl_effect)
    ConstraintLayout clEffect;
    @BindView(R.id.rl_medicine)
    RelativeLayout rlMedicine;
    @BindView(R.id.rl_time)
    RelativeLayout rlTime;
    @BindView(R.id.rl_note)
    RelativeLayout rlNote;
    PatientDetail detail;
    /**
     * Instant at which the activity object was created. It is never reassigned, so every "future"
     * and "today" comparison in initView, selectDate, previous and next measures against this one
     * moment, however long the screen stays open.
     */
    Calendar nowTime = Calendar.getInstance();
    /**
     * The day on screen. Its time of day is taken from Calendar.getInstance or from the Date
     * passed in, not reset to midnight, which matters for the millisecond comparisons in next,
     * previous and initView.
     */
    Calendar curCalendar;
    /**
     * Backing lists read by the three adapters through the outer instance; they are created in
     * build before the adapters are attached, and loadData empties and refills them in place.
     */
    List<DiaryVnsEffectBean> mEffectList;
    List<DiaryVnsNoteBean> mNoteList;
    List<DiaryVnsMedicineBean> mMedicineList;
    @BindView(R.id.ll_add)
    LinearLayout LLAdd;

    /**
     * Both flags come from intent extras and default to true when the extra is absent.
     */
    boolean showAddButton;
    boolean showTime;
    /**
     * Clock time at build, formatted as text with colon-separated hours, minutes and seconds;
     * timeSplite reads exactly three parts from it.
     */
    String nowData;
    PatientDetail patientDetail;
    /**
     * Milliseconds elapsed since midnight at build, at seconds precision; nowTime minus this value
     * is the start of today, which next uses as its limit.
     */
    long timeDatasecond;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN pans the window so a focused input field stays visible when the soft keyboard
        // opens, instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void build() {
        showAddButton = getIntent().getBooleanExtra(P_SHOW_ADD, true);
        showTime = getIntent().getBooleanExtra(P_TIME_SHOW, true);
        // nowData must be set before timeSplite runs below, because that method parses it.
        nowData = DateFormatUtils.formatHHmmss(nowTime.getTime());
        Date currentDate = (Date) getIntent().getSerializableExtra(P_CURRENT_DATE);

        setTitleRight("完成");

        /**
         * 计算当前时间距当天0点的毫秒数
         */
        timeSplite();

        // The right title action labelled 完成 closes the screen through onBackPressed; it sends no
        // request of its own.
        setTitleRight(v -> {

            onBackPressed();
        });

        detail = UserUtils.getUserDetail();
        // Without a date extra the screen opens on the current day, at the current time of day.
        curCalendar = Calendar.getInstance();
        if (currentDate != null) {
            curCalendar.setTime(currentDate);
        }
        showInfo();
        // When the date row is hidden the shown day moves into the title; otherwise the title is
        // generic and tvDate carries the day.
        if (!showTime) {
            UiUtils.hide(rlTime);
            setTitle(DateFormatUtils.formatDateZn(curCalendar.getTime()));
        } else {
            UiUtils.show(rlTime);
            setTitle("写日记");
        }

        if (showAddButton) {
            UiUtils.show(LLAdd);
        } else {
            UiUtils.hide(LLAdd);
        }

        UiUtils.show(rlTime, showTime);
        mEffectList = new ArrayList<>();
        mNoteList = new ArrayList<>();
        mMedicineList = new ArrayList<>();
        // All three lists use a vertical linear layout with dividers, are bound to their adapter
        // and have nested scrolling turned off.
        recyclerViewOutbreak.setLayoutManager(new LinearLayoutManager(context));
        recyclerViewOutbreak.addItemDecoration(new RecycleViewDivider(context));
        recyclerViewOutbreak.setAdapter(diaryEffectAdapter);
        recyclerViewOutbreak.setNestedScrollingEnabled(false);
        recyclerViewNote.setLayoutManager(new LinearLayoutManager(context));
        recyclerViewNote.addItemDecoration(new RecycleViewDivider(context));
        recyclerViewNote.setAdapter(diaryNoteAdapter);
        recyclerViewNote.setNestedScrollingEnabled(false);
        recyclerViewTakeMedicine.setLayoutManager(new LinearLayoutManager(context));
        recyclerViewTakeMedicine.addItemDecoration(new RecycleViewDivider(context));
        recyclerViewTakeMedicine.setAdapter(diaryMedicineAdapter);
        recyclerViewTakeMedicine.setNestedScrollingEnabled(false);
        // initView reads curCalendar and the lists, so it runs only after both are set up;
        // registration for bus events comes last.
        initView();
        ThirdPartyUtils.registerEvent(this);
    }

    /**
     * Turns nowData into milliseconds since midnight. For "14:30:15" the parts give 14*3600 +
     * 30*60 + 15 = 52215 seconds, so timeDatasecond = 52,215,000. The largest value, 86,399,000
     * for 23:59:59, still fits in int before it is widened into the long field.
     */
    public void timeSplite(){
        String[] split = nowData.split(":");
        int hour = Integer.valueOf(split[0])* 60*60;
        int min = Integer.valueOf(split[1])*60;
        int sec = Integer.valueOf(split[2]);
        timeDatasecond = (hour + min + sec)*1000;
    }

    /**
     * Refreshes the date label, decides whether the forward control works, then reloads the lists.
     * Next is greyed and disabled when the shown day is at or after the creation instant or is
     * today, so it is off for today and for any later day.
     */
    private void initView() {
        tvDate.setText(DateFormatUtils.formatDateZn(curCalendar.getTime()));
        if (curCalendar.getTimeInMillis() >= nowTime.getTimeInMillis() || DateUtils.isToday(new Date(curCalendar.getTimeInMillis()))) {
            tvNext.setTextColor(getResources().getColor(R.color.C_C1C1C1));
            tvNext.setEnabled(false);
        } else {
            tvNext.setTextColor(getResources().getColor(R.color.C_1A75D2));
            tvNext.setEnabled(true);
        }
        loadData(curCalendar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the cached user detail each time the screen comes back to the foreground, so
        // patientDetail reflects the cache at that moment.
        patientDetail = UserUtils.getUserDetail();
    }

    @Override
    protected void onDestroy() {
        // Posted before unregistering so subscribers learn which day this screen last showed; the
        // millis include curCalendar's time of day, not midnight.
        EventBus.getDefault().post(new ChangeDiaryEvent(curCalendar.getTimeInMillis()));
        ThirdPartyUtils.unRegisterEvent(this);
        super.onDestroy();
    }

    /**
     * Symptom rows: time, event text and the height and weight stored with the entry, plus a popup
     * menu whose only item deletes the row.
     */
    RecyclerView.Adapter<ViewHolder> diaryEffectAdapter = new RecyclerView.Adapter<ViewHolder>() {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_diary_vns_effect, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            TextView tvTime = (TextView) holder.get(R.id.tv_time);
            TextView tvEventInfo = (TextView) holder.get(R.id.tv_event_info);
            TextView tvInfo = (TextView) holder.get(R.id.tv_info);
            InnerImageView ivMore = (InnerImageView) holder.get(R.id.iv_more);
            DiaryVnsEffectBean bean = mEffectList.get(position);
            tvTime.setText(bean.event_time);
            tvEventInfo.setText(bean.show_text_str);
            tvInfo.setText(String.format(Locale.getDefault(), "身高：%dcm，体重：%dkg", mEffectList.get(position).height, mEffectList.get(position).weight));
            UiUtils.show(ivMore);
            // The row position is read when 删除 is tapped rather than captured at bind time, so it
            // follows insertions and removals made after binding.
            ivMore.setOnClickListener(v -> {
                CommonPopupWindow window = new CommonPopupWindow(context);
                window.addMenu(new MenuItem("删除", v1 -> {
                    deleteVnsEffectDiary(holder.getAdapterPosition(), mEffectList.get(holder.getAdapterPosition()).id);
                }));
                window.showPopupWindow(ivMore);
            });
        }

        @Override
        public int getItemCount() {
            return mEffectList.size();
        }
    };

    /**
     * Note rows reuse the symptom row layout with the height and weight line hidden.
     */
    RecyclerView.Adapter<ViewHolder> diaryNoteAdapter = new RecyclerView.Adapter<ViewHolder>() {


        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_diary_vns_effect, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            TextView tvTime = (TextView) holder.get(R.id.tv_time);
            TextView tvEventInfo = (TextView) holder.get(R.id.tv_event_info);
            TextView tvInfo = (TextView) holder.get(R.id.tv_info);
            InnerImageView ivMore = (InnerImageView) holder.get(R.id.iv_more);
            DiaryVnsNoteBean bean = mNoteList.get(position);
            tvTime.setText(bean.event_time);
            tvEventInfo.setText(bean.note);
            tvInfo.setVisibility(View.GONE);
            UiUtils.show(ivMore);
            ivMore.setOnClickListener(v -> {
                CommonPopupWindow window = new CommonPopupWindow(context);
                window.addMenu(new MenuItem("删除", v1 -> {
                    deleteVnsNoteDiary(holder.getAdapterPosition(), mNoteList.get(holder.getAdapterPosition()).id);
                }));
                window.showPopupWindow(ivMore);
            });
        }

        @Override
        public int getItemCount() {
            return mNoteList.size();
        }
    };


    /**
     * Medicine rows show the drug name and per-dose amount in mg; a second time line appears only
     * when the entry has a change_date.
     */
    RecyclerView.Adapter<ViewHolder> diaryMedicineAdapter = new RecyclerView.Adapter<ViewHolder>() {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_diary_vns_medicine, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            TextView tvTime = (TextView) holder.get(R.id.tv_time);
            TextView tvEventInfo = (TextView) holder.get(R.id.tv_event_info);
            TextView tvTime2 = (TextView) holder.get(R.id.tv_time2);
            InnerImageView ivMore = (InnerImageView) holder.get(R.id.iv_more);
            DiaryVnsMedicineBean bean = mMedicineList.get(position);
            tvTime.setText(bean.time);
            tvEventInfo.setText(bean.name + ",每次" + bean.amount + "mg");
            // Rows are recycled, so visibility is set in both branches; otherwise a reused row
            // could keep the previous entry's adjustment line.
            if (bean.change_date == null) {
                tvTime2.setVisibility(View.GONE);
            } else {
                tvTime2.setVisibility(View.VISIBLE);
                tvTime2.setText("最近一次服药调整时间 " + DateFormatUtils.parseYearMonthDay(bean.change_date));
            }
            UiUtils.show(ivMore);
            ivMore.setOnClickListener(v -> {
                CommonPopupWindow window = new CommonPopupWindow(context);
                window.addMenu(new MenuItem("删除", v1 -> {
                    deleteVnsMedicineDiary(holder.getAdapterPosition(), mMedicineList.get(holder.getAdapterPosition()).id);
                }));
                window.showPopupWindow(ivMore);
            });
        }

        @Override
        public int getItemCount() {
            return mMedicineList.size();
        }
    };

    /**
     * 点击日期触发
     */
    @OnClick(R.id.tv_date)
    protected void selectDate() {
        new DatePickerDialog(context, 0, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar time = Calendar.getInstance();
                // Only year, month and day are replaced, so the picked date keeps the present time
                // of day. Picking today gives roughly now, and that minus one hour is below now,
                // so it is accepted; picking tomorrow gives about now plus 24 h, and minus one
                // hour is still 23 h ahead, so it is refused.
                time.set(year, month, day);
                /**
                 * 当前选择日期时间戳减去一小时后仍大于当前时间时 不允许选择
                 */
                if (time.getTimeInMillis() - android.text.format.DateUtils.HOUR_IN_MILLIS > nowTime.getTimeInMillis()) {
                    showAlert("不能填未来的日记");
                } else {
                    // An accepted date goes to checkDataEmpty, which switches the screen only if
                    // that day has no entries.
                    Calendar selectTime = Calendar.getInstance();
                    selectTime.set(year, month, day);
                    checkDataEmpty(selectTime);
                }

            }
        }, curCalendar.get(Calendar.YEAR), curCalendar.get(Calendar.MONTH), curCalendar.get(Calendar.DAY_OF_MONTH)).show();
        // Runs as soon as the dialog is shown, before any date is chosen, and looks at the day
        // currently on screen: next is enabled unless that day lies more than a day past the
        // creation instant.
        if (curCalendar.getTimeInMillis() > nowTime.getTimeInMillis() + android.text.format.DateUtils.DAY_IN_MILLIS) {
            tvNext.setEnabled(false);
        } else {
            tvNext.setEnabled(true);
        }
    }

    @OnClick(R.id.tv_previous)
    protected void previous() {
        // Normally steps back one day. If the shown day lies more than a day past the creation
        // instant, it jumps back far enough to land before it: at now plus 3.5 days, difference =
        // 3, so the day moves back 4 days, to now minus 0.5 day.
        Calendar Today = Calendar.getInstance();
        Today.setTime(curCalendar.getTime());
        if (Today.getTimeInMillis() > nowTime.getTimeInMillis()+android.text.format.DateUtils.DAY_IN_MILLIS){
            int difference = (int) ((Today.getTimeInMillis() - nowTime.getTimeInMillis()) / android.text.format.DateUtils.DAY_IN_MILLIS);
            Today.add(Calendar.DAY_OF_MONTH, -(difference+1));
        }else {
            Today.add(Calendar.DAY_OF_MONTH, -1);
        }
        checkDataEmpty(Today);
    }

    /**
     * Asks the server for the candidate day's diary. If all three lists are empty, the screen
     * moves to that day in place. Otherwise a dialog offers to edit it, and 前往编辑 starts a new
     * instance for the day with the add buttons shown and the date row hidden, then finishes this
     * one.
     */
    private void checkDataEmpty(Calendar Today){
        ParamMap params = newParam();
        params.addParam("keep_date", Today.getTime());
        params.addParam("user_id", userId);
        ant.run(apiService.getVnsDiaryList(params), new Callback<DiaryVnsBean>() {
            @Override
            public void onSuccess(DiaryVnsBean result) {
                if (result.vns_effect_list.size() == 0 && result.vns_medicine_list.size() == 0 && result.vns_note_list.size() == 0) {
                    curCalendar.setTime(Today.getTime());
                    initView();
                } else {
                    AlertDialog alertDialog = AlertDialog.showDialog(context, "该日已有日记，可前往编辑。");
                    alertDialog.setOkLabel("前往编辑");
                    alertDialog.setCancelBtnLabel("知道了");
                    alertDialog.setOnOkShowCancelListener(new AlertDialog.OnOkListener() {
                        @Override
                        public boolean callback() {
                            startActivity(context, Today.getTime(), true, false);
                            finish();
                            return false;
                        }
                    });
                }

            }
        });
    }

    @OnClick(R.id.tv_next)
    protected void next() {
        // Advances one day only when the shown day is before the start of today, which is nowTime
        // minus timeDatasecond. If built at 14:30:15, a shown instant after midnight today returns
        // at once, while yesterday at 14:30:15 moves forward to today at 14:30:15.
        Calendar Today = Calendar.getInstance();
        Today.setTime(curCalendar.getTime());
        if (Today.getTimeInMillis() > nowTime.getTimeInMillis() - (timeDatasecond)) {
            return;
        }
        Today.add(Calendar.DAY_OF_MONTH, 1);
        checkDataEmpty(Today);
    }

    /**
     * Replaces the contents of the three lists with the server's lists for the given day, redraws
     * every adapter, then sets each count label and the visibility of each section.
     */
    private void loadData(Calendar calendar) {
        ParamMap params = newParam();
        params.addParam("keep_date", calendar.getTime());
        params.addParam("user_id", userId);
        ant.run(apiService.getVnsDiaryList(params), new Callback<DiaryVnsBean>() {
            @Override
            public void onSuccess(DiaryVnsBean result) {
                mEffectList.clear();
                mNoteList.clear();
                mMedicineList.clear();
                mEffectList.addAll(result.vns_effect_list);
                mNoteList.addAll(result.vns_note_list);
                mMedicineList.addAll(result.vns_medicine_list);
                diaryEffectAdapter.notifyDataSetChanged();
                diaryNoteAdapter.notifyDataSetChanged();
                diaryMedicineAdapter.notifyDataSetChanged();
                // A lone effect with seizure 102 is the marker that noAttachRequest posts for a
                // no-seizure day, so the count shows 0 instead of 1; in every other case the count
                // is the list size.
                if (!mEffectList.isEmpty() && mEffectList.size() == 1 && mEffectList.get(0).seizure == 102) {
                    tvOutbreakTime.setText("0");
                } else {
                    tvOutbreakTime.setText(String.format(Locale.getDefault(), "%d", mEffectList.size()));
                }
                tvNoteTime.setText(String.format(Locale.getDefault(), "%d", mNoteList.size()));
                tvTakeMedicineTime.setText(String.format(Locale.getDefault(), "%d", mMedicineList.size()));

                // A section's container and its list are hidden together when that list is empty
                // and shown together otherwise.
                if (mEffectList.size() == 0) {
                    UiUtils.hide(clEffect);
                    UiUtils.hide(recyclerViewOutbreak);
                } else {
                    UiUtils.show(clEffect);
                    UiUtils.show(recyclerViewOutbreak);
                }

                if (mNoteList.size() == 0) {
                    UiUtils.hide(rlNote);
                    UiUtils.hide(recyclerViewNote);
                } else {
                    UiUtils.show(rlNote);
                    UiUtils.show(recyclerViewNote);
                }

                if (mMedicineList.size() == 0) {
                    UiUtils.hide(rlMedicine);
                    UiUtils.hide(recyclerViewTakeMedicine);
                } else {
                    UiUtils.show(rlMedicine);
                    UiUtils.show(recyclerViewTakeMedicine);
                }
            }
        });
    }

    /**
     * Fetches the user's detail and fills height and weight only when they are present and
     * positive; otherwise the labels keep their text. The result is then stored through
     * UserUtils.putUserDetail.
     */
    public void showInfo() {
        ant.run(apiService.getUserDetail(userId), new Callback<PatientDetail>() {
            @Override
            public void onSuccess(PatientDetail result) {
                if (result.patient_height != null && result.patient_height > 0) {
                    height.setText(result.patient_height + " cm");
                }
                if (result.patient_weight != null && result.patient_weight > 0) {
                    weight.setText(result.patient_weight + " kg");
                }
                UserUtils.putUserDetail(result);
            }
        });
    }

    @OnClick(R.id.user_base_info)
    protected void jumpBaseInfo() {

        // Opens a two-value input dialog. A blank height or weight shows a toast and the callback
        // returns false. Valid input sends setPatientDetail and returns true without waiting for
        // the reply, and the labels change only once the request succeeds.
        InputDialog.showDialog(context, "身高（cm）", true, new InputDialog.OnMoreListener() {
            @Override
            public boolean callback(String height, String weight) {
                if (StringUtils.isBlank(height)) {
                    showToast("请填写身高");
                    return false;
                }
                if (StringUtils.isBlank(weight)) {
                    showToast("请填写体重");
                    return false;
                }

                ParamMap map = newParam();
                map.addParam("patient_id", userId);
                map.addParam("patient_height", height);
                map.addParam("patient_weight", weight);
                ant.run(apiService.setPatientDetail(map), new Callback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        // The outer fields are named explicitly because the callback parameters
                        // height and weight shadow the TextView fields of the same names.
                        DiaryVnsDiaryActivity.this.height.setText(height + " cm");
                        DiaryVnsDiaryActivity.this.weight.setText(weight + " kg");
                        // Sets the new values, parsed as integers, on the object returned by
                        // UserUtils.getUserDetail.
                        PatientDetail detail = UserUtils.getUserDetail();
                        detail.patient_height = Integer.parseInt(height);
                        detail.patient_weight = Integer.parseInt(weight);
                    }
                });
                return true;
            }
        });
    }

    /**
     * Only rebinds the symptom rows from the list already held; nothing is fetched from the
     * server.
     */
    @Subscribe
    public void editInfo(EditInfoEvent event) {

        diaryEffectAdapter.notifyDataSetChanged();
    }

    /**
     * Any added diary entry triggers a full reload of the day on screen.
     */
    @Subscribe
    public void addDiary(AddDiaryEvent event) {
        loadData(curCalendar);
    }

    /**
     * Sends the delete by id. After removal, the seizure-102 count rule from loadData is applied
     * again, so deleting down to a lone no-seizure marker shows a count of 0.
     */
    private void deleteVnsEffectDiary(int position, int id) {
        ParamMap params = newParam();
        params.addParam("id", id);
        ant.run(apiService.deleteVnsEffect(params), new Callback<Object>() {
            @Override
            public void onSuccess(Object result) {
                // The row is found by its id and removed only after the server confirms the deletion.
                // Visibility and counts are updated before notifyItemRemoved.
                int index = -1;
                for (int i = 0; i < mEffectList.size(); i++) {
                    if (mEffectList.get(i).id == id) {
                        index = i;
                        break;
                    }
                }
                if (index < 0) {
                    return;
                }
                mEffectList.remove(index);
                if (!mEffectList.isEmpty() && mEffectList.size() == 1 && mEffectList.get(0).seizure == 102) {
                    tvOutbreakTime.setText("0");
                } else {
                    tvOutbreakTime.setText(String.format(Locale.getDefault(), "%d", mEffectList.size()));
                }
                if (mEffectList.size() == 0) {
                    UiUtils.hide(clEffect);
                    UiUtils.hide(recyclerViewOutbreak);
                } else {
                    UiUtils.show(clEffect);
                    UiUtils.show(recyclerViewOutbreak);
                }
                diaryEffectAdapter.notifyItemRemoved(index);
            }
        });
    }

    /**
     * Same flow as the symptom delete, but the note count is the plain list size.
     */
    private void deleteVnsNoteDiary(int position, int id) {
        ParamMap params = newParam();
        params.addParam("id", id);
        ant.run(apiService.deleteVnsNote(params), new Callback<Object>() {
            @Override
            public void onSuccess(Object result) {
                // The row is found by its id, as the list may have shrunk since it was bound.
                int index = -1;
                for (int i = 0; i < mNoteList.size(); i++) {
                    if (mNoteList.get(i).id == id) {
                        index = i;
                        break;
                    }
                }
                if (index < 0) {
                    return;
                }
                mNoteList.remove(index);
                tvNoteTime.setText(String.format(Locale.getDefault(), "%d", mNoteList.size()));
                if (mNoteList.size() == 0) {
                    UiUtils.hide(rlNote);
                    UiUtils.hide(recyclerViewNote);
                } else {
                    UiUtils.show(rlNote);
                    UiUtils.show(recyclerViewNote);
                }
                diaryNoteAdapter.notifyItemRemoved(index);
            }
        });
    }

    /**
     * Same flow as the note delete, applied to the medicine list and its count label.
     */
    private void deleteVnsMedicineDiary(int position, int id) {
        ParamMap params = newParam();
        params.addParam("id", id);
        ant.run(apiService.deleteVnsMedicine(params), new Callback<Object>() {
            @Override
            public void onSuccess(Object result) {
                // The row is found by its id, as the list may have shrunk since it was bound.
                int index = -1;
                for (int i = 0; i < mMedicineList.size(); i++) {
                    if (mMedicineList.get(i).id == id) {
                        index = i;
                        break;
                    }
                }
                if (index < 0) {
                    return;
                }
                mMedicineList.remove(index);

                tvTakeMedicineTime.setText(String.format(Locale.getDefault(), "%d", mMedicineList.size()));
                if (mMedicineList.size() == 0) {
                    UiUtils.hide(rlMedicine);
                    UiUtils.hide(recyclerViewTakeMedicine);

                } else {
                    UiUtils.show(rlMedicine);
                    UiUtils.show(recyclerViewTakeMedicine);
                }
                diaryMedicineAdapter.notifyItemRemoved(index);
            }
        });
    }

    /**
     * 症状记录
     */
    @OnClick(R.id.btn_1)
    protected void clickBtn1() {
        // Both record screens receive the shown day's Date rather than the current date.
        DiaryVnsSymptomActivity.startActivity(context, curCalendar.getTime());
    }

    /**
     * 服药记录
     */
    @OnClick(R.id.btn_2)
    protected void clickBtn2() {
        DiaryVnsMedicineActivity.startActivity(context, curCalendar.getTime());
    }

    /**
     * 无发作
     */
    @OnClick(R.id.btn_3)
    protected void clickBtn3() {
        // Refuses when any symptom entry exists for the day, including an earlier no-seizure
        // marker, so the marker cannot be posted twice from here.
        if (!mEffectList.isEmpty()) {
            showToast("您已经填写发作信息");
            return;
        }
        AlertDialog alertDialog = AlertDialog.showDialog(context, "确认今日无发作吗？").setOkLabel("是");
        alertDialog.setOnOkShowCancelListener(new AlertDialog.OnOkListener() {
            @Override
            public boolean callback() {
                noAttachRequest();
                return true;
            }
        });
        alertDialog.setCancelBtnLabel("否");
        alertDialog.show();
    }

    /**
     * 写日记
     */
    @OnClick(R.id.btn_4)
    protected void clickBtn4() {
        // The popup gets the shown day; when it confirms, the day's lists are reloaded from the
        // server.
        DiaryVnsDiaryNotePopupWindow popupWindow = new DiaryVnsDiaryNotePopupWindow(context, curCalendar.getTime());
        popupWindow.show(contentParentView);
        popupWindow.setConfirmListener(() -> {
            loadData(curCalendar);
            return null;
        });
    }

    /**
     * 无发作请求接口
     */
    private void noAttachRequest() {
        // Records a no-seizure day as a symptom entry with seizure 102 for the shown date, then
        // reloads; loadData then shows the symptom count as 0.
        ParamMap params = newParam();
        params.addParam("event_date", curCalendar.getTime());
        params.addParam("user_id", userId);
        params.addParam("seizure", 102);
        ant.run(apiService.addVnsEffectAPI3(params), new Callback<Object>() {
            @Override
            public void onSuccess(Object result) {
                loadData(curCalendar);
            }
        });
    }

    /**
     * Entry point for other screens. date may be null, in which case build falls back to the
     * current day; showAdd and timeShow set the add buttons and the date row.
     */
    public static void startActivity(Context context, Date date, boolean showAdd, boolean timeShow) {
        Intent intent = new Intent(context, DiaryVnsDiaryActivity.class);
        intent.putExtra(P_SHOW_ADD, showAdd);
        intent.putExtra(P_CURRENT_DATE, date);
        intent.putExtra(P_TIME_SHOW, timeShow);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_diary_epilepsy;
    }
}
