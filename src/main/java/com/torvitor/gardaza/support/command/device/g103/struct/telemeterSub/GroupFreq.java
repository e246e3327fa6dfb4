/*
 * Layout of one frequency entry: a width-1 frequency value followed by a width-1 interval.
 */
package com.torvitor.gardaza.support.command.device.g103.struct.telemeterSub;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class GroupFreq extends PStruct {
    public PInt freqValue = Int(1);
    public PInt freqInterval = Int(1);
}
