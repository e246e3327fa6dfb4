/*
 * Names each step of the BLE lifecycle, from scanning and connecting through to sending commands
 * and making requests, and gives each step a description string.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.writeRead

enum class PinsBLESemaphoreType(val description: String) {
    prepare("prepare"),
    startScan("startScan"),
    stopScan("stopScan"),
    connect("connect"),
    discoverService("discoverService"),
    changeMTU("changeMTU"),
    changeConnectionInterval("changeConnectionInterval"),
    discoverCharacteristics("discoverCharacteristics"),
    notifyCharacteristic("notifyCharacteristic"),
    cancelConnect("cancelConnect"),
    cancelAllConnects("cancelAllConnects"),
    sendCommand("sendCommand"),
    parserRequest("parserRequest"),
    /**
     * This is the only entry whose description differs from its constant name, so code that
     * matches on description must use this exact string.
     */
    requestTelemetry("requestTelemetery"),
    requestRecoveryParameter("requestRecoveryParameter"),
    requestTeleReport("requestTeleReport"),
    loopConnectDevice("loopConnectDevice"),
    bindSecurity("bindSecurity")
}
