package com.torvitor.gardaza.component.remoteProgram.submit;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.network.Callback;
import com.torvitor.network.HttpResponse;
import com.torvitor.pinscomponentremoteprogram.section.data.AppointmentDoctorTimeListBean;
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorInfoHolder;
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorRemoteInfo;
import com.torvitor.pinscomponentremoteprogram.section.data.DirectRemoteBean;
import com.torvitor.pinscomponentremoteprogram.section.data.RemoteReserveDoctorBean;
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.AppointEventType;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.remoteProgram.RemoteOldInfoListActivity;
import com.torvitor.gardaza.component.remoteProgram.business.AppointmentLastContentBean;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.recycleView.ViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Time-slot choice of a remote-programming booking (legacy path), opened by
 * RemoteProtocolFragment for the doctor in CurrentDoctorRemoteInfo.reserveDoctorBean. The doctor's
 * free slots are listed by day; a slot on a day that already has an appointment with this doctor
 * can't be chosen. The chosen slot is kept in CurrentDoctorRemoteInfo.appointmentTimeList, then
 * the patient's last appointment content decides the next page: the list of earlier information
 * when it is complete, else the entry form (ReserveActivity3).
 */
public class ReserveActivity2 extends BaseActivity {
    private static WeakReference<ReserveActivity2> mActivityRef;
    private final List<AppointmentDoctorTimeListBean> dataList = new ArrayList<>();
    private List<AppointmentDoctorTimeListBean> doctorTimeList = new ArrayList<>();
    private AppointmentDoctorTimeListBean checkBean;
    private RemoteReserveDoctorBean bean;
    private TextView tvReserveTime;
    private RecyclerView recyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reserve_2;
    }

    @Override
    protected void build() {
        setTitle("远程程控");
        mActivityRef = new WeakReference<>(this);
        bean = CurrentDoctorRemoteInfo.INSTANCE.getReserveDoctorBean();
        tvReserveTime = findViewById(R.id.tv_reserve_time);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        ((TextView) findViewById(R.id.tv_doctor_name)).setText(String.format("%s %s", bean.getDoctor_name(),
                bean.getHospital_name() == null ? "" : bean.getHospital_name()));
        findViewById(R.id.button).setOnClickListener(v -> {
            if (checkBean == null) {
                showToast("请选择预约时间");
                return;
            }
            CurrentDoctorRemoteInfo.INSTANCE.setAppointmentTimeList(checkBean);
            checkRemoteInfo();
        });
        getDoctorTimeList();
    }

    private void getDoctorTimeList() {
        ant.run(pinsDevApiService.getDoctorAppointmentTimeList(newParam().addParam("doctor_id", bean.getDoctor_id())
                .addParam("doctor_real_id", bean.getDoctor_real_id())), new Callback<List<AppointmentDoctorTimeListBean>>() {
            @Override
            public void onSuccess(List<AppointmentDoctorTimeListBean> resp) {
                if (resp != null) doctorTimeList = resp;
            }

            @Override
            public void onComplete() {
                // The patient's appointments are read after the slots, to mark the days taken.
                getAppointmentList();
            }
        });
    }

    private void getAppointmentList() {
        ant.run(apiService.getAppointmentList(newParam().addParam("patient_id", userId).addParam("doctor_id", bean.getDoctor_id())),
                new Callback<List<DirectRemoteBean>>() {
                    @Override
                    public void onSuccess(List<DirectRemoteBean> resp) {
                        Set<String> days = new HashSet<>();
                        if (resp != null) {
                            for (DirectRemoteBean order : resp) {
                                if (order.getDoctor_id() == bean.getDoctor_id() && order.getTimeset_id() != null && order.getAppointment_date() > 0) {
                                    days.add(DateFormatUtils.format(new Date(order.getAppointment_date()), "yyyyMMdd"));
                                }
                            }
                        }
                        for (AppointmentDoctorTimeListBean time : doctorTimeList) {
                            if (time.getStartDate() != null && days.contains(DateFormatUtils.format(time.getStartDate(), "yyyyMMdd"))) {
                                time.setIsAppointment(true);
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        // The slots are shown even when the appointments can't be read.
                        showTimeList();
                    }
                });
    }

    private void showTimeList() {
        if (doctorTimeList.isEmpty()) {
            showAlert("该医生暂无可预约时间，请选择其他医生");
            return;
        }
        Collections.sort(doctorTimeList);
        String lastDay = null;
        for (AppointmentDoctorTimeListBean time : doctorTimeList) {
            // Only slots with room left are listed, each day under a title row.
            if (time.getTotalSize() <= time.getUsageSize()) continue;
            String day = DateFormatUtils.format(time.getStartDate(), "MM月dd日");
            if (!day.equals(lastDay)) {
                AppointmentDoctorTimeListBean title = new AppointmentDoctorTimeListBean(true);
                title.setStartDate(time.getStartDate());
                dataList.add(title);
                lastDay = day;
            }
            dataList.add(time);
        }
        recyclerView.setAdapter(new TimeAdapter());
    }

    private void checkRemoteInfo() {
        ant.run(apiService.appointmentGetLastContent(newParam().addParam("doctor_id", bean.getDoctor_id())
                .addParam("patient_id", userId).addParam("patient_real_id", UserUtils.getUserDetail().user_real_id)),
                new Callback<AppointmentLastContentBean>() {
                    @Override
                    public void onSuccess(AppointmentLastContentBean resp) {
                        // Only a complete earlier record opens the list of earlier information.
                        if (TextUtils.isEmpty(resp.getContent()) || TextUtils.isEmpty(resp.getMedicines())
                                || resp.getAllergy() == null || resp.getPregnancy() == null) {
                            toReserveActivity3(resp.getOperation_disease());
                        } else {
                            RemoteOldInfoListActivity.Companion.start(context, resp, AppointEventType.NORMAL);
                        }
                    }

                    @Override
                    public boolean onAppError(HttpResponse<AppointmentLastContentBean> resp) {
                        toReserveActivity3("");
                        return super.onAppError(resp);
                    }

                    @Override
                    public boolean onError(Throwable th) {
                        toReserveActivity3("");
                        return super.onError(th);
                    }
                });
    }

    private void toReserveActivity3(String operationDisease) {
        CurrentDoctorInfoHolder.INSTANCE.setEventType(AppointEventType.NORMAL);
        ReserveActivity3.clearCacheData();
        ReserveActivity3.startActivity(context, "", operationDisease);
    }

    public static void finishActivity() {
        if (mActivityRef != null && mActivityRef.get() != null) {
            mActivityRef.get().finish();
        }
    }

    class TimeAdapter extends RecyclerView.Adapter<ViewHolder> {
        private int checked = -1;

        @Override
        public int getItemViewType(int position) {
            return dataList.get(position).isTitle() ? 0 : 1;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(
                    viewType == 0 ? R.layout.item_reserve_date : R.layout.item_reserve_times, parent, false));
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return dataList.get(position).isTitle() ? 3 : 1;
                }
            });
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            AppointmentDoctorTimeListBean time = dataList.get(position);
            if (time.isTitle()) {
                ((TextView) holder.get(R.id.tv_date)).setText(DateFormatUtils.format(time.getStartDate(), "MM月dd日"));
                ((TextView) holder.get(R.id.tv_week)).setText(DateFormatUtils.getWeek(time.getStartDate()));
                return;
            }
            TextView tvTimes = holder.get(R.id.tv_times);
            tvTimes.setText(String.format("%s-%s", DateFormatUtils.format(time.getStartDate(), "HH:mm"),
                    DateFormatUtils.format(time.getEndDate(), "HH:mm")));
            tvTimes.setSelected(checked == position);
            holder.get(R.id.tv_appointment_flag).setVisibility(time.getIsAppointment() ? View.VISIBLE : View.GONE);
            tvTimes.setOnClickListener(v -> {
                if (time.getIsAppointment()) {
                    showToast("当天已有预约");
                    return;
                }
                checked = holder.getAdapterPosition();
                checkBean = time;
                tvReserveTime.setText(String.format("%s %s %s", DateFormatUtils.format(time.getStartDate(), "MM月dd日"),
                        DateFormatUtils.getWeek(time.getStartDate()), tvTimes.getText()));
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }
}
