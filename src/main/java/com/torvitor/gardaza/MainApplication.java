package com.torvitor.gardaza;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.base_ui.arout.ArouterUtilsKt;
import com.torvitor.gardaza.support.AliyunSdk;
import com.torvitor.gardaza.support.SensorData;
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils;
import com.torvitor.gardaza.support.im.NIMInitManager;
import com.torvitor.gardaza.utils.EasyToCallUtilsKt;
import com.torvitor.gardaza.utils.LogUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.network.HeaderInterceptor;
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteContext;
import com.torvitor.utils.OkHttpTools;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * The app's Application. It picks the environment (the setting gardaza.env: "online", the
 * default, "test" or "dev"), sets up logging, the request headers of every REST call, the router,
 * the remote-programming module (and with it the BLE library), the activity counter and, for a patient still logged in, OSS
 * uploads (a login prepares them otherwise). The SDKs that wait for the user's
 * consent (Aliyun, Sensors, IM) start here on every start after consent was given; on the first
 * start PrivatePolicyActivity starts them.
 */
public class MainApplication extends Application {
    public static MainApplication INSTANCE;
    public static Context applicationContext;

    public static MainApplication getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
        applicationContext = getApplicationContext();

        new RemoteSettingUtils().switchBaseUrl(System.getProperty("gardaza.env", "online"));
        LogUtils.init();
        // No dex to scan here: the generated route classes (the app's and arouter-api's own) are
        // registered by name before the router starts, as ARouter's registration plugin does.
        try {
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            for (String name : new String[]{"Root$$app", "Root$$arouterapi", "Providers$$arouterapi"}) {
                register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$" + name);
            }
        } catch (ReflectiveOperationException e) {
            LogUtils.e("ARouter route registration failed", e);
        }
        ArouterUtilsKt.ArouterInit(this);

        String versionName = "";
        int versionCode = 0;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("读取版本失败", e);
        }
        RemoteContext.Companion.getShare().initRemoteData(RemoteSettingUtils.getEnvironment(), versionName, versionCode, "app_joinpins_patient", this);

        // Before the header interceptor: preparing OSS installs an interceptor of its own.
        if (UserUtils.isLogin()) {
            EasyToCallUtilsKt.initOss();
        }
        OkHttpTools.init(new HeaderInterceptor() {
            @Override
            public Map<String, String> getHeader() {
                return UserUtils.getHeader();
            }
        });
        ActivityCounter.Companion.init(this);

        if (SpTools.getBoolean("SERVICE_AGREE", false)) {
            AliyunSdk.init(this);
            SensorData.initSensorData();
            NIMInitManager.initIM(this);
        }
    }
}
