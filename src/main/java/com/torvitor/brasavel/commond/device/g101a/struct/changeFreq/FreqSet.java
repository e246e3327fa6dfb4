/*
 * One two-byte slot of ChangeFreq, holding a one-byte frequency followed by a one-byte interval.
 */
package com.torvitor.brasavel.commond.device.g101a.struct.changeFreq;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

public class FreqSet extends PStruct {

    public PInt freq = Int(1);
    public PInt interval = Int(1);

}
