/*
 * Describes the full G114 telemetry reply as PStruct fields whose size arguments total 86. It
 * opens like Reply but without the serial field. It then adds patient name and age, dates,
 * four-size time counters and hardware status bytes before a two-size CRC. G114Pulser.loadData
 * sets this layout's source to the ack, and getModel and runParamRecovery read its model and
 * groupActID.
 */
package com.torvitor.gardaza.support.command.device.g114.struct;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;
import com.torvitor.gardaza.support.command.parse.struct.field.PLong;
import com.torvitor.gardaza.support.command.parse.struct.field.PString;

public class Telemeter extends PStruct {
    public PInt ok = Int(1);

    public PInt model = Int(1);

    public PInt pcbaSerial = Int(3);

    public PInt pcbaVersion = Int(1);

    public PInt bootVersion = Int(1);

    /**
     * Sent as the last parameter by G114Pulser.runParamRecovery.
     */
    public PInt groupActID = Int(1);

    public PInt groupSet = Int(2);

    public PInt verifyCode = Int(2);

    public PInt version = Int(3);

    public PInt communicationProtocolVersion = Int(1);

    public PInt memType = Int(1);

    public PInt bleState = Int(1);

    public PInt sessionID = Int(2);

    public PInt indicate = Int(2);

    public PInt flag = Int(2);

    public PInt batteryVoltage = Int(2);

    public PInt groupFlag = Int(2);

    /**
     * Twenty-size string, the largest single field in this layout.
     */
    public PString name = Str(20);

    public PInt age = Int(1);

    public PInt year = Int(1);

    public PInt month = Int(1);

    public PInt day = Int(1);

    public PLong runTimeReset = Long(4);

    public PLong workTimeReset = Long(4);

    public PLong lastClearTime = Long(4);

    public PLong lastResetTime = Long(4);

    public PLong clock = Long(4);

    public PLong runTime = Long(4);

    public PInt lastClearYear = Int(1);

    public PInt lastClearMonth = Int(1);

    public PInt lastClearDay = Int(1);

    public PByte compileVersion = Byte(1);

    public PInt chargingCurrentGear = Int(1);

    public PInt thermistorStatus = Int(1);

    public PByte res = Byte(1);

    public PInt strictOutputFlag = Int(1);

    public PByte CRC = Byte(2);

}
