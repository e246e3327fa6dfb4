/*
 * Parsed trailer that G131Pulser.loadData reads after the last group block, holding a width-8
 * name, date fields, reset and clear times, run totals, counters and a closing CRC.
 */
package com.torvitor.gardaza.support.command.device.g131.struct;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;
import com.torvitor.gardaza.support.command.parse.struct.field.PString;

public class Telemeter2 extends PStruct {
    public PString name = Str(8);
    public PInt year = Int(1);
    public PInt month = Int(1);
    public PInt day = Int(1);
    /**
     * Hours take width 2 and minutes width 1, so each reset time is split across two fields.
     */
    public PInt runTimeResetHour = Int(2);
    public PInt runTimeResetMinute = Int(1);
    public PInt stimulationTimeResetHour = Int(2);
    public PInt stimulationTimeResetMinute = Int(1);
    public PInt lastClearYear = Int(1);
    public PInt lastClearMonth = Int(1);
    public PInt lastClearDay = Int(1);
    public PInt clock = Int(2);
    public PInt totalRunHour = Int(2);
    public PInt totalRunMinute = Int(1);
    public PInt magnetNum = Int(2);
    public PInt chargePos = Int(1);
    public PByte longevityUse = Byte(2);
    public PByte longevitySet = Byte(2);
    public PByte CRC = Byte(2);

}
