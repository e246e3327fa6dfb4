/*
 * Declares one program group record: an ok field, three PxParam blocks, frequency, cycle, timing
 * and control fields, run time, a name code and a Byte(2) CRC. G103Pulser creates one of these for
 * each enabled slot and fills it from the telemetry bytes.
 */
package com.torvitor.gardaza.support.command.device.g103.struct;

import com.torvitor.gardaza.support.command.device.g103.struct.programGroup.PxParam;
import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class ProgramGroupInfo extends PStruct {
	public PInt ok = Int(1);
	public PxParam[] pxParams = array(new PxParam(), 3);
	public PInt freq = Int(1);
	public PInt flag = Int(2);
	public PInt cycTimeOn = Int(1);
	public PInt cycTimeOff = Int(1);
	public PInt softTime = Int(1);
	public PInt ctrlFreqHi = Int(1);
	public PInt ctrlFreqLow = Int(1);
	public PInt runHour = Int(2);
	public PInt runMinute = Int(1);
	public PInt res = Int(1);
	public PInt groupName = Int(1);
	public PByte CRC = Byte(2);
	
}
