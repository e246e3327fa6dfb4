/*
 * Collects one medication entry for a diary day (time-of-day tags, one medicine tag, a dose and a
 * change date) and posts it to the server. startActivity passes the diary date as the "keepDate"
 * extra. build reads that extra first, because clickDate and save both depend on it. build then
 * loads the medicine tag list, from the cache or from the built-in names, and initView binds both
 * tag layouts. On success save posts AddDiaryEvent and closes; onBackPressed offers to save once
 * enough is filled in.
 */
package com.torvitor.gardaza.component.diary.vns;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.diary.business.AddDiaryEvent;
import com.torvitor.gardaza.component.diary.business.DiaryCategoryFactory;
import com.torvitor.gardaza.support.cache.CacheFactory;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.view.flowlayout.LimitInputCountTagFlowLayout;
import com.torvitor.gardaza.view.flowlayout.StringTagAdapter;
import com.torvitor.gardaza.view.flowlayout.TagFlowLayout;
import com.torvitor.utils.JsonTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class DiaryVnsMedicineActivity extends BaseActivity {
  /**
   * Default medicine tag names, used only when nothing non-blank is cached under VNS_MEDICINE_TAG.
   */
  String[] medicineTags = new String[] {"丙戊酸钠", "丙戊酸镁", "卡马西平", "唑尼沙胺", "喜保宁", "奥卡西平",
      "左乙拉西坦", "托吡酯", "拉莫三嗪", "氯硝西泮", "硝西泮", "苯妥英钠", "苯巴比妥"};

  @BindView(R.id.tv_tagLabel1)
  TextView tvTagLabel1;
  @BindView(R.id.flowlayout_tag1)
  TagFlowLayout flowlayoutTag1;
  @BindView(R.id.tv_tagLabel2)
  TextView tvTagLabel2;
  @BindView(R.id.flowlayout_tag2)
  LimitInputCountTagFlowLayout flowlayoutTag2;
  @BindView(R.id.et_mg)
  EditText etMg;
  @BindView(R.id.et_date)
  EditText etDate;
  private Set<Integer> tagSet1 = new HashSet<>();
  /**
   * Positions in mTagList2 of the selected medicine tags; the second layout's select listener
   * replaces the whole set on each change.
   */
  private Set<Integer> tagSet2 = new HashSet<>();
  /**
   * Fixed time-of-day labels for the first layout; their selection is read back as text through
   * getSelectedList rather than as positions.
   */
  private List<String> mTagList1 = Arrays.asList("上午", "中午", "下午", "晚上");
  private List<String> mTagList2;
  Date keepDate;

  public static void startActivity(Context context, Date keepDate) {
    Intent intent = new Intent(context, DiaryVnsMedicineActivity.class);
    intent.putExtra("keepDate", keepDate);
    context.startActivity(intent);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_diary_medicine;
  }

  @Override
  protected void build() {
    // Must be read before clickDate or save can run, since both use it.
    keepDate = (Date) getIntent().getSerializableExtra("keepDate");

    setTitle("服药信息");
    setTitleRight("确定");
    setTitleRight(v -> save());
    setTitleBack(v -> onBackPressed());

    // A cached list, including tags the user added, takes precedence. A blank or missing entry
    // falls back to a mutable copy of medicineTags, so tags can still be appended to it.
    String medicineTag = CacheFactory.getCache().getAsString(DiaryCategoryFactory.VNS_MEDICINE_TAG);
    if (StringUtils.isNotBlank(medicineTag)) {
      mTagList2 = JsonTools.fromJson(medicineTag, List.class);
    } else {
      mTagList2 = new ArrayList<>(Arrays.asList(medicineTags));
    }
    initView();
  }

  private void initView() {
    flowlayoutTag1.setAdapter(new StringTagAdapter(mTagList1, true));
    List<String> selectTag = new ArrayList<>();

    Set<Integer> selectSet = new TreeSet<>();
    for (String s : selectTag) {
      selectSet.add(mTagList1.indexOf(s));
    }

    flowlayoutTag2.setAdapter(new StringTagAdapter(mTagList2, true));
    // Keeps the latest selected positions so save can look up the medicine name.
    flowlayoutTag2.setOnSelectListener(selectPosSet -> tagSet2 = selectPosSet);
    // Appends the new tag to the adapter's data and redraws it. It then writes mTagList2 back to
    // the cache as JSON, so build restores it next time.
    flowlayoutTag2.setOnAddTagClickListener(tag -> {
      flowlayoutTag2.getAdapter().getmTagDatas().add(tag);
      flowlayoutTag2.getAdapter().notifyDataChanged();
      String medicineTag = JsonTools.toJson(mTagList2);
      CacheFactory.getCache().put(DiaryCategoryFactory.VNS_MEDICINE_TAG, medicineTag);
    });
    etMg.clearFocus();
  }

  @Override
  public void onBackPressed() {
    List<String> selectedList = flowlayoutTag1.getSelectedList();
    String selectTags1 = "";
    for (int i = 0; i < selectedList.size(); i++) {
      if (i < selectedList.size() - 1) {
        String s = selectedList.get(i) + "/ ";
        selectTags1 = selectTags1 + s;
      } else {
        selectTags1 = selectTags1 + selectedList.get(i);
      }
    }
    // Prompts only when at least two tags in total are chosen and a dose is typed, e.g. one time
    // slot plus one medicine; otherwise it leaves without asking.
    if (selectedList.size() + tagSet2.size() >= 2 &&
        !TextUtils.isEmpty(etMg.getText().toString())) {
      AlertDialog dialog = AlertDialog.showDialog(context, "是否保存所填内容？");
      dialog.setOkLabel("是");
      dialog.setCancelBtnLabel("否");
      // "Yes" runs save, which finishes only after a successful request or leaves the screen open
      // after a validation toast; "No" finishes without saving.
      dialog.setOnOkShowCancelListener(() -> {
        save();
        return false;
      });
      dialog.setOnCancelListener(v -> finish());
    } else {
      finish();
    }
  }

  private void save() {
    List<String> selectedList = flowlayoutTag1.getSelectedList();
    String selectTags1 = "";
    // Joins labels with "/ ", e.g. [a, b, c] gives "a/ b/ c"; one label gets no separator and none
    // gives "".
    for (int i = 0; i < selectedList.size(); i++) {
      if (i < selectedList.size() - 1) {
        String s = selectedList.get(i) + "/ ";
        selectTags1 = selectTags1 + s;
      } else {
        selectTags1 = selectTags1 + selectedList.get(i);
      }
    }
    // Requires a medicine, a dose and at least two tags in total, so a medicine chosen with no
    // time slot is rejected with a toast.
    if (selectedList.size() + tagSet2.size() < 2 || tagSet2.isEmpty() ||
        TextUtils.isEmpty(etMg.getText().toString())) {
      Toast.makeText(context, "请完善服药信息", Toast.LENGTH_SHORT).show();
      return;
    }
    // The name is the medicine at whichever position the selection set's iterator yields first.
    // The dose text is parsed as an integer, and the change date is parsed from the date field's
    // text.
    ParamMap param = newParam()
        .addParam("user_id", userId)
        .addParam("name", mTagList2.get(tagSet2.iterator().next()))
        .addParam("amount", Integer.parseInt(etMg.getText().toString()))
        .addParam("time", selectTags1)
        .addParam("event_date", keepDate)
        .addParam("change_date", DateFormatUtils.parseDate(etDate.getText().toString()));

    ant.run(apiService.addVnsMedicine(param), new Callback<Object>() {
      @Override
      public void onSuccess(Object obj) {
        // Posts AddDiaryEvent on the default EventBus before closing.
        EventBus.getDefault().post(new AddDiaryEvent());
        finish();
      }
    });
  }

  @OnClick(R.id.et_date)
  protected void clickDate() {
    Calendar curCalendar = Calendar.getInstance();
    // Opens the picker on the diary date and formats the picked day into etDate, which save parses
    // back. The picker's month and Calendar's are both zero-based, so m passes straight to set.
    curCalendar.setTime(keepDate);
    new DatePickerDialog(context, 0, (datePicker, y, m, d) -> {
      curCalendar.set(y, m, d);
      this.etDate.setText(DateFormatUtils.formatDate(curCalendar.getTime()));
    }, curCalendar.get(Calendar.YEAR), curCalendar.get(Calendar.MONTH),
        curCalendar.get(Calendar.DAY_OF_MONTH)).show();
  }
}
