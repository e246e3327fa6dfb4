/*
 * Shows one day's diary analysis for a patient, fetched from the server for the date held in
 * curCalendar. Each fetch goes through initView, which updates the date label and the next button,
 * then calls loadData. loadData's callback refills five shared lists that four RecyclerView
 * adapters and the DbsChartView read. Six radio buttons in two RadioGroups behave as one choice
 * that picks which symptom and on/off series fill dataChart and dataOnoff. The date picker and the
 * previous and next buttons change curCalendar and call initView again; curCalendar must be set in
 * build before the first initView call.
 */
package com.torvitor.gardaza.component.diagnosis;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.diagnosis.business.DbsChartMedicine;
import com.torvitor.gardaza.component.diagnosis.business.DbsChartOnoff;
import com.torvitor.gardaza.component.diagnosis.business.DbsChartSymptom;
import com.torvitor.gardaza.component.diagnosis.business.DbsRecordBean;
import com.torvitor.gardaza.component.diagnosis.business.EatingBean;
import com.torvitor.gardaza.component.diagnosis.business.SubMidicine;
import com.torvitor.gardaza.component.diary.business.DbsMidicineBean;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.ChickenRibsUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.view.DbsChartView;
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.torvitor.utils.JsonTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DiagnosisDbsDiaryRecordActivity extends BaseActivity {
    private static final String P_CURRENT_DATE = "P_CURRENT_DATE";
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.recycle_chart)
    RecyclerView recycleChart;
    @BindView(R.id.Nested)
    NestedScrollView nested;
    @BindView(R.id.emptyBg)
    TextView emptyBg;
    @BindView(R.id.radio_1)
    RadioButton radio1;
    @BindView(R.id.radio_2)
    RadioButton radio2;
    @BindView(R.id.radio_3)
    RadioButton radio3;
    @BindView(R.id.radio_4)
    RadioButton radio4;
    @BindView(R.id.radio_5)
    RadioButton radio5;
    @BindView(R.id.radio_6)
    RadioButton radio6;
    @BindView(R.id.radioGroup_one)
    RadioGroup radioGroupOne;
    @BindView(R.id.radioGroup_two)
    RadioGroup radioGroupTwo;
    @BindView(R.id.tv_next)
    TextView tvNext;
    @BindView(R.id.tv_previous)
    TextView tvPrevious;
    @BindView(R.id.chartView)
    LinearLayout chartView;
    @BindView(R.id.chart_image)
    DbsChartView chartImage;
    @BindView(R.id.on_off_time)
    LinearLayout onOffTime;
    @BindView(R.id.recycle_medicine_time)
    RecyclerView recycleMedicineTime;
    @BindView(R.id.recycle_medicine_detail)
    RecyclerView recycleMedicineDetail;
    @BindView(R.id.medicine_food)
    LinearLayout medicineFood;
    @BindView(R.id.food_detail)
    LinearLayout foodDetail;
    @BindView(R.id.recycle_food_detail)
    RecyclerView recycleFoodDetail;
    @BindView(R.id.medicine_detail)
    LinearLayout medicineDetail;
    @BindView(R.id.medicine_food_time)
    TextView medicineFoodTime;
    /**
     * Last response from getDbsChartData; only assigned here, while the screen reads from the
     * lists below.
     */
    DbsRecordBean bean;
    /**
     * These five lists are cleared and refilled in place on every successful load, so the adapters
     * hold the same list objects across reloads.
     */
    List<DbsChartSymptom> dataChart = new ArrayList<>();
    List<DbsChartOnoff> dataOnoff = new ArrayList<>();
    List<DbsChartMedicine> dataMedicine = new ArrayList<>();
    List<EatingBean> dataFood = new ArrayList<>();
    List<SubMidicine> dataSubMidicine = new ArrayList<>();

    /**
     * Date being viewed; build fills it from the intent extra, or the current time if none was
     * passed, and date navigation mutates it in place.
     */
    Calendar curCalendar;
    Date dateTime;
    protected LayoutInflater layoutInflater;
    /**
     * Captured when the activity object is created and not reassigned anywhere in this class, so
     * every "is this in the future" check compares against that moment.
     */
    Calendar nowTime = Calendar.getInstance();
    /**
     * Adapter for the on/off periods, shown in recycleChart as a three-column grid; each item can
     * be selected, which highlights it and tells the chart view which period to mark.
     */
    RecyclerView.Adapter<ViewHolder> adapter=new RecyclerView.Adapter<ViewHolder>() {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_diary_on_off_time, parent, false);
            new ViewHolder(v).getAdapterPosition();
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // With no items getItemCount is zero anyway, so this return only guards against a bind
            // racing a clear of the list.
            if(dataOnoff.isEmpty()){
                return;
            }
            DbsChartOnoff bean =dataOnoff.get(position);
            TextView tv_time1 = (TextView) holder.get(R.id.tv_time1);
            TextView tv_time2 = (TextView) holder.get(R.id.tv_time2);
            LinearLayout on_off_background = (LinearLayout) holder.get(R.id.on_off_background);
            tv_time1.setText(bean.duration);
            // Colours the duration by state: one colour for an "on" period, another for "off".
            if (bean.on) {
                tv_time1.setTextColor(ChickenRibsUtils.getColor(R.color.C_2BB9C7));
            }else{
                tv_time1.setTextColor(ChickenRibsUtils.getColor(R.color.C_F9CB24));

            }
            tv_time2.setText(bean.time_set);
            // The check flag on the item drives the row background, so the selection survives
            // rebinding after notifyDataSetChanged.
            if(bean.check){
                on_off_background.setBackgroundResource(R.color.C_F1F8FF);

            }else{
                on_off_background.setBackgroundResource(R.color.C_ffffff);
            }
            // The position captured at bind time is reused in the click handler; this is sound
            // because every click ends in notifyDataSetChanged, which rebinds every row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deselects every other item first, so at most one period is checked at a
                    // time.
                    for(int i=0;i<dataOnoff.size();i++){
                        if(i!=position){
                            dataOnoff.get(i).check=false;
                        }
                    }
                    // Toggles the clicked item, so tapping a selected row again clears the
                    // selection.
                    if(bean.check){
                        bean.check=false;
                    }else{
                        bean.check=true;
                    }
                    // The chart receives the position even when the toggle has just deselected the
                    // item.
                    chartImage.setOnoffPosition(position);
                    notifyDataSetChanged();
                }
            });

        }

        @Override
        public int getItemCount() {
            return dataOnoff.size();
        }
    };

    /**
     * Adapter for dataSubMidicine rows, pairing a medicine time with an eating time and the
     * time_sub text.
     */
    RecyclerView.Adapter<ViewHolder> timeAdapter=new RecyclerView.Adapter<ViewHolder>() {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_dbs_diary_medicine, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            TextView medicine_time = (TextView) holder.get(R.id.medicine_time);
            TextView food_time = (TextView) holder.get(R.id.food_time);
            TextView tv_time = (TextView) holder.get(R.id.tv_time);
            LinearLayout medicine_food_date = (LinearLayout) holder.get(R.id.medicine_food_date);
            if(dataSubMidicine.isEmpty()){
                UiUtils.hide(medicineFood);
            }else{
                // Binding any row also makes the medicineFood section and the row's date layout
                // visible.
                SubMidicine bean = dataSubMidicine.get(position);
                UiUtils.show(medicineFood);
                UiUtils.show(medicine_food_date);
                medicine_time.setText(bean.medicine_time);
                food_time.setText(bean.eat_time);
                tv_time.setText(bean.time_sub);
            }
        }

        @Override
        public int getItemCount() {
            return dataSubMidicine.size();
        }
    };

    /**
     * Adapter for medicine entries; each row shows the event time and a text built from the
     * entry's eventInfo.
     */
    RecyclerView.Adapter<ViewHolder> MidicineAdater=new RecyclerView.Adapter<ViewHolder>() {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_dbs_diary_midicine_detial, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if(dataMedicine.isEmpty()){
                return;
            }
            DbsChartMedicine bean = dataMedicine.get(position);
            // Built up by concatenation; it stays empty if the parsed list has no entries.
            String str="";
            try {
                // eventInfo is expected to hold a JSON array of medicine objects; any exception
                // from parsing or from the loop lands in the catch below.
                List<DbsMidicineBean> eventInfo = JsonTools.fromJsonToList(bean.eventInfo, DbsMidicineBean.class);
                for (int i=0;i<eventInfo.size();i++){
                    // Every entry but the last ends with ";\n", the last with "\n". Example: two
                    // entries A/1 and B/2 give "A,1;\nB,2\n".
                    if(i<eventInfo.size()-1){
                         str = str + eventInfo.get(i).name + "," + eventInfo.get(i).dose + ";\n";
                    }else{
                         str = str + eventInfo.get(i).name + "," + eventInfo.get(i).dose + "\n";
                    }
                }
            } catch (Exception e) {
                // Not a JSON medicine list: show the raw text instead
                str = bean.eventInfo;
            }
            holder.setText(R.id.medicine_time , bean.eventTime);
            holder.setText(R.id.medicine_type , str);
        }

        @Override
        public int getItemCount() {
            return dataMedicine.size();
        }
    };

    /**
     * Adapter for eating entries: event time plus the food description.
     */
    RecyclerView.Adapter<ViewHolder> foodAdapter=new RecyclerView.Adapter<ViewHolder>() {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_dbs_diary_food, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if(dataFood.isEmpty()){
                return;
            }
            EatingBean bean = dataFood.get(position);
            holder.setText(R.id.food_time,bean.eventTime);
            // An empty description shows "/" so the cell is never blank.
            if(bean.eventInfo.isEmpty()){
                holder.setText(R.id.food_type,"/");
            }else {
                holder.setText(R.id.food_type, bean.eventInfo);
            }

        }

        @Override
        public int getItemCount() {
            return dataFood.size();
        }
    };

    /**
     * Entry point; the Date goes into the intent as a Serializable extra under P_CURRENT_DATE,
     * which build reads back.
     */
    public static void startActivity(Context context,Date mDate) {
        Intent intent =new Intent(context, DiagnosisDbsDiaryRecordActivity.class);
        intent.putExtra(P_CURRENT_DATE,mDate);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_diagnosis_dbs_diary;
    }

    @Override
    protected void build() {
        setTitle("日记分析");
        // When the extra is absent, dateTime is null and curCalendar keeps the current time from
        // getInstance.
        dateTime= (Date) getIntent().getSerializableExtra(P_CURRENT_DATE);
        curCalendar = Calendar.getInstance();
        if(dateTime!=null) {
            curCalendar.setTime(dateTime);
        }
        medicineFoodTime.setText("餐前/后服药(<1h)");
        // recycleChart lists on/off periods (the adapter field) in three columns, not symptoms.
        recycleChart.setLayoutManager(new GridLayoutManager(context,3));
        recycleChart.addItemDecoration(new RecycleViewDivider(context));
        // Nested scrolling is turned off on each list so they move with the enclosing
        // NestedScrollView rather than scrolling on their own.
        recycleChart.setNestedScrollingEnabled(false);

        recycleMedicineTime.setLayoutManager(new LinearLayoutManager(context));
        recycleMedicineTime.addItemDecoration(new RecycleViewDivider(context));
        recycleMedicineTime.setNestedScrollingEnabled(false);

        recycleMedicineDetail.setLayoutManager(new LinearLayoutManager(context));
        recycleMedicineDetail.addItemDecoration(new RecycleViewDivider(context));
        recycleMedicineDetail.setNestedScrollingEnabled(false);

        recycleFoodDetail.setLayoutManager(new LinearLayoutManager(context));
        recycleFoodDetail.addItemDecoration(new RecycleViewDivider(context));
        recycleFoodDetail.setNestedScrollingEnabled(false);

        // Runs the first load before the radio listeners are attached, so the initial checked
        // state set by the layout does not trigger a second load.
        initView();
        // Checking any button in this group clears the other group, so only one of the six stays
        // checked.
        radioGroupOne.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.radio_1:
                        // clearCheck on the other group calls that group's listener with -1, which
                        // reaches its default branch, so each user choice causes a single reload.
                        if(radio1.isChecked()){
                            radioGroupTwo.clearCheck();
                            initView();
                        }
                        break;
                    case R.id.radio_2:
                        if(radio2.isChecked()){
                            radioGroupTwo.clearCheck();
                            initView();
                        }
                        break;
                    case R.id.radio_3:
                        if(radio3.isChecked()){
                            radioGroupTwo.clearCheck();
                            initView();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // Mirrors the first group: checking radio4 to radio6 clears radioGroupOne and reloads.
        radioGroupTwo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.radio_4:
                        if(radio4.isChecked()){
                            radioGroupOne.clearCheck();
                            initView();
                        }
                        break;
                    case R.id.radio_5:
                        if(radio5.isChecked()){
                            radioGroupOne.clearCheck();
                            initView();
                        }
                        break;
                    case R.id.radio_6:
                        if(radio6.isChecked()){
                            radioGroupOne.clearCheck();
                            initView();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called for every date or filter change. It refreshes the label, enables next only while
     * curCalendar is before nowTime, and starts a fetch.
     */
    private void initView() {
        tvDate.setText(DateFormatUtils.formatDateZn(curCalendar.getTime()));
        // Example: viewing today after nowTime was captured gives a time at or past nowTime, so
        // next is greyed out and disabled.
        if (curCalendar.getTimeInMillis() >= nowTime.getTimeInMillis()) {
            tvNext.setTextColor(getResources().getColor(R.color.C_C1C1C1));
            tvNext.setEnabled(false);
        } else {
            tvNext.setTextColor(getResources().getColor(R.color.C_1A75D2));
            tvNext.setEnabled(true);
        }
        // Catches only exceptions thrown while starting the request; failures reported later
        // through the callback are not handled here.
        try {
            loadData(curCalendar);
        }catch (Exception e){
            UiUtils.hide(nested);
            UiUtils.show(emptyBg);
        }
    }

    /**
     * Asks the server for the record of one day. The day is sent as curCalendar's epoch
     * milliseconds, including its time of day, together with the userId inherited from
     * BaseActivity.
     */
    private void loadData(Calendar curCalendar) {

        ParamMap paramMap = newParam()
                .addParam("createDate", curCalendar.getTimeInMillis())
                .addParam("patient_id", userId);
        ant.run(apiService.getDbsChartData(paramMap), new Callback<DbsRecordBean>() {
            @Override
            public void onSuccess(DbsRecordBean data) {
                // Clearing all five lists before adding keeps each reload from appending to the
                // previous day's data.
                bean=data;
                dataChart.clear();
                dataOnoff.clear();
                dataSubMidicine.clear();
                dataMedicine.clear();
                dataFood.clear();
                // Medicine, eating and sub-medicine lists are added without a null check, unlike
                // the series lists below.
                dataMedicine.addAll(data.medicine_list);
                dataFood.addAll(data.eating_list);
                dataSubMidicine.addAll(data.medicine_eat_sub);
                // Only the first checked button in this order picks the series; if none of the six
                // is checked, dataChart and dataOnoff stay empty.
                if(radio1.isChecked()){
                    if(data.symptom_list_jz!=null && !data.symptom_list_jz.isEmpty()){
                        dataChart.addAll(data.symptom_list_jz);
                    }
                    if(data.onoff_list_jz!=null && !data.onoff_list_jz.isEmpty()){
                        dataOnoff.addAll(data.onoff_list_jz);
                    }
                }else if(radio2.isChecked()){
                    if(data.symptom_list_zc!=null && !data.symptom_list_zc.isEmpty()){
                        dataChart.addAll(data.symptom_list_zc);
                    }
                    if(data.onoff_list_zc!=null && !data.onoff_list_zc.isEmpty()){
                        dataOnoff.addAll(data.onoff_list_zc);
                    }
                }else if(radio3.isChecked()){
                    if(data.symptom_list_ydch!=null && !data.symptom_list_ydch.isEmpty()){
                        dataChart.addAll(data.symptom_list_ydch);
                    }
                    if(data.onoff_list_ydch!=null && !data.onoff_list_ydch.isEmpty()){
                        dataOnoff.addAll(data.onoff_list_ydch);
                    }
                }else if(radio4.isChecked()){
                    if(data.symptom_list_btza!=null && !data.symptom_list_btza.isEmpty()){
                        dataChart.addAll(data.symptom_list_btza);
                    }
                    if(data.onoff_list_btza!=null && !data.onoff_list_btza.isEmpty()){
                        dataOnoff.addAll(data.onoff_list_btza);
                    }
                }else if(radio5.isChecked()){

                    if(data.symptom_list_fl!=null && !data.symptom_list_fl.isEmpty()){
                        dataChart.addAll(data.symptom_list_fl);
                    }
                    if(data.onoff_list_fl!=null && !data.onoff_list_fl.isEmpty()){
                        dataOnoff.addAll(data.onoff_list_fl);
                    }
                }else if(radio6.isChecked()){
                    if(data.symptom_list_yd!=null && !data.symptom_list_yd.isEmpty()){
                        dataChart.addAll(data.symptom_list_yd);
                    }
                    if(data.onoff_list_yd!=null && !data.onoff_list_yd.isEmpty()){
                        dataOnoff.addAll(data.onoff_list_yd);
                    }
                }
                // diary_is_exist alone decides between the content view and the empty-state text,
                // regardless of how many list items came back.
                if (!data.diary_is_exist) {
                    UiUtils.hide(nested);
                    UiUtils.show(emptyBg);
                } else {
                    UiUtils.show(nested);
                    UiUtils.hide(emptyBg);
                }

                // The on/off section is shown only when the chosen series has periods.
                if(dataOnoff.isEmpty()){
                   UiUtils.hide(onOffTime);
                }else{
                    UiUtils.show(onOffTime);
                }

                // medicineFood is hidden here and in the food check below, but the sub-medicine
                // block that follows sets it either way, so its final visibility depends only on
                // dataSubMidicine.
                if(dataMedicine.isEmpty()){
                    UiUtils.hide(medicineFood);
                    UiUtils.hide(medicineDetail);
                }else{
                    UiUtils.show(medicineDetail);
                }

                if(dataFood.isEmpty()){
                    UiUtils.hide(foodDetail);
                    UiUtils.hide(medicineFood);
                }else{
                    UiUtils.show(foodDetail);
                }

                // This block runs last, so it decides whether medicineFood is shown.
                if(dataSubMidicine.isEmpty()){
                    UiUtils.hide(medicineFood);
                }else{
                    UiUtils.show(medicineFood);
                }
                // The chart gets the same list objects the adapters use, so it draws the series
                // just loaded.
                upDataView(dataChart, dataOnoff,dataMedicine);
                recycleChart.setAdapter(adapter);
                recycleMedicineTime.setAdapter(timeAdapter);
                recycleMedicineDetail.setAdapter(MidicineAdater);
                recycleFoodDetail.setAdapter(foodAdapter);
                // Clears selection flags after the adapters are attached; rows bind on the next
                // layout pass, so they draw unselected and no stale period stays highlighted.
                for(int i=0;i<dataOnoff.size();i++){
                    dataOnoff.get(i).check=false;
                }
            }
        });
    }

    /**
     * Looks the chart view up by id and passes it the symptom, on/off and medicine lists; the id
     * is the same one chartImage is bound to.
     */
    private void upDataView(List<DbsChartSymptom> list,List<DbsChartOnoff> listOnoff,List<DbsChartMedicine> dataChartMedicine) {
        DbsChartView dbsChartView = findViewById(R.id.chart_image);
        dbsChartView.setData(list,listOnoff,dataChartMedicine);
    }

    /**
     * Turns an "H:mm" or "HH:mm" string into milliseconds since midnight. Example: "08:30" gives
     * 8*60+30 = 510 minutes, then 510*60*1000 = 30,600,000.
     */
    private int getMillsecond(String time) {
        String[] splits = time.split(":");
        // Needs at least one colon with digits on both sides; other input makes split or
        // Integer.valueOf throw.
        int m = Integer.valueOf(splits[0]) * 60 + Integer.valueOf(splits[1]);
        return m*60*1000;
    }

    @OnClick(R.id.tv_date)
    protected void selectDate() {
        new DatePickerDialog(context, 0, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                long previousMillis = curCalendar.getTimeInMillis();
                // Only year, month and day change, so the chosen date keeps curCalendar's current
                // time of day. DatePicker and Calendar both count months from zero, so month is
                // passed through unchanged.
                curCalendar.set(year, month, dayOfMonth);
                // Allows up to one hour past nowTime. Anything later is rejected with an alert
                // instead of loading, and the previous date is kept.
                if (curCalendar.getTimeInMillis() > nowTime.getTimeInMillis() + 60 * 60 * 1000) {
                    curCalendar.setTimeInMillis(previousMillis);
                    showAlert("不能查看未来的日记");
                } else {
                    tvDate.setText(DateFormatUtils.formatDateZn(curCalendar.getTime()));
                    initView();
                }
            }
        }, curCalendar.get(Calendar.YEAR), curCalendar.get(Calendar.MONTH), curCalendar.get(Calendar.DAY_OF_MONTH)).show();
        // This runs as soon as the dialog is shown, before the user picks. It therefore tests the
        // date held before the selection against nowTime, as initView does.
        if (curCalendar.getTimeInMillis() >= nowTime.getTimeInMillis()) {
            // Only the enabled flag is set here; the text colour stays as initView last set it.
            tvNext.setEnabled(false);
        } else {
            tvNext.setEnabled(true);
        }
    }

    @OnClick(R.id.tv_previous)
    protected void previous() {
        // A date more than a day ahead steps back to the current day
        if (curCalendar.getTimeInMillis() > nowTime.getTimeInMillis() + 24 * 3600 * 1000) {
            // Whole days ahead, rounded down, plus one. Example: 2.5 days past nowTime gives
            // 216,000,000 / 86,400,000 = 2, so day = 3 and the date moves to half a day before
            // nowTime.
            int day = (int) ((curCalendar.getTimeInMillis() - nowTime.getTimeInMillis()) / (24 * 3600 * 1000)) + 1;
            curCalendar.add(Calendar.DAY_OF_MONTH, -day);
            initView();
        } else {
            curCalendar.add(Calendar.DAY_OF_MONTH, -1);
            initView();
        }
    }


    /**
     * Moves forward one day, but only while curCalendar is at or before nowTime minus 79200000 ms.
     */
    @OnClick(R.id.tv_next)
    protected void next() {
        // Example: with curCalendar equal to nowTime, the date is later than the limit, so the tap
        // does nothing.
        if (curCalendar.getTimeInMillis() > nowTime.getTimeInMillis() - 79200000L) {
            return;
        }
        curCalendar.add(Calendar.DAY_OF_MONTH, 1);
        initView();
    }

}
