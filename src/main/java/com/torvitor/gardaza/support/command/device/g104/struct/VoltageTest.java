/*
 * Layout of a voltage test reply: a width-1 ok field, width-2 voltage and current results, then a
 * width-2 CRC field.
 */
package com.torvitor.gardaza.support.command.device.g104.struct;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class VoltageTest extends PStruct {
    public PInt ok=Int(1);
    public PInt volTestRes=Int(2);
    public PInt curTestRes=Int(2);
    public PByte CRC=Byte(2);
}
