package com.torvitor.brasavel.commond.device.g122.struct.telemeterSub;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PLong;

/**
 * 充电记录
 * 对应结构体{@link RechargeRecord }
 */
public class RechargeRecord extends PStruct {
    /**
     * 充电开始时间
     */
    public PLong startTime = Long(4);

    /**
     * 续航时间
     */
    public PInt continueTime = Int(2);

    /**
     * 充电过高压次数
     */
    public PInt chargeOverHighPressure = Int(2);

    /**
     * 外壳最高温度
     */
    public PInt shellHighestTemperature = Int(2);

    /**
     * 平均充电效率
     */
    public PInt averageChargeEfficiency = Int(1);

    /**
     * 保留字节
     */
    public PByte res = Byte(1);
}
