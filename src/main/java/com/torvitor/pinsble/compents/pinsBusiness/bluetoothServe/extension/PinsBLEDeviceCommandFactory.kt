/*
 * Chooses the command factory for a device type. Both IPG overloads end in the same when on the
 * IPG type. The byte-array overload first turns the pre-handshake and confirm-handshake results
 * into a PinsBLEIpgInfo, and returns null when that init yields null. Several IPG types share one
 * factory class, and the given ipgInfo is passed straight into the factory's constructor. Every
 * listed patient controller type maps to a new R803CommandFactory. Any type outside the listed
 * cases gives null, so callers have to handle a missing factory.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.extension

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEPatientProgrammerCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.G101ANewCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.G101A_TCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.G101CommadFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.G102NewCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.G102R_SCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.G106RSCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.G107CommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.G108RCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.G111_2CommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.G113_4RCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.G122CommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.G131_2CommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.patientProgrammer.R803CommandFactory
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo

/**
 * Builds a fresh PinsBLEIpgInfo on each call. Because init returns a nullable value, a null from
 * it ends the call with null, and the type-based overload is never reached.
 */
fun PinsBLEDevice.Companion.createIPGCommandFactory(
    preHandshakeResult: ByteArray?,
    confirmHandshakeResult: ByteArray?,
    isConfirmHandshake: Boolean
): PinsBLEIPGCommandFactory? {
    val ipgInfo = PinsBLEIpgInfo().init(preHandshakeResult, confirmHandshakeResult, isConfirmHandshake)
    ipgInfo?.let {
      return  createIPGCommandFactory(it)
    }?: run {
        return null
    }

}

fun PinsBLEDevice.Companion.createIPGCommandFactory(ipgInfo: PinsBLEIpgInfo): PinsBLEIPGCommandFactory? {
    // Grouped by ipgType; for example, G132R goes to G131_2CommandFactory and G134R to
    // G102NewCommandFactory. These groups match those in getTelemetryExtraLength, which gives 234
    // for the whole G102NewCommandFactory group and 152 for the G101ANewCommandFactory group.
    return when (ipgInfo.ipgType) {
        PinsBLEDeviceType.G101 ->
            G101CommadFactory(ipgInfo)

        PinsBLEDeviceType.G131, PinsBLEDeviceType.G132,
        PinsBLEDeviceType.G132R ->
            G131_2CommandFactory(ipgInfo)

        PinsBLEDeviceType.G102R
        , PinsBLEDeviceType.G102RS, PinsBLEDeviceType.G102
        , PinsBLEDeviceType.G102T ->
            G102R_SCommandFactory(ipgInfo)

        PinsBLEDeviceType.G111, PinsBLEDeviceType.G112 ->
            G111_2CommandFactory(ipgInfo)

        PinsBLEDeviceType.G101A, PinsBLEDeviceType.G101T ->
            G101A_TCommandFactory(ipgInfo)

        PinsBLEDeviceType.G102NEW, PinsBLEDeviceType.G104,
        PinsBLEDeviceType.G106,
        PinsBLEDeviceType.G102RNEW,
        PinsBLEDeviceType.G104R,
        PinsBLEDeviceType.G106R, PinsBLEDeviceType.G102RZ  , PinsBLEDeviceType.G134R ->
            G102NewCommandFactory(ipgInfo)

        PinsBLEDeviceType.G101ANEW, PinsBLEDeviceType.G103, PinsBLEDeviceType.G105 ,PinsBLEDeviceType.G101C ->
            G101ANewCommandFactory(ipgInfo)

        PinsBLEDeviceType.G122,
        PinsBLEDeviceType.G122R,
        PinsBLEDeviceType.G122RS,
        PinsBLEDeviceType.G125,
        PinsBLEDeviceType.G125R ->
            G122CommandFactory(ipgInfo)

        PinsBLEDeviceType.G107, PinsBLEDeviceType.G107R ->
            G107CommandFactory(ipgInfo)

        // T902 is kept as its own case but builds the same G122CommandFactory as the G122 and G125
        // types above.
        PinsBLEDeviceType.T902 ->
            G122CommandFactory(ipgInfo)
        PinsBLEDeviceType.G113R,
        PinsBLEDeviceType.G114R,
        PinsBLEDeviceType.G115R ->
            G113_4RCommandFactory(ipgInfo)
        PinsBLEDeviceType.G106RS ->
            G106RSCommandFactory(ipgInfo)
        // Largest group. Any type not named in this when falls through to null, including patient
        // controller types such as R803.
        PinsBLEDeviceType.G108R,
        PinsBLEDeviceType.G109R,
        PinsBLEDeviceType.G808R,
        PinsBLEDeviceType.G136R,
        PinsBLEDeviceType.G836R,
        PinsBLEDeviceType.G1010R,
        PinsBLEDeviceType.G151,
        PinsBLEDeviceType.G151R,
        PinsBLEDeviceType.G126R ,
        PinsBLEDeviceType.G115,
        PinsBLEDeviceType.G128R->
            G108RCommandFactory(ipgInfo)
        else -> null
    }
}

/**
 * Takes the device type itself rather than an ipgInfo, and R803CommandFactory is built with no
 * arguments. Every listed type, C703 included, gets its own new instance, and any other type
 * yields null.
 */
fun PinsBLEDevice.Companion.createPatientControllerFactory(
    deviceType: PinsBLEDeviceType
) : PinsBLEPatientProgrammerCommandFactory? {
    return when(deviceType) {
        PinsBLEDeviceType.R803,
        PinsBLEDeviceType.R812 ,
        PinsBLEDeviceType.R832 ,
        PinsBLEDeviceType.R804 ,
        PinsBLEDeviceType.R805 ,
        PinsBLEDeviceType.R833 ,
        PinsBLEDeviceType.C703 ,
        PinsBLEDeviceType.C711 ,
        PinsBLEDeviceType.C751 ,
        PinsBLEDeviceType.R851 ,
        PinsBLEDeviceType.R822 ,
        PinsBLEDeviceType.R823 -> {
            return R803CommandFactory()
        }
        else -> null
    }
}
