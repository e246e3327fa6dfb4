/*
 * Gson-mapped message record: request id, optional text under "MsgString", creation time, patient
 * and doctor ids, and an error code.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteProgramCommunication.data

import com.google.gson.annotations.SerializedName

class AppMsgInfo
	(var requestId: Int) {

	@SerializedName("MsgString") var msgString: String? = null
	// Stamped when the object is constructed, by either constructor.
	var timestamp : Long = System.currentTimeMillis()
	var patientId = 0
	var doctorId = 0
	var ErrorCode :Int = 0

	// Runs the primary constructor first; without this one, both ids stay 0.
	constructor(doctorId: Int, patientId: Int, requestId: Int) : this(requestId) {
		this.doctorId = doctorId
		this.patientId = patientId
	}
}
