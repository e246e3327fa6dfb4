/*
 * Two-byte parsed record holding one frequency value and its interval, each one byte wide.
 */
package com.torvitor.gardaza.support.command.device.g104.struct.telemeterSub;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

/**
 * 文件说明：二次频率组
 */

public class GroupFreq extends PStruct {

    public PInt freqValue = Int(1);
    public PInt freqInterval = Int(1);

}
