/*
 * Navigation helpers for starting services and screens. Screens that need a login go through
 * openActivityOnLogin. openFragmentOnLogin wraps a fragment class and its arguments in an intent
 * for CommonFragmentActivity. openActivityOnLogin either starts that intent or, when logged out,
 * stops services, restarts the task at MainActivity and opens LoginNewActivity2 with the intent
 * attached. Apart from startPhotoActivity, the openers add FLAG_ACTIVITY_NEW_TASK when given a
 * non-Activity context, which Android requires outside an Activity. finishAllActivities and
 * finishAllServices reach private framework fields by reflection and only print failures.
 */
package com.torvitor.gardaza.utils;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import com.torvitor.base_common.utils.SystemTools;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportFragment;
import com.torvitor.gardaza.base.CommonFragmentActivity;
import com.torvitor.gardaza.component.common.PictureActivity;
import com.torvitor.gardaza.component.home.MainActivity;
import com.torvitor.gardaza.component.user.LoginNewActivity2;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Map;

public class ComponentUtils {

    /**
     * 启动服务
     *
     * @param context
     * @param classes
     */
    public static void startService(Context context, Class<? extends Service> classes) {
        Intent service = new Intent(context, classes);
        // On Android 8 and later, startForegroundService is used. This obliges the started service
        // to call startForeground shortly after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
    }

    /**
     * 验证未登录并跳转
     *
     * @param activity
     * @return true：未登录；false：已登录
     */
    public static boolean checkNotLogin(Activity activity) {
        // When logged in, returns false and navigates nowhere.
        if (UserUtils.isLogin()) {
            return false;
        }
        // jumpActivity also finishes the calling activity, so the current screen closes behind the
        // login screen.
        ComponentUtils.jumpActivity(activity, LoginNewActivity2.class);
        UiUtils.showToast(activity, R.string.user_info_unlogin);
        // True tells the caller the user was sent to log in and it should not continue.
        return true;
    }

    /**
     * 打开页面：在登录后启动需要登录的页面
     *
     * @return true:已登录（success);
     * </br>打开页面：在登录后启动需要登录的页面<br>
     * <br>
     * false:封面上打开登录画面。
     * @type：需要打开的Activity
     */
    public static boolean openFragmentOnLogin(
            Context context, Bundle bundle, Class<? extends BaseSupportFragment> fragmentClass) {
        // The fragment class goes in as a Serializable extra under P_FRAGMENT, since Class
        // implements Serializable. Its arguments go under P_BUNDLE.
        Intent innerIntent = new Intent(context, CommonFragmentActivity.class);
        // 编辑类名
        innerIntent.putExtra("P_FRAGMENT", fragmentClass);
        // 参数
        innerIntent.putExtra("P_BUNDLE", bundle);

        // Returns whatever openActivityOnLogin returns: true if the screen was started now, false
        // if the login screen was shown instead.
        return openActivityOnLogin(context, innerIntent);
    }

    /**
     * 打开页面：在登录后启动需要登录的页面
     *
     * @return true:已登录（success）
     * <br>
     * <br>
     * false:封面上打开登录画面。
     * @type：需要打开的Activity
     * @参数：需要传递的参数
     */
    @Deprecated
    public static boolean openFragmentOnLogin(
            Context context, Map<String, Object> paramMap,
            Class<? extends BaseSupportFragment> fragmentClass) {
        // Unlike the Bundle variant, each map entry becomes its own top-level extra, and no
        // P_BUNDLE is set.
        Intent innerIntent = new Intent(context, CommonFragmentActivity.class);
        // 编辑类名
        innerIntent.putExtra("P_FRAGMENT", fragmentClass);
        // 参数
        if (paramMap != null) {
            for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                // Serializable is tested first, so a value that is both is stored as Serializable.
                // Null values and values that are neither are silently skipped.
                if (entry.getValue() instanceof Serializable) {
                    Serializable s = (Serializable) entry.getValue();
                    innerIntent.putExtra(entry.getKey(), s);

                } else if (entry.getValue() instanceof Parcelable) {
                    Parcelable p = (Parcelable) entry.getValue();
                    innerIntent.putExtra(entry.getKey(), p);

                }
            }
        }

        return openActivityOnLogin(context, innerIntent);
    }

    /**
     * 打开页面：在登录后启动需要登录的页面
     *
     * @return true:已登录（success);
     * <p>
     * </br>打开页面：在登录后启动需要登录的页面<br>
     * <br>
     * false:封面上打开登录画面。
     * @type：需要打开的Activity
     */
    public static boolean openFragmentOnLogin(
            Context context, Class<? extends BaseSupportFragment> fragmentClass) {
        // Passes an empty Bundle, so P_BUNDLE is present even when the caller has no arguments.
        return openFragmentOnLogin(context, new Bundle(), fragmentClass);
    }

    /**
     * 打开页面：在登录后启动需要登录的页面
     *
     * @return true:已登录
     * <p>
     * false:封面上打开登录画面。
     * @type：需要打开的Activity
     */
    public static boolean openActivityOnLogin(Context context, Class<? extends Activity> classes) {
        return openActivityOnLogin(context, new Intent(context, classes));
    }

    /**
     * 打开页面：在登录后启动需要登录的页面
     *
     * @return true:已登录
     * <p>
     * false:封面上打开登录画面。
     * @type：需要打开的Activity
     */
    public static boolean openActivityOnLogin(Context context, Intent innerIntent) {
        if (!UserUtils.isLogin()) {
            // In the logged-out path, running services are stopped before anything else.
            finishAllServices();
            UiUtils.showToast(context, R.string.user_info_unlogin);
            // NEW_TASK with CLEAR_TASK discards the existing task so MainActivity becomes its
            // root. The login screen is started after it, so it lands on top rather than being
            // cleared.
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);

            intent = new Intent(context, LoginNewActivity2.class);
            // The requested intent rides along unchanged under P_NEXT_INTENT.
            intent.putExtra("P_NEXT_INTENT", innerIntent);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // 封面上打开
            context.startActivity(intent);
            // False means the target was not opened; only the login screen was.
            return false;
        }
        // The flag is added to the caller's own intent object, so the caller sees it changed.
        if (!(context instanceof Activity)) {
            innerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // 登录后打开相应的函数。
        context.startActivity(innerIntent);
        return true;
    }


    /**
     * 重新启动到登录页面
     *
     * @param context
     */
    public static void restartToLogin(Context context) {
        // Same reset as the logged-out branch of openActivityOnLogin, but without a toast or a
        // pending intent.
        finishAllServices();
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);

        // Started after MainActivity, so it opens on top of the fresh task.
        intent = new Intent(context, LoginNewActivity2.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 打开页面：打开不需要登录的页面
     *
     * @type：需要打开的Activity
     */
    public static void openActivity(Context context, Class<? extends Activity> classes) {
        // NEW_TASK is added only for non-Activity contexts; from an Activity, the new screen joins
        // the current task.
        Intent intent = new Intent(context, classes);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 打开页面：打开不需要登录的页面
     *
     * @type：需要打开的Activity
     */
    public static void openActivity(
            Context context, Class<? extends Activity> classes, String key, int value) {
        // Same as the plain openActivity, plus one int extra under the caller's key.
        Intent intent = new Intent(context, classes);
        intent.putExtra(key, value);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 打开页面：打开不需要登录的页面
     *
     * @type：需要打开的Activity
     */
    public static void openActivity(
            Context context, Class<? extends Activity> classes, String key, String value) {
        // Same as the plain openActivity, plus one String extra under the caller's key.
        Intent intent = new Intent(context, classes);
        intent.putExtra(key, value);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 打开页面：打开不需要登录的页面
     *
     * @type：需要打开的Activity
     */
    public static void openActivityClearTop(Context context, Intent intent) {
        // CLEAR_TOP finishes the activities above an existing instance of the target in the task.
        // The flag is added to the caller's intent itself.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 跳转画面
     *
     * @param activity
     * @param cls
     */
    public static void jumpActivity(Activity activity, Class<? extends Activity> cls) {
        openActivity(activity, cls);
        // The caller is finished right after the new screen is started, so back navigation will
        // not return to it.
        activity.finish();
    }

    /**
     * 关闭所有Activity
     */
    public static void finishAllActivities() {
        // Walks private framework state: the base context's mMainThread field, that object's
        // mActivities map, and each record's activity field, finishing each activity found. Any
        // exception, including one from a record whose activity is null, ends the walk and is only
        // printed; activities already finished stay finished.
        try {
            //获取ActivityThread实例对象
            Context context = SystemTools.getApplication().getBaseContext();
            Class<?> activityThread = context.getClass();
            Field field = activityThread.getDeclaredField("mMainThread");
            field.setAccessible(true);
            Object mainThread = field.get(context);
            //获取ActivityThread里面原来的 mActivities变量
            activityThread = mainThread.getClass();
            field = activityThread.getDeclaredField("mActivities");
            field.setAccessible(true);
            Map mActivities = (Map) field.get(mainThread);
            if (mActivities != null && !mActivities.isEmpty()) {
                //遍历所有的activity finish
                for (Object record : mActivities.values()) {
                    field = record.getClass().getDeclaredField("activity");
                    field.setAccessible(true);
                    Activity activity = (Activity) field.get(record);
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 关闭所有的服务
     *
     * @return
     */
    public static void finishAllServices() {
        // Same reflective route as finishAllActivities, but through the mServices map.
        try {
            //获取ActivityThread实例对象
            Context context = SystemTools.getApplication().getBaseContext();
            Class<?> activityThread = SystemTools.getApplication().getBaseContext().getClass();
            Field field = activityThread.getDeclaredField("mMainThread");
            field.setAccessible(true);
            Object mainThread = field.get(context);

            //获取ActivityThread里面原来的 mServices变量
            activityThread = mainThread.getClass();
            field = activityThread.getDeclaredField("mServices");
            field.setAccessible(true);
            Map mServices = (Map) field.get(mainThread);
            if (mServices != null && !mServices.isEmpty()) {
                //遍历所有的services finish
                for (Object record : mServices.values()) {
                    // Only map values that are Service instances are stopped; other values are
                    // skipped.
                    if (record instanceof Service) {
                        Service service = (Service) record;
                        // stopSelf asks each service to stop itself; no result is checked.
                        service.stopSelf();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startPhotoActivity(Context context, String url) {
        // Unlike openActivity, no FLAG_ACTIVITY_NEW_TASK is added, so the context passed should be
        // an Activity.
        Intent intent = new Intent(context, PictureActivity.class);
        intent.putExtra("path", url);
        context.startActivity(intent);
    }

    public static void startPhotoActivity(Context context, String url, boolean isAddWaterMark) {
        Intent intent = new Intent(context, PictureActivity.class);
        intent.putExtra("path", url);
        // Same as the two-argument version, plus the add_water_mark boolean extra.
        intent.putExtra("add_water_mark", isAddWaterMark);
        context.startActivity(intent);
    }
}
