/*
 * A step of the patient-information flow for an inquiry that collects which diseases the patient
 * may have, shown as tags grouped into rows, and for how many years. build fetches the disease
 * groups from the server and then the user's profile. showInfo then fills the form, preferring
 * values saved earlier through setLocalData over the profile. clickButton validates the form,
 * saves the answers locally, and either moves to another step or posts the full patient record
 * before opening the inquiry submission. Going back also saves partial answers, then returns to
 * the first step or closes the activity.
 */
package com.torvitor.gardaza.component.inquiry.submit;

import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.imageselector.utils.StringUtils;
import com.torvitor.network.Callback;
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorInfoHolder;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportFragment;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.ChickenRibsUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.dialog.AlertDialog3;
import com.torvitor.gardaza.view.flowlayout.FlowLayout;
import com.torvitor.gardaza.view.flowlayout.StringTagAdapter;
import com.torvitor.gardaza.view.flowlayout.TagFlowLayout;
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.torvitor.support.listerner.ResultCallback;
import com.torvitor.utils.JsonTools;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class InquiryPatientInfoFragment2 extends BaseSupportFragment {


    @BindView(R.id.mHeaderContent)
    TextView mHeaderContent;
    @BindView(R.id.line)
    LinearLayout line;

    @BindView(R.id.view)
    View view;
    @BindView(R.id.text_view)
    TextView textView;
    @BindView(R.id.view1)
    View view1;
    @BindView(R.id.disease_symptom)
    RecyclerView diseaseTagRecycleView;
    @BindView(R.id.disease_time)
    EditText diseaseTime;
    @BindView(R.id.patient_time)
    LinearLayout patientTime;
    @BindView(R.id.button)
    Button button;


    /**
     * The profile loaded in build. It is null until UserUtils.loadUserDetail calls back, and
     * clickButton reads it to choose the next step.
     */
    PatientDetail detail;




    /**
     * Rows of disease tag names from the server, with one RecyclerView item per inner list. The
     * whole list is replaced on load.
     */
    private List<List<String>> diseaseList = new ArrayList<>();
    /**
     * Selected disease names, shared by the adapter, showInfo and clickButton. Selection is kept
     * by name, not by row and index, so the same name in two rows is selected in both.
     */
    private List<String> selectdLiseaseList = new ArrayList<>();


/**
 * Each item renders one row of diseaseList as a tag flow layout whose selection is rebuilt from
 * selectdLiseaseList on every bind.
 */
RecyclerView.Adapter<ViewHolder> adapter= new RecyclerView.Adapter<ViewHolder>(){
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = layoutInflater.inflate(R.layout.item_user_distributary_1, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TagFlowLayout tagFlowLayout = (TagFlowLayout) holder.get(R.id.disease);
      final List<String>   tagList=diseaseList.get(position);
        // Maps selected names to positions in this row. For example, with tagList [A, B, C] and
        // selection [C, A], the TreeSet holds {0, 2}.
        Set<Integer> tagSet=new TreeSet<>();
        for (String str : selectdLiseaseList) {
            tagSet.add(tagList.indexOf(str));
        }
        tagFlowLayout.setAdapter(new StringTagAdapter(tagList, true));
        tagFlowLayout.getAdapter().setSelectedList(tagSet);
        // The separator under a row is hidden only on the last row.
        if(position == diseaseList.size()-1) holder.get(R.id.separated_cl).setVisibility(View.GONE);
        else holder.get(R.id.separated_cl).setVisibility(View.VISIBLE);

        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int clickposition, FlowLayout parent) {
                String item=tagList.get(clickposition);
                // Toggles the clicked name: it is removed if already selected, otherwise appended.
                if(selectdLiseaseList.contains(item))selectdLiseaseList.remove(item);
                else selectdLiseaseList.add(item);
                // Rebinding every row keeps all rows consistent with the shared selection list.
                notifyDataSetChanged();
                return false;

            }
        });
    }

    @Override
    public int getItemCount() {
        return diseaseList.size();
    }
};

    @Override
    protected void build() {
        setTitle("填写患者信息");
        // The field allows at most three digits on a numeric keyboard, because it holds the number
        // of years the patient has been ill, not a calendar year.
        diseaseTime.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        diseaseTime.setInputType(InputType.TYPE_CLASS_NUMBER);
        diseaseTagRecycleView.setLayoutManager(new LinearLayoutManager(context));
        diseaseTagRecycleView.addItemDecoration(new RecycleViewDivider(context));
        diseaseTagRecycleView.setAdapter(adapter);
    // The title-bar back arrow goes through the same path as the system back key, so partial
    // answers are saved either way.
    setTitleBack(v -> {
        onBackPressedSupport();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    });
   // Disease groups load first and only then the profile, so showInfo and the adapter refresh run
   // once both are available. The refresh comes after showInfo so the restored selection is drawn.
   ant.run(apiService.getDiseaseGroupList(new ParamMap().addParam("dc_typeid", 699)),new Callback<List<List<String>>>(){

    @Override
    public void onSuccess(List<List<String>> result) {
        diseaseList=result;
        UserUtils.loadUserDetail(context, new ResultCallback<PatientDetail>() {
            @Override
            public void call(PatientDetail result) {
                detail= result;
                showInfo(detail);
                adapter.notifyDataSetChanged();
            }
        });

    }
});



    }

    public void showInfo(PatientDetail detail) {
      // Inquiry types 501 and 502 each set their own header text. Any other value leaves the
      // layout's text unchanged.
      if(CurrentDoctorInfoHolder.INSTANCE.getInquiryType() == 501) {
          mHeaderContent.setText("图文问诊前，请先补充患者信息，可以帮助医生更快的给出更准确的诊断结果，信息仅供医生可见。");
      }else if(CurrentDoctorInfoHolder.INSTANCE.getInquiryType() == 502){
          mHeaderContent.setText("视频问诊前，请先补充患者信息，可以帮助医生更快的给出更准确的诊断结果，信息仅供医生可见。");
      }
        // The line container is shown only when all five identity fields of the profile are
        // present.
        if (detail.patient_name == null || detail.patient_sex== null || detail.patient_birthday == null
                || detail.patient_idtype == null|| detail.patient_idcardnum == null){
            UiUtils.hide(line);
        }else{
            UiUtils.show(line);
        }
        List<String> list =  JsonTools.fromJsonToList(detail.patient_disease,String.class);
        List<String> listdisease =  JsonTools.fromJsonToList((String) getLocalData("patient_disease"),String.class);

        // Locally saved diseases take precedence; otherwise the profile's diseases are used.
        selectdLiseaseList.clear();
        if(getLocalData("patient_disease") != null)selectdLiseaseList.addAll(listdisease);
        else selectdLiseaseList.addAll(list);
        // disease_date stores a calendar year, while the field shows years elapsed. Example: a
        // stored year of Y−4 in year Y shows 4.
        if(getLocalData("disease_date") != null){
        Integer diseaseyear = (Integer)getLocalData("disease_date");
        if(diseaseyear != null){
            int tital = Calendar.getInstance().get(Calendar.YEAR) - diseaseyear;
            diseaseTime.setText(String.valueOf(tital));
        }
        }else {
            Integer diseaseyear =  detail.getDiseaseYear();
            if(diseaseyear != null){
                int tital = Calendar.getInstance().get(Calendar.YEAR) - diseaseyear;
                diseaseTime.setText(String.valueOf(tital));
            }
        }
    }

    @OnClick(R.id.button)
    public void clickButton(){
        // Checks run in order and stop at the first failure with an alert: nothing selected, a
        // selection longer than 200 by ChickenRibsUtils.getCharLength, an empty duration, then an
        // out-of-range duration.
        if(selectdLiseaseList.isEmpty()) {
            showAlert("请选择患者可能患有哪种疾病");
            return ;
        }
        if(ChickenRibsUtils.getCharLength(selectdLiseaseList) > 200) {
            showAlert("所选疾病信息请勿超过200个字");
            return ;
        }

        if(diseaseTime.getText().toString().isEmpty()) {
            showAlert("请填写患者患病多长时间");
            return ;
        }
            // Converts years ill into the onset year. Typing 5 in year Y gives disyear Y−5, which
            // is what gets stored and sent.
            int time = Integer.valueOf(diseaseTime.getText().toString());
            int year =Calendar.getInstance().get(Calendar.YEAR);
            int disyear = year - time;
            if(time < 0 || disyear<=0){
                showAlert("请正确填写患者患病多长时间");
                return ;
            }

        // Answers are saved locally before navigating, so a later step or a return to this one can
        // restore them.
        setLocalData("patient_disease", JsonTools.toString(selectdLiseaseList));
        setLocalData("disease_date", disyear);
        // The next step is Fragment3 when the profile has no other_disease_history. Otherwise it
        // is Fragment4 when clinic_hospital or record_url is blank or record_url fails
        // UiUtils.checkInquiry. Only a profile that passes all of these posts the record directly.
        if(detail.other_disease_history == null)startWithPop(new InquiryPatientInfoFragment3());
        else if(StringUtils.isBlank(detail.clinic_hospital)||StringUtils.isBlank(detail.record_url)||!UiUtils.checkInquiry(detail.record_url))startWithPop(new InquiryPatientInfoFragment4());
        else
       {
           ApiService apiService = RetrofitTools
                   .createApi(ApiService.class);
           // Identity fields come from local data saved earlier, while the diseases and onset year
           // come from this form.
           ParamMap body = newParam();
           body.addParam("patient_id",userId);
           body.addParam("patient_name",getLocalData("patient_name"));//姓名
           body.addParam("patient_birthday",getLocalData("patient_birthday"));//出生年月日
           body.addParam("patient_sex",getLocalData("patient_sex"));
           body.addParam("patient_idtype",getLocalData("patient_idtype"));
           body.addParam("patient_idcardnum",getLocalData("patient_idcardnum"));
           body.addParam("patient_disease", JsonTools.toString(selectdLiseaseList));
           body.addParam("disease_date", disyear);
           ant.run(apiService.setPatientDetail(body), new Callback<Object>() {
               @Override
               public void onSuccess(Object result) {
                 // The dialog appears only after the save succeeds. Its OK action replaces this
                 // fragment with InquirySubmit1Fragment.
                 AlertDialog3 dialog= AlertDialog3.showDialog(context, "图文问诊", "您填写的患者信息已经保存在“我的-健康档案-患者资料”中。如果您已经填写完整，下次将跳过填写过程。点击下一步开始图文问诊。", new AlertDialog3.OnOkListener() {
                        @Override
                        public boolean callback() {
                            startWithPop(new InquirySubmit1Fragment());
                            return true;
                        }
                    });
                   dialog.setOkLabel("下一步");
                   dialog.setTitle("图文问诊");
               }
           });


       }
    }

    @Override
    public boolean onBackPressedSupport() {

        // Saves whatever is filled in, without the checks clickButton applies, so a partial answer
        // survives going back.
        if(!diseaseTime.getText().toString().isEmpty()) {
            int time = Integer.valueOf(diseaseTime.getText().toString());
            int year =Calendar.getInstance().get(Calendar.YEAR);
            int disyear = year - time;
            setLocalData("disease_date", disyear);
        }
        if(!selectdLiseaseList.isEmpty())  setLocalData("patient_disease", JsonTools.toString(selectdLiseaseList));

        // If none of the first step's five local fields was ever saved, the activity closes.
        // Otherwise the first step is shown again in place of this one.
        if(getLocalData("patient_name")==null&&
                getLocalData("patient_birthday")==null&&
                getLocalData("patient_sex")==null&&
                getLocalData("patient_idcardnum")==null&&
                getLocalData("patient_idtype")==null){
            finishActivity();
        }else {
            startWithPop(new InquiryPatientInfoFragment1());
        }
        // Returning true marks the back press as handled.
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inquiry_patient_info_3;
    }
}
