/*
 * Describes a G111 impedance test reply as PStruct integer fields of size one or two. It ends in a
 * two-size CRC, and its size arguments total 9.
 */
package com.torvitor.gardaza.support.command.device.g111.struct;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class ImpedanceTest extends PStruct {
    public PInt ok = Int(1);

    public PInt current = Int(1);

    public PInt voltage = Int(2);

    public PInt vattVoltage = Int(2);

    public PInt flag = Int(1);

    public PByte CRC = Byte(2);

}
