/*
 * Lays out the battery test reply as a one-byte ok field, a one-byte raw reading that getVoltage
 * turns into volts, and a two-byte CRC.
 */
package com.torvitor.brasavel.commond.device.g101a.struct;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

public class BatteryVoltageTest extends PStruct {
    public PInt ok = Int(1);
    public PInt batteryVoltage = Int(1);//电压
    public PByte CRC =Byte(2);
}
