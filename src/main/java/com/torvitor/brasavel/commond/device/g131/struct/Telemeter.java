/*
 * Telemetry block that G131Pulser.loadData reads first from the head array. Its model field backs
 * getModel, and its group bit mask decides which of the 16 GxParam blocks follow it. Its length
 * fixes where the first GxParam starts, so adding or resizing fields moves every later offset.
 */
package com.torvitor.brasavel.commond.device.g131.struct;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

/**
 * 遥测信息
 * 对应结构体{@link  Telemeter}
 */
public class Telemeter extends PStruct {

    public PInt ok = Int(1);

    /**
     *  机型
     */
    public PInt model = Int(1);

    /**
     * 机器序列号
     */
    public PInt serial = Int(3);

    public PInt flag = Int(2);

    /**
     *  电池电压 = AD测量值 * 参考电压1.236 * 2 * 2 / 4095（2字节）
     *  需要根据对应的设备型号按不同算法计算
     */
    public PInt batteryVoltage = Int(2);

    /**
     *  按位标识各组参数是否存在
     */
    public PInt group = Int(2);

    /**
     * 组激活状态（位标识该组是否被激活）
     */
    public PInt groupAct = Int(2);

    /**
     * 指示
     */
    public PInt indicate = Int(2);

    public PInt memType = Int(1);

    public PInt v1 = Int(1);
    public PInt v2 = Int(1);
    public PInt v3 = Int(1);
}
