/*
 * Describes the G111 telemetry reply as PStruct fields whose size arguments total 117. The fields
 * cover identity, battery, paired normal and magnet stimulation settings, dates and counters. They
 * end with a raw magnet record block, reserved bytes and a CRC. Nothing in the shown code fills
 * it; values appear only after a PStruct source is set on an instance.
 */
package com.torvitor.gardaza.support.command.device.g111.struct;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;
import com.torvitor.gardaza.support.command.parse.struct.field.PLong;
import com.torvitor.gardaza.support.command.parse.struct.field.PString;

public class Telemeter extends PStruct {
    public PInt ok = Int(1);

    public PInt model = Int(1);

    public PInt serial = Int(3);

    public PInt batteryVoltage = Int(1);

    public PInt normalAmplitude = Int(1);

    public PInt magnetAmplitude = Int(1);

    public PInt normalPulseWidth = Int(1);

    public PInt magnetPulseWidth = Int(1);

    public PInt normalFrequency = Int(1);

    public PInt magnetFrequency = Int(1);

    public PInt normalStimulateTime = Int(1);

    public PInt normalIntervalTime = Int(1);

    public PInt magnetStimulateTime = Int(1);

    public PInt flag = Int(2);

    public PInt softstartTime = Int(1);

    public PInt year = Int(1);


    public PInt month = Int(1);

    public PInt day = Int(1);

    /**
     * Six-size string field, the only text field in this layout.
     */
    public PString name = Str(6);

    public PInt amplitudeTop = Int(1);

    public PInt amplitudeBottom = Int(1);

    public PInt magnetStartTime = Int(2);

    /**
     * Reset counters are split into a four-size PLong for hours and a one-size PInt for minutes,
     * so a reader must combine both fields.
     */
    public PLong runTimeResetHour = Long(4);

    public PInt runTimeResetMinute = Int(1);

    public PLong stimulationTimeResetHour = Long(4);

    public PInt stimulationTimeResetMinute = Int(1);

    public PInt lastClearYear = Int(1);

    public PInt lastClearMonth = Int(1);

    public PInt lastClearDay = Int(1);

    public PInt clock = Int(2);

    public PInt memoryMap = Int(1);

    public PInt version1 = Int(1);

    public PInt version2 = Int(1);

    /**
     * Kept as 60 raw bytes rather than typed fields, so any decoding of the magnet control record
     * happens outside this struct.
     */
    public PByte magnetControlRecord = Byte(60);

    public PByte res = Byte(6);

    public PByte CRC = Byte(2);

    /**
     * Empty because every field is created by its own initializer.
     */
    public Telemeter() {
    }

}
