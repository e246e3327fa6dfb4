/*
 * Response layout of four declared size units: a size-1 ok, a size-1 programResult and a size-2
 * CRC byte field.
 */
package com.torvitor.gardaza.support.command.device.g101a.struct;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class BaseParamProgram extends PStruct {

    public PInt ok = Int(1);
    public PInt programResult = Int(1);
    public PByte CRC = Byte(2);
}
