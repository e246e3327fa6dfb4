/*
 * Second telemetry block, read after the GxParam blocks. Its fields are laid out in declaration
 * order, so changing any width shifts every field after it and the CRC.
 */
package com.torvitor.brasavel.commond.device.g131.struct;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PString;

/**
 * 遥测信息2
 * 对应结构体{@link  Telemeter2}
 */
public class Telemeter2 extends PStruct {
    //名称，年/月/日
    public PString name = Str(8);
    /**
     * The date fields follow the eight-wide name string.
     */
    public PInt year = Int(1);
    public PInt month = Int(1);
    public PInt day = Int(1);

    //运行时间重置小时、运行时间重置分
    public PInt runTimeResetHour = Int(2);
    /**
     * Each time value is stored as a two-wide hour field followed by a one-wide minute field, and
     * the stimulation and total run times use the same pattern.
     */
    public PInt runTimeResetMinute = Int(1);

    //刺激时间重置小时、刺激时间重置分
    public PInt stimulationTimeResetHour = Int(2);
    public PInt stimulationTimeResetMinute = Int(1);

    //上次清除时间年、月、日
    public PInt lastClearYear = Int(1);
    public PInt lastClearMonth = Int(1);
    public PInt lastClearDay = Int(1);

    //设备时钟
    public PInt clock = Int(2);

    //总运行时间 小时、分钟
    public PInt totalRunHour = Int(2);
    public PInt totalRunMinute = Int(1);

    //总刺激治疗磁次数
    public PInt magnetNum = Int(2);

    //设备充电位置
    public PInt chargePos = Int(1);

    //机器寿命使用天数、机器寿命设置天数
    public PByte longevityUse = Byte(2);
    /**
     * The life counters and the CRC are declared as PByte rather than PInt.
     */
    public PByte longevitySet = Byte(2);

    //遥测信息2校验字
    public PByte CRC = Byte(2);
}
