/*
 * Field-by-field layout of the G111 telemetry frame, with each field sized by its Int, Long, Str
 * or Byte argument. G111Pulser fills it through setSource. Its parameter fields are written back
 * unchanged by baseProgram, its model field answers getModel, and its version bytes decide the
 * pulse-width and frequency tables in G111ParamParser.
 */
package com.torvitor.brasavel.commond.device.g111.struct;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PLong;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PString;

public class Telemeter extends PStruct {
    public PInt ok = Int(1); //状态
    /**
     * getModel returns this value, and getRemainPower compares it with MODEL_G111 and MODEL_G112
     * to pick thresholds.
     */
    public PInt model = Int(1);//主板版本
    public PInt serial = Int(3);//序列号

    public PInt batteryVoltage = Int(1);// 电量值
    public PInt normalAmplitude = Int(1);//普通刺激幅值
    public PInt magnetAmplitude = Int(1);//强刺激幅值
    public PInt normalPulseWidth = Int(1);//普通刺激脉宽
    public PInt magnetPulseWidth = Int(1);//强磁刺激脉宽
    public PInt normalFrequency = Int(1);//普通刺激频率
    public PInt magnetFrequency = Int(1);//强磁刺激频率
    public PInt normalStimulateTime = Int(1);//常规刺激时间
    public PInt normalIntervalTime = Int(1);//间隔时间
    public PInt magnetStimulateTime = Int(1);//强磁刺激时间
    /**
     * Two wide, and sent back with width 2 in both base-programming frames.
     */
    public PInt flag = Int(2);//启动方式和开关状态
    public PInt softstartTime = Int(1);//软启动时间
    public PInt year = Int(1);//出厂日期，年/月/日
    public PInt month = Int(1);//出厂日期，年/月/日
    public PInt day = Int(1);//出厂日期，年/月/日
    public PString name = Str(6);// 厂商名
    public PInt amplitudeTop = Int(1);//刺激幅值上限
    public PInt amplitudeBottom = Int(1);//刺激幅值下限
    public PInt magnetStartTime = Int(2);//强磁预约时间
    public PLong runTimeResetHour = Long(4);//运行计时重置小时数
    public PInt runTimeResetMinute = Int(1);//运行计时重置分钟数
    public PLong stimulationTimeResetHour = Long(4);//刺激时间重置小时数
    public PInt stimulationTimeResetMinute = Int(1);//刺激时间重置分钟数
    public PInt lastClearYear = Int(1);//上次清空年/月/日
    public PInt lastClearMonth = Int(1);//上次清空年/月/日
    public PInt lastClearDay = Int(1);//上次清空年/月/日
    public PInt clock = Int(2); // 时钟
    public PInt memoryMap = Int(1);
    /**
     * version1 carries the minor and patch digits and version2 the major digit or series.
     * getSoftVersion combines the two.
     */
    public PInt version1 = Int(1); // 软件版本
    public PInt version2 = Int(1); // 软件版本
    /**
     * Sixty raw bytes kept as bytes, with no per-entry parsing.
     */
    public PByte magnetControlRecord = Byte(15 * 4); // 强磁控制记录
    public PByte res = Byte(3 * 2); // 保留
    public PByte CRC = Byte(2); // 校验和
}
