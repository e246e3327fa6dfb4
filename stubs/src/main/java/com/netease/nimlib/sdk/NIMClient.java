// Stand-in for the NetEase IM SDK's NIMClient (com.netease.nimlib.sdk): no IM server here. init keeps the options and
// logs the given account in; getService hands out the in-memory IM of LocalIm.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;

public class NIMClient {
    static Context context;
    static SDKOptions options;
    static boolean notification;

    public static void init(Context context, LoginInfo loginInfo, SDKOptions options) {
        NIMClient.context = context.getApplicationContext();
        NIMClient.options = options;
        if (loginInfo != null) LocalIm.get().login(loginInfo);
    }

    public static <T> T getService(Class<T> service) {
        if (!service.isInstance(LocalIm.get())) throw new IllegalArgumentException("no such service: " + service.getName());
        return service.cast(LocalIm.get());
    }

    public static void toggleNotification(boolean on) {
        notification = on;
    }
}
