/*
 * Declares one entry with two Int(1) fields, freq and interval; ChangeFreq repeats this entry five
 * times.
 */
package com.torvitor.gardaza.support.command.device.g102.struct.changeFreq;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class FreqSet extends PStruct {
    public PInt freq = Int(1);
    public PInt interval = Int(1);

}
