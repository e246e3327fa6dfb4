/*
 * Process-wide singleton that keeps the chosen doctor and consultation settings across screens;
 * clear() returns every field to its declared starting value, and clearAllCacheData() resets this
 * holder along with CurrentDoctorRemoteInfo.
 */
package com.torvitor.gardaza.component.myDoctor

import com.torvitor.pinscomponentremoteprogram.section.data.DoctorInfoBean
import com.torvitor.gardaza.component.remoteProgram.AppointEventType

object CurrentDoctorInfoHolder {

    var doctorInfoBean: DoctorInfoBean? = null

    var inquiryCheck: Int = 0

    var videoCheck: Int = 0

    var packageId: Int? = null

    var inquiryType: Int = 501

    var goodsName: String = ""

    var eventType: AppointEventType = AppointEventType.NORMAL

    fun clear() {
        inquiryCheck = 0
        videoCheck = 0
        doctorInfoBean = null
        // Restores 501 rather than zero, so a cleared holder matches a freshly initialised one.
        inquiryType = 501
        goodsName = ""
        eventType = AppointEventType.NORMAL
        packageId = null
    }
}

fun clearAllCacheData() {
    CurrentDoctorRemoteInfo.clear()
    CurrentDoctorInfoHolder.clear()
}
