package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pinsble.PinsBLEConfig
import com.torvitor.pinsble.compents.pinBusiness.I_PatientProgrammerCommunication
import com.torvitor.pinsble.compents.pinBusiness.S505.PinsR803CommunicationImp
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEPatientProgrammerCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.ParserHandleType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.PinsBLEConnectOption
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.extension.createPatientControllerFactory
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.onPatientProgrammerParametersReady
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.PinsBLEBindDevice
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult
import org.greenrobot.eventbus.EventBus

fun PinsBLE.createPatientProgrammerCommuicationObject(deviceType: PinsBLEDeviceType) : I_PatientProgrammerCommunication? {
    // IPG devices have no patient-programmer communication object. The field is cleared so a stale
    // object from another device is not reused.
    if (deviceType.isIpg) {
        patientProgrammerCommuicationObject = null
        return null
    }

    // Every parser handle type currently maps to the same implementation.
    patientProgrammerCommuicationObject = when (PinsBLE.shared.parserHandleType) {
        ParserHandleType.local -> PinsR803CommunicationImp()
        ParserHandleType.remote -> PinsR803CommunicationImp()
        else -> PinsR803CommunicationImp()
    }

    return patientProgrammerCommuicationObject
}


// timeOut is kept for callers but the connection uses its own default timeout.
@JvmOverloads
suspend fun PinsBLE.patientProgrammerPrepare(timeOut : Int = 15000, options: Set<PinsBLEConnectOption> = setOf(), fetchChargerParams: Boolean = true)  : PinsBLEResult<R803ProgramPrepareValue ,PinsBLEError> {
    // Fails before any connection attempt when no device is bound.
    val device = PinsBLEBindDevice.binded() ?: return PinsBLEResult<R803ProgramPrepareValue,PinsBLEError>().failure(error = PinsBLEProgramError.notBindDevice)
    // Captured before connecting, so the failure paths disconnect only a link this call opened and
    // leave an existing session alone.
    var alreadConnectDevice = false
    PinsBLE.shared.patientProgrammer?.let {
        alreadConnectDevice = it.hasBeenConnected
    }
    connectPatientProgrammer(options, device, isReconnect = false).let { connectResult ->
        if (!connectResult.isSuccess)
            return PinsBLEResult<R803ProgramPrepareValue,PinsBLEError>().failure(error = connectResult.error)

        val connectedDevice = connectResult.resultInfo
            ?: return PinsBLEResult<R803ProgramPrepareValue,PinsBLEError>().failure(error = connectResult.error)
        // A result for another device, or a link that never completed, counts as not connected.
        // Only a link this call opened is torn down.
        if (patientProgrammer != connectedDevice || !connectedDevice.hasBeenConnected) {
            //连接失败

            if (!alreadConnectDevice && patientProgrammer == connectedDevice)
                disconnectPatientProgrammer()

            return PinsBLEResult<R803ProgramPrepareValue,PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)
        }

        // Created once and kept until cleared for an IPG device type.
        if (patientProgrammerCommuicationObject == null)
            createPatientProgrammerCommuicationObject(deviceType = connectedDevice.deviceType)


        // A 20-byte payload is the BLE default (23-byte ATT MTU minus the 3-byte header), so the
        // MTU is raised once. If that fails, setup aborts.
        if (connectedDevice.mtu == 20) {
            connectedDevice.setBLEMTU(PinsBLEConfig.DEVICE_MAX_MTU).let {
                if (!it.isSuccess) {
                    if (!alreadConnectDevice && patientProgrammer == connectedDevice)
                        disconnectPatientProgrammer()

                    return PinsBLEResult<R803ProgramPrepareValue, PinsBLEError>().failure(error = it.error)
                }
            }
        }
        // The factory is built from the device type once and cached on the service. Later calls
        // reuse it even if the device type changed.
        patientProgramService.commandFactory.let { factory ->
            var baleFactory = factory
            if (baleFactory == null) {
                baleFactory = PinsBLEDevice.createPatientControllerFactory(
                    connectedDevice.deviceType
                ) as? PinsBLEPatientProgrammerCommandFactory
                if (baleFactory != null) {
                    patientProgramService.commandFactory = baleFactory
                }
            }

            if (baleFactory == null) {
                if (!alreadConnectDevice && patientProgrammer == connectedDevice)
                    disconnectPatientProgrammer()
                return PinsBLEResult<R803ProgramPrepareValue,PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
            }

            val value = R803ProgramPrepareValue(
                connectedDevice = connectedDevice,
                commandFactory = baleFactory,
                commandBaler = connectedDevice.deviceAgreement.createCommandBaler(1),
                commandResponseBaleOpener = connectedDevice.deviceAgreement.createCommandResponseBaleOpener(),
            )
            // Charger parameters are fetched and "RechargerConn" is posted only on a fresh
            // connection. The event is posted even when the fetch is skipped.
            if (!alreadConnectDevice) {
                if (fetchChargerParams && connectedDevice.deviceType.isNewChargerOrProgrammer && !options.contains(PinsBLEConnectOption.BIND_DEVICE_SECURITY) && getAppType().needGetChargeParam()) {
                    patientProgrammerParams().let {
                        if (!it.isSuccess) {
                            // No alreadConnectDevice check is needed here because this block
                            // already runs only on a fresh connection.
                            if (patientProgrammer == connectedDevice)
                                disconnectPatientProgrammer()

                            return PinsBLEResult<R803ProgramPrepareValue, PinsBLEError>().failure(error = it.error)
                        }
                        patientProgramService.onPatientProgrammerParametersReady(connectedDevice.deviceType).let {
                            if (!it.isSuccess) {
                                if (patientProgrammer == connectedDevice)
                                    disconnectPatientProgrammer()

                                return PinsBLEResult<R803ProgramPrepareValue, PinsBLEError>().failure(error = it.error)
                            }
                        }
                    }
                }
                EventBus.getDefault().post("RechargerConn")
            }
            return PinsBLEResult<R803ProgramPrepareValue,PinsBLEError>().success(value)
        }

    }
}
