/*
 * Layout of the 22-wide reply whose total matches G102ConstData.ACK_LENGTH: ok, model, serial,
 * battery and per-channel settings, then a 2-wide CRC. Its first fourteen fields repeat
 * Telemeter's names and widths.
 */
package com.torvitor.gardaza.support.command.device.g102.struct;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class Reply extends PStruct {

	public PInt ok;
	public PInt model;
	public PInt serial;
	public PInt batteryVoltage;
	public PInt[] electorPolarity;
	public PInt shellAndSoftstartTime;
	public PInt[] amplitude;
	public PInt[] pulseWidth;
	public PInt frequency;
	public PInt flag;
	public PInt loopOpenTime;
	public PInt loopIntervalTime;
	public PInt autoStartTime;
	public PInt autoStopTime;
	public PByte CRC;

	/**
	 * Widths 1+1+3+1+2+1+2+2+1+2+1+1+1+1 give 20 before the CRC, and each array(Int(1), 2) counts
	 * as two per-channel entries.
	 */
	public Reply() {
		ok = Int(1);
		model = Int(1);
		serial = Int(3);
		batteryVoltage = Int(1);
		electorPolarity = array(Int(1), 2);
		shellAndSoftstartTime = Int(1);
		amplitude = array(Int(1), 2);
		pulseWidth = array(Int(1), 2);
		frequency = Int(1);
		flag = Int(2);
		loopOpenTime = Int(1);
		loopIntervalTime = Int(1);
		autoStartTime = Int(1);
		autoStopTime = Int(1);
		CRC = Byte(2);
	}
}
