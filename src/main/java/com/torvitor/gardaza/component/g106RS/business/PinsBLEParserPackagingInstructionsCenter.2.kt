package com.torvitor.gardaza.component.g106RS.business

import com.torvitor.base_common.base.Environment
import com.torvitor.network.HeaderInterceptor
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.ApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils
import com.torvitor.utils.OkHttpTools

fun isProductionEnvironment() = RemoteSettingUtils.getEnvironment() == Environment.ProductionEnvironment

fun PinsBLEParserPackagingInstructionsCenter.initNetWork() {
    OkHttpTools.init(object : HeaderInterceptor() {
        override fun getHeader(): Map<String, String> {
            val map: MutableMap<String, String> = HashMap()
            map["Content-Type"] = "application/json"
            map["pins-source"] = "3"
            // Read anew on every getHeader call, so each header map carries the time it was built
            // rather than the init time.
            map["pins-timestamp"] = System.currentTimeMillis().toString()
            map["pins-device"] = "android"
            return map
        }
    })
    val baseUrl = "https://api-gateway.example/app/"

    // The same baseUrl goes to init and getRetrofit, so apiServe points at this gateway.
    RetrofitTools.init(baseUrl)
    apiServe = RetrofitTools.getRetrofit(baseUrl).create(
        ApiService::class.java
    )
}
