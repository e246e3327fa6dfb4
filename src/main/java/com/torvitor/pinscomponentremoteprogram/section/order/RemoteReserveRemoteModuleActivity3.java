/*
 * Collects a patient's condition description for a remote-programming booking and stores it as one
 * joined note. onCreate binds the views and calls initView, which reads the "remoteContent" and
 * "diseaseName" extras and then runs initTagData, initData, initTag and, when saved content
 * exists, updateView, in that order. Tag texts depend on the app language, and the disease name
 * picks which option group is shown: site, symptom and duration tag selectors, or a single
 * free-text box. The button runs getNote to check and join the input, writes the result to
 * CurrentDoctorRemoteInfo, and then either finishes or opens the submit fragment. The static
 * helpers read and write the same shared holders and SpTools keys from outside an instance.
 */
package com.torvitor.pinscomponentremoteprogram.section.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.base_common.utils.JsonTools;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.base_ui.utils.UiUtilsKt;
import com.torvitor.pinscomponentremoteprogram.base.BaseNewActivity;
import com.torvitor.pinscomponentremoteprogram.section.data.AppointmentDoctorTimeListBean;
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorInfoHolder;
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorRemoteInfo;
import com.torvitor.pinscomponentremoteprogram.section.data.RemoteReserveDoctorBean;
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.AppointEventType;
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.data.AppointmentLastContentBean;
import com.torvitor.pinscomponentremoteprogram.utils.ChickenRibsUtils;
import com.torvitor.pinscomponentremoteprogram.utils.ComponentUtils;
import com.torvitor.pinscomponentremoteprogram.utils.RemoteUtilsKt;
import com.torvitor.pinscomponentremoteprogram.view.SetSymptomRemoteView;
import com.torvitor.pinscomponentremoteprogram.view.flowlayout.FlowRemoteLayout;
import com.torvitor.pinscomponentremoteprogram.view.flowlayout.TagFlowRemoteLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

public class RemoteReserveRemoteModuleActivity3 extends BaseNewActivity {

    /**
     * Values returned by getDiseaseType and matched by the string literals in initTag's switch, so
     * the two must stay in step.
     */
    private final String DISEASE_PD = "disease_pd";
    private final String DISEASE_SCS = "disease_scs";
    private final String DISEASE_SNM = "disease_snm";
    private final String DISEASE_VNS = "disease_vns";


    private static final String REMOVE = "REMOVE";
    private static final String DOCTOR_TIME_LIST_BEAN = "AppointmentDoctorTimeListBean";
    private static final String DOCTOR_LIST_BEAN = "AppointmentDoctorListBean";
    private static final String DOCTOR_LIST_NOTE = "AppointmentDoctorNote";



    /**
     * Tag texts filled by initTagData for the current language. updateView finds saved entries by
     * exact text, so restored content only reselects tags written in the same language.
     */
    String [] mSiteTags_pd;
    String [] mSiteTags_scs;
    String [] mSiteTags_vns;
    String [] mChangeTags;
    String [] mSymptomTags_pd;
    String [] mSymptomTags_scs;
    String [] mSymptomTags_vns;
    String [] mSympTomTags_during;
    /**
     * Disease names that getDiseaseType matches diseaseName against. They are identical in every
     * language branch, so the chosen option group does not depend on the UI language.
     */
    String [] disease_pd;
    String [] disease_scs;
    String [] disease_snm;
    String [] disease_vns;

    /**
     * Bound in onCreate before initView runs. Every method below assumes these are non-null.
     */
    SetSymptomRemoteView ssvSite;
    SetSymptomRemoteView ssvSymptom;
    SetSymptomRemoteView mDuringSymptom;
    EditText etNote;
    EditText etNote2;
    LinearLayout snmLl;
    LinearLayout siteLl;
    LinearLayout duringLl;
    LinearLayout symptomLl;
    TextView button;
    NestedScrollView mScrollView;
    LinearLayout llOtherInfo;//疼痛 症状等


    @Override
    protected void build() {

    }
    TextView etNumber;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_remote_module_reserve_3;
    }

    private AppointmentDoctorTimeListBean bean;
    private RemoteReserveDoctorBean listBean;
    /**
     * A weak reference lets the static finishActivity close the most recently initialised screen
     * without keeping a finished activity in memory.
     */
    private static WeakReference<RemoteReserveRemoteModuleActivity3> mActivityRef = null;
    @Override
    protected void onCreate(Bundle it){
        super.onCreate(it);
        ssvSite=findViewById(R.id.ssv_site);
        llOtherInfo=findViewById(R.id.ll_other_info);
        ssvSymptom=findViewById(R.id.ssv_symptom);
        mDuringSymptom=findViewById(R.id.mDuring_symptom);
        etNote=findViewById(R.id.et_note);
        snmLl=findViewById(R.id.snm_ll);
        etNote2=findViewById(R.id.et_note_2);
        etNumber=findViewById(R.id.et_number);
        button=findViewById(R.id.button);
        duringLl=findViewById(R.id.during_Ll);
        siteLl=findViewById(R.id.site_Ll);
        symptomLl=findViewById(R.id.symptom_Ll);
        mScrollView=findViewById(R.id.mScrollView);
        initView();
    }

    private void initView(){
        setTitleTv(getString(R.string.remote_program));
        // Set here, not in a constructor, so finishActivity can only reach an instance whose views
        // are already bound.
        mActivityRef = new WeakReference<>(this);
        setTitleBackImage(R.drawable.icon_cancel);
        // The second test only matters when the first fails, so this branch runs whenever the
        // extra is non-null. The extra is parsed as a JSON array of strings.
        if (null != getIntent().getStringExtra("remoteContent") ||
                !TextUtils.isEmpty(getIntent().getStringExtra("remoteContent"))){
            contentList= JsonTools.fromJsonToList(getIntent().getStringExtra("remoteContent"),String.class);
        }
        if (null != getIntent().getStringExtra("diseaseName") ||
                !TextUtils.isEmpty(getIntent().getStringExtra("diseaseName"))){
            diseaseName= getIntent().getStringExtra("diseaseName");
        }

        // Loaded from the shared holder and not read again in this class.
        this.bean = CurrentDoctorRemoteInfo.INSTANCE.getAppointmentTimeList();//选择的日期时间
        this.listBean = CurrentDoctorRemoteInfo.INSTANCE.getReserveDoctorBean();//待预约医生详情
        // onResume sets this back to false, and onResume always follows onCreate, so the intent
        // value does not outlast startup.
        remove = getIntent().getBooleanExtra("REMOVE", false);
        initTagData();
        etNote2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against 300, for example "42/300". It updates on every
                // edit, including the programmatic clears in initTag.
                etNumber.setText(s.length()+"/300");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getNote returns an empty string when validation fails, after it has already
                // shown a toast and highlighted the missing section. The click is then only
                // tracked.
                String note = getNote();
                if(TextUtils.isEmpty(note)){
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                CurrentDoctorRemoteInfo.INSTANCE.setNote(note);//疼痛 症状等
                // In edit mode the note has already been saved above, so closing is enough. Any
                // other entry forces inquiry type 503 before moving on to the submit fragment.
                if (CurrentDoctorInfoHolder.INSTANCE.getInquiryType()== 503 &&
                        CurrentDoctorInfoHolder.INSTANCE.getEventType() == AppointEventType.EDIT_REMOTE_INFO){//修改病情信息
                    finish();
                }else {
                    CurrentDoctorInfoHolder.INSTANCE.setInquiryType(503);
                    ComponentUtils.openFragmentOnLogin(context, RemoteSubmitRemoteFragment1.class);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void initTagData() {
        // Only "en" and "ru" have their own tag sets; any other language value falls through to
        // the last branch.
        if (Objects.equals(ChickenRibsUtils.getLanguage(), "en")){

            mSiteTags_pd = new String[]{"Whole body", "Limbs", "Left side", "Right side","Face","Neck","Lower Back","Abdomen","Upper limbs","Lower limbs"};
            mSiteTags_scs = new String[]{"Whole body", "Limbs", "Upper limbs", "Lower limbs", "Head and face", "Neck", "Front chest", "Back", "Waist", "Abdomen", "Left side", "Right side"};
            mSymptomTags_pd = new String[]{"Stiffness", "Tremors", "Bradykinesia","Frozen gait","Fatigue","Dragging step","Abnormal motor",
                    "Dystonia","Pain","Limb convulsion/muscle tension","Anesthesia","Worsen dyskinesia","Dysarthria","Blurred vision","Dysphagia"};
            mSymptomTags_scs = new String []{"Pain", "Abnormal feelingn","Anesthesia","Cold skin", "Ulceration","Dyskinesia","Tremors","Stiffness","Frozen gait","Bradykinesia","Somnolence","Confusion","Lethargy","Coma"};
            mSiteTags_vns = new String[]{"Waist", "Abdomen", "Perineal region","Left part of lower limb","Right part of lower limb"};
            mSymptomTags_vns = new String[]{"Urinary Frequency","Urgency","Incontinence","Difficulty Urinating","Urinary Hesitancy","Interrupted Urination","Weak Urine Stream","Pain",
                    "Fecal Incontinence","Constipation"};
            mSympTomTags_during = new String[]{"Within one month", "Within six months", "Within one year", "More than one year"};

            disease_pd = new String[]{"帕金森病", "帕金森综合征", "肌张力障碍", "特发性震颤"};
            disease_scs = new String[]{"慢性顽固性疼痛", "促醒"};
            disease_snm = new String[]{"癫痫"};
            disease_vns = new String[]{"膀胱过度活动症（OAB）", "间质性膀胱炎", "神经源性膀胱",
                    "顽固性便秘", "大便失禁", "尿潴留", "排尿障碍", "会阴痛"};
        }else if (Objects.equals(ChickenRibsUtils.getLanguage(), "ru")){
            mSiteTags_pd = new String[]{"Body", "Limbs", "Left", "Right","Face","Neck","Lower Back","Abdomen","Upper Limb","Lower Limb"};
            mSiteTags_scs = new String[]{"Body", "Limbs", "Upper Limb", "Lower Limb", "Head & Face", "Neck", "Anterior Chest", "Posterior Back", "Waist", "Abdomen", "Left", "Right"};
            mSymptomTags_pd = new String[]{"Rigidity", "Tremor", "Bradykinesia","Freezing of Gait","Fatigue","Shuffling","Dyskinesia",
                    "Dystonia","Pain","Muscle Twitching/Tension","Numbness","Worsening Motor Function","Dysarthria","Blurred Vision","Dysphagia"};
            mSymptomTags_scs = new String []{"Pain", "Altered Sensation","Numbness","Skin Coolness", "Ulcers","Motor Dysfunction","Tremor","Rigidity","Freezing of Gait","Bradykinesia","Somnolence","Confusion","Stupor","Coma"};
            mSiteTags_vns = new String[]{"Lower Back", "Abdomen", "Perineum","Left Lower Limb","Right Lower Limb "};
            mSymptomTags_vns = new String[]{"Urinary Frequency","Urgency","Incontinence","Difficulty Urinating","Urinary Hesitancy","Interrupted Urination","Weak Urine Stream","Pain",
                    "Fecal Incontinence","Constipation"};
            mSympTomTags_during = new String[]{"Within one month", "Within six months", "Within one year", "More than one year"};
            disease_pd = new String[]{"帕金森病", "帕金森综合征", "肌张力障碍", "特发性震颤"};
            disease_scs = new String[]{"慢性顽固性疼痛", "促醒"};
            disease_snm = new String[]{"癫痫"};
            disease_vns = new String[]{"膀胱过度活动症（OAB）", "间质性膀胱炎", "神经源性膀胱",
                    "顽固性便秘", "大便失禁", "尿潴留", "排尿障碍", "会阴痛"};

        }else {
            mSiteTags_pd = new String[]{"全身", "四肢", "左侧", "右侧","面部","颈部","腰背部","腹部","上肢","下肢"};
            mSiteTags_scs = new String[]{"全身", "四肢", "上肢", "下肢", "头面部", "颈部", "前胸部", "后背部", "腰部", "腹部", "左侧", "右侧"};
            mSymptomTags_pd = new String[]{"僵直", "震颤", "运动迟缓","冻结步态","乏力","拖步","异动","肌张力障碍","疼痛","肢体抽搐/肌肉紧张","麻木感","运动障碍加重","构音障碍","视物模糊","吞咽困难"};
            mSymptomTags_scs = new String []{"疼痛","感觉异常","麻木感","皮肤发凉", "溃疡","运动障碍","震颤","僵直","冻结步态","运动迟缓","嗜睡","意识模糊","昏睡","昏迷"};
            mSiteTags_vns = new String[]{"腰部", "腹部", "会阴区","下肢左侧","下肢右侧 "};
            mSymptomTags_vns = new String[]{"尿频","尿急","尿失禁","排尿困难","排尿等待","排尿间断","尿流细弱","疼痛","大便失禁","便秘"};
            mSympTomTags_during = new String[]{"1个月内", "半年内", "一年内", "一年以上"};
            disease_pd = new String[]{"帕金森病", "帕金森综合征", "肌张力障碍", "特发性震颤"};
            disease_scs = new String[]{"慢性顽固性疼痛", "促醒"};
            disease_snm = new String[]{"癫痫"};
            disease_vns = new String[]{"膀胱过度活动症（OAB）", "间质性膀胱炎", "神经源性膀胱",
                    "顽固性便秘", "大便失禁", "尿潴留", "排尿障碍", "会阴痛"};
        }
        // Must run after the arrays above are filled, because initData's initTag call builds the
        // tag lists from them.
        initData();
        // Submit mode and the fallback both show the next-step label; only edit mode for inquiry
        // type 503 shows the save label.
        if (CurrentDoctorInfoHolder.INSTANCE.getInquiryType()==503 &&
                CurrentDoctorInfoHolder.INSTANCE.getEventType() == AppointEventType.SUBMIT_REMOTE_INFO){
            button.setText(getString(R.string.next_step));
        }else if (CurrentDoctorInfoHolder.INSTANCE.getInquiryType()==503 &&
                CurrentDoctorInfoHolder.INSTANCE.getEventType() == AppointEventType.EDIT_REMOTE_INFO){
            button.setText(getString(R.string.save));
        }else {
            button.setText(getString(R.string.next_step));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate, so the flag read from the "REMOVE" extra is already cleared by the
        // time the screen is visible.
        this.remove = false;

    }

    /**
     * Saved answers in view order: 0 site, 1 symptom, 2 duration, optional 3 extra note. For the
     * SNM type, only the last entry is used.
     */
    List<String> contentList = new ArrayList<>();

    /**
     * Stays empty when the extra is missing. getNote then replaces it with the first disease_pd
     * name.
     */
    private String diseaseName="";


    /**
     * Index order (site, symptom, duration) must match the positions in contentList and the
     * messages in getNote, because all three loop by the same index.
     */
    private List<SetSymptomRemoteView> mSymptomViews;
    /**
     * Replaced in initData by getDiseaseType, before initTag and updateView read it.
     */
    String diseaseType = DISEASE_PD;

    /**
     * Shows the tag groups or the SNM box for the given type and loads its tags. The first setTags
     * argument is the list size for site and symptom, and 1 for duration, which updateView also
     * treats as single-choice.
     */
    private void initTag(String type) {
        switch (type){
            case "disease_scs":
                UiUtilsKt.show(llOtherInfo);
                UiUtilsKt.hide(snmLl);
                List<String> site_scs = Arrays.asList(mSiteTags_scs);
                List<String> symptom_scs = Arrays.asList(mSymptomTags_scs);
                ssvSite.setTags(site_scs.size(), site_scs);
                ssvSymptom.setTags(symptom_scs.size(), symptom_scs);
                break;
            case "disease_snm":
                UiUtilsKt.hide(llOtherInfo);
                UiUtilsKt.show(snmLl);
                break;
            case "disease_vns":
                UiUtilsKt.show(llOtherInfo);
                UiUtilsKt.hide(snmLl);
                List<String> site_vns = Arrays.asList(mSiteTags_vns);
                List<String> symptom_vns = Arrays.asList(mSymptomTags_vns);
                ssvSite.setTags(site_vns.size(), site_vns);
                ssvSymptom.setTags(symptom_vns.size(), symptom_vns);
                break;
            case "disease_pd":
                UiUtilsKt.show(llOtherInfo);
                UiUtilsKt.hide(snmLl);
                List<String> site_pd = Arrays.asList(mSiteTags_pd);
                List<String> symptom_pd = Arrays.asList(mSymptomTags_pd);
                ssvSite.setTags(site_pd.size(), site_pd);
                ssvSymptom.setTags(symptom_pd.size(), symptom_pd);
                break;
            default:break;
        }
        // The duration tags are loaded for every type, including the SNM case where their
        // container is hidden.
        List<String> list = Arrays.asList(mSympTomTags_during);
        mDuringSymptom.setTags(1, list);

        // Clears both note fields, so initTag must run before updateView or the restored notes
        // would be wiped. etNote cannot take focus for 500 ms after the tags are rebuilt.
        etNote.setFocusable(false);
        etNote.setText("");
        etNote2.setText("");
        // The no-argument Handler posts to the looper of the calling thread, which is the main
        // thread here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                etNote.setFocusableInTouchMode(true);
                etNote.setFocusable(true);
            }
        },500);
    }
    /**
     * Resets all three sections to the normal state: blue "#3072F6" titles and white backgrounds.
     * getNote later turns a missing section red, and the click listeners below set it back once
     * any tag is tapped.
     */
    private void initData() {
        //根据疾病类型显示相对应的选项卡

        UiUtilsKt.hide(llOtherInfo);
        UiUtilsKt.hide(snmLl);
        ssvSite.setTitle(getString(R.string.discomfort_area), 1, "#3072F6");
        ssvSymptom.setTitle(getString(R.string.symptom_select),2, "#3072F6");
        mDuringSymptom.setTitle(getString(R.string.during_time), 3, "#3072F6");
        siteLl.setBackgroundResource(R.color.white);
        symptomLl.setBackgroundResource(R.color.white);
        duringLl.setBackgroundResource(R.color.white);
        mSymptomViews = new ArrayList<>();
        mSymptomViews.add(ssvSite);
        mSymptomViews.add(ssvSymptom);
        mSymptomViews.add(mDuringSymptom);
        diseaseType=getDiseaseType();
        initTag(diseaseType);
        // updateView indexes the first three entries directly for non-SNM types, so saved content
        // must hold at least three entries.
        if (!contentList.isEmpty()){
            updateView();
        }
        ssvSite.flowlayoutTag.setOnTagClickListener(new TagFlowRemoteLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowRemoteLayout parent) {
                ssvSite.setTitle(getString(R.string.discomfort_area), 1, "#3072F6");
                siteLl.setBackgroundResource(R.color.white);
                return false;
            }
        });
        ssvSymptom.flowlayoutTag.setOnTagClickListener(new TagFlowRemoteLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowRemoteLayout parent) {
                symptomLl.setBackgroundResource(R.color.white);
                ssvSymptom.setTitle(getString(R.string.symptom_select), 2, "#3072F6");
                return false;
            }
        });
        mDuringSymptom.flowlayoutTag.setOnTagClickListener(new TagFlowRemoteLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowRemoteLayout parent) {
                duringLl.setBackgroundResource(R.color.white);
                mDuringSymptom.setTitle(getString(R.string.during_time), 3, "#3072F6");
                return false;
            }
        });

    }

    /**
     * Restores a previous answer. Example: ["A、B", "C", "D", "note"] selects tags A and B, C and D
     * wherever they exist in each view's tag list, and puts "note" into etNote.
     */
    private void updateView() {
        //有数据后修改页面信息
        if (diseaseType.equals(DISEASE_SNM)){
            etNote2.setText(contentList.get(contentList.size()-1));
        }else {//其余类型
            for (int i = 0; i < mSymptomViews.size(); i++) {
                String content = contentList.get(i);
                SetSymptomRemoteView mSymptom=mSymptomViews.get(i);
                Set<Integer> set = new TreeSet<>();
                // Saved multi-choice answers are joined with "、", so they are split on it here.
                // Texts that match no tag are skipped without error.
                String [] contents=content.split("、");
                List datas= mSymptom.flowlayoutTag.getAdapter().getmTagDatas();
                // An empty entry leaves the set empty, so setSelectedList clears any selection in
                // that view.
                if (!content.isEmpty()){
                    if (i==0 || i==1){//部位 症状，多选
                        for (String sData:contents){
                            int  position = datas.indexOf(sData);
                            if (position>=0){
                                set.add(position);
                            }
                        }
                    }else if (i == 2){//持续时间，单选
                        int  position = datas.indexOf(content);
                        if (position>=0){
                            set.add(position);
                        }
                    }
                }
                mSymptom.flowlayoutTag.getAdapter().setSelectedList(set);
            }
        }

        // A fourth entry is the optional free-text note, for SNM content as well.
        if (contentList.size()>3){
            etNote.setText(contentList.get(3));
        }

    }

    /**
     * Checks pd, scs, vns and then snm, and the first match wins. An empty or unmatched name gives
     * DISEASE_PD.
     */
    private String getDiseaseType() {
        String  type = DISEASE_PD;
        if (RemoteUtilsKt.itemContainArray(diseaseName, disease_pd)){
            type = DISEASE_PD;
        }else if (RemoteUtilsKt.itemContainArray(diseaseName, disease_scs)){
            type=DISEASE_SCS;
        }else if (RemoteUtilsKt.itemContainArray(diseaseName, disease_vns)){
            type=DISEASE_VNS;
        }else if (RemoteUtilsKt.itemContainArray(diseaseName, disease_snm)){
            type=DISEASE_SNM;
        }
        return type;
    }

    /**
     * 拼接内容
     */
    private String getNote() {
        // Builds the note. Example: disease "X", sites "a、b", symptom "c", duration "d", extra "e"
        // gives "X，a、b，c，d，e". The first empty required section returns "" instead.
        StringBuilder sb = new StringBuilder();
        if (diseaseName.isEmpty()){
            // This writes the default into the field, so later calls see it too.
            diseaseName="帕金森病";
        }
        sb.append(diseaseName).append("，");
        // Compares against the single disease_snm entry literally, not against diseaseType. The
        // free-text box is the only input checked on this branch.
        if (diseaseName.equals("癫痫")){
            if (TextUtils.isEmpty(etNote2.getText().toString())){
                showToast(getString(R.string.describe_symptom_detail));
                return "";
            }
            sb.append(etNote2.getText().toString());
            return sb.toString();
        }else {
            for (int i = 0; i < mSymptomViews.size(); i++) {
                SetSymptomRemoteView symptomTemp = mSymptomViews.get(i);
                String vlaue = symptomTemp.getValue();
                String toastStr = "";
                if (i == 0) {
                    toastStr = getString(R.string.select_discomfort_area);
                } else if (i == 1) {
                    toastStr = getString(R.string.select_symptom_type);
                } else if (i == 2) {
                    toastStr = getString(R.string.input_discomfort_time);
                }
                // Validation stops at the first empty section. It marks that section with the red
                // stroke and title, scrolls to it, and shows the matching toast.
                if (TextUtils.isEmpty(vlaue)) {//必填项
                    if (i==0){
                        siteLl.setBackgroundResource(R.drawable.stroke_8_dc5045);
                        ssvSite.setTitle(getString(R.string.discomfort_area), 1, "#DC5045");
                        smoothScroll(0);
                    } else if (i==1) {
                        symptomLl.setBackgroundResource(R.drawable.stroke_8_dc5045);
                        ssvSymptom.setTitle(getString(R.string.symptom_select), 2, "#DC5045");
                        smoothScroll(1);
                    } else {
                        duringLl.setBackgroundResource(R.drawable.stroke_8_dc5045);
                        mDuringSymptom.setTitle(getString(R.string.during_time), 3, "#DC5045");
                        smoothScroll(2);
                    }

                    showToast(toastStr);
                    return "";
                }

                String remoteContent = mSymptomViews.get(i).getValue();
                sb.append(remoteContent);
                // Commas go only between sections; the optional extra note adds its own leading
                // comma below.
                if(i<mSymptomViews.size()-1){
                    sb.append("，");
                }
            }
            if (!TextUtils.isEmpty(etNote.getText().toString())) {
                sb.append("，").append(etNote.getText().toString());
            }
            return sb.toString();
        }

    }
    /**
     * 滚动到顶部或底部
     *
     * @param i 小于2时滚动到顶部，否则滚动到底部
     */
    public void smoothScroll(int i) {
        // Site and symptom sit at the top, so their index scrolls up. Duration (index 2) scrolls
        // toward the bottom, using the scroll view's own height as the target y.
        if (i<2){//回到顶部
            mScrollView.smoothScrollTo(0,0);
        }else {//滑动到底部
            mScrollView.smoothScrollTo(0,mScrollView.getHeight());
        }
    }

    boolean remove;

    /**
     * Does nothing if no instance was created yet or the last one has been collected.
     */
    public static void finishActivity() {
        if (null != mActivityRef && mActivityRef.get() != null) {
            mActivityRef.get().finish();
        }
    }

    /**
     * Resets the shared note and event type, and removes the same four SpTools keys that
     * setDefaultData writes.
     */
    public static void clearCacheData() {
        CurrentDoctorRemoteInfo.INSTANCE.setNote("");//疼痛 症状等
        CurrentDoctorInfoHolder.INSTANCE.setEventType(AppointEventType.NORMAL);
        SpTools.remove("medicines");
        SpTools.remove("pregnancy");
        SpTools.remove("allergy");
        SpTools.remove("allergy_source");
    }

    /**
     * Prefills shared state from a previous booking. bean itself must be non-null. Null or empty
     * fields leave any stored value unchanged.
     */
    public static void setDefaultData(AppointmentLastContentBean bean) {
        if (null != bean.getContent() && !bean.getContent().isEmpty()) {
            CurrentDoctorRemoteInfo.INSTANCE.setNote(bean.getContent());//疼痛 症状等
        }
        if (null != bean.getMedicines() && !bean.getMedicines().isEmpty()) {
            SpTools.saveProp("medicines", bean.getMedicines());
        }
        if (null != bean.getAllergy_source() && !bean.getAllergy_source().isEmpty()) {
            SpTools.saveProp("allergy_source", bean.getAllergy_source());
        }
        // Booleans are stored as numbers: 2 for true, 1 for false. The absence of the key means no
        // answer.
        if (null != bean.getAllergy()) {
            if (bean.getAllergy()) {
                SpTools.saveProp("allergy", 2);
            } else {
                SpTools.saveProp("allergy", 1);
            }
        }
        if (null != bean.getPregnancy()) {
            if (bean.getPregnancy()) {
                SpTools.saveProp("pregnancy", 2);
            } else {
                SpTools.saveProp("pregnancy", 1);
            }
        }
    }
    int viewId;
    /**
     * remoteContent must be a JSON array of strings in the layout that updateView expects.
     * diseaseName picks the option group through getDiseaseType.
     */
    public static void startActivity(Context ct, String remoteContent,String diseaseName) {
        Intent i = new Intent(ct, RemoteReserveRemoteModuleActivity3.class);
        i.putExtra("remoteContent", remoteContent);
        i.putExtra("diseaseName", diseaseName);
        ct.startActivity(i);
    }
}
