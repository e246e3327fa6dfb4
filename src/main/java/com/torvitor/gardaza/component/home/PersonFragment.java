/*
 * Drives the personal-centre tab: it fills in the user header and four badge counters, and it
 * sends each tapped entry to the matching screen. onResume first resets the view for a logged-out
 * user, then loads the patient detail and feeds it into showUserInfo, which either requests the
 * menu counts or writes zeros. Most click handlers hand an Activity class or Intent to
 * ComponentUtils.openActivityOnLogin. A few check UserUtils themselves and send the user to
 * LoginNewActivity2 with a toast. Simple navigation taps resolve through the activitys lookup
 * table, which an instance initializer fills.
 */
package com.torvitor.gardaza.component.home;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.base_common.base.Environment;
import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.network.Ant;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseFragment;
import com.torvitor.gardaza.component.afterSale.activity.AfterSaleRecordListActivity;
import com.torvitor.gardaza.component.common.VideoPlayNewActivity;
import com.torvitor.gardaza.component.common.WebActivity;
import com.torvitor.gardaza.component.coupon.CouponListActivity;
import com.torvitor.gardaza.component.device.MyProductActivity;
import com.torvitor.gardaza.component.diagnosis.DiagnosisDiarySupportFragment;
import com.torvitor.gardaza.component.diagnosis.DiagnosisMainActivity;
import com.torvitor.gardaza.component.followup.FollowupRecordActivity;
import com.torvitor.gardaza.component.hadInquiry.HadInquiryActivity;
import com.torvitor.gardaza.component.home.business.MenuCountBean;
import com.torvitor.gardaza.component.myDoctor.DoctorAssistantActivity;
import com.torvitor.gardaza.component.myDoctor.personalService.MyPrivateDoctor;
import com.torvitor.gardaza.component.myGift.MyGiftListActivity;
import com.torvitor.gardaza.component.person.SCSPackage.SCSPackageListActivity;
import com.torvitor.gardaza.component.person.collect.CollectActivity;
import com.torvitor.gardaza.component.person.order.OrderListActivity;
import com.torvitor.gardaza.component.person.order.business.OrderStatusEnum;
import com.torvitor.gardaza.component.person.patient.PatientInfoActivity;
import com.torvitor.gardaza.component.person.patientCard.PatientCardInfoActivity;
import com.torvitor.gardaza.component.person.picture.PictureAndVideoMainActivity;
import com.torvitor.gardaza.component.person.setting.AccountSettingActivity;
import com.torvitor.gardaza.component.person.setting.SettingActivity;
import com.torvitor.gardaza.component.person.treatment.PatientTreatmentListActivity;
import com.torvitor.gardaza.component.prescription.PrescriptionRecordActivity;
import com.torvitor.gardaza.component.user.LoginNewActivity2;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils;
import com.torvitor.gardaza.utils.AssistantDialog;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.FormatUtils;
import com.torvitor.gardaza.utils.ImageUtils;
import com.torvitor.gardaza.utils.RemoteModuleUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UriUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.CommonBarLayout;
import com.torvitor.gardaza.view.dialog.InputDialog;
import com.torvitor.support.listerner.ResultCallback;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class PersonFragment extends BaseFragment {

    @BindView(R.id.user_face)
    ImageView userFace;
    @BindView(R.id.user_nickname)
    TextView userNickname;
    @BindView(R.id.weixin_info)
    TextView weixinInfo;
    @BindView(R.id.person_files)
    TextView personfiles;
    @BindView(R.id.fake_status_bar)
    View fakeStatusBar;
    @BindView(R.id.view_user_products)
    View view_user_products;
    @BindView(R.id.user_products)
    CommonBarLayout userProducts;
    @BindView(R.id.video_demo)
    CommonBarLayout viewDemo;
    @BindView(R.id.video_demo_gap)
    LinearLayout viewDemoGap;

    /**
     * Passed as the "path" extra to VideoPlayNewActivity in onVideosDemoClick.
     */
    public static final String VIDEO_802 = "https://media.dev-res.example/html/description/controller_802.mp4";

    /**
     * Holds the latest detail delivered by UserUtils.loadUserDetail in onResume; it is replaced on
     * every resume.
     */
    PatientDetail detail;

    @OnClick({R.id.user_layout, R.id.user_patient_info, R.id.user_medical_history, R.id.user_prescription, R.id.user_products
            , R.id.myStarLl, R.id.taskLl, R.id.user_follow_up, R.id.user_picture, R.id.after_sale_record, R.id.user_self_scale})
    protected void clickButton(View v) {
        Class<? extends Activity> activity = activitys.get(v.getId());
        if(activity==null)
            return;
        ComponentUtils.openActivityOnLogin(context, activity);
    }

    /**
     * Filled by the instance initializer that follows, which runs during construction, so the
     * table is complete before any click can reach clickButton; all eleven ids in clickButton's
     * annotation have an entry here.
     */
    SparseArray<Class<? extends Activity>> activitys = new SparseArray<>();

    {
        activitys.put(R.id.user_layout, AccountSettingActivity.class);
        activitys.put(R.id.user_patient_info, PatientInfoActivity.class);
        activitys.put(R.id.user_medical_history, PatientTreatmentListActivity.class);
        activitys.put(R.id.user_prescription, PrescriptionRecordActivity.class);
        activitys.put(R.id.user_products, MyProductActivity.class);
        activitys.put(R.id.myStarLl, CollectActivity.class);
        activitys.put(R.id.taskLl, TaskListActivity.class);
        activitys.put(R.id.user_follow_up, FollowupRecordActivity.class);
        activitys.put(R.id.user_picture, PictureAndVideoMainActivity.class);
        activitys.put(R.id.after_sale_record, AfterSaleRecordListActivity.class);
        activitys.put(R.id.user_self_scale, DiagnosisMainActivity.class);
    }

    @Override
    protected void build() {
    }

    /**
     * For a logged-out user the header is reset at once. The detail load still runs in every case,
     * and its callback stores the result and redraws with it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!UserUtils.isLogin()) {
            showUserInfo(null);
        }
        UserUtils.loadUserDetail(context, new ResultCallback<PatientDetail>() {
            @Override
            public void call(PatientDetail t) {
                detail = t;
                showUserInfo(detail);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_person;
    }

    /**
     * Annotated for EventBus so a posted PatientDetail also redraws the header, besides the direct
     * calls from onResume. It can also be called with null.
     */
    @Subscribe
    public void showUserInfo(PatientDetail detail) {
        // The counters are looked up from getView() on each call rather than bound, so this needs
        // the fragment's view to exist when it runs.
        TextView couponCountTv = getView().findViewById(R.id.couponCountTv);
        TextView taskCountTv = getView().findViewById(R.id.taskCountTv);
        TextView presentCountTv = getView().findViewById(R.id.presentCountTv);
        TextView starCountTv = getView().findViewById(R.id.starCountTv);

        if (UserUtils.isLogin()) {
            // The demo entry is hidden on both paths; the gap below it is also hidden when detail
            // is null, or when user_real_id is 0 and operation_status is not "1".
            if (detail != null && (detail.user_real_id != 0 || "1".equals(detail.operation_status))) {
                UiUtils.hide(viewDemo);
            } else {
                UiUtils.hide(viewDemo);
                UiUtils.hide(viewDemoGap);
            }
            // With a null detail the name and avatar keep whatever they showed before.
            if (detail != null) {
                userNickname.setText(detail.user_name);
                ImageUtils.displayCircle(userFace, detail.user_face_url, R.mipmap.icon_default_patient);
            }
            personfiles.setText("患者资料");
            // The phone number comes from SpTools under KEY_LOGIN_NAME and is passed through
            // FormatUtils.setStar with 3 and 4 before display.
            weixinInfo.setText("登录手机号：" + FormatUtils.setStar(SpTools.getString("KEY_LOGIN_NAME"), 3, 4));
            weixinInfo.setVisibility(View.VISIBLE);
            // A null detail still triggers the count request, with an empty patient_id.
            String stPatientId = detail == null ? "" : detail.patient_id;
            // only the first three parts of the version name are sent
            String[] versionParts = "3.23.79.2026.11.13".split("\\.");
            // For example, "3.23.79.2026.11.13" splits into six parts, and the first three join
            // back into "3.23.79".
            String version = versionParts[0] + "." + versionParts[1] + "." + versionParts[2];
            // The callback writes into the local TextViews captured above. Appending "" turns each
            // count into a String, so setText receives text rather than a resource id.
            Ant.fly(context, apiService.getMenuCount(newParam().addParam("patient_id", stPatientId).addParam("version", version)), new Callback<MenuCountBean>() {
                @Override
                public void onSuccess(MenuCountBean menuCountBean) {
                    couponCountTv.setText(menuCountBean.getCoupon_count() + "");
                    taskCountTv.setText(menuCountBean.getTask_count() + "");
                    presentCountTv.setText(menuCountBean.getGift_count() + "");
                    starCountTv.setText(menuCountBean.getArticle_count() + "");
                }
            });
        } else {
            // Logged out: every counter is forced to "0", both demo views are hidden, and the name
            // slot shows a login prompt in place of the nickname.
            couponCountTv.setText("0");
            taskCountTv.setText("0");
            presentCountTv.setText("0");
            starCountTv.setText("0");
            UiUtils.hide(viewDemo);
            UiUtils.hide(viewDemoGap);
            userNickname.setText("去登录");
            weixinInfo.setVisibility(View.GONE);
            userFace.setImageResource(R.mipmap.icon_default_patient);
        }

    }

    @OnClick(R.id.settingLayout)
    public void onSettingClick() {
        // Opened with a plain startActivity, so settings is reachable without the login routing
        // used by most other handlers.
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @OnClick(R.id.user_disease_diary)
    public void onSettingUserDiseaseDiary() {
        ComponentUtils.openFragmentOnLogin(context, DiagnosisDiarySupportFragment.class);
    }

    @OnClick(R.id.videos_demo)
    public void onVideosDemoClick() {
        Intent intent = new Intent(context, VideoPlayNewActivity.class);
        intent.putExtra("path", VIDEO_802);
        context.startActivity(intent);
    }

    @OnClick(R.id.user_scs)
    protected void onSCSPackageClick() {
        ComponentUtils.openActivityOnLogin(context, SCSPackageListActivity.class);
    }

    @OnClick(R.id.mine_medcine)
    protected void onMedcionClick() {
        Intent intent = new Intent(context, OrderListActivity.class);
        // ONLYMEDCINE set to 1 is the only difference from the all-orders entry; both open
        // OrderListActivity.
        intent.putExtra("ONLYMEDCINE", 1);
        ComponentUtils.openActivityOnLogin(context, intent);
    }

    @OnClick(R.id.myPresentLl)
    public void presentClick() {
        ComponentUtils.openActivityOnLogin(context, MyGiftListActivity.class);
    }

    @OnClick(R.id.medical_card)
    public void onCardClick() {
        // Logged in with no cached detail sends the user to login with a toast. With a detail, the
        // real id and card-application status go to UriUtils to pick the card screen. Logged out
        // goes through openActivityOnLogin with PatientCardInfoActivity.
        if (UserUtils.isLogin()) {
            PatientDetail userDetail = UserUtils.getUserDetail();
            if (userDetail == null) {
                UiUtils.showToast(context, R.string.user_info_unlogin);
                ComponentUtils.openActivity(context, LoginNewActivity2.class);
            } else {
                UriUtils.INSTANCE.startAppliedCardActivity(getActivity(), getActivity(),
                        UserUtils.isLogin(), userDetail.user_real_id, userDetail.applyed_card_status);
            }
        } else {
            ComponentUtils.openActivityOnLogin(context, PatientCardInfoActivity.class);
        }
    }


    @OnClick(R.id.control_log)
    protected void clickRemotectrlHistory() {
        // A logged-out user gets a toast and the login screen. The block below then handles a
        // missing cached detail the same way.
        if (!UserUtils.isLogin()) {
            UiUtils.showToast(context, R.string.user_info_unlogin);
            ComponentUtils.openActivity(context, LoginNewActivity2.class);
            return;
        }

        if (UserUtils.isLogin()) {
            PatientDetail user = UserUtils.getUserDetail();
            if (user == null) {
                UiUtils.showToast(context, R.string.user_info_unlogin);
                ComponentUtils.openActivity(context, LoginNewActivity2.class);
                return;
            }
            // A user_real_id of 0 stops here with a toast, so the remote report only opens for
            // users with a non-zero real id.
            if (user.user_real_id == 0) {
                showToast("请先开通电子识别卡");
                return;
            }
        }

        RemoteModuleUtils.Companion.toRemoteReport(context);
    }

    /**
     * Each order entry maps to a tab index and an OrderStatusEnum code. For example, to_pay_order
     * gives tab 1 with TO_BE_PAID, and allOrderCl gives tab 0 with ALL. An unlisted id falls to
     * default and opens the list with no extras.
     */
    @OnClick({R.id.allOrderCl, R.id.to_pay_order, R.id.to_be_checked_order, R.id.ongoing_order, R.id.finished_order})
    public void onAllOrderClick(View v) {
        Intent intent = new Intent(context, OrderListActivity.class);
        switch (v.getId()) {
            case R.id.to_pay_order:
                intent.putExtra("com.torvitor.gardaza2.TAB_INDEX", 1).putExtra("com.torvitor.gardaza2.ORDER_STATUS", OrderStatusEnum.TO_BE_PAID.getCode());
                break;
            case R.id.to_be_checked_order:
                intent.putExtra("com.torvitor.gardaza2.TAB_INDEX", 2).putExtra("com.torvitor.gardaza2.ORDER_STATUS", OrderStatusEnum.CHECKED.getCode());
                break;
            case R.id.ongoing_order:
                intent.putExtra("com.torvitor.gardaza2.TAB_INDEX", 3).putExtra("com.torvitor.gardaza2.ORDER_STATUS", OrderStatusEnum.ONGOING.getCode());
                break;
            case R.id.finished_order:
                intent.putExtra("com.torvitor.gardaza2.TAB_INDEX", 4).putExtra("com.torvitor.gardaza2.ORDER_STATUS", OrderStatusEnum.FINISHED.getCode());
                break;
            case R.id.allOrderCl:
                intent.putExtra("com.torvitor.gardaza2.TAB_INDEX", 0).putExtra("com.torvitor.gardaza2.ORDER_STATUS", OrderStatusEnum.ALL.getCode());
                break;
            default:
                break;
        }
        ComponentUtils.openActivityOnLogin(context, intent);
    }


    @OnClick(R.id.user_feedback)
    protected void clickFeedback() {
        if (!UserUtils.isLogin()) {
            UiUtils.showToast(context, R.string.user_info_unlogin);
            ComponentUtils.openActivity(context, LoginNewActivity2.class);
        } else {
            // The listener's return value is reported back to InputDialog: false for blank or
            // whitespace-only input after a toast, true once the request has been started.
            InputDialog.showDialog(context, "请填写反馈意见", new InputDialog.OnOkListener() {
                @Override
                public boolean callback(String text) {
                    if (StringUtils.isBlank(text)) {
                        showToast("请填写反馈意见");
                        return false;
                    }
                    // Builds its own ApiService through RetrofitTools for this call, rather than
                    // using the apiService that showUserInfo calls.
                    ApiService apiService = RetrofitTools.createApi(ApiService.class);
                    // The note is trimmed before sending and paired with the inherited userId;
                    // success only shows a thank-you toast.
                    ParamMap param = newParam()
                            .addParam("note", text.trim())
                            .addParam("user_id", userId);
                    Ant.build(context).run(apiService.addFeedback(param), new Callback<Object>() {
                        @Override
                        public void onSuccess(Object o) {
                            showToast("感谢您的反馈，我们将努力做到更好！");
                        }
                    });
                    return true;
                }
            });
        }
    }

    @OnClick(R.id.reference)
    protected void clickGuide() {
        String title = "使用说明书";
        // The production environment selects the release manual path and any other environment the
        // dev path. The formatted current date is appended as the query, so the URL changes with
        // the date.
        String url = RemoteSettingUtils.getEnvironment() == Environment.ProductionEnvironment.INSTANCE ?
                "https://media.res.example/html/manual/v3.2/patientInstructions.html?" + DateFormatUtils.formatDate(new Date()) :
                "https://media.res.example/html/manual/v3.2_dev/patientInstructions.html?" + DateFormatUtils.formatDate(new Date());

        WebActivity.Companion.start(context, url, title);
    }

    @OnClick(R.id.contact_us)
    protected void clickContact() {
        // Shows the assistant call dialog on the host activity; no login check is made.
        AssistantDialog.showCallAssistant(getActivity());
    }

    @OnClick(R.id.user_private_doctor)
    protected void clickPrivateDoctor() {
        // This handler and the three below wrap their target in an Intent and route it through
        // openActivityOnLogin, the same route clickButton uses with a class.
        ComponentUtils.openActivityOnLogin(context, new Intent(context, MyPrivateDoctor.class));
    }

    @OnClick(R.id.my_inquiry)
    protected void clickHadInquiry() {
        ComponentUtils.openActivityOnLogin(context, new Intent(context, HadInquiryActivity.class));
    }

    @OnClick(R.id.user_doctor_assistant)
    protected void clickDoctorAssistant() {
        ComponentUtils.openActivityOnLogin(context, new Intent(context, DoctorAssistantActivity.class));
    }

    @OnClick(R.id.user_coupon)
    protected void clickCoupon() {
        ComponentUtils.openActivityOnLogin(context, new Intent(context, CouponListActivity.class));
    }

}
