/*
 * Lets the user pick the patient's current diseases from groups supplied by the server, enter how
 * many years they have had them, and save both. build fetches the disease groups first and then
 * the cached user detail. That detail's saved disease JSON and onset year preload the selection
 * and the years field before the list is redrawn. Each group is one RecyclerView row holding a tag
 * flow layout, and all rows share selectdLiseaseList: tag clicks toggle it, and clickSave
 * validates and sends it. The years count is turned back into an onset year for the request, and
 * the cached detail is updated once the server accepts the save.
 */
package com.torvitor.gardaza.component.person.patient;

import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.ChickenRibsUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.flowlayout.FlowLayout;
import com.torvitor.gardaza.view.flowlayout.StringTagAdapter;
import com.torvitor.gardaza.view.flowlayout.TagFlowLayout;
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.torvitor.support.listerner.ResultCallback;
import com.torvitor.utils.JsonTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class PatientSetSymptomActivity extends BaseActivity {

    @BindView(R.id.tfl_disease_symptom)
    RecyclerView diseaseTagLayout;
    @BindView(R.id.patient_time)
    EditText patientTime;
    @BindView(R.id.button)
    Button button;
    /**
     * Disease groups from the server, one inner list per RecyclerView row. It is empty until the
     * first request succeeds, so no rows show before then.
     */
    private List<List<String>> diseaseList = new ArrayList<>();
    /**
     * Selected disease names across all groups. showUserInfo replaces it as a whole, tag clicks
     * toggle names in it, and clickSave serializes it to JSON.
     */
    private List<String> selectdLiseaseList = new ArrayList<>();
    PatientDetail detail;

    RecyclerView.Adapter<ViewHolder> adapter = new RecyclerView.Adapter<ViewHolder>() {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = layoutInflater.inflate(R.layout.item_user_distributary_1, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            TagFlowLayout diseaseTfl = (TagFlowLayout) viewHolder.get(R.id.disease);
            // The selection is rebuilt from the shared list on every bind, so a row's checked tags
            // follow selectdLiseaseList rather than any state kept in the view.
            final List<String> tagList = diseaseList.get(i);
            Set<Integer> set = new TreeSet<>();
            for (String disease : selectdLiseaseList) {
                int index = tagList.indexOf(disease);
                set.add(index);
            }
            diseaseTfl.setAdapter(new StringTagAdapter(tagList, true));
            diseaseTfl.getAdapter().setSelectedList(set);
            // The separator is hidden only under the last row. With three groups, rows 0 and 1
            // show it and row 2 does not.
            if (i == diseaseList.size() - 1) {
                viewHolder.get(R.id.separated_cl).setVisibility(View.GONE);
            } else {
                viewHolder.get(R.id.separated_cl).setVisibility(View.VISIBLE);
            }
            diseaseTfl.setOnTagClickListener(
                    (TagFlowLayout.OnTagClickListener) (view, position, parent) -> {
                        // A click toggles the tag's name in the shared list, and
                        // notifyDataSetChanged then rebinds every row so each TagFlowLayout
                        // rebuilds its selection from that list.
                        String disease = tagList.get(position);
                        if (selectdLiseaseList.contains(disease)) {
                            selectdLiseaseList.remove(disease);
                        } else {
                            selectdLiseaseList.add(disease);
                        }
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
        return R.layout.activity_patient_set_symptom;
    }

    @Override
    protected void build() {
        setTitle("当前所患疾病");

        diseaseTagLayout.setLayoutManager(new LinearLayoutManager(context));
        diseaseTagLayout.addItemDecoration(new RecycleViewDivider(context));
        diseaseTagLayout.setAdapter(adapter);

        // 获取疾病分组列表
        ant.run(apiService.getDiseaseGroupList(new ParamMap().addParam("dc_typeid", 699)),
                new Callback<List<List<String>>>() {
                    @Override
                    public void onSuccess(List<List<String>> strings) {
                        // The user detail is loaded only after the groups arrive, so the groups
                        // and showUserInfo's selection are bound together in one
                        // notifyDataSetChanged.
                        diseaseList = strings;
                        UserUtils.loadUserDetail(context, new ResultCallback<PatientDetail>() {
                            @Override
                            public void call(PatientDetail patientDetail) {
                                detail = patientDetail;
                                showUserInfo(detail);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                });

        // Limits input to at most three digits, so the years count ranges from 0 to 999.
        patientTime.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        patientTime.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public void showUserInfo(PatientDetail patientDetail) {
        // Replaces the current selection with the diseases saved on the patient as JSON.
        selectdLiseaseList = JsonTools.fromJsonToList(patientDetail.patient_disease, String.class);
        Integer diseaseYear = patientDetail.getDiseaseYear();
        if (diseaseYear != null) {
            Calendar instance = Calendar.getInstance();
            int year = instance.get(Calendar.YEAR);
            // The saved value is an onset year and is shown as years elapsed. An onset three years
            // before the current year displays 3.
            int time = year - diseaseYear;
            patientTime.setText(String.valueOf(time));
        }
    }

    @OnClick(R.id.button)
    protected void clickSave() {
        // Checks run in order and stop at the first failure: nothing selected, then selected names
        // over 200 characters as counted by ChickenRibsUtils, then an empty years field.
        if (selectdLiseaseList.isEmpty()) {
            showAlert("请选择患者可能患有哪种疾病");
            return;
        } else if (ChickenRibsUtils.getCharLength(selectdLiseaseList) > 200) {
            showAlert("所选疾病信息请勿超过200个字");
            return;
        } else if (patientTime.getText().toString().isEmpty()) {
            showAlert("请填写患者患病多长时间");
            return;
        }

        int patientTimeNum = Integer.parseInt(patientTime.getText().toString());
        Calendar instance = Calendar.getInstance();
        int year = instance.get(Calendar.YEAR);
        // Converts the years count back into an onset year, the inverse of showUserInfo. Entering
        // 5 sends the current year minus 5.
        int diseaseDate = year - patientTimeNum;
        // A negative count or an onset year at or below zero is rejected before any request is
        // made.
        if (patientTimeNum < 0 || diseaseDate <= 0) {
            showAlert("请正确填写患者患病多长时间");
            return;
        }

        ApiService apiService = RetrofitTools.createApi(ApiService.class);
        ParamMap param = newParam();
        param.addParam("patient_id", userId);
        // The JSON is held in a final local so the success callback writes exactly the string that
        // was sent into the cached detail.
        final String diseaseJson = JsonTools.toString(selectdLiseaseList);
        param.addParam("patient_disease", diseaseJson);
        param.addParam("disease_date", diseaseDate);
        ant.run(apiService.setPatientDetail(param), new Callback<Object>() {
            @Override
            public void onSuccess(Object entity) {
                // The cached detail is updated only after the server accepts the save. Only the
                // disease list is written here; the onset year is not.
                PatientDetail userDetail = UserUtils.getUserDetail();
                userDetail.patient_disease = diseaseJson;
                UserUtils.putUserDetail(userDetail);
                finish();
            }
        });
    }
}
