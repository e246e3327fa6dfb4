/*
 * Shows a read-only preview of a remote consultation form, combining locally stored answers with
 * the patient profile fetched from the server. onViewCreated binds the views and runs initView,
 * which reads the doctor id, a cached price and the ISFRONREMOTE flag, builds the tappable edit
 * link and restores saved coupon and position selections. Each onResume requests the patient
 * detail, and its success callback stores it in detail and calls showUserInfo to fill every field.
 * Record images go through the adapter, which signs each stored path and keeps the signed URL per
 * position for the full-screen viewer. Leaving the page saves the selections back through
 * setLocalData.
 */
package com.torvitor.pinscomponentremoteprogram.section.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.base_common.utils.JsonTools;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.base_common.utils.glide.ImageUtils;
import com.torvitor.base_net.network.Ant;
import com.torvitor.base_net.network.Callback;
import com.torvitor.base_oss.oss.PinsOssManager;
import com.torvitor.base_ui.arout.ArouterUtilsKt;
import com.torvitor.pinscomponentremoteprogram.base.BaseSupportFragment;
import com.torvitor.pinscomponentremoteprogram.network.RemoteApiServe;
import com.torvitor.pinscomponentremoteprogram.network.RemoteRetrofitTools;
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorInfoHolder;
import com.torvitor.pinscomponentremoteprogram.section.data.DiscountCardBean;
import com.torvitor.pinscomponentremoteprogram.section.data.MyPrivateDoctorBean;
import com.torvitor.pinscomponentremoteprogram.section.data.PatientDetail;
import com.torvitor.pinscomponentremoteprogram.utils.ChickenRibsUtils;
import com.torvitor.pinscomponentremoteprogram.utils.RemoteUtilsKt;
import com.torvitor.pinscomponentremoteprogram.view.recycleView.ViewHolder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.apache.commons.lang3.StringUtils;

public class RemoteModuleFormPreviewFragment extends BaseSupportFragment {

    public int price = -1;

    @Override
    protected void build() {

    }

    private PopupWindow popupWindow;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_remote_form_detail;
    }

    TextView inquiryMedicines;
    TextView inquiryContent;
    TextView nameLabel, nameText;
    TextView sexLabel, sexText;

    TextView ageText;
    TextView diseaseInfo;
    TextView diseaseHistory;
    TextView medicineHistory;
    TextView inquiryInfo;
    RecyclerView recyclerView;
    Button button;
    TextView textView;
    TextView askText;
    private ConstraintLayout showCoupon;
    private ConstraintLayout privateDoctor;
    private TextView selectPrivate;
    private TextView showText;
    LinearLayout line_assistant_edit;
    /**
     * Holds the unsigned record paths parsed from detail.record_url; the adapter reads its size
     * and items, so it must be changed only together with a notify or a new setAdapter.
     */
    List<String> dataList = new ArrayList<>();
    /**
     * Maps adapter position to the signed URL returned for that position's path, read when an
     * image is tapped.
     */
    SparseArray<String> urlArray = new SparseArray<>();

    /**
     * The -2 values mean nothing has been chosen; couponId and position_select may be replaced
     * from local data in initView and are written back in onBackPressedSupport.
     */
    public int positionId = -2;
    public int position_select = -2;
    public int couponId = -2;
    public int coupon_select = -2;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inquiryMedicines = view.findViewById(R.id.inquiry_medicines);
        inquiryContent = view.findViewById(R.id.inquiry_content);
        nameLabel = view.findViewById(R.id.name_label);
        nameText = view.findViewById(R.id.name_text);
        sexLabel = view.findViewById(R.id.sex_label);
        sexText = view.findViewById(R.id.sex_text);
        ageText = view.findViewById(R.id.age_text);
        diseaseInfo = view.findViewById(R.id.disease_info);
        diseaseHistory = view.findViewById(R.id.disease_history);
        medicineHistory = view.findViewById(R.id.medicine_history);
        inquiryInfo = view.findViewById(R.id.inquiry_info);
        recyclerView = view.findViewById(R.id.recycler_view);
        button = view.findViewById(R.id.button);
        textView = view.findViewById(R.id.text_view);
        askText = view.findViewById(R.id.ask_content);
        line_assistant_edit = view.findViewById(R.id.line_assistant_edit);
        initView();
        click();

    }


    Calendar nowTime = Calendar.getInstance();
    int doctorId;
    boolean fromremote;

    private void initView() {
        setTitleTv(context.getString(R.string.reform_info));
        doctorId = context.getIntent().getIntExtra("EXTRA_DOCTOR_ID", 0);
        // The price cache key is the prefix plus the doctor id, so doctor 15 reads
        // "INQUIRY_PRICE15"; with no extra, the id defaults to 0 and the key becomes
        // "INQUIRY_PRICE0".
        priceDisplay = SpTools.getInt("INQUIRY_PRICE" + context.getIntent().getIntExtra("EXTRA_DOCTOR_ID", 0));
        // getArguments() must be non-null here. The flag picks where showUserInfo reads medicines
        // and notes, and whether going back closes the activity or pops the fragment.
        fromremote = getArguments().getBoolean("ISFRONREMOTE", false);

        showInfo();
        // When not from remote, the back arrow goes through onBackPressedSupport, so the
        // selections are saved before the pop.
        setTitleBack(v -> {
            if (fromremote) getActivity().finish();
            else onBackPressedSupport();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        RemoteUtilsKt.show(textView);
        RemoteUtilsKt.hide(line_assistant_edit);

        // The stored value must be an Integer, or the cast throws ClassCastException.
        if (getLocalData("couponId") != null) {
            couponId = (int) getLocalData("couponId");
        }
        if (getLocalData("positionSelect") != null) {
            position_select = (int) getLocalData("positionSelect");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request runs on every resume, so edits made on the patient info page opened by the
        // link show up on return.
        loadPatientDetail();
    }

    RemoteApiServe apiService = RemoteRetrofitTools.createApi(RemoteApiServe.class);

    private void loadPatientDetail() {
        // The callback overrides only onSuccess; detail is set before showUserInfo, which
        // dereferences it.
        Ant.build(context).run(apiService.getUserDetail(RemoteUtilsKt.getUserId()), new Callback<PatientDetail>() {
            @Override
            public void onSuccess(@Nullable PatientDetail data) {
                detail = data;
                showUserInfo();
            }
        });
    }

    /**
     * Stays null until the first successful response.
     */
    PatientDetail detail;

    public void showInfo() {
        String content = context.getString(R.string.change_patient_info);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);

        UnderlineSpan underlineSpan = new UnderlineSpan();
        // The underline, click and colour spans all cover characters 5 to 10 of the
        // change_patient_info string, so that string must have at least 10 characters or setSpan
        // throws.
        spannableStringBuilder.setSpan(underlineSpan, 5, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        MyClickSpan clickSpan = new MyClickSpan();
        spannableStringBuilder.setSpan(clickSpan, 5, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.C_ff8001));
        spannableStringBuilder.setSpan(foregroundColorSpan, 5, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置文本颜色
        textView.setText(spannableStringBuilder);

        // An inquiry check value of 1 shows the next-step label; any other value shows the pay
        // label.
        if (CurrentDoctorInfoHolder.INSTANCE.getInquiryCheck() == 1) {
            button.setText(R.string.next_step);
        } else {
            button.setText(R.string.to_pay);
        }
    }

    int priceDisplay;
    List<MyPrivateDoctorBean> privateList = new ArrayList<>();
    private boolean privateCard = true;
    private int type = 0;
    DiscountCardBean discountCardBean = new DiscountCardBean();
    List<DiscountCardBean> discountlist = new ArrayList<>();
    List<DiscountCardBean> discountlist1 = new ArrayList<>();
    List<String> mMedicineList;

    public void showUserInfo() {
        if (fromremote) {
            // From remote, the medicine list is a JSON string array in SpTools; otherwise it is
            // read as a list from local data. Either way it must be non-null before isEmpty is
            // called.
            String results = SpTools.getString("medicines", "");
            mMedicineList = JsonTools.fromJsonToList(results, String.class);
            String content = SpTools.getString("FRONREMOTENOTE", "");
            inquiryContent.setText(content);
        } else {
            mMedicineList = (List) getLocalData("medicines");
            String content = (String) getLocalData("content");
            inquiryContent.setText(content);
        }
        if (mMedicineList.isEmpty()) {
            inquiryMedicines.setText("无");
        } else {
            // Each item is prefixed with a newline and the first character is then dropped, so
            // ["A", "B"] becomes "\nA\nB" and then "A\nB".
            String medicine = "";
            for (String temp : mMedicineList) {
                medicine = medicine + "\n" + temp;
            }
            medicine = medicine.substring(1);
            inquiryMedicines.setText(medicine);
        }
        // A null or empty question shows "无".
        String question = (String) getLocalData("question_to_ask");
        if (TextUtils.isEmpty(question)) {
            askText.setText("无");
        } else {
            askText.setText(question);
        }

        nameText.setText(detail.patient_name);
        sexText.setText(detail.patient_sex);
        ageText.setText(ChickenRibsUtils.getAge(detail.patient_birthday) + "岁");
        setDisease(detail);
        setOtherDisease(detail);
        setMedicineHistory(detail);
        setInquiryInfo(detail);

    }

    /**
     * The clinic hospital has three states: null shows "未填写", empty shows "无" and returns before
     * the image grid is touched, and any other value shows the hospital plus the office after a
     * full-width comma when the office is not blank. Only that last state loads the record images.
     */
    private void setInquiryInfo(PatientDetail detail) {
        if (detail.clinic_hospital == null) {
            inquiryInfo.setText("未填写");
        } else {
            if (StringUtils.isEmpty(detail.clinic_hospital)) {
                inquiryInfo.setText("无");
                return;
            } else {
                inquiryInfo.setText(detail.clinic_hospital);
                if (StringUtils.isNotBlank(detail.clinic_office)) {
                    inquiryInfo.append("，" + detail.clinic_office);
                }
            }

            List<String> recordUrl = JsonTools.fromJsonToList(detail.record_url, String.class);
            // With no records the list is cleared and the adapter notified, so images from an
            // earlier load disappear.
            if (recordUrl.isEmpty()) {
                dataList.clear();
                adapter.notifyDataSetChanged();
                return;
            } else {
                dataList.clear();
                dataList.addAll(recordUrl);
                // A 3-column grid is created and the adapter attached again on each load, which
                // rebinds every row with the new dataList.
                recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * Same three states as the other history: null shows "未填写", an empty JSON list shows "无", and
     * items are joined with "，".
     */
    private void setMedicineHistory(PatientDetail detail) {
        if (detail.medication_history == null) {
            medicineHistory.setText("未填写");
        } else {
            List<String> history = JsonTools.fromJsonToList(detail.medication_history, String.class);
            if (history.isEmpty()) {
                medicineHistory.setText("无");
            } else {
                medicineHistory.setText(ChickenRibsUtils.toString(history, "，"));
            }
        }
    }

    private void setOtherDisease(PatientDetail detail) {
        if (detail.other_disease_history == null) {
            diseaseHistory.setText("未填写");
        } else {
            List<String> disease = JsonTools.fromJsonToList(detail.other_disease_history, String.class);
            if (disease.isEmpty()) {
                diseaseHistory.setText("无");
            } else {
                diseaseHistory.setText(ChickenRibsUtils.toString(disease, "，"));
            }
        }
    }

    /**
     * An empty disease list shows "未填写", not "无" as in the other fields. If parsing or formatting
     * throws, the raw patient_disease string is shown instead.
     */
    private void setDisease(PatientDetail detail) {
        try {
            List<String> disease = JsonTools.fromJsonToList(detail.patient_disease, String.class);
            if (disease.isEmpty()) {
                diseaseInfo.setText("未填写");
            } else {
                String temp = ChickenRibsUtils.toString(disease, "，");
                Integer year = detail.getDiseaseYear();
                String text = temp;
                // The duration is the current year minus the stored year, so a year ten before the
                // current one appends "，10年"; a null year leaves only the disease names.
                if (year != null) {
                    int nowYear = Calendar.getInstance().get(Calendar.YEAR);
                    int duration = nowYear - year;
                    text = temp + "，" + duration + "年";
                }

                diseaseInfo.setText(text);
            }

        } catch (Exception e) {
            diseaseInfo.setText(detail.patient_disease);
        }
    }

    /**
     * Saves the selections before leaving and returns true so the back press is treated as
     * handled.
     */
    @Override
    public boolean onBackPressedSupport() {
        setLocalData("coupon_id", couponId);
        setLocalData("position_select", position_select);
        if (fromremote) getActivity().finish();
        else pop();
        return true;
    }

    private void click() {
    }

    /**
     * Opens the patient info page through the router when the link text is tapped.
     */
    private class MyClickSpan extends ClickableSpan {
        @Override
        public void onClick(@NonNull View widget) {
            ArouterUtilsKt.JumpPage("/gardaZa/patientInfoActivity");
            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // getActivity() is null once the fragment is detached, so the colour and underline are
            // applied only while it is attached.
            if (getActivity() != null) {
                ds.setColor(getActivity().getResources().getColor(R.color.C_ff8001));
                ds.setUnderlineText(true);
            }
        }

    }

    //图片显示的view的适配
    RecyclerView.Adapter<ViewHolder> adapter = new RecyclerView.Adapter<ViewHolder>() {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each cell is inflated from item_grid_photo without attaching it, since the
            // RecyclerView adds it.
            View view = layoutInflater.inflate(R.layout.item_grid_photo, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ImageView imageView = (ImageView) holder.get(R.id.iv_photo);
            // Signing is asynchronous: the image is shown and urlArray is updated only when the
            // callback delivers a non-empty list, and only its first URL is used.
            PinsOssManager.Companion.getInstance().signUrl(dataList.get(position), RemoteUtilsKt.getUserId(), 60 * 60, new Function1<List<? extends String>, Unit>() {
                @Override
                public Unit invoke(List<? extends String> urls) {
                    if (urls.size() > 0) {
                        String url = urls.get(0);
                        // The latest signed URL for a position is kept for the click. Before the
                        // first callback arrives, the click passes a null path.
                        urlArray.put(position, url);
                        ImageUtils.display(imageView, url);
                    }
                    return null;
                }
            });
            // The viewer gets the signed URL stored for this position under the "path" extra, not
            // the raw path from dataList.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, RemoteModulePictureActivity.class);
                    intent.putExtra("path", urlArray.get(position));
                    context.startActivity(intent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The grid shows one cell per record path in dataList.
            return dataList.size();
        }
    };
}
