/*
 * Lays out the G104 telemetry frame that starts every G104Pulser.loadData buffer. It holds
 * identity fields (model, serial, version), memory and group state, voltage, a 20-character name,
 * implant and reset dates, run times, electrode settings, and charge and longevity fields, ending
 * in a two-byte CRC. By the given widths the frame is 76 bytes, and loadData starts the program
 * groups right after it.
 */
package com.torvitor.brasavel.commond.device.g104.struct;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PString;

public class Telemeter extends PStruct {
    /*
    遥测帧
    */

    public PInt ok = Int(1);//1
    /**
     * G104Pulser.getModel returns this value.
     */
    public PInt model = Int(1);//1
    public PInt serial = Int(3);//3
    public PByte sign = Byte(2);// sign  系统唯一标识(未涉及，只做占位)
    public PInt[] version = array(Int(1), 3);// 3*1 软件版本号
    public PInt memType = Int(1);//1 store的第10个元素
    public PInt indicate = Int(2);//2 索引区
    /**
     * Each of the 16 bits marks a program group slot; G104Pulser.loadData reads a ProgramGroupInfo
     * for every bit that is not 0.
     */
    public PInt groupSet = Int(2);//2
    public PInt groupActId = Int(1);// 1 major_id
    public PInt flag = Int(2);// 2
    public PInt voltage = Int(2);// 2
    public PInt sessionID = Int(2);// 2
    public PInt res = Int(2);// 2
    public PString name = Str(20);// 20
    public PInt impYear = Int(1);// 1
    public PInt impMonth = Int(1);// 1
    public PInt impDay = Int(1);// 1
    public PInt resetRunHour = Int(2);// 2
    public PInt resetRunMinute = Int(1);// 1
    public PInt resetStimRunHour = Int(2);// 2
    public PInt resetStimRunMinute = Int(1);// 1
    public PInt resetYear = Int(1);
    public PInt resetMonth = Int(1);
    public PInt resetDay = Int(1);

    public PInt resetClock = Int(2);// 2
    public PInt clock = Int(2);// 2
    public PInt totalRunHour = Int(2);// 2
    public PInt totalRunMinute = Int(1);// 1
    public PInt nElecModel = Int(1);// 1
    public PInt nElecSide = Int(1);// 1
    public PInt nElecTarget = Int(1);// 1
    public PInt nElecModel2 = Int(1);// 1
    public PInt nElecSide2 = Int(1);// 1
    public PInt nElecTarget2 = Int(1);// 1
    public PInt chargeLevel = Int(1);// 1
    public PInt longevityUse = Int(2);// 2
    public PInt longevitySet = Int(2);// 2
    public PByte CRC = Byte(2);// 2


}
