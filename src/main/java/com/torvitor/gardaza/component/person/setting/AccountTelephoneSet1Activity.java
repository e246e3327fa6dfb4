/*
 * First step of changing the login phone: the user must retype the current number before
 * AccountTelephoneSet2Activity opens. The checks run in this order: blank, then format, then an
 * exact match with the stored login name. The first check that fails shows a message and stops. A
 * static weak reference to the latest instance lets other code close this screen through
 * finishActivitfy.
 */
package com.torvitor.gardaza.component.person.setting;

import android.view.KeyEvent;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.torvitor.base_common.utils.SpTools;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.FormatUtils;
import com.torvitor.gardaza.view.ClearableEditText;

import java.lang.ref.WeakReference;

import org.apache.commons.lang3.StringUtils;

public class AccountTelephoneSet1Activity extends BaseActivity {

    @BindView(R.id.telephoneText)
    TextView telephoneText;
    @BindView(R.id.telephoneText2)
    ClearableEditText telephoneText2;
    /**
     * Weak so the static field does not keep a closed activity alive; each build replaces it with
     * the newest instance.
     */
    private static WeakReference<AccountTelephoneSet1Activity> mActivityRef;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_person_account_telephone_set1;
    }

    @Override
    protected void build() {
        mActivityRef = new WeakReference<AccountTelephoneSet1Activity>(AccountTelephoneSet1Activity.this);
        setTitle("登录手机号");
        telephoneText.setText(FormatUtils.setStar(SpTools.getString("KEY_LOGIN_NAME"), 3, 2));

    }

    @OnEditorAction(R.id.telephoneText2)
    protected boolean onEditorAction(TextView view, int actionId, KeyEvent event){
        // The keyboard action runs the same checks as the button and always consumes the event by
        // returning true.
        clickResetPassword();
        return true;
    }
    @OnClick(R.id.resetPassword)
    protected void clickResetPassword() {
        String num = telephoneText2.getText().toString();
        if (StringUtils.isBlank(num)) {
            showToast("请输入当前手机号");
            return;
        }

        if (!FormatUtils.checkTelephoneNumber(num)) {
            showToast("请输入正确的手机号");
            return;
        }
        // On a mismatch the input is cleared so the user types the number again from scratch.
        if (!num.equals(SpTools.getString("KEY_LOGIN_NAME"))) {
            AlertDialog.showDialog(context, "手机号不正确，请重新輸入！");
            telephoneText2.getText().clear();
            return;
        }
        ComponentUtils.openActivity(context, AccountTelephoneSet2Activity.class);
    }

    /**
     * Does nothing if no instance was ever built or it has already been collected.
     */
    public static void finishActivitfy() {
        if(mActivityRef!=null&&mActivityRef.get()!=null) {
            mActivityRef.get().finish();
        }
    }
}
