package com.torvitor.brasavel.commond.device.g122.struct.telemeterSub;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

/**
 * 刺激记录
 * 对应结构体{@link StimulationParam }
 */
public class StimulationParam extends PStruct {
    /**
     * 使用组别
     */
    public PInt groupID = Int(1);

    /**
     * 刺激开始时间
     */
    public PInt startTime = Int(1);

    /**
     * 刺激结束时间
     */
    public PInt endTime = Int(1);
}
