package com.torvitor.pinscomponentremoteprogram.section.remoteProgramCommunication.data

class ExtraInfo {
	/**
	 * Defaults of -1 mean no error is flagged; 0 would name the first entry.
	 */
	var ins_error_index = -1 // 指令中某个子指令的错误
	var ins_body_error_index = -1// 指令体中某个指令块的错误
	var PermissionType //获得设备后续操作的权限
            = 0

	var CommDeviceType = 0
	var CommBindDeviceModel = ""
}
