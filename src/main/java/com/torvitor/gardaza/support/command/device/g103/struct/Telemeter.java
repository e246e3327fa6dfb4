/*
 * Declares the fixed layout of the G103 telemetry header, which G103Pulser parses first. Its total
 * length sets where the program group data begins, and groupSet decides how many ProgramGroupInfo
 * records follow. Adding, removing or resizing any field here shifts every later offset in
 * loadData.
 */
package com.torvitor.gardaza.support.command.device.g103.struct;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;
import com.torvitor.gardaza.support.command.parse.struct.field.PString;

public class Telemeter extends PStruct {
	public PInt ok = Int(1);
	/**
	 * getModel in G103Pulser returns this value.
	 */
	public PInt model = Int(1);
	public PInt serial = Int(3);
	public PByte sign = Byte(2);
	public PInt[] version = array(Int(1), 3);
	public PInt memType = Int(1);
	public PInt indicate = Int(2);
	/**
	 * Bits 0 to 15 map one-to-one onto the 16 programGroupInfos slots through isBitValue0.
	 */
	public PInt groupSet = Int(2);
	public PInt groupActId = Int(1);
	public PInt flag = Int(2);
	public PInt voltage = Int(2);
	public PInt sessionID = Int(2);
	public PInt res = Int(2);
	public PString name = Str(20);
	public PInt impYear = Int(1);
	public PInt impMonth = Int(1);
	public PInt impDay = Int(1);
	public PInt resetRunHour = Int(2);
	public PInt resetRunMinute = Int(1);
	public PInt resetStimRunHour = Int(2);
	public PInt resetStimRunMinute = Int(1);
	public PInt resetYear = Int(1);
	public PInt resetMonth = Int(1);
	public PInt resetDay = Int(1);
	public PInt resetClock = Int(2);
	public PInt clock = Int(2);
	public PInt totalRunHour = Int(2);
	public PInt totalRunMinute = Int(1);
	public PInt nElecModel = Int(1);
	public PInt nElecSide = Int(1);
	public PInt nElecTarget = Int(1);
	public PByte res2 = Byte(5);
	public PByte CRC = Byte(2);
	
}
