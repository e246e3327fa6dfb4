/*
 * Response layout of fifteen declared size units: size-1 ok, flag2 and cnt integers, a fixed array
 * of five size-2 FreqSet entries, then a size-2 CRC.
 */
package com.torvitor.gardaza.support.command.device.g101a.struct.changeFreq;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class ChangeFreq extends PStruct {

    public PInt ok = Int(1);

    public PInt flag2 = Int(1);

    public PInt cnt = Int(1);

    public FreqSet[] freqs = array(new FreqSet(), 5);

    public PByte CRC = Byte(2);
}
