/*
 * Shows a doctor's private-service packages and lets the patient apply for one. build reads the
 * doctor id and name from the launching intent, prepares two lists and calls loadPackage, which
 * fetches this doctor's packages for the current patient into datalist. showPackage makes one
 * package current: it records its id in packageId, which applyClick later submits, and splits its
 * JSON introduction into datalist1 for the two count labels and datalist2 for the card list. The
 * package adapter and introduceAdapter read these shared lists directly, so each list must be
 * refilled before its adapter is notified.
 */
package com.torvitor.gardaza.component.myDoctor.personalService;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lihang.ShadowLayout;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.network.Callback;
import com.torvitor.network.TempRes;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.myDoctor.business.IntroduceBean;
import com.torvitor.gardaza.component.myDoctor.business.PrivateDoctorApplyBean;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.FormatUtils;
import com.torvitor.gardaza.utils.ImageUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.torvitor.utils.JsonTools;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class PersonalDoctorApplyActivity extends BaseActivity {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.doctor_name)
    TextView doctorName;
    @BindView(R.id.inquiry_count)
    TextView inquiryCount;
    @BindView(R.id.remote_count)
    TextView remoteCount;
    @BindView(R.id.recycle_introduce)
    RecyclerView recycleIntroduce;
    @BindView(R.id.apply)
    Button apply;
    @BindView(R.id.image_free_inquiry)
    ImageView imageFreeInquiry;
    @BindView(R.id.icon_free_online)
    ImageView iconFreeOnline;
    @BindView(R.id.image_time)
    ImageView imageTime;
    @BindView(R.id.inquiry_video)
    LinearLayout inquiryVideo;
    @BindView(R.id.text_service)
    TextView textService;


    /**
     * Intent extra keys, written by startActivity and read back in build, so both sides stay in
     * step.
     */
    public static final String EXTRA_DOCTOR_ID = "doctorId";
    public static final String EXTRA_DOCTOR_NAME = "doctorName";
    int doctorId;
    /**
     * Stays -1 until showPackage copies the selected package's id; applyClick sends whatever value
     * it holds at that moment.
     */
    int packageId = -1;
    String doctor_name;
    /**
     * Packages from the server; each bean's check flag marks the highlighted row, and the index in
     * this list is the position passed to showPackage.
     */
    List<PrivateDoctorApplyBean> datalist = new ArrayList<>();
    /**
     * Type 101 entries of the current package's introduction; showInquiryCount reads only its
     * first two.
     */
    List<IntroduceBean> datalist1 = new ArrayList<>();
    /**
     * Type 102 entries of the current package, one row each in introduceAdapter.
     */
    List<IntroduceBean> datalist2 = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_doctor_apply;
    }

    @Override
    protected void build() {
        hideToolbar();
        // Falls back to 0 when the extra is absent.
        doctorId = getIntent().getIntExtra(EXTRA_DOCTOR_ID, 0);
        doctor_name = getIntent().getStringExtra(EXTRA_DOCTOR_NAME);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new RecycleViewDivider(context));
        recycleIntroduce.setLayoutManager(new LinearLayoutManager(context));
        recycleIntroduce.addItemDecoration(new RecycleViewDivider(context, RecyclerView.HORIZONTAL, R.color.C_ffffff));
        ImageUtils.display(imageFreeInquiry, "https://cdn.example/app_images/patient/private_doctor" +
                "/img_private_doctor_1_332" +
                ".png");
        ImageUtils.display(iconFreeOnline, "https://cdn.example/app_images/icon/ic_40_online_clinic_blue" +
                ".png");
        // The fetch runs last so both layout managers and decorations are in place before any
        // adapter is attached.
        loadPackage();
    }

    private void loadPackage() {
        ParamMap paramMap = newParam()
                .addParam("doctor_id", doctorId)
                .addParam("patient_id", userId);
        // runForWholeResponse hands over the whole TempRes, so both data (the package list) and
        // data2 (the apply state) are available here.
        ant.runForWholeResponse(apiService.getPrivateDoctorApplyResponse(paramMap), new Callback<TempRes<List<PrivateDoctorApplyBean>>>() {
            @Override
            public void onSuccess(TempRes<List<PrivateDoctorApplyBean>> response) {
                datalist.clear();
                datalist.addAll(response.data);
                // With at least one package, the first becomes current and the package areas are
                // revealed; with none, only the doctor name from the intent is shown and the list,
                // apply button and service areas are hidden.
                if (!response.data.isEmpty()) {
                    showPackage(0);
                    UiUtils.show(recycleIntroduce);
                    UiUtils.show(apply);
                    UiUtils.show(recyclerView);
                    UiUtils.show(inquiryVideo);
                    // A data2 of 0 enables the button and checks only the first package; any other
                    // value disables it and checks the first one, leaving the other flags as the
                    // server sent them.
                    if (response.data2 == 0) {
                        apply.setEnabled(true);
                        apply.setText("申请体验");
                        for (int i = 0; i < datalist.size(); i++) {
                            if (i == 0) {
                                datalist.get(0).check = true;
                            } else {
                                datalist.get(i).check = false;
                            }
                        }

                    } else {
                        apply.setEnabled(false);
                        apply.setText("申请成功");
                        datalist.get(0).check = true;
                    }
                } else {
                    UiUtils.hide(recycleIntroduce);
                    doctorName.setText(doctor_name);
                    UiUtils.hide(apply);
                    UiUtils.hide(recyclerView);
                    UiUtils.hide(inquiryVideo);
                }
                // The package adapter is attached only here, after datalist is filled, in both
                // branches.
                recyclerView.setAdapter(adapter);
            }
        });
    }

    /**
     * Package list: draws each bean's selection state and, when there is more than one package,
     * lets a tap move the selection.
     */
    RecyclerView.Adapter<ViewHolder> adapter = new RecyclerView.Adapter<ViewHolder>() {
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_person_doctor_apply, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            // position is captured as final for the click listener; rebinding a recycled holder
            // replaces the listener, so it always matches the row shown.
            final PrivateDoctorApplyBean bean = datalist.get(position);
            ShadowLayout shadowLayout = holder.get(R.id.card_view);
            LinearLayout linearLayout = holder.get(R.id.stroke);
            TextView packageName = holder.get(R.id.package_name);
            packageName.setText(bean.package_name);
            // Each bind sets stroke, shadow and text colour in both branches, so a recycled view
            // never keeps another row's highlighted look.
            if (bean.check) {
                linearLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.stroke_5_3072f6_width_1));
                shadowLayout.setmShadowColor(ContextCompat.getColor(context, R.color.C_4D3072F6));
                packageName.setTextColor(getResources().getColor(R.color.C_3072F6));
            } else {
                shadowLayout.setmShadowColor(ContextCompat.getColor(context, R.color.C_F8F8F8));
                packageName.setTextColor(getResources().getColor(R.color.C_F12C20));
                linearLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.stroke_5_ffffff_width_1));
            }

            // With a single package no listener is attached, so that package stays selected.
            if (datalist.size() > 1) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every flag is cleared first, so bean.check is then false and the branch
                        // below always sets it true: tapping row 2 of 3 leaves only row 2 checked,
                        // even if it was already checked.
                        for (int i = 0; i < datalist.size(); i++) {
                            datalist.get(i).check = false;
                        }
                        if (bean.check) {
                            bean.check = false;
                        } else {
                            bean.check = true;
                        }
                        // Reloads counts and cards and updates packageId for the tapped package
                        // before the list redraws.
                        showPackage(position);
                        notifyDataSetChanged();
                        // Reports the click to Sensors Data auto-tracking.
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            return datalist.size();
        }
    };

    /**
     * Shows the package's doctor name, keeps its id for applyClick and sorts its parsed
     * introduction by type; entries with any type other than 101 or 102 are dropped.
     */
    private void showPackage(int position) {
        // Clearing both lists keeps a package switch from appending to the previous package's
        // entries.
        datalist1.clear();
        datalist2.clear();
        PrivateDoctorApplyBean bean = datalist.get(position);
        doctorName.setText(bean.doctor_name);
        packageId = bean.id;
        List<IntroduceBean> list = JsonTools.fromJsonToList(bean.package_introduce, IntroduceBean.class);
        // type 101 holds the inquiry counts, type 102 the introduction cards
        for (int i = 0; i < list.size(); i++) {
            IntroduceBean introduceBean = list.get(i);
            if (introduceBean.type == 101) {
                datalist1.add(introduceBean);
            } else if (introduceBean.type == 102) {
                datalist2.add(introduceBean);
            }
        }
        showInquiryCount(datalist1);
        // Attaching and then notifying the same adapter makes the cards reflect the refilled
        // datalist2 on both the first and later calls.
        recycleIntroduce.setAdapter(introduceAdapter);
        introduceAdapter.notifyDataSetChanged();
    }

    /**
     * Expects at least two type 101 entries in order: index 0 fills inquiryCount and index 1
     * remoteCount, each passed through FormatUtils.toDBC first.
     */
    private void showInquiryCount(List<IntroduceBean> datalist) {
        inquiryCount.setText(FormatUtils.toDBC(datalist.get(0).content));
        remoteCount.setText(FormatUtils.toDBC(datalist.get(1).content));
    }

    /**
     * Introduction cards: one row per datalist2 entry with its image, icon, title and converted
     * content.
     */
    RecyclerView.Adapter<ViewHolder> introduceAdapter = new RecyclerView.Adapter<ViewHolder>() {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_private_doctor_introduce, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            IntroduceBean introduceBean = datalist2.get(position);
            ImageView image = holder.get(R.id.image);
            ImageView icon = holder.get(R.id.icon);
            TextView title = holder.get(R.id.title);
            TextView content = holder.get(R.id.content);
            ImageUtils.display(image, introduceBean.image);
            ImageUtils.display(icon, introduceBean.icon);
            title.setText(introduceBean.title);
            content.setText(FormatUtils.toDBC(introduceBean.content));
        }

        @Override
        public int getItemCount() {
            return datalist2.size();
        }
    };

    /**
     * Submits doctor, patient and the current packageId; on success it shows a dialog without a
     * cancel button whose OK closes the screen.
     */
    @OnClick(R.id.apply)
    public void applyClick() {
        ParamMap paramMap = newParam()
                .addParam("doctor_id", doctorId)
                .addParam("patient_id", userId)
                .addParam("package_id", packageId);
        ant.run(apiService.submitPrivateDoctor(paramMap), new Callback<Object>() {
            @Override
            public void onSuccess(Object response) {
                AlertDialog.showDialog(context, "您已经申请成功，服务上线后，我们将会通知您。",
                        new AlertDialog.OnOkListener() {
                            @Override
                            public boolean callback() {
                                finish();
                                return true;
                            }
                        }
                ).showCancelButton(false);
            }
        });
    }

    @OnClick(R.id.back)
    public void backClick() {
        finish();
    }

    /**
     * Launch helper that writes the two extras build reads.
     */
    public static void startActivity(Context context, int doctorId, String doctorName) {
        Intent intent = new Intent(context, PersonalDoctorApplyActivity.class);
        intent.putExtra(EXTRA_DOCTOR_ID, doctorId);
        intent.putExtra(EXTRA_DOCTOR_NAME, doctorName);
        context.startActivity(intent);
    }
}
