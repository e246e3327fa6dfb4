/*
 * Element type of the five-slot array in ChangeFreq, declaring the frequency field before its
 * duration.
 */
package com.torvitor.gardaza.support.command.device.g131.struct.changeFreq;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class FreqSet extends PStruct{

	public PInt freq = Int(1) ; //频率 (hz)
	public PInt interval = Int(1) ; //频率持续时长 (分钟)
}
