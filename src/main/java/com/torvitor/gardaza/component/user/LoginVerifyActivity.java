/*
 * Drives a sign-in screen that uses a phone number plus an SMS code, optionally carrying a unionid
 * extra to link with and a follow-up Intent to open afterwards. build reads both extras and
 * pre-fills the last saved number. Tapping the verify view runs sendVertify, which checks the
 * number, starts the countdown and requests a code. onLogin checks the input, posts it to login3,
 * and on success saves the number and calls UserUtils.onLogin. It then either finishes, or loads
 * the user detail and routes through toJump, which first fires a static listener shared by every
 * instance.
 */
package com.torvitor.gardaza.component.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.torvitor.base_common.utils.NetworkUtils;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.network.Callback;
import com.torvitor.network.HttpResponse;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.device.DetectionMainActivity;
import com.torvitor.gardaza.component.home.HomeFragment;
import com.torvitor.gardaza.component.person.patientCard.PatientCardInfoActivity;
import com.torvitor.gardaza.component.remoteProgram.RemoteOldProgramMainNewActivity;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.http.common.ResponseConsumer;
import com.torvitor.gardaza.support.listerner.CommonCallback;
import com.torvitor.gardaza.utils.FormatUtils;
import com.torvitor.gardaza.utils.RemoteModuleUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UriUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.support.listerner.ResultCallback;
import com.torvitor.utils.SmsTimeUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class LoginVerifyActivity extends BaseActivity {

    @BindView(R.id.telephone)
    TextInputEditText telephoneText;
    @BindView(R.id.telephone_layout)
    TextInputLayout telephoneLayout;
    @BindView(R.id.password)
    TextInputEditText passwordText;
    @BindView(R.id.password_layout)
    TextInputLayout passwordLayout;
    @BindView(R.id.tv_vertify)
    TextView mTvVertify;
    @BindView(R.id.button)
    TextView button;
    @BindView(R.id.weixin_info)
    TextView weixinInfo;
    @BindView(R.id.telephoneDeleteImg)
    ImageView teleDelImg;
    @BindView(R.id.passwordDeleteImg)
    ImageView passDelImg;
    /**
     * Non-empty only when launched with a unionid: it shows weixinInfo, is added to the login
     * request, and makes back press show a toast.
     */
    private String unionid;
    /**
     * Screen to route to after login; when null the activity just finishes after a successful
     * login.
     */
    Intent nextIntent;

    boolean pins_token_patient = false;
    /**
     * Static, so the one listener given to setListener serves every instance and outlives any
     * single activity; toJump calls it with an empty string.
     */
    private static CommonCallback<String> imOnlineListener;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_verify;
    }

    @Override
    protected void build() {
        unionid = getIntent().getStringExtra("unionid");
        // Key must match the one used in startActivity; a missing extra leaves nextIntent null.
        nextIntent = getIntent().getParcelableExtra("P_NEXT_INTENT");
        if (TextUtils.isEmpty(unionid)) {
            UiUtils.hide(weixinInfo);
        } else {
            UiUtils.show(weixinInfo);
        }
        setTitle("验证码登录");
        telephoneText.setText(SpTools.getString("KEY_LOGIN_NAME"));
        // The delete icon appears whenever SpTools returns a non-null saved name, set just above.
        if (SpTools.getString("KEY_LOGIN_NAME") != null) {
            teleDelImg.setVisibility(View.VISIBLE);
        }
        telephoneText.requestFocus();
        setTitleBack(view -> {
            onBackPressed();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        mTvVertify.setEnabled(true);
        mTvVertify.setSelected(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops SmsTimeUtils, whose countdown sendVertify starts on mTvVertify.
        SmsTimeUtils.stop();
    }

    @Override
    public void onBackPressed() {
        if (!TextUtils.isEmpty(unionid)) {
            showToast("微信登录取消");
        }
        super.onBackPressed();
    }

    /**
     * Both unionid and intent may be null; a null intent means the screen only finishes after
     * login.
     */
    public static void startActivity(Context context, String unionid, Intent intent) {
        Intent to = new Intent(context, LoginVerifyActivity.class);
        to.putExtra("unionid", unionid);
        to.putExtra("P_NEXT_INTENT", intent);
        context.startActivity(to);
    }

    @OnClick(R.id.tv_vertify)
    public void onClickVertify(View view) {
        // Connectivity is checked before the number, so an offline user gets the network toast
        // even with a malformed number.
        if (!NetworkUtils.isNetworkConnected(context)) {
            showToast("网络异常，请检查网络");
            return;
        }
        sendVertify();
        mTvVertify.requestFocus();
        UiUtils.showInputMethod(context, getCurrentFocus());
    }

    @OnClick(R.id.passwordDeleteImg)
    public void delPassword() {
        passwordText.setText("");
        passDelImg.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.telephoneDeleteImg)
    public void delTel() {
        telephoneText.setText("");
        teleDelImg.setVisibility(View.INVISIBLE);
    }

    @OnTextChanged({R.id.telephone, R.id.password})
    void onTextChanged() {
        // The focused view tells which field changed; with nothing focused the method returns
        // before touching any error, icon or button state.
        View view = getCurrentFocus();
        if (view == null) {
            return;
        }
        if (view.getId() == R.id.telephone) {
            telephoneLayout.setError(null);
            if (telephoneText.getText().toString().length() > 0) {
                teleDelImg.setVisibility(View.VISIBLE);
            } else {
                teleDelImg.setVisibility(View.INVISIBLE);
            }
        } else if (view.getId() == R.id.password) {
            passwordLayout.setError(null);
            if (passwordText.getText().toString().length() > 0) {
                passDelImg.setVisibility(View.VISIBLE);
            } else {
                passDelImg.setVisibility(View.INVISIBLE);
            }
        }
        // The login button is enabled only when the number passes FormatUtils and the code field
        // is non-empty; for example, a valid number with an empty code gives the lighter drawable
        // and a disabled button.
        if (FormatUtils.checkTelephoneNumber(telephoneText.getText().toString()) && passwordText.length() > 0) {
            button.setBackground(ContextCompat.getDrawable(context, R.drawable.corner_8_3072f6));
            button.setEnabled(true);
        } else {
            button.setBackground(ContextCompat.getDrawable(context, R.drawable.corner_8_80aaff));
            button.setEnabled(false);
        }

    }

    /**
     * Any editor action on the code field, whatever actionId it has, starts a login, and returning
     * true consumes the event.
     */
    @OnEditorAction(R.id.password)
    protected boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        onLogin();
        return true;
    }

    private void sendVertify() {
        String telephone = telephoneText.getText().toString().trim();
        if (!FormatUtils.checkTelephoneNumber(telephone)) {
            telephoneLayout.setError("手机号输入有误！");
            telephoneText.requestFocus();
            return;
        } else {
            telephoneLayout.setError(null);
        }

        SmsTimeUtils.check(1, false);
        // The countdown starts before the request is sent, so it runs whether or not the code
        // request succeeds.
        SmsTimeUtils.startCountdown(mTvVertify);
        ParamMap paramMap = newParam().addParam("telephone", telephone).addParam("codeType", 104);
        ant.run(apiService.getMessageCode(paramMap), new Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                // On success focus moves to the code field so the user can type the received code.
                findViewById(R.id.password).requestFocus();
                showToast("验证码已发送，请注意查收");
            }

            @Override
            public boolean onAppError(HttpResponse<Object> response) {
                showToast(response.message);
                return true;
            }
        });
    }

    @OnClick(R.id.button)
    public void onLogin() {
        // Validation is repeated here because the editor action calls onLogin directly, bypassing
        // the button's enabled state.
        String telephone = telephoneText.getText().toString().trim();
        if (!FormatUtils.checkTelephoneNumber(telephone)) {
            telephoneLayout.setError("手机号输入有误！");
            telephoneText.requestFocus();
            return;
        } else {
            telephoneLayout.setError(null);
        }

        String password = passwordText.getText().toString();
        // Only emptiness is checked; the server decides whether the code is right.
        if (password.length() == 0) {
            passwordLayout.setError("验证码错误");
            passwordText.requestFocus();
            return;
        } else {
            passwordLayout.setError(null);
        }

        ParamMap param = newParam().addParam("username", telephone).addParam("vcode", password);
        if (!TextUtils.isEmpty(unionid)) {
            param.addParam("unionid", unionid);
        }
        sendRequset(s -> RetrofitTools.createApi(ApiService.class).login3(header(), param), new ResponseConsumer<PatientDetail>(context) {

            @Override
            protected void consume(com.torvitor.gardaza.support.http.common.HttpResponse<PatientDetail> response) {
                if (response.success) {
                    // Only a value of 1 sets the static HomeFragment flag; any other value leaves
                    // the flag as it was.
                    if(response.data.first_login == 1){
                        HomeFragment.first_login = 1;
                    }
                    // The number is saved only after a successful login, and build pre-fills it
                    // next time.
                    SpTools.saveProp("KEY_LOGIN_NAME", telephone);

                    LoginVerifyActivity.this.showToast("登录成功");
                    UiUtils.hideInputMethod(context, getCurrentFocus());
                    UserUtils.onLogin(context, response.data);

                    //有下级页面需要跳转
                    if (nextIntent != null) {
                        // With a follow-up screen, routing waits until the user detail is loaded
                        // and stored; this screen and LoginNewActivity2 are finished only inside
                        // that callback.
                        UserUtils.loadUserDetail(context, response.data.user_id, new ResultCallback<PatientDetail>() {
                            @Override
                            public void call(PatientDetail data) {
                                UserUtils.putUserDetail(data);
                                toJump(data);
                                finish();
                                LoginNewActivity2.Companion.finish();
                            }
                        });
                    } else {
                        finish();
                        LoginNewActivity2.Companion.finish();
                    }
                } else {
                    // Level 1 shows a toast and level 2 a dialog; any other level shows nothing.
                    if (response.error_level == 1) {
                        LoginVerifyActivity.this.showToast(response.message);
                    } else if (response.error_level == 2) {
                        AlertDialog.showDialog(context, response.message);
                    }
                }
            }
        });
    }

    private void toJump(PatientDetail data) {
        if(imOnlineListener != null){
            imOnlineListener.callback("");
        }
        // The route depends only on the class name of nextIntent's component; nextIntent itself is
        // started only in the final branch.
        String eventName = nextIntent.getComponent().getClassName();
        if (RemoteOldProgramMainNewActivity.class.getName().equals(eventName)) {
            // A user_real_id of 0 sends the user to the card application flow, otherwise to the
            // remote module; the PatientCardInfoActivity branch always takes the card flow.
            if (data.user_real_id == 0) {
                UriUtils.INSTANCE.startAppliedCardActivity(context, this, UserUtils.isLogin(), data.user_real_id, data.applyed_card_status);
            } else {
                RemoteModuleUtils.Companion.toRemoteModule(context);
            }
        } else if (PatientCardInfoActivity.class.getName().equals(eventName)) {
            UriUtils.INSTANCE.startAppliedCardActivity(context, this, UserUtils.isLogin(), data.user_real_id, data.applyed_card_status);
        } else if (DetectionMainActivity.class.getName().equals(eventName)) {
            if (data.user_real_id == 0) {
                UriUtils.INSTANCE.startAppliedCardActivity(context, this, UserUtils.isLogin(), data.user_real_id, data.applyed_card_status);
            } else {
                RemoteModuleUtils.Companion.toRemoteIpgCheck(context);
            }
        } else {
            startActivity(nextIntent);
        }
    }

    /**
     * Replaces any earlier listener for all instances; passing null stops toJump from calling one.
     */
    public static void setListener(CommonCallback<String> onlineListener){
        imOnlineListener = onlineListener;
    }
}
