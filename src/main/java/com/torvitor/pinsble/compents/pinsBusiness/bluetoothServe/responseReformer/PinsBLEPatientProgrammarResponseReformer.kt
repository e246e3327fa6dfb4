/*
 * Open reformer base that stores a PinsBLEDeviceType and gives a default charge-test reformation
 * returning an empty map, which subclasses replace.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType

open class PinsBLEPatientProgrammarResponseReformer() : PinsBLEPatientProgrammarResReformerKey(),
    PinsBLEPatientProgrammarResReformerInterface {

    /**
     * The no-argument constructor leaves this unset, and reading it before assignment throws.
     */
    lateinit var type: PinsBLEDeviceType

    constructor(type: PinsBLEDeviceType) : this() {
        this.type = type
    }

    open fun reformChargeTestInfo(data: ByteArray): MutableMap<PinsBLEPatientProgrammarResReformerKey, ParserInfo> {
        return mutableMapOf()
    }



}
