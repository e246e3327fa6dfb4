/*
 * Layout of a five-wide reply: a 1-wide ok, a 2-wide batteryVoltage and a 2-wide CRC, declared
 * through PStruct's Int and Byte helpers.
 */
package com.torvitor.gardaza.support.command.device.g102.struct;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class BatteryVoltageTest extends PStruct {
	public PInt ok;
	public PInt batteryVoltage;
	public PByte CRC;

	public BatteryVoltageTest() {
		ok = Int(1);
		batteryVoltage = Int(2);
		CRC = Byte(2);
	}
}
