/*
 * Declares an IPG response reformer that only holds its device type, which stays reassignable
 * because the overriding property is a var.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ipg

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEIPGResReformer

class G102NewShakehandResponseReformer(override var type: PinsBLEDeviceType): PinsBLEIPGResReformer
{

}
