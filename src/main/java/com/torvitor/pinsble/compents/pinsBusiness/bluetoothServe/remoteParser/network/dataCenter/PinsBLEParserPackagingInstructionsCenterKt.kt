@file:JvmName("PinsBLEParserPackagingInstructionsCenterKt")

package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.dataCenter

import com.torvitor.base_common.utils.SpTools
import com.torvitor.base_net.network.HeaderInterceptor
import com.torvitor.base_net.network.utils.OkHttpTools
import com.torvitor.base_net.network.utils.RetrofitTools
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.ApiService

//初始化网络请求：请求头与ApiService
fun PinsBLEParserPackagingInstructionsCenter.initNetWork() {
    // getHeader builds a new map on each call, so pins-timestamp holds the time of that call.
    OkHttpTools.init(object : HeaderInterceptor() {
        override fun getHeader(): MutableMap<String, String> {
            val header = mutableMapOf<String, String>()
            header["Content-Type"] = "application/json"
            header["pins-source"] = "3"
            header["Authorization"] = "PINSV1"
            header["pins-timestamp"] = "${System.currentTimeMillis()}"
            header["pins-device"] = "android"
            // Falls back to an empty string when no user id is stored, so canaryFlag is always
            // sent.
            val userId = SpTools.getString("KEY_USER_ID", "")
            header["canaryFlag"] = userId
            return header
        }
    })
    // init and getRetrofit get the same base URL; change both together.
    RetrofitTools.init("https://gateway.example/app/")

    apiServe = RetrofitTools.getRetrofit("https://gateway.example/app/").create(ApiService::class.java)

}
