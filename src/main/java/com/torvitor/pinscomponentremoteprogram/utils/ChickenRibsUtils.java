/*
 * Small static helpers for the remote module. They resolve colors and the app language, compute an
 * age from a birth date and join strings. They also offer to dial customer service after a
 * confirmation dialog. The color and language helpers read the application from SystemTools, so
 * they work without an Activity.
 */
package com.torvitor.pinscomponentremoteprogram.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.base_common.utils.SystemTools;
import com.torvitor.base_common.view.AlertDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChickenRibsUtils {
    /**
     * 获取颜色
     *
     * @param color
     * @return
     */
    public static int getColor(int color) {
        // Uses the application context, so the color comes from app resources without any Activity
        // theme applied.
        return ContextCompat.getColor(SystemTools.getApplication(), color);
    }

    /**
     * 根据生日来获取年龄
     *
     * @param date
     * @return
     */
    public static int getAge(Date date) {
        // A null birth date yields 0 rather than throwing, and a birth date in a future year
        // yields a negative age.
        if (date == null)
            return 0;
        Calendar borndate = Calendar.getInstance();
        borndate.setTime(date);
        Calendar now = Calendar.getInstance();
        // Calendar years are compared, minus one if this year's birthday has not yet come.
        int age = now.get(Calendar.YEAR) - borndate.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < borndate.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == borndate.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < borndate.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * 字符串数组拼接
     *
     * @param arr
     * @param separator
     * @return
     */
    public static String toString(List<String> arr, String separator) {
        // Each item is prefixed with the separator and the leading one is cut off, e.g. [a, b]
        // with "," gives ",a,b" then "a,b"; an empty list with a non-empty separator makes
        // substring throw.
        String str = "";
        for (String item : arr) {
            str = str + separator + item;
        }
        return str.substring(separator.length());
    }

    /**
     * 电话长度
     *
     * @param tel
     * @return
     */
    public static int longTel(String tel) {
        return tel.length();
    }


    public static void showCallAssistant(Activity activity) {
        if (!RemoteUtilsKt.canDialCustomerService(activity)) {
            return;
        }

        // Dialing happens only after the dialog is confirmed; ACTION_DIAL opens the dialer with
        // the number filled in rather than placing the call, and a failure to start it is caught
        // and shown as a toast.
        AlertDialog.showDialog(activity, activity.getString(R.string.call_assistant), () -> {
            Uri uri = Uri.parse("tel:" + "400-000-0000");
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                RemoteUtilsKt.showToast(activity, activity.getString(R.string.cannot_call));
            }
            return true;
        },true);
    }

    public static String getLanguage() {
        // A locked-Chinese setting overrides the device locale; otherwise only zh and ru pass
        // through, and every other language falls back to en.
        if (RemoteLanguage.isLockedChinese()) {
            return "zh";
        }
        Locale locale = RemoteLanguage.currentLocale(SystemTools.getApplication());
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            return "zh";
        }
        if ("ru".equals(language)) {
            return "ru";
        }
        return "en";
    }
}
