/*
 * Shows one day of diary entries as a coloured timeline, lets the user move between days or pick a
 * date, and opens editors for adding entries or deletes existing ones. build reads the intent
 * extras, sets up the list and registers for events; onResume then calls initView, which refreshes
 * the date header and the next-day button and fetches the day's entries through loadData into
 * dataList. Day changes go through checkDataEmpty, which moves to a new day only if it has no
 * entries and otherwise offers to open it in a new instance. Deletes and AddDiaryEvent both lead
 * back to loadData for the current day.
 */
package com.torvitor.gardaza.component.diary.dbs;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.common.view.CircleRing;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.diagnosis.DiagnosisDbsDiaryRecordActivity;
import com.torvitor.gardaza.component.diary.business.AddDiaryEvent;
import com.torvitor.gardaza.component.diary.business.ChangeDiaryEvent;
import com.torvitor.gardaza.component.diary.business.DbsMidicineBean;
import com.torvitor.gardaza.component.diary.business.DiaryListBean;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.ThirdPartyUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.view.CommonPopupWindow;
import com.torvitor.gardaza.view.InnerImageView;
import com.torvitor.gardaza.view.MenuItem;
import com.torvitor.gardaza.view.dialog.AlertDialogScroll;
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.torvitor.utils.JsonTools;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DbsDiaryActivity extends BaseActivity {
    /**
     * Intent extra keys shared by startActivity, which writes them, and build, which reads them
     * back.
     */
    private static final String P_CURRENT_DATE = "P_CURRENT_DATE";
    private static final String P_SHOW_ADD = "P_SHOW_ADD";
    private static final String P_TIME_SHOW = "P_TIME_SHOW";
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_next)
    TextView tvNext;
    @BindView(R.id.tv_previousday)
    TextView tvPrevious;
    @BindView(R.id.btn_1)
    TextView btn1;
    @BindView(R.id.btn_2)
    TextView btn2;
    @BindView(R.id.btn_3)
    TextView btn3;
    @BindView(R.id.btn_4)
    TextView btn4;
    @BindView(R.id.btn_5)
    TextView btn5;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.add_btn_box)
    LinearLayout addBtnBox;
    @BindView(R.id.text_view)
    TextView textView;
    @BindView(R.id.line)
    LinearLayout linearLayout;
    @BindView(R.id.Nested)
    NestedScrollView nestedScrollView;
    @BindView(R.id.relation)
    RelativeLayout relativeLayout;
    @BindView(R.id.rl_analyse)
    RelativeLayout rlAnalyse;
    @BindView(R.id.rl_detail)
    RelativeLayout rlDetail;
    /** 其他日期 */
    Calendar curCalendar;
    /**
     * Rows for the day shown, replaced as a whole by loadData and read by the adapter; build must
     * assign it before setting the adapter, because getItemCount dereferences it.
     */
    private List<DiaryListBean> dataList;
    /** 当前时间 精确 */
    Calendar nowTime = Calendar.getInstance();

    String nowData;//当前时间
    /**
     * Milliseconds elapsed since midnight at the time nowTime was taken, so nowTime minus this
     * value is roughly the start of today; filled by timeSplite.
     */
    long timeDatasecond;
    /**
     * When false, the row menu icons and the add buttons are hidden, leaving the screen read-only.
     */
    boolean showAddButton;
    /**
     * Chooses between the analysis-row layout titled with the date (false) and the diary-writing
     * layout (true).
     */
    boolean showTime;

    /**
     * Binds each DiaryListBean to a timeline row, whose text, colour and click behaviour depend on
     * the bean's category.
     */
    RecyclerView.Adapter<ViewHolder> diaryAdapter = new RecyclerView.Adapter<ViewHolder>() {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_diary, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            TextView tvTime = (TextView) holder.get(R.id.tv_time);
            TextView tvInfo = (TextView) holder.get(R.id.tv_event_info);
            TextView mBlankview = (TextView) holder.get(R.id.blankview);
            CircleRing mCircle = (CircleRing) holder.get(R.id.dash_circle);
            InnerImageView imageView = (InnerImageView) holder.get(R.id.iv_more);
            mCircle.setIsFill(false);
            if (!showAddButton) {
                UiUtils.hide(imageView);
            } else {
                UiUtils.show(imageView);
            }
            final DiaryListBean bean = dataList.get(position);
            // The timeline circle draws a dash above and below so consecutive rows join: the first
            // row has no top dash, the last no bottom dash, and a lone row has neither.
            if (dataList.size() == 1) {
                mCircle.setDashTop(false);
                mCircle.setDashBottom(false);
            } else {
                if (position == 0) {
                    mCircle.setDashTop(false);
                    mCircle.setDashBottom(true);
                } else if (position == dataList.size() - 1) {
                    mCircle.setDashBottom(false);
                    mCircle.setDashTop(true);
                } else {
                    mCircle.setDashTop(true);
                    mCircle.setDashBottom(true);
                }
            }
            tvTime.setText(bean.getEventTime());
            // Medicine entries are a JSON list of name and dose; each entry becomes "name,dose;"
            // plus a newline, and if parsing throws, the raw event info is shown unchanged.
            if (bean.getCategory() == 4) {//服药
                String str = "";
                try {
                    List<DbsMidicineBean> midicineBeanList = JsonTools.fromJsonToList(bean.getEventInfo(), DbsMidicineBean.class);
                    for (int j = 0; j < midicineBeanList.size(); j++) {
                        DbsMidicineBean midicineBean = midicineBeanList.get(j);
                        str += midicineBean.name + "," + midicineBean.dose + ";\n";
                    }
                } catch (Exception e) {
                    str = bean.getEventInfo();
                }
                mBlankview.setBackgroundResource(R.color.C_FF6E80);
                mCircle.setCircleColor(getResources().getColor(R.color.C_FF6E80));
                tvInfo.setText("服药：" + str);
            } else if (bean.getCategory() == 2) {//吃饭
                if (bean.getEventInfo() == null || bean.getEventInfo().isEmpty()) {
                    mBlankview.setBackgroundResource(R.color.C_8443CA);
                    mCircle.setCircleColor(getResources().getColor(R.color.C_8443CA));
                    tvInfo.setText("吃饭");
                } else {
                    mBlankview.setBackgroundResource(R.color.C_8443CA);
                    mCircle.setCircleColor(getResources().getColor(R.color.C_8443CA));
                    tvInfo.setText("吃饭：" + bean.getEventInfo());
                }
            } else {
                // All remaining categories are parsed as a JSON list of symptom objects; if
                // parsing throws, content falls back to the raw event info, which may be null.
                String content = "";
                try {
                    List<JsonObject> jsonArray = JsonTools.fromJsonToList(bean.getEventInfo(), JsonObject.class);
                    for (int j = 0; j < jsonArray.size(); j++) {
                        JsonObject item = jsonArray.get(j);
                        String positionSymptom = null;
                        String degreePositionSymptom = null;
                        String changePositionSymptom = null;
                        String[] positions = {};
                        if (item.has("symptom")) {
                            positionSymptom = item.get("symptom").getAsString();
                        }
                        if (item.has("degree")) {
                            degreePositionSymptom = item.get("degree").getAsString();
                        }
                        if (item.has("position")) {
                            JsonArray jsonPositions = item.get("position").getAsJsonArray();
                            positions = new String[jsonPositions.size()];
                            for (int i = 0; i < jsonPositions.size(); i++) {
                                positions[i] = jsonPositions.get(i).getAsString();
                            }
                        }
                        if (item.has("change")) {
                            changePositionSymptom = item.get("change").getAsString();
                        }
                        StringBuilder stringBuilder = new StringBuilder();
                        // Non-empty parts are joined with commas in the order symptom, positions,
                        // degree, change; for example symptom "tremor", positions ["left","right"]
                        // and degree "mild" give "tremor,left,right,mild".
                        if (!(positionSymptom == null || positionSymptom.isEmpty())) {
                            stringBuilder.append(positionSymptom);
                        }
                        if (positions.length > 0) {
                            if (stringBuilder.length() > 0) {
                                stringBuilder.append(",");
                            }
                            StringBuilder positionSb = new StringBuilder();
                            for (String p : positions) {
                                if (positionSb.length() > 0) {
                                    positionSb.append(",");
                                }
                                positionSb.append(p);
                            }
                            stringBuilder.append(positionSb.toString());
                        }
                        if (!(degreePositionSymptom == null || degreePositionSymptom.isEmpty())) {
                            if (stringBuilder.length() > 0) {
                                stringBuilder.append(",");
                            }
                            stringBuilder.append(degreePositionSymptom);
                        }
                        if (!(changePositionSymptom == null || changePositionSymptom.isEmpty())) {
                            if (stringBuilder.length() > 0) {
                                stringBuilder.append(",");
                            }
                            stringBuilder.append(changePositionSymptom);
                        }
                        content = content + stringBuilder.toString();
                        // Objects are separated by ";" with none after the last, so two objects
                        // give "a,b;c".
                        if (j < jsonArray.size() - 1) content += ";";
                    }
                } catch (Exception e) {
                    content = bean.getEventInfo();
                }
                // Only categories 1, 3, 5 and 6 set a colour and text here; categories 1 and 6
                // fall back to a fixed no-symptom label when content is empty.
                if (bean.getCategory() == 1) {
                    mBlankview.setBackgroundResource(R.color.C_FDBE3E);
                    mCircle.setCircleColor(getResources().getColor(R.color.C_FDBE3E));
                    if (content == null || content.isEmpty()) {
                        tvInfo.setText("起床：" + "无症状");
                    } else {
                        tvInfo.setText("起床：" + content);
                    }
                } else if (bean.getCategory() == 3) {
                    mBlankview.setBackgroundResource(R.color.C_49C4F3);
                    mCircle.setCircleColor(getResources().getColor(R.color.C_49C4F3));
                    tvInfo.setText("症状：" + content);
                } else if (bean.getCategory() == 5) {
                    mBlankview.setBackgroundResource(R.color.C_89c94d);
                    mCircle.setCircleColor(getResources().getColor(R.color.C_89c94d));
                    tvInfo.setText("锻炼：" + content);
                } else if (bean.getCategory() == 6) {
                    mBlankview.setBackgroundResource(R.color.C_89c94d);
                    mCircle.setCircleColor(getResources().getColor(R.color.C_89c94d));
                    if (content == null || content.isEmpty()) {
                        tvInfo.setText("睡觉：" + "无症状");
                    } else {
                        tvInfo.setText("睡觉：" + content);
                    }
                }
            }
            // A row tap opens a scrollable dialog titled with the event time and category name,
            // whose body is rebuilt from the event info rather than taken from the row text.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = "";
                    if (bean.getCategory() == 4) {//服药
                        try {
                            List<DbsMidicineBean> midicineBeanList = JsonTools.fromJsonToList(bean.getEventInfo(), DbsMidicineBean.class);
                            for (int j = 0; j < midicineBeanList.size(); j++) {
                                DbsMidicineBean midicineBean = midicineBeanList.get(j);
                                // Unlike the row text, the last medicine entry gets no trailing
                                // separator, so two entries read "a,1;\nb,2".
                                if (j < midicineBeanList.size() - 1) {
                                    content += midicineBean.name + "," + midicineBean.dose + ";\n";
                                } else
                                    content += midicineBean.name + "," + midicineBean.dose;
                            }
                        } catch (Exception e) {
                            content = bean.getEventInfo();
                        }
                        AlertDialogScroll.showDialog(context, bean.getEventTime() + " " + bean.getCategoryName()
                                , content, new AlertDialogScroll.OnOkListener() {
                                    @Override
                                    public boolean callback() {
                                        return true;
                                    }
                                });
                    } else if (bean.getCategory() == 2 || bean.getCategory() == 5) {//吃饭 运动
                        // Meal and exercise entries show their event info unparsed here, even
                        // though the row text parses exercise as symptom JSON.
                        AlertDialogScroll.showDialog(context, bean.getEventTime() + " " + bean.getCategoryName()
                                , bean.getEventInfo(), new AlertDialogScroll.OnOkListener() {
                                    @Override
                                    public boolean callback() {
                                        return true;
                                    }
                                });
                    } else {
                        try {
                            List<JsonObject> jsonArray = JsonTools.fromJsonToList(bean.getEventInfo(), JsonObject.class);
                            for (int j = 0; j < jsonArray.size(); j++) {
                                // This JsonObject named bean is scoped to the loop, so the catch
                                // block and the dialog title below still use the row's
                                // DiaryListBean.
                                JsonObject bean = jsonArray.get(j);
                                String positionSymptom = null;
                                String degreePositionSymptom = null;
                                String changePositionSymptom = null;
                                String[] positions = {};
                                if (bean.has("symptom")) {
                                    positionSymptom = bean.get("symptom").getAsString();
                                }
                                if (bean.has("degree")) {
                                    degreePositionSymptom = bean.get("degree").getAsString();
                                }
                                if (bean.has("position")) {
                                    JsonArray jsonPositions = bean.get("position").getAsJsonArray();
                                    positions = new String[jsonPositions.size()];
                                    for (int i = 0; i < jsonPositions.size(); i++) {
                                        positions[i] = jsonPositions.get(i).getAsString();
                                    }
                                }
                                if (bean.has("change")) {
                                    changePositionSymptom = bean.get("change").getAsString();
                                }
                                StringBuilder stringBuilder = new StringBuilder();
                                if (!(positionSymptom == null || positionSymptom.isEmpty())) {
                                    stringBuilder.append(positionSymptom);
                                }
                                if (positions.length > 0) {
                                    if (stringBuilder.length() > 0) {
                                        stringBuilder.append(",");
                                    }
                                    StringBuilder positionSb = new StringBuilder();
                                    for (String p : positions) {
                                        if (positionSb.length() > 0) {
                                            positionSb.append(",");
                                        }
                                        positionSb.append(p);
                                    }
                                    stringBuilder.append(positionSb.toString());
                                }
                                if (!(degreePositionSymptom == null || degreePositionSymptom.isEmpty())) {
                                    if (stringBuilder.length() > 0) {
                                        stringBuilder.append(",");
                                    }
                                    stringBuilder.append(degreePositionSymptom);
                                }
                                if (!(changePositionSymptom == null || changePositionSymptom.isEmpty())) {
                                    if (stringBuilder.length() > 0) {
                                        stringBuilder.append(",");
                                    }
                                    stringBuilder.append(changePositionSymptom);
                                }
                                content = content + stringBuilder.toString();
                                if (j < jsonArray.size() - 1) content += ";";
                            }
                        } catch (Exception e) {
                            content = bean.getEventInfo();
                        }
                        AlertDialogScroll.showDialog(context, bean.getEventTime() + " " + bean.getCategoryName()
                                , content, new AlertDialogScroll.OnOkListener() {
                                    @Override
                                    public boolean callback() {
                                        return true;
                                    }
                                });
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // The menu icon opens a popup with one delete item that removes this row's diary by
            // id.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonPopupWindow commonPopupWindow = new CommonPopupWindow(context);
                    commonPopupWindow.addMenu(new MenuItem("删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteDiary(position, bean.getDiary_id());
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    }));
                    if (!commonPopupWindow.isShowing()) {
                        // The x offset of minus the popup width plus half the icon width plus 40
                        // lines the popup's right side up near the icon's centre, and the y offset
                        // of -60 lifts it above the icon's bottom edge.
                        commonPopupWindow.showAsDropDown(v, (-commonPopupWindow.getWidth() + v.getWidth() / 2 + 40), -60);
                    } else {
                        commonPopupWindow.dismiss();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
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

        // The date is optional; without it curCalendar stays at the current moment.
        Date easydata = (Date) getIntent().getSerializableExtra(P_CURRENT_DATE);
        showAddButton = getIntent().getBooleanExtra(P_SHOW_ADD, true);
        showTime = getIntent().getBooleanExtra(P_TIME_SHOW, true);
        // nowTime is taken once when the activity is created, so "today" and the future-date
        // checks stay fixed to that moment for the activity's lifetime.
        nowData = DateFormatUtils.formatHHmmss(nowTime.getTime());
        // Must run before initView, next and selectDate, which all compare against nowTime minus
        // timeDatasecond.
        timeSplite();
        curCalendar = Calendar.getInstance();
        if (easydata != null) curCalendar.setTime(easydata);
        if (!showTime) {
            UiUtils.show(rlAnalyse);
            UiUtils.hide(relativeLayout);
            setTitle(DateFormatUtils.formatDateZn(curCalendar.getTime()));
        } else {
            UiUtils.hide(rlAnalyse);
            UiUtils.show(relativeLayout);
            setTitle("写日记");

        }
        // The list is created before the adapter is attached, because getItemCount reads it as
        // soon as the RecyclerView lays out.
        dataList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new RecycleViewDivider(context));
        recyclerView.setAdapter(diaryAdapter);
        UiUtils.show(addBtnBox, showAddButton);
        // Registration lets AddDiarySuccess receive AddDiaryEvent; onDestroy unregisters it.
        ThirdPartyUtils.registerEvent(this);
        setTitleRight("完成");
        // The title-bar right action and the back button both simply finish the activity.
        setTitleRight(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        setTitleBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        showInfo();
        // The analysis row opens the diagnosis record screen for the day being shown.
        rlAnalyse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiagnosisDbsDiaryRecordActivity.startActivity(context, curCalendar.getTime());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    // 解析 HH:mm:ss，得到当天已过去的毫秒数
    public void timeSplite() {
        // Expects exactly three colon-separated integer fields; for "14:30:05" this gives 14*3600
        // + 30*60 + 5 = 52205 seconds, then 52,205,000 ms.
        String[] str = nowData.split(":");
        timeDatasecond = Integer.valueOf(str[0]) * 60 * 60 + Integer.valueOf(str[1]) * 60 + Integer.valueOf(str[2]);
        timeDatasecond = (timeDatasecond * 1000);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_diary;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume keeps the list current after returning from the add-entry
        // screens.
        initView();
    }


    @Override
    protected void onDestroy() {
        // Posting the last day shown before unregistering lets other subscribers refresh to that
        // date.
        EventBus.getDefault().post(new ChangeDiaryEvent(curCalendar.getTimeInMillis()));
        ThirdPartyUtils.unRegisterEvent(this);
        super.onDestroy();
    }

    private void initView() {
        tvDate.setText(DateFormatUtils.formatDateZn(curCalendar.getTime()));
        // The next-day button is disabled once the shown date is later than the start of today, so
        // the user cannot step into tomorrow; for example, at 14:30 today's 09:00 is past the
        // limit, while yesterday at any hour is not.
        if (curCalendar.getTimeInMillis() > ((nowTime.getTimeInMillis()) - timeDatasecond)) {
            tvNext.setTextColor(getResources().getColor(R.color.C_C1C1C1));
            tvNext.setEnabled(false);
        } else {
            tvNext.setTextColor(getResources().getColor(R.color.C_3072F6));
            tvNext.setEnabled(true);
        }
        loadData(curCalendar);
    }

    /**
     * 日记列表
     */
    private void loadData(final Calendar calendar) {
        // The day is sent as the Date from the calendar, time of day included, together with the
        // signed-in user id.
        ParamMap paramMap = newParam().addParam("keep_date", calendar.getTime()).addParam("user_id", userId);
        ant.run(apiService.getDiaryList(paramMap), new Callback<List<DiaryListBean>>() {
            @Override
            public void onSuccess(List<DiaryListBean> mData) {

                // An empty day hides the list and shows the info text built by showInfo instead.
                if (mData.isEmpty()) {
                    UiUtils.hide(recyclerView);
                    UiUtils.show(textView);
                } else {
                    UiUtils.show(recyclerView);
                    UiUtils.hide(textView);
                }

                dataList.clear();
                dataList.addAll(mData);
                diaryAdapter.notifyDataSetChanged();
            }
        });
    }

    @Subscribe
    public void AddDiarySuccess(AddDiaryEvent event) {
        loadData(curCalendar);
    }

    /**
     * Moves to targetDate only when the server returns no entries for it; otherwise the user may
     * open that day in a new instance with add buttons on and the analysis layout, and this one
     * finishes.
     */
    public void checkDataEmpty(final Calendar targetDate) {
        ParamMap paramMap = newParam().addParam("keep_date", targetDate.getTime()).addParam("user_id", userId);
        ant.run(apiService.getDiaryList(paramMap), new Callback<List<DiaryListBean>>() {
            @Override
            public void onSuccess(List<DiaryListBean> list) {
                if (list.isEmpty()) {
                    // Only the date is copied into curCalendar; initView then updates the header
                    // and button and loads the now-empty day.
                    curCalendar.setTime(targetDate.getTime());
                    initView();
                } else {
                    AlertDialog dialog = AlertDialog.showDialog(context
                            , "该日已有日记，可前往编辑。");

                    dialog.setOkLabel("前往编辑");
                    dialog.setCancelBtnLabel("知道了");
                    dialog.setOnOkShowCancelListener(new AlertDialog.OnOkListener() {
                        @Override
                        public boolean callback() {
                            DbsDiaryActivity.startActivity(context, targetDate.getTime(), true, false);
                            finish();
                            return false;
                        }
                    });
                }
            }
        });


    }

    @OnClick(R.id.tv_date)
    protected void selectDate() {
        new DatePickerDialog(context, 0, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                //用户选择的日期需与当前时间比较

                Calendar targetCalendar = Calendar.getInstance();
                // Calendar.set keeps the current time of day and uses a zero-based month, as
                // DatePicker delivers it; picking today therefore yields about now and passes,
                // while tomorrow is about 24 hours ahead and is rejected.
                targetCalendar.set(year, month, dayOfMonth);
                // A date is refused as future only if it lies more than one hour after nowTime.
                if ((targetCalendar.getTimeInMillis()) - 60l * 60l * 1000l > nowTime.getTimeInMillis()) {
                    showAlert("不能填未来的日记");
                    return;
                }
                // A separate calendar with the same fields is handed to checkDataEmpty, which
                // stores it in curCalendar only if that day is empty.
                Calendar mCal = Calendar.getInstance();
                mCal.set(year, month, dayOfMonth);
                checkDataEmpty(mCal);
            }
        }, curCalendar.get(Calendar.YEAR), curCalendar.get(Calendar.MONTH), curCalendar.get(Calendar.DAY_OF_MONTH)).show();
        // Runs as soon as the picker is shown, using the date still in curCalendar; once a new
        // date is accepted, initView sets the button state again.
        if (curCalendar.getTimeInMillis() > ((nowTime.getTimeInMillis()) - timeDatasecond)) {
            tvNext.setEnabled(false);
        } else {
            tvNext.setEnabled(true);
        }
    }

    @OnClick(R.id.tv_previousday)
    protected void previous() {
        Calendar targetDate = Calendar.getInstance();
        targetDate.setTime(curCalendar.getTime());
        // If the shown date lies more than a day ahead of nowTime, it steps back by the whole days
        // of the gap plus one; for a date 2.5 days ahead, 2 + 1 = 3 days back leaves it half a day
        // before now.
        if (targetDate.getTimeInMillis() > nowTime.getTimeInMillis() + (1000 * 60 * 60 * 24)) {
            targetDate.add(Calendar.DAY_OF_MONTH, -((int) ((targetDate.getTimeInMillis() - nowTime.getTimeInMillis()) / (1000L * 60L * 60L * 24L)) + 1));
        } else {
            targetDate.add(Calendar.DAY_OF_MONTH, -1);
        }
        checkDataEmpty(targetDate);
    }

    @OnClick(R.id.tv_next)
    protected void next() {
        Calendar targetDate = Calendar.getInstance();
        targetDate.setTime(curCalendar.getTime());
        // Same start-of-today limit as initView, so a disabled button and a direct call both stop
        // here.
        if (targetDate.getTimeInMillis() > (nowTime.getTimeInMillis()) - timeDatasecond) {
            return;
        }
        targetDate.add(Calendar.DAY_OF_MONTH, 1);
        checkDataEmpty(targetDate);
    }

    public void showInfo() {

        SpannableStringBuilder builder = new SpannableStringBuilder("连续记录1～3天的疾病日记，可以帮助医生更好的了解您的病情，尤其是记录症状的变化（如：出现、消失、减轻、加重）以及服药情况的记录。");
        //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.C_FF6E80));
        // Colours the characters from index 4 up to but not including 7 in the info text, which is
        // the day range in the sentence.
        builder.setSpan(redSpan, 4, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(builder);
    }

    /**
     * 删除日记
     */
    private void deleteDiary(final int position, final int diaryId) {
        // Only the diary id is sent; the position argument is not used to pick the row, which is
        // found again by id once the call succeeds.
        ParamMap paramMap = newParam().addParam("id", diaryId);
        ant.run(apiService.deleteDiary(paramMap), new Callback<Object>() {
            @Override
            public void onSuccess(Object mData) {
                // Removes the row with the deleted diary id, then the posted event reloads the
                // whole day.
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i).getDiary_id() == diaryId) {
                        dataList.remove(i);
                        break;
                    }
                }
                diaryAdapter.notifyDataSetChanged();
                EventBus.getDefault().post(new AddDiaryEvent());
            }
        });
    }

    @OnClick({R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5})
    protected void clickAddDiary(View v) {
        // The editors receive the day shown and a category number equal to the clicked button's id
        // minus the id of btn_1.
        Map<String, Object> mExtras = new HashMap<>(1);
        mExtras.put("KEEP_DATE", curCalendar.getTime());
        mExtras.put("CATEGORY", v.getId() - R.id.btn_1);
        // An offset of 1 opens the food editor; every other button opens the getup editor with its
        // own category number.
        if ((v.getId() - R.id.btn_1) == 1) {
            ComponentUtils.openFragmentOnLogin(context, mExtras, DbsDiaryFoodFragment.class);
        } else {
            ComponentUtils.openFragmentOnLogin(context, mExtras, DbsDiaryGetupFragment.class);
        }
    }

    public void back() {
        finish();
    }

    /**
     * Packs the date and both flags as extras for build; a null date makes the screen open on the
     * current day.
     */
    public static void startActivity(Context context, Date date, boolean showAddButton, boolean showTime) {
        Intent intent = new Intent(context, DbsDiaryActivity.class);
        intent.putExtra(P_SHOW_ADD, showAddButton);
        intent.putExtra(P_CURRENT_DATE, date);
        intent.putExtra(P_TIME_SHOW, showTime);
        context.startActivity(intent);
    }
}
