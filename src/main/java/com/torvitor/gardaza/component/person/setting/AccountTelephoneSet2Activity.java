package com.torvitor.gardaza.component.person.setting;

import android.content.Intent;
import android.widget.TextView;

import com.torvitor.base_common.utils.SpTools;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.user.SmsCodeActivity;
import com.torvitor.gardaza.utils.FormatUtils;
import com.torvitor.gardaza.view.ClearableEditText;

import java.lang.ref.WeakReference;

import org.apache.commons.lang3.StringUtils;

/**
 * Second step of changing the login number: the new number is entered here and confirmed by the
 * SMS code on SmsCodeActivity (code type 103), which closes both steps on success.
 */
public class AccountTelephoneSet2Activity extends BaseActivity {

    private static WeakReference<AccountTelephoneSet2Activity> mActivityRef;

    private ClearableEditText telephoneText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_person_account_telephone_set2;
    }

    @Override
    protected void build() {
        mActivityRef = new WeakReference<>(this);
        setTitle("更换手机号");
        telephoneText = findViewById(R.id.telephoneText);
        telephoneText.setOnEditorActionListener((TextView v, int actionId, android.view.KeyEvent event) -> {
            clickNext();
            return true;
        });
        TextView nextButton = findViewById(R.id.nextButton);
        nextButton.setOnClickListener(v -> clickNext());
    }

    private void clickNext() {
        String num = telephoneText.getText().toString();
        if (StringUtils.isBlank(num)) {
            showToast("请输入新手机号");
            return;
        }
        if (!FormatUtils.checkTelephoneNumber(num)) {
            showToast("请输入正确的手机号");
            return;
        }
        if (num.equals(SpTools.getString("KEY_LOGIN_NAME"))) {
            showToast("新手机号与当前手机号相同");
            return;
        }
        Intent intent = new Intent(context, SmsCodeActivity.class);
        intent.putExtra(SmsCodeActivity.P_TLTEPHONE, num);
        intent.putExtra(SmsCodeActivity.P_CODETYPE, 103);
        startActivity(intent);
    }

    public static void finishActivitfy() {
        // Does nothing if the screen was never built or has already been collected.
        if (mActivityRef != null && mActivityRef.get() != null) {
            mActivityRef.get().finish();
        }
    }
}
