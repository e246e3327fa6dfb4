/*
 * Declares a two-byte per-group frequency record: a one-byte frequency value followed by a
 * one-byte frequency interval.
 */
package com.torvitor.brasavel.commond.device.g103.struct.telemeterSub;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

public class GroupFreq extends PStruct {
    /*
    各组频率记录
    */
    public PInt freqValue = Int(1);
    public PInt freqInterval = Int(1);
}
