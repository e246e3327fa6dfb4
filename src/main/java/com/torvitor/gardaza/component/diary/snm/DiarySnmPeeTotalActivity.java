/*
 * Shows summary totals for one diary record. build parses a DiarySnmBean from the JSON string
 * passed in the intent extra. It then walks the pee and drinking entries to accumulate totals and
 * counts in the instance fields. Finally it writes eight formatted values into the SnmPeeView.
 * startActivity is the entry point that puts the JSON string under the same key that build reads.
 */
package com.torvitor.gardaza.component.diary.snm;

import android.content.Context;
import android.content.Intent;

import butterknife.BindView;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.diary.business.DiarySnmBean;
import com.torvitor.gardaza.component.diary.view.SnmPeeView;
import com.torvitor.utils.JsonTools;

import java.util.List;
import java.util.Locale;

public class DiarySnmPeeTotalActivity extends BaseActivity {
  @BindView(R.id.cur_situation)
  SnmPeeView curSituation;
  private List<DiarySnmBean.PeeBean> mPeeBeanList;
  private List<DiarySnmBean.DrinkingBean> mDrinkBeanList;

  /**
   * Running totals and counts; they start at zero and are filled in by build.
   */
  int drinkindTotal = 0;
  int averagePee = 0;
  int peeTotal = 0;
  int peeTimes = 0;
  int nightPeeTimes = 0;
  int seepPeeTimes = 0;
  int drainagePeeTimes = 0;
  int drainagePeeTotal = 0;
  /**
   * Stays 0 when the record has no sleep time, which switches off the night count below.
   */
  long sleepTime = 0;

  @Override
  protected void build() {
    setTitle("日记分析");

    // The extra named startEndTime carries the whole record as JSON, not just a time range.
    DiarySnmBean snmBean = JsonTools.fromJson(getIntent().getStringExtra("startEndTime"),
        DiarySnmBean.class);
    mPeeBeanList = snmBean.getPee();
    mDrinkBeanList = snmBean.getDrinking();
    if (snmBean.getDayinfo()!=null && snmBean.getDayinfo().getSleep_time()!=null){
      sleepTime=snmBean.getDayinfo().getSleep_time().getTime();
    }
    for (int i = 0; i < snmBean.getPee().size(); i++) {
      DiarySnmBean.PeeBean peeBean = snmBean.getPee().get(i);
      peeTotal += peeBean.getAmount();
      peeTimes++;
      // An entry counts toward the night total only if a sleep time is set and the entry is
      // strictly later than it. For example, an entry at sleepTime + 1 counts, while one equal to
      // sleepTime does not.
      if (0 != sleepTime && peeBean.getTime().getTime()>sleepTime){
        nightPeeTimes++;
      }
      // Counts entries with any positive seep amount; the amount itself is not summed.
      if (peeBean.getSeep_amount() > 0) {
        seepPeeTimes++;
      }
      if (peeBean.getDrainage_amount() > 0) {
        drainagePeeTimes++;
      }
      // Summed over every entry, whereas drainagePeeTimes above counts only entries with a
      // positive amount.
      drainagePeeTotal += peeBean.getDrainage_amount();
    }


    for (int i = 0; i < snmBean.getDrinking().size(); i++) {
      DiarySnmBean.DrinkingBean drinkingBean = snmBean.getDrinking().get(i);
      drinkindTotal += drinkingBean.getAmount();
    }

    // Uses integer division with a zero guard. For example, 3 entries totalling 1000 give 333, and
    // no entries give 0 instead of an ArithmeticException.
    averagePee = peeTimes == 0 ? 0 : peeTotal / peeTimes;

    // Cleared first so the values below are not added after any existing children.
    curSituation.removeAllViews();
    // Values are appended in this fixed order: drink total, pee total, pee count, night count,
    // seep count, drainage count, drainage total, then average.
    curSituation.addValue(String.format(Locale.getDefault(),"%dmL",drinkindTotal));
    curSituation.addValue(String.format(Locale.getDefault(),"%dmL",peeTotal));
    curSituation.addValue(String.format(Locale.getDefault(),"%d次",peeTimes));
    curSituation.addValue(String.format(Locale.getDefault(),"%d次",nightPeeTimes));
    curSituation.addValue(String.format(Locale.getDefault(),"%d次",seepPeeTimes));
    curSituation.addValue(String.format(Locale.getDefault(),"%d次",drainagePeeTimes));
    curSituation.addValue(String.format(Locale.getDefault(),"%dmL",drainagePeeTotal));
    curSituation.addValue(String.format(Locale.getDefault(),"%dmL",averagePee));
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_diary_snm_pee_total;
  }

  /**
   * The string must be a DiarySnmBean in JSON form, because build parses it with JsonTools.
   */
  public static void startActivity(Context context, String startEndTime) {
    Intent intent = new Intent(context, DiarySnmPeeTotalActivity.class);
    intent.putExtra("startEndTime", startEndTime);
    context.startActivity(intent);
  }

}
