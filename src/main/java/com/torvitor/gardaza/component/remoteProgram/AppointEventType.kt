/*
 * Appointment event kinds, each tied to an integer code in rawValue.
 */
package com.torvitor.gardaza.component.remoteProgram

enum class AppointEventType(val rawValue: Int) {

    NORMAL(0),

    SUBMIT_REMOTE_INFO(1),

    EDIT_REMOTE_INFO(2);

    companion object {

        /**
         * Maps a code back to its constant; any code other than 0, 1 or 2 falls back to NORMAL,
         * for example 7 yields NORMAL.
         */
        fun getAppointEventTypeByCode(code: Int): AppointEventType {
            return when(code) {
                0 -> { NORMAL }
                1 -> { SUBMIT_REMOTE_INFO }
                2 -> { EDIT_REMOTE_INFO }
                else -> { NORMAL }
            }
        }
    }
}
