/*
 * Adds inquiry state to the peer-to-peer chat screen. On each resume and on each RefreshEvent with
 * its flag set, loadData reads the peer's cached IM user info. For a level-1 peer outside the
 * medicine session, it asks the server for the current inquiry and sets the end-inquiry title
 * action, the end-date line and the bottom button to match its status. For the medicine session it
 * instead fetches purchase state and the unused prescription count. The response is kept in
 * checkInquiryBean and the video start flag in needNotifyStart, which the click handlers read
 * later. The activity also implements ProcessIndicator with a modal progress dialog and is passed
 * to Ant.build.
 */
package com.torvitor.gardaza.component.inquiry;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.network.Ant;
import com.torvitor.network.Callback;
import com.torvitor.network.HttpResponse;
import com.torvitor.network.ProcessIndicator;
import com.torvitor.gardaza.component.buymedicine.data.model.MenueState;
import com.torvitor.gardaza.component.buymedicine.data.model.PrescriptionCount;
import com.torvitor.gardaza.component.buymedicine.ui.BuyMedicineMainActivity;
import com.torvitor.gardaza.component.inquiry.model.CheckInquiryBean;
import com.torvitor.gardaza.component.inquiry.order.InquiryMarkActivity;
import com.torvitor.gardaza.component.inquiry.order.InquiryType;
import com.torvitor.gardaza.component.inquiry.order.OrderStatus;
import com.torvitor.gardaza.component.myDoctor.DoctorInfoNewActivity;
import com.torvitor.gardaza.component.prescription.PrescriptionRecordActivity;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils;
import com.torvitor.gardaza.utils.ChickenRibsUtils;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.ImUtils;
import com.torvitor.gardaza.utils.ThirdPartyUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.dialog.InputDialog;
import com.torvitor.support.bean.RefreshEvent;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class InquiryMessageActivity extends P2PMessageActivity implements ProcessIndicator {
    @BindView(R.id.title_view)
    TextView titleView;
    @BindView(com.torvitor.gardaza.R.id.title_right)
    TextView titleRight;
    @BindView(R.id.activity_base_toolbar)
    Toolbar activityBaseToolbar;
    @BindView(com.torvitor.gardaza.R.id.content_layout)
    FrameLayout flViewContent;
    @BindView(com.torvitor.gardaza.R.id.button_layout)
    ViewGroup buttonLayout;
    @BindView(com.torvitor.gardaza.R.id.button)
    Button button;
    @BindView(com.torvitor.gardaza.R.id.tv_end_date)
    TextView tvEndDate;
    /**
     * Null until fragment() creates it; onStart and the loadData callbacks call into it.
     */
    InquiryMessageFragment fragment;
    @BindView(com.torvitor.gardaza.R.id.medicine_talk_finish)
    ConstraintLayout medicineTalkFinish;
    @BindView(com.torvitor.gardaza.R.id.tv_tips_2)
    TextView tvTips2;
    @BindView(com.torvitor.gardaza.R.id.tv_tips_3)
    TextView tvTips3;
    @BindView(com.torvitor.gardaza.R.id.cl_unused_des)
    ConstraintLayout clUnusedDes;
    @BindView(com.torvitor.gardaza.R.id.tv_prescription)
    TextView tvPrescription;
    /**
     * Null until the first successful checkInquiry response; finishInquiry and showNotifyDialog
     * read it without a null check.
     */
    public CheckInquiryBean checkInquiryBean;
    /**
     * Built with this activity as the ProcessIndicator, so processShow and processClose belong to
     * this instance's requests.
     */
    Ant ant = Ant.build(this);
    ApiService apiService = RetrofitTools.createApi(ApiService.class);
    private boolean fromMedicine = false;//从购药页跳转进来

    @Override
    protected void initToolBar() {
        // Binding happens here, so every @BindView field stays null until initToolBar has run;
        // setTitle and loadData depend on that order.
        ButterKnife.bind(this);
        titleRight.setText("结束问诊");
        titleRight.setTextColor(Color.parseColor("#0055FB"));
        titleRight.setBackgroundResource(com.torvitor.gardaza.R.drawable.corner_5_e7efff);
        titleRight.setClickable(false);//底部状态未加载完成前不响应
        UiUtils.show(titleRight);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        UiUtils.show(titleView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hides the fragment's no-reply panel each time the screen starts again.
        fragment.noNeedReplyCl.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the inquiry state after returning from screens such
        // as the doctor profile or the rating screen.
        loadData();
        ThirdPartyUtils.registerEvent(this);
    }

    /**
     * Only events whose refresh flag is true cause a reload; the others are ignored.
     */
    @Subscribe
    public void onEvent(RefreshEvent event) {
        if (event.refresh) {
            loadData();
        }
    }

    /**
     * Written only by checkInquiryStartTime. When that check is skipped (non-video inquiry, or a
     * null time) the field keeps the value from an earlier load.
     */
    private boolean needNotifyStart;

    private void loadData() {
        // The configured medicine doctor ID gets the same setDebugSuffix transform that start()
        // applies, so the two session IDs compare equal.
        fromMedicine = TextUtils.equals(sessionId, ImUtils.setDebugSuffix(RemoteSettingUtils.getMedicineDoctorID()));

        //判断是否为用户，如果是，需要显示结束问诊
        NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(sessionId);
        // With no cached user info nothing is updated, not even the medicine-session queries
        // below.
        if (userInfo == null) {
            return;
        }
        Map<String, Object> extensionMap = userInfo.getExtensionMap();
        // The default of 3 stays if the extension map is null, the "ul" key is missing (unboxing
        // null throws), or the value is not an Integer (the cast throws); all three land in the
        // hide branch.
        int userLevel = 3;
        try {
            userLevel = (int) extensionMap.get("ul");
        } catch (Exception e) {
        }
        // Only level-1 peers outside the medicine session get the inquiry query; otherwise the
        // end-inquiry action, bottom button and end date are hidden.
        if (userLevel == 1 && !fromMedicine) {
            int doctorIdFromIM = ImUtils.getDoctorIdFromIM(sessionId);
            ParamMap params = new ParamMap()
                    .addParam("doctor_id", doctorIdFromIM)
                    .addParam("patient_id", SpTools.getString("KEY_USER_ID"))
                    .addParam("user_level", 3);
            ant.runForWholeResponse(apiService.checkInquiry(params), new Callback<HttpResponse<CheckInquiryBean>>() {
                @Override
                public void onSuccess(HttpResponse<CheckInquiryBean> data) {
                    CheckInquiryBean resultBean = data.data;
                    // Every response is posted to EventBus before it is stored, so other
                    // subscribers see the same bean.
                    EventBus.getDefault().post(resultBean);
                    checkInquiryBean = resultBean;
                    // Only these two statuses count as an active inquiry; any other status is
                    // handled as finished in the else branch.
                    if (OrderStatus.PROCESSING == resultBean.status || OrderStatus.TO_BE_SERVICED == resultBean.status) {
                        titleRight.setTextColor(Color.parseColor("#0055FB"));
                        titleRight.setBackgroundResource(com.torvitor.gardaza.R.drawable.corner_5_e7efff);
                        titleRight.setClickable(true);

                        if (checkInquiryBean.type == InquiryType.VIDEO) {//视频问诊，问诊时间尚未到，不可加号和回复
                            // Compares against the server's clock from the same response, not the
                            // device clock.
                            checkInquiryStartTime(resultBean.start_time, data.server_time);
                        }

                        // Read right after the check, so for a video inquiry that starts later the
                        // title action is greyed out and input is hidden even though it was just
                        // enabled.
                        if (needNotifyStart) {
                            titleRight.setTextColor(Color.parseColor("#660055FB"));
                            titleRight.setBackgroundResource(com.torvitor.gardaza.R.drawable.corner_5_66e7efff);
                            titleRight.setClickable(false);
                            button.setText("视频问诊时间未到");
                            fragment.hideInput();
                            UiUtils.show(buttonLayout);
                        } else {
                            // Only GRAPHIC gets the text-inquiry wording; every other type gets
                            // the video wording.
                            String endTime = DateFormatUtils.format(resultBean.end_time);
                            if (resultBean.type == InquiryType.GRAPHIC) {
                                tvEndDate.setText("图文问诊将于" + endTime + "结束");
                            } else {
                                tvEndDate.setText("视频问诊将于" + endTime + "结束");
                            }
                            UiUtils.show(tvEndDate);
                            UiUtils.hide(buttonLayout);
                        }
                    } else {
                        UiUtils.hide(tvEndDate);

                        titleRight.setTextColor(Color.parseColor("#660055FB"));
                        titleRight.setBackgroundResource(com.torvitor.gardaza.R.drawable.corner_5_66e7efff);
                        titleRight.setClickable(false);
                        // Shows the inquiry button and posts the bean again.
                        updateOnFinishInquiry();
                    }
                }
            });
        } else {
            UiUtils.hide(titleRight);
            UiUtils.hide(buttonLayout);
            UiUtils.hide(tvEndDate);
        }

        // Runs independently of the inquiry branch above; both medicine queries share the same
        // patient_id map.
        if (fromMedicine) {//购药会话，查询购药状态
            ParamMap map = new ParamMap();
            map.put("patient_id", UserUtils.getUserId());
            ant.run(apiService.getMenuState(map), new Callback<MenueState>() {
                @Override
                public void onSuccess(MenueState data) {
                    // Both flags are stored under keys suffixed with the user ID, so each account
                    // keeps its own values.
                    SpTools.saveProp("bought_medicine" + UserUtils.getUserId(), data.getBought_medicine());
                    SpTools.saveProp("consulting" + UserUtils.getUserId(), data.getConsulting());
                    // When the consultation is over, the finish panel replaces the input, and both
                    // tip texts open the buy-medicine screen through the login check.
                    if (!data.getConsulting()) {
                        UiUtils.show(medicineTalkFinish);
                        fragment.hideInput();
                        tvTips2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ComponentUtils.openActivityOnLogin(getApplicationContext(),BuyMedicineMainActivity.class);
                            }
                        });
                        tvTips3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ComponentUtils.openActivityOnLogin(getApplicationContext(),BuyMedicineMainActivity.class);
                            }
                        });
                    } else {
                        UiUtils.hide(medicineTalkFinish);
                    }
                }
            });

            //购药聊天显示是否有处方待购买
            ant.run(apiService.getUnusedPrescription(map), new Callback<PrescriptionCount>() {
                @Override
                public void onSuccess(PrescriptionCount data) {
                    // For example, a count of 2 shows the banner with "2" in its text and opens
                    // the prescription records on tap; 0 or less hides it.
                    if (data.getPrescription_count() > 0) {
                        UiUtils.show(clUnusedDes);
                        tvPrescription.setText("您有" + data.getPrescription_count() + "张处方笺，请在有效期内购买");
                        clUnusedDes.setOnClickListener(v -> {
                            Intent intent = new Intent(getApplicationContext(), PrescriptionRecordActivity.class);
                            startActivity(intent);
                        });
                    } else {
                        UiUtils.hide(clUnusedDes);
                    }
                }
            });
        }
    }

    /**
     * Example: start 10:00:30 and server 10:00:00 differ by 30000 ms, which is more than 10000, so
     * the flag is set and the dialog opens. A gap of exactly 10 s leaves it false. A null time
     * returns without touching the flag.
     */
    private void checkInquiryStartTime(Date startTime, Date serverTime) {
        if (startTime == null || serverTime == null) return;
        if (startTime.getTime() - serverTime.getTime() > 10 * 1000) {
            needNotifyStart = true;
            showNotifyDialog();
        } else {
            needNotifyStart = false;
        }
    }

    private void showNotifyDialog() {
        // Uses checkInquiryBean, which is always set before needNotifyStart can become true, so
        // both callers reach this with a bean present.
        String message = String.format("视频问诊预约在%s开始，请您提前安排好自己的时间", DateFormatUtils.formatDateWithoutSecond(checkInquiryBean.start_time));
        AlertDialog dialog = AlertDialog.showDialog(this, message);
        dialog.setTextSize(15);
        dialog.setTextColor(Color.BLACK);
        // Hides the end-date line so it does not show beside the not-started notice.
        UiUtils.hide(tvEndDate);
    }

    @Override
    protected MessageFragment fragment() {
        // The launch extras (including "account" from startSession) plus the P2P session type
        // become the fragment's arguments.
        Bundle arguments = getIntent().getExtras();
        arguments.putSerializable("type", SessionTypeEnum.P2P);
        fragment = new InquiryMessageFragment();
        fragment.setArguments(arguments);
        // Targets the same container that is bound as flViewContent.
        fragment.setContainerId(com.torvitor.gardaza.R.id.content_layout);
        return fragment;
    }

    @Override
    protected int getContentViewId() {
        return com.torvitor.gardaza.R.layout.activity_inpuiry_session;
    }

    @OnClick(R.id.left_btn)
    protected void clickLeftBtn() {
        finish();
    }

    @OnClick(com.torvitor.gardaza.R.id.title_right)
    protected void clickTitleRight() {
        // finishInquiry runs only from the dialog's confirm action.
        AlertDialog.showDialog(this, getString(com.torvitor.gardaza.R.string.dialog_message_finish_inquiry),
                () -> {
                    finishInquiry();
                    return true;
                }, true)
                .setOkLabel(getString(com.torvitor.gardaza.R.string.btn_finish_inquiry));
    }


    private void finishInquiry() {
        // An inquiry_id of 0 sends no request. The title action that leads here is clickable only
        // after an active response has set checkInquiryBean.
        if (checkInquiryBean.inquiry_id != 0) {
            ant.run(apiService.finishInquiry(new ParamMap()
                    .addParam("inquiry_id", checkInquiryBean.inquiry_id)
                    .addParam("user_id", UserUtils.getUserId())
                    .addParam("is_regulation", true)), new Callback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    // The status is changed locally instead of reloading, and
                    // updateOnFinishInquiry then posts the changed bean.
                    checkInquiryBean.status = 103;
                    updateOnFinishInquiry();

                    // After finishing, the rating screen opens with InquiryType.GRAPHIC as the
                    // type.
                    InquiryMarkActivity.startActivity(InquiryMessageActivity.this, checkInquiryBean.inquiry_id, InquiryType.GRAPHIC);
                }
            });
        }

    }

    /**
     * The finished-state UI shared by a non-active server status and a successful finish: it posts
     * the bean, greys out the end-inquiry action and shows the button.
     */
    private void updateOnFinishInquiry() {
        EventBus.getDefault().post(checkInquiryBean);
        titleRight.setTextColor(Color.parseColor("#660055FB"));
        titleRight.setBackgroundResource(com.torvitor.gardaza.R.drawable.corner_5_66e7efff);
        titleRight.setClickable(false);
        // Only a closed inquiry (inquiry_open 0) restyles the button grey; otherwise only the text
        // is set, so earlier colors stay.
        if (checkInquiryBean.inquiry_open == 0) {//关闭问诊
            button.setText("问诊");
            button.setTextColor(ChickenRibsUtils.getColor(com.torvitor.gardaza.R.color.C_C1C1C1));
            button.setBackgroundResource(com.torvitor.gardaza.R.drawable.corner_5_f1f1f1);
        } else {
            button.setText("问诊");
        }
        UiUtils.show(buttonLayout);
    }

    @OnClick(com.torvitor.gardaza.R.id.button)
    protected void clickButton() {
        // While a video inquiry has not started, the button shows the notice again instead of
        // navigating.
        if (needNotifyStart) {
            showNotifyDialog();
            return;
        }
        // Opens the doctor profile for the ID parsed from the session, then closes this chat.
        DoctorInfoNewActivity.startActivity(this, ImUtils.getDoctorIdFromIM(sessionId));
        finish();
    }


    /**
     * Turns the doctor ID into a session ID with the same debug-suffix transform that loadData
     * uses.
     */
    public static void start(Context context, long doctorId) {
        String sessionId = String.valueOf(doctorId);
        startSession(context, ImUtils.setDebugSuffix(sessionId));
    }

    public static void startSession(Context context, String sessionID) {
        Intent intent = new Intent();
        intent.putExtra("account", sessionID);
        intent.setClass(context, InquiryMessageActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing instance in the task is reused and the
        // activities above it are closed, instead of stacking a second chat.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /*---------------- 请求进度提示 ---------------*/

    private ProgressDialog progressDialog;

    @Override
    public void processShow() {
        // Cancels any earlier dialog so that only one is on screen at a time.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressDrawable(ContextCompat.getDrawable(this, com.torvitor.gardaza.R.drawable.progress_blue));
        // Back presses and outside taps cannot close it; only processClose or the negative button
        // (which dismisses by default, since its listener is empty) do.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        progressDialog.setMessage("通信中，请稍候...");
        progressDialog.show();
    }

    @Override
    public void processClose() {
        // Expects processShow to have run first, because progressDialog is null until then.
        progressDialog.dismiss();
    }

    /**
     * Blank or whitespace-only input gets a toast and returns false. Otherwise the trimmed note is
     * sent and true is returned at once, before the request finishes; the thank-you toast follows
     * on success.
     */
    public void complain() {
        InputDialog.showDialog(this, "请填写内容", new InputDialog.OnOkListener() {
            @Override
            public boolean callback(String input) {
                if (StringUtils.isBlank(input)) {
                    UiUtils.showToast(InquiryMessageActivity.this, "请填写内容");
                    return false;
                }
                ant.run(apiService.addFeedback(new ParamMap()
                        .addParam("note", input.trim())
                        .addParam("user_id", UserUtils.getUserId())), new Callback<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        UiUtils.showToast(InquiryMessageActivity.this, "感谢您的反馈，我们将努力做到更好！");
                    }
                });
                return true;
            }
        });
    }


}
