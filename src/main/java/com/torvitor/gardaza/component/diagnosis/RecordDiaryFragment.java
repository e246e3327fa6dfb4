/*
 * Shows diary entry points that match the current user's recorded diseases. build() reads the
 * patient detail from UserUtils and parses its patient_disease JSON into a list of names. All
 * three entries start hidden, and each disease group that matches shows its entry. When no group
 * matches, or the list holds one of several broad labels, all three entries are shown. Tapping an
 * entry opens DiagnosisDiaryRecordListActivity with type 1, 2 or 3.
 */
package com.torvitor.gardaza.component.diagnosis;

import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseFragment;
import com.torvitor.gardaza.component.diary.DiagnosisDiaryRecordListActivity;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.utils.JsonTools;

import java.util.ArrayList;
import java.util.List;

public class RecordDiaryFragment extends BaseFragment {

    PatientDetail detail;
    @BindView(R.id.diary_pakinson)
    RelativeLayout diaryPakinson;
    @BindView(R.id.diary_epilepsy)
    RelativeLayout diaryEpilepsy;
    @BindView(R.id.diary_urinary)
    RelativeLayout diaryUrinary;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_diagnosis_diary_record;
    }

    @Override
    protected void build() {
        detail = UserUtils.getUserDetail();
        showUserInfo(detail);
    }

    private void showUserInfo(PatientDetail detail) {
        // All entries start hidden so only matched ones become visible.
        UiUtils.hide(diaryPakinson);
        UiUtils.hide(diaryEpilepsy);
        UiUtils.hide(diaryUrinary);
        // Collects the names of matched diaries only so the check below can count matches; nothing
        // else reads its contents.
        List<String> list = new ArrayList<String>();
        list.clear();
        List<String> lists = JsonTools.fromJsonToList(detail.patient_disease, String.class);
        // An empty disease list shows every entry; the list.size() == 0 check below would also
        // cover this case.
        if(lists.isEmpty()){
            UiUtils.show(diaryUrinary);
            UiUtils.show(diaryEpilepsy);
            UiUtils.show(diaryPakinson);
        }
        if (lists.contains("帕金森") || lists.contains("帕金森综合征") || lists.contains("肌张力障碍") || lists.contains("特发性震颤")) {
            list.add("帕金森日记");
            UiUtils.show(diaryPakinson);
        }
        if (lists.contains("癫痫")) {
            list.add("癫痫日记");
            UiUtils.show(diaryEpilepsy);
        }
        if (lists.contains("难治性OAB")|| lists.contains("间质性膀胱炎") || lists.contains("神经源性膀胱") || lists.contains("膀胱过度活动症（OAB）") || lists.contains("顽固性便秘") || lists.contains("大便失禁") || lists.contains("尿潴留")|| lists.contains("排尿障碍")|| lists.contains("会阴痛")) {
            list.add("排尿日记");
            UiUtils.show(diaryUrinary);
        }
        // For example, ["癫痫","抑郁"] matches only the epilepsy diary, but "抑郁" still forces all
        // three entries to show.
        if (list.size() == 0 || lists.contains("其他") || lists.contains("抑郁")|| lists.contains("促醒")|| lists.contains("慢性顽固性疼痛")) {
            UiUtils.show(diaryUrinary);
            UiUtils.show(diaryEpilepsy);
            UiUtils.show(diaryPakinson);
        }
    }

    @OnClick(R.id.diary_pakinson)
    protected void clickPakinson() {
        // Type 1 opens the Parkinson diary list.
        DiagnosisDiaryRecordListActivity.Companion.startActivity(context, 1, false);
    }

    @OnClick(R.id.diary_urinary)
    protected void clickUrinary() {
        // Type 3 opens the urinary diary list.
        DiagnosisDiaryRecordListActivity.Companion.startActivity(context, 3, false);
    }

    @OnClick(R.id.diary_epilepsy)
    protected void clickEpilepsy() {
        // Type 2 opens the epilepsy diary list.
        DiagnosisDiaryRecordListActivity.Companion.startActivity(context, 2, false);
    }
}
