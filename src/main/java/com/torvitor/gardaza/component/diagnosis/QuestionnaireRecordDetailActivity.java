/*
 * Shows one questionnaire record that arrives as a serialized bean in the launching intent.
 * build() parses the record's score-detail JSON into answer rows and takes a leading writer row
 * out of them. It lists the remaining rows through answerListAdapter and colours the score header
 * by a degree level computed from the module and the total score. The adapter reads dataList and
 * answerListBean, which build() fills, so build() attaches the adapter only after dataList is
 * final. The static startActivity sends modules above 211 to AssesResultDetailActivity by module
 * and id, and opens this screen for all others.
 */
package com.torvitor.gardaza.component.diagnosis;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;
import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.base_common.utils.DiagnosisDescriptionUtils;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.diagnosis.business.AnswerListBean;
import com.torvitor.gardaza.component.diagnosis.business.AnswerNewBean;
import com.torvitor.gardaza.constant.CommonConst;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.view.DiagnosisQuestionInputExplainDialog;
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.torvitor.utils.JsonTools;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 评估记录详情
 */
public class QuestionnaireRecordDetailActivity extends BaseActivity {
  /**
   * Intent extra key; startActivity writes the bean under it and build() reads it back.
   */
  private static final String ANSWERLISTBEAN = "AnswerListBean";
  @BindView(R.id.recycler_view) RecyclerView recyclerView;
  @BindView(R.id.diagnose_time) TextView diagnoseTime;
  @BindView(R.id.image) ImageView image;
  @BindView(R.id.imageBack) ImageView imageBack;
  @BindView(R.id.ll_text) ConstraintLayout llText;
  @BindView(R.id.allScore) TextView allScore;
  @BindView(R.id.diagnoseText) TextView diagnoseText;
  @BindView(R.id.tv_score_text) TextView tvScoreText;
  @BindView(R.id.writer) TextView writer;
  @BindView(R.id.noSore) TextView noSore;
  @BindView(R.id.consultDoctor) TextView consultDoctor;
  @BindView(R.id.scoreUnit) TextView scoreUnit;
  @BindView(R.id.degree) TextView degree;
  @BindView(R.id.text_explain) TextView textExplain;
  @BindView(R.id.degreeColor) LinearLayout degreeColor;
  @BindView(R.id.view1) View view1;
  @BindView(R.id.mLeftImg) ImageView mLeftImg;
  @BindView(R.id.mTitle) TextView mTitle;
  @BindView(R.id.mIntroduceFromRv) LinearLayout mIntroduceFromRv;

  /**
   * Record taken from the intent; build(), the adapter's module check and the explain dialog all
   * read its module.
   */
  private AnswerListBean answerListBean;
  /**
   * Answer rows that back the adapter; getItemCount returns its size, so build() swaps a null
   * parse result for an empty list before the adapter is attached.
   */
  private List<AnswerNewBean> dataList;
  /**
   * Set only when the first row is a writer row: that row's answer with ASCII and full-width
   * commas removed.
   */
  String writerName;
  /**
   * Level from DiagnosisDescriptionUtils.getDegree: 0 hides the score, 5 shows the score in blue
   * without a degree label, and 1 to 4 each pick a label, colour and drawable set.
   */
  int degreeScore;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_questionnaire_record_detail;
  }

  @Override
  protected void build() {
    hideToolbar();
    answerListBean = (AnswerListBean) getIntent().getSerializableExtra(ANSWERLISTBEAN);
    // The title is looked up by the record's module in CommonConst.SELF_DIAGNOSIS_TITLE.
    mTitle.setText(CommonConst.SELF_DIAGNOSIS_TITLE.get(answerListBean.getModule()));
    mLeftImg.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
          }
        });

    mIntroduceFromRv.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showExpalinDialog();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
          }
        });

    // The anonymous TypeToken subclass keeps the generic List<AnswerNewBean> type so Gson builds
    // AnswerNewBean elements.
    dataList = JsonTools.fromJson(answerListBean.getScore_detail(), new TypeToken<List<AnswerNewBean>>() {});
    if (dataList == null) {
      dataList = new ArrayList<>();
    }
    // A single answer is never taken for the writer, so the writer line is hidden then.
    if (dataList.size() > 1 && dataList.get(0).q != null && (dataList.get(0).q.contains("评估人") || dataList.get(0).q.contains("填写人"))) {
      writer.setVisibility(View.VISIBLE);
      // Both comma forms are stripped, so an answer of "张三，" becomes "张三".
      writerName = dataList.get(0).a.replaceAll(",", "").replaceAll("，", "");
      // The writer row is dropped here so the list shows only real questions.
      dataList.remove(0);
    } else {
      writer.setVisibility(View.GONE);
      // view1 is hidden together with the writer line.
      view1.setVisibility(View.GONE);
    }
    recyclerView.setNestedScrollingEnabled(false);
    recyclerView.setLayoutManager(new LinearLayoutManager(context));
    recyclerView.addItemDecoration(new RecycleViewDivider(context));
    // Attached after the writer row is removed, so positions map straight to dataList indices.
    recyclerView.setAdapter(answerListAdapter);

    diagnoseTime.setText(DateFormatUtils.parseYYMMDDHHmm(answerListBean.getCreate_date()));
    allScore.setText(UiUtils.changeFloatInt2String(answerListBean.getScore()));
    degreeScore = DiagnosisDescriptionUtils.getDegree(answerListBean.getModule(),answerListBean.getScore());
    textExplain.setText(
        DiagnosisDescriptionUtils.getPatientText(answerListBean.getModule(), answerListBean.getScore()));
    // The text is set even when the writer line is hidden.
    writer.setText("评估表填写人：" + writerName);
    // Level 0: the no-score text and consult-doctor prompt are shown, every score and degree view
    // is hidden, and the blue drawables are used.
    if (degreeScore == 0) {
      UiUtils.show(noSore);
      UiUtils.show(consultDoctor);
      UiUtils.hide(allScore);
      UiUtils.hide(scoreUnit);
      UiUtils.hide(diagnoseText);
      UiUtils.hide(degree);
      UiUtils.hide(degreeColor);
      image.setBackground(ContextCompat.getDrawable(context, R.drawable.pic_bluecircle));
      imageBack.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_bluecircle));
      llText.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_gradientramp_blue));
    } else if (degreeScore == 5) {
      UiUtils.hide(noSore);
      UiUtils.hide(diagnoseText);
      UiUtils.hide(degree);
      UiUtils.show(consultDoctor);
      UiUtils.show(allScore);
      UiUtils.show(scoreUnit);
      UiUtils.hide(degreeColor);
      allScore.setTextColor(getResources().getColor(R.color.C_3072F6));
      image.setBackground(ContextCompat.getDrawable(context, R.drawable.pic_bluecircle));
      imageBack.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_bluecircle));
      llText.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_gradientramp_blue));
    } else {
      UiUtils.hide(noSore);
      UiUtils.hide(consultDoctor);
      UiUtils.show(allScore);
      UiUtils.show(scoreUnit);
      UiUtils.show(diagnoseText);
      UiUtils.show(degreeColor);
      if (degreeScore == 1) {
        allScore.setTextColor(getResources().getColor(R.color.C_39CEAE));
        degree.setText("正常");
        degree.setTextColor(getResources().getColor(R.color.C_39CEAE));
        image.setBackground(ContextCompat.getDrawable(context, R.drawable.pic_circle_green));
        imageBack.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_greencircle));
        llText.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_gradientramp_green));
      } else if (degreeScore == 2) {
        allScore.setTextColor(getResources().getColor(R.color.C_FDBE3E));
        degree.setText("轻度");
        degree.setTextColor(getResources().getColor(R.color.C_FDBE3E));
        image.setBackground(ContextCompat.getDrawable(context, R.drawable.pic_yellowcircle));
        imageBack.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_yellowcircle));
        llText.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_gradientramp_yellow));
      } else if (degreeScore == 3) {
        allScore.setTextColor(getResources().getColor(R.color.C_FF8201));
        degree.setText("中度");
        degree.setTextColor(getResources().getColor(R.color.C_FF8201));
        image.setBackground(ContextCompat.getDrawable(context, R.drawable.pic_orangecircle));
        imageBack.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_orangecircle));
        llText.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_gradientramp_orange));
      } else if (degreeScore == 4) {
        allScore.setTextColor(getResources().getColor(R.color.C_FE7074));
        degree.setText("重度");
        degree.setTextColor(getResources().getColor(R.color.C_FE7074));
        image.setBackground(ContextCompat.getDrawable(context, R.drawable.pic_redcircle));
        imageBack.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_redcircle));
        llText.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_gradientramp_red));
      }
    }
  }

  /**
   * Field initializer, so the adapter exists before build() runs and attaches it; it binds one
   * dataList entry per row.
   */
  RecyclerView.Adapter<ViewHolder> answerListAdapter =
      new RecyclerView.Adapter<ViewHolder>() {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
          // Inflated with attachToRoot false because RecyclerView adds the item view itself.
          View v = layoutInflater.inflate(R.layout.item_answer_record, parent, false);
          return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
          TextView tvTopic = holder.get(R.id.tv_topic);
          TextView tvAnswer = holder.get(R.id.tv_answer);
          TextView tvScore = holder.get(R.id.tv_score);
          TextView tvTipScore = holder.get(R.id.tv_tip_score);
          ConstraintLayout rlChoice = holder.get(R.id.rl_choice);
          LinearLayout ll_note = holder.get(R.id.ll_note);
          TextView tv_note = holder.get(R.id.tv_note);
          TextView tv_note_text = holder.get(R.id.tv_note_text);

          AnswerNewBean answerNewBean = dataList.get(position);
          // A row with an empty question hides its question and answer block, but its note below
          // can still show.
          if (TextUtils.isEmpty(answerNewBean.q)) {
            rlChoice.setVisibility(View.GONE);
          } else {
            rlChoice.setVisibility(View.VISIBLE);
            tvTopic.setText(answerNewBean.q);
            if (answerNewBean.a != null) {
              // The first and last characters of the answer are cut off, so "abcd" shows as "bc".
              tvAnswer.setText(
                      answerNewBean.a.substring(1, answerNewBean.a.length() - 1));
            } else {
              tvAnswer.setText("");
            }
          }
          // The note block is visible only when nt is non-empty; the n text is set either way.
          ll_note.setVisibility(TextUtils.isEmpty(answerNewBean.nt) ? View.GONE : View.VISIBLE);
          tv_note.setText(answerNewBean.nt);
          tv_note_text.setText(answerNewBean.n);
          // Modules 210, 202 and 204 show no per-row score; every other module shows the row score
          // followed by the "分" unit.
          if (answerListBean.getModule() == 210 || answerListBean.getModule() == 202 || answerListBean.getModule() == 204) {
            tvScore.setText("");
            tvTipScore.setText("");
          } else {
            tvScore.setText(UiUtils.changeFloatInt2String(answerNewBean.s));
            tvTipScore.setText("分");
          }
        }

        @Override
        public int getItemCount() {
          return dataList.size();
        }
      };

  /**
   * Opens the explanation dialog for this record's module, titled "评估依据".
   */
  private void showExpalinDialog() {
    DiagnosisQuestionInputExplainDialog dialog = new DiagnosisQuestionInputExplainDialog(answerListBean.getModule(),"评估依据",false);
    dialog.show(getSupportFragmentManager(), "");
  }

  /**
   * Module 212 and above open AssesResultDetailActivity with module and id extras; module 211 and
   * below open this screen with the whole bean.
   */
  public static void startActivity(Context context, AnswerListBean bean) {
    if(bean.getModule()>211){
      Intent intent = new Intent(context, AssesResultDetailActivity.class);
      intent.putExtra("module",bean.getModule());
      intent.putExtra("id",bean.getId());
      context.startActivity(intent);
    }else {
      Intent intent = new Intent(context, QuestionnaireRecordDetailActivity.class);
      intent.putExtra(ANSWERLISTBEAN, bean);
      context.startActivity(intent);
    }
  }
}
