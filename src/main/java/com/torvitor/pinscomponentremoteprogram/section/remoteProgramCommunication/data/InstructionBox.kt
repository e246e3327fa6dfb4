/*
 * Mutable container grouping Instruction objects with the raw instruction bytes and shared integer
 * settings.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteProgramCommunication.data

/**
 * 指令集合
 */
class InstructionBox {
	var ins_length = 0 // total ins_length
	var ins_crc = 0
	var ins_head = 0
	var ins_total_timeout = 0 //把所有指令都执行完的总超时ms
	var ins_recv_length = 0 //指令接受到某个尺寸就可以完成本次接收动作
	var ins_delay = 0
	var ins_sequence_cnt = 0  //指令执行次数
	/**
	 * Starts as an empty array rather than null.
	 */
	var ins_body = arrayOf<Instruction>()
	var ins_array = ByteArray(0) // 指令集
}
