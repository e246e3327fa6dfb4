/*
 * Lets the user record one diary entry for the category chosen by the CATEGORY intent extra, then
 * posts it through apiService.addDiary. build reads the extras and wires the toolbar, and initView
 * then tailors labels and visibility per category; for "睡觉" and "起床" it also installs a radio
 * group that clears on a second tap. Rows come back from AddDrugFragment or AddSymptomFragment
 * through onFragmentResult, which appends a bean to list and a matching row to symptomGroup in the
 * same order. save validates and sends list, while back either closes at once or asks whether to
 * save, calling saveInfo without validation.
 */
package com.torvitor.gardaza.component.diary.dbs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportToolbarFragment;
import com.torvitor.gardaza.component.diary.business.DbsMidicineBean;
import com.torvitor.gardaza.component.diary.business.DbsSymptomBean;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.view.dialog.TimePickerDialogHM;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.torvitor.utils.JsonTools;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DbsDiaryGetupFragment extends BaseSupportToolbarFragment {

    /**
     * Request code shared by both child screens started in clickSymptom; onFragmentResult tells
     * their results apart by category, not by this code.
     */
    public static final int REQUEST_CODE = 1;

    @BindView(R.id.add_view)
    TextView addView;
    @BindView(R.id.symptom_time)
    ConstraintLayout symptomTime;
    @BindView(R.id.rb_have)
    RadioButton rbHave;
    @BindView(R.id.rb_no)
    RadioButton rbNo;
    @BindView(R.id.image1)
    ImageView image1;
    @BindView(R.id.rg_effective)
    RadioGroup rgEffective;
    @BindView(R.id.symptom_view)
    TextView symptomView;
    @BindView(R.id.time_view)
    TextView timeView;
    @BindView(R.id.description)
    TextView description;
    @BindView(R.id.text_view)
    TextView textView;
    @BindView(R.id.symptom_description)
    ConstraintLayout symptomDescription;
    @BindView(R.id.symptom_group)
    LinearLayout symptomGroup;
    @BindView(com.lihang.R.id.image)
    ImageView image;

    /**
     * The CATEGORY extra indexes this array, so it must be 0 to 4; every branch in this class
     * compares against these labels rather than against the index.
     */
    public static String[] categoryNames = new String[]{"起床", "吃饭", "症状", "服药", "睡觉"};

    /**
     * Diary date taken from the KEEP_DATE extra; it is forwarded to child screens and sent as
     * keep_date.
     */
    Date keepDate;

    private int category;
    /**
     * Entries in the order their rows were added to symptomGroup: DbsMidicineBean for "服药",
     * DbsSymptomBean otherwise. The delete handler in addSymptom relies on this order.
     */
    List<Object> list = new ArrayList<>();

    /**
     * Created on the first clickTime and reused afterwards.
     */
    TimePickerDialogHM timePickerDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dbs_diary_getup;
    }

    @Override
    protected void build() {
        // Read before setTitle and initView index categoryNames with it.
        category = context.getIntent().getIntExtra("CATEGORY", -1);
        keepDate = (Date) getActivity().getIntent().getSerializableExtra("KEEP_DATE");
        setTitle(categoryNames[category]);
        setTitleRight("确定");
        // The right toolbar action runs save; the back arrow goes through back, the same path as
        // the system back key.
        setTitleRight(v -> {
            save();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        initView();
        setTitleBack(v -> {
            back();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }


    public void initView() {
        symptomView.setText(categoryNames[category] + "时间");
        Calendar calendar = Calendar.getInstance();
        calendar.get(Calendar.HOUR_OF_DAY);
        calendar.get(Calendar.MINUTE);
        // The time label starts at the current time as HH:mm, for example 07:05.
        timeView.setText(DateFormatUtils.formatHHmm(calendar.getTime()));
        // Per-category layout: "服药" and "症状" hide the radio group, while "起床" and "睡觉" show it and
        // hide the row area until rb_have is checked (see CheckChange). "吃饭" only clears the hint
        // text.
        if (categoryNames[category].equals("服药")) {
            description.setText("服药情况");
            textView.setText("请记录您的服药时间，服用药品，本次服用的药量。例如：6:10 美多芭1片");
            UiUtils.hide(rgEffective);
            UiUtils.show(symptomGroup);
        } else {
            description.setText("症状描述");
            if (categoryNames[category].equals("症状")) {
                UiUtils.hide(rgEffective);
                textView.setText("请将症状变化的时间，症状的变化，变化的程度进行记录，例如：8:00 僵直 四肢 中度 减轻。");
            } else if (categoryNames[category].equals("吃饭")) {
                textView.setText("");
            } else {
                if (categoryNames[category].equals("睡觉")) {
                    UiUtils.hide(symptomDescription);
                    textView.setText("请将您睡觉时间，睡觉时或睡觉过程中的症状变化和变化程度进行记录。例如：22:00 僵直 四肢 重度 加重。");
                } else if (categoryNames[category].equals("起床")) {
                    UiUtils.hide(symptomDescription);
                    textView.setText("请将您醒来的时间，醒来时症状的变化，变化的程度进行记录。例如：6:00 僵直 四肢 重度 出现。");
                }
                UiUtils.show(rgEffective);
                // Any change of checked state drives CheckChange, which shows or hides the row
                // area.
                rgEffective.setOnCheckedChangeListener((group, checkedId) -> {
                    CheckChange();
                    SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
                });
                // Tapping the already checked button again clears the selection
                for (int i = 0; i < rgEffective.getChildCount(); i++) {
                    final int index = i;
                    rgEffective.getChildAt(i).setOnClickListener(v -> {
                        // The tag on rgEffective holds the index of the child last checked by a
                        // click, or null. Trace: tap child 0, it is checked and the tag is 0; tap
                        // child 0 again, it is cleared and the tag is null; tap child 1, it is
                        // checked and the tag is 1.
                        Integer integer = (Integer) rgEffective.getTag();
                        if (integer == null) {
                            rgEffective.clearCheck();
                            rgEffective.check(v.getId());
                            rgEffective.setTag(index);
                        } else if (integer == index) {
                            rgEffective.clearCheck();
                            rgEffective.setTag(null);
                        } else {
                            rgEffective.check(v.getId());
                            rgEffective.setTag(index);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    });
                }
            }
        }
    }

    /**
     * Shows symptomDescription and symptomGroup only while rb_have is checked; rb_no or a cleared
     * group (id -1) hides both, but entries already in list stay.
     */
    public void CheckChange() {

        if (rgEffective.getCheckedRadioButtonId() == R.id.rb_have) {
            UiUtils.show(symptomDescription);
            UiUtils.show(symptomGroup);
        } else {
            UiUtils.hide(symptomDescription);
            UiUtils.hide(symptomGroup);
        }

    }

    @OnClick(R.id.time_view)
    public void clickTime() {
        // The dialog is built once; its listener writes the picked value back into timeView.
        if (timePickerDialog == null) {
            timePickerDialog = new TimePickerDialogHM(context, new TimePickerDialogHM.OnSelectListener() {
                @Override
                public void onSelect(String value, int position, int position2) {
                    timeView.setText(value);
                }
            });
        }
        timePickerDialog.show();
        // Preset after show so the picker opens on the time currently displayed.
        timePickerDialog.setTime(timeView.getText().toString());
    }

    @OnClick({R.id.symptom_description})
    public void clickSymptom() {
        // Caps entries at 10 before a child screen opens; earlier rows count until they are
        // deleted.
        if (list.size() >= 10) {
            showAlert("最多只能添加10条记录");
            return;
        }
        // Category, date and the displayed time are handed to the child screen through
        // setLocalData before it starts.
        setLocalData("category", category);
        setLocalData("keepDate", keepDate);
        setLocalData("eventTime", timeView.getText().toString());
        if (categoryNames[category].equals("服药")) {
            startForResult(new AddDrugFragment(), REQUEST_CODE);
        } else {
            startForResult(new AddSymptomFragment(), REQUEST_CODE);

        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Only RESULT_OK results add a row; cancelled screens leave the list unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE:
                // Medicine results arrive as separate name ("event") and dose ("event1") strings,
                // while other categories return a whole DbsSymptomBean under "event". In both
                // cases "result" is the display text for the row.
                if (categoryNames[category].equals("服药")) {
                    DbsMidicineBean symptomText = new DbsMidicineBean();
                    String msg = data.getString("result");
                    String name = data.getString("event");
                    String dose = data.getString("event1");
                    symptomText.setName(name);
                    symptomText.setDose(dose);
                    list.add(symptomText);
                    addSymptom(msg);

                } else {
                    DbsSymptomBean symptomText = new DbsSymptomBean();
                    String msg = data.getString("result");
                    symptomText = (DbsSymptomBean) data.getSerializable("event");
                    list.add(symptomText);
                    addSymptom(msg);
                }
                break;
        }
    }

    public void addSymptom(String content) {
        // Inflated without attaching so the delete handler can capture the view before it is added
        // at the end.
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_dbs_diary, symptomGroup, false);
        ViewHolder holder = new ViewHolder(contentView);
        holder.setText(R.id.text_view, content);
        holder.get(R.id.delete_btn).setOnClickListener(v -> {
            AlertDialog.showDialog(context, "确定删除吗？", new AlertDialog.OnOkListener() {
                @Override
                public boolean callback() {
                    // The index is read before removal so the same position is removed from list;
                    // this holds because rows and list entries are appended together.
                    int index = symptomGroup.indexOfChild(contentView);
                    symptomGroup.removeView(contentView);
                    list.remove(index);
                    return true;
                }
            });
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        symptomGroup.addView(contentView);
    }

    public void save() {
        // Validation order: "睡觉" and "起床" first need a radio choice, and with rb_have they need at
        // least one entry.
        if (categoryNames[category].equals("睡觉") || categoryNames[category].equals("起床")) {
            int id = rgEffective.getCheckedRadioButtonId();
            if (id == -1) {
                showToast("请选择症状");
                return;
            }
            if (id == R.id.rb_have) {
                if (list.isEmpty()) {
                    showToast("请您添加症状描述");
                    return;
                }
            }
        }
        // Copy, so placeholder entries added below never enter list.
        List<Object> info = new ArrayList<>(list);
        // With no entries, "症状" and "服药" are rejected, while "起床" and "睡觉" send a single
        // placeholder entry ("无", "消失"); any other category keeps info empty.
        if (list.isEmpty()) {
            if (categoryNames[category].equals("症状")) {
                showToast("请您添加症状描述");
                return;
            } else if (categoryNames[category].equals("服药")) {
                showToast("请您添加服药情况");
                return;
            } else if (categoryNames[category].equals("起床")) {
                DbsSymptomBean symptomText = new DbsSymptomBean();
                symptomText.setSymptom("无");
                symptomText.setChange("消失");
                info.add(symptomText);
            } else if (categoryNames[category].equals("睡觉")) {
                DbsSymptomBean symptomText = new DbsSymptomBean();
                symptomText.setSymptom("无");
                symptomText.setChange("消失");
                info.add(symptomText);
            }
        }
        ParamMap params = newParam();
        params.addParam("user_id", userId);

        // Category codes sent to the server: "起床" 1, "症状" 3, "服药" 4, "睡觉" 6; no branch matches
        // "吃饭", so it adds no category.
        if (categoryNames[category].equals("起床")) {
            params.addParam("category", 1);
        } else if (categoryNames[category].equals("症状")) {
            params.addParam("category", 3);
        } else if (categoryNames[category].equals("服药")) {
            params.addParam("category", 4);
        } else if (categoryNames[category].equals("睡觉")) {
            params.addParam("category", 6);
        }
        params.addParam("category_name", categoryNames[category]);
        params.addParam("keep_date", keepDate);
        params.addParam("event_time", timeView.getText().toString());
        params.addParam("event_description", "");
        // rb_no overrides the collected entries. For example, "起床" with two rows and then rb_no
        // sends one placeholder entry, not the two rows.
        if (rgEffective.getCheckedRadioButtonId() == R.id.rb_no) {
            List<Object> list1 = new ArrayList<>();
            DbsSymptomBean symptomText = new DbsSymptomBean();
            symptomText.setSymptom("无");
            symptomText.setChange("消失");
            list1.add(symptomText);
            params.addParam("event_info", JsonTools.toJson(list1));
        } else {
            params.addParam("event_info", JsonTools.toJson(info));
        }
        // The screen is closed only from onSuccess.
        ant.run(apiService.addDiary(params), new Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                pop();
                finishActivity();
            }
        });
    }

    public void back() {

        // Closes without asking when there is nothing to save: an empty list for "服药" or "症状", or,
        // for other categories, no radio choice or rb_have with no entries.
        if (categoryNames[category].equals("服药")) {
            if (list.isEmpty()) {
                getActivity().finish();
                return;
            }
        } else if (categoryNames[category].equals("症状")) {
            if (list.isEmpty()) {
                getActivity().finish();
                return;
            }
        } else {
            if (rgEffective.getCheckedRadioButtonId() == -1 || (rgEffective.getCheckedRadioButtonId() == R.id.rb_have && list.isEmpty())) {
                getActivity().finish();
                return;
            }
        }
        // Otherwise asks: "是" posts through saveInfo, and "否" discards by popping and finishing.
        AlertDialog dialog = AlertDialog.showDialog(context, "是否保存所填内容？", true, new AlertDialog.OnMoreListener() {
            @Override
            public void callback() {
                saveInfo();
            }
        });
        dialog.setOnCancelListener(v -> {
            pop();
            finishActivity();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        dialog.setOkLabel("是");
        dialog.setCancelBtnLabel("否");


    }

    /**
     * Posts list as it is and skips save's checks, placeholders and rb_no override. For example,
     * "起床" with rb_no and no rows sends an empty event_info array.
     */
    private void saveInfo() {
        ParamMap params = newParam();
        params.addParam("user_id", userId);
        if (categoryNames[category].equals("起床")) {
            params.addParam("category", 1);
        } else if (categoryNames[category].equals("症状")) {
            params.addParam("category", 3);
        } else if (categoryNames[category].equals("服药")) {
            params.addParam("category", 4);
        } else if (categoryNames[category].equals("睡觉")) {
            params.addParam("category", 6);
        }
        params.addParam("category_name", categoryNames[category]);
        params.addParam("keep_date", keepDate);
        params.addParam("event_time", timeView.getText().toString());
        params.addParam("event_info", JsonTools.toJson(list));
        params.addParam("event_description", "");
        ant.run(apiService.addDiary(params), new Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                pop();
                finishActivity();
            }
        });
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returning true consumes the key so that back alone decides whether to close.
        back();
        return true;
    }

    private void initSave() {
        AlertDialog.showDialog(context, "请您添加症状描述");
    }

    private void initBack() {
        AlertDialog.showDialog(context, "请您添加服药情况");
    }

}
