/*
 * Reads sleep monitor records in two stages. First, monitorIndexRead turns the requested data
 * types into an index. Then monitorDataRead fetches the records for that index. Preparation always
 * passes false for the first-telemetry flag. Every failure calls completion with null info plus
 * the error and logs taskName as failed. Unlike the telemetry sequence, there is no current-device
 * check and no start or end summary logging. All per-package progress callbacks are ignored.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pinsble.compents.pinBusiness.MonitorDataReadListener
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.CommunicationProtocolError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils

/**
 * Sleep monitor record read: prepares the IPG, reads the record index, then the records themselves.
 */
internal suspend fun sleepMonitorDataReadBody(
    communicationType: PatientProgrammerCommuType,
    ble: PinsBLE,
    proportionListener: IProportionListener?,
    completion: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?,
    monitorDataType: List<PinsBLEMonitorDataType>
) {
    val taskName = "读取睡眠监测记录"
    LogUtils.log("通信方式：communicationType：$communicationType")
    PinsBLELogUtils.share.clearLogs()

    val result = ble.ipgPrepare(false, communicationType, mIProportionListener = proportionListener)
    if(!result.isSuccess) {
        completion?.invoke(null, null, result.error)
        PinsBLELogUtils.share.commandsLogOutput(taskName, false)
        return
    }

    (result.resultInfo as IPGPrepareData?) ?: run {
        // Reached when preparation succeeded but carried no IPGPrepareData. The checked value is
        // not kept, so it is cast again at the end to get ipgInfo.
        completion?.invoke(null, null, PinsBLEConnectionError.deviceNotConnect)
        PinsBLELogUtils.share.commandsLogOutput(taskName, false)
        return
    }

    // This null check guards the non-null assertion on the next line.
    if (ble.ipgCommuicationObject == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = taskName + "指令失败:" +
                    PinsBLEErrorDescription(CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        )
        completion?.invoke(null, null,CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        PinsBLELogUtils.share.commandsLogOutput(taskName, false)
        return
    }
    val ipgCommuicationObject = ble.ipgCommuicationObject!!

    val indexResult = ipgCommuicationObject.monitorIndexRead(
        communicationType,
        monitorDataType
    )

    // Only the error field decides failure here.
    if (indexResult.error != null) {
        completion?.invoke(null, null, indexResult.error)
        PinsBLELogUtils.share.commandsLogOutput(taskName, false)
        return
    }
    // This asserts that a null error always comes with a non-null index. A result with neither
    // would throw here.
    val monitorDataTypeIndex = indexResult.resultInfo!!

    // Every callback body is empty, so read progress and per-package data are dropped. Results
    // come back only through readResult.
    val monitorDataReadListener = object : MonitorDataReadListener {
        override fun onUpdateData(
            data: ByteArray,
            commandIndex: Int,
            packageIndex: Int,
            dataType: Int
        ) {
        }

        override fun beforeReadData(dataType: Int) {
        }

        override fun afterReadData(success: Boolean, dataType: Int, totalPackage: Int) {
        }

        override fun beforeFireCommand(dataType: Int, commandIndex: Int) {
        }

        override fun afterFireCommand(
            success: Boolean,
            dataType: Int,
            commandIndex: Int,
            commandRetryCnt: Int,
            commandPackage: Int
        ) {
        }
    }

    // The index is passed as a mutable list, built by toMutableList, rather than the value
    // returned from monitorIndexRead.
    val readResult = ipgCommuicationObject.monitorDataRead(
        communicationType,
        monitorDataTypeIndex.toMutableList(),
        monitorDataReadListener
    )

    if (readResult.error != null) {
        completion?.invoke(null, null, readResult.error)
        PinsBLELogUtils.share.commandsLogOutput(taskName, false)
        return
    }

    // The error argument is always null on this path. ipgInfo may still be null, because the cast
    // and the factory access both use safe calls.
    completion?.invoke((result.resultInfo as IPGPrepareData?)?.factory?.ipgInfo, readResult.resultInfo, null)
    PinsBLELogUtils.share.commandsLogOutput(taskName, true)
}
