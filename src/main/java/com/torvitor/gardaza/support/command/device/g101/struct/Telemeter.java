/*
 * Full G101 status struct that G101Pulser fills from raw device bytes through setSource.
 * G101Pulser then reads its values when rebuilding programming commands. The size arguments add up
 * to 112, the value of TELE_RETLENGTH, and the fields before year match Reply's layout. Changing
 * any width or the field order must keep both of these in step.
 */
package com.torvitor.gardaza.support.command.device.g101.struct;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;
import com.torvitor.gardaza.support.command.parse.struct.field.PString;

public class Telemeter extends PStruct {
    public PInt ok = Int(1);
    public PInt model = Int(1);
    public PInt serial = Int(3);
    public PByte blank = Byte(1);
    public PInt electorPolarity = Int(1);
    /**
     * G101Pulser sends bitValue(6) of this field in the base program and only its low four bits
     * (value & 15) in the spec program.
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
    /**
     * Declared with size 30 * 2 = 60, the largest field.
     */
    public PByte magnetControlRecord = Byte(30 * 2);
    public PInt batteryVoltage = Int(1);
    public PInt clock = Int(2);
    /**
     * These six limits are sent in both the base and the spec program, in the same top/bottom
     * order.
     */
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
