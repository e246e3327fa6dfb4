/*
 * Displays a remote-control record report from the RemotectrlRecord passed in the intent under
 * P_DATA. build() fills the patient, doctor and text views. It also parses the adjustment medicine
 * JSON into a second list with its own adapter, and loads the doctor's signature image, whose
 * container is shown only when the load succeeds. loadData() fetches the medicine history into the
 * base class list. When telemetry bytes exist, it also posts them to a report service and feeds
 * the reply into the pulser detail view. The runtime environment chooses between production and
 * test endpoints and image paths.
 */
package com.torvitor.gardaza.component.person.remotectrl;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.business.session.viewholder.WaterMarkView;
import com.torvitor.base_common.base.Environment;
import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseRecyclerViewActivity;
import com.torvitor.gardaza.component.diary.business.DbsMidicineBean;
import com.torvitor.gardaza.component.person.remotectrl.business.RemotectrlMedicine;
import com.torvitor.gardaza.component.person.remotectrl.business.RemotectrlRecord;
import com.torvitor.gardaza.component.person.remotectrl.business.TeleReportBean;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.PinsDevApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.HeaderUtils;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.http.common.HttpResponse;
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils;
import com.torvitor.gardaza.utils.ChickenRibsUtils;
import com.torvitor.gardaza.utils.ImUtils;
import com.torvitor.gardaza.utils.LogUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.PulserParam.PulserDetailView;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.torvitor.utils.JsonTools;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RemotectrlOldRecordDetailActivity extends BaseRecyclerViewActivity<RemotectrlMedicine> {

    /**
     * The intent extra for this key must hold a RemotectrlRecord, because build casts it and every
     * later step reads its fields.
     */
    public static final String P_DATA = "P_DATA";
    @BindView(com.torvitor.gardaza.R.id.patient_base_info)
    TextView patientBaseInfo;
    @BindView(com.torvitor.gardaza.R.id.zhusu)
    TextView zhusu;
    @BindView(com.torvitor.gardaza.R.id.disease_history)
    TextView diseaseHistory;
    @BindView(com.torvitor.gardaza.R.id.yizhu)
    TextView yizhu;
    @BindView(com.torvitor.gardaza.R.id.adjust_medicine_title)
    TextView adjustMedicineTitle;
    @BindView(com.torvitor.gardaza.R.id.adjust_medicine_recycler_view)
    RecyclerView adjustMedicineRecyclerView;
    @BindView(com.torvitor.gardaza.R.id.medicine_title)
    TextView medicineTitle;
    @BindView(com.torvitor.lifecommon.R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(com.torvitor.gardaza.R.id.hospital_name)
    TextView hospitalName;
    @BindView(R.id.doctor_name)
    TextView doctorName;
    @BindView(com.torvitor.gardaza.R.id.remotectrl_date)
    TextView remotectrlDate;
    /**
     * Set in build and read later by the request callbacks in loadData, so it must stay non-null
     * once build has run.
     */
    RemotectrlRecord record;
    @BindView(com.torvitor.gardaza.R.id.param_info)
    ViewGroup paramInfo;
    @BindView(com.torvitor.gardaza.R.id.pulser_detail)
    PulserDetailView pulserDetail;
    @BindView(com.torvitor.gardaza.R.id.mDoctorSign)
    ImageView mDoctorSign;
    @BindView(R.id.mSignCl)
    ConstraintLayout mSignCl;
    @BindView(R.id.messageActivityLayout)
    WaterMarkView activityLayout;

    /**
     * Year/month/day, a short weekday name, an unpadded hour and minutes. The weekday name follows
     * the default locale.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd E H:mm");

    /**
     * Starts empty and is replaced by the parsed list only when that list is non-empty. The
     * adapter reads this field on every bind, so the replacement is picked up.
     */
    List<DbsMidicineBean> adjustMedicineDataList = new ArrayList<>(10);

    @Override
    protected void build() {
        setTitle("远程程控报告详情");

        record = (RemotectrlRecord) getIntent().getSerializableExtra(P_DATA);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Both lists have nested scrolling disabled so that they move with the enclosing page.
        recyclerView.setNestedScrollingEnabled(false);
        // The base class's adapter is attached here, and setDataList fills it later from the
        // history request.
        setAdapter(recyclerView);

        adjustMedicineRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        adjustMedicineRecyclerView.setNestedScrollingEnabled(false);
        adjustMedicineRecyclerView.setAdapter(adjustMedicineAdapter);
        final String adjusting_medicine = record.adjusting_medicine;
        // Null or empty JSON skips parsing. A null or empty parse result leaves the initial empty
        // list in place.
        if (adjusting_medicine != null && adjusting_medicine.length() > 0) {
            final List<DbsMidicineBean> midicineBeans = JsonTools.fromJsonToList(adjusting_medicine, DbsMidicineBean.class);
            if (midicineBeans != null && !midicineBeans.isEmpty()) {
                adjustMedicineDataList = midicineBeans;
            }
        }
        // Adds a single placeholder entry whose name is the "none" text, so the list always has at
        // least one row.
        if (adjustMedicineDataList.isEmpty()) {
            DbsMidicineBean dbsMidicineBean = new DbsMidicineBean();
            dbsMidicineBean.setName("无。");
            adjustMedicineDataList.add(dbsMidicineBean);
        }
        // The adapter was attached before the data changed, so it must be told to refresh.
        adjustMedicineAdapter.notifyDataSetChanged();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateFormatUtils.parseDate(record.patient_birthday));
        // A birth year below 1900 shows the name and sex only. Any later year also appends the
        // value from ChickenRibsUtils.getAge with the years suffix; for example, a year of 1850
        // shows no age.
        if (calendar.get(Calendar.YEAR) < 1900) {
            patientBaseInfo.setText(record.patient_name + " " + ImUtils.getSex(record.patient_sex));
        } else {
            patientBaseInfo.setText(record.patient_name + " " + ImUtils.getSex(record.patient_sex) + " " + ChickenRibsUtils.getAge(DateFormatUtils.parseDate(record.patient_birthday)) + "岁");
        }

        zhusu.setText(record.trmtchief_zhusu);
        diseaseHistory.setText(record.trmtchief_detail);
        yizhu.setText(record.trmtchief_yizhu);
        hospitalName.setText(record.hospital_name);
        doctorName.setText(record.doctor_name);
        remotectrlDate.setText(dateFormat.format(record.trmtchief_date));

        // Starts the requests, which complete asynchronously while the signature image loads
        // below.
        loadData();
        String urlSignature;
        // Production and test use different folders. Both build the file name from doctor_id plus
        // a png extension.
        if (RemoteSettingUtils.getEnvironment() == Environment.ProductionEnvironment.INSTANCE) {
            urlSignature = "https://res.app-assets.example/medicine/pres/signature/" + record.doctor_id + ".png";
        } else {
            urlSignature = "https://res.app-assets.example/medicine/pres/signature/test/" + record.doctor_id + ".png";
        }
        initImage(urlSignature);
        LogUtils.log("本地Url:"+urlSignature);
        // Stamps the watermark with the signed-in user's id.
        activityLayout.setParams(UserUtils.getUserId());
    }

    /**
     * The signature container is shown only when the image arrives and hidden on failure.
     * Returning false lets Glide still apply the resource, or its error handling, to mDoctorSign.
     */
    private void initImage(String urlSignature) {
        Glide.with(context).load(urlSignature).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                mSignCl.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                mSignCl.setVisibility(View.VISIBLE);
                return false;
            }
        }).into(mDoctorSign);
    }

    private void loadData() {

        // Fetches the medicine history for this record's trmtchief_id, sending the base class
        // header.
        sendRequset(new Function<String, ObservableSource<HttpResponse<List<RemotectrlMedicine>>>>() {
            @Override
            public ObservableSource<HttpResponse<List<RemotectrlMedicine>>> apply(String s) throws Exception {
                PinsDevApiService service = RetrofitTools.createApi(PinsDevApiService.class);
                newParam().addParam("trmtchief_id", record.trmtchief_id);

                return service.getMedicineHistory(header(), record.trmtchief_id);

            }
        }, new Consumer<HttpResponse<List<RemotectrlMedicine>>>() {
            @Override
            public void accept(HttpResponse<List<RemotectrlMedicine>> response) throws Exception {
                // When errorInfo returns true, handling stops and the list stays as it was.
                if (response.errorInfo(context)) return;
                List<RemotectrlMedicine> list = response.data;
                // The title and list become visible only when rows exist, but an empty result is
                // still passed to setDataList.
                if (!list.isEmpty()) {
                    UiUtils.show(medicineTitle);
                    UiUtils.show(recyclerView);
                }
                setDataList(list);
            }
        });


        // Without telemetry data the parameter section is left as laid out and no report is
        // requested.
        if (record.tele_result == null) return;

        // Decodes tele_result from a JSON byte array. The bytes are then wrapped as the only row
        // of a two-dimensional array for the rawdata parameter.
        final byte[] teleResult = JsonTools.fromJson(record.tele_result, new TypeToken<byte[]>() {
        });

        // Runs as a background request, and the environment picks the production or test report
        // endpoint.
        sendRequsetBackground(new Function<String, ObservableSource<TeleReportBean>>() {
            @Override
            public ObservableSource<TeleReportBean> apply(String s) throws Exception {
                ApiService service = RetrofitTools.createApi(ApiService.class);

                ParamMap paramMap = new ParamMap().addParam("rawdata", JsonTools.toJson(new byte[][]{teleResult}));
                if (RemoteSettingUtils.getEnvironment() == Environment.ProductionEnvironment.INSTANCE) {
                    return service.getTeleReport(HeaderUtils.buildHeader(), paramMap);
                } else {
                    return service.getTeleReportTest(HeaderUtils.buildHeader(), paramMap);
                }
            }
        }, new Consumer<TeleReportBean>() {
            @Override
            public void accept(TeleReportBean bean) throws Exception {
                // Any result code other than 200 leaves the parameter section unchanged.
                if (bean.result_code != 200) return;
                try {
                    String body = bean.result_body;
                    // Drops the first and last characters; a body of length 10 keeps the 8 in
                    // between. A null body, or one shorter than 2 characters, throws, and the
                    // catch below logs it.
                    body = body.substring(1, body.length() - 1);
                    // Reads the second decoded byte, so an array shorter than 2 throws and is
                    // logged the same way.
                    pulserDetail.setParamString(teleResult[1], body);
                } catch (Exception e) {
                    LogUtils.e("解析遥测数据出错", e);
                }
                // Shown after every 200 result, even when parsing failed above.
                UiUtils.show(paramInfo);
            }
        });
    }

    @Override
    protected void buildAdapterView(ViewHolder holder, RemotectrlMedicine bean, int position) {
        holder.setText(com.torvitor.gardaza.R.id.medicine_name, bean.measuremed_name);
        holder.setText(com.torvitor.gardaza.R.id.medicine_info, "每天" + bean.measuremed_dose + "mg" + " (" + bean.measuremed_freq + ")");
        holder.setText(com.torvitor.gardaza.R.id.medicine_note, bean.measuremed_description);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_remotectrl_record_detail;
    }

    @Override
    protected int getAdapterLayout() {
        return R.layout.adapter_remotectrl_medicine;
    }

    /**
     * Reads the adjustMedicineDataList field directly on each bind, so it always reflects the list
     * chosen in build.
     */
    public RecyclerView.Adapter adjustMedicineAdapter = new RecyclerView.Adapter<ViewHolder>() {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ViewHolder(layoutInflater.inflate(com.torvitor.gardaza.R.layout.adapter_remotectrl_adjust_medicine, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            DbsMidicineBean bean = adjustMedicineDataList.get(i);

            // Joins the non-empty name, the per-dose text and the frequency with a full-width
            // comma. For example, if only dose "2" is present the result is the per-dose prefix
            // plus 2 with no leading comma, and an entry with no parts shows empty text.
            String name = "";
            if (bean.name != null && !bean.name.isEmpty()) {
                name = bean.name;
            }
            if (bean.dose != null && !bean.dose.isEmpty()) {
                if (!name.isEmpty()) name += "，";
                name += "每次" + bean.dose;
            }

            if (bean.freq != null && !bean.freq.isEmpty()) {
                if (!name.isEmpty()) name += "，";
                name += bean.freq;
            }
            viewHolder.setText(com.torvitor.gardaza.R.id.medicine_info, name);
        }

        @Override
        public int getItemCount() {
            // Reports 1 for an empty list, but build always leaves at least one entry, so get(i)
            // stays in range.
            return adjustMedicineDataList.isEmpty() ? 1 : adjustMedicineDataList.size();
        }
    };
}
