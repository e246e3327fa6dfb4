/*
 * Runs the six-box SMS verification screen: on open it reads the phone number and code type from
 * the intent and at once requests a code, then holds back resending with a 60-second countdown on
 * the resend label. Typing a digit moves focus to the next box, and a delete key on an empty box
 * steps back to the box before it. Filling the last box enables the submit button. On submit the
 * boxes are joined into one code; for code type 103 the code, phone number and user id are sent to
 * change the account's phone number, and on success the new login name is saved and this screen
 * and the two phone-setting screens close. The countdown subscription is the only long-lived state
 * and is disposed on destroy.
 */
package com.torvitor.gardaza.component.user;

import android.content.Intent;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.torvitor.base_common.utils.SpTools;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.person.setting.AccountTelephoneSet1Activity;
import com.torvitor.gardaza.component.person.setting.AccountTelephoneSet2Activity;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.http.common.HttpResponse;
import com.torvitor.gardaza.support.http.common.ResponseConsumer;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class SmsCodeActivity extends BaseActivity {

    /**
     * Intent extra key for the phone number shown and sent with every request.
     */
    public static final String P_TLTEPHONE = "telephone";

    @BindView(R.id.textPhone)
    protected TextView textPhone;
    @BindView(R.id.resendButton)
    protected TextView resendButton;
    @BindView(R.id.button)
    protected TextView button;

    @BindViews({R.id.input1, R.id.input2, R.id.input3, R.id.input4, R.id.input5, R.id.input6})
    protected EditText[] inputViews;


    String telephone;
    /**
     * Intent extra key for the code type; a missing extra reads as 0.
     */
    public static final String P_CODETYPE = "codeType";
    int codeType;

    /**
     * Countdown length in seconds; it is both the tick count and the start of the displayed count.
     */
    int TIME = 60;

    /**
     * Holds the running countdown so a restart or onDestroy can stop it.
     */
    private Disposable countdown;

    @Override
    protected void build() {

        setTitleBack(R.mipmap.icon_arrow_left_blue);
        setTitle("短信验证码");
        telephone = getIntent().getStringExtra(P_TLTEPHONE);
        codeType = getIntent().getIntExtra(P_CODETYPE, 0);
        textPhone.setText("短信验证码已发送至+86 " + telephone);
        // Sending on open means the user gets a code without pressing resend; the countdown starts
        // when that request completes.
        clickSendButton();
    }

    @OnClick(R.id.button)
    void clickNext() {
        // Boxes are joined in inputViews order, so an empty box just shortens the code, e.g. "12"
        // + "" + "34" gives "1234".
        String code = "";
        for (EditText editText : inputViews) {
            code += editText.getText().toString();
        }
        // Only an all-empty or whitespace result is rejected here; a partly filled code is still
        // sent.
        if (StringUtils.isBlank(code)) {
            showToast("请输入短信验证码！");
            return;
        }

        Intent intent = new Intent();
        // Only codeType 103 has a branch; for any other value the click sends nothing.
        switch (codeType) {
            case 103:{
                ParamMap params = newParam()
                        .addParam("verifycode", code)
                        .addParam("telephone", telephone)
                .addParam("user_id",userId);
                // The first function is handed a token string by sendRequset and returns the reset
                // call; it builds headers from header() rather than from that token.
                sendRequset(new Function<String, ObservableSource<HttpResponse<Object>>>() {
                    @Override
                    public ObservableSource<HttpResponse<Object>> apply(String token) throws Exception {
                        return RetrofitTools.createApi(ApiService.class).resetTelephone(header(),params);
                    }
                }, new ResponseConsumer<Object>(context) {
                    @Override
                    protected void consume(HttpResponse<Object> response) {
                        if (response.success) {
                            SpTools.saveProp("KEY_LOGIN_NAME",telephone);
                            showToast("手机号修改成功");
                            // Closing both phone-setting screens before this one returns the user
                            // past the whole change-phone flow.
                            AccountTelephoneSet1Activity.finishActivitfy();
                            AccountTelephoneSet2Activity.finishActivitfy();
                            finish();
                        } else {
                            // Server error codes mapped to messages; showMessage is given this map
                            // and the response's error_code. Codes 101 and 103 share the same
                            // text.
                            SparseArray<String> errorMap = new SparseArray<>();
                            errorMap.put(100, "数据异常，请稍候重试");
                            errorMap.put(101, "验证码不正确");
                            errorMap.put(102, "账号异常，请稍候重试");
                            errorMap.put(103, "验证码不正确");
                            errorMap.put(104, "验证码已失效，请重新获取");
                            errorMap.put(105, "该手机号已被绑定");
                            errorMap.put(110, "手机号已注册");
                            showMessage(errorMap, response.error_code);
                        }
                    }
                });

            } break;
        }

    }



    @OnClick(R.id.resendButton)
    void clickSendButton() {

        // Clearing fires onTextChanged with empty text, which greys out and disables the submit
        // button.
        for (EditText et : inputViews) {
            et.getText().clear();
        }

        ParamMap params = newParam()
                .addParam("telephone", telephone)
                .addParam("codeType", codeType);
        // Disabled before the request so another tap cannot ask for a second code while this one
        // is in flight; startLoop keeps it disabled until the countdown ends.
        resendButton.setClickable(false);
        Disposable request = ant.run(apiService.getMessageCode(params), new Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                showToast("验证码已发送，请注意查收");
            }

            @Override
            public boolean onAppError(com.torvitor.network.HttpResponse<Object> response) {
                showToast(response.message);
                return true;
            }

            @Override
            public void onComplete() {
                // The countdown starts only once the request has finished, not when it is sent.
                startLoop();
            }
        });
        // Without a network nothing was sent, so resend stays available.
        if (request == null) resendButton.setClickable(true);
    }

    /**
     * Disposes any running countdown before starting a new one so two timers never write the label
     * at once. intervalRange(1, TIME, 0, 1 s) emits 1 to 60, the first at once: tick 1 shows 59,
     * tick 59 shows 1, and tick 60 re-enables resend and restores its label, about 59 seconds
     * after the start.
     */
    private void startLoop() {
        resendButton.setClickable(false);
        if (countdown != null) {
            countdown.dispose();
        }
        countdown = Observable.intervalRange(1L, TIME, 0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (aLong>=TIME){
                            resendButton.setClickable(true);
                            resendButton.setText("重发短信验证码");
                        }else{
                            resendButton.setText((TIME-aLong)+"秒后可重新发送");
                        }
                    }
                });

    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no tick touches the label after the screen is gone.
        if (countdown != null) {
            countdown.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On delete, if focus is in an empty box other than the first, the previous box is cleared
        // and focused; focus outside the boxes gives index -1 and is ignored. The event goes on to
        // super either way.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            View view = getWindow().getCurrentFocus();
            int index = ArrayUtils.indexOf(inputViews, view);
            if (index>0&&((EditText) view).length() == 0) {
                EditText et = inputViews[index - 1];
                et.getText().clear();
                et.requestFocus();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnTextChanged({R.id.input1, R.id.input2, R.id.input3, R.id.input4, R.id.input5, R.id.input6})
    void onTextChanged(CharSequence s) {
        // The position comes from the focused box, not from the text's source, e.g. typing in
        // input3 (index 2) moves focus to input4 (index 3).
        EditText editText = (EditText) getWindow().getCurrentFocus();
        int pos = -1;
        if (s.length() > 0) {
            pos = ArrayUtils.indexOf(inputViews, editText);
            pos++;
            // Typing in the last box (pos 6 equals length 6) enables submit and leaves focus
            // there.
            if (pos >= inputViews.length) {
                showButton(true);
                return;
            }
            inputViews[pos].requestFocus();
        }
        // Any entry before the last box, or any box becoming empty, leaves submit disabled.
        showButton(false);
    }

    /**
     * Swaps between the clickable selector background and a flat grey colour, and sets
     * clickability to match.
     */
    private void showButton(boolean isClickable) {
        if (isClickable) {
            button.setBackground(ContextCompat.getDrawable(context, R.drawable.selector_click_blue_lightblue));

        } else {
            button.setBackground(ContextCompat.getDrawable(context, R.color.C_C1C1C1));
        }
        button.setClickable(isClickable);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_smscode;
    }
}
