/*
 * Shows a screen for entering one diary event of a chosen kind, with a time and up to 100
 * characters of text, and posts it to the server. build reads the kind index and the diary date
 * from the host activity's intent, then sets the title and toolbar buttons. initView labels the
 * time row and fills it with the current time. Tapping the time row opens a picker that writes
 * back into that row, and the save path reads that row's text and the edit box. Both the toolbar
 * confirm button and a confirmed back prompt post the entry through apiService.addDiary, then pop
 * the fragment and finish the activity on success.
 */
package com.torvitor.gardaza.component.diary.dbs;

import android.text.InputFilter;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportToolbarFragment;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.view.CommonBarLayout;
import com.torvitor.gardaza.view.dialog.TimePickerDialogHM;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.Calendar;
import java.util.Date;

public class DbsDiaryFoodFragment extends BaseSupportToolbarFragment {
    /**
     * Maximum number of characters the edit box accepts, applied as a length filter in build.
     */
    public static final int CONTENT_LENGTH = 100;
    /**
     * Indexed by the intent's CATEGORY extra; the chosen entry becomes the title, the prefix of
     * the time row label and the category_name sent on save.
     */
    public static String[] categoryNames = new String[]{"起床", "吃饭", "症状", "服药", "睡觉"};
    @BindView(R.id.time_view)
    CommonBarLayout timeView;
    /**
     * Right-hand text of the time row; its text is the event_time sent on save and the starting
     * value for the picker.
     */
    TextView timeText;
    @BindView(R.id.delete_btn)
    TextView deleteBtn;
    @BindView(R.id.edit_btn)
    EditText editBtn;

    private int category;
    Date keepDate;
    /**
     * Created on the first tap of the time row and reused afterwards.
     */
    TimePickerDialogHM timePickerDialog;

    @Override
    protected void build() {
        editBtn.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CONTENT_LENGTH)});
        // -1 is the default when the extra is absent; the value is used directly as an index into
        // categoryNames.
        category = context.getIntent().getIntExtra("CATEGORY", -1);
        // Passed unchanged as keep_date in the request.
        keepDate = (Date) getActivity().getIntent().getSerializableExtra("KEEP_DATE");
        setTitle(categoryNames[category]);
        setTitleRight("确定");
        setTitleRight(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        setTitleBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        initView();
    }

    public void initView() {
        timeView.setLabel(categoryNames[category] + "时间");
        // Cached so save and clickTime can read the time the row currently shows.
        timeText = timeView.getTextViewRight();
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // The row shows the current time until the user picks another.
        timeView.setTextRight(DateFormatUtils.formatHHmm(calendar.getTime()));
    }

    @OnClick(R.id.time_view)
    public void clickTime() {
        if (timePickerDialog == null) {
            // The listener writes the picked label into the time row, which is the text save later
            // reads.
            timePickerDialog = new TimePickerDialogHM(context, new TimePickerDialogHM.OnSelectListener() {
                @Override
                public void onSelect(String timeLabel, int hour, int minutes) {
                    timeView.setTextRight(timeLabel);
                }
            });
        }
        timePickerDialog.show();
        // The picker is preset from the row's current text after show, so reopening it starts from
        // the last picked time.
        timePickerDialog.setTime(timeText.getText().toString());
    }

    @OnClick(R.id.delete_btn)
    public void clickDelete() {
        editBtn.setText(null);
    }

    public void save() {
        ParamMap paramMap = newParam();
        // The category field is always 2 here, while category_name carries the chosen kind;
        // event_description is always sent empty.
        paramMap.addParam("user_id", userId)
                .addParam("category", 2)
                .addParam("category_name", categoryNames[category])
                .addParam("keep_date", keepDate)
                .addParam("event_time", timeText.getText().toString())
                .addParam("event_info", editBtn.getText().toString())
                .addParam("event_description", "");

        // Only success is handled here; on success the fragment is popped and the host activity
        // finished, so the screen closes after saving.
        ant.run(apiService.addDiary(paramMap), new Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                pop();
                finishActivity();
            }
        });
    }

    public void back() {
        // The OK callback sends the same request that save builds and closes the screen on
        // success.
        AlertDialog dialog = AlertDialog.showDialog(context, "是否保存所填内容？", new AlertDialog.OnOkListener() {
            @Override
            public boolean callback() {
                ParamMap paramMap = newParam();
                paramMap.addParam("user_id", userId)
                        .addParam("category", 2)
                        .addParam("category_name", categoryNames[category])
                        .addParam("keep_date", keepDate)
                        .addParam("event_time", timeText.getText().toString())
                        .addParam("event_info", editBtn.getText().toString())
                        .addParam("event_description", "");

                ant.run(apiService.addDiary(paramMap), new Callback<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        pop();
                        finishActivity();
                    }
                });
                return true;
            }
        });
        // Cancel closes the screen without sending anything.
        dialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
                finishActivity();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.setCancelBtnLabel("否");
        dialog.setOkLabel("是");
    }

    @Override
    public boolean onBackPressedSupport() {
        // A back press always goes through the save prompt and is reported as handled, so the
        // default back action never runs directly.
        back();
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dbs_add_food;
    }

}
