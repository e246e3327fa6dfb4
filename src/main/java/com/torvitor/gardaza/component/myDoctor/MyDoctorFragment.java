package com.torvitor.gardaza.component.myDoctor;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseFragment;
import com.torvitor.gardaza.component.myDoctor.business.DoctorListInfo;
import com.torvitor.gardaza.utils.ImageUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.torvitor.network.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * The "我关注的医生" page of the doctor tab: the doctors this patient follows. A tap opens the
 * doctor's page. The list reloads on every resume, so a doctor added by scan or search shows up.
 */
public class MyDoctorFragment extends BaseFragment {

    private final List<DoctorListInfo> dataList = new ArrayList<>();
    private RecyclerView recyclerView;
    private View emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_doctor;
    }

    @Override
    protected void build() {
        recyclerView = contentView.findViewById(R.id.recycler_view);
        emptyView = contentView.findViewById(R.id.mNothingTv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecycleViewDivider(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (UserUtils.isLogin()) {
            loadDoctors();
        }
    }

    private void loadDoctors() {
        ant.run(apiService.getDoctorListByUser(newParam().addParam("patient_id", UserUtils.getUserId())),
                new Callback<List<DoctorListInfo>>() {
                    @Override
                    public void onSuccess(List<DoctorListInfo> data) {
                        dataList.clear();
                        if (data != null) {
                            dataList.addAll(data);
                        }
                        adapter.notifyDataSetChanged();
                        UiUtils.show(emptyView, dataList.isEmpty());
                    }
                });
    }

    private final RecyclerView.Adapter<ViewHolder> adapter = new RecyclerView.Adapter<ViewHolder>() {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(layoutInflater.inflate(R.layout.item_my_doctor, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            DoctorListInfo doctor = dataList.get(position);
            ImageUtils.displayCircle(holder.get(R.id.iv_face), doctor.face_url, R.mipmap.icon_default_doctor);
            holder.setText(R.id.tv_name, doctor.name)
                    .setText(R.id.tv_position, doctor.office + " " + doctor.position)
                    .setText(R.id.tv_hospital, doctor.hospital_name);
            holder.itemView.setOnClickListener(v ->
                    DoctorInfoNewActivity.startActivity(v.getContext(), doctor.doctor_id));
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    };
}
