package com.torvitor.gardaza.component.g106RS

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.torvitor.base_common.utils.NetworkUtils

/**
 * Watches the phone's network for the monitor-data read and writes each change to the screen's
 * log. The upload's own error paths show the failure.
 */
class NetworkChangeReceiver(private val activity: MonitorDataReadActivity) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        activity.postLog("手机网络状态变化：" + if (NetworkUtils.isNetworkConnected(activity)) "已连接" else "已断开")
    }
}
