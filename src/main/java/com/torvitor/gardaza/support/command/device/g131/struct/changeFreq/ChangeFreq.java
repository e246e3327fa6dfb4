/*
 * Describes a frequency-change record as PStruct fields, in order: a change flag, a second flag, a
 * count, five FreqSet entries and a CRC field.
 */
package com.torvitor.gardaza.support.command.device.g131.struct.changeFreq;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class ChangeFreq extends PStruct {

	public PInt ok = Int(1) ; //0 与原设置相同  1表示改变
	public PInt flag2 = Int(1) ;
	public PInt cnt = Int(1)  ; //数量
	/**
	 * Five slots are declared, each from a fresh FreqSet, whatever value cnt holds.
	 */
	public FreqSet[] freqs = array(new FreqSet(),5) ;
	public PByte CRC = Byte(2);

}
