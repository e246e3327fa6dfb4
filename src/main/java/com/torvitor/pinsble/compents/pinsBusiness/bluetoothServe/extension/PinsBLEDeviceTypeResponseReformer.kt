/*
 * Returns fixed integer lengths per device type. Telemetry and group lengths are chosen by enum
 * ordinal, the extra telemetry length by named constant, and 0 stands for any type not listed.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.extension

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType

// Lengths are keyed by the ordinal of the device type.
fun PinsBLEDeviceType.getTelemetryLength(): Int {
    // Because the key is the ordinal, reordering or inserting PinsBLEDeviceType constants changes
    // which type gets which length. Ordinal 49, for example, gives 158 here and 155 from
    // getGroupLength.
    return when (ordinal) {
        22 -> 112
        23, 29, 24, 28, 25, 32 -> 117
        26, 27 -> 112
        34, 36, 38, 35, 37, 39, 40, 44 -> 76
        41, 42, 43, 60 -> 73
        46, 47, 48, 58, 59, 52, 53, 45 -> 109
        50, 51, 57 -> 89
        49 -> 158
        else -> 0
    }
}

// Lengths are keyed by the ordinal of the device type.
fun PinsBLEDeviceType.getGroupLength(): Int {
    // Not every telemetry ordinal has a group length: 46 gives 109 telemetry but 0 here, while 45
    // gives 109 and 107.
    return when (ordinal) {
        34, 36, 38, 35, 37, 39, 40, 44 -> 82
        41, 42, 43, 60 -> 49
        52, 53 -> 175
        45 -> 107
        50, 51, 57 -> 75
        49 -> 155
        else -> 0
    }
}



/**
 * Keyed by constant, so enum order does not matter. Plain and R variants differ; for example, G107
 * gives 328 and G107R gives 448.
 */
fun PinsBLEDeviceType.getTelemetryExtraLength(): Int {
    return when (this) {
        PinsBLEDeviceType.G107 -> 328
        PinsBLEDeviceType.G122 -> 328

        PinsBLEDeviceType.G107R -> 448
        PinsBLEDeviceType.G122R -> 448


        PinsBLEDeviceType.G102NEW,
        PinsBLEDeviceType.G104,
        PinsBLEDeviceType.G106,
        PinsBLEDeviceType.G102RNEW,
        PinsBLEDeviceType.G104R,
        PinsBLEDeviceType.G106R,
        PinsBLEDeviceType.G102RZ  ,
        PinsBLEDeviceType.G134R-> 234

        PinsBLEDeviceType.G106RS  -> 264
        PinsBLEDeviceType.G113R,
        PinsBLEDeviceType.G114R,
        PinsBLEDeviceType.G115R -> 311
        PinsBLEDeviceType.T902  -> 144

        PinsBLEDeviceType.G101ANEW,
        PinsBLEDeviceType.G103,
        PinsBLEDeviceType.G105,
        PinsBLEDeviceType.G101C -> 152

        else -> 0
    }
}

fun PinsBLEDeviceType.getProgramLength(): Int {
    return when (this) {
        else -> {
            0
        }
    }
}
