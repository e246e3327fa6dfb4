/*
 * Declares the reply layout for a voltage test: an ok field, two Int(2) measurement results and a
 * Byte(2) CRC field.
 */
package com.torvitor.gardaza.support.command.device.g103.struct;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class VoltageTest extends PStruct{
	public PInt ok = Int(1);
	//最高電壓測量值
	public PInt volTestRes = Int(2);
	//最大阻抗測量值
	public PInt curTestRes = Int(2);
	public PByte CRC = Byte(2);


}
