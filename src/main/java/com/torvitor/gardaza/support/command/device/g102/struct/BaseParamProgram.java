/*
 * Layout of a four-wide reply: a 1-wide ok, a 1-wide programResult and a 2-wide CRC, declared
 * through PStruct's Int and Byte helpers.
 */
package com.torvitor.gardaza.support.command.device.g102.struct;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class BaseParamProgram extends PStruct {
	public PInt ok;
	public PInt programResult;
	public PByte CRC;

	public BaseParamProgram() {
		ok = Int(1);
		programResult = Int(1);
		CRC = Byte(2);
	}
}
