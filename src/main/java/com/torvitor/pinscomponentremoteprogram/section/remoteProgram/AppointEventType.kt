/*
 * Maps integer codes to appointment event kinds, with rawValue holding each constant's code.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteProgram

enum class AppointEventType(val rawValue: Int) {
    NORMAL(0),
    SUBMIT_REMOTE_INFO(1),
    EDIT_REMOTE_INFO(2);

    companion object {

        fun getAppointEventTypeByCode(code: Int): AppointEventType {
            return when(code) {
                // Any code but 1 or 2, including unknown values, falls back to NORMAL.
                1 -> SUBMIT_REMOTE_INFO
                2 -> EDIT_REMOTE_INFO
                else -> NORMAL
            }
        }
    }
}
