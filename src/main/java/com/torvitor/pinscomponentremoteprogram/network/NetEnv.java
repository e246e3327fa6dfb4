/*
 * Maps service classes to their base URLs and answers lookups by class. The map is filled once, in
 * the static block, from each service's Companion.baseUrl(), and is never changed afterwards.
 */
package com.torvitor.pinscomponentremoteprogram.network;

import android.util.Log;

import com.torvitor.pins_android_log.logFile.LogStorePrinter;

import java.util.HashMap;
import java.util.Map;

public class NetEnv {
    private static final Map<Class<?>, String> serviceBaseUrlMap = new HashMap<>();

    static {
        //配置Service对应的url
        serviceBaseUrlMap.put(RemoteApiServe.class, RemoteApiServe.Companion.baseUrl());
        serviceBaseUrlMap.put(RemotePinsDevApiService.class, RemotePinsDevApiService.Companion.baseUrl());
    }

    /**
     * 获取service对应的url
     *
     * @param serviceClass service class
     * @return base url，如果service未配置，则返回""
     */
    public static String baseUrl(Class serviceClass) {
        String url = serviceBaseUrlMap.get(serviceClass);
        if (url == null) {
            url = "";
        }
        // An unmapped class or an empty configured URL both give "", which is returned after an
        // INFO event naming the class is logged under the tag RequestNetWork.
        if (url.isEmpty())
            LogStorePrinter.getInstance().putEvent("base url 错误" + serviceClass.getName(),
                    Log.INFO, "RequestNetWork");
        return url;
    }

}
