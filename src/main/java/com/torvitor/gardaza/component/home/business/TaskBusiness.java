/*
 * Turns a task's numeric module code into what a task row needs: a click action, an icon and a
 * date label. setButtonEvent, setIcon and getDateText each switch on TaskBean.module on their own,
 * so a new module code must be added to each switch to get an action, an icon and a date. A click
 * either opens a screen directly, opens a web page whose address depends on the remote environment
 * setting, or fetches data over the network and then routes on the reply. handleFollowup routes a
 * follow-up detail by its task_name_code, and the caller supplies the diary date.
 */
package com.torvitor.gardaza.component.home.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.torvitor.base_common.base.Environment;
import com.torvitor.base_common.utils.Base64Utils;
import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.network.Ant;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.component.common.WebActivity;
import com.torvitor.gardaza.component.device.MyProductActivity;
import com.torvitor.gardaza.component.diagnosis.DiagnosisMainActivity;
import com.torvitor.gardaza.component.diagnosis.DiagnosisPreInfoActivity;
import com.torvitor.gardaza.component.diagnosis.DiagnosisQuestionBaseInfoActivity;
import com.torvitor.gardaza.component.diagnosis.QuestionnaireMainActivity;
import com.torvitor.gardaza.component.diagnosis.business.DiseaseQuestionItemBean;
import com.torvitor.gardaza.component.diary.dbs.DbsDiaryPreInfoActivity;
import com.torvitor.gardaza.component.diary.snm.DiarySnmDiaryActivity;
import com.torvitor.gardaza.component.diary.vns.DiaryVnsDiaryActivity;
import com.torvitor.gardaza.component.followup.business.FollowupDetail;
import com.torvitor.gardaza.component.inquiry.order.InquiryOrderDetailActivity;
import com.torvitor.gardaza.component.myDoctor.DoctorInfoNewActivity;
import com.torvitor.gardaza.component.person.patient.PatientInfoActivity;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.RemoteModuleUtils;
import com.torvitor.gardaza.utils.UserUtils;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;

public class TaskBusiness {

    /**
     * Only the listed module codes set a listener, so for any other code the view keeps whatever
     * click listener it already had. Every lambda captures the view's context, which the network
     * cases cast to Activity.
     */
    public static void setButtonEvent(View convertView, TaskBean taskBean) {
        Context context = convertView.getContext();

        switch (taskBean.module) {
            case 10004:
                /* 问卷 */
                convertView.setOnClickListener(v -> {
                    // The questionnaire opens straight from the task's data_id and ext_info, with
                    // no network call first.
                    QuestionnaireMainActivity.startActivity(context, taskBean.data_id, taskBean.ext_info);
                });
                break;
            case 10001:
                /* 预约任务 */
                convertView.setOnClickListener(v -> {
                    RemoteModuleUtils.Companion.toRemoteOrder(context, taskBean.data_id);
                });
                break;
            case 10003:
                convertView.setOnClickListener(v -> {
                    // This case uses no task fields and always opens the same screen through
                    // ComponentUtils.openActivityOnLogin.
                    ComponentUtils.openActivityOnLogin(context, DiagnosisMainActivity.class);
                });
                break;
            case 10002:
                /* 在线问诊订单 */
                convertView.setOnClickListener(v -> {
                    InquiryOrderDetailActivity.startActivity(context, taskBean.data_id);
                });
                break;
            case 10005:
                /* ipg */
                convertView.setOnClickListener(v -> ComponentUtils.openActivityOnLogin(context, MyProductActivity.class));
                break;
            case 10006:
                // Like 10005, this case ignores the task's ids and only opens a fixed screen.
                convertView.setOnClickListener(v -> ComponentUtils.openActivityOnLogin(context, PatientInfoActivity.class));
                break;

            case 10007:
                /* 随访任务 */
                convertView.setOnClickListener(v -> {
                    // The cast throws ClassCastException if the view's context is not an Activity.
                    // The follow-up detail is fetched by data_id, and handleFollowup runs only in
                    // onSuccess, with the click time as the date.
                    Ant.build((Activity) context)
                            .run(RetrofitTools.createApi(ApiService.class).
                                            getFollowupDetail(new ParamMap().addParam("id", taskBean.data_id))
                                    , new Callback<FollowupDetail>() {
                                        @Override
                                        public void onSuccess(FollowupDetail followupDetail) {
                                            // The doctor id comes from the fetched detail, not
                                            // from the task.
                                            handleFollowup(context, followupDetail, followupDetail.doctor_id, new Date());
                                        }
                                    });
                });
                break;
            case 11003:
                /* 就诊问卷 */
                convertView.setOnClickListener(v -> {
                    // The same Activity cast applies here, and the scale list is requested with
                    // category_id 3 on every click.
                    Ant.build((Activity) context)
                            .run(RetrofitTools.createApi(ApiService.class).getPatientScaleList(new ParamMap().addParam("category_id", 3)), new Callback<List<DiseaseQuestionItemBean>>() {
                                @Override
                                public void onSuccess(List<DiseaseQuestionItemBean> list) {
                                    // The entries are matched on the task's type, not its data_id.
                                    // No match opens nothing, and each matching entry starts its
                                    // own screen.
                                    for (DiseaseQuestionItemBean bean : list) {
                                        if (bean.getModule() == taskBean.type) {
                                            Intent intent = new Intent(context, DiagnosisQuestionBaseInfoActivity.class);
                                            intent.putExtra("disease_module", bean.getModule());
                                            intent.putExtra("disease_name", bean.getName());
                                            // The task's own id is passed, unlike the data_id used
                                            // by the other modules.
                                            intent.putExtra("TASK_ID", taskBean.id);
                                            ComponentUtils.openActivityOnLogin(context, intent);
                                        }
                                    }
                                }
                            });
                });
                break;
            case 11001:
                /* VNS患者问卷 */
                String id = SpTools.getString("KEY_USER_ID");
                // The user id and address are built when the listener is set, not when the row is
                // clicked, so a later change of stored user id only shows after setButtonEvent
                // runs again.
                String evaluate_url = "https://res.app.example/html/app_questionnare/vns_surgical_indications/";
                // The environment picks the dev, test or prod path segment, and any environment
                // other than dev or test falls back to prod. For example, in test with user id 42
                // the address ends in test/index.html?id=42.
                if (RemoteSettingUtils.getEnvironment() == Environment.DevEnvironment.INSTANCE) {
                    evaluate_url = evaluate_url + "dev" + "/index.html?id=" + id;
                } else if (RemoteSettingUtils.getEnvironment() == Environment.TestEnvironment.INSTANCE) {
                    evaluate_url = evaluate_url + "test" + "/index.html?id=" + id;
                } else {
                    evaluate_url = evaluate_url + "prod" + "/index.html?id=" + id;
                }
                // A final copy is needed because the lambda can capture only effectively final
                // locals, and evaluate_url is reassigned above.
                String finalEvaluate_url = evaluate_url;
                convertView.setOnClickListener(v -> {
                    WebActivity.Companion.start(convertView.getContext(), finalEvaluate_url, "患者问卷");
                });
                break;
            case 11000:
                /* 患者问卷 */
                String id1 = SpTools.getString("KEY_USER_ID");
                String url = "";
                // Same environment choice as the 11001 case, but the segment is followed directly
                // by index.html and the task id is added as task_id. For example, in dev with user
                // 42 and task 7 it ends in dev/index.html?id=42&task_id=7.
                if (RemoteSettingUtils.getEnvironment() == Environment.DevEnvironment.INSTANCE) {
                    url = "https://res.app.example/html/app_questionnare/dev/index.html?id=" + id1 + "&task_id=" + taskBean.id;
                } else if (RemoteSettingUtils.getEnvironment() == Environment.TestEnvironment.INSTANCE) {
                    url = "https://res.app.example/html/app_questionnare/test/index.html?id=" + id1 + "&task_id=" + taskBean.id;
                } else {
                    url = "https://res.app.example/html/app_questionnare/prod/index.html?id=" + id1 + "&task_id=" + taskBean.id;
                }
                // Copied for the same lambda-capture reason as finalEvaluate_url.
                String finalUrl = url;
                convertView.setOnClickListener(v -> {
                    WebActivity.Companion.start(convertView.getContext(), finalUrl, "患者问卷");
                });
                break;
            case 11002:
                /* 每日评估表 */
                convertView.setOnClickListener(v -> toH5(context, taskBean));
                break;
        }
    }

    /**
     * Builds the daily assessment address from a base path, an environment segment and index.html,
     * followed by a hash route carrying a Base64 query, and opens it in WebActivity with 103 as
     * the extra argument.
     */
    private static void toH5(Context context, TaskBean taskBean) {
        String H5_URL = "https://res.app.example/html/scs-doctor-h5/";
        String H5_Event = "index.html";

        String H5_ENVIRONMENT;
        // Unlike the two questionnaire cases, the fallback segment here is pro, not prod.
        if (Environment.DevEnvironment.INSTANCE == RemoteSettingUtils.getEnvironment()) {
            H5_ENVIRONMENT = "dev";
        } else if (Environment.TestEnvironment.INSTANCE == RemoteSettingUtils.getEnvironment()) {
            H5_ENVIRONMENT = "test";
        } else {
            H5_ENVIRONMENT = "pro";
        }

        // Both values are read when the row is clicked, because toH5 runs inside the listener.
        String userId = UserUtils.getUserId();
        String authorization = SpTools.getString("KEY_AUTHORIZATION");

        String baseUrl = H5_URL + H5_ENVIRONMENT + "/" + H5_Event;// 访问路径
        // For example, userId u1, task id 7 and token t give patientId=u1&taskId=7&token=t before
        // encoding.
        String param = "patientId=" + userId + "&taskId=" + taskBean.id + "&token=" + authorization + "";
        // The whole query, keys included, becomes a single Base64 string rather than separate URL
        // parameters.
        param = Base64Utils.encode(param);// base64 编码

        // Placing the encoded string after #/? puts it in the fragment of the address.
        String evaluate_url = baseUrl + "#/?" + param;
        WebActivity.Companion.start(context, evaluate_url, "每日评估表", 103);
    }

    /**
     * Codes 101, 102 and 103 open diary screens for the given date, 104 opens the doctor page for
     * doctor_id, and 210 opens the questionnaire with the code itself. Every other code goes to
     * one of the diagnosis screens.
     */
    public static void handleFollowup(Context context, FollowupDetail followupDetail, int doctor_id, Date date) {
        switch (followupDetail.task_name_code) {
            case 102:
                DiaryVnsDiaryActivity.startActivity(context, date, true, false);
                break;
            case 103:
                DiarySnmDiaryActivity.startActivity(context, date, true, false);
                break;
            case 101:
                DbsDiaryPreInfoActivity.startActivity(context, date, true, true);
                break;
            case 210:
                QuestionnaireMainActivity.startActivity(context, followupDetail.task_name_code);
                break;
            case 104:
                DoctorInfoNewActivity.startActivity(context, doctor_id);
                break;
            default:
                // The explicit cases are matched first, so this bound only sorts the remaining
                // codes. For example, 105, 211 or 50 opens the pre-info screen, while 212 and
                // above open the question screen.
                if (followupDetail.task_name_code <= 211) {
                    DiagnosisPreInfoActivity.startActivity(context, followupDetail.task_name_code);
                } else {
                    // Unlike the 11003 task case, no TASK_ID extra is added here.
                    Intent intent = new Intent(context, DiagnosisQuestionBaseInfoActivity.class);
                    intent.putExtra("disease_module", followupDetail.task_name_code);
                    intent.putExtra("disease_name", followupDetail.task_name);
                    ComponentUtils.openActivityOnLogin(context, intent);
                }
                break;
        }
    }

    /**
     * Picks a drawable per module, and several modules share one icon. An unknown module returns
     * before touching the view, so the ImageView keeps the image it already showed.
     */
    public static void setIcon(ImageView imageView, TaskBean taskBean) {
        int resId;

        switch (taskBean.module) {
            case 10004:
                resId = R.drawable.icon_follow_diagnosis;
                break;
            case 10001:
                resId = R.mipmap.icon_task_appointment;
                break;
            case 10003:
                resId = R.drawable.icon_questionnaire;
                break;
            case 10002:
                resId = R.mipmap.icon_task_inquiry;
                break;
            case 10005:
                resId = R.drawable.icon_task_ipg;
                break;
            case 10006:
                resId = R.drawable.icon_patient_diagnosi;
                break;
            case 11002:
                resId = R.drawable.icon_follow_diagnosis;
                break;
            case 11001:
            case 11000:
                resId = R.drawable.icon_patient_diagnosi;
                break;
            case 11003:
                resId = R.drawable.icon_follow_diagnosis;
                break;
            case 10007:
                resId = R.drawable.icon_follow_diagnosis;
                break;
            default:
                resId = 0;
                break;
        }

        // 0 serves as the no-icon marker, since Android never assigns 0 as a valid resource id.
        if (resId == 0) {
            return;
        }

        Drawable drawable = ContextCompat.getDrawable(imageView.getContext(), resId);
        imageView.setImageDrawable(drawable);
    }

    /**
     * Builds the date label for a row. Modules 11000 and 11001 show the creation date, and every
     * other module first needs start_time.
     */
    public static String getDateText(TaskBean taskBean) {
        if (taskBean.module == 11000) {
            return DateFormatUtils.format(taskBean.createdate);
        } else if (taskBean.module == 11001) {
            return DateFormatUtils.format(taskBean.createdate);
        } else {
            // This check covers every branch of the switch below, since each of them formats
            // start_time.
            if (taskBean.start_time == null) {
                return "";
            }
        }

        // Module codes not listed here reach the final empty-string return.
        switch (taskBean.module) {
            case 10002:
                // Type 201 includes times through getPeriodTime, and any other type, 103 included,
                // shows only the start date.
                if (taskBean.type == 201) {
                    return getPeriodTime(taskBean);
                } else if (taskBean.type == 103) {
                    return DateFormatUtils.formatDate(taskBean.start_time);
                }
                return DateFormatUtils.formatDate(taskBean.start_time);

            case 10004:
            case 10005:
            case 10006:
                return DateFormatUtils.formatDate(taskBean.start_time);

            case 10001:
                // Type 201 shows times and 109 shows the start date. Other types reach the shared
                // block below, which can also return an empty string.
                if (taskBean.type == 201) {
                    return getPeriodTime(taskBean);
                } else if (taskBean.type == 109) {
                    return DateFormatUtils.formatDate(taskBean.start_time);
                }
                // other appointment types show the date range below

            case 10007:
            case 11003:
            case 11002:
                // A missing end_time gives an empty label even though start_time is set.
                if (taskBean.end_time == null) {
                    return "";
                }

                // DateUtils.isSameDay compares calendar days in the default time zone and ignores
                // the time of day. For example, 9:00 to 17:00 on one day shows one date, while an
                // end on the next day shows start - end.
                if (DateUtils.isSameDay(taskBean.start_time, taskBean.end_time)) {
                    return DateFormatUtils.formatDate(taskBean.start_time);
                }

                return DateFormatUtils.formatDate(taskBean.start_time) + " - " + DateFormatUtils.formatDate(taskBean.end_time);
        }

        return "";
    }

    /**
     * Formats a span with times of day, and returns an empty string when end_time is missing.
     * Callers have already checked start_time.
     */
    private static String getPeriodTime(TaskBean taskBean) {
        if (taskBean.end_time == null) {
            return "";
        }

        // On a single day the end shows only hour and minute through STANDED_DF_TIME_HM, while the
        // start keeps its date.
        if (DateUtils.isSameDay(taskBean.start_time, taskBean.end_time)) {
            return new StringBuilder()
                    .append(String.format(DateFormatUtils.STANDED_DF_DATE_HOUR_M.format(taskBean.start_time) + " - "
                            + DateFormatUtils.STANDED_DF_TIME_HM.format(taskBean.end_time)))
                    .toString();
        }

        // Across days both ends use the same date-and-time format.
        return String.format(DateFormatUtils.STANDED_DF_DATE_HOUR_M.format(taskBean.start_time) + " - "
                + DateFormatUtils.STANDED_DF_DATE_HOUR_M.format(taskBean.end_time));
    }
}
