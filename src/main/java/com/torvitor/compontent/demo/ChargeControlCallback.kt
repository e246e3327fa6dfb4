/*
 * Logs a charge-control response and its error text, then advances a position counter held in a
 * shared IntRef. chargeControlTest reads that same IntRef for the next request, so each callback
 * moves the following request one position along.
 */
package com.torvitor.compontent.demo

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ParserInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEPatientProgrammarResReformerKey
import com.torvitor.pinsble.utils.PinsBLEError
import kotlin.jvm.internal.Ref

internal class ChargeControlCallback(private val charPOS: Ref.IntRef) :
    Function2<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?, Unit> {

    override fun invoke(
        info: Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?,
        error: PinsBLEError?
    ) {
        PinsLogger.logInfo("info：${JsonTools.toString(info)}")
        PinsLogger.logInfo("error:${error?.errorCode?.second}")
        // 位置在 0..4 之间循环
        if (charPOS.element < 4) {
            charPOS.element += 1
        } else {
            charPOS.element = 0
        }
    }
}
