/*
 * Screen that records one urination entry in the diary: the time, the urine amount, optional seep
 * and drainage amounts, two 0–5 score rows, a yes/no row and a note, all sent to addSnmPee. build
 * fixes keepDate from the intent and calls initView, which seeds the three tag sets and marks the
 * matching tags as selected. clickTime changes keepDate in place, and save reads everything back.
 * After success, save posts an AddDiaryEvent on the default EventBus and closes the screen.
 */
package com.torvitor.gardaza.component.diary.snm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class AddDiarySnmPeeActivity extends BaseActivity {
    @BindView(R.id.time_view)
    CommonBarLayout timeView;
    @BindView(R.id.et_mg1)
    EditText etMg1;
    @BindView(R.id.et_mg2)
    EditText etMg2;
    @BindView(R.id.et_mg3)
    EditText etMg3;
    @BindView(R.id.et_note)
    EditText etNote;
    @BindView(R.id.tv_tagLabel1)
    TextView tvTagLabel1;
    @BindView(R.id.flowlayout_tag1)
    TagFlowLayout flowlayoutTag1;
    @BindView(R.id.tv_tagLabel2)
    TextView tvTagLabel2;
    @BindView(R.id.flowlayout_tag2)
    TagFlowLayout flowlayoutTag2;
    @BindView(R.id.tv_tagLabel3)
    TextView tvTagLabel3;
    @BindView(R.id.flowlayout_tag3)
    TagFlowLayout flowlayoutTag3;

    Date keepDate;
    TimePickerDialogHM timePickerDialog;
    TextView timeText;
    /**
     * Each set holds the selected positions of one tag row. initView seeds them to 0, 0 and 1 to
     * match the rows' initial selection, so save's iterator().next() has a value even if the user
     * never touches a row.
     */
    private Set<Integer> tagSet1 = new HashSet<>();
    private Set<Integer> tagSet2 = new HashSet<>();
    private Set<Integer> tagSet3 = new HashSet<>();
    /**
     * Used by both score rows. A position equals its score, so anxious_level and difficulty_level
     * send the position itself: choosing "3分" sends 3.
     */
    private List<String> mTagList1 = Arrays.asList("0分", "1分", "2分", "3分", "4分", "5分");
    /**
     * interrupt sends the text at the chosen position. Position 1 is the default.
     */
    private List<String> mTagList2 = Arrays.asList("是", "否");

    @Override
    protected int getLayoutId() {
        return R.layout.activity_diary_add_snm_pee;
    }

    TimePickerDialog.Builder mDialogBuilder;

    @Override
    protected void build() {
        keepDate = (Date)getIntent().getSerializableExtra("keepDate");
        // Keeps the caller's day but uses the current hour and minute. If the extra is missing,
        // keepDate is null and this line throws.
        keepDate.setHours(new Date().getHours());
        keepDate.setMinutes(new Date().getMinutes());
        DateUtils.setNearDate(keepDate);
        setTitle("排尿");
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
    }

    @Override
    public void onBackPressed() {
        // Only the urine amount decides whether to ask. If it is empty, the screen closes even
        // when other fields were changed.
        if (TextUtils.isEmpty(etMg1.getText().toString())) {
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
        // The urine amount is the only required field. The two other amounts fall back to 0 when
        // they are empty.
        if (TextUtils.isEmpty(etMg1.getText().toString())) {
            Toast.makeText(context, "尿量不能为空，请输入尿量", Toast.LENGTH_SHORT).show();
            return;
        }
        // Integer.parseInt throws on any amount that is not an integer or does not fit in an int.
        // Each iterator().next() needs a non-empty set, which is why initView seeds each set and
        // calls setSelectAsLeastOne(true) on each row.
        ParamMap params = newParam().addParam("user_id", userId)
                .addParam("time", keepDate)
                .addParam("event_date", keepDate)
                .addParam("amount", Integer.parseInt(etMg1.getText().toString()))
                .addParam("anxious_level", tagSet1.iterator().next())
                .addParam("seep_amount", TextUtils.isEmpty(etMg2.getText().toString()) ?
                        0 : Integer.parseInt(etMg2.getText().toString()))
                .addParam("difficulty_level", tagSet2.iterator().next())
                .addParam("drainage_amount", TextUtils.isEmpty(etMg3.getText().toString()) ?
                        0 : Integer.parseInt(etMg3.getText().toString()))
                .addParam("interrupt", mTagList2.get(tagSet3.iterator().next()))
                .addParam("note", etNote.getText().toString());
        // Only the success callback is handled. On failure the screen stays open with the input
        // intact.
        ant.run(apiService.addSnmPee(params), new Callback<Object>() {
            @Override
            public void onSuccess(Object o) {
                EventBus.getDefault().post(new AddDiaryEvent());
                finish();
            }
        });
    }

    private void initView() {
        timeView.setTextRight(DateFormatUtils.STANDED_DF_MMddEHHmm.format(keepDate));
        timeText = timeView.getTextViewRight();
        // The time text on the right is set to 18 dip on this screen.
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        Calendar c = Calendar.getInstance();
        c.setTime(keepDate);
        tagSet1.add(0);
        tagSet2.add(0);
        tagSet3.add(1);

        flowlayoutTag1.setAdapter(new StringTagAdapter(mTagList1, true));
        flowlayoutTag1.setSelectAsLeastOne(true);
        flowlayoutTag1.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                tagSet1 = selectPosSet;
            }
        });
        // Marks the tag at position 0 as selected so the row's display matches tagSet1's seeded
        // value. The other two rows do the same with their own seeds.
        flowlayoutTag1.getAdapter().setSelectedList(0);

        flowlayoutTag2.setAdapter(new StringTagAdapter(mTagList1, true));
        flowlayoutTag2.setSelectAsLeastOne(true);
        flowlayoutTag2.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                tagSet2 = selectPosSet;
            }
        });
        flowlayoutTag2.getAdapter().setSelectedList(0);

        flowlayoutTag3.setAdapter(new StringTagAdapter(mTagList2, true));
        flowlayoutTag3.setSelectAsLeastOne(true);
        flowlayoutTag3.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                tagSet3 = selectPosSet;
            }
        });
        flowlayoutTag3.getAdapter().setSelectedList(1);

        // Both optional amounts start at "0", so a save without edits sends 0 for them from the
        // text itself.
        etMg2.setText("0");
        etMg3.setText("0");
        etMg1.clearFocus();
        etMg2.clearFocus();
        etMg3.clearFocus();
        etNote.clearFocus();
    }

    @OnClick(R.id.time_view)
    public void clickTime() {
        if (timePickerDialog == null) {
            timePickerDialog = new TimePickerDialogHM(context, new TimePickerDialogHM.OnSelectListener() {
                @Override
                public void onSelect(String date, int daysFromTodayCount, int selectIntFormat) {
                    // For "14:05", the split gives hours 14 and minutes 5, and seconds are set to
                    // 0. Because d is keepDate itself, the day stays the same.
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
        // Presets the picker to keepDate's current time, so reopening it shows the last chosen
        // value.
        timePickerDialog.setTime(DateFormatUtils.STANDED_DF_TIME_WITHOTSS.format(keepDate));
    }

    /**
     * keepDate must not be null, since build reads it and changes it directly.
     */
    public static void startActivity(Context context, Date keepDate) {
        Intent intent = new Intent(context, AddDiarySnmPeeActivity.class);
        intent.putExtra("keepDate", keepDate);
        context.startActivity(intent);
    }
}
