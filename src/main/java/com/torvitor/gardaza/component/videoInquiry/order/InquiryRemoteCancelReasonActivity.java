/*
 * Screen where a patient picks one or more cancellation reasons, optionally types a note, and
 * confirms to cancel an inquiry or appointment. startActivity passes the inquiry id and type as
 * extras, and build reads them back and wires the title bar's back and confirm buttons. The four
 * reason handlers toggle flags and text fragments, which save later joins with the note. save
 * validates that text and calls one of two cancel endpoints chosen by type; the remote path also
 * clears the cached appointment_id and posts a ReserveEvent.
 */
package com.torvitor.gardaza.component.videoInquiry.order;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.inquiry.order.InquiryType;
import com.torvitor.gardaza.component.remoteProgram.event.ReserveEvent;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.UserUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class InquiryRemoteCancelReasonActivity extends BaseActivity {

    private static final String EXTRA_VIDEO_ID = "EXTRA_VIDEO_ID";
    private static final String EXTRA_TYPE_ID = "EXTRA_TYPE_ID";
    private int inquiryId;
    private int type;

    public static void startActivity(Context context, int inquiryId, int type) {
        Intent intent = new Intent(context, InquiryRemoteCancelReasonActivity.class);
        intent.putExtra(EXTRA_VIDEO_ID, inquiryId);
        intent.putExtra(EXTRA_TYPE_ID, type);
        context.startActivity(intent);
    }


    @BindView(R.id.reason_1)
    TextView reason1;
    @BindView(R.id.reason_2)
    TextView reason2;
    @BindView(R.id.reason_3)
    TextView reason3;
    @BindView(R.id.reason_4)
    TextView reason4;
    @BindView(R.id.note)
    EditText note;
    /**
     * Each flag says whether its reason is selected. The textReason field with the same number
     * holds that reason plus a trailing "/" while selected and "" otherwise, which save relies on.
     */
    boolean reasonOne = false;
    boolean reasonTwo = false;
    boolean reasonThree = false;
    boolean reasonFour = false;
    String textReason1 = "";
    String textReason2 = "";
    String textReason3 = "";
    String textReason4 = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_inquiry_cancel_reason;
    }

    @Override
    protected void build() {
        // Both fall back to 0 when the extra is missing.
        inquiryId = getIntent().getIntExtra(EXTRA_VIDEO_ID, 0);
        type = getIntent().getIntExtra(EXTRA_TYPE_ID, 0);

        setTitle("取消原因");
        setTitleBack(R.mipmap.icon_cancel);
        setTitleBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        setTitleRight("确定");
        setTitleRight(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    @OnClick(R.id.reason_1)
    public void reasonClick1() {
        // Selecting shows the label as text; deselecting clears the text and shows the same label
        // as hint, so it stays readable either way. setSelected mirrors the flag for
        // selected-state styling, and the other three handlers follow the same pattern.
        if (!reasonOne) {

            reason1.setText("预约到线下门诊");
            textReason1 = "预约到线下门诊/";
            reasonOne = true;

        } else {
            reason1.setText("");
            reason1.setHint("预约到线下门诊");
            textReason1 = "";
            reasonOne = false;
        }
        reason1.setSelected(reasonOne);
    }

    @OnClick(R.id.reason_2)
    public void reasonClick2() {
        if (!reasonTwo) {
            reason2.setText("病情原因无法进行问诊");
            textReason2 = "病情原因无法进行问诊/";
            reasonTwo = true;

        } else {
            reason2.setText("");
            textReason2 = "";
            reason2.setHint("病情原因无法进行问诊");
            reasonTwo = false;
        }
        reason2.setSelected(reasonTwo);
    }

    @OnClick(R.id.reason_3)
    public void reasonClick3() {
        if (!reasonThree) {

            reason3.setText("等待时间过长");
            textReason3 = "等待时间过长/";
            reasonThree = true;

        } else {
            reason3.setText("");
            textReason3 = "";
            reason3.setHint("等待时间过长");
            reasonThree = false;
        }
        reason3.setSelected(reasonThree);
    }

    @OnClick(R.id.reason_4)
    public void reasonClick4() {
        // Selecting this fourth reason also makes save demand a note.
        if (!reasonFour) {

            reason4.setText("其他");
            textReason4 = "其他/";
            reasonFour = true;

        } else {
            reason4.setText("");
            textReason4 = "";
            reason4.setHint("其他");
            reasonFour = false;
        }
        reason4.setSelected(reasonFour);
    }

    public void save() {
        // A whitespace-only note is cleared so it adds nothing to the text and counts as absent
        // below.
        if (null == note || StringUtils.isBlank(note.getText().toString())) {
            note.setText("");
        }
        // Example: reasons 1 and 3 with a blank note give "预约到线下门诊/等待时间过长/", which is trimmed
        // below to "预约到线下门诊/等待时间过长"; with note "abc" the text ends in "/abc" and nothing is
        // trimmed.
        String nowText = textReason1 + textReason2 + textReason3 + textReason4 + note.getText().toString();

        // Empty only when no reason is selected and the note is empty.
        if (nowText.isEmpty()) {
            showAlert("取消原因不能为空");
        } else if (nowText.contains("其他") && TextUtils.isEmpty(note.getText().toString())) {
            showAlert("请填写取消原因");
        } else {
            // without a note the text ends with a reason's trailing "/"
            if (StringUtils.isBlank(note.getText().toString())) {
                // nowText is non-empty here, so dropping its last character stays in range.
                nowText = nowText.substring(0, nowText.length() - 1);
            }

            // Non-remote types send the base activity's userId, the id, the note and the type to
            // cancel; only onSuccess is handled, so the screen closes only after success.
            if (type != InquiryType.REMOTE) {
                ParamMap paramMap = newParam().addParam("user_id", userId)
                        .addParam("id", inquiryId).addParam("note", nowText)
                        .addParam("type", type);
                ant.run(apiService.cancel(paramMap), new Callback<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        finish();
                    }
                });
            } else {
                // Remote appointments send the text as operation_note and take user_id from
                // UserUtils.
                ParamMap paramMap = newParam().addParam("id", inquiryId).addParam("operation_note", nowText).addParam("user_id", UserUtils.getUserId());
                ant.run((apiService.patientCancelAppointment(paramMap)), new Callback<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        showToast("已取消预约");
                        // The cached detail is saved with appointment_id 0 before ReserveEvent is
                        // posted, so a subscriber that reads UserUtils on the event already sees
                        // no appointment.
                        PatientDetail info = UserUtils.getUserDetail();
                        info.appointment_id = 0;
                        UserUtils.putUserDetail(info);
                        EventBus.getDefault().post(new ReserveEvent());
                        finish();
                    }
                });
            }

        }
    }

    private void back() {
        finish();
    }
}
