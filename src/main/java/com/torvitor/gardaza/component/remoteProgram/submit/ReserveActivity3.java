/*
 * Collects a symptom questionnaire for a remote programming appointment. The disease name from the
 * intent picks a category, and the category decides between three tag pickers (site, symptom,
 * duration) or a single free-text box. build reads the intent extras and then calls initData,
 * which runs getDiseaseType, initTag and, when earlier answers were passed in, updateView, in that
 * order. On the button click, getNote validates the views that initData registered in
 * mSymptomViews and joins them into one note, which is stored in CurrentDoctorRemoteInfo. Static
 * helpers launch the screen, finish the most recently built instance through a weak reference, and
 * clear or pre-fill the shared note and SpTools keys.
 */
package com.torvitor.gardaza.component.remoteProgram.submit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.base_common.utils.JsonTools;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.pinscomponentremoteprogram.section.data.AppointmentDoctorTimeListBean;
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorInfoHolder;
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorRemoteInfo;
import com.torvitor.pinscomponentremoteprogram.section.data.RemoteReserveDoctorBean;
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.AppointEventType;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.inquiry.submit.InquirySubmit1Fragment;
import com.torvitor.gardaza.component.remoteProgram.business.AppointmentDoctorListBean;
import com.torvitor.gardaza.component.remoteProgram.business.AppointmentLastContentBean;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.EasyToCallUtilsKt;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.view.SetSymptomView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ReserveActivity3 extends BaseActivity {
    /**
     * Tag sets per category: initTag gives the _pd arrays to DISEASE_PD, _scs to DISEASE_SCS and
     * _vns to DISEASE_VNS, while the duration tags are used by every category.
     */
    private final static String[] mSiteTags_pd = new String[]{"全身", "四肢", "左侧", "右侧", "面部", "颈部", "腰背部", "腹部", "上肢", "下肢"};
    private final static String[] mSiteTags_scs = new String[]{"全身", "四肢", "上肢", "下肢", "头面部", "颈部", "前胸部", "后背部", "腰部", "腹部", "左侧", "右侧"};
    private final static String[] mSymptomTags_pd = new String[]{"僵直", "震颤", "运动迟缓", "冻结步态", "乏力", "拖步", "异动", "肌张力障碍", "疼痛", "肢体抽搐/肌肉紧张", "麻木感", "运动障碍加重", "构音障碍", "视物模糊", "吞咽困难"};
    private final static String[] mSymptomTags_scs = new String[]{"疼痛", "感觉异常", "麻木感", "皮肤发凉", "溃疡", "运动障碍", "震颤", "僵直", "冻结步态", "运动迟缓", "嗜睡", "意识模糊", "昏睡", "昏迷"};
    private final static String[] mSiteTags_vns = new String[]{"腰部", "腹部", "会阴区", "下肢左侧", "下肢右侧 "};
    private final static String[] mSymptomTags_vns = new String[]{"尿频", "尿急", "尿失禁", "排尿困难", "排尿等待", "排尿间断", "尿流细弱", "疼痛", "大便失禁", "便秘"};
    private final static String[] mSympTomTags_during = new String[]{"1个月内", "半年内", "一年内", "一年以上"};
    /**
     * Name lists that getDiseaseType tests diseaseName against, in the order pd, scs, vns, snm.
     */
    private final static String[] disease_pd = new String[]{"帕金森病", "帕金森综合征", "肌张力障碍", "特发性震颤"};
    private final static String[] disease_scs = new String[]{"慢性顽固性疼痛", "促醒"};
    private final static String[] disease_snm = new String[]{"癫痫"};
    private final static String[] disease_vns = new String[]{"膀胱过度活动症（OAB）", "间质性膀胱炎", "神经源性膀胱", "顽固性便秘", "大便失禁", "尿潴留", "排尿障碍", "会阴痛"};
    /**
     * Intent extra keys written by the four-argument startActivity overload.
     */
    private static final String DOCTOR_LIST_BEAN = "AppointmentDoctorListBean";
    private static final String DOCTOR_LIST_NOTE = "AppointmentDoctorNote";
    private static final String DOCTOR_TIME_LIST_BEAN = "AppointmentDoctorTimeListBean";
    private static final String REMOVE = "REMOVE";
    /**
     * Static so that finishActivity can close the screen from elsewhere; the weak reference does
     * not keep a destroyed activity from being collected.
     */
    private static WeakReference<ReserveActivity3> mActivityRef;
    @BindView(R.id.mDuring_symptom)
    SetSymptomView mDuringSymptom;
    @BindView(R.id.ssv_symptom)
    SetSymptomView ssvSymptom;
    @BindView(R.id.ssv_site)
    SetSymptomView ssvSite;
    @BindView(R.id.button)
    Button button;
    @BindView(R.id.et_number)
    TextView etNumber;
    @BindView(R.id.snm_ll)
    LinearLayout snmLl;
    @BindView(R.id.site_Ll)
    LinearLayout siteLl;
    @BindView(R.id.symptom_Ll)
    LinearLayout symptomLl;
    @BindView(R.id.during_Ll)
    LinearLayout duringLl;
    @BindView(R.id.et_note_2)
    EditText etNote2;
    private AppointmentDoctorTimeListBean bean;
    private RemoteReserveDoctorBean listBean;
    boolean remove;
    @BindView(R.id.et_note)
    EditText etNote;
    @BindView(R.id.ll_other_info)
    LinearLayout llOtherInfo;
    /**
     * Index order is fixed by initData: 0 site, 1 symptom, 2 duration. updateView matches these
     * indexes to contentList positions, and getNote uses them to pick the toast and the section to
     * highlight.
     */
    private List<SetSymptomView> mSymptomViews;
    /**
     * Stays empty when no diseaseName extra is given; getNote then replaces it with the first PD
     * name.
     */
    private String diseaseName = "";
    private final String DISEASE_PD = "disease_pd";//帕金森病及帕金森综合征等
    private final String DISEASE_SCS = "disease_scs";//慢性顽固性疼痛、促醒
    private final String DISEASE_SNM = "disease_snm";//癫痫
    private final String DISEASE_VNS = "disease_vns";//膀胱及排便相关
    /**
     * Placeholder until initData replaces it with the result of getDiseaseType.
     */
    String diseaseType = DISEASE_PD;
    List<String> contentList;
    public ReserveActivity3() {

        // Starts empty so that initData's isEmpty check skips updateView when no remoteContent
        // extra was passed.
        contentList = new ArrayList<>();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reserve_3;
    }

    @Override
    protected void build() {
        setTitle("远程程控");
        // Set on every build, so finishActivity targets the latest instance.
        mActivityRef = new WeakReference<>(ReserveActivity3.this);
        setTitleBack(R.mipmap.icon_cancel);
        bean = CurrentDoctorRemoteInfo.INSTANCE.getAppointmentTimeList();
        listBean = CurrentDoctorRemoteInfo.INSTANCE.getReserveDoctorBean();
        // Runs whenever the extra is present; a missing extra leaves the empty list from the
        // constructor.
        if (getIntent().getStringExtra("remoteContent") != null || !TextUtils.isEmpty(getIntent().getStringExtra("remoteContent")))
            contentList = JsonTools.fromJsonToList(getIntent().getStringExtra("remoteContent"), String.class);
        // A missing extra keeps diseaseName as the empty string.
        if (getIntent().getStringExtra("diseaseName") != null || !TextUtils.isEmpty(getIntent().getStringExtra("diseaseName")))
            diseaseName = getIntent().getStringExtra("diseaseName");
        // With inquiry type 503 only EDIT_REMOTE_INFO gets the save label; every other case shows
        // the next-step label. This matches clickButton, which finishes instead of moving on in
        // that same case.
        if (CurrentDoctorInfoHolder.INSTANCE.getInquiryType() == 503 && CurrentDoctorInfoHolder.INSTANCE.getEventType() == AppointEventType.SUBMIT_REMOTE_INFO) {
            button.setText("下一步");
        } else if (CurrentDoctorInfoHolder.INSTANCE.getInquiryType() == 503 && CurrentDoctorInfoHolder.INSTANCE.getEventType() == AppointEventType.EDIT_REMOTE_INFO) {
            button.setText("保存");
        } else {
            button.setText("下一步");
        }
        etNote2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against 300, e.g. 12 characters give "12/300"; the
                // counter only displays the length.
                etNumber.setText(s.length() + "/300");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Must run after diseaseName is read above, because getDiseaseType depends on it.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * PD, SCS and VNS show llOtherInfo and load their site and symptom tags; SNM shows only snmLl
     * and leaves the tag views unset. An unknown type changes neither section, so both stay hidden
     * from initData.
     */
    private void initTag(String type) {
        switch (type) {
            case DISEASE_SCS:
                UiUtils.show(llOtherInfo);
                UiUtils.hide(snmLl);
                List<String> pdTags = Arrays.asList(mSiteTags_scs);
                List<String> symptomtags = Arrays.asList(mSymptomTags_scs);
                ssvSite.setTags(pdTags.size(), pdTags);
                ssvSymptom.setTags(symptomtags.size(), symptomtags);
                break;
            case DISEASE_VNS:
                UiUtils.show(llOtherInfo);
                UiUtils.hide(snmLl);
                List<String> SiteTags = Arrays.asList(mSiteTags_vns);
                List<String> symptomtag = Arrays.asList(mSymptomTags_vns);
                ssvSite.setTags(SiteTags.size(), SiteTags);
                ssvSymptom.setTags(symptomtag.size(), symptomtag);
                break;
            case DISEASE_SNM:
                UiUtils.hide(llOtherInfo);
                UiUtils.show(snmLl);
                break;
            case DISEASE_PD:
                UiUtils.show(llOtherInfo);
                UiUtils.hide(snmLl);
                List<String> site = Arrays.asList(mSiteTags_pd);
                List<String> symptoms = Arrays.asList(mSymptomTags_pd);
                ssvSite.setTags(site.size(), site);
                ssvSymptom.setTags(symptoms.size(), symptoms);


                break;
            default:
                break;

        }
        // Duration tags are loaded for every type, SNM included.
        List<String> during = Arrays.asList(mSympTomTags_during);
        mDuringSymptom.setTags(1, during);


        // Clears both notes before updateView runs; calling initTag after updateView would erase
        // restored text. etNote cannot take focus until the delayed task restores it 500 ms later.
        etNote.setFocusable(false);
        etNote.setText("");
        etNote2.setText("");
        // The Handler is created on the thread running build and posts the focus restore back to
        // that same thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                etNote.setFocusableInTouchMode(true);
                etNote.setFocusable(true);
            }
        }, 500);
    }

    private void initData() {
        // Both sections start hidden; initTag shows the one that fits the type.
        UiUtils.hide(llOtherInfo);
        UiUtils.hide(snmLl);
        // Blue titles mark the normal state. getNote redraws them in red with a stroke background
        // when an answer is missing, and the tag listeners below switch them back.
        ssvSite.setTitle("1、不适部位（可多选）", 1, "#3072F6");
        ssvSymptom.setTitle("2、有哪些症状（可多选）", 2, "#3072F6");
        mDuringSymptom.setTitle("3、症状持续时间（单选）", 3, "#3072F6");
        siteLl.setBackgroundResource(R.color.white);
        symptomLl.setBackgroundResource(R.color.white);
        duringLl.setBackgroundResource(R.color.white);
        mSymptomViews = new ArrayList<>();
        mSymptomViews.add(ssvSite);
        mSymptomViews.add(ssvSymptom);
        mSymptomViews.add(mDuringSymptom);
        diseaseType = getDiseaseType();
        initTag(diseaseType);
        // updateView indexes contentList directly, so it only runs when restored content exists.
        if (!contentList.isEmpty()) {
            updateView();
        }

        // A tap on any tag clears the error highlight of that section only.
        ssvSite.flowlayoutTag.setOnTagClickListener((checkView, position, parent) -> {
            ssvSite.setTitle("1、不适部位（可多选）", 1, "#3072F6");
            siteLl.setBackgroundResource(R.color.white);
            return false;
        });
        ssvSymptom.flowlayoutTag.setOnTagClickListener((checkView, position, parent) -> {
            symptomLl.setBackgroundResource(R.color.white);
            ssvSymptom.setTitle("2、有哪些症状（可多选）", 2, "#3072F6");
            return false;
        });
        mDuringSymptom.flowlayoutTag.setOnTagClickListener((checkView, position, parent) -> {
            duringLl.setBackgroundResource(R.color.white);
            mDuringSymptom.setTitle("3、症状持续时间（单选）", 3, "#3072F6");
            return false;
        });
    }

    //回显
    private void updateView() {
        // For SNM the last list entry fills etNote2. Every other type expects at least three
        // entries, because get(i) runs for i = 0..2, and fewer entries throw
        // IndexOutOfBoundsException.
        if (diseaseType.equals(DISEASE_SNM)) {
            etNote2.setText(contentList.get(contentList.size() - 1));
        } else {
            for (int i = 0; i < mSymptomViews.size(); i++) {
                String content = contentList.get(i);
                SetSymptomView tempView = mSymptomViews.get(i);
                Set<Integer> selectedIds = new TreeSet<>();
                // Site and symptom entries are split on the enumeration comma, e.g. a two-part
                // entry gives two lookups. Each part is matched against the adapter's tags, and
                // unknown parts are skipped.
                String[] contents = content.split("、");
                List<String> mTags = tempView.flowlayoutTag.getAdapter().getmTagDatas();
                if (!content.isEmpty()) {
                    switch (i) {
                        case 0: //1、不适部位
                        case 1: //2、症状
                            for (String tag : contents) {
                                int index = mTags.indexOf(tag);
                                if (index >= 0) selectedIds.add(index);
                            }

                            break;
                        case 2: //3、症状持续时间
                            // Duration is single choice, so the whole entry is looked up unsplit.
                            int index = mTags.indexOf(content);
                            if (index >= 0) selectedIds.add(index);
                    }
                }
                // Called even for an empty set, so an empty entry leaves no tag selected.
                tempView.flowlayoutTag.getAdapter().setSelectedList(selectedIds);
            }

        }
        // A fourth entry, when present, is the free-text note.
        if (contentList.size() > 3) {
            etNote.setText(contentList.get(3));
        }
    }

    /**
     * Builds "name，…" from the answers and returns "" after showing a toast on the first missing
     * answer; clickButton treats "" as a stop. For example, name N with values S1, S2, S3 and note
     * X gives "N，S1，S2，S3，X".
     */
    private String getNote() {
        StringBuilder note = new StringBuilder();
        // Also writes the default back into the field, so later calls see the PD name.
        if (diseaseName.isEmpty()) diseaseName = "帕金森病";
        note.append(diseaseName).append("，");
        // Tests the exact name, separately from diseaseType.
        if (diseaseName.equals("癫痫")) {
            if (TextUtils.isEmpty(etNote2.getText().toString())) {
                showToast("请描述症状");
                return "";
            }
            note.append(etNote2.getText().toString());
        } else {
            for (int i = 0; i < mSymptomViews.size(); i++) {
                SetSymptomView view = mSymptomViews.get(i);
                String toastStr = "";
                switch (i) {
                    case 0:
                        toastStr = "请选择不适部位";
                        break;
                    case 1:
                        toastStr = "请选择有哪些症状";
                        break;
                    case 2:
                        toastStr = "请选择症状持续时间";
                        break;
                }

                // Validation stops at the first empty view, so only one section is highlighted at
                // a time and later views are not checked.
                if (TextUtils.isEmpty(view.getValue())) {
                    switch (i) {
                        case 0:
                            siteLl.setBackgroundResource(R.drawable.stroke_8_dc5045);
                            ssvSite.setTitle("1、不适部位（可多选）", 1, "#DC5045");
                            break;
                        case 1:
                            symptomLl.setBackgroundResource(R.drawable.stroke_8_dc5045);
                            ssvSymptom.setTitle("2、有哪些症状（可多选）", 2, "#DC5045");
                            break;
                        default:
                            duringLl.setBackgroundResource(R.drawable.stroke_8_dc5045);
                            mDuringSymptom.setTitle("3、症状持续时间（单选）", 3, "#DC5045");
                            break;
                    }
                    showToast(toastStr);
                    return "";
                }
                // Separators go only between views, so no trailing comma follows the duration.
                note.append(mSymptomViews.get(i).getValue());
                if (i < mSymptomViews.size() - 1) {
                    note.append("，");
                }
            }
            // The optional note is appended only when it is non-empty.
            if (!TextUtils.isEmpty(etNote.getText().toString())) {
                note.append("，").append(etNote.getText().toString());
            }
        }
        return note.toString();
    }

    /**
     * The first matching list wins in the order pd, scs, vns, snm; a name matched by none stays
     * DISEASE_PD.
     */
    private String getDiseaseType() {
        String type = DISEASE_PD;
        if (EasyToCallUtilsKt.itemContainArray(diseaseName, disease_pd)) {
            type = DISEASE_PD;
        } else if (EasyToCallUtilsKt.itemContainArray(diseaseName, disease_scs)) {
            type = DISEASE_SCS;
        } else if (EasyToCallUtilsKt.itemContainArray(diseaseName, disease_vns)) {
            type = DISEASE_VNS;
        } else if (EasyToCallUtilsKt.itemContainArray(diseaseName, disease_snm)) {
            type = DISEASE_SNM;
        }
        return type;
    }

    /**
     * Stores the note, then either returns to the caller when editing with inquiry type 503, or
     * forces type 503 and opens InquirySubmit1Fragment.
     */
    @OnClick(R.id.button)
    public void clickButton() {
        String note = getNote();
        // getNote has already shown a toast for the missing answer.
        if (TextUtils.isEmpty(note)) return;
        CurrentDoctorRemoteInfo.INSTANCE.setNote(note);
        if (CurrentDoctorInfoHolder.INSTANCE.getInquiryType() == 503 && CurrentDoctorInfoHolder.INSTANCE.getEventType() == AppointEventType.EDIT_REMOTE_INFO) {
            this.finish();
        } else {
            CurrentDoctorInfoHolder.INSTANCE.setInquiryType(503);
            ComponentUtils.openFragmentOnLogin(context, InquirySubmit1Fragment.class);

        }
    }

    /**
     * Only the three-argument overload supplies remoteContent and diseaseName. With the others
     * build finds neither extra, so the screen opens empty under the PD category.
     */
    public static void startActivity(Context context, AppointmentDoctorTimeListBean bean, AppointmentDoctorListBean doctorListBean, boolean remove) {
        Intent intent = new Intent(context, ReserveActivity3.class);
        intent.putExtra(DOCTOR_TIME_LIST_BEAN, bean);
        intent.putExtra(DOCTOR_LIST_BEAN, doctorListBean);
        intent.putExtra(REMOVE, remove);
        context.startActivity(intent);
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ReserveActivity3.class);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, String remoteContent, String diseaseName) {
        Intent intent = new Intent(context, ReserveActivity3.class);
        intent.putExtra("remoteContent", remoteContent);
        intent.putExtra("diseaseName", diseaseName);
        context.startActivity(intent);
    }

    /**
     * Starts the screen through startActivityForResult with the caller's request code.
     */
    public static void startActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ReserveActivity3.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Does nothing if no instance was built or the reference has been cleared.
     */
    public static void finishActivity() {
        if (mActivityRef != null && mActivityRef.get() != null) {
            mActivityRef.get().finish();
        }
    }

    /**
     * Resets the shared note and event type and removes the four SpTools keys that setDefaultData
     * writes.
     */
    public static void clearCacheData() {
        CurrentDoctorRemoteInfo.INSTANCE.setNote("");
        CurrentDoctorInfoHolder.INSTANCE.setEventType(AppointEventType.NORMAL);
        SpTools.remove("medicines");
        SpTools.remove("pregnancy");
        SpTools.remove("allergy");
        SpTools.remove("allergy_source");
    }

    /**
     * Copies only non-null, non-empty fields; bean itself must be non-null. Keys for null fields
     * keep their earlier values unless clearCacheData ran first.
     */
    public static void setDefaultData(AppointmentLastContentBean bean) {
        if (bean.getContent() != null && !bean.getContent().isEmpty())
            CurrentDoctorRemoteInfo.INSTANCE.setNote(bean.getContent());
        if (bean.getMedicines() != null && !bean.getMedicines().isEmpty())
            SpTools.saveProp("medicines", bean.getMedicines());
        if (bean.getAllergy_source() != null && !bean.getAllergy_source().isEmpty())
            SpTools.saveProp("allergy_source", bean.getAllergy_source());
        // Stored as 2 for true and 1 for false; a null flag leaves the key unchanged.
        if (bean.getAllergy() != null) {
            if (bean.getAllergy()) SpTools.saveProp("allergy", 2);
            else SpTools.saveProp("allergy", 1);
        }
        if (bean.getPregnancy() != null) {
            if (bean.getPregnancy()) SpTools.saveProp("pregnancy", 2);
            else SpTools.saveProp("pregnancy", 1);
        }
    }
}
