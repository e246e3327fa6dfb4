package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.pinsDeviceTest

/**
 * The patient-information request each stimulator model answers: the request code 0x30 followed
 * by the model's handshake code, so the answer can be told apart per model.
 */
object PinsDeviceTestConfig {
    private const val PATIENT_INFO = 0x30

    val g101A: ByteArray = request(5)
    val g102R: ByteArray = request(2)
    val g112: ByteArray = request(11)
    val g132: ByteArray = request(10)
    val g122: ByteArray = request(26)
    val g134R: ByteArray = request(28)
    val G106RS: ByteArray = request(29)
    val g113R: ByteArray = request(30)
    val g107: ByteArray = request(33)

    private fun request(modelCode: Int) = byteArrayOf(PATIENT_INFO.toByte(), modelCode.toByte())
}
