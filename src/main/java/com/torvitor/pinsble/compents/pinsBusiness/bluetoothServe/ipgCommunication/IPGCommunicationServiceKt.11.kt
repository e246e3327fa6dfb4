package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication

import android.bluetooth.BluetoothGattCharacteristic
import com.torvitor.pinsble.PinsBLEConfig
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEAgreement
import com.torvitor.pinsble.compents.pinsBLEconnection.central.PinsBLEConnectionManager
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEService
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLECommandError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult
import java.util.Arrays
import kotlinx.coroutines.runBlocking

// IPG communication helpers: connection state listeners, characteristic subscriptions
// and the answer-code check.
fun PinsBLE.listenConnectStatus(completion: ((Boolean) -> Unit)?) {
    // Only a false state (adapter turned off) is acted on. Other changes are ignored and the
    // completion is never called for them.
    PinsBLEConnectionManager.getInstance().onBluetoothAdapterStateChange(this.javaClass) {
        if (!it) {
            // Blocks the callback thread until listenConnectStatusAction finishes, so that work is
            // done before the completion sees false.
            runBlocking {
                listenConnectStatusAction(this@listenConnectStatus)
            }
            completion?.invoke(it)
        }
    }
}

/**
 * Both flags default to false when the matching device reference is null.
 */
fun PinsBLE.listenerDeviceStates(completion: (Boolean, Boolean) -> Unit) {
    var bldConnected = false
    var ippConnected = false

    if (patientProgrammer != null) {
        bldConnected = patientProgrammer?.hasBeenConnected ?: false
    }

    if (bluetoothIpg != null) {
        ippConnected = bluetoothIpg?.hasBeenConnected ?: false
    }

    completion(bldConnected, ippConnected)
}

/**
 * Devices are matched by deviceId, so the passed instance does not need to be the stored one.
 */
fun PinsBLE.removeConnectState(device: PinsBLEDevice) {
    // patient programmer
    if (device?.deviceId == patientProgrammer?.deviceId) {
        patientProgrammer = null
    }

    // ipg
    if (device?.deviceId == bluetoothIpg?.deviceId) {
        // The running loop is stopped and the command factory cleared before the IPG reference is
        // dropped.
        currentOperator?.stopLoop()
        PinsBLE.shared.ipgCommService.commandsFactory = null
        bluetoothIpg = null
    }
}

suspend fun IPGCommunicationService.onOberserveValueForCharictristic(
    className: Any,
    device: PinsBLEDevice?,
    completion: (ByteArray) -> Unit
) {

    // 新 charge +  programmer
    device?.apply {
        // The listener is registered under className. Only the listed service and characteristic
        // pairs reach the completion, and null values are dropped.
        this.onCharacteristicValueChange(className) { value, serviceId, characteristicsId ->
            if (this.deviceType.isNewChargerOrProgrammer) {
                if (serviceId == PinsBLEService.ff07ServiceUUID.toString() &&
                    characteristicsId == PinsBLEService.readCharacteristicMap[PinsBLEService.ff07ServiceUUID].toString()
                ) {
                    value?.let {
                        completion(it)
                    }
                }
            }

            // Electrode-capable devices are checked against both the ff20 and the g108R collect
            // characteristics. Each check needs its own service ID, so one notification matches at
            // most one of them.
            if (this.deviceType.supportedElectrode()) {
                if (serviceId == PinsBLEService.ff20ServiceUUID.toString() &&
                    characteristicsId == PinsBLEService.collectCharacteristicMap[PinsBLEService.ff20ServiceUUID].toString()
                ) {
                    value?.let {
                        completion(it)
                    }
                }

                if (serviceId == PinsBLEService.g108RCollectService.toString() &&
                    characteristicsId == PinsBLEService.collectCharacteristicMap[PinsBLEService.g108RCollectService].toString()
                ) {
                    value?.let {
                        completion(it)
                    }
                }
            }
        }
    }
}

fun PinsBLE.offOberserveValueForCharictristic(className: Any) {
    patientProgrammer?.offCharacteristicValueChange(className)
}

suspend fun PinsBLE.removeObserveValueForCharictristic(className: Any) {
    // This removes the connection-state listener for className, not the value listener cleared
    // above.
    patientProgrammer?.offBLEConnectionStateChange(className)
}

fun PinsBLEDevice.isCharacteristicSubscribed(characteristic: BluetoothGattCharacteristic?): Boolean {
    if (bluetoothGatt == null || characteristic == null) {
        return false
    }

    val descriptor =
        characteristic.getDescriptor(PinsBLEConfig.CLIENT_CHARACTERISTIC_CONFIG) ?: return false

    bluetoothGatt!!.readDescriptor(descriptor)

    /*
     * The characteristic counts as subscribed when the descriptor
     * holds the notification-enable value (0x01, 0x00).
     */

    val value = descriptor.value
    // A null value, a length other than two, or any other byte pair counts as not subscribed.
    if (value != null) {
        if (value.size == 2) {
            val haveReadDepay =
                (value[0] == 1.toByte() &&
                        (value[1] == 0.toByte()))

            return haveReadDepay;
        }
    }

    return false
}

/**
 * The reply must equal a whole separator byte for byte, checked in this order. Success is the only
 * result carrying true, and any unmatched reply gives answerBackCodeUnknown.
 */
private fun checkAnswerCode(data: ByteArray, bleAgreement: PinsBLEAgreement): PinsBLEResult<Boolean, PinsBLEError> {
    if (Arrays.equals(data, PinsBLEAgreement.responseSuccessSeparator(bleAgreement))) {
        return PinsBLEResult<Boolean, PinsBLEError>().success(true)
    } else if (Arrays.equals(data, PinsBLEAgreement.responseTimeoutSeparator(bleAgreement))) {
        return PinsBLEResult<Boolean, PinsBLEError>().failure(false, PinsBLECommandError.answerBackCodeError)
    } else if (Arrays.equals(data, PinsBLEAgreement.crcValidationErrorSeparator(bleAgreement))) {
        return PinsBLEResult<Boolean, PinsBLEError>().failure(false, PinsBLECommandError.answerBackCodeErrorCrc)
    } else if (Arrays.equals(data, PinsBLEAgreement.commandValidationErrorSeparator(bleAgreement))) {
        return PinsBLEResult<Boolean, PinsBLEError>().failure(false, PinsBLECommandError.answerBackCodeErrorDeviceChange)
    } else if (Arrays.equals(data, PinsBLEAgreement.commandValidationErrorSeparator88(bleAgreement))) {
        return PinsBLEResult<Boolean, PinsBLEError>().failure(false, PinsBLEProgramError.notSupportStimulator)
    } else if (Arrays.equals(
            data,
            PinsBLEAgreement.commandValidationErrorSeparator89(bleAgreement)
        )
    ) {
        return PinsBLEResult<Boolean, PinsBLEError>().failure(false, PinsBLECommandError.answerBackCode0x89)
    }
    return PinsBLEResult<Boolean, PinsBLEError>().failure(false, PinsBLECommandError.answerBackCodeUnknown)
}
