package com.torvitor.gardaza.component.im

/**
 * status is the numeric code that getStateByStatusCode maps back. A new constant needs both
 * lookups updated.
 */
enum class VideoCallState(val status: Int) {
    CALLING(101), CALL_OVERTIME(102), CALL_CANCEL(103), CALL_REJECT(104), CALL_BUSY(
        105
    ),
    CALL_SUCCESS(106), CALL_END(107);

    companion object {
        /**
         * "call_over" maps to CALL_END. No notice yields CALL_OVERTIME, and unknown strings fall
         * back to CALLING.
         */
        fun parseNotice(notice: String): VideoCallState {
            return when (notice) {
                "call_busy" -> {
                    CALL_BUSY
                }
                "call_over" -> {
                    CALL_END
                }
                "call_cancel" -> {
                    CALL_CANCEL
                }
                "call_reject" -> {
                    CALL_REJECT
                }
                "call" -> {
                    CALLING
                }
                "call_success"->{
                    CALL_SUCCESS
                }
                else -> {
                    CALLING
                }
            }
        }

        /**
         * Codes outside 101–107 fall back to CALLING, so an unknown code reads as a call still
         * ringing.
         */
        fun getStateByStatusCode(statusCode: Int): VideoCallState {
            return when (statusCode) {
                101 -> {
                    CALLING
                }
                102 -> {
                    CALL_OVERTIME
                }
                103 -> {
                    CALL_CANCEL
                }
                104 -> {
                    CALL_REJECT
                }
                105 -> {
                    CALL_BUSY
                }
                106 -> {
                    CALL_SUCCESS
                }
                107 -> {
                    CALL_END
                }
                else -> {
                    CALLING
                }
            }
        }
    }
}
