/*
 * Layout of the 112-byte telemetry frame that G101Pulser.loadData parses and whose values
 * runParamRecovery sends back. It opens with the same 17 bytes as Reply, then adds a date, an
 * eight-wide name, reset counters, a 60-byte magnet control record, battery voltage, clock, the
 * six parameter limits and a version. The widths sum to G101ConstData.TELE_RETLENGTH, so changing
 * any width shifts every later field and must be matched there.
 */
package com.torvitor.brasavel.commond.device.g101.struct;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PString;

/********
 * 构造描述
 *      遥测信息结构体
 ********/
public class Telemeter extends PStruct {

    public PInt ok = Int(1);
    public PInt model = Int(1);
    public PInt serial = Int(3);
    public PByte blank = Byte(1);

    public PInt electorPolarity = Int(1);
    /**
     * G101Pulser sends the low four bits of this value as the soft-start time and reads one bit of
     * it through bitValue(6).
     */
    public PInt shellAndSoftstartTime = Int(1);
    public PInt amplitude = Int(1);
    public PInt frequency = Int(1);
    public PInt pulseWidth = Int(1);

    public PInt flag = Int(2);
    public PInt loopOpenTime = Int(1);
    public PInt loopIntervalTime = Int(1);
    public PInt autoStartTime = Int(1);
    public PInt autoStopTime = Int(1);

    public PInt year = Int(1);
    public PInt month = Int(1);
    public PInt day = Int(1);

    public PString name = Str(8);

    public PInt magnetStartTime = Int(2);
    public PInt runTimeResetHour = Int(2);
    public PInt runTimeResetMinute = Int(1);
    public PInt stimulationTimeResetHour = Int(2);
    public PInt stimulationTimeResetMinute = Int(1);
    public PInt lastClearYear = Int(1);
    public PInt lastClearMonth = Int(1);
    public PInt lastClearDay = Int(1);

    public PByte magnetControlRecord = Byte(60);

    public PInt batteryVoltage = Int(1);
    public PInt clock = Int(2);
    public PInt amplitudeTop = Int(1);
    public PInt amplitudeBottom = Int(1);
    public PInt frequencyTop = Int(1);
    public PInt frequencyBottom = Int(1);
    public PInt pulseWidthTop = Int(1);
    public PInt pulseWidthBottom = Int(1);
    public PInt version = Int(1);
    public PByte res = Byte(1);

    public PByte CRC = Byte(2);

}
