/*
 * Turns Android call-state changes into PhoneCallListener callbacks through one optional listener.
 * Events reach a listener only after setPhoneCallListener is called, and after removeListener they
 * are only logged.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteProgramCommunication

import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import com.torvitor.pins_android_log.logFile.PinsLogger

class PhoneCallReceiver : PhoneStateListener() {
    /**
     * Only one listener is held at a time, so setting a new one replaces the previous one.
     */
    private var phoneCallListener: PhoneCallListener? = null

    fun setPhoneCallListener(listener:PhoneCallListener){
        phoneCallListener = listener
    }

    fun removeListener(){
        phoneCallListener = null
    }

    /**
     * Every state change is logged first and then dispatched. States other than the three listed
     * constants are logged but not forwarded.
     */
    override fun onCallStateChanged(state: Int, phoneNumber: String) {
        PinsLogger.logWarn("onCallStateChanged: $state, phoneNumber: $phoneNumber")
        super.onCallStateChanged(state, phoneNumber)
        when (state) {
            TelephonyManager.CALL_STATE_RINGING -> {
                // TelephonyManager.CALL_STATE_RINGING, 電話响了
                phoneCallListener?.onCallRinging(phoneNumber)
            }
            TelephonyManager.CALL_STATE_OFFHOOK -> {
                // TelephonyManager.CALL_STATE_OFFHOOK, 電話接通
                phoneCallListener?.onCallAnswered(phoneNumber)
            }
            TelephonyManager.CALL_STATE_IDLE -> {
                // 手機待機状態, 電話掛断
                phoneCallListener?.onCallEnded(phoneNumber)
            }
        }
    }

    companion object {
        private const val TAG = "PhoneCallReceiver"
    }
}
