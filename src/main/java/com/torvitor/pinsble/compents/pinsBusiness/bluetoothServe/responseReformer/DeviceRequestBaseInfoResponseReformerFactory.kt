/*
 * Picks which base-info response reformer to build for a device type. R805, R804, R833, R851, R823
 * and C751 get the R805 variant, and every other type falls back to the R803 one. Both are given
 * the type they were chosen for.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType

class DeviceRequestBaseInfoResponseReformerFactory {
    companion object{
        fun init(type: PinsBLEDeviceType): PinsBLEPatientProgrammarResponseReformer {
            when(type){
                PinsBLEDeviceType.R805,
                PinsBLEDeviceType.R804,
                PinsBLEDeviceType.R833,
                PinsBLEDeviceType.R851,
                PinsBLEDeviceType.R823,
                PinsBLEDeviceType.C751 ->{
                    return R805RequestBaseInfoResponseReformer(type)
                }
                else -> {
                    return R803RequestBaseInfoResponseReformer(type)
                }
            }
        }
    }

}
