/*
 * Declares one frequency entry with two PInt fields, freq and interval; ChangeFreq holds five of
 * these.
 */
package com.torvitor.brasavel.commond.device.g131.struct.changeFreq;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

public class FreqSet extends PStruct {

    public PInt freq = Int(1);
    public PInt interval = Int(1);

}
