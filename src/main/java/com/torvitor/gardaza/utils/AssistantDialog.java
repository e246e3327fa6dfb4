/*
 * Deprecated helper that shows a confirmation dialog and, when the user confirms, opens the phone
 * dialer with a fixed customer-service number.
 */
package com.torvitor.gardaza.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.torvitor.common.view.AlertDialog;
import com.torvitor.gardaza.R;

@Deprecated
public class AssistantDialog {


    /**
     * 提示拨打客服
     * @param activity
     */
    public static void showCallAssistant(final Activity activity) {
        AlertDialog.showDialog(activity, activity.getString(R.string.call_assistant), () -> {

            // ACTION_DIAL only fills the number into the dialer and leaves placing the call to the
            // user, so it needs no call permission.
            final Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + "400-000-0000"));
            try {
                activity.startActivity(intent);
            }catch (Exception e){
                // If no app can handle the dial intent, the failure is shown as a toast instead of
                // crashing.
                UiUtils.showToast(activity, "无法拨打电话");
            }


            return true;
        }, true);

    }


}
