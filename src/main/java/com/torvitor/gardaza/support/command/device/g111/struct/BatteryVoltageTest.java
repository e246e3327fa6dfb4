/*
 * Describes a G111 battery voltage test reply as PStruct fields with a one-size status, a two-size
 * voltage and a trailing two-size CRC, totalling 5.
 */
package com.torvitor.gardaza.support.command.device.g111.struct;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class BatteryVoltageTest extends PStruct {
    public PInt ok = Int(1);

    public PInt batteryVoltage = Int(2);

    public PByte CRC = Byte(2);

}
