/*
 * Lets a patient pick an appointment slot with the doctor stored in CurrentDoctorRemoteInfo, then
 * sends them to the next booking step. build() loads the doctor's slots and then the patient's
 * existing appointments with that doctor. Slots on days the patient already has an appointment are
 * flagged, and slots with free capacity are grouped under date headers in a three-column grid.
 * Tapping a slot stores it in checkBean and shows it in tvReserveTime. The confirm button needs
 * that choice; it saves the slot and asks the server for the patient's last submitted details to
 * decide which screen opens next.
 */
package com.torvitor.pinscomponentremoteprogram.section.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.base_common.view.AlertDialog;
import com.torvitor.base_net.network.Callback;
import com.torvitor.base_net.network.HttpResponse;
import com.torvitor.base_net.network.ParamMap;
import com.torvitor.pinscomponentremoteprogram.base.BaseNewActivity;
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteContext;
import com.torvitor.pinscomponentremoteprogram.section.data.AppointmentDoctorTimeListBean;
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorInfoHolder;
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorRemoteInfo;
import com.torvitor.pinscomponentremoteprogram.section.data.DirectRemoteBean;
import com.torvitor.pinscomponentremoteprogram.section.data.RemotePatientDetail;
import com.torvitor.pinscomponentremoteprogram.section.data.RemoteReserveDoctorBean;
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.AppointEventType;
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.RemoteModuleDirectInfoListActivity;
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.data.AppointmentLastContentBean;
import com.torvitor.pinscomponentremoteprogram.utils.ChickenRibsUtils;
import com.torvitor.pinscomponentremoteprogram.utils.LanguageType;
import com.torvitor.pinscomponentremoteprogram.utils.LanguageTypeKt;
import com.torvitor.pinscomponentremoteprogram.utils.RemoteUtilsKt;
import com.torvitor.pinscomponentremoteprogram.view.recycleView.ViewHolder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class RemoteReserveRemoteModuleActivity2 extends BaseNewActivity {
  /**
   * Dates that already have a header row; only the keys matter, and the stored 0 is never read.
   */
  private LinkedHashMap<String, Integer> dataMap;
  /**
   * Rows the adapter shows: header rows and slot rows, each header followed by the slots for its
   * date.
   */
  private List<AppointmentDoctorTimeListBean> dataList;
  TextView tvDoctorName;
  TextView tvReserveTime;
  RecyclerView recyclerView;
  RemotePatientDetail detail = RemoteContext.Companion.getShare().getRemotePatientDetail();
  private RemoteReserveDoctorBean bean;
  /**
   * Raw slots from the server. checkTimeList flags them in place, and they stay null unless the
   * first request's onSuccess stored a list.
   */
  private List<AppointmentDoctorTimeListBean> doctorTimeList;
  /**
   * The slot last chosen in the grid; set only by showTime, and read by the confirm button.
   */
  private AppointmentDoctorTimeListBean checkBean;
  /**
   * Static so finishActivity can reach the current instance; being weak, it does not keep a
   * finished activity in memory.
   */
  private static WeakReference<RemoteReserveRemoteModuleActivity2> mActivityRef;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LayoutInflater.from(this.context).inflate(R.layout.activity_remote_module_reserve_2, null);
    this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    this.tvDoctorName = (TextView) findViewById(R.id.tv_doctor_name);
    this.tvReserveTime = (TextView) findViewById(R.id.tv_reserve_time);
    // bean is assigned in build(), so it must already be set when this line runs or the call
    // throws.
    this.tvDoctorName.setText(String.format("%s %s", bean.getDoctor_name(), bean.getHospital_name()));
    // Three columns; MyAdapter casts the layout manager to GridLayoutManager and makes header rows
    // span all three.
    this.recyclerView.setLayoutManager(new GridLayoutManager(this.context, 3));
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_remote_module_reserve_2;
  }

  @Override
  protected void build() {
    setTitleTv(getString(R.string.remote_program));
    mActivityRef = new WeakReference<>(this);
    this.bean = CurrentDoctorRemoteInfo.INSTANCE.getReserveDoctorBean();
    getDoctorTimeList();
    findViewById(R.id.button).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v2) {
            // tvReserveTime gets text only from showTime, so empty text means no slot has been
            // chosen and checkBean is still null.
            if (TextUtils.isEmpty(tvReserveTime.getText().toString())) {
              showToast(getString(R.string.select_reserve_time));
              SensorsDataAutoTrackHelper.trackViewOnClick(v2);
              return;
            }
            CurrentDoctorRemoteInfo.INSTANCE.setAppointmentTimeList(checkBean);
            checkRemoteInfo();
            SensorsDataAutoTrackHelper.trackViewOnClick(v2);
          }
        }
    );
  }
  /**
   * Fetches the patient's last appointment details for this doctor. If content or medicines is
   * null or empty, or allergy or pregnancy is null, the patient goes to the reserve form with the
   * returned operation disease. Otherwise the stored details are shown in
   * RemoteModuleDirectInfoListActivity. On either kind of failure the form opens with an empty
   * disease, and the base callback still handles the error because its result is returned.
   */
  private void checkRemoteInfo() {
    ParamMap paramMap = new ParamMap().addParam("doctor_id", bean.getDoctor_id()).addParam("patient_id", RemoteUtilsKt.getUserId())
        .addParam("patient_real_id",detail.getUser_real_id());

    getAnt().run(getApiService().appointmentGetLastContent(paramMap),new Callback<AppointmentLastContentBean>(){
      @Override
      public void onSuccess(AppointmentLastContentBean resp) {
        if(resp.getContent() == null || TextUtils.isEmpty(resp.getContent()) ||
            resp.getMedicines() == null || TextUtils.isEmpty(resp.getMedicines()) ||
            resp.getAllergy() == null || resp.getPregnancy() == null){
          turnToReserveActivity(resp.getOperation_disease());
        } else {
          RemoteModuleDirectInfoListActivity.Companion.start(context, resp, AppointEventType.NORMAL);
        }
      }

      @Override
      public boolean onAppError(HttpResponse<AppointmentLastContentBean> resp) {
        turnToReserveActivity("");
        return super.onAppError(resp);
      }

      @Override
      public boolean onError(Throwable th) {
        turnToReserveActivity("");
        return super.onError(th);
      }
    });
  }

  /**
   * Resets the event type and clears the form's cached data before opening it, so nothing entered
   * in an earlier booking is carried over. OD is passed as the third argument.
   */
  private void turnToReserveActivity(String OD){
    CurrentDoctorInfoHolder.INSTANCE.setEventType(AppointEventType.NORMAL);
    RemoteReserveRemoteModuleActivity3.clearCacheData();
    RemoteReserveRemoteModuleActivity3.startActivity(context, "",OD);
  }


  /**
   * First of two chained requests: the appointment list is only fetched once this one has produced
   * a list.
   */
  private void getDoctorTimeList() {
    ParamMap paramMap = new ParamMap().addParam("doctor_id", bean.getDoctor_id()).addParam("doctor_real_id", bean.getDoctor_real_id());
    getAnt().run(getPinsDevApiService().getDoctorAppointmentTimeList(paramMap), new Callback<List<AppointmentDoctorTimeListBean>>() {
      @Override
      public void onSuccess(List<AppointmentDoctorTimeListBean> resp) {
        doctorTimeList = resp;
      }

      @Override
      public void onComplete() {
        // If the slot request gave no list, the appointment request and dealTimeList are both
        // skipped, and the grid stays empty.
        if (doctorTimeList != null) {
          getAppointmentList();
        }
      }
    });
  }

  private void getAppointmentList() {
    ParamMap paramMap = new ParamMap().addParam("patient_id", RemoteUtilsKt.getUserId()).addParam("doctor_id", bean.getDoctor_id());
    getAnt().run(getApiService().getAppointmentList(paramMap), new Callback<List<DirectRemoteBean>>() {
      @Override
      public void onSuccess(List<DirectRemoteBean> resp) {
        checkTimeList(resp, RemoteReserveRemoteModuleActivity2.this.doctorTimeList);
      }

      @Override
      public void onComplete() {
        // The slots are shown even when the appointments can't be read.
        dealTimeList(doctorTimeList);
      }
    });
  }

  /**
   * For each appointment with a positive doctor id and a timeset id, every slot of the same doctor
   * on the same calendar day is flagged. For example, an appointment on one day flags all of that
   * day's slots, not only the booked one. Flags are set on the shared doctorTimeList objects, so
   * dealTimeList sees them.
   */
  private void checkTimeList(List<DirectRemoteBean> list, List<AppointmentDoctorTimeListBean> timeList) {
    for (DirectRemoteBean directRemoteBean : list) {
      if (directRemoteBean.getDoctor_id() > 0 && directRemoteBean.getTimeset_id() != null) {
        for (AppointmentDoctorTimeListBean doctorTimeList : timeList) {
          if (doctorTimeList.getDoctorId() > 0 && directRemoteBean.getDoctor_id() == doctorTimeList.getDoctorId()) {
            long startTime = doctorTimeList.getStartDate().getTime();
            // Mark slots on a day the patient already has an appointment with this doctor
            if (directRemoteBean.getAppointment_date() > 0 && startTime > 0
                && areTimestampsInSameDay(directRemoteBean.getAppointment_date(), startTime)) {
              doctorTimeList.setIsAppointment(true);
            }
          }
        }
      }
    }
  }

  /**
   * Compares the yyyyMMdd text of both instants in the device's default time zone. For example,
   * 09:00 and 17:30 of one day give equal strings, while 23:59 and 00:01 of the next day do not.
   */
  private boolean areTimestampsInSameDay(long timestamp1, long timestamp2) {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    Date date1 = new Date(timestamp1);
    Date date2 = new Date(timestamp2);
    return dateFormat.format(date1).equals(dateFormat.format(date2));
  }

  /**
   * Turns the slots into grid rows. An empty list shows a dialog suggesting another doctor, and no
   * adapter is set. Otherwise the slots are sorted in the bean's own order, and full slots are
   * dropped: with totalSize 5, a slot using 5 is skipped and one using 3 is kept. The first kept
   * slot of each date adds a header row (a bean built with true, carrying that slot's start date)
   * just before it.
   */
  private void dealTimeList(List<AppointmentDoctorTimeListBean> list) {
    if (list.isEmpty()) {
      AlertDialog.showDialog(this.context, getString(R.string.reserve_other_doctor));
      return;
    }
    Collections.sort(list);
    this.dataMap = new LinkedHashMap<>();
    this.dataList = new ArrayList<>();
    for (int i = 0; i < list.size(); i++) {
      if (list.get(i).getTotalSize() > list.get(i).getUsageSize()) {
        String objectDate;
        // The key format only groups slots by date here; the header text itself is formatted again
        // in onBindViewHolder.
        if (ChickenRibsUtils.getLanguage().equals("en")) {
          objectDate = DateFormatUtils.format(list.get(i).getStartDate(), "MM-dd");
        } else {
          objectDate = DateFormatUtils.format(list.get(i).getStartDate(), "MM月dd日");
        }
        if (!this.dataMap.containsKey(objectDate)) {
          this.dataMap.put(objectDate, 0);
          AppointmentDoctorTimeListBean appointmentDoctorTimeListBean = new AppointmentDoctorTimeListBean(true);
          appointmentDoctorTimeListBean.setStartDate(list.get(i).getStartDate());
          this.dataList.add(appointmentDoctorTimeListBean);
        }
        this.dataList.add(list.get(i));
      }
    }
    recyclerView.setAdapter(new MyAdapter());
  }


  /**
   * Records the chosen slot and shows it as the date, weekday and start-end time in HH:mm. Chinese
   * uses the MM月dd日 form with getWeek, and other languages use MM-dd with getSingleWeekEn.
   */
  private void showTime(AppointmentDoctorTimeListBean bean) {
    checkBean = bean;
    Date date = bean.getStartDate();
    String timeContent;
    if (LanguageTypeKt.getCurrentLanguage(context) == LanguageType.ZH) {
      timeContent = String.format("%s %s %s-%s",DateFormatUtils.format(date, "MM月dd日"), DateFormatUtils.getWeek(date),
          DateFormatUtils.format(bean.getStartDate(), "HH:mm"), DateFormatUtils.format(bean.getEndDate(), "HH:mm"));
    } else {
      timeContent = String.format("%s %s %s-%s",DateFormatUtils.format(date, "MM-dd"), LanguageTypeKt.getSingleWeekEn(date.getTime()),
          DateFormatUtils.format(bean.getStartDate(), "HH:mm"), DateFormatUtils.format(bean.getEndDate(), "HH:mm"));
    }
    tvReserveTime.setText(timeContent);
  }
  /**
   * Finishes the live instance, if one is still referenced; otherwise it does nothing.
   */
  public static void finishActivity() {
    if (mActivityRef != null && mActivityRef.get() != null) {
      mActivityRef.get().finish();
    }
  }

  class MyAdapter extends RecyclerView.Adapter<ViewHolder> {
    /**
     * Adapter position of the selected slot; -1 means none is selected.
     */
    private int checked = -1;

    public boolean isTitle(int position){
      return dataList.get(position).isTitle();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      View view ;
      // viewType equals the position (see getItemViewType), so it indexes dataList directly to
      // choose the header or slot layout.
      if(isTitle(viewType)){
        view = LayoutInflater.from(context).inflate(R.layout.item_reserve_date, null);
      } else {
        view = LayoutInflater.from(context).inflate(R.layout.item_reserve_times, null);
      }
      return new ViewHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
      GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
      gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int i) {
          // A header fills the whole row, while each slot takes one of the three columns, so slots
          // appear three per row under their date.
          return isTitle(i) ? 3 : 1;
        }
      });
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
      if(isTitle(position)){
        TextView tvDate = (TextView) holder.get(R.id.tv_date);
        TextView tvWeek = (TextView) holder.get(R.id.tv_week);
        Date date = dataList.get(position).getStartDate();
        if (LanguageTypeKt.getCurrentLanguage(context) == LanguageType.ZH) {
          tvDate.setText(DateFormatUtils.format(date, "MM月dd日"));
          tvWeek.setText(DateFormatUtils.getWeek(date));
        } else {
          tvDate.setText(DateFormatUtils.format(date, "MM-dd"));
          tvWeek.setText(LanguageTypeKt.getSingleWeekEn(date.getTime()));
        }
      } else {
        buildAdapterView(holder, position);
      }
    }

    private void buildAdapterView(ViewHolder holder, final int position){
      final TextView tvTimes = (TextView) holder.get(R.id.tv_times);
      String time = String.format("%s-%s",
      DateFormatUtils.format(dataList.get(position).getStartDate(), "HH:mm"),
      DateFormatUtils.format(dataList.get(position).getEndDate(), "HH:mm"));
      tvTimes.setText(time);
      // Highlights only the selected position; notifyDataSetChanged after a click rebinds the rest
      // so the earlier selection is cleared.
      tvTimes.setSelected(checked == position);

      final TextView tvAppointmentFlag = (TextView) holder.get(R.id.tv_appointment_flag);
      if(dataList.get(position).getIsAppointment()){
        tvAppointmentFlag.setVisibility(View.VISIBLE);
      } else {
        tvAppointmentFlag.setVisibility(View.GONE);
      }

      tvTimes.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Slots on a day the patient already booked with this doctor cannot be chosen; a toast
          // explains why and the selection is left unchanged.
          if (dataList.get(position) != null && dataList.get(position).getIsAppointment()){
            showToast(getString(R.string.current_day_have_reserved));
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
          }
          // Tapping the selected slot again does nothing, so there is no needless redraw.
          if (checked == position) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
          }
          checked = position;
          showTime(dataList.get(position));
          notifyDataSetChanged();
          SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
      });
    }

    @Override
    public int getItemCount() {
      return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
      // Each position is its own view type, so holders are only reused for the same row, and
      // onCreateViewHolder can turn the type back into a position.
      return position;
    }
  }
}
