/*
 * A two-byte pair giving one group's per-channel frequency and frequency interval, one byte each.
 */
package com.torvitor.brasavel.commond.device.g104.struct.telemeterSub;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

public class GroupFreq extends PStruct {

    public PInt freqValue = Int(1); // 第x组各路频率
    public PInt freqInterval = Int(1); // 第x组各路频率间隔
}
