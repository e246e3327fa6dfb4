/*
 * Shows the disease-diary entry page: each time it resumes, it reads the stored patient detail and
 * shows only the diary cards that match the patient's disease list. The three diary cards open the
 * diary list activity with type 1, 2 or 3. The evaluation card first asks the server whether this
 * patient has saved base info. Based on the answer and a local flag, it then opens the evaluation
 * record list, a web form, or the consent screen. The title's right-hand action opens
 * DiagnosisRecordActivity.
 */
package com.torvitor.gardaza.component.diagnosis;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.base_common.base.Environment;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportFragment;
import com.torvitor.gardaza.component.common.WebActivity;
import com.torvitor.gardaza.component.diary.DiagnosisDiaryRecordListActivity;
import com.torvitor.gardaza.component.evaluation.Business.BaseInfoBean;
import com.torvitor.gardaza.component.evaluation.EvaluateConsentActivity;
import com.torvitor.gardaza.component.evaluation.EvaluateRecordActivity;
import com.torvitor.gardaza.component.person.patient.PatientSetSymptomActivity;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.utils.JsonTools;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class DiagnosisDiarySupportFragment extends BaseSupportFragment {

    /**
     * Refreshed on each onResume from UserUtils and passed to showUserInfo.
     */
    PatientDetail detail;
    @BindView(R.id.cl_diary)
    ConstraintLayout clDiary;
    @BindView(R.id.cl_diary_snm)
    ConstraintLayout clDiarySnm;
    @BindView(R.id.cl_diary_vns)
    ConstraintLayout clDiaryVns;
    @BindView(R.id.cl_Ai_evaluation)
    ConstraintLayout cl_Ai_evaluation;

    @Override
    protected void build() {
        setTitle("疾病日记");
        // The right-hand title action opens the record screen with "form_diagnosis_to_record" set
        // to false, and only when the user is logged in.
        setTitleTextRight(v -> {
            Intent intent = new Intent(context, DiagnosisRecordActivity.class);
            intent.putExtra("form_diagnosis_to_record", false);
            ComponentUtils.openActivityOnLogin(context, intent);
            // Reports the click to the analytics helper after the screen has been opened.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so changes to the disease list made on another screen show up
        // when the user returns here.
        detail = UserUtils.getUserDetail();
        showUserInfo(detail);
    }

    public void showUserInfo(PatientDetail detail) {
        // All four cards are hidden first; the rules below only ever show cards, so each call
        // starts from a blank state.
        UiUtils.hide(clDiary);
        UiUtils.hide(clDiarySnm);
        UiUtils.hide(clDiaryVns);
        UiUtils.hide(cl_Ai_evaluation);
        List<String> tips = new ArrayList<>();
        // patient_disease holds a JSON array of disease name strings, and the checks below match
        // against them exactly.
        List<String> diseases = JsonTools.fromJsonToList(detail.patient_disease, String.class);
        //如果没有选择，则返回所有日记
        if (diseases.isEmpty()) {
            UiUtils.show(clDiary);
            UiUtils.show(clDiarySnm);
            UiUtils.show(clDiaryVns);
            UiUtils.show(cl_Ai_evaluation);
        }

        // Any name in the Parkinson group shows the main diary card and the AI evaluation card.
        if (diseases.contains("帕金森") || diseases.contains("帕金森综合征") || diseases.contains("肌张力障碍") || diseases.contains("特发性震颤")) {
            tips.add("帕金森日记");
            UiUtils.show(clDiary);
            UiUtils.show(cl_Ai_evaluation);
        }

        // Epilepsy shows only the card whose click opens diary type 2.
        if (diseases.contains("癫痫")) {
            tips.add("癫痫日记");
            UiUtils.show(clDiaryVns);
        }

        // Any bladder or bowel condition in this list shows the card whose click opens diary type
        // 3.
        if (diseases.contains("难治性OAB") || diseases.contains("间质性膀胱炎") || diseases.contains("神经源性膀胱") || diseases.contains("膀胱过度活动症（OAB）") || diseases.contains("顽固性便秘") || diseases.contains("大便失禁") || diseases.contains("尿潴留") || diseases.contains("排尿障碍") || diseases.contains("会阴痛")) {
            tips.add("排尿日记");
            UiUtils.show(clDiarySnm);
        }

        // This is the fallback that shows everything. For example, ["癫痫"] adds one tip and shows
        // only the epilepsy card, while ["帕金森", "抑郁"] matches both the first group and this line,
        // so all four cards show. An empty list leaves tips empty and shows all four again. tips
        // is only checked for its size here.
        if (tips.size() == 0 || diseases.contains("其他") || diseases.contains("抑郁") || diseases.contains("促醒") || diseases.contains("慢性顽固性疼痛")) {
            UiUtils.show(clDiary);
            UiUtils.show(clDiarySnm);
            UiUtils.show(clDiaryVns);
            UiUtils.show(cl_Ai_evaluation);
        }

    }

    @OnClick(R.id.cl_diary)
    protected void clickDiary() {
        // The number passed tells the list activity which diary to show: 1 for this card, 2 for
        // VNS, 3 for SNM.
        DiagnosisDiaryRecordListActivity.Companion.startActivity(context, 1, true);
    }

    @OnClick(R.id.cl_diary_vns)
    protected void clickDiaryVns() {
        DiagnosisDiaryRecordListActivity.Companion.startActivity(context, 2, true);
    }

    @OnClick(R.id.cl_diary_snm)
    protected void clickDiarySnm() {
        DiagnosisDiaryRecordListActivity.Companion.startActivity(context, 3, true);
    }

    @OnClick(R.id.cl_Ai_evaluation)
    protected void clickEvaluate() {
        // The request sends the current userId as patient_id, and only the success path is handled
        // below.
        ant.run(apiService.haveSaveBaseInfo(new ParamMap()
                        .addParam("patient_id", userId)),
                new Callback<BaseInfoBean>() {
                    @Override
                    public void onSuccess(BaseInfoBean body) {
                        // True means the patient has already answered the AI questionnaire, so the
                        // record list opens directly.
                        Boolean aiPatient = body.getAi_patient_question();
                        if (aiPatient) {
                            ComponentUtils.openActivity(context, EvaluateRecordActivity.class);
                        } else {
                            // The flag defaults to false, so the first time through the user is
                            // sent to the consent screen instead of the web form.
                            boolean introduced = SpTools.getBoolean(" KEY_EVALUATE_INTRODUCE", false);
                            if (introduced) {
                                String base = "https://static-res.example/html/app_questionnare/parkinson_ai_patient_base_info/";
                                // The environment is matched by identity against the singleton
                                // instances; anything that is neither dev nor test falls through
                                // to "prod".
                                Environment environmentFlag = RemoteSettingUtils.getEnvironment();
                                String env;
                                if (environmentFlag== Environment.DevEnvironment.INSTANCE) {
                                    env = "dev";
                                } else if(environmentFlag== Environment.TestEnvironment.INSTANCE){
                                    env = "test";
                                }else {
                                    env = "prod";
                                }
                                // For example, in the test environment with userId 42, the address
                                // ends in "test/index.html?patient_id=42".
                                base = base + env+"/index.html?patient_id="+userId;
                                WebActivity.Companion.start(context, base, "基本信息采集");
                            } else {
                                ComponentUtils.openActivity(context, EvaluateConsentActivity.class);
                            }
                        }
                    }
                });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_diagnosis_diary;
    }

    /**
     * A clickable text span that opens the symptom-setting screen after login and reports the
     * click to analytics.
     */
    private class TextClick extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            ComponentUtils.openActivityOnLogin(context, PatientSetSymptomActivity.class);
            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The parent call applies the normal link colour and underline, and the line after it
            // turns the underline back off.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }

    }
}
