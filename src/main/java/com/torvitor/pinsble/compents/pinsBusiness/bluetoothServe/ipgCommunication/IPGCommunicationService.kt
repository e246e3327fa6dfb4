package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.IBluetoothService
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.utils.CommunnicationSettingType
import com.torvitor.pinsble.utils.PatientTelemetryStatus
import com.torvitor.pinsble.utils.PinsBLEError

open class IPGCommunicationService : IBluetoothService {

    /**
     * Read from PinsBLE.shared on every access, so it always reflects the shared instance's
     * current setting.
     */
    val communicationType
        get() = PinsBLE.shared.communicationType

    var commandsFactory: PinsBLEIPGCommandFactory? = null
    var parserHandle: I_ParserServerHandle? = null

    var mIProportionListener: IProportionListener? = null

    @Deprecated("未使用，即将废弃")
    var connectError: PinsBLEError? = null

    var preHandshakeResult: ByteArray? = null

    var patientTelemetryStatus: PatientTelemetryStatus? = null

    @Deprecated("未使用，即将废弃")
    var defaultConnectInterval: Long = 20000

    /**
     * Starts as an empty array rather than null.
     */
    var safeCodes = ByteArray(0)

    /**
     * Starts as NONE until a check sets another type.
     */
    var checkIpgSettingType = CommunnicationSettingType.NONE

}
