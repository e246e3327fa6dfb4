package com.torvitor.pinscomponentremoteprogram.section.remoteProgramCommunication.data

import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.remoteProgram.CommandLog

class TeleResult {
	var Result: String? = null
	var DeviceType = 0
	var DeviceSource = 0
	var Model = 0
	var ErrorCode = 0
	var CMDType: String? = null
	/**
	 * Defaults to false, so a result counts as failed until set.
	 */
	var Success = false
	var LogList: List<CommandLog>? = null
	var ExtraInfo: String? = null
}
