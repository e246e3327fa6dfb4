/*
 * Receives ringing, answered and ended call events, each with a nullable phone number.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteProgramCommunication

interface PhoneCallListener {
    fun onCallRinging(phoneNumber: String?)

    fun onCallAnswered(phoneNumber: String?)

    fun onCallEnded(phoneNumber: String?)
}
