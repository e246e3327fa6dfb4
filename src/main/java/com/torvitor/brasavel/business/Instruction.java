/*
 * Plain holder for one instruction's send and receive settings, raw bytes in ins_content and an
 * InstructionTag; ints start at 0, references at null.
 */
package com.torvitor.brasavel.business;

public class Instruction {

	public int length;
	public int res;
	public int delay;
	public int recv_length;
	public int retry_cnt;
	public int index;
	public int crc_check;
	public int recv_timeout;
	public int other_check1_offset;
	public int other_check1_value;
	public int other_check2_offset;
	public int other_check2_value;
	public int other_check3_offset;
	public int other_check3_value;
	public int other_check4_offset;
	public int other_check4_value;
	public InstructionTag tag;
	public byte ins_content[];

}
