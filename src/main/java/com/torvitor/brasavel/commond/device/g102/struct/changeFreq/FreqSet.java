/*
 * Declares one frequency entry used by ChangeFreq: a freq and an interval integer, each declared
 * with size 1.
 */
package com.torvitor.brasavel.commond.device.g102.struct.changeFreq;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

public class FreqSet extends PStruct {

    public PInt freq = Int(1);
    public PInt interval = Int(1);

}
