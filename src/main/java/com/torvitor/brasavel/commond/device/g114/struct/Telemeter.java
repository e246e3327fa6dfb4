/*
 * Declares the main telemetry record as a PStruct subclass. It opens with the same fields as Reply
 * in this package, minus serial. It then adds a Str(20) name and an age, a date split into three
 * Int(1) fields, six Long(4) counter and clock fields, a second split date, a few one-width status
 * fields and a closing Byte(2) field. Parsing and writing of these fields are inherited from
 * PStruct.
 */
package com.torvitor.brasavel.commond.device.g114.struct;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PLong;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PString;

/**
 * 应答 之 远程参数结构体
 */

public class Telemeter extends PStruct{
    public PInt ok = Int(1);
    public PInt model = Int(1);
    public PInt pcbaSerial = Int(3);
    public PInt pcbaVersion = Int(1);
    public PInt bootVersion = Int(1);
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
     * name is the only Str field in the record, and its argument is 20.
     */
    public PString name = Str(20);
    public PInt age = Int(1);

    public PInt year = Int(1);
    public PInt month = Int(1);
    public PInt day = Int(1);


    public PLong runTimeReset = Long(4);
    public PLong workTimeReset = Long(4); // 工作时间
    public PLong lastClearTime = Long(4);
    public PLong lastResetTime = Long(4);

    public PLong clock = Long(4);
    public PLong runTime = Long(4);

    public PInt lastClearYear=Int(1);
    public PInt lastClearMonth=Int(1);
    public PInt lastClearDay=Int(1);

    public PByte compileVersion=Byte(1);
    public PInt chargingCurrentGear=Int(1);
    public PInt thermistorStatus=Int(1);

    public PByte res=Byte(1);
    public PInt strictOutputFlag = Int(1);

    public PByte CRC = Byte(2);



}
