/*
 * Integer codes for patient-side device kinds; the codes run 2 to 4, so none uses 0 or 1.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg

/**
 * 患者设备类型
 */
object PatientDeviceType {
    const val REMOTE_CONTROL_DEVICE: Int = 2
    const val PATIENT_PROGRAM_DEVICE: Int = 3
    const val CHARGE_DEVICE: Int = 4
}
