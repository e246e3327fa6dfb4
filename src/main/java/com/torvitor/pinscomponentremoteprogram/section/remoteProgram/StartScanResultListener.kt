/*
 * Scan callback that compares each found device's deviceId with the activity's macAddress. The
 * first match shows the success card and ends the call, skipping the failure check. With no match
 * once the scan has finished, failure is reported only while the check card is visible, by posting
 * UpdateCheckingEvent(false) on EventBus and showing the failure card.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteProgram

import android.view.View

import com.lihang.ShadowLayout
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.data.UpdateCheckingEvent

import org.greenrobot.eventbus.EventBus

internal class StartScanResultListener(private val activity: RemoteModuleWaitingRoomNewActivity) : (List<PinsBLEDevice>, Boolean) -> Unit {

    override fun invoke(dataList: List<PinsBLEDevice>, scanning: Boolean) {
        //遍历扫描到的设备，比较mac地址是否一致
        dataList.forEach {
            if (it.deviceId == activity.macAddress) {
                activity.showView(R.id.mSuccessCard)
                // This return leaves invoke itself, not only the forEach lambda.
                return
            }
        }

        //在不需要扫描的情况下，扫描失败
        if (!scanning) {
            if (activity.findViewById<ShadowLayout>(R.id.mCheckCard).visibility == View.VISIBLE) {
                EventBus.getDefault().post(UpdateCheckingEvent(false))
                activity.showView(R.id.mFailCard)
            }
        }
    }
}
