/*
 * Gson-mapped result of a remote command, with device details, an error code, logs and extra info;
 * CMDType maps by its own field name.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteProgramCommunication.data

import com.google.gson.annotations.SerializedName

import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.remoteProgram.CommandLog

class TeleResult {
	@SerializedName("Result") var result: String? = null
	@SerializedName("DeviceType") var deviceType = 0
	@SerializedName("DeviceSource") var deviceSource = 0
	@SerializedName("Model") var model = 0
	@SerializedName("ErrorCode") var errorCode = 0
	var CMDType: String? = null
	/**
	 * Defaults to false, so a result counts as failed until set.
	 */
	@SerializedName("Success") var success = false
	/**
	 * Stays null when the JSON has no LogList key.
	 */
	@SerializedName("LogList") var logList: List<CommandLog>? = null
	/**
	 * Kept as plain text rather than a nested object.
	 */
	@SerializedName("ExtraInfo") var extraInfo: String? = null
}
