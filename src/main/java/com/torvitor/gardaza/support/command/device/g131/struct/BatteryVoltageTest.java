/*
 * Parsed reply to a battery voltage test: a width-1 ok field, a width-2 battery voltage reading
 * and a two-byte CRC.
 */
package com.torvitor.gardaza.support.command.device.g131.struct;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class BatteryVoltageTest extends PStruct {
    public PInt ok = Int(1);
    public PInt batteryVoltage = Int(2);
    public PByte CRC = Byte(2);

}
