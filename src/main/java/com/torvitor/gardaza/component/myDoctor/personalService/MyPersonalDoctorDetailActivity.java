/*
 * Shows the details of the user's private doctor service. build() parses a MyPrivateDoctorBean
 * from the JSON string extra EXTRA_BEAN, sorts the items of its package_introduce JSON into
 * free-count rows and a list, then calls showInfo() to fill the header and the service-notice
 * block. The butterknife-bound view fields must already be injected when build() runs, since it
 * writes to them directly. datalist1 is shared state: build() fills it and the anonymous adapter
 * reads it for both its count and its rows.
 */
package com.torvitor.gardaza.component.myDoctor.personalService;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.torvitor.base_common.base.Environment;
import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.common.WebActivity;
import com.torvitor.gardaza.component.myDoctor.business.MyPrivateDoctorBean;
import com.torvitor.gardaza.component.myDoctor.business.PrivateDoctorDetailBean;
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils;
import com.torvitor.gardaza.utils.ImageUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.torvitor.utils.JsonTools;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 私人医生详情
 */

public class MyPersonalDoctorDetailActivity extends BaseActivity {

    @BindView(R.id.doctor_image)
    ImageView doctorImage;
    @BindView(R.id.position)
    TextView position;
    @BindView(R.id.hospital_name)
    TextView hospitalName;
    @BindView(R.id.skill)
    TextView skill;
    @BindView(R.id.doctor_name)
    TextView doctorName;
    @BindView(R.id.service_time)
    TextView serviceTime;
    @BindView(R.id.inquiry_remain_count)
    TextView inquiryRemainCount;
    @BindView(R.id.video_remain_count)
    TextView videoRemainCount;

    /**
     * Bound from the com.torvitor.lifecommon R class rather than the app's own R; the binding
     * class must use the same id.
     */
    @BindView(com.torvitor.lifecommon.R.id.recycler_view)
    RecyclerView recyclerView;

    /**
     * Rows for the free inquiry and video counts; build() shows or hides them from type 101 items,
     * and a row with no matching item keeps its layout visibility.
     */
    @BindView(R.id.inquiry)
    LinearLayout inquiry;
    @BindView(R.id.video)
    LinearLayout video;

    @BindView(R.id.inquiry_image)
    ImageView inquiryImage;
    @BindView(R.id.video_remote_image)
    ImageView videoRemoteImage;

    @BindView(R.id.inquiry_free_count)
    TextView inquiryFreeCount;
    @BindView(R.id.video_free_count)
    TextView videoFreeCount;

    @BindView(R.id.tv_scs_title)
    TextView tvScsTitle;
    @BindView(R.id.tv_assistant_name)
    TextView tvAssistantName;
    @BindView(R.id.tv_assistant_phone)
    TextView tvAssistantPhone;
    @BindView(R.id.cl_scs_detail)
    ConstraintLayout clScsDetail;

    /**
     * Intent extra key; its value must be a MyPrivateDoctorBean serialized as JSON.
     */
    public static final String EXTRA_BEAN = "EXTRA_BEAN";

    /**
     * datalist receives every parsed package item, while datalist1 keeps only the type 102 items
     * and is the adapter's sole data source.
     */
    List<PrivateDoctorDetailBean> datalist = new ArrayList<>();
    List<PrivateDoctorDetailBean> datalist1 = new ArrayList<>();

    MyPrivateDoctorBean myPrivateDoctorBean;

    @Override
    protected void build() {
        setTitle("我的私人医生详情");

        // When this yields null, the whole block below is skipped and the views keep their layout
        // defaults.
        myPrivateDoctorBean = JsonTools.fromJson(getIntent().getStringExtra(EXTRA_BEAN), MyPrivateDoctorBean.class);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new RecycleViewDivider(context));
        recyclerView.setAdapter(adapter);

        if (myPrivateDoctorBean != null) {
            // 服务包内详情：type 为 101 的项更新会诊次数，102 的项加入列表展示
            try {
                // A parse failure is swallowed and datalist keeps its empty initial list, so the
                // loop does nothing and only showInfo() fills the screen.
                datalist = JsonTools.fromJsonToList(myPrivateDoctorBean.getPackage_introduce(), PrivateDoctorDetailBean.class);
            } catch (Exception e) {
            }

            for (int i = 0; i < datalist.size(); i++) {
                PrivateDoctorDetailBean bean = datalist.get(i);
                // Among type 101 items, id 1 drives the inquiry row and id 2 the video row; other
                // ids are ignored. A count of 0 or less hides the row, while a count of 3 shows it
                // with the item's icon and the text 3. If two items share an id, the later one
                // decides.
                if (bean.type == 101) {
                    if(bean.id == 1){
                        if(bean.count<=0){
                            UiUtils.hide(inquiry);
                        }else {
                            UiUtils.show(inquiry);
                            ImageUtils.display(inquiryImage, bean.icon);
                            inquiryFreeCount.setText(String.valueOf(bean.count));
                        }
                    }else if(bean.id == 2){
                        if(bean.count<=0){
                            UiUtils.hide(video);
                        }else {
                            UiUtils.show(video);
                            ImageUtils.display(videoRemoteImage, bean.icon);
                            videoFreeCount.setText(String.valueOf(bean.count));
                        }
                    }
                } else if (bean.type == 102) {
                    datalist1.add(bean);
                }
            }
            showInfo(myPrivateDoctorBean);
        }
    }

    /**
     * Fills the header from bean; build() calls it only after its null check, so bean is non-null
     * here.
     */
    private void showInfo(MyPrivateDoctorBean bean) {
        ImageUtils.displayRound(doctorImage, bean.getDoctor_face_url(), R.mipmap.icon_default_doctor);

        // Only null counts as missing: with both set the text is position, a space, then office;
        // with one null the other is shown alone; with both null the text is cleared. An empty
        // string is still joined.
        if (bean.getPosition() == null && bean.getOffice() == null) {
            position.setText("");
        } else if (bean.getPosition() == null) {
            position.setText(bean.getOffice());
        } else if (bean.getOffice() == null) {
            position.setText(bean.getPosition());
        } else {
            position.setText(bean.getPosition() + " " + bean.getOffice());
        }

        doctorName.setText(bean.getDoctor_name());
        hospitalName.setText(bean.getHospital_name());
        // The null check stops string concatenation from appending the text null after the label.
        if (bean.getSkill() == null) {
            skill.setText("擅长：");
        } else {
            skill.setText("擅长 : " + bean.getSkill());
        }

        serviceTime.setText("服务期 : " + DateFormatUtils.formatDateDot(bean.getStart_time())
                + " ~ " + DateFormatUtils.formatDateDot(bean.getEnd_time()));

        // Remaining counts come from the bean itself, separate from the free counts taken from
        // package items in build().
        inquiryRemainCount.setText(String.valueOf(bean.getInquiry_count()));
        videoRemainCount.setText(String.valueOf(bean.getVideo_count()));
        // The null check comes first because the value is boxed; comparing a null with 2 would
        // throw on unboxing.
        if (bean.getTreatment_type() != null && bean.getTreatment_type() == 2) {
            UiUtils.show(clScsDetail);

            // Short-circuit order matters here for the same reason. A null or 0 record id greys
            // the title and attaches no listener, so the notice cannot be opened.
            if (bean.getSign_record_id() == null || bean.getSign_record_id() == 0) {
                tvScsTitle.setTextColor(getResources().getColor(R.color.C_ABAEB3));
            } else {
                tvScsTitle.setTextColor(getResources().getColor(R.color.C_3072F6));

                tvScsTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The path segment is dev or test for those two environments and pro for
                        // any other; the query carries the sign record id and the user id stored
                        // under KEY_USER_ID.
                        String url = "https://app-res.example/html/scs/"
                                + (RemoteSettingUtils.getEnvironment() == Environment.DevEnvironment.INSTANCE ? "dev"
                                : RemoteSettingUtils.getEnvironment() == Environment.TestEnvironment.INSTANCE ? "test"
                                : "pro")
                                + "/index.html#/?signRecordId=" + bean.getSign_record_id()
                                + "&patientId=" + SpTools.getString("KEY_USER_ID");

                        WebActivity.Companion.start(context, url, "服务告知书");
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }

            // A null or empty name or phone leaves the view's existing text in place.
            if (!TextUtils.isEmpty(bean.getDoctor_assistant_name())) {
                tvAssistantName.setText(bean.getDoctor_assistant_name());
            }

            if (!TextUtils.isEmpty(bean.getAssistant_tel())) {
                tvAssistantPhone.setText(bean.getAssistant_tel());
            }
        } else {
            UiUtils.hide(clScsDetail);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_doctor_detail;
    }

    /**
     * Created by a field initializer, so it already exists when build() passes it to setAdapter().
     */
    RecyclerView.Adapter<ViewHolder> adapter = new RecyclerView.Adapter<ViewHolder>() {


        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Passing parent with false takes layout params from the RecyclerView without
            // attaching the view, which RecyclerView does itself.
            View view = LayoutInflater.from(context).inflate(R.layout.item_personal_doctor_detail, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder hd, int position) {

            // Here position is the adapter index, and it shadows the position TextView field.
            PrivateDoctorDetailBean bean = datalist1.get(position);

            ImageView iv = hd.get(R.id.icon);
            TextView tvTitle = hd.get(R.id.title);

            ImageUtils.display(iv, bean.icon);
            tvTitle.setText(bean.title);
        }

        @Override
        public int getItemCount() {
            return datalist1.size();
        }
    };
}
