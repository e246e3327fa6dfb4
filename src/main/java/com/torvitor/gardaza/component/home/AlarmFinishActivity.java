/*
 * Shows a full-screen screen for a session that was ended elsewhere. On creation it logs the user
 * out, tells the statically registered listener, and shows a dialog saying the account signed in
 * on another device. Confirming the dialog restarts the app at login.
 */
package com.torvitor.gardaza.component.home;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.torvitor.brasavel.listener.CommonCallback;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.UserUtils;

public class AlarmFinishActivity extends FragmentActivity {
    /**
     * Static, so a listener set before the activity starts stays in place across instances until
     * unregesterListener clears it.
     */
    static CommonCallback<Boolean> commonCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Logout happens before the listener is told and before the dialog is shown.
        UserUtils.logout(this, false);
        if (commonCallback != null) {
            commonCallback.callback(true);
        }
        AlertDialog.showDialog(this, "您的账号在其他设备登录！", new AlertDialog.OnOkListener() {
            @Override
            public boolean callback() {
                // Returning true from the OK callback after the restart.
                ComponentUtils.restartToLogin(AlarmFinishActivity.this);
                return true;
            }
        }, false);
    }

    @Override
    protected void onPause() {
        // Passing zero for both animations means the screen leaves with no transition animation.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    public static void setListener(CommonCallback<Boolean> commonCallback) {
        AlarmFinishActivity.commonCallback = commonCallback;
    }

    public static void unregesterListener(){
        commonCallback = null;
    }
}
