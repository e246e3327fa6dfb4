/*
 * Layout of the main status block at the start of the G104Pulser.loadData input: identity,
 * version, group set, voltage, name, implant and reset dates, run times, electrode settings and
 * charge level. Its length() sets where the first program group begins.
 */
package com.torvitor.gardaza.support.command.device.g104.struct;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;
import com.torvitor.gardaza.support.command.parse.struct.field.PString;

public class Telemeter extends PStruct {
    public PInt ok=Int(1);
    /**
     * G104Pulser.getModel returns this value.
     */
    public PInt model=Int(1);
    public PInt serial=Int(3);
    public PByte sign=Byte(2);
    public PInt[] version=array(Int(1), 3);
    public PInt memType=Int(1);
    public PInt indicate=Int(2);
    /**
     * 每一位表示对应分组是否存在 */
    public PInt groupSet=Int(2);
    public PInt groupActId=Int(1);
    public PInt flag=Int(2);
    public PInt voltage=Int(2);
    public PInt sessionID=Int(2);
    public PInt res=Int(2);
    public PString name=Str(20);
    public PInt impYear=Int(1);
    public PInt impMonth=Int(1);
    public PInt impDay=Int(1);
    public PInt resetRunHour=Int(2);
    public PInt resetRunMinute=Int(1);
    public PInt resetStimRunHour=Int(2);
    public PInt resetStimRunMinute=Int(1);
    public PInt resetYear=Int(1);
    public PInt resetMonth=Int(1);
    public PInt resetDay=Int(1);
    public PInt resetClock=Int(2);
    public PInt clock=Int(2);
    public PInt totalRunHour=Int(2);
    public PInt totalRunMinute=Int(1);
    /**
     * Two electrode setting triplets, each with model, side and target in the same order.
     */
    public PInt nElecModel=Int(1);
    public PInt nElecSide=Int(1);
    public PInt nElecTarget=Int(1);
    public PInt nElecModel2=Int(1);
    public PInt nElecSide2=Int(1);
    public PInt nElecTarget2=Int(1);
    public PInt chargeLevel=Int(1);
    public PInt longevityUse=Int(2);
    public PInt longevitySet=Int(2);
    public PByte CRC=Byte(2);
}
