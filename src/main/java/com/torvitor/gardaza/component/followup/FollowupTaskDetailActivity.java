/*
 * Shows one follow-up plan: a header card filled from a FollowupDetail, and a list of its dated
 * sub-records whose look and click target depend on the plan status, each record's finish flag and
 * its date. The detail passed in the launching Intent supplies the id and task_project for the
 * first requests. Every onResume and every pull-to-refresh calls loadData, which refetches the
 * detail (then updateView) and, chosen by task_project, one of three list requests. Each list
 * request refills the shared dateList and reattaches the adapter, whose onBindViewHolder reads
 * followDetail to style rows through disableClick, enableClick or enableClickTaskResult. Clicks
 * open the matching diary, order or questionnaire screen.
 */
package com.torvitor.gardaza.component.followup;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.diagnosis.AssesResultDetailActivity;
import com.torvitor.gardaza.component.diagnosis.DiagnosisDbsDiaryRecordActivity;
import com.torvitor.gardaza.component.diagnosis.QuestionnaireRecordDetailActivity;
import com.torvitor.gardaza.component.diagnosis.business.AnswerListBean;
import com.torvitor.gardaza.component.diary.snm.DiarySnmDiaryActivity;
import com.torvitor.gardaza.component.diary.vns.DiaryVnsDiaryActivity;
import com.torvitor.gardaza.component.followup.business.FolloupSubRecord;
import com.torvitor.gardaza.component.followup.business.FollowupDetail;
import com.torvitor.gardaza.component.followup.business.FollowupDetailQuestionList;
import com.torvitor.gardaza.component.followup.business.FollowupStatus;
import com.torvitor.gardaza.component.home.business.TaskBusiness;
import com.torvitor.gardaza.component.inquiry.order.InquiryOrderDetailActivity;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.ChickenRibsUtils;
import com.torvitor.gardaza.utils.DateUtils;
import com.torvitor.gardaza.utils.ImageUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FollowupTaskDetailActivity extends BaseActivity {

    /**
     * Intent extra key under which startActivity stores the serialized FollowupDetail and build
     * reads it back.
     */
    private static final String EXTRA_DETAIL_ID = "EXTRA_DETAIL_ID";
    @BindView(R.id.user_face)
    ImageView userFace;
    @BindView(R.id.user_name)
    TextView userName;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.doctor_position)
    TextView doctorPosition;
    @BindView(R.id.hospital_name)
    TextView hospitalName;
    @BindView(R.id.task_type)
    TextView taskType;
    @BindView(R.id.task_project_name)
    TextView taskProjectName;
    @BindView(R.id.start_time)
    TextView startTime;
    @BindView(R.id.end_time)
    TextView endTime;
    @BindView(R.id.freq_name)
    TextView freqName;
    @BindView(R.id.cardview1)
    CardView cardview1;
    @BindView(R.id.cardview2)
    CardView cardview2;
    @BindView(R.id.cardview3)
    CardView cardview3;
    @BindView(R.id.status)
    TextView status;
    @BindView(R.id.status_image)
    ImageView statusImage;
    @BindView(R.id.status_info)
    TextView statusInfo;
    @BindView(R.id.label1)
    TextView label1;
    @BindView(R.id.line1)
    View line1;
    @BindView(R.id.label2)
    TextView label2;
    @BindView(R.id.line2)
    View line2;
    @BindView(R.id.label3)
    TextView label3;
    @BindView(R.id.line3)
    View line3;

    /**
     * task_project values, compared with equals; they pick which list request runs, the row marker
     * color, and the questionnaire-only width and score handling.
     */
    public static final String TYPE_QUESETION = "自评量表";
    public static final String TYPE_DIARY = "疾病日记";
    public static final String TYPE_INQUIRY = "图文问诊";

    @BindView(R.id.cardview2_body)
    ConstraintLayout cardview2Body;
    @BindView(R.id.cardview2_btn)
    ImageView cardview2Btn;
    @BindView(R.id.cardview3_body)
    ConstraintLayout cardview3Body;
    @BindView(R.id.cardview3_btn)
    ImageView cardview3Btn;
    /**
     * Rows for the adapter. It is List<Object> so that both list result types can be added. It is
     * cleared and refilled wholesale by whichever list request succeeds, and onBindViewHolder
     * casts each entry back to FolloupSubRecord.
     */
    List<Object> dateList = new ArrayList<>();

    /**
     * Current plan: it starts as the Intent copy and is replaced by each successful
     * getFollowupDetail response. The adapter and the click lambdas read it at bind or click time,
     * so they use whatever version is current then.
     */
    FollowupDetail followDetail;

    @BindView(R.id.noteText)
    TextView noteText;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_followup_task_detail;
    }

    @Override
    protected void build() {
        setTitle("随访记录");
        // The cast yields null if the extra is absent, and loadData reads followDetail.id, so this
        // screen has to be opened through startActivity or with the same extra.
        followDetail = (FollowupDetail) getIntent().getSerializableExtra(EXTRA_DETAIL_ID);

        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.addItemDecoration(new RecycleViewDivider(context));
        recyclerview.setNestedScrollingEnabled(false);
        // Only pull-to-refresh is used; it reruns loadData, and the list request's onComplete
        // calls finishRefresh to end the indicator.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            loadData();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in build refetches status and finish flags each time the screen
        // returns to the foreground, for example after a task screen opened from a row is closed.
        loadData();
    }

    private void updateView() {
        // The label comes from FollowupStatus.NAME. Icon and info text are set only for the four
        // listed statuses; any other value leaves them as they were.
        status.setText(FollowupStatus.NAME.get(followDetail.status));
        if (followDetail.status == FollowupStatus.NO_START) {
            statusImage.setImageResource(R.mipmap.icon_followup_notbegain);
            statusInfo.setText("本次随访计划未开始");
        } else if (followDetail.status == FollowupStatus.START) {
            statusImage.setImageResource(R.mipmap.icon_followup_underway);
            statusInfo.setText("本次随访计划正在进行中");
        } else if (followDetail.status == FollowupStatus.COMPETE) {
            statusImage.setImageResource(R.mipmap.icon_followup_complete);
            statusInfo.setText("本次随访计划已完成");
        } else if (followDetail.status == FollowupStatus.TIMEOUT) {
            statusImage.setImageResource(R.mipmap.icon_followup_overtime);
            statusInfo.setText("本次随访计划完成超时");
        }

        taskType.setText("医生定制随访计划");

        ImageUtils.displayRound(userFace, followDetail.doctor_face_url, R.mipmap.icon_default_doctor);
        userName.setText(followDetail.user_name);
        doctorPosition.setText(followDetail.office + " · " + followDetail.position);
        hospitalName.setText(followDetail.hospital_name);
        taskProjectName.setText(followDetail.task_name);
        startTime.setText(followDetail.start_date);
        endTime.setText(followDetail.end_date);
        // Only frequency codes 1 and 2 set a text; any other code leaves freqName unchanged.
        if (followDetail.frequency_code == 1) {
            freqName.setText("仅一次");
        } else if (followDetail.frequency_code == 2) {
            freqName.setText("每天一次");
        }

        noteText.setText(followDetail.note);

    }

    /**
     * Created once with the activity; setAdapter in each list callback reattaches it, which makes
     * the RecyclerView rebind every row from the refilled dateList.
     */
    RecyclerView.Adapter<ViewHolder> adapter = new RecyclerView.Adapter<ViewHolder>() {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.adapter_followup_detail_list, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            TextView blankview = holder.get(R.id.blankview);
            TextView dateInfo = holder.get(R.id.date_info);
            TextView textview = holder.get(R.id.textview);
            FolloupSubRecord bean = (FolloupSubRecord) dateList.get(position);
            //根据是否仅一次决定显示时间
            if (followDetail.frequency_code == 1) {
                dateInfo.setText(followDetail.start_date);
                if (!followDetail.start_date.equals(followDetail.end_date)) {
                    dateInfo.append(" 至 " + followDetail.end_date);
                }
            } else {
                dateInfo.setText(DateFormatUtils.formatDate(bean.createdate));
            }

            // finish is read as two-valued here: 0 gives the not-done text and any other value the
            // done text.
            if (bean.finish == 0) {
                textview.setText(followDetail.task_name + "未完成");
            } else {
                textview.setText(followDetail.task_name + "已完成");
            }

            //问卷类型名字长用有边距调整
            if (TYPE_QUESETION.equals(followDetail.task_project) && (followDetail.task_name_code != 204)) {
                blankview.setWidth(UiUtils.dip2px(context, 55));
            }

            // Date.equals matches only an identical instant, so the "today" branch needs
            // createdate to hold the same time-of-day value that DateUtils.getToday returns;
            // otherwise a same-day record falls into before or after.
            Date todayDate = DateUtils.getToday();
            //根据新状态再进行细分
            if (followDetail.status == FollowupStatus.NO_START) {
                //任务未开始
                disableClick(holder);

            } else if (followDetail.status == FollowupStatus.START) {
                //任务进行中
                if (bean.finish == 0 && bean.createdate.after(todayDate)) {
                    //0未完成 && 任务时间在今天之后
                    disableClick(holder);

                } else if (bean.finish == 0 && bean.createdate.equals(todayDate)) {
                    //0未完成 && 任务时间==今天
                    enableClick(holder, bean);
                    // Passes the record's date to TaskBusiness.handleFollowup so the task is
                    // performed for that day. trackViewOnClick then reports the click to the
                    // Sensors analytics SDK.
                    holder.itemView.setOnClickListener(v -> {
                        TaskBusiness.handleFollowup(context,
                                followDetail, followDetail.doctor_id, bean.createdate);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    });

                } else if (bean.finish == 0 && bean.createdate.before(todayDate)) {
                    //0未完成 && 任务时间<今天
                    if (TYPE_DIARY.equals(followDetail.task_project)) {//疾病日记点击可以补
                        enableClick(holder, bean);
                        // Same handler as the today branch, but with the past createdate, so a
                        // missed diary day can be filled in afterwards.
                        holder.itemView.setOnClickListener(v -> {
                            TaskBusiness.handleFollowup(context,
                                    followDetail, followDetail.doctor_id, bean.createdate);
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        });
                    } else {
                        disableClick(holder);
                    }

                } else if (bean.finish == 1) {
                    //1完成
                    enableClickTaskResult(holder, bean);

                }

            } else if (followDetail.status == FollowupStatus.COMPETE) {
                //任务已完成
                if (bean.finish == 0) {
                    //0未完成
                    disableClick(holder);

                } else {
                    //1完成
                    enableClickTaskResult(holder, bean);

                }

            } else if (followDetail.status == FollowupStatus.TIMEOUT) {
                //任务完成超时
                if (bean.finish == 0) {
                    //0未完成
                    disableClick(holder);

                } else {
                    //1完成
                    enableClickTaskResult(holder, bean);

                }
            }
        }

        @Override
        public int getItemCount() {
            return dateList.size();
        }
    };

    private void loadData() {
        // The detail request and the list request start together, so the list type is chosen from
        // the task_project held now, not from the detail being fetched, and the two callbacks may
        // arrive in either order. Only the list callbacks call finishRefresh.
        ParamMap map = new ParamMap().addParam("id", followDetail.id);
        ant.run(apiService.getFollowupDetail(map), new Callback<FollowupDetail>() {
            @Override
            public void onSuccess(FollowupDetail result) {
                followDetail = result;
                updateView();
            }
        });

        if (TYPE_QUESETION.equals(followDetail.task_project)) {
            getQuestionList();
        } else if (TYPE_DIARY.equals(followDetail.task_project)) {
            getDiaryList();
        } else if (TYPE_INQUIRY.equals(followDetail.task_project)) {
            getInquiryList();
        }
    }

    /**
     * 自评量表列表
     */
    public void getQuestionList() {
        // Results replace dateList; clearing first keeps rows from piling up across refreshes.
        // Entries are FollowupDetailQuestionList, which enableClick and the questionnaire click
        // branch cast back to.
        ParamMap map = new ParamMap().addParam("id", followDetail.id);
        ant.run(apiService.getFollowupQuestionList(map), new Callback<List<FollowupDetailQuestionList>>() {
            @Override
            public void onSuccess(List<FollowupDetailQuestionList> result) {
                dateList.clear();
                dateList.addAll(result);
                recyclerview.setAdapter(adapter);
            }

            @Override
            public void onComplete() {
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * 图文问诊列表
     */
    public void getInquiryList() {
        // Same flow as getQuestionList, but with FolloupSubRecord entries from the inquiry
        // endpoint.
        ParamMap map = new ParamMap().addParam("id", followDetail.id);
        ant.run(apiService.getFollowupInquiryList(map), new Callback<List<FolloupSubRecord>>() {
            @Override
            public void onSuccess(List<FolloupSubRecord> result) {
                dateList.clear();
                dateList.addAll(result);
                recyclerview.setAdapter(adapter);
            }

            @Override
            public void onComplete() {
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * 疾病日记列表
     */
    public void getDiaryList() {
        // Same flow, with FolloupSubRecord entries from the diary endpoint.
        ParamMap map = new ParamMap().addParam("id", followDetail.id);
        ant.run(apiService.getFollowupDiaryList(map), new Callback<List<FolloupSubRecord>>() {
            @Override
            public void onSuccess(List<FolloupSubRecord> result) {
                dateList.clear();
                dateList.addAll(result);
                recyclerview.setAdapter(adapter);
            }

            @Override
            public void onComplete() {
                refreshLayout.finishRefresh();
            }
        });
    }

    @OnClick(R.id.cardview2_btn)
    public void clickCardview2Btn() {
        // Toggles the second card's body; the arrow points down while collapsed and up while
        // expanded.
        if (cardview2Body.getVisibility() == View.VISIBLE) {
            hide(cardview2Body);
            cardview2Btn.setImageResource(R.mipmap.icon_arrow_down2);
        } else {
            show(cardview2Body);
            cardview2Btn.setImageResource(R.mipmap.icon_arrow_up2);
        }
    }


    @OnClick(R.id.cardview3_btn)
    public void clickCardview3Btn() {
        // Same toggle for the third card.
        if (cardview3Body.getVisibility() == View.VISIBLE) {
            hide(cardview3Body);
            cardview3Btn.setImageResource(R.mipmap.icon_arrow_down2);
        } else {
            show(cardview3Body);
            cardview3Btn.setImageResource(R.mipmap.icon_arrow_up2);
        }
    }

    /**
     * 禁用点击
     */
    private void disableClick(ViewHolder holder) {
        // Rows are recycled, so the marker text is cleared to drop a score left by an earlier
        // bind. The row gets a grey marker, muted text and a hidden arrow, and is made
        // non-clickable.
        TextView blankview = holder.get(R.id.blankview);
        TextView textview = holder.get(R.id.textview);
        ViewGroup arrowLayout = holder.get(R.id.arrow_layout);

        blankview.setBackgroundResource(R.color.C_C1C1C1);
        blankview.setText("");
        textview.setTextColor(ChickenRibsUtils.getColor(R.color.C_9AA2B2));
        hide(arrowLayout);
        holder.itemView.setClickable(false);
    }

    /**
     * 启用点击
     */
    private void enableClick(ViewHolder holder, FolloupSubRecord bean) {
        TextView blankview = holder.get(R.id.blankview);
        TextView textview = holder.get(R.id.textview);
        ViewGroup arrowLayout = holder.get(R.id.arrow_layout);

        // Dark text, a visible arrow and a marker color chosen by task_project. No click listener
        // is attached here; callers add their own.
        textview.setTextColor(ChickenRibsUtils.getColor(R.color.C_212121));
        show(arrowLayout);
        if (TYPE_QUESETION.equals(followDetail.task_project)) {
            blankview.setBackgroundResource(R.color.C_1A75D2);
            // This cast needs a FollowupDetailQuestionList entry, which holds for questionnaire
            // plans whose dateList came from getQuestionList. For example, score 12 shows as
            // "12分".
            FollowupDetailQuestionList bb = (FollowupDetailQuestionList) bean;
            if (bean.finish == 1 && followDetail.task_name_code != 204) {//未完成时不显示分数
                blankview.setText(bb.score + "分");
            } else {
                blankview.setText("");
            }

        } else if (TYPE_DIARY.equals(followDetail.task_project)) {
            blankview.setBackgroundResource(R.color.C_FDBE3E);

        } else if (TYPE_INQUIRY.equals(followDetail.task_project)) {
            blankview.setBackgroundResource(R.color.C_FF6E80);
        }
    }

    /**
     * 启用点击并且绑定点击详情监听
     */
    private void enableClickTaskResult(ViewHolder holder, FolloupSubRecord bean) {
        enableClick(holder, bean);
        // The target screen is chosen by task_name_code when the row is clicked, not when it is
        // bound.
        holder.itemView.setOnClickListener(v -> {
            switch (followDetail.task_name_code) {
                case 101: {
                    // 日志
                    DiagnosisDbsDiaryRecordActivity.startActivity(context, bean.createdate);
                    break;
                }
                case 102: {
                    // VNS 日志
                    DiaryVnsDiaryActivity.startActivity(context, bean.createdate, true, false);
                    break;
                }
                case 103: {
                    // SNM 日志
                    DiarySnmDiaryActivity.startActivity(context, bean.createdate, true, false);
                    break;
                }
                case 104: {
                    // 图文问诊订单
                    InquiryOrderDetailActivity.startActivity(context, bean.id);
                    break;
                }
                // Any code other than 101 to 104 is treated as a questionnaire and needs a
                // FollowupDetailQuestionList entry.
                default: {
                    // 自评问卷
                    FollowupDetailQuestionList subBean = (FollowupDetailQuestionList) bean;

                    // This bean feeds only the older detail screen. The newer screen gets just the
                    // module and the record id as extras, e.g. module 212 opens
                    // AssesResultDetailActivity and 211 opens QuestionnaireRecordDetailActivity.
                    AnswerListBean b = new AnswerListBean();
                    b.setModule(followDetail.task_name_code);
                    b.setScore(subBean.score);
                    b.setScore_detail(subBean.score_detail);
                    b.setCreate_date(subBean.createdate);

                    // >211 新的详情页面
                    if (b.getModule() > 211) {
                        Intent intent = new Intent(context, AssesResultDetailActivity.class);
                        intent.putExtra("module", b.getModule());
                        intent.putExtra("id", bean.id);
                        context.startActivity(intent);

                    } else {
                        QuestionnaireRecordDetailActivity.startActivity(context, b);
                    }
                    break;
                }
            }
            // Reported after any of the branches has started its screen.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

    }


    /**
     * The detail travels as a Serializable extra that build reads back. FLAG_ACTIVITY_CLEAR_TOP
     * removes activities stacked above an existing instance of this screen in the task.
     */
    public static void startActivity(Context context, FollowupDetail bean) {
        Intent intent = new Intent(context, FollowupTaskDetailActivity.class);
        intent.putExtra(EXTRA_DETAIL_ID, bean);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
