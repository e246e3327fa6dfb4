package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pinsble.compents.pinBusiness.PLSBasicParameterModel
import com.torvitor.pinsble.compents.pinBusiness.PLSprogramOnOffModel
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.utils.PinsBLEError
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Each command is launched and executed on the device's single-thread dispatcher.
fun PinsBLE.switchFamilyModule(params:PLSprogramOnOffModel,communicationType:PatientProgrammerCommuType = PinsBLE.shared.communicationType,function:((PinsBLEIpgInfo,Map<String,Any>,PinsBLEError)-> Unit)?)
{
    // launch returns at once. The command runs later on singleThreadDispatcher, one at a time in
    // launch order. The default communicationType is read when this is called.
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher)
        {
            switchFamilyModuleOnThread(communicationType,params,this@switchFamilyModule,function)
        }
    }
}

fun PinsBLE.therapyParamSetting(params:PLSBasicParameterModel,communicationType:PatientProgrammerCommuType = PinsBLE.shared.communicationType,function:((PinsBLEIpgInfo,Map<String,Any>,PinsBLEError)-> Unit)?)
{
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher)
        {
            therapyParamSettingOnThread(communicationType,this@therapyParamSetting, function ,params)
        }
    }
}

fun PinsBLE.onOffWaveform(groupId:Int,on:Boolean,type:String,communicationType:PatientProgrammerCommuType = PinsBLE.shared.communicationType ,function:((PinsBLEIpgInfo, Map<String, Any>, PinsBLEError) -> Unit)?) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            onOffWaveformOnThread(communicationType,this@onOffWaveform,function,on,groupId,type)
        }
    }
}

fun PinsBLE.positionCheck(communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType ,function:((PinsBLEIpgInfo, Map<String, Any>, PinsBLEError) -> Unit)?) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            positionCheckOnThread(communicationType,this@positionCheck,function)
        }
    }
}

fun PinsBLE.positionAdapt(on:Boolean,communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType ,function:((PinsBLEIpgInfo, Map<String, Any>, PinsBLEError) -> Unit)?) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            positionAdaptOnThread(communicationType,this@positionAdapt,function,on)
        }
    }
}

fun PinsBLE.handshakeResult(communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,function: (PinsBLEIpgInfo, Map<String, Any>, PinsBLEError) -> Unit) {

    // When header is set, the therapy ID is requested only if the service is found. Either way
    // header flips on every call, so calls alternate between the two branches.
    if (header) {
        requestService = this.serviceByUUID(PBLDefines.serviceUuid)
        if (requestService != null) {
            // Success and error are passed to function unchanged, so the caller must check
            // err.code.
            this.getTherapyID(communicationType) { ipgInfo, result, err ->
                if (err.code != PinsBLEError.Code.success) {
                    function(ipgInfo, result, err)
                    return@getTherapyID
                } else {
                    function(ipgInfo, result, err)
                }
            }
        } else {
            // With no service, function is never invoked on this path, so the caller gets no
            // reply; the next call takes the other branch.
            header = false
            this.bleLogTool.writeln("service field")
        }
    } else {
        header = true
        // Clearing requestService here makes the next call look the service up again.
        requestService = null
        this.getTherapyID(communicationType) { ipgInfo, result, err ->
            if (err.code != PinsBLEError.Code.success) {
                function(ipgInfo, result, err)
                return@getTherapyID
            } else {
                function(ipgInfo, result, err)
            }
        }
    }
}
