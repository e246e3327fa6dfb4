/*
 * Size-2 entry pairing a size-1 freq with a size-1 interval, repeated five times inside
 * ChangeFreq.
 */
package com.torvitor.gardaza.support.command.device.g101a.struct.changeFreq;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class FreqSet extends PStruct {

    public PInt freq = Int(1);
    public PInt interval = Int(1);
}
