package com.torvitor.brasavel.commond.device.g122.struct.programGroup;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

/**
 * 频率参数
 * 对应结构体{@link FrequencyParam }
 */
public class FrequencyParam extends PStruct {
    /**
     * 设置脉冲相应参数中的频率
     */
    public PInt frequency = Int(1);

    /**
     * 频率对应的持续时间
     */
    public PInt continuedTime = Int(1);
}
