/*
 * Full telemetry frame from the device, with each field sized by Int, Byte, Str or array.
 * G102Pulser fills it through setSource and reads it back when it builds the base and special
 * program commands, so reordering or resizing fields changes both the decoded values and the bytes
 * sent.
 */
package com.torvitor.brasavel.commond.device.g102.struct;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PString;

public class Telemeter extends PStruct {

    //是否正常
    public PInt ok = Int(1);

    //设备型号
    public PInt model = Int(1);

    //UID,设备序列号
    public PInt serial = Int(3);

    //电池电压比例系数
    public PInt batteryVoltage = Int(1);

    /**
     * Index 0 belongs to program A and index 1 to program B, and baseProgram uses that same index
     * for polarity, amplitude, pulse width and their limits.
     */
    public PInt[] electorPolarity = array(Int(1), 2); //A, B

    public PInt shellAndSoftstartTime = Int(1);//刺激与间歇时间

    public PInt[] amplitude = array(Int(1), 2);

    public PInt[] pulseWidth = array(Int(1), 2);

    public PInt frequency = Int(1);

    /**
     * Bit 14 of this two-byte word decides the mode that G102ParamParser.isVoltageMode reports,
     * and specProgram sends the whole word back.
     */
    public PInt flag = Int(2);

    //循环时间
    public PInt loopOpenTime = Int(1);

    //重复时间
    public PInt loopIntervalTime = Int(1);

    //自动启动时间
    public PInt autoStartTime = Int(1);

    //自动停止时间
    public PInt autoStopTime = Int(1);

    public PInt year = Int(1);

    public PInt month = Int(1);

    public PInt day = Int(1);

    public PString name = Str(8);

    public PInt stimulationStartTime = Int(2); //累计刺激开始时间

    public PInt runTimeResetHour = Int(2);  //累计运行时间复位时间:h

    public PInt runTimeResetMinute = Int(1);  //累计运行时间复位时间:min

    public PInt stimulationTimeResetHour = Int(2);  //累计刺激时间复位时刻:h

    public PInt stimulationTimeResetMinute = Int(1);  //累计刺激时间复位时刻:min

    /**
     * 上次清零年
     */
    public PInt lastClearYear = Int(1);

    /**
     * 上次清零月
     */
    public PInt lastClearMonth = Int(1);

    /**
     * 上次清零日
     */
    public PInt lastClearDay = Int(1);

    /**
     * Two-byte upper and lower limits per program, sent in both the base and the special program
     * commands.
     */
    public PInt[] amplitudeTopBottom = array(Int(2), 2); //A+ B_

    public PInt[] pulseWidthTopBottom = array(Int(2), 2); //P+ & P_

    public PInt frequencyTop = Int(1); //F+

    public PInt frequencyBottom = Int(1); //F_

    //版本信息
    public PInt version = Int(1);

    /**
     * Two-byte value that specProgram sends right after the time byte, ahead of the limits.
     */
    public PInt clock = Int(2);

    public PByte stimulationControlRecord = Byte(60); //记录存储

    public PByte CRC = Byte(2);
}
