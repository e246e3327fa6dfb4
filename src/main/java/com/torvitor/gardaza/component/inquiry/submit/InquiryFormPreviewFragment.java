package com.torvitor.gardaza.component.inquiry.submit;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.netease.nim.uikit.business.session.viewholder.WaterMarkView;
import com.torvitor.base_oss.oss.PinsOssManager;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportFragment;
import com.torvitor.gardaza.component.common.PictureActivity;
import com.torvitor.gardaza.component.person.patient.PatientInfoActivity;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.utils.ChickenRibsUtils;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.ImageUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.torvitor.utils.JsonTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kotlin.Unit;

import org.apache.commons.lang3.StringUtils;

/**
 * Read-only preview of the text inquiry form, opened from the confirm step: the patient's
 * profile, the medicines, description and questions, pregnancy and allergy entered in the earlier
 * steps, under a watermark of the user id. The button goes back to the confirm step.
 */
public class InquiryFormPreviewFragment extends BaseSupportFragment {

    @BindView(R.id.text_view)
    TextView textView;
    @BindView(R.id.inquiry_medicines)
    TextView inquiryMedicines;
    @BindView(R.id.inquiry_content)
    TextView inquiryContent;
    @BindView(R.id.ask_content)
    TextView askText;
    @BindView(R.id.name_label)
    TextView nameLabel;
    @BindView(R.id.name_text)
    TextView nameText;
    @BindView(R.id.sex_label)
    TextView sexLabel;
    @BindView(R.id.sex_text)
    TextView sexText;
    @BindView(R.id.age_text)
    TextView ageText;
    @BindView(R.id.disease_info)
    TextView diseaseInfo;
    @BindView(R.id.disease_history)
    TextView diseaseHistory;
    @BindView(R.id.medicine_history)
    TextView medicineHistory;
    @BindView(R.id.pregnancy)
    TextView pregnancyTv;
    @BindView(R.id.allergy)
    TextView allergyTv;
    @BindView(R.id.inquiry_info)
    TextView inquiryInfo;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.button)
    Button button;
    @BindView(R.id.text_word)
    TextView textWord;
    @BindView(R.id.background)
    WaterMarkView background;
    @BindView(R.id.line_assistant_edit)
    LinearLayout line_assistant_edit;

    PatientDetail detail;
    List<String> dataList = new ArrayList<>();
    SparseArray<String> urlArray = new SparseArray<>();

    RecyclerView.Adapter<ViewHolder> adapter = new RecyclerView.Adapter<ViewHolder>() {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(layoutInflater.inflate(R.layout.item_grid_photo, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            ImageView imageView = holder.get(R.id.iv_photo);
            UiUtils.hide(holder.get(R.id.iv_delete));
            // Record photos are private objects: each is signed before it shows, and the signed
            // URL is what the full-screen viewer opens.
            PinsOssManager.Companion.getInstance().signUrl(dataList.get(position), userId, 3600, strings -> {
                if (strings.size() > 0) {
                    urlArray.put(position, strings.get(0));
                    ImageUtils.display(imageView, strings.get(0));
                }
                return Unit.INSTANCE;
            });
            imageView.setOnClickListener(view -> {
                Intent intent = new Intent(context, PictureActivity.class);
                intent.putExtra("path", urlArray.get(position));
                context.startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_inquiry_form_preview;
    }

    @Override
    protected void build() {
        setTitle("问诊信息");
        showInfo();
        UiUtils.hide(textWord);
        UiUtils.hide(line_assistant_edit);
        button.setText("返回");
        background.setParams(UserUtils.getUserId());
        showFormInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so edits made on the profile screen show on return.
        UserUtils.loadUserDetail(context, data -> {
            detail = data;
            showUserInfo();
        });
    }

    @OnClick(R.id.button)
    protected void clickButton() {
        pop();
    }

    /**
     * Clickable span with no underline that opens the patient profile.
     */
    public class TextClick extends ClickableSpan {
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(@NonNull View widget) {
            ComponentUtils.openActivityOnLogin(context, PatientInfoActivity.class);
        }
    }

    private void showInfo() {
        SpannableStringBuilder builder = new SpannableStringBuilder("如果需要修改患者信息，请点击患者资料进行修改");
        // Offsets 14 to 18 cover "患者资料".
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.C_1A75D2)), 14, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new TextClick(), 14, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(builder);
    }

    /**
     * The answers of the earlier steps, kept in the host activity's local data.
     */
    private void showFormInfo() {
        List<String> medicines = getLocalData("medicines");
        if (medicines == null || medicines.isEmpty()) {
            inquiryMedicines.setText("无");
        } else {
            inquiryMedicines.setText(TextUtils.join("\n", medicines));
        }
        String content = getLocalData("content");
        inquiryContent.setText(TextUtils.isEmpty(content) ? "无" : content);
        String question = getLocalData(InquirySubmit3FragmentKt.QUESTION_TO_ASK);
        askText.setText(TextUtils.isEmpty(question) ? "无" : question);

        Boolean pregnancy = getLocalData("pregnancy");
        pregnancyTv.setText(pregnancy == null ? "未填写" : pregnancy ? "是" : "否");
        Boolean allergy = getLocalData("allergy");
        if (allergy == null) {
            allergyTv.setText("未填写");
        } else if (allergy) {
            String source = getLocalData("allergy_source");
            allergyTv.setText(StringUtils.isBlank(source) ? "有" : "有，" + source);
        } else {
            allergyTv.setText("无");
        }
    }

    private void showUserInfo() {
        nameText.setText(detail.patient_name);
        sexText.setText(detail.patient_sex);
        ageText.setText(ChickenRibsUtils.getAge(detail.patient_birthday) + "岁");
        setDisease(detail);
        setOtherDisease(detail);
        setMedicineHistory(detail);
        setInquiryInfo(detail);
    }

    private void setInquiryInfo(PatientDetail detail) {
        // null: never filled ("未填写"); empty: the patient entered none ("无").
        dataList.clear();
        urlArray.clear();
        adapter.notifyDataSetChanged();
        if (detail.clinic_hospital == null) {
            inquiryInfo.setText("未填写");
            return;
        }
        if (StringUtils.isEmpty(detail.clinic_hospital)) {
            inquiryInfo.setText("无");
            return;
        }
        inquiryInfo.setText(detail.clinic_hospital);
        if (StringUtils.isNotBlank(detail.clinic_office)) {
            inquiryInfo.append("，" + detail.clinic_office);
        }
        List<String> list = JsonTools.fromJsonToList(detail.record_url, String.class);
        if (list == null || list.isEmpty()) {
            return;
        }
        dataList.clear();
        dataList.addAll(list);
        urlArray.clear();
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.setAdapter(adapter);
    }

    private void setMedicineHistory(PatientDetail detail) {
        if (detail.medication_history == null) {
            medicineHistory.setText("未填写");
            return;
        }
        List<String> list = JsonTools.fromJsonToList(detail.medication_history, String.class);
        medicineHistory.setText(list.isEmpty() ? "无" : ChickenRibsUtils.toString(list, "，"));
    }

    private void setOtherDisease(PatientDetail detail) {
        if (detail.other_disease_history == null) {
            diseaseHistory.setText("未填写");
            return;
        }
        List<String> list = JsonTools.fromJsonToList(detail.other_disease_history, String.class);
        diseaseHistory.setText(list.isEmpty() ? "无" : ChickenRibsUtils.toString(list, "，"));
    }

    private void setDisease(PatientDetail detail) {
        List<String> list = JsonTools.fromJsonToList(detail.patient_disease, String.class);
        if (list.isEmpty()) {
            diseaseInfo.setText("未填写");
            return;
        }
        String ret = ChickenRibsUtils.toString(list, "，");
        Integer year = detail.getDiseaseYear();
        if (year != null) {
            ret += "，" + (Calendar.getInstance().get(Calendar.YEAR) - year) + "年";
        }
        diseaseInfo.setText(ret);
    }
}
