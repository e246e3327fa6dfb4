/*
 * Declares a frequency-change reply as a PStruct layout: size-1 ok, flag2 and cnt integers, five
 * FreqSet entries, then a size-2 CRC.
 */
package com.torvitor.brasavel.commond.device.g102.struct.changeFreq;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

public class ChangeFreq extends PStruct {

    public PInt ok = Int(1);
    public PInt flag2 = Int(1);
    public PInt cnt = Int(1);
    /**
     * The array always has five slots; cnt is a separate field and is not used here to size it.
     */
    public FreqSet freqs[] = array(new FreqSet(),5);
    public PByte CRC = Byte(2);

}
