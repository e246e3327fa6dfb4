/*
 * Declares a struct layout of three PInt fields, five FreqSet entries and a trailing PByte field
 * named CRC, all built through PStruct helpers.
 */
package com.torvitor.brasavel.commond.device.g131.struct.changeFreq;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

public class ChangeFreq extends PStruct {

    public PInt ok = Int(1);
    public PInt flag2 = Int(1);
    public PInt cnt = Int(1);
    /**
     * The FreqSet passed in is the template argument to array, which is asked for five elements.
     */
    public FreqSet[] freqs = array(new FreqSet(), 5);
    public PByte CRC = Byte(2);

}
