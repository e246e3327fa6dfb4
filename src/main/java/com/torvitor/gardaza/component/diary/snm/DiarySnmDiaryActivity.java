/*
 * Shows and edits one day's diary: wake-up and sleep times, the pad-change count, and collapsible
 * lists of urination and drinking records fetched with getSnmDiaryList for curCalendar's date.
 * build reads the intent extras and fixes the reference time nowTime. initView then clears the
 * screen, and loadData fills it asynchronously through initData, which also recreates the two list
 * adapters that read the shared diarySnmBean. Editing a time or the pad count stores it in a
 * field, and submitSunInfo sends all three day values together and then reloads. Date navigation
 * goes through checkDataEmpty, which either switches this screen to an empty day or offers to
 * reopen the activity for a day that already has records, and deletions post AddDiaryEvent, which
 * addDiary answers by reloading.
 */
package com.torvitor.gardaza.component.diary.snm;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.common.view.DrawableTextView;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.diary.business.AddDiaryEvent;
import com.torvitor.gardaza.component.diary.business.ChangeDiaryEvent;
import com.torvitor.gardaza.component.diary.business.DiarySnmBean;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.listerner.CommonCallback;
import com.torvitor.gardaza.utils.DateUtils;
import com.torvitor.gardaza.utils.ThirdPartyUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.CommonBarLayout;
import com.torvitor.gardaza.view.CommonPopupWindow;
import com.torvitor.gardaza.view.InnerImageView;
import com.torvitor.gardaza.view.MenuItem;
import com.torvitor.gardaza.view.dialog.InputDialog;
import com.torvitor.gardaza.view.dialog.TimePickerDialogHM;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.torvitor.utils.JsonTools;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DiarySnmDiaryActivity extends BaseActivity {

    /**
     * Intent extra keys that startActivity writes and build reads back; the date extra is a
     * Serializable Date, and both booleans default to true when absent.
     */
    private static final String P_CURRENT_DATE = "P_CURRENT_DATE";

    private static final String P_SHOW_ADD = "P_SHOW_ADD";

    private static final String P_TIME_SHOW = "P_TIME_SHOW";

    @BindView(R.id.time_get_up)
    CommonBarLayout timeGetUp;
    @BindView(R.id.time_sleep)
    CommonBarLayout timeSleep;
    @BindView(R.id.times_pee)
    CommonBarLayout timesPee;
    @BindView(R.id.tv_times_pee)
    TextView tvTimesPee;
    @BindView(R.id.rv_pee)
    RecyclerView rvPee;
    @BindView(R.id.tv_pee_total)
    DrawableTextView tvPeeTotal;
    @BindView(R.id.tv_times_drink)
    TextView tvTimesDrink;
    @BindView(R.id.rv_drink)
    RecyclerView rvDrink;
    @BindView(R.id.ll_add)
    LinearLayout llAdd;
    @BindView(R.id.tv_date)
    TextView tvDate;

    @BindView(R.id.tv_previous)
    TextView tvPrevious;
    @BindView(R.id.tv_next)
    TextView tvNext;

    @BindView(R.id.rl_analyse)
    RelativeLayout rlAnalyse;

    @BindView(R.id.ic_pee_arrow)
    ImageView icPeeArrow;
    @BindView(R.id.ic_drink_arrow)
    ImageView icDrinkArrow;

    @BindView(R.id.rl_time)
    RelativeLayout rlTime;

    @BindView(R.id.cl_pee)
    ConstraintLayout clPee;
    @BindView(R.id.cl_drink1)
    ConstraintLayout clDrink;

    /**
     * Taken from P_SHOW_ADD; decides whether llAdd is visible.
     */
    boolean showAddButton;
    /**
     * true gives writing mode, with the time block shown and the analysis entry hidden; false
     * gives the reverse, with the day's date as title.
     */
    boolean showTime;

    /**
     * Day currently shown; its date goes into every request as event_date, and its time of day
     * comes from the intent Date or from the moment it was created.
     */
    Calendar curCalendar;

    /**
     * Score labels indexed directly by anxious_level and difficulty_level, so those values must
     * lie in 0..5 or binding a row throws ArrayIndexOutOfBoundsException.
     */
    String[] peeArrays = new String[]{"0分", "1分", "2分", "3分", "4分", "5分"};

    PatientDetail patientDetail;
    DrinkListAdapter drinkListAdaper;
    PeeListAdapter peeListAdaper;
    /**
     * Expanded state of each list: false makes getItemCount report one row, true the whole list;
     * toggled by the header clicks and kept across reloads unless a list has exactly one entry.
     */
    boolean icPeeArrowState = false;
    boolean icDrinkArrowState = false;
    /**
     * Captured once when the activity is created and never refreshed, so every future-date check
     * compares against that moment, not the live clock.
     */
    Calendar nowTime = Calendar.getInstance();

    /**
     * Milliseconds from midnight to nowTime, so nowTime minus this value is the start of today,
     * apart from nowTime's sub-second part.
     */
    long timeDatasecond;

    @Override
    protected void build() {
        showAddButton = getIntent().getBooleanExtra(P_SHOW_ADD, true);
        showTime = getIntent().getBooleanExtra(P_TIME_SHOW, true);
        // nowData has to be set before timeSplite parses it.
        nowData = DateFormatUtils.formatHHmmss(nowTime.getTime());
        timeSplite();
        // A missing date extra leaves curCalendar at the current moment, that is, today.
        Date currentDate = (Date) getIntent().getSerializableExtra(P_CURRENT_DATE);
        curCalendar = Calendar.getInstance();
        if (currentDate != null) {
            curCalendar.setTime(currentDate);
        }
        ThirdPartyUtils.registerEvent(this);

        timeGetUp.getTextViewRight().setHint("请选择");
        timeSleep.getTextViewRight().setHint("请选择");
        timesPee.getTextViewRight().setHint("请填写");

        if (showTime) {
            UiUtils.show(rlTime);
            setTitle("写日记");
            UiUtils.hide(rlAnalyse);
        } else {
            UiUtils.show(rlAnalyse);
            UiUtils.hide(rlTime);
            setTitle(DateFormatUtils.formatDateZn(curCalendar.getTime()));
        }

        // The add area is shown only when P_SHOW_ADD was true or absent.
        UiUtils.show(llAdd, showAddButton);


        setTitleRight("完成");
        // The right title button only closes the screen; each edit has already been sent through
        // submitSunInfo, and onDestroy notifies other subscribers.
        setTitleRight(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        initView();

    }

    /**
     * Epoch milliseconds of the day's wake-up and sleep times, 0 when none is recorded;
     * replace_pad is null until a count is known, and submitSunInfo always sends all three, so
     * each edit resends the other two as held here.
     */
    long getup_time;
    long sleep_time;
    Integer replace_pad;

    //当前时间，格式为 时:分:秒
    String nowData;

    /**
     * Converts nowData (hours:minutes:seconds) to milliseconds, for example "14:30:05" gives
     * (14*3600 + 30*60 + 5)*1000 = 52,205,000; the int product peaks at 86,399,000, so it stays in
     * range, but the string needs three numeric colon-separated parts or parsing throws.
     */
    public void timeSplite() {

        String[] arr = nowData.split(":");
        timeDatasecond = (Integer.valueOf(arr[0]) * 60 * 60 + Integer.valueOf(arr[1]) * 60 + Integer.valueOf(arr[2])) * 1000;
    }

    /**
     * Resets the screen for curCalendar and starts an asynchronous reload; called from build and
     * again whenever checkDataEmpty switches to another day.
     */
    private void initView() {

        //先清空显示的数据
        timeGetUp.setTextRight(null);
        timeSleep.setTextRight(null);
        timesPee.setTextRight(null);
        // A fresh bean goes through initData first, so the shared bean and list visibility are
        // reset from it while the real data for the day is still loading.
        initData(new DiarySnmBean());
        loadData(curCalendar);

        tvDate.setText(DateFormatUtils.formatDateZn(curCalendar.getTime()));

        // Next is enabled only for days before today; if curCalendar is yesterday it is earlier
        // than nowTime and not today, so Next turns blue and clickable, while for today it is
        // greyed out.
        if (curCalendar.getTimeInMillis() < nowTime.getTimeInMillis() && !DateUtils.isToday(new Date(curCalendar.getTimeInMillis()))) {
            tvNext.setTextColor(getResources().getColor(R.color.C_1A75D2));
            tvNext.setEnabled(true);
        } else {
            tvNext.setTextColor(getResources().getColor(R.color.C_C1C1C1));
            tvNext.setEnabled(false);
        }

        rlAnalyse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the currently held bean as JSON, so the analysis reflects the last
                // completed load.
                DiarySnmPeeTotalActivity.startActivity(context, JsonTools.toString(diarySnmBean));
            }
        });

        clPee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The arrow points up when expanding and down when collapsing, then the state
                // flips; setting the same adapter again makes the RecyclerView rebuild its rows
                // with the new getItemCount.
                if (!icPeeArrowState) {
                    icPeeArrow.setImageResource(R.drawable.icon_arrow_gray_up);
                } else {
                    icPeeArrow.setImageResource(R.drawable.icon_arrow_gray_down);
                }

                icPeeArrowState = !icPeeArrowState;
                rvPee.setAdapter(peeListAdaper);

            }
        });

        // Same expand and collapse toggle as the urination header, for drinking records.
        clDrink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!icDrinkArrowState) {
                    icDrinkArrow.setImageResource(R.drawable.icon_arrow_gray_up);
                } else {
                    icDrinkArrow.setImageResource(R.drawable.icon_arrow_gray_down);
                }

                icDrinkArrowState = !icDrinkArrowState;
                rvDrink.setAdapter(drinkListAdaper);

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user detail is fetched again on every resume.
        patientDetail = UserUtils.getUserDetail();
    }

    @Override
    protected void onDestroy() {

        // Tells other subscribers which day was last shown; posted before this activity
        // unregisters from events.
        EventBus.getDefault().post(new ChangeDiaryEvent(curCalendar.getTimeInMillis()));
        ThirdPartyUtils.unRegisterEvent(this);

        super.onDestroy();

    }

    @OnClick(R.id.tv_date)
    protected void selectDate() {

        // The picker opens on curCalendar's date; a theme id of 0 uses the context's default
        // dialog theme.
        new DatePickerDialog(context, 0,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker,
                                          int year, int monthOfYear, int dayOfMonth) {
                        // The chosen date keeps the current time of day; subtracting one hour lets
                        // today pass only while less than an hour has gone by since nowTime, while
                        // a later day is roughly 23 hours or more past nowTime and is rejected.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, monthOfYear, dayOfMonth);
                        if (calendar.getTimeInMillis() - android.text.format.DateUtils.HOUR_IN_MILLIS > nowTime.getTimeInMillis()) {
                            showAlert("不能填未来的日记");
                            return;
                        }
                        Calendar date = Calendar.getInstance();
                        date.set(year, monthOfYear, dayOfMonth);

                        // Switching goes through checkDataEmpty rather than setting curCalendar,
                        // so a day that already has records leads to the edit prompt instead.
                        checkDataEmpty(date);
                    }
                }, curCalendar.get(Calendar.YEAR),
                curCalendar.get(Calendar.MONTH),
                curCalendar.get(Calendar.DAY_OF_MONTH)).show();

        // Runs as soon as the picker opens, not after a date is chosen: Next stays enabled only
        // while curCalendar is not after the start of today.
        if (curCalendar.getTimeInMillis() > nowTime.getTimeInMillis() - timeDatasecond) {
            tvNext.setEnabled(false);
        } else {
            tvNext.setEnabled(true);
        }
    }

    /**
     * Normally goes back one day; when curCalendar lies more than a day ahead of nowTime it jumps
     * back by the whole-day gap plus one, so 3.5 days ahead gives 3 whole days, moves back 4 days
     * and lands half a day before nowTime.
     */
    @OnClick(R.id.tv_previous)
    protected void previous() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(curCalendar.getTime());
        if (calendar.getTimeInMillis() > nowTime.getTimeInMillis() + 24 * 60 * 60 * 1000) {
            calendar.add(Calendar.DATE, -((int) ((calendar.getTimeInMillis() - nowTime.getTimeInMillis()) / 24 / 60 / 60 / 1000) + 1));
        } else {
            calendar.add(Calendar.DATE, -1);
        }
        checkDataEmpty(calendar);
    }

    /**
     * Returns early when curCalendar is later than the start of today (nowTime minus
     * timeDatasecond), so navigation never moves past today; at 14:30:05, any curCalendar after
     * 00:00:00 today stops here.
     */
    @OnClick(R.id.tv_next)
    protected void next() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(curCalendar.getTime());
        if (calendar.getTimeInMillis() > nowTime.getTimeInMillis() - timeDatasecond) {
            return;
        }
        calendar.add(Calendar.DATE, 1);
        checkDataEmpty(calendar);
    }

    /**
     * Fetches the target day with the same request as loadData to decide where to go. A day counts
     * as empty only when it has neither drinking nor urination records; the wake-up, sleep and pad
     * values are not considered. For an empty day this screen switches to it, otherwise the user
     * may open that day in a new instance with add buttons on and the time block off, and this one
     * finishes.
     */
    private void checkDataEmpty(Calendar calendar) {
        ParamMap paramMap = newParam()
                .addParam("event_date", calendar.getTime())
                .addParam("user_id", userId);
        ant.run(apiService.getSnmDiaryList(paramMap), new Callback<DiarySnmBean>() {
            @Override
            public void onSuccess(DiarySnmBean data) {
                if (data.getDrinking().size() == 0 && data.getPee().size() == 0) {

                    // curCalendar takes the new day only here, after the server reports it empty,
                    // and initView then requests that day a second time.
                    curCalendar.setTime(calendar.getTime());
                    initView();
                } else {
                    AlertDialog dialog = AlertDialog.showDialog(context, "该日已有日记，可前往编辑。");
                    dialog.setOkLabel("前往编辑");
                    dialog.setCancelBtnLabel("知道了");
                    dialog.setOnOkShowCancelListener(new AlertDialog.OnOkListener() {
                        @Override
                        public boolean callback() {
                            DiarySnmDiaryActivity.startActivity(context, calendar.getTime(), true, false);
                            finish();
                            return false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Bean last passed to initData; both adapters and the analysis click read from it, so it is
     * assigned before any adapter is attached.
     */
    private DiarySnmBean diarySnmBean;

    /**
     * Applies a loaded bean to the views; each of the three day values falls back to its hint when
     * absent, and when dayinfo itself is missing both times reset to 0 and the count to null.
     */
    private void initData(DiarySnmBean data) {
        diarySnmBean = data;

        // A null bean has already replaced diarySnmBean above but leaves the views as they were.
        if (data == null) {
            return;
        }

        if (data.getDayinfo() != null) {
            //起床时间
            if (data.getDayinfo().getGetup_time() != null) {
                getup_time = data.getDayinfo().getGetup_time().getTime();
                timeGetUp.setTextRight(DateFormatUtils.parseYYMMDDHHmm(data.getDayinfo().getGetup_time()));
            } else {
                getup_time = 0;
                timeGetUp.getTextViewRight().setHint("请选择");
            }
            //睡觉时间
            if (data.getDayinfo().getSleep_time() != null) {
                timeSleep.setTextRight(DateFormatUtils.parseYYMMDDHHmm(data.getDayinfo().getSleep_time()));
                sleep_time = data.getDayinfo().getSleep_time().getTime();
            } else {
                sleep_time = 0;
                timeSleep.getTextViewRight().setHint("请选择");
            }
            //全天更换尿垫
            if (data.getDayinfo().getReplace_pad() != null) {
                timesPee.setTextRight(data.getDayinfo().getReplace_pad() + "次");
                replace_pad = data.getDayinfo().getReplace_pad();
            } else {
                timesPee.getTextViewRight().setHint("请填写");
            }
        } else {
            getup_time = 0;
            sleep_time = 0;
            replace_pad = null;
        }

        // A list with no entries hides both its header and its RecyclerView; otherwise a new
        // adapter reading diarySnmBean is attached on every load.
        if (data.getPee() == null || data.getPee().size() == 0) {
            UiUtils.hide(clPee);
            UiUtils.hide(rvPee);
        } else {
            UiUtils.show(clPee);
            UiUtils.show(rvPee);
            tvTimesPee.setText(data.getPee().size() + "次");
            rvPee.setLayoutManager(new LinearLayoutManager(context));
            peeListAdaper = new PeeListAdapter();
            rvPee.setAdapter(peeListAdaper);

            // With a single record there is nothing to expand, so the arrow is hidden and the
            // state forced to collapsed; with more, the earlier expanded state is kept, so an
            // expanded list stays expanded after a reload.
            if (data.getPee().size() == 1) {
                UiUtils.hide(icPeeArrow);
                icPeeArrowState = false;
            } else {
                UiUtils.show(icPeeArrow);
            }
        }

        if (data.getDrinking() == null || data.getDrinking().size() == 0) {
            UiUtils.hide(clDrink);
            UiUtils.hide(rvDrink);
        } else {
            UiUtils.show(clDrink);
            UiUtils.show(rvDrink);
            tvTimesDrink.setText(data.getDrinking().size() + "次");
            rvDrink.setLayoutManager(new LinearLayoutManager(context));
            drinkListAdaper = new DrinkListAdapter();
            rvDrink.setAdapter(drinkListAdaper);

            if (data.getDrinking().size() == 1) {
                UiUtils.hide(icDrinkArrow);
                icDrinkArrowState = false;
            } else {
                UiUtils.show(icDrinkArrow);
            }

        }

    }

    /**
     * Asynchronous fetch of one day's diary keyed by event_date and user_id; only the success path
     * touches the screen, through initData.
     */
    private void loadData(Calendar calendar) {
        ParamMap paramMap = newParam()
                .addParam("event_date", calendar.getTime())
                .addParam("user_id", userId);
        ant.run(apiService.getSnmDiaryList(paramMap), new Callback<DiarySnmBean>() {
            @Override
            public void onSuccess(DiarySnmBean data) {
                initData(data);
            }
        });
    }

    /**
     * Rows for urination records, read from diarySnmBean at bind time.
     */
    class PeeListAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = layoutInflater.inflate(R.layout.item_diary_snm_pee_detail, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final DiarySnmBean.PeeBean peeBean = diarySnmBean.getPee().get(position);

            TextView tvTime = (TextView) holder.get(R.id.tv_time);
            TextView tvPeeAmount = (TextView) holder.get(R.id.tv_pee_amount);
            TextView tvAnxiousLevel = (TextView) holder.get(R.id.tv_anxious_level);
            TextView tvSeepAmount = (TextView) holder.get(R.id.tv_seep_amount);
            TextView tvDifficultyLevel = (TextView) holder.get(R.id.tv_difficulty_level);
            TextView tvCatheterize = (TextView) holder.get(R.id.tv_catheterize);
            TextView tvInterrupt = (TextView) holder.get(R.id.tv_interrupt);
            TextView tvNote = (TextView) holder.get(R.id.tv_note);
            InnerImageView ivMore = (InnerImageView) holder.get(R.id.iv_more);

            tvTime.setText(DateFormatUtils.parseYYMMDDHHmm(peeBean.getTime()));
            // Amounts are shown as whole millilitres, so 250 becomes "250mL"; the %d format needs
            // an integer value.
            tvPeeAmount.setText(String.format(Locale.getDefault(), "%dmL", peeBean.getAmount()));
            tvAnxiousLevel.setText(peeArrays[peeBean.getAnxious_level()]);
            tvSeepAmount.setText(String.format(Locale.getDefault(), "%dmL", peeBean.getSeep_amount()));
            tvDifficultyLevel.setText(peeArrays[peeBean.getDifficulty_level()]);
            tvCatheterize.setText(String.format(Locale.getDefault(), "%dmL", peeBean.getDrainage_amount()));
            tvInterrupt.setText(peeBean.getInterrupt());
            // A null or empty note is shown as "无".
            tvNote.setText(TextUtils.isEmpty(peeBean.getNote()) ? "无" : peeBean.getNote());

            ivMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonPopupWindow commonPopupWindow = new CommonPopupWindow(context);
                    commonPopupWindow.addMenu(new MenuItem("删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The adapter position is read when the menu item is tapped, not at
                            // bind time, while the server delete is keyed only by the record id.
                            deleteSnmPeeRecord(holder.getAdapterPosition(), peeBean.getId());
                        }
                    }));
                    commonPopupWindow.showPopupWindow(ivMore);
                }
            });
        }

        /**
         * Collapsed reports one row, the first record; expanded reports the whole list.
         */
        @Override
        public int getItemCount() {
            if (icPeeArrowState) {
                return diarySnmBean.getPee().size();
            } else {
                return 1;
            }
        }
    }

    /**
     * Returns a year-to-minute picker builder (Type.ALL) with the app's theme and wheel colours,
     * non-cyclic wheels and item text size 12.
     */
    public TimePickerDialog.Builder getTimeDialogBuilder() {
        return new TimePickerDialog.Builder()
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .setTitleStringId("选择时间")
                .setYearText("年")
                .setMonthText("月")
                .setDayText("日")
                .setHourText("时")
                .setMinuteText("分")
                .setCyclic(false)
                .setThemeColor(ContextCompat.getColor(context, R.color.C_1A75D2))
                .setType(Type.ALL)
                .setWheelItemTextNormalColor(ContextCompat.getColor(context, R.color.C_757575))
                .setWheelItemTextSelectorColor(ContextCompat.getColor(context, R.color.C_1A75D2))
                .setWheelItemTextSize(12);
    }

    /**
     * Created on first use and then reused, so its listener keeps writing to this activity's
     * fields.
     */
    TimePickerDialogHM timePickerDialogGetup;

    @OnClick(R.id.time_get_up)
    protected void selectGetUpTime() {

        if (timePickerDialogGetup == null) {
            timePickerDialogGetup = new TimePickerDialogHM(context, new TimePickerDialogHM.OnSelectListener() {
                @Override
                public void onSelect(String hour, int hours, int seconds) {
                    // The selected text is split on ':' into hour and minute, so it needs at least
                    // two numeric parts; the date comes from curCalendar with seconds zeroed,
                    // milliseconds kept from curCalendar, and the Date setters apply the device
                    // time zone.
                    String[] arr = hour.split(":");
                    Date date = new Date();
                    date.setTime(curCalendar.getTime().getTime());
                    date.setHours(Integer.parseInt(arr[0]));
                    date.setMinutes(Integer.parseInt(arr[1]));
                    date.setSeconds(0);
                    // The field is set before the request, so if the submit fails the new time
                    // stays in memory and goes out with the next submitSunInfo.
                    getup_time = date.getTime();

                    submitSunInfo(new CommonCallback() {
                        @Override
                        public void callback(Object data) {
                            // The label changes only after the server accepts the values.
                            timeGetUp.setTextRight(DateFormatUtils.STANDED_DF_DATE_HOUR_M.format(DateFormatUtils.parseDate(getup_time)));
                        }
                    });
                }
            });

        }

        timePickerDialogGetup.show();
        // Preselects the stored time as hour and minute; when getup_time is 0 this is the epoch
        // rendered in the device time zone.
        timePickerDialogGetup.setTime(DateFormatUtils.STANDED_DF_TIME_WITHOTSS.format(DateFormatUtils.parseDate(getup_time)));
    }

    TimePickerDialogHM timePickerDialogSleep;

    @OnClick(R.id.time_sleep)
    protected void selectSleepTime() {
        // Mirrors the wake-up picker, writing sleep_time instead of getup_time.
        if (timePickerDialogSleep == null) {
            timePickerDialogSleep = new TimePickerDialogHM(context, new TimePickerDialogHM.OnSelectListener() {
                @Override
                public void onSelect(String hour, int hours, int seconds) {
                    String[] arr = hour.split(":");
                    Date date = new Date();
                    date.setTime(curCalendar.getTime().getTime());
                    date.setHours(Integer.parseInt(arr[0]));
                    date.setMinutes(Integer.parseInt(arr[1]));
                    date.setSeconds(0);
                    sleep_time = date.getTime();
                    submitSunInfo(new CommonCallback() {
                        @Override
                        public void callback(Object data) {
                            timeSleep.setTextRight(DateFormatUtils.STANDED_DF_DATE_HOUR_M.format(DateFormatUtils.parseDate(sleep_time)));
                        }
                    });
                }
            });
        }

        timePickerDialogSleep.show();
        timePickerDialogSleep.setTime(DateFormatUtils.STANDED_DF_TIME_WITHOTSS.format(DateFormatUtils.parseDate(sleep_time)));
    }

    /**
     * Asks for the day's pad-change count: empty input shows a toast and returns false, otherwise
     * the number is parsed into replace_pad, submitted with both times, and the label updates
     * after success.
     */
    @OnClick(R.id.times_pee)
    protected void selectPeeTimes() {
        final InputDialog dialog = InputDialog.showDialog(context, "全天更换尿垫（次）", new InputDialog.OnOkListener() {
            @Override
            public boolean callback(final String data) {
                if (TextUtils.isEmpty(data)) {
                    Toast.makeText(context, "请输入全天更换尿垫信息", Toast.LENGTH_SHORT).show();
                    return false;
                }
                replace_pad = Integer.parseInt(data);

                submitSunInfo(new CommonCallback() {
                    @Override
                    public void callback(Object o) {
                        timesPee.setTextRight(data + "次");
                    }
                });
                return true;
            }
        });
        // Prefills the previous count when one is known.
        if (replace_pad != null) {
            dialog.setDefaultText(replace_pad.toString());
        }
        dialog.setInputType(InputType.TYPE_CLASS_NUMBER, 3);
    }

    /**
     * Rows for drinking records, showing time, drink type, amount in mL and note, with the same
     * collapsed and expanded count rule and delete menu as the urination rows.
     */
    class DrinkListAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View v = layoutInflater.inflate(R.layout.item_diary_snm_drinking_detail, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int i) {

            final DiarySnmBean.DrinkingBean drinkingBean = diarySnmBean.getDrinking().get(i);

            TextView tvTime = (TextView) holder.get(R.id.tv_time);
            TextView tvType = (TextView) holder.get(R.id.tv_type);
            TextView tvMount = (TextView) holder.get(R.id.tv_mount);
            TextView tvNote = (TextView) holder.get(R.id.tv_note);
            InnerImageView ivMore = (InnerImageView) holder.get(R.id.iv_more);

            tvTime.setText(DateFormatUtils.parseYYMMDDHHmm(drinkingBean.getTime()));
            tvType.setText(drinkingBean.getType());
            tvMount.setText(String.format(Locale.getDefault(), "%dmL", drinkingBean.getAmount()));
            tvNote.setText(TextUtils.isEmpty(drinkingBean.getNote()) ? "无" : drinkingBean.getNote());

            ivMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonPopupWindow commonPopupWindow = new CommonPopupWindow(context);
                    commonPopupWindow.addMenu(new MenuItem("删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteSnmDrinkingRecord(holder.getAdapterPosition(), drinkingBean.getId());
                        }
                    }));
                    commonPopupWindow.showPopupWindow(ivMore);
                }
            });
        }

        @Override
        public int getItemCount() {
            if (icDrinkArrowState) {
                return diarySnmBean.getDrinking().size();
            } else {
                return 1;
            }
        }
    }

    /**
     * Runs for every AddDiaryEvent, including those this screen posts after a delete, and reloads
     * curCalendar's day.
     */
    @Subscribe
    public void addDiary(AddDiaryEvent event) {
        //日记有变化时重新加载
        loadData(curCalendar);
    }

    /**
     * Both add buttons pass curCalendar's date, so new records are created for the day shown.
     */
    @OnClick(R.id.btn_1)
    protected void clickBtn1() {
        AddDiarySnmPeeActivity.startActivity(context, curCalendar.getTime());
    }

    @OnClick(R.id.btn_2)
    protected void clickBtn2() {
        AddDiarySnmDrinkingActivity.startActivity(context, curCalendar.getTime());
    }

    /**
     * Sends sleep time, wake-up time and pad count together for curCalendar's date, each as
     * currently held (0 or null when unset); on success it runs the callback and then reloads, and
     * the reload happens only when a callback is given.
     */
    private void submitSunInfo(final CommonCallback callback) {
        ParamMap param = newParam();
        param.addParam("sleep_time", sleep_time);
        param.addParam("getup_time", getup_time);
        param.addParam("replace_pad", replace_pad);
        param.addParam("user_id", userId);
        param.addParam("event_date", curCalendar.getTime());
        ant.run(apiService.addSnmDayinfo(param), new Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                if (callback != null) {
                    callback.callback(null);
                    loadData(curCalendar);
                }
            }
        });
    }

    /**
     * Deletes by record id; the position argument is not sent, and success posts AddDiaryEvent,
     * which refreshes the list through addDiary and loadData.
     */
    private void deleteSnmDrinkingRecord(int position, int id) {
        final ParamMap paramMap = newParam()
                .addParam("id", id);
        ant.run(apiService.deleteSnmDrinking(paramMap), new Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                EventBus.getDefault().post(new AddDiaryEvent());
            }
        });
    }

    /**
     * Same as the drinking delete, for urination records.
     */
    private void deleteSnmPeeRecord(int position, int id) {
        final ParamMap paramMap = newParam()
                .addParam("id", id);
        ant.run(apiService.deleteSnmPee(paramMap), new Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                EventBus.getDefault().post(new AddDiaryEvent());
            }
        });
    }

    /**
     * Stores the date and both flags as extras that build reads back; a null date makes build fall
     * back to the current moment.
     */
    public static void startActivity(Context context, Date date, boolean showAdd, boolean showTime) {
        Intent intent = new Intent(context, DiarySnmDiaryActivity.class);
        intent.putExtra(P_SHOW_ADD, showAdd);
        intent.putExtra(P_CURRENT_DATE, date);
        intent.putExtra(P_TIME_SHOW, showTime);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_diary_pee;
    }

}
