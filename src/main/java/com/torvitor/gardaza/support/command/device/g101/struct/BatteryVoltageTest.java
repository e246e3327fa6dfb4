/*
 * Reply struct with a size-1 batteryVoltage raw value, which getVoltage maps to (value + 100) /
 * 100, and a size-2 CRC.
 */
package com.torvitor.gardaza.support.command.device.g101.struct;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class BatteryVoltageTest extends PStruct {
    public PInt ok = Int(1);
    public PInt batteryVoltage = Int(1);
    public PByte CRC = Byte(2);
}
