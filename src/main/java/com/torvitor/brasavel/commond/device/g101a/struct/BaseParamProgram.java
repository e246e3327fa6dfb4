/*
 * Lays out the base program reply as a one-byte ok field, a one-byte programming result and a
 * two-byte CRC.
 */
package com.torvitor.brasavel.commond.device.g101a.struct;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

public class BaseParamProgram extends PStruct {
    public PInt ok = Int(1);
    public PInt programResult = Int(1); //程控结果
    public PByte CRC =Byte(2);
}
