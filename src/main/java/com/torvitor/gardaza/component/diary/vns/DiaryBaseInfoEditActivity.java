/*
 * Lets the user edit the cached patient's sex, birthday, height and weight. build fills the fields
 * from the detail captured when the activity is created. Sex and birthday are picked through
 * dialogs, while height and weight are typed. Saving sends all four values with the patient id to
 * setPatientDetail. The success callback then writes them into the cached detail, posts an
 * EditInfoEvent and opens DiaryBaseInfoActivity.
 */
package com.torvitor.gardaza.component.diary.vns;

import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.diary.business.EditInfoEvent;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.UserUtils;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class DiaryBaseInfoEditActivity extends BaseActivity {
    @BindView(R.id.et_sex)
    EditText etSex;
    @BindView(R.id.et_date)
    EditText etDate;
    @BindView(R.id.et_height)
    EditText etHeight;
    @BindView(R.id.et_weight)
    EditText etWeight;
    /**
     * Read once at construction; the sex dialog preselects from this copy, not from the current
     * text of etSex.
     */
    PatientDetail patientDetail = UserUtils.getUserDetail();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_diary_baseinfoedit;
    }

    @Override
    protected void build() {
        setTitle("基本信息编辑");

        setTitleBack(R.mipmap.icon_cancel);
        setTitleRight("保存");
        setTitleRight(v -> submitInfo());

        etSex.setText(patientDetail.patient_sex);
        etDate.setText(DateFormatUtils.formatDate(patientDetail.patient_birthday));
        // Null or non-positive numbers show as an empty field, so a stored 0 appears blank and is
        // sent back as 0 on save.
        if (patientDetail.patient_height != null) {
            etHeight.setText(patientDetail.patient_height > 0 ? String.valueOf(patientDetail.patient_height) : null);
        } else etHeight.setText(null);
        if (patientDetail.patient_weight != null) {
            etWeight.setText(patientDetail.patient_weight > 0 ? String.valueOf(patientDetail.patient_weight) : null);
        } else etWeight.setText(null);
        etHeight.clearFocus();
        etWeight.clearFocus();
    }

    private void submitInfo() {
        final String sex = etSex.getText().toString();
        final Date birthday = DateFormatUtils.parseDate(etDate.getText().toString());
        // Empty text becomes 0, mirroring how build shows 0 as blank. Any other text goes through
        // Integer.parseInt, which throws NumberFormatException if it is not a whole number.
        final int height = TextUtils.isEmpty(etHeight.getText().toString()) ? 0 : Integer.parseInt(etHeight.getText().toString());
        final int weight = TextUtils.isEmpty(etWeight.getText().toString()) ? 0 : Integer.parseInt(etWeight.getText().toString());

        ParamMap paramMap = newParam()
                .addParam("patient_id", userId)
                .addParam("patient_sex", sex)
                .addParam("patient_birthday", birthday)
                .addParam("patient_height", height)
                .addParam("patient_weight", weight);

        ant.run(apiService.setPatientDetail(paramMap), new Callback<Object>() {
            @Override
            public void onSuccess(Object res) {
                // The cache changes only inside this callback, and the update works on the object
                // UserUtils returns now rather than on the patientDetail field.
                PatientDetail userDetail = UserUtils.getUserDetail();
                userDetail.patient_sex = sex;
                userDetail.patient_birthday = birthday;
                userDetail.patient_height = height;
                userDetail.patient_weight = weight;
                UserUtils.putUserDetail(userDetail);
                // Subscribers to EditInfoEvent learn that the base info changed. The read-only
                // screen is then opened, and it reloads the cache in onResume.
                EventBus.getDefault().post(new EditInfoEvent());
                ComponentUtils.openActivity(context, DiaryBaseInfoActivity.class);
            }
        });
    }

    @OnClick(R.id.et_sex)
    protected void clickSex() {
        final String[] items = {"男", "女", "未知", "保密"};
        // -1 means no item is preselected
        final int[] itemSelected = new int[]{-1};
        if (!TextUtils.isEmpty(patientDetail.patient_sex)) {
            // Matches the stored sex against the four labels; an unmatched value leaves the index
            // at -1. For example, a stored "女" gives index 1.
            for (int i = 0; i < 4; i++)
                if (items[i].equals(patientDetail.patient_sex)) {
                    itemSelected[0] = i;
                    break;
                }
        } else itemSelected[0] = -1;
        new AlertDialog.Builder(context, R.style.alertSelf)
                .setTitle("性别")
                .setSingleChoiceItems(items, itemSelected[0], (dialog, which) -> {
                    itemSelected[0] = which;
                })
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    // If nothing was chosen, the field is left as it was.
                    if (itemSelected[0] < 0) return;
                    etSex.setText(items[itemSelected[0]]);
                    dialog.dismiss();
                })
                .show();
    }

    @OnClick(R.id.et_date)
    protected void clickDate() {
        Calendar curCalendar = Calendar.getInstance();
        // The picker starts at today's date, not the stored birthday. Calendar.set takes the same
        // zero-based month that the picker reports.
        new DatePickerDialog(context, 0, (view, year, monthOfYear, dayOfMonth) -> {
            curCalendar.set(year, monthOfYear, dayOfMonth);
            etDate.setText(DateFormatUtils.formatDate(curCalendar.getTime()));
        }, curCalendar.get(Calendar.YEAR), curCalendar.get(Calendar.MONTH), curCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
