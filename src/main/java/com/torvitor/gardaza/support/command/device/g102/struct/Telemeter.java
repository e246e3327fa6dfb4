/*
 * Layout of the full G102 telemetry record, filled by G102Pulser.loadData through setSource and
 * read back by its base and spec programs to rebuild commands. It opens with the same fields and
 * widths as Reply, then adds date and name fields, reset times, per-channel top and bottom limits,
 * frequency limits, version, clock and a 60-wide record before the 2-wide CRC.
 */
package com.torvitor.gardaza.support.command.device.g102.struct;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;
import com.torvitor.gardaza.support.command.parse.struct.field.PString;

public class Telemeter extends PStruct {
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
	public PInt year;
	public PInt month;
	public PInt day;
	public PString name;
	public PInt stimulationStartTime;
	public PInt runTimeResetHour;
	public PInt runTimeResetMinute;
	public PInt stimulationTimeResetHour;
	public PInt stimulationTimeResetMinute;
	public PInt lastClearYear;
	public PInt lastClearMonth;
	public PInt lastClearDay;
	public PInt[] amplitudeTopBottom;
	public PInt[] pulseWidthTopBottom;
	public PInt frequencyTop;
	public PInt frequencyBottom;
	public PInt version;
	public PInt clock;
	public PByte stimulationControlRecord;
	public PByte CRC;

	/**
	 * Widths total 117, the value of G102ConstData.TELE_RETLENGTH: 20 shared with Reply, 35 from
	 * year through clock, 60 for the record and 2 for the CRC, so resizing any field shifts
	 * everything after it.
	 */
	public Telemeter() {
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
		year = Int(1);
		month = Int(1);
		day = Int(1);
		name = Str(8);
		stimulationStartTime = Int(2);
		runTimeResetHour = Int(2);
		runTimeResetMinute = Int(1);
		stimulationTimeResetHour = Int(2);
		stimulationTimeResetMinute = Int(1);
		lastClearYear = Int(1);
		lastClearMonth = Int(1);
		lastClearDay = Int(1);
		// Each per-channel limit is 2 wide, and G102Pulser sends these limits with width 2.
		amplitudeTopBottom = array(Int(2), 2);
		pulseWidthTopBottom = array(Int(2), 2);
		frequencyTop = Int(1);
		frequencyBottom = Int(1);
		version = Int(1);
		clock = Int(2);
		stimulationControlRecord = Byte(60);
		CRC = Byte(2);
	}
}
