/*
 * Mutable holder whose three device fields read and write capitalized JSON keys through Gson's
 * SerializedName.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteProgramCommunication.data

import com.google.gson.annotations.SerializedName

class ExtraInfo {
	/**
	 * Both indexes start at -1, below any valid array index.
	 */
	var ins_error_index = -1 // 指令中某个子指令的错误
	var ins_body_error_index = -1// 指令体中某个指令块的错误
	@SerializedName("PermissionType") var permissionType //获得设备后续操作的权限
            = 0

	@SerializedName("CommDeviceType") var commDeviceType = 0
	@SerializedName("CommBindDeviceModel") var commBindDeviceModel = ""
}
