package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pinsble.compents.pinBusiness.PLSChargePodsExtModel
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.utils.PinsBLEError
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

public fun PinsBLE.chargePosExt(
    params: PLSChargePodsExtModel,
    communicationType: PatientProgrammerCommuType,
    function: ((
        PinsBLEIpgInfo,
        Map<String, Any>,
        PinsBLEError
    ) -> Unit)?
) {
    // Returns at once. The work runs as a GlobalScope coroutine on singleThreadDispatcher, so it
    // is not cancelled with any caller's scope, and the outcome arrives only through function.
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            // Arguments are passed by position here, so their order must match
            // chargePosExtOnThread's parameters, which differ from this function's own order.
            chargePosExtOnThread(
                communicationType,
                this@chargePosExt,
                function,
                params
            )
        }
    }
}

/**
 * The default communicationType is read from PinsBLE.shared on every call, not fixed once, so
 * later changes to the shared setting apply. Pass a value to override it.
 */
public fun PinsBLE.echo(
    communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,
    function: ((
        PinsBLEIpgInfo,
        Map<String, Any>,
        PinsBLEError
    ) -> Unit)?
) {
    // Same launch pattern as chargePosExt: the call returns immediately and the result comes back
    // only through function.
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            echoOnThread(
                communicationType = communicationType,
                pinsBLE = this@echo,
                function = function
            )
        }
    }
}

//自诊
public fun PinsBLE.ipgFunctionSelfDiagnosisImp(
    communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,
    mIProportionListener: IProportionListener? = null,
    deviceCheckListener: ((PinsBLEDeviceType) -> Boolean?)? = null,
    ipgConnectSuccess: ((Boolean) -> Unit)? = null,
    function: ((PinsBLEIpgInfo, List<ByteArray>, PinsBLEError) -> Unit)?
) {
    // The three listeners default to null and are handed on unchanged.
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            ipgFunctionSelfDiagnosisImpOnThread(
                communicationType = communicationType,
                pinsBLE = this@ipgFunctionSelfDiagnosisImp,
                mIProportionListener = mIProportionListener,
                function = function,
                deviceCheckListener = deviceCheckListener,
                ipgConnectSuccess = ipgConnectSuccess
            )
        }
    }

}

/**
 * 获取遥测数据
 */
public fun PinsBLE.monitorDataIndexReadImp(
    communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,
    mIProportionListener: IProportionListener? = null,
    telemetryResult: ByteArray,
    function: ((PinsBLEIpgInfo, List<ByteArray>, PinsBLEError) -> Unit)?
) {
    // telemetryResult is passed through as is. This function neither reads nor copies it.
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            monitorDataIndexReadImpOnThread(
                communicationType = communicationType,
                pinsBLE = this@monitorDataIndexReadImp,
                mIProportionListener = mIProportionListener,
                function = function,
                telemetryResult = telemetryResult
            )
        }
    }
}

/**
 * 清除遥测数据
 */
public fun PinsBLE.clearMonitorData(
    communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,
    mIProportionListener: IProportionListener? = null,
    telemetryResult: ByteArray,
    function: ((PinsBLEIpgInfo, List<ByteArray>, PinsBLEError) -> Unit)?
) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            clearMonitorDataOnThread(
                communicationType = communicationType,
                pinsBLE = this@clearMonitorData,
                mIProportionListener = mIProportionListener,
                function = function,
                telemetryResult = telemetryResult
            )
        }
    }
}
