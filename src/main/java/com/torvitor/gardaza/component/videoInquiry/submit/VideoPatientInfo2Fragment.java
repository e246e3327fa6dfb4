package com.torvitor.gardaza.component.videoInquiry.submit;

import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportToolbarFragment;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.ChickenRibsUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.dialog.AlertDialog3;
import com.torvitor.gardaza.view.flowlayout.StringTagAdapter;
import com.torvitor.gardaza.view.flowlayout.TagFlowLayout;
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.torvitor.utils.JsonTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Second step of the video inquiry's patient info, as InquiryPatientInfoFragment2 is for the text
 * inquiry: the diseases (tags from getDiseaseGroupList) and how many years the patient has been
 * ill. Answers are kept in local data; the next step is the first one whose profile data is
 * missing (other history, then clinic hospital), or else the profile is saved and the video
 * submission starts.
 */
public class VideoPatientInfo2Fragment extends BaseSupportToolbarFragment {

    private LinearLayout line;
    private RecyclerView diseaseTagRecycleView;
    private EditText diseaseTime;

    PatientDetail detail;

    /**
     * Rows of disease tags from the server, one RecyclerView row per inner list.
     */
    private List<List<String>> diseaseList = new ArrayList<>();
    /**
     * Selected tag texts across all rows.
     */
    private final List<String> selectedDiseaseList = new ArrayList<>();

    RecyclerView.Adapter<ViewHolder> adapter = new RecyclerView.Adapter<ViewHolder>() {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(layoutInflater.inflate(R.layout.item_user_distributary_1, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            TagFlowLayout tagFlowLayout = holder.get(R.id.disease);
            final List<String> tagList = diseaseList.get(position);
            Set<Integer> tagSet = new TreeSet<>();
            for (String str : selectedDiseaseList) {
                if (tagList.contains(str)) {
                    tagSet.add(tagList.indexOf(str));
                }
            }
            tagFlowLayout.setAdapter(new StringTagAdapter(tagList, true));
            tagFlowLayout.getAdapter().setSelectedList(tagSet);
            // The separator is hidden on the last row only.
            UiUtils.show(holder.get(R.id.separated_cl), position != diseaseList.size() - 1);
            tagFlowLayout.setOnTagClickListener((view, clickPosition, parent) -> {
                String item = tagList.get(clickPosition);
                if (selectedDiseaseList.contains(item)) selectedDiseaseList.remove(item);
                else selectedDiseaseList.add(item);
                notifyDataSetChanged();
                return false;
            });
        }

        @Override
        public int getItemCount() {
            return diseaseList.size();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inquiry_patient_info_3;
    }

    @Override
    protected void build() {
        setTitle("填写患者信息");
        line = contentView.findViewById(R.id.line);
        diseaseTagRecycleView = contentView.findViewById(R.id.disease_symptom);
        diseaseTime = contentView.findViewById(R.id.disease_time);
        ((TextView) contentView.findViewById(R.id.mHeaderContent))
                .setText("视频问诊前，请先补充患者信息，可以帮助医生更快的给出更准确的诊断结果，信息仅供医生可见。");
        contentView.findViewById(R.id.button).setOnClickListener(v -> clickButton());
        // Numeric input of at most three digits.
        diseaseTime.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        diseaseTime.setInputType(InputType.TYPE_CLASS_NUMBER);
        diseaseTagRecycleView.setLayoutManager(new LinearLayoutManager(context));
        diseaseTagRecycleView.addItemDecoration(new RecycleViewDivider(context));
        diseaseTagRecycleView.setAdapter(adapter);
        setTitleBack(v -> onBackPressedSupport());
        // Disease groups load first, then the user detail, so rows render with the selection.
        ant.run(apiService.getDiseaseGroupList(new ParamMap().addParam("dc_typeid", 699)), new Callback<List<List<String>>>() {
            @Override
            public void onSuccess(List<List<String>> result) {
                diseaseList = result;
                UserUtils.loadUserDetail(context, data -> {
                    detail = data;
                    showInfo(detail);
                    adapter.notifyDataSetChanged();
                });
            }
        });
    }

    private void showInfo(PatientDetail detail) {
        // The identity line shows only when all five identity fields are present.
        UiUtils.show(line, !(detail.patient_name == null || detail.patient_sex == null || detail.patient_birthday == null
                || detail.patient_idtype == null || detail.patient_idcardnum == null));
        // Local answers take precedence over the profile.
        selectedDiseaseList.clear();
        if (getLocalData("patient_disease") != null) {
            selectedDiseaseList.addAll(JsonTools.fromJsonToList((String) getLocalData("patient_disease"), String.class));
        } else {
            selectedDiseaseList.addAll(JsonTools.fromJsonToList(detail.patient_disease, String.class));
        }
        // disease_date holds an onset year; the field shows the years since then.
        Integer diseaseYear = getLocalData("disease_date") != null ? (Integer) getLocalData("disease_date") : detail.getDiseaseYear();
        if (diseaseYear != null) {
            diseaseTime.setText(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - diseaseYear));
        }
    }

    private void clickButton() {
        if (detail == null) {
            return;
        }
        if (selectedDiseaseList.isEmpty()) {
            showAlert("请选择患者可能患有哪种疾病");
            return;
        }
        if (ChickenRibsUtils.getCharLength(selectedDiseaseList) > 200) {
            showAlert("所选疾病信息请勿超过200个字");
            return;
        }
        if (diseaseTime.getText().toString().isEmpty()) {
            showAlert("请填写患者患病多长时间");
            return;
        }
        int time = Integer.parseInt(diseaseTime.getText().toString());
        // The duration is turned into an onset year: 5 stores the current year minus 5.
        int disyear = Calendar.getInstance().get(Calendar.YEAR) - time;
        if (time < 0 || disyear <= 0) {
            showAlert("请正确填写患者患病多长时间");
            return;
        }
        setLocalData("patient_disease", JsonTools.toString(selectedDiseaseList));
        setLocalData("disease_date", disyear);
        if (detail.other_disease_history == null) {
            startWithPop(new VideoPatientInfo3Fragment());
        } else if (detail.clinic_hospital == null) {
            startWithPop(new VideoPatientInfo4Fragment());
        } else {
            ApiService api = RetrofitTools.createApi(ApiService.class);
            ParamMap body = newParam();
            body.addParam("patient_id", userId);
            body.addParam("patient_name", getLocalData("patient_name"));
            body.addParam("patient_birthday", getLocalData("patient_birthday"));
            body.addParam("patient_sex", getLocalData("patient_sex"));
            body.addParam("patient_idtype", getLocalData("patient_idtype"));
            body.addParam("patient_idcardnum", getLocalData("patient_idcardnum"));
            body.addParam("patient_disease", JsonTools.toString(selectedDiseaseList));
            body.addParam("disease_date", disyear);
            ant.run(api.setPatientDetail(body), new Callback<Object>() {
                @Override
                public void onSuccess(Object result) {
                    showSavedDialog(VideoPatientInfo2Fragment.this);
                }
            });
        }
    }

    /**
     * Tells the patient the profile is saved; "下一步" replaces the step with the video submission.
     */
    static void showSavedDialog(BaseSupportToolbarFragment fragment) {
        AlertDialog3 dialog = AlertDialog3.showDialog(fragment.getActivity(), "视频问诊", "您填写的患者信息已经保存在“我的-健康档案-患者资料”中。如果您已经填写完整，下次将跳过填写过程。点击下一步开始视频问诊。", () -> {
            fragment.startWithPop(new VideoSubmit1Fragment());
            return true;
        });
        dialog.setOkLabel("下一步");
        dialog.setTitle("视频问诊");
    }

    /**
     * Keeps what is entered and goes back to step 1, or closes the screen when step 1 holds
     * nothing.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (!diseaseTime.getText().toString().isEmpty()) {
            int time = Integer.parseInt(diseaseTime.getText().toString());
            setLocalData("disease_date", Calendar.getInstance().get(Calendar.YEAR) - time);
        }
        if (!selectedDiseaseList.isEmpty()) {
            setLocalData("patient_disease", JsonTools.toString(selectedDiseaseList));
        }
        if (getLocalData("patient_name") == null && getLocalData("patient_birthday") == null
                && getLocalData("patient_sex") == null && getLocalData("patient_idcardnum") == null
                && getLocalData("patient_idtype") == null) {
            finishActivity();
        } else {
            startWithPop(new VideoPatientInfo1Fragment());
        }
        return true;
    }
}
