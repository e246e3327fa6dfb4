/*
 * Groups an array of Instruction bodies with the raw ins_array bytes and shared header values.
 */
package com.torvitor.brasavel.business;

public class InstructionBox {

	public int ins_head;
	public int ins_length;
	public int ins_crc;
	public int ins_recv_length;
	public int ins_total_timeout;
	public int ins_sequence_cnt;
	public int ins_delay; // 指令间延时
	public byte ins_array[];
	public Instruction ins_body[];
}
