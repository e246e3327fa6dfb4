package com.torvitor.brasavel.commond.device.g122.struct.programGroup;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

/**
 * 参数结构体 ：X 代表 P1-P7
 * 对应结构体{@link PxParam }
 */
public class PxParam extends PStruct {
    /**
     * 正极
     */
    public PInt pElectrode = Int(2);

    /**
     * 负极
     */
    public PInt nElectrode = Int(2);

    /**
     * 脉冲幅度
     */
    public PInt amplitude = Int(2);

    /**
     *  脉冲幅度值B
     */
    public PInt amplitudeTop = Int(2);

    /**
     * 脉冲幅度值C
     */
    public PInt amplitudeBottom = Int(2);

    /**
     * -3分贝（mV）
     * -2分贝（mV）
     * -1分贝（mV）
     * 0分贝（mV）
     * 1分贝（mV）
     * 2分贝（mV）
     * 3分贝（mV）
     */
    public PInt[] adaptiveAmplitudes = array(Int(2), 7);

    /**
     * 脉冲幅度是否自适应
     */
    public PInt adaptiveStimulationFlag = Int(1);

    /**
     * 脉宽
     */
    public PInt pulseWidth = Int(1);

    /**
     *  脉宽 - Short ：A
     */
    public PInt pulseWidthTop = Int(1);

    /**
     *  脉宽 - Long ： B
     */
    public PInt pulseWidthBottom = Int(1);

    /**
     * 脉冲扩大时间（0-240）
     */
    public PInt shellGating = Int(1);

    /**
     *  程序名称
     */
    public PInt[] programNames = array(Int(1), 3);
}
