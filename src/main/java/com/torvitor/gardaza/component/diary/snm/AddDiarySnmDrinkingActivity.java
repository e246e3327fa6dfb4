/*
 * Screen that records one drinking entry in the diary. The day comes from the launching intent,
 * and the user can change the hour and minute, type an amount, choose a drink type tag and add a
 * note. build sets up keepDate and the views, clickTime changes keepDate in place, and save reads
 * keepDate, etMg, tagSet and etNote and posts them to addSnmDrinking. After the server reports
 * success, save posts an AddDiaryEvent on the default EventBus and closes the screen. Pressing
 * back with a type selected and an amount entered asks whether to save first.
 */
package com.torvitor.gardaza.component.diary.snm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.jzxiang.pickerview.TimePickerDialog;
import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.diary.business.AddDiaryEvent;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.DateUtils;
import com.torvitor.gardaza.view.CommonBarLayout;
import com.torvitor.gardaza.view.dialog.TimePickerDialogHM;
import com.torvitor.gardaza.view.flowlayout.StringTagAdapter;
import com.torvitor.gardaza.view.flowlayout.TagFlowLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class AddDiarySnmDrinkingActivity extends BaseActivity {
    @BindView(R.id.time_view)
    CommonBarLayout timeView;
    @BindView(R.id.et_mg)
    EditText etMg;
    @BindView(R.id.flowlayout_tag)
    TagFlowLayout flowlayoutTag;
    @BindView(R.id.et_note)
    EditText etNote;

    Date keepDate;
    TimePickerDialogHM timePickerDialog;
    TextView timeText;
    /**
     * Tag positions in the flow layout index into this list, and save sends the text at the chosen
     * position as "type".
     */
    private List<String> mTagList = Arrays.asList("水", "饮料", "汤", "其它");
    /**
     * Holds the selected tag positions. build adds position 0, so if the tags are never touched,
     * save sends the first entry of mTagList.
     */
    private Set<Integer> tagSet = new HashSet<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_diary_add_snm_drinking;
    }

    TimePickerDialog.Builder mDialogBuilder;

    @Override
    protected void build() {
        // keepDate keeps the caller's day but takes the current hour and minute. If the extra is
        // missing, keepDate is null and the next line throws.
        keepDate = (Date)getIntent().getSerializableExtra("keepDate");
        keepDate.setHours(new Date().getHours());
        keepDate.setMinutes(new Date().getMinutes());
        DateUtils.setNearDate(keepDate);
        setTitle("饮水");
        setTitleRight("确定");
        setTitleRight(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        setTitleBack(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        initView();
        // This runs after initView has attached the select listener. The first selection replaces
        // this set with the layout's own set.
        tagSet.add(0);
    }

    private void initView() {
        timeView.setTextRight(DateFormatUtils.STANDED_DF_MMddEHHmm.format(keepDate));
        flowlayoutTag.setAdapter(new StringTagAdapter(mTagList, true));
        flowlayoutTag.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                // The set is replaced, not merged. If the user deselects every tag it is empty, so
                // save shows a toast and back closes the screen without asking.
                tagSet = selectPosSet;
            }
        });
        etMg.clearFocus();
        etNote.clearFocus();
    }

    @Override
    public void onBackPressed() {
        // With nothing worth saving the screen just closes. Otherwise the dialog offers to save,
        // which runs the same checks as the title button, or to discard and finish.
        if (tagSet.size() == 0 || TextUtils.isEmpty(etMg.getText().toString())) {
            finish();
        } else {
            AlertDialog dialog = AlertDialog.showDialog(context, "是否保存所填内容？");
            dialog.setOkLabel("是");
            dialog.setCancelBtnLabel("否");
            dialog.setOnOkShowCancelListener(new AlertDialog.OnOkListener() {
                @Override
                public boolean callback() {
                    save();
                    return false;
                }
            });
            dialog.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
    }

    private void save() {
        // Both a drink type and an amount are required. An empty field stops here before
        // Integer.parseInt can see it.
        if (tagSet.size() == 0 || TextUtils.isEmpty(etMg.getText().toString())) {
            Toast.makeText(context, "请完善饮水信息", Toast.LENGTH_SHORT).show();
            return;
        }
        // Integer.parseInt throws on text that is not an integer or does not fit in an int, for
        // example "99999999999". Only one type is sent: the first position the set's iterator
        // returns, so tagSet {2} sends mTagList.get(2).
        ParamMap params = newParam().addParam("user_id", userId)
                .addParam("time", keepDate)
                .addParam("amount", Integer.parseInt(etMg.getText().toString()))
                .addParam("type", mTagList.get(tagSet.iterator().next()))
                .addParam("event_date", keepDate)
                .addParam("note", etNote.getText().toString());
        // Only the success callback is handled here. On failure the screen stays open with the
        // input intact.
        ant.run(apiService.addSnmDrinking(params), new Callback<Object>() {
            @Override
            public void onSuccess(Object o) {
                EventBus.getDefault().post(new AddDiaryEvent());
                finish();
            }
        });
    }

    @OnClick(R.id.time_view)
    public void clickTime() {
        // The picker is built on the first tap and reused after that. Its listener writes into
        // whatever keepDate holds at the time.
        if (timePickerDialog == null) {
            timePickerDialog = new TimePickerDialogHM(context, new TimePickerDialogHM.OnSelectListener() {
                @Override
                public void onSelect(String date, int daysFromTodayCount, int selectIntFormat) {
                    // For "08:30", the split gives hours 8 and minutes 30, and seconds are set to
                    // 0. Because d is keepDate itself, the day stays the same and only the time of
                    // day changes.
                    String[] split = date.split(":");
                    Date d = new Date();
                    d = keepDate;
                    d.setHours(Integer.parseInt(split[0]));
                    d.setMinutes(Integer.parseInt(split[1]));
                    d.setSeconds(0);
                    keepDate = d;
                    timeView.setTextRight(DateFormatUtils.STANDED_DF_MMddEHHmm.format(keepDate));
                }
            });
        }
        timePickerDialog.show();
        // Presets the picker to keepDate's current time, so it opens on the last chosen value.
        timePickerDialog.setTime(DateFormatUtils.STANDED_DF_TIME_WITHOTSS.format(keepDate));
    }

    /**
     * keepDate must not be null, since build reads it and changes it directly.
     */
    public static void startActivity(Context context, Date keepDate) {
        Intent intent = new Intent(context, AddDiarySnmDrinkingActivity.class);
        intent.putExtra("keepDate", keepDate);
        context.startActivity(intent);
    }
}
