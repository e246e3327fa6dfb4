package com.torvitor.gardaza.support.command.device.g131.struct.programGroup;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

/**
 * Parameter block with current values plus top and bottom limits for amplitude, pulse width and
 * frequency.
 */
public class GxParam extends PStruct{
    public PInt amplitude = Int(1) ;  // 振幅
    public PInt pulseWidth = Int(1) ;  // 脉宽
    public PInt frequency = Int(1) ;  // 频率
    public PInt electorPolarity = Int(1) ;  // 电极极性 为20时：1正2负.为10时：10正空负
    public PInt shell = Int(1) ;  // 位壳
    /**
     * Bits combine, for example 0x11 sets D0 loop and D4 soft start.
     */
    public PInt flag = Int(2) ;  // 旗标 D0循环 D1脉宽调制时 D2频率调制 D3幅度调制 D4开启软启动
    public PInt loopOpenTime = Int(1) ;  // 循环开启时间 单位 分钟
    public PInt loopIntervalTime = Int(1) ;  // 循环间隔时间 单位 分钟
    public PInt autoStartTime = Int(1) ;  // 自动开始时间 单位 分钟
    public PInt autoStopTime = Int(1) ;  // 自动结束时间 单位 分钟
    public PInt softstartTime = Int(1) ;  // 软开启时间
    public PInt amplitudeTop = Int(1) ;  // 振幅上限
    public PInt amplitudeBottom = Int(1) ; // 振幅下限
    public PInt pulseWidthTop = Int(1) ;  // 脉宽上限
    public PInt pulseWidthBottom = Int(1) ;  // 脉宽下限
    public PInt frequencyTop = Int(1) ;  // 频率上限
    public PInt frequencyBottom = Int(1) ;  // 频率下限
    /**
     * Elapsed run time is split across this field and runTimeMinute.
     */
    public PInt runTimeHour = Int(2) ;  // 已执行时间 小时
    public PInt runTimeMinute = Int(1) ;  // 已执行时间 分钟
    public PByte res = Byte(2);

}
