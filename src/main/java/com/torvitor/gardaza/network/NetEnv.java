/*
 * Maps each Retrofit interface class to the base URL it reports, filled once in the static block,
 * and answers the lookups made by RetrofitTools.createApi.
 */
package com.torvitor.gardaza.network;

import com.torvitor.pins_android_log.log.PinsLog;
import com.torvitor.pins_android_log.logFile.LogStorePrinter;
import com.torvitor.gardaza.network.service.MedicineService;
import com.torvitor.pins_android_log.config.LogConst;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于确认网络的环境配置的类
 */
public class NetEnv {
    private static final Map<Class<?>, String> serviceBaseUrlMap = new HashMap<>();

    static { //为API注册相关的base url。以后再新增retrofit的相关接口类时需要在这里注册base url。
        // Each baseUrl() is read once, when this class loads, so later environment changes are not
        // seen here.
        serviceBaseUrlMap.put(ApiService.class, ApiService.baseUrl());
        serviceBaseUrlMap.put(PinsDevApiService.class, PinsDevApiService.baseUrl());
        serviceBaseUrlMap.put(MedicineService.class, MedicineService.Companion.baseUrl());
    }

    /**
     * 获取对应Retrofit接口类注册的base url，未注册时返回空字符串。
     * @param retrofitService Retrofit接口类。
     * @return base url
     */
    public static String baseUrl(Class retrofitService) {
        PinsLog.log("baseUrl: " + retrofitService.getName());
        String url = serviceBaseUrlMap.get(retrofitService);
        // An unregistered class gets null from the map; it becomes an empty string and is logged
        // as an error event, so callers never receive null.
        if (url == null) {
            url = "";
        }
        if (url.isEmpty()) {
            LogStorePrinter.getInstance().putEvent("base url 错误" + retrofitService.getName(), LogConst.error, "RequestNetWork");
        }
        return url;
    }
}
