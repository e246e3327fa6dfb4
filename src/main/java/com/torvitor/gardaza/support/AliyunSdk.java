package com.torvitor.gardaza.support;

import android.app.Application;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.torvitor.gardaza.support.notice.PushServiceSetting;

/**
 * Starts the Aliyun services the app uses: the push channel, bound to the logged-in patient.
 */
public class AliyunSdk {

    public static void init(Application application) {
        PushServiceFactory.init(application);
        PushServiceSetting.bindAccount();
    }
}
