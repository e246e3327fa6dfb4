/*
 * Labels telemetry content kinds: model and serial numbers, board, version and protocol fields.
 */
package com.torvitor.pinsble.utils

enum class PinsBLETelemetryContentType {
    IpgModelNumber,
    IpgSerialNumber,
    IpgPCBAVersionNumber,
    IpgPCBANumber,
    IpgVersionNum,
    CompileCode,
    IpgCommunicationProtocolVersion,
    IpgBluetoothProtocolVersion
}
