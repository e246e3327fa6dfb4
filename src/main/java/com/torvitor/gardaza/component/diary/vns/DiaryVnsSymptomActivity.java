/*
 * Records one VNS seizure diary entry: the user picks a time, symptom tags, a scope, response and
 * fall answers, durations, cluster counts and a note, and save() sends them as one request.
 * build() reads the date passed by startActivity, sets up the title bar and views, then loads the
 * tag list from the server. Adding or deleting a private tag reloads that list and keeps earlier
 * selections by matching label text. Choices from the option rows live in attackRange, notResponse
 * and fall, where 0 or an empty string means nothing was picked. A successful save posts an
 * AddDiaryEvent on EventBus and closes the screen.
 */
package com.torvitor.gardaza.component.diary.vns;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.diagnosis.business.VnsEffectLabelBean;
import com.torvitor.gardaza.component.diary.business.AddDiaryEvent;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils;
import com.torvitor.gardaza.utils.DateUtils;
import com.torvitor.gardaza.view.CommonBarLayout;
import com.torvitor.gardaza.view.dialog.TimePickerDialogHM;
import com.torvitor.gardaza.view.flowlayout.LimitInputCountTagFlowLayout;
import com.torvitor.gardaza.view.flowlayout.TagFlowLayout;
import com.torvitor.gardaza.view.flowlayout.VnsEffectLabelTagAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;

//VNS发作信息
public class DiaryVnsSymptomActivity extends BaseActivity {

    /**
     * Day of the entry, taken from the intent; build() overwrites its hour and minute with the
     * current clock before it is shown, and save() later sends it as event_date.
     */
    Date keepDate;

    @BindView(R.id.flowlayout_tag1)
    LimitInputCountTagFlowLayout flowlayoutTag1;

    @BindView(R.id.et_duration_time_m)
    EditText durationTimeMEditView;

    @BindView(R.id.et_duration_time_s)
    EditText durationTimeSEditView;

    @BindView(R.id.renew_time_m)
    EditText renewTimeMEditView;

    @BindView(R.id.renew_time_s)
    EditText renewTimeSEditView;

    @BindView(R.id.ll_attact_scope_1)
    LinearLayout scopeBtn1;

    @BindView(R.id.ll_attact_scope_2)
    LinearLayout scopeBtn2;

    @BindView(R.id.ll_attact_scope_3)
    LinearLayout scopeBtn3;

    @BindView(R.id.iv_attact_scope_1)
    ImageView attactScopeImageView1;

    @BindView(R.id.iv_attact_scope_2)
    ImageView attactScopeImageView2;

    @BindView(R.id.iv_attact_scope_3)
    ImageView attactScopeImageView3;

    @BindView(R.id.tv_attact_scope_1)
    TextView attactScopeTextView1;

    @BindView(R.id.tv_attact_scope_2)
    TextView attactScopeTextView2;

    @BindView(R.id.tv_attact_scope_3)
    TextView attactScopeTextView3;

    @BindView(R.id.et_input)
    EditText noteInputEditText;

    @BindView(R.id.tv_input_limt)
    TextView noteInputLimitTextView;

    /**
     * Used only as the denominator of the note counter, e.g. 12 typed characters display as
     * 12/500.
     */
    int maxLimitCount = 500;

    @BindView(R.id.iv_btn_1)
    ImageView btn1ImageView;

    @BindView(R.id.tv_btn_1)
    TextView btn1TextView;

    @BindView(R.id.iv_btn_2)
    ImageView btn2ImageView;

    @BindView(R.id.tv_btn_2)
    TextView btn2TextView;

    @BindView(R.id.iv_btn_3)
    ImageView btn3ImageView;

    @BindView(R.id.tv_btn_3)
    TextView btn3TextView;

    @BindView(R.id.iv_btn_4)
    ImageView btn4ImageView;

    @BindView(R.id.tv_btn_4)
    TextView btn4TextView;

    @BindView(R.id.ll_chuan)
    LinearLayout chuanLayout;

    @BindView(R.id.et_chuan_coun)
    EditText chuanCountEditView;

    @BindView(R.id.et_count_per_chuan)
    EditText countPerChuanEditView;

    /**
     * Tags currently held by the flow layout's adapter; onDetectTag indexes into it by position,
     * so it is refreshed together with the adapter in requestVnsEffectLabel.
     */
    private List<VnsEffectLabelBean> mTagList = new ArrayList<>();

    private List<String> mTagList1 = Arrays.asList("失张力","自动症", "肌阵挛", "癫痫性痉挛", "过度运动", "强直", "局灶性发作未继发全面性发作", "局灶性发作继发性发作", "不详");

    @BindView(R.id.ll_btn_1)
    LinearLayout btn1;

    @BindView(R.id.ll_btn_2)
    LinearLayout btn2;

    @BindView(R.id.ll_btn_3)
    LinearLayout btn3;

    @BindView(R.id.ll_btn_4)
    LinearLayout btn4;

    @BindView(R.id.time)
    CommonBarLayout timeView;

    /**
     * Right-hand text of the time bar; save() reads event_time from this view, so a picked time
     * reaches the request only through it.
     */
    TextView timeText;

    TextView timeLeftText;

    /**
     * Created on the first tap of the time bar and reused afterwards.
     */
    TimePickerDialogHM timePickerDialog;

    //发作范围
    int attackRange = 0;

    //发作后未能回应
    String notResponse = "";

    //是否出现跌落
    String fall = "";

    /**
     * Setup runs in order: date, title bar and its save and back actions, views, then the tag
     * request.
     */
    @Override
    protected void build() {

        // Expects a Date under keepDate, as startActivity supplies; the same object is then
        // changed in place.
        keepDate = (Date) getIntent().getSerializableExtra("keepDate");
        // Keeps the passed day but takes hour and minute from now, so the entry defaults to the
        // current time of day.
        keepDate.setHours(new Date().getHours());
        keepDate.setMinutes(new Date().getMinutes());
        DateUtils.setNearDate(keepDate);
        setTitle("发作信息");
        setTitleRight("保存");
        setTitleRight(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // initView must run after keepDate is set, because it formats keepDate into the time bar.
        initView();
        setTitleBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The flow layout gets its adapter from this class only when this request succeeds.
        requestVnsEffectLabel();
    }

    private void initView() {
        timeText = timeView.getTextViewRight();
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        timeText.setTextColor(Color.parseColor("#3072F6"));
        timeView.setTextRight(DateFormatUtils.STANDED_DF_TIME_WITHOTSS.format(keepDate));

        timeLeftText = timeView.getTextView();
        timeLeftText.setTextColor(Color.parseColor("#313233"));
        timeLeftText.setTextSize(17f);
        timeLeftText.setTypeface(null, Typeface.BOLD);

        // Paired with the detect listener below, through which a private tag can be deleted.
        flowlayoutTag1.setCanDetect(true);

        flowlayoutTag1.setOnDetectTagClickListener(new TagFlowLayout.OnDetectTagClickListener() {
            @Override
            public void onDetectTag(View label, int detectPosition) {
                // The position comes from the view, so it is checked against mTagList before use.
                if (detectPosition < mTagList.size()) {
                    VnsEffectLabelBean bean = mTagList.get(detectPosition);
                    if (bean.is_public == 2) {
                        //私有可以删除
                        SpannableStringBuilder s = new SpannableStringBuilder("确认");
                        // Colors both characters of the OK label, span 0 to 2.
                        s.setSpan(new ForegroundColorSpan(Color.parseColor("#3072F6")), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        AlertDialog dialog = showAlert("删除标签\"" + bean.label_note + "\",确定吗").setOkLabel(s);
                        dialog.setOnOkShowCancelListener(new AlertDialog.OnOkListener() {
                            @Override
                            public boolean callback() {
                                deleteVnsEffectLabel(bean.id);
                                return true;
                            }
                        });
                        dialog.showCancelButton(true);
                    }
                }
            }
        });

        flowlayoutTag1.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                // The spasm tag is matched by its exact label text; when it is among the selected
                // tags the cluster input row is shown, and save() sends cluster fields only while
                // that row is visible.
                List<VnsEffectLabelBean> tags = flowlayoutTag1.getSelectedList();
                //是否有癫痫性痉挛
                boolean suw = false;
                for (int i = 0; i < tags.size(); i++) {
                    VnsEffectLabelBean bean = tags.get(i);
                    if (bean.label_note.equals("癫痫性痉挛")) {
                        suw = true;
                        break;
                    }
                }
                if (suw) {
                    chuanLayout.setVisibility(View.VISIBLE);
                } else {
                    chuanLayout.setVisibility(View.GONE);
                }
            }
        });

        flowlayoutTag1.setOnAddTagClickListener(new TagFlowLayout.OnAddTagClickListener() {
            @Override
            public void onAddTag(String tag) {
                // Empty text is ignored inside addVnsEffectLabel; otherwise the server list is
                // reloaded on success.
                addVnsEffectLabel(tag);
            }
        });

        noteInputLimitTextView.setText("0/" + maxLimitCount);

        noteInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts characters of the whole text after each edit.
                noteInputLimitTextView.setText(s.toString().length() + "/" + maxLimitCount);
            }
        });

        noteInputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // isTop is true when the text cannot scroll further down (direction 1), isBottom
                // when it cannot scroll further up (direction -1).
                boolean isTop = !v.canScrollVertically(1);
                boolean isBottom = !v.canScrollVertically(-1);
                // At those edges the parent is allowed to take the gesture so the page scrolls;
                // otherwise the parent is told not to intercept and the note field scrolls its own
                // text.
                if ((isTop && event.getAction() == MotionEvent.ACTION_DOWN) || (isBottom && event.getAction() == MotionEvent.ACTION_UP)) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Returning false lets the EditText still handle the touch itself.
                return false;
            }
        });
    }

    @OnClick(R.id.time)
    public void clickTime() {
        if (timePickerDialog == null) {
            // onSelect only updates the displayed text; keepDate keeps its original time.
            timePickerDialog = new TimePickerDialogHM(context, new TimePickerDialogHM.OnSelectListener() {
                @Override
                public void onSelect(String timeStr, int hour, int min) {
                    timeView.setTextRight(timeStr);
                }
            });
        }

        timePickerDialog.show();
        // setTime runs after show and always starts from keepDate's time, so a reopened picker
        // does not start from the last picked value.
        timePickerDialog.setTime(DateFormatUtils.STANDED_DF_TIME_WITHOTSS.format(keepDate));
    }

    @OnClick(R.id.ll_attact_scope_1)
    public void clickScopeBtn1() {
         attactScopeBtnClicked(R.id.ll_attact_scope_1);
    }

    @OnClick(R.id.ll_attact_scope_2)
    public void clickScopeBtn2() {
        attactScopeBtnClicked(R.id.ll_attact_scope_2);
    }

    @OnClick(R.id.ll_attact_scope_3)
    public void clickScopeBtn3() {
        attactScopeBtnClicked(R.id.ll_attact_scope_3);
    }

    @OnClick(R.id.ll_btn_1)
    public void clickBtn1() {
        attactScopeBtnClicked(R.id.ll_btn_1);
    }

    @OnClick(R.id.ll_btn_2)
    public void clickBtn2() {
        attactScopeBtnClicked(R.id.ll_btn_2);
    }

    @OnClick(R.id.ll_btn_3)
    public void clickBtn3() {
        attactScopeBtnClicked(R.id.ll_btn_3);
    }

    @OnClick(R.id.ll_btn_4)
    public void clickBtn4() {
        attactScopeBtnClicked(R.id.ll_btn_4);
    }

    /**
     * Each group of rows acts like a radio group: the tapped row's image becomes the select icon
     * and the others in its group revert to default. Scope rows set attackRange to 201, 202 or
     * 203; rows 1 and 2 set notResponse to 有 or 无, rows 3 and 4 set fall the same way. The text
     * views are not changed.
     */
    private void attactScopeBtnClicked(int resId) {
        switch (resId) {
            case R.id.ll_attact_scope_1:
                attackRange = 201;
                attactScopeImageView1.setImageResource(R.drawable.icon_diary_vns_symptom_select);
                attactScopeImageView2.setImageResource(R.drawable.icon_diary_vns_symptom_default);
                attactScopeImageView3.setImageResource(R.drawable.icon_diary_vns_symptom_default);
                break;
            case R.id.ll_attact_scope_2:
                attackRange = 202;
                attactScopeImageView2.setImageResource(R.drawable.icon_diary_vns_symptom_select);
                attactScopeImageView1.setImageResource(R.drawable.icon_diary_vns_symptom_default);
                attactScopeImageView3.setImageResource(R.drawable.icon_diary_vns_symptom_default);
                break;
            case R.id.ll_attact_scope_3:
                attackRange = 203;
                attactScopeImageView3.setImageResource(R.drawable.icon_diary_vns_symptom_select);
                attactScopeImageView2.setImageResource(R.drawable.icon_diary_vns_symptom_default);
                attactScopeImageView1.setImageResource(R.drawable.icon_diary_vns_symptom_default);
                break;
            case R.id.ll_btn_1:
                notResponse = "有";
                btn1ImageView.setImageResource(R.drawable.icon_diary_vns_symptom_select);
                btn2ImageView.setImageResource(R.drawable.icon_diary_vns_symptom_default);
                break;
            case R.id.ll_btn_2:
                notResponse = "无";
                btn2ImageView.setImageResource(R.drawable.icon_diary_vns_symptom_select);
                btn1ImageView.setImageResource(R.drawable.icon_diary_vns_symptom_default);
                break;
            case R.id.ll_btn_3:
                fall = "有";
                btn3ImageView.setImageResource(R.drawable.icon_diary_vns_symptom_select);
                btn4ImageView.setImageResource(R.drawable.icon_diary_vns_symptom_default);
                break;
            case R.id.ll_btn_4:
                fall = "无";
                btn4ImageView.setImageResource(R.drawable.icon_diary_vns_symptom_select);
                btn3ImageView.setImageResource(R.drawable.icon_diary_vns_symptom_default);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Only selected tags, scope and note are checked, the same test save() uses; durations,
        // cluster counts, response and fall alone let the screen close without asking.
        if (flowlayoutTag1.getSelectedIndex().size() == 0 && attackRange == 0 && noteInputEditText.getText().toString().isEmpty()) {
            finish();
        } else {
            AlertDialog dialog = AlertDialog.showDialog(context, "是否保存所填内容？");
            dialog.setOkLabel("是");
            dialog.setCancelBtnLabel("否");
            dialog.setOnOkShowCancelListener(new AlertDialog.OnOkListener() {
                @Override
                public boolean callback() {
                    // save() closes the screen only when its request succeeds.
                    save();
                    return false;
                }
            });
            dialog.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Answering no discards the input and closes without sending.
                    finish();
                }
            });
        }
    }

    /**
     * Validates, builds the request from the views and fields, and sends it; each optional field
     * is added only when set.
     */
    private void save() {

        //发作症状、发作范围和备注均未填时提示
        if (flowlayoutTag1.getSelectedIndex().size() == 0 && attackRange == 0 && noteInputEditText.getText().toString().isEmpty()) {
            Toast.makeText(context, "请填选“本次发作症状”或“备注”后再次提交", Toast.LENGTH_SHORT).show();
            return;
        }

        // Selected labels are joined in the order getSelectedList returns them, with a full-width
        // comma between them; e.g. 强直 and 不详 become 强直，不详.
        List<VnsEffectLabelBean> tags = flowlayoutTag1.getSelectedList();
        String symtom = "";
        for (int i = 0; i < tags.size(); i++) {
            VnsEffectLabelBean bean = tags.get(i);
            // The separator is added only once text already exists, so no leading comma appears.
            if (i > 0 && !symtom.isEmpty()) {
                symtom += "，";
            }
            symtom += bean.label_note;
        }

        // Minutes times 60 plus seconds, with empty fields read as 0; 2 min and 30 s give 150.0.
        // Both durations are always sent, even when 0.
        Double duration = Double.valueOf(numberOrZero(durationTimeMEditView)) * 60 + Double.valueOf(numberOrZero(durationTimeSEditView));

        Double renewTime = Double.valueOf(numberOrZero(renewTimeMEditView)) * 60 + Double.valueOf(numberOrZero(renewTimeSEditView));

        ParamMap paramMap = newParam();
        // event_date carries keepDate while event_time is the text shown in the time bar; seizure
        // is always 101 on this screen.
        paramMap.addParam("user_id", userId).addParam("event_date", keepDate)
                .addParam("event_time", timeText.getText().toString()).addParam("seizure", 101)
                .addParam("continue_time", duration).addParam("renew_time", renewTime);

        //发作范围
        if (attackRange != 0) {
            paramMap.addParam("attack_range", attackRange);
        }
        //本次发作症状
        if (!symtom.isEmpty()) {
            paramMap.addParam("event_info", symtom);
        }

        //串内发作
        if (chuanLayout.getVisibility() == View.VISIBLE) {
            // Empty fields are left out; non-empty ones are parsed as whole numbers.
            String strand = chuanCountEditView.getText().toString();
            String time = countPerChuanEditView.getText().toString();
            if (!strand.isEmpty()) {
                paramMap.addParam("cluster_attack_strand", Integer.parseInt(strand));
            }
            if (!time.isEmpty()) {
                paramMap.addParam("cluster_attack_time", Integer.parseInt(time));
            }
        }

        //发作后未能回应
        if (!notResponse.isEmpty()) {
            paramMap.addParam("not_response", notResponse);
        }

        //是否出现跌落
        if (!fall.isEmpty()) {
            paramMap.addParam("fall", fall);
        }

        //备注
        String note = noteInputEditText.getText().toString();
        if (!note.isEmpty()) {
            paramMap.addParam("event_note", note);
        }

        // On success other screens are notified through an AddDiaryEvent, then this screen closes.
        ant.run(apiService.addVnsEffectAPI3(paramMap), new Callback<Object>() {
            @Override
            public void onSuccess(Object response) {
                EventBus.getDefault().post(new AddDiaryEvent());
                finish();
            }
        });
    }

    ///添加vns效果类型
    private void addVnsEffectLabel(String content) {
        // Blank input sends nothing.
        if (content.isEmpty()) {
            return;
        }
        ParamMap paramMap = newParam().addParam("user_id", userId).addParam("label_note", content);
        ant.run(apiService.addVnsEffectLabel(paramMap), new Callback<Object>() {
            @Override
            public void onSuccess(Object response) {
                // Reloading rebuilds the adapter, so the new tag appears while earlier selections
                // are kept by label.
                requestVnsEffectLabel();
            }
        });
    }

    ///获取vns效果类型
    private void requestVnsEffectLabel() {
        ParamMap paramMap = newParam();
        paramMap.addParam("user_id", userId);
        ant.run(apiService.getVnsEffectLabel(paramMap), new Callback<List<VnsEffectLabelBean>>() {
            @Override
            public void onSuccess(List<VnsEffectLabelBean> response) {

                // Read before mTagList is cleared, so the old selection survives the refresh.
                List<VnsEffectLabelBean> selectedList = flowlayoutTag1.getSelectedList();
                //按标签内容恢复刷新前的选中状态
                mTagList.clear();
                mTagList.addAll(response);

                Set<Integer> set = new TreeSet<>();
                // Position j is selected if any previously selected tag has the same label_note;
                // e.g. a selected tag at old index 3 that moves to index 4 yields {4}. The TreeSet
                // keeps indices sorted and unique.
                for (int j = 0; j < mTagList.size(); j++) {
                    VnsEffectLabelBean one = response.get(j);

                    for (int i = 0; i < selectedList.size(); i++) {
                        VnsEffectLabelBean bean = selectedList.get(i);
                        if (one.label_note.equals(bean.label_note)) {
                            set.add(j);
                            break;
                        }
                    }
                }

                // A fresh adapter over mTagList is created on every load, and the restored
                // selection is set before it is attached.
                VnsEffectLabelTagAdapter vnsEffectLabelTagAdapter = new VnsEffectLabelTagAdapter(mTagList,1);

                vnsEffectLabelTagAdapter.setSelectedList(set);

                flowlayoutTag1.setAdapter(vnsEffectLabelTagAdapter);
            }
        });
    }

    ///删除vns效果类型
    private void deleteVnsEffectLabel(int labelId) {
        RemoteSettingUtils.getMainUrl();
        ParamMap paramMap = newParam().addParam("id", labelId);
        ant.run(apiService.deleteVnsEffectLabel(paramMap), new Callback<Object>() {
            @Override
            public void onSuccess(Object result) {
                // Reload after deletion; a deleted tag that was selected finds no match and is no
                // longer selected.
                requestVnsEffectLabel();
            }
        });
    }

    /**
     * Entry point for callers; the Date travels as a Serializable extra under keepDate, which
     * build() reads back.
     */
    public static void startActivity(Context context, Date keepDate) {
        Intent intent = new Intent(context, DiaryVnsSymptomActivity.class);
        intent.putExtra("keepDate", keepDate);
        context.startActivity(intent);
    }

    /**
     * Turns an empty field into "0" so the Double parsing in save() gets a number string; any
     * other text is returned unchanged.
     */
    private String numberOrZero(EditText editText) {
        String text = editText.getText().toString();
        return text.isEmpty() ? "0" : text;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_diary_symptom;
    }
}
