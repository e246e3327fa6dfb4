/*
 * Shows the cached patient's sex, birthday, height and weight as read-only rows. A title-bar
 * action opens DiaryBaseInfoEditActivity. The data is reloaded from UserUtils in every onResume,
 * so returning from the edit screen shows the values saved there.
 */
package com.torvitor.gardaza.component.diary.vns;

import butterknife.BindView;

import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.CommonBarLayout;

public class DiaryBaseInfoActivity extends BaseActivity {
    @BindView(R.id.info_sex)
    CommonBarLayout infoSex;
    @BindView(R.id.info_birthday)
    CommonBarLayout infoBirthday;
    @BindView(R.id.info_height)
    CommonBarLayout infoHeight;
    @BindView(R.id.info_weight)
    CommonBarLayout infoWeight;
    PatientDetail patientDetail;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_diary_baseinfo;
    }

    @Override
    protected void build() {
        setTitle("基本信息");
        setTitleRight("编辑");
        setTitleRight(v -> {
            ComponentUtils.openActivity(context, DiaryBaseInfoEditActivity.class);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading here rather than in build refreshes the rows each time the screen returns to the
        // front.
        patientDetail = UserUtils.getUserDetail();
        initView();
    }

    private void initView() {
        infoSex.setTextRight(patientDetail.patient_sex);
        // A null birthday leaves the row's current text unchanged instead of formatting a missing
        // date.
        if (patientDetail.patient_birthday != null) {
            infoBirthday.setTextRight(DateFormatUtils.formatDate(patientDetail.patient_birthday));
        }
        // Null or non-positive values count as unset and pass null; otherwise the unit is
        // appended, so 170 becomes "170cm" and 0 becomes null.
        infoHeight.setTextRight(patientDetail.patient_height != null && patientDetail.patient_height > 0 ? patientDetail.patient_height + "cm" : null);
        infoWeight.setTextRight(patientDetail.patient_weight != null && patientDetail.patient_weight > 0 ? patientDetail.patient_weight + "kg" : null);
    }
}
