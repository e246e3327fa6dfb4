/*
 * Shows one questionnaire question at a time, either as single-choice text rows or as multi-choice
 * check boxes, with an optional note field, and turns the user's picks into an answer record. The
 * three-argument setData stores the shared question list that the two-argument one reads for the
 * button label and for the open/close rules, so it must come first. Choice clicks rewrite the
 * status of other questions in that shared list through setOpenCloseItem and setOpenCloseList.
 * getTempAnswer then checks the current picks and returns the filled record, or null.
 */
package com.torvitor.gardaza.view;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.component.diagnosis.business.AnswerNewBean;
import com.torvitor.gardaza.component.diagnosis.business.QuestionNewBean;
import com.torvitor.gardaza.utils.UiUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;

public class QuestionSingleView extends LinearLayout {
    Context context;

    View view;
    private LinearLayout llQuestionnaire;
    private TextView tvTopic;
    private LinearLayout llContainer;
    private TextView tvNote;
    private EditText noteText;
    private TextWatcher noteWatcher;
    private TextView tvNext;
    /**
     * Question currently shown; the click listeners and getTempAnswer read its choice list, whose
     * order matches the children of llContainer.
     */
    QuestionNewBean tempQuestion;
    /**
     * Answer record for the current question, made fresh on each setData and filled in by
     * getTempAnswer.
     */
    AnswerNewBean tempAnswer;
    /**
     * Whole questionnaire, shared with the caller; choice clicks change the status of its entries
     * in place.
     */
    List<QuestionNewBean> mQuestionList;

    public QuestionSingleView(Context context) {
        this(context, null);
    }

    public QuestionSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflating with this view as parent attaches the layout's children directly to it.
        view = LayoutInflater.from(context).inflate(R.layout.view_answer_single, this);
        llQuestionnaire = view.findViewById(R.id.ll_questionnaire);
        tvTopic = view.findViewById(R.id.tv_topic);
        llContainer = view.findViewById(R.id.ll_container);
        tvNote = view.findViewById(R.id.tv_note);
        noteText = view.findViewById(R.id.noteText);
        tvNext = view.findViewById(R.id.tv_next);
    }

    /**
     * Rebuilds the view for one question: topic, note, button label, note listener and one row per
     * choice. Index i is compared with the last index of mQuestionList, so only the last question
     * gets the submit label.
     */
    public void setData(final QuestionNewBean tempQuestion, final int i) {
        tempAnswer = new AnswerNewBean();
        this.tempQuestion = tempQuestion;

        // The note label's top margin depends on the topic: 70dp when there is no topic text, and
        // 15dp below the topic otherwise.
        LinearLayout.LayoutParams noteLp = (LayoutParams) tvNote.getLayoutParams();
        //设置题目
        if (TextUtils.isEmpty(tempQuestion.question)) {
            tvTopic.setVisibility(GONE);
            noteLp.setMargins(0, UiUtils.dip2px(context, 70), 0, 0);
        } else {
            tvTopic.setVisibility(VISIBLE);
            // Multi-choice topics are wrapped in a formatted string resource and parsed as HTML;
            // single-choice topics are shown as plain text.
            if (1 == tempQuestion.choice_multiple) {
                tvTopic.setText(Html.fromHtml(context.getString(R.string.title_multiple_selection, tempQuestion.question)));
            } else {
                tvTopic.setText(tempQuestion.question);
            }
            noteLp.setMargins(0, UiUtils.dip2px(context, 15), 0, 0);
        }
        tvNote.setLayoutParams(noteLp);
        //设置备注
        if (TextUtils.isEmpty(tempQuestion.note_title)) {
            tvNote.setVisibility(GONE);
            noteText.setVisibility(GONE);
        } else {
            tvNote.setVisibility(VISIBLE);
            noteText.setVisibility(VISIBLE);

            tvNote.setText(tempQuestion.note_title);
        }
        //设置提交
        if (i == mQuestionList.size() - 1) {
            tvNext.setText("提交");
        } else {
            tvNext.setText("下一题");
        }

        // The note is cleared and the keyboard hidden so nothing typed for the previous question
        // carries over.
        noteText.setText(null);
        UiUtils.hideInputMethod(context, noteText);
        // The old watcher is removed before the new one is added, so only one stays attached to
        // the reused note field; typing in the note reveals the next button.
        if (noteWatcher != null) {
            noteText.removeTextChangedListener(noteWatcher);
        }
        noteWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvNext.setVisibility(VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        noteText.addTextChangedListener(noteWatcher);

        // A null topic or note title is stored as an empty string in the answer.
        tempAnswer.sid = tempQuestion.sid;
        tempAnswer.q = tempQuestion.question == null ? "" : tempQuestion.question;
        tempAnswer.nt = tempQuestion.note_title == null ? "" : tempQuestion.note_title;

        // Rows are rebuilt from scratch, so child index j always matches choice index j, which the
        // click listener, the answer restore and getTempAnswer all rely on.
        llContainer.removeAllViews();
        List<QuestionNewBean.ChoiceItem> list = tempQuestion.getChoiceItemList();
        if (list != null) {
            for (int j = 0; j < list.size(); j++) {
                if (tempQuestion.choice_multiple == 0) {
                    TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_answer_single, llContainer, false);
                    tv.setText(list.get(j).choice);
                    llContainer.addView(tv);
                } else {
                    CheckBox checkBox = (CheckBox) LayoutInflater.from(context).inflate(R.layout.item_answer_multiple, llContainer, false);
                    checkBox.setText(list.get(j).choice);
                    checkBox.setChecked(false);
                    llContainer.addView(checkBox);
                }

                // The index is copied into a final local so the listener can still read it after
                // the loop moves on.
                final int finalI = j;
                llContainer.getChildAt(j).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View view = llContainer.getChildAt(finalI);

                        // Single choice clears every row, selects this one, then recomputes the
                        // open/close rules over all rows. Multi choice toggles this row: a newly
                        // selected row applies only its own rules, while deselecting recomputes
                        // over all rows.
                        if (tempQuestion.choice_multiple == 0) {
                            clearContainer(llContainer);
                            view.setSelected(true);
                            setOpenCloseList();
                        } else {
                            view.setSelected(!view.isSelected());
                            if (view.isSelected()) {
                                setOpenCloseItem(QuestionSingleView.this.tempQuestion.getChoiceItemList().get(finalI));
                            } else {
                                setOpenCloseList();
                            }
                        }
                        // Any click reveals the next button, which starts hidden when there is no
                        // saved answer.
                        tvNext.setVisibility(VISIBLE);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
    }


    /**
     * Stores the list, shows the entry at index, then restores a saved answer if one is given.
     * Without one, the next button stays hidden until a choice is clicked or the note is typed in.
     */
    public void setData(List<QuestionNewBean> list, final int index, AnswerNewBean answer) {
        this.mQuestionList = list;
        setData(list.get(index), index);
        if (answer == null) {
            tvNext.setVisibility(GONE);
        } else {
            if (!TextUtils.isEmpty(answer.a)) {
                for (int i = 0; i < llContainer.getChildCount(); i++) {
                    String choice = list.get(index).getChoiceItemList().get(i).choice;
                    // Saved answers keep choices between commas, such as ,A,C,; wrapping each
                    // choice in commas before contains() keeps A from matching a saved choice like
                    // AB.
                    String answerStr = String.format(",%s,", choice);

                    llContainer.getChildAt(i).setSelected(answer.a.contains(answerStr));
                    // Only check boxes need setChecked; single-choice rows show their state
                    // through selection alone.
                    if (list.get(index).choice_multiple != 0) {
                        ((CheckBox) llContainer.getChildAt(i)).setChecked(answer.a.contains(answerStr));
                    }
                }
            }
            if (!TextUtils.isEmpty(answer.n)) {
                noteText.setText(answer.n);
            }
        }
    }

    /**
     * Deselects every row, so a single-choice pick leaves exactly one row selected.
     */
    private void clearContainer(LinearLayout container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View tv = container.getChildAt(i);
            tv.setSelected(false);
        }
    }

    private int getContainerSelectCount(LinearLayout container) {
        int count = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            View tv = container.getChildAt(i);
            if (tv.isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Applies the rules of every row in child order: a selected row opens and closes its listed
     * questions, and an unselected row closes the questions it would open. Later rows run after
     * earlier ones, so the last row that touches a question decides its status.
     */
    private void setOpenCloseList() {
        for (int i = 0; i < llContainer.getChildCount(); i++) {

            QuestionNewBean.ChoiceItem choiceItem = tempQuestion.getChoiceItemList().get(i);
            if (llContainer.getChildAt(i).isSelected()) {
                setOpenCloseItem(choiceItem);
            } else {
                if (choiceItem.open_list != null) {
                    for (int j = 0; j < choiceItem.open_list.size(); j++) {
                        // List entries are 1-based question numbers: an entry of 3 marks
                        // mQuestionList entry 2, and zero or negative entries are skipped.
                        if (choiceItem.open_list.get(j) > 0) {
                            mQuestionList.get(choiceItem.open_list.get(j) - 1).status = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets status 1 for each question in open_list, then 0 for each in close_list, so a question
     * listed in both ends up closed.
     */
    private void setOpenCloseItem(QuestionNewBean.ChoiceItem choiceItem) {
        if (choiceItem.open_list != null) {
            for (int j = 0; j < choiceItem.open_list.size(); j++) {//open_list
                if (choiceItem.open_list.get(j) > 0) {
                    mQuestionList.get(choiceItem.open_list.get(j) - 1).status = 1;
                }
            }
        }

        if (choiceItem.close_list != null) {
            for (int j = 0; j < choiceItem.close_list.size(); j++) {//close_list
                if (choiceItem.close_list.get(j) > 0) {
                    mQuestionList.get(choiceItem.close_list.get(j) - 1).status = 0;
                }
            }
        }
    }


    /**
     * Returns null, leaving the record unchanged, when a required note is empty or when the
     * question has choices and none is selected.
     */
    public AnswerNewBean getTempAnswer() {
        //必须要选择备注，备注不能为空
        if (1 == tempQuestion.note_need
                && TextUtils.isEmpty(noteText.getText().toString())) {
            return null;
        }

        //存在选项的情况下，必须要选择item
        if ((tempQuestion.getChoiceItemList() != null
                && tempQuestion.getChoiceItemList().size() != 0)
                && getContainerSelectCount(llContainer) == 0) {
            return null;
        }

        // Joins the selected choices, each with a leading comma, and sums their scores. With rows
        // A and C selected at scores 1 and 3, the loop builds ,A,C and the closing comma gives a =
        // ,A,C, and s = 4. With no choice rows, a is empty.
        int score = 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < llContainer.getChildCount(); i++) {
            View child = llContainer.getChildAt(i);
            if (child.isSelected()) {
                sb.append(",");
                QuestionNewBean.ChoiceItem choiceTap = tempQuestion.getChoiceItemList().get(i);
                sb.append(choiceTap.choice);
                score += choiceTap.score;
            }
        }
        if (TextUtils.isEmpty(sb.toString())) {
            tempAnswer.a = "";
        } else {
            sb.append(",");
            tempAnswer.a = sb.toString();
        }
        tempAnswer.s = score;
        // The note is saved even when it is empty, and the same record object is returned on every
        // call until the next setData.
        tempAnswer.n = noteText.getText().toString();
        return tempAnswer;
    }
}
