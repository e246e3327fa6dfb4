/*
 * Runs a questionnaire screen. It fetches the question list for the module passed in the launching
 * intent, then steps the user one at a time through the questions whose status is 1. Each chosen
 * answer is kept in a sparse array keyed by question sid. Once the last such question is answered
 * and none is missing, a confirm dialog submits the score and the JSON answer list. On success the
 * questionnaire panel is swapped for a result panel that colours the score by the degree the
 * description utility returns and lists the answers. The current index, answer map and answer list
 * are shared between navigation, submission and the result adapter, so the adapter is attached
 * only after the answer list exists.
 */
package com.torvitor.gardaza.component.diagnosis;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.base_common.utils.DiagnosisDescriptionUtils;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.diagnosis.business.AnswerNewBean;
import com.torvitor.gardaza.component.diagnosis.business.FollowUpBean;
import com.torvitor.gardaza.component.diagnosis.business.QuestionNewBean;
import com.torvitor.gardaza.constant.CommonConst;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.http.common.HttpResponse;
import com.torvitor.gardaza.support.http.common.ResponseConsumer;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.view.QuestionSingleView;
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.torvitor.utils.JsonTools;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class QuestionnaireMainActivity extends BaseActivity {
    /**
     * Intent extra keys. Both startActivity overloads write them and build reads them back, so the
     * strings must stay in step.
     */
    private static final String MODULE = "module";
    private static final String LABEL = "LABEL";
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.ll_questionnaire)
    LinearLayout llQuestionnaire;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.view_question)
    QuestionSingleView viewQuestion;
    @BindView(R.id.tv_next)
    TextView tvNext;
    @BindView(R.id.tv_next_2)
    TextView tvNext2;
    @BindView(R.id.tv_previous)
    TextView tvPrevious;
    @BindView(R.id.writer)
    TextView writer;
    @BindView(R.id.text_explain)
    TextView textExplain;
    @BindView(R.id.no_sore)
    TextView noSore;
    @BindView(R.id.degree_color)
    LinearLayout degreeColor;
    @BindView(R.id.image_back)
    ImageView imageBack;
    @BindView(R.id.view1)
    View view1;
    @BindView(R.id.all_score)
    TextView allScore;
    @BindView(R.id.score_unit)
    TextView scoreUnit;
    @BindView(R.id.ll_text)
    ConstraintLayout llText;
    @BindView(R.id.diagnose_text)
    TextView diagnoseText;
    @BindView(R.id.consult_doctor)
    TextView consultDoctor;
    @BindView(R.id.degree)
    TextView degree;
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.scrollview_result)
    NestedScrollView scrollviewResult;
    @BindView(R.id.diagnose_time)
    TextView diagnoseTime;
    @BindView(R.id.tv_score_text)
    TextView tvScoreText;
    private List<QuestionNewBean> mQuestionList;//问题列表
    /**
     * Answers are keyed by question sid, not list position. A null entry means that question
     * counts as unanswered.
     */
    SparseArray<AnswerNewBean> mScoreArray;//列表
    /**
     * Built in submitAnswer from the answers to status-1 questions, in list order. showResult may
     * then trim a leading filler-name entry, and the list backs the result adapter.
     */
    private List<AnswerNewBean> mAnswerList;

    /**
     * Degree code from the description utility. showResult treats 0, 1 to 4, and 5 as separate
     * display cases.
     */
    private int degreeScore;
    /**
     * Index into mQuestionList, not a question number. It starts at 0 whatever that question's
     * status, and navigation afterwards moves it only onto questions whose status is 1.
     */
    private int curTopicIndex = 0;
    private int module;//问卷类型
    private String label;
    SparseArray<String> SelfDiagnosisTitle = new SparseArray<String>() {
        {
            put(203, "感谢您的认真作答，评估结果会上传给您的医生，作为长期跟踪随访您的病情变化的参考。一般情况下，分值越高则表示您的症状越明显，您也可以咨询您的医生来了解评估结果的意义。");
            put(204, "感谢您的认真作答，评估结果会上传给您的医生，作为长期跟踪随访您的病情变化的参考，您也可以咨询您的医生来了解评估结果的意义。");
            put(205, "感谢您的认真作答，评估结果会上传给您的医生，作为长期跟踪随访您的病情变化的参考。一般情况下，分值越高则表示您的症状越明显，您也可以咨询您的医生进一步了解评估结果的意义。");
            put(206, "感谢您的认真作答，评估结果会上传给您的医生，作为长期跟踪随访您的病情变化的参考。一般情况下，分值越高则表示您的生活质量越差，您也可以咨询您的医生进一步了解评估结果的意义。");
            put(207, "感谢您的认真作答，评估结果会上传给您的医生，作为长期跟踪随访您的病情变化的参考。一般情况下，分值越高则表示您的膀胱过度活动症越严重，您也可以咨询您的医生进一步了解评估结果的意义。");
            put(208, "感谢您的认真作答，评估结果会上传给您的医生，作为长期跟踪随访您的病情变化的参考。一般情况下，分值越高则表示您的膀胱过度活动症越严重，您也可以咨询您的医生进一步了解评估结果的意义。");
            put(209, "感谢您的认真作答，评估结果会上传给您的医生，作为长期跟踪随访您的病情变化的参考。");
            put(210, "感谢您的耐心填写，您的意见对于我们来说非常宝贵，如有疑问请拨打400-000-0000，谢谢~");
        }
    };

    @Override
    protected void build() {
        setTitleBack(R.mipmap.icon_cancel);
        // A missing extra gives module 0 and a null label. The module picks both the title and the
        // question set requested.
        module = getIntent().getIntExtra(MODULE, 0);
        label = getIntent().getStringExtra(LABEL);
        setTitle(CommonConst.SELF_DIAGNOSIS_TITLE.get(module));
        mScoreArray = new SparseArray<>();
        // The request is asynchronous, so the reset below runs before the questions arrive, and
        // initView is first called from the response callback.
        loadData();
        curTopicIndex = 0;

    }

    private void loadData() {
        sendRequset(new Function<String, ObservableSource<HttpResponse<List<QuestionNewBean>>>>() {
            @Override
            public ObservableSource<HttpResponse<List<QuestionNewBean>>> apply(String loadingUrl) throws Exception {
                return RetrofitTools.createApi(ApiService.class)
                        .getQuestionList(header(), module);
            }
        }, new Consumer<HttpResponse<List<QuestionNewBean>>>() {
            @Override
            public void accept(HttpResponse<List<QuestionNewBean>> response) throws Exception {
                // On failure or an empty list nothing is drawn and mQuestionList stays null, which
                // is why both click handlers check it before use.
                if (response.success && !response.data.isEmpty()) {
                    mQuestionList = response.data;
                    // The maximum is the full list length, including questions whose status is not
                    // 1, while initView sets progress from the 1-based index.
                    progressBar.setMax(mQuestionList.size());
                    initView();
                }
            }
        });
    }

    //初始化题目
    private void initView() {
        if (curTopicIndex == 0) {
            UiUtils.hide(tvPrevious);
        } else {
            UiUtils.show(tvPrevious);
        }
        // For example, index 2 in a 10-question list shows progress 3 and the text 3／10.
        progressBar.setProgress(curTopicIndex + 1);
        tvProgress.setText(String.format(Locale.getDefault(), "%d／%d", curTopicIndex + 1, mQuestionList.size()));
        // Passing the stored answer for this question's sid restores an earlier selection when the
        // user steps back or revisits a question.
        viewQuestion.setData(mQuestionList,curTopicIndex, mScoreArray.get(mQuestionList.get(curTopicIndex).sid));
        // Only the last list position switches the button to the submit label. clickNext decides
        // separately, by whether any status-1 question remains, when to offer submission.
        if (curTopicIndex == mQuestionList.size() - 1) {
            tvNext2.setText("提交");
        } else {
            tvNext2.setText("下一题");
        }
    }

    @OnClick(R.id.tv_previous)
    protected void clickPrevious() {
        if (mQuestionList == null || mQuestionList.isEmpty()) {
            showToast("未获取到题目");
            return;
        }
        // Walks backward to the nearest question whose status is 1. If none exists before the
        // current one, the index stays put and the same question is simply redrawn.
        for (int i = curTopicIndex - 1; i >= 0; i--){
            if (1 == mQuestionList.get(i).status) {
                curTopicIndex = i;
                break;
            }
        }
        initView();
    }

    @OnClick({R.id.tv_next, R.id.tv_next_2})
    protected void clickNext() {
        if (mQuestionList == null || mQuestionList.isEmpty()) {
            showToast("未获取到题目");
            return;
        }
        // The answer is stored before the null check. A cleared selection therefore overwrites any
        // earlier answer with null, and the question again counts as unanswered.
        AnswerNewBean tempAnswer = viewQuestion.getTempAnswer();//取出选中的答案
        mScoreArray.put(mQuestionList.get(curTopicIndex).sid, tempAnswer);
        if (tempAnswer == null) {
            showToast("题目未答完");
            return;
        }
        int lastIndex = curTopicIndex;
        // Jumps to the next question whose status is 1, skipping the others. For example, from
        // index 3 with status 0 at index 4 and 1 at index 5, it moves to 5.
        for (int i = curTopicIndex + 1; i < mQuestionList.size(); i++) {
            if (1 == mQuestionList.get(i).status) {
                curTopicIndex = i;
                break;
            }
        }

        // An unchanged index means no status-1 question follows this one. Only then, and only if
        // every status-1 question has an answer, is the confirm dialog shown, with the current
        // question left on screen behind it.
        if (curTopicIndex == lastIndex && isComplete()) {
            //弹窗提示
            submitAnswerConfirm();
            initView();
            return;
        }

        initView();
    }

    /**
     * Only questions whose status is 1 are checked, so questions with any other status never block
     * submission.
     */
    private boolean isComplete() {
        for (int i = 0; i < mQuestionList.size(); i++) {
            if (1 == mQuestionList.get(i).status && mScoreArray.get(mQuestionList.get(i).sid) == null) {
                return false;
            }
        }
        return true;
    }

    private int getQuestionStatusSize() {
        int count = 0;
        for (int i = 0; i < mQuestionList.size(); i++) {
            if (1 == mQuestionList.get(i).status) {
                count += 1;
            }
        }
        return count;
    }

    private void submitAnswerConfirm() {
        // Submission starts only when the user confirms. The listener returns true after starting
        // the request.
        AlertDialog.showDialog(context, "确定要提交吗", new AlertDialog.OnOkListener() {
            @Override
            public boolean callback() {
                submitAnswer();
                return true;
            }
        });
    }

    private void submitAnswer() {
        mAnswerList = new ArrayList<>();
        int totalScore = 0;
        // This relies on isComplete having passed, because every status-1 answer is read here for
        // its score.
        for (int i = 0; i < mQuestionList.size(); i++) {
            if (1 == mQuestionList.get(i).status) {
                AnswerNewBean answerBean = mScoreArray.get(mQuestionList.get(i).sid);
                mAnswerList.add(answerBean);
                totalScore += answerBean.s;
            }
        }
        // Serialised before showResult may drop a leading filler-name entry, so the server
        // receives every status-1 answer.
        String scoreDetail = JsonTools.toJson(mAnswerList);
        // Module 205 scales the raw sum by 1.25 and rounds to the nearest integer, with ties going
        // to the even value. A sum of 13 gives 16.25, then 16; a sum of 10 gives 12.5, then 12.
        // Other modules send the raw sum.
        int finalScore = module == 205
                ? (int) Math.rint(totalScore * 1.25)
                : totalScore;

        sendRequset(new Function<String, ObservableSource<HttpResponse<Object>>>() {
            @Override
            public ObservableSource<HttpResponse<Object>> apply(String loadingUrl) throws Exception {
                ParamMap paramMap = newParam()
                        .addParam("module", module)
                        .addParam("score", finalScore)
                        .addParam("score_detail", scoreDetail)
                        .addParam("user_id", userId);
                // The label is sent only when the launching intent carried a non-empty one.
                if (!TextUtils.isEmpty(label)) paramMap.addParam("label", label);
                return RetrofitTools.createApi(ApiService.class)
                        .submitAnswer(header(), paramMap);
            }
        }, new ResponseConsumer<Object>(context) {
            @Override
            public void consume(HttpResponse<Object> httpResponse) {
                if (!httpResponse.success) {
                    showToast(R.string.network_error);
                    return;
                }
                // The result panel appears only after the server confirms. The time shown comes
                // from the server's response rather than the device clock.
                showResult(finalScore);
                diagnoseTime.setText(DateFormatUtils.parseYYMMDDHHmm(httpResponse.server_time));
            }
        });

    }

    private void showResult(int finalScore) {
        setTitleBack(R.mipmap.icon_cancel);
        if (mAnswerList == null) {
            mAnswerList = new ArrayList<>();
        }
        // Applies when the first answer's question mentions an assessor or filler and at least one
        // other answer exists. That answer, with ASCII and full-width commas stripped, becomes the
        // filler line, and the entry is removed from the list the adapter shows.
        if (mAnswerList.size() > 1 && (mAnswerList.get(0).q.contains("评估人")
                ||mAnswerList.get(0).q.contains("填写人"))) {
            String writeName = mAnswerList.get(0).a.replaceAll(",", "").replaceAll("，", "");
            writer.setText("评估表填写人 :" + writeName);
            writer.setVisibility(View.VISIBLE);
            mAnswerList.remove(0);
        }else {
            writer.setVisibility(View.GONE);
            // Without a filler line, the divider below it is hidden as well.
            view1.setVisibility(View.GONE);
        }



        //自我诊断后的问卷刷新
        EventBus.getDefault().post(new FollowUpBean());

        //结果页面
        UiUtils.hide(llQuestionnaire);
        // The event posted just above lets subscribed screens refresh their follow-up data. From
        // here the screen switches from the question panel to the result panel.
        UiUtils.show(scrollviewResult);
        textExplain.setText(DiagnosisDescriptionUtils.getPatientText(module, (float) finalScore));
        degreeScore = DiagnosisDescriptionUtils.getDegree(module, (float) finalScore);//获取程度
        allScore.setText(String.valueOf(finalScore));
        // Nested scrolling is turned off because the list sits inside the result NestedScrollView,
        // which does the scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new RecycleViewDivider(context));
        recyclerView.setAdapter(resultAdapter);

        // Degree 0 hides the score and degree label and shows a no-score message with a doctor
        // prompt, on the blue theme.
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
            // Degree 5 shows the score in blue with the doctor prompt but no degree label.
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
            // Degrees 1 to 4 show the score with a degree label, each with its own colour set from
            // normal through severe. Any other value sets the visibility but leaves the colours
            // and label untouched.
            UiUtils.hide(noSore);
            UiUtils.hide(consultDoctor);
            UiUtils.show(allScore);
            UiUtils.show(scoreUnit);
            UiUtils.show(diagnoseText);
            UiUtils.show(degree);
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
     * Reads mAnswerList on every bind, which is why it is set on the RecyclerView only from
     * showResult, after that list exists.
     */
    RecyclerView.Adapter<ViewHolder> resultAdapter = new RecyclerView.Adapter<ViewHolder>() {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.item_answer_record, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ConstraintLayout rl_choice = holder.get(R.id.rl_choice);
            LinearLayout ll_note = holder.get(R.id.ll_note);
            TextView tv_topic = holder.get(R.id.tv_topic);
            TextView tv_answer = holder.get(R.id.tv_answer);
            TextView tv_score = holder.get(R.id.tv_score);
            TextView tv_tip_score = holder.get(R.id.tv_tip_score);
            TextView tv_note = holder.get(R.id.tv_note);
            TextView tv_note_text = holder.get(R.id.tv_note_text);
            AnswerNewBean bean = mAnswerList.get(position);

            // An entry with no question text hides the whole choice row but can still show its
            // note section.
            if (TextUtils.isEmpty(bean.q)) {
                rl_choice.setVisibility(View.GONE);
            } else {
                rl_choice.setVisibility(View.VISIBLE);
                tv_topic.setText(bean.q);
                // Drops the first and last characters of the stored answer text, so the answer
                // must be at least two characters long.
                tv_answer.setText(bean.a.substring(1, bean.a.length() - 1));
            }
            // The note block is hidden when nt is empty, though both note text views are still
            // set.
            ll_note.setVisibility(TextUtils.isEmpty(bean.nt) ? View.GONE : View.VISIBLE);
            tv_note.setText(bean.nt);
            tv_note_text.setText(bean.n);
            //这些问卷不显示分数
            if (module == 210
                    || module == 204) {
                tv_score.setText("");
                tv_tip_score.setText("");
            } else {
                tv_score.setText(String.valueOf(bean.s));
                tv_tip_score.setText("分");
            }
        }

        @Override
        public int getItemCount() {
            return mAnswerList.size();
        }
    };

    /**
     * Launches without a label, so the submission sends no label parameter.
     */
    public static void startActivity(Context context, int module) {
        Intent intent = new Intent(context, QuestionnaireMainActivity.class);
        intent.putExtra(MODULE, module);
        context.startActivity(intent);
    }

    //带标签跳转问卷界面
    public static void startActivity(Context context, int module,  String label) {
        // The label travels in the intent and is added to the submit request only when it is
        // non-empty.
        Intent intent = new Intent(context, QuestionnaireMainActivity.class);
        intent.putExtra(MODULE, module);
        intent.putExtra(LABEL, label);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_question;
    }
}
