/*
 * Layout of a voltage-test reply: ok, two size-2 results named volTestRes and curTestRes, and a
 * size-2 CRC.
 */
package com.torvitor.brasavel.commond.device.g103.struct;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

public class VoltageTest extends PStruct {

    public PInt ok = Int(1);
    public PInt volTestRes = Int(2);
    public PInt curTestRes = Int(2);
    public PByte CRC = Byte(2);

}
