/*
 * Mutable description of one instruction: its bytes plus integer settings and four optional
 * value/offset check pairs.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteProgramCommunication.data

/**
 * 指令结构
 */
class Instruction {
	var length = 0
	var res = 0
	var recv_length = 0
	var delay = 0
	var retry_cnt = 0
	var crc_check = 0
	var recv_timeout = 0

	/**
	 * Starts as an empty array, not null, so reads before assignment see zero bytes.
	 */
	var ins_content = ByteArray(0) // 指令内容

	/**
	 * 可选的校验字段
	 */
	var other_check1_value = 0
	var other_check1_offset = 0
	var other_check2_value = 0
	var other_check2_offset = 0
	var other_check3_value = 0
	var other_check3_offset = 0
	var other_check4_value = 0
	var other_check4_offset = 0
	var index = 0

}
