/*
 * A six-byte authorization request holding a two-byte command code, a two-byte random value and a
 * two-byte CRC.
 */
package com.torvitor.brasavel.commond.device.g106;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

public class CmdAuthor extends PStruct {
    public PInt cmd = Int(2);
    public PInt random = Int(2);
    public PInt crc = Int(2);

}
