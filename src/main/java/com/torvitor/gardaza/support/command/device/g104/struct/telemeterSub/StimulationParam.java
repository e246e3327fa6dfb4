/*
 * Three one-byte fields: the group a stimulation window belongs to, and that window's start and
 * end times.
 */
package com.torvitor.gardaza.support.command.device.g104.struct.telemeterSub;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

/**
 * 文件说明：组刺激时间参数
 */

public class StimulationParam extends PStruct {

    public PInt groupID = Int(1);
    public PInt startTime = Int(1);
    public PInt endTime = Int(1);

}
