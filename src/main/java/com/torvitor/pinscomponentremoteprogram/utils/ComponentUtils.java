/*
 * Static helpers that start services and activities from any Context and tear down every running
 * activity and service of the process. Each activity start adds FLAG_ACTIVITY_NEW_TASK when the
 * Context is not an Activity, because Android refuses to start an activity from a non-Activity
 * context without it. Fragments are opened by packing the fragment class and its arguments into an
 * Intent for CommonFragmentActivity. The two teardown methods reach into private framework fields
 * by reflection and catch every exception, so they may do nothing on a platform whose fields
 * differ.
 */
package com.torvitor.pinscomponentremoteprogram.utils;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.torvitor.base_common.utils.SystemTools;
import com.torvitor.pinscomponentremoteprogram.base.BaseSupportFragment;
import com.torvitor.pinscomponentremoteprogram.base.CommonFragmentActivity;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * 组件工具类
 *
 */

public class ComponentUtils {


    /**
     * 启动service
     */
    public static void startService(Context context, Class<? extends Service> clz) {
        Intent intent = new Intent(context, clz);
        // From Android O, background apps may not start plain services, so startForegroundService
        // is used; the started service must then call startForeground promptly or the system stops
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * 登录后打开fragment
     *
     * @param context
     * @param clz
     * @return
     */
    public static boolean openFragmentOnLogin(Context context, Class<? extends BaseSupportFragment> clz) {
        return openFragmentOnLogin(context, new Bundle(), clz);
    }

    public static boolean openFragmentOnLogin(Context context, Bundle bundle, Class<? extends BaseSupportFragment> clz) {
        Intent intent = new Intent(context, CommonFragmentActivity.class);
        // The fragment Class goes in as a Serializable extra under P_FRAGMENT and its arguments
        // under P_BUNDLE; CommonFragmentActivity must read the same keys.
        intent.putExtra("P_FRAGMENT", clz);
        intent.putExtra("P_BUNDLE", bundle);
        return openActivityOnLogin(context, intent);
    }

    /**
     * 检测登录后打开activity
     *
     * @param context
     * @param clz
     * @return
     */
    public static boolean openActivityOnLogin(Context context, Class<? extends Activity> clz) {
        return openActivityOnLogin(context, new Intent(context, clz));
    }

    /**
     * No login check is made here: the intent is started directly, and the method returns true
     * unless startActivity throws.
     */
    public static boolean openActivityOnLogin(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
        return true;
    }

    /**
     * 打开activity
     *
     * @param context
     * @param clz
     */
    public static void openActivity(Context context, Class<? extends Activity> clz) {
        Intent intent = new Intent(context, clz);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * 打开activity
     *
     * @param context
     * @param clz
     */
    public static void openActivity(Context context, Class<? extends Activity> clz, String key, int ext) {
        Intent intent = new Intent(context, clz);
        intent.putExtra(key, ext);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openActivity(Context context, Class<? extends Activity> clz, String key, String ext) {
        Intent intent = new Intent(context, clz);
        intent.putExtra(key, ext);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openActivityClearTop(Context context, Intent intent) {
        // CLEAR_TOP brings an existing instance of the target in the task to the front and
        // finishes the activities above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void jumpActivity(Activity activity, Class<? extends Activity> clz) {
        openActivity(activity, clz);
        // Finishing after starting leaves the new screen in place of this one in the back stack.
        activity.finish();
    }

    /**
     * 关闭所有activity
     */
    public static void finishAllActivities() {
        try {
            Context context = SystemTools.getApplication().getBaseContext();
            // The base context's mMainThread is the process's ActivityThread, whose mActivities
            // map holds one record per live activity; the activity field of each record is then
            // finished.
            Field mainThreadField = context.getClass().getDeclaredField("mMainThread");
            mainThreadField.setAccessible(true);
            Object mainThread = mainThreadField.get(context);
            Field mActivitiesField = mainThread.getClass().getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);
            Map mActivities = (Map) mActivitiesField.get(mainThread);
            if (mActivities == null || mActivities.isEmpty()) {
                return;
            }
            for (Object object : mActivities.values()) {
                Field activityRecordField = object.getClass().getDeclaredField("activity");
                activityRecordField.setAccessible(true);
                Activity activity = (Activity) activityRecordField.get(object);
                // If a record's activity is null, the NullPointerException is caught below and the
                // remaining activities stay open.
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束所有service
     */
    public static void finishAllServices() {
        try {
            Context context = SystemTools.getApplication().getBaseContext();
            Field mainThreadField = SystemTools.getApplication().getBaseContext().getClass().getDeclaredField("mMainThread");
            mainThreadField.setAccessible(true);
            Object mainThread = mainThreadField.get(context);
            Field mServicesField = mainThread.getClass().getDeclaredField("mServices");
            mServicesField.setAccessible(true);
            Map mServices = (Map) mServicesField.get(mainThread);
            if (mServices == null || mServices.isEmpty()) {
                return;
            }
            for (Object object : mServices.values()) {
                // Values of mServices are checked with instanceof, so anything that is not a
                // Service is skipped rather than cast.
                if (object instanceof Service) {
                    ((Service) object).stopSelf();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
