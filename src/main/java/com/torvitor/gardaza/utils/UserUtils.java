/*
 * Keeps the signed-in user's state in shared preferences, a cache and a sticky EventBus event, and
 * runs login, logout, profile updates and header building around it. onLogin writes the token,
 * login name and user id to preferences before storing the user detail, so getUserId works for the
 * later steps; logout clears those same stores. Profile key/value pairs live as one cached map
 * that setUserProfile updates locally before sending the change to the server. getUserDetail reads
 * the sticky event before the cache, so what putUserDetail posts is seen first.
 */
package com.torvitor.gardaza.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.ha.adapter.AliHaAdapter;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.google.gson.reflect.TypeToken;
import com.netease.nim.avchatkit.AVChatKit;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.base_common.utils.SystemTools;
import com.torvitor.base_communication.emqx.MqttConnectManager;
import com.torvitor.network.Ant;
import com.torvitor.network.Callback;
import com.torvitor.network.HttpResponse;
import com.torvitor.pins_android_log.logFile.LogStorePrinter;
import com.torvitor.pins_android_log.logFile.PinsLogConfig;
import com.torvitor.pinscomponentremoteprogram.section.data.DirectRemoteBean;
import com.torvitor.gardaza.component.common.WebActivity;
import com.torvitor.gardaza.component.home.business.UserProfile;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.manageCenter.SettingDispatcher;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.cache.CacheFactory;
import com.torvitor.gardaza.support.http.HeaderUtils;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.notice.PushServiceSetting;
import com.torvitor.support.listerner.ResultCallback;
import com.torvitor.utils.JsonTools;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class UserUtils {
    /**
     * 设置用户画像到本地
     */
    public static void setUserProfile(String key, String value) {
        // When not logged in, profile changes are dropped entirely, both locally and remotely.
        if (!isLogin()) {
            return;
        }
        String userProfile = getUserProfile(key);
        // StringUtils.equals treats two nulls as equal, so setting null for a missing key is also
        // skipped.
        if (StringUtils.equals(value, userProfile)) { //值相同，不须提交后台
            return;
        }

        // Read-modify-write of the whole cached map; when nothing is cached, a new map holding
        // just this key is stored.
        Map<String, String> userProfileMap = CacheFactory.getObject("CACHE_USER_PROFILE",
                new TypeToken<Map<String, String>>() {
                });
        if (userProfileMap == null) {
            userProfileMap = new HashMap<>();
        }
        userProfileMap.put(key, value);
        CacheFactory.putObject("CACHE_USER_PROFILE", userProfileMap);

        ApiService service = RetrofitTools.createApi(ApiService.class);
        String userId = SpTools.getString("KEY_USER_ID");
        ParamMap paramMap = new ParamMap().addParam("user_id", userId)
                .addParam("key", key)
                .addParam("value", value);
        // Fire-and-forget request on the io scheduler: nothing handles the result or an error, and
        // the local cache is already updated whether or not the server accepts it.
        service.setProfile(HeaderUtils.buildHeader(), paramMap).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * 存用户画像到本地
     */
    public static void putUserProfile(List<UserProfile> userProfileList) {
        // Replaces the cached map instead of merging into it; for duplicate keys in the list the
        // last entry wins.
        Map<String, String> userProfileMap = new HashMap<>();
        for (UserProfile userProfile : userProfileList) {
            userProfileMap.put(userProfile.key, userProfile.value);
        }
        CacheFactory.putObject("CACHE_USER_PROFILE", userProfileMap);
    }


    public static String getUserProfile(String key) {
        Map<String, String> userProfileMap = CacheFactory.getObject("CACHE_USER_PROFILE",
                new TypeToken<Map<String, String>>() {
                });
        // Returns null both when no map is cached and when the key is absent.
        if (userProfileMap == null) {
            return null;
        }
        return userProfileMap.get(key);
    }

    public static boolean getUserProfileBoolean(String key) {
        // BooleanUtils.toBoolean gives false for null or unrecognised text, so a missing profile
        // key reads as false.
        return BooleanUtils.toBoolean(getUserProfile(key));
    }

    public static void putUserDetail(PatientDetail data) {
        // Prefers a non-empty patient_id, falls back to a non-empty user_id, and otherwise keeps
        // an empty id.
        String userId = "";
        if (data.patient_id != null && !data.patient_id.isEmpty()) {
            userId = data.patient_id;
        } else if (data.user_id != null && !data.user_id.isEmpty()) {
            userId = data.user_id;
        }
        String account = SpTools.getString("KEY_LOGIN_NAME", "UNKOWN");
        // The same identity goes to both log printers and to the log config, so logs carry it
        // whichever one writes them.
        LogStorePrinter.getInstance().setUserConfig(userId, account, "" + data.user_real_id);
        com.torvitor.base_log.logFile.LogStorePrinter.getInstance().setUserConfig(userId, account, "" + data.user_real_id);
        HashMap<String, String> userMap = new HashMap<>();
        userMap.put("account", account);
        userMap.put("user_id", userId);
        userMap.put("user_real_id", data.user_real_id + "");
        PinsLogConfig.INSTANCE.setUserInfo(userMap);
        ImUtils.updateImUserinfo(data);
        // getUserDetail reads this sticky event first; the cached copy covers reads after sticky
        // events are removed or before one is posted in this process.
        EventBus.getDefault().postSticky(data);
        CacheFactory.putObject("CACHE_USER_DETAIL", data);
    }

    public static PatientDetail getUserDetail() {
        // Sticky event first, then the cache; null only when neither holds a detail.
        PatientDetail userDetail = EventBus.getDefault().getStickyEvent(PatientDetail.class);
        if (userDetail == null) {
            userDetail = CacheFactory.getObject("CACHE_USER_DETAIL", PatientDetail.class);
        }
        if (userDetail == null) {
            return null;
        }
        // Null province and city become empty strings on the returned instance itself, which on
        // the sticky path is the shared event object.
        if (userDetail.contact_province == null) {
            userDetail.contact_province = "";
        }
        if (userDetail.contact_city == null) {
            userDetail.contact_city = "";
        }
        return userDetail;
    }

    /**
     * 判断用户是否登录
     *
     * @return true 已登录
     */
    public static boolean isLogin() {
        // All three preference keys and a stored user detail are required; an authorization key
        // alone does not count as logged in.
        return SpTools.contains("KEY_AUTHORIZATION")
                && SpTools.contains("KEY_LOGIN_NAME")
                && SpTools.contains("KEY_USER_ID")
                && getUserDetail() != null;
    }

    public static void logout(Activity activity) {
        logout(activity, true);
    }

    public static void logout(Activity activity, boolean logoutNim) {
        // Connection, settings, analytics and IM sessions are torn down before local state is
        // cleared.
        MqttConnectManager.INSTANCE.disconnect();
        SettingDispatcher.Companion.get().clearNoGlobalSetting();
        SensorsDataAPI.sharedInstance().logout();
        NIMClient.getService(AuthService.class).logout();
        //退出先解绑阿里云推送
        PushServiceSetting.unbindAccount(logoutNim, UserUtils.getUserId());
        // The user id is removed only after the unbind call above has read it through getUserId.
        SpTools.remove("KEY_USER_ID");
        SpTools.remove("KEY_AUTHORIZATION");
        SpTools.remove("KEY_PATIENT_DETAIL_SETTING");
        SpTools.remove("KEY_CONNECT_EMQX");
        // Clearing sticky events and the cache removes the stored user detail, which alone makes
        // isLogin return false.
        EventBus.getDefault().removeAllStickyEvents();
        CacheFactory.getCache().clear();
        WebActivity.Companion.clearAllCaches();
    }

    /**
     * 登录成功后执行
     */
    public static void onLogin(Activity activity, PatientDetail patientDetail) {
        // Preferences are written first because getUserId, used by userSignTag below, reads them.
        SpTools.saveProp("KEY_AUTHORIZATION", patientDetail.token);
        SpTools.saveProp("KEY_LOGIN_NAME", patientDetail.user_telephone);
        SpTools.saveProp("KEY_USER_ID", patientDetail.getPatientId());

        SensorsDataAPI.sharedInstance().login(patientDetail.user_telephone);
        AliHaAdapter.getInstance().updateUserNick(patientDetail.user_telephone);
        NimUIKit.setAccount(patientDetail.getPatientId());
        AVChatKit.setAccount(patientDetail.getPatientId());
        // The cache is initialised before putUserDetail writes the detail into it.
        CacheFactory.init();
        // The token is kept only in preferences; nulling it here keeps it out of the sticky event
        // and the cached detail.
        patientDetail.token = null;
        UserUtils.putUserDetail(patientDetail);
        EasyToCallUtilsKt.getIpgSetting(activity);
        // IM login runs on its own thread, so this method does not wait for it.
        ThreadUtils.runOnNewThread(ImUtils::loginIM);
        PushServiceFactory.init(SystemTools.getApplication());
        // Account binding comes after the push service init on the line above.
        PushServiceSetting.bindAccount();
        userSignTag(activity);
        EasyToCallUtilsKt.initOss();
        EasyToCallUtilsKt.initAppId(activity);
    }

    /**
     * 网络请求公共header
     */
    public static Map<String, String> getHeader() {
        // Built fresh on every call, so the timestamp reflects each request.
        Map<String, String> header = new HashMap<>(6);
        header.put("Content-Type", "application/json");
        header.put("pins-source", String.valueOf(3));
        header.put("pins-app-version", "3.23.79.2026.11.13");
        header.put("pins-device", SystemTools.getDeviceId());
        header.put("pins-timestamp", String.valueOf(System.currentTimeMillis()));
        // Authorization is added whenever the key is stored, even if isLogin is false; canaryFlag
        // additionally needs a full login.
        if (SpTools.contains("KEY_AUTHORIZATION")) {
            header.put("Authorization", "PINSV1");
        }
        if (isLogin()) {
            header.put("canaryFlag", UserUtils.getUserId());
        }
        return header;
    }

    /**
     * 用户登录，打标签
     */
    public static void userSignTag(Activity activity) {
        ParamMap params = new ParamMap();
        params.put("user_id", UserUtils.getUserId());
        params.put("device_module", 1);
        try {
            // If the package lookup fails, the exception is swallowed and the request goes out
            // without a version.
            PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing version name is sent as the text "null".
                String versionCode = pi.versionName == null ? "null" : pi.versionName;
                params.put("version", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {

        }

        // The success result is ignored; only sending the request matters here.
        Ant.fly(activity, RetrofitTools.createApi(ApiService.class).userSignTag(params), new Callback<Object>() {
            @Override
            public void onSuccess(Object data) {

            }
        });
    }

    /**
     * 用户退出标签
     */
    public static void userExitTag(Activity activity) {
        ParamMap params = new ParamMap();
        Ant.fly(activity, RetrofitTools.createApi(ApiService.class).userExitTag(params), new Callback<Object>() {
            @Override
            public void onSuccess(Object data) {

            }
        });
    }

    public static String getUserId() {
        return SpTools.getString("KEY_USER_ID");
    }

    /**
     * 加载用户信息详情
     */
    public static void loadUserDetail(Activity activity, ResultCallback<PatientDetail> callback) {
        // When logged out, nothing is requested and the callback is never called.
        if (!UserUtils.isLogin()) {
            return;
        }
        ApiService service = RetrofitTools.createApi(ApiService.class);
        Ant.build(activity);
        Ant.flyForWholeResponse(activity, service.getUserDetail(getUserId()), new Callback<HttpResponse<PatientDetail>>() {
            @Override
            public void onSuccess(HttpResponse<PatientDetail> data) {
                // Only a successful response updates the log server time, stores the detail and
                // calls back; failures leave the callback uncalled.
                if (data.success()) {
                    LogStorePrinter.getInstance().setServeTime(data.server_time.getTime());
                    UserUtils.putUserDetail(data.data);
                    if (callback != null) {
                        callback.call(data.data);
                    }
                }
            }
        });
    }

    public static void loadUserDetail(Activity activity, String user_id, ResultCallback<PatientDetail> callback) {
        // Unlike the other overload, there is no login check, and whatever detail comes back is
        // stored as the current user's detail.
        ApiService service = RetrofitTools.createApi(ApiService.class);
        Ant.build(activity);
        Ant.fly(activity, service.getUserDetail(user_id), new Callback<PatientDetail>() {
            @Override
            public void onSuccess(PatientDetail data) {
                UserUtils.putUserDetail(data);
                if (callback != null) {
                    callback.call(data);
                }
            }
        });
    }

    public static void saveRemoteDoctorBean(DirectRemoteBean bean) {
        // Stored as JSON text in preferences under a fixed key; getRemoteDoctorBean parses it back
        // with the same class.
        SpTools.saveProp("DirectRemoteBean", JsonTools.toString(bean));
    }

    public static DirectRemoteBean getRemoteDoctorBean() {
        String remoteBean = SpTools.getString("DirectRemoteBean");
        return JsonTools.fromJson(remoteBean, DirectRemoteBean.class);
    }

}
