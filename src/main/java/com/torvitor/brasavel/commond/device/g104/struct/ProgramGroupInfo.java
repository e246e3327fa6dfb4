/*
 * Lays out one program group record as parsed by G104Pulser.loadData: an ok byte, six PxParam
 * entries, frequency, timing and run-time fields, a group name byte and a two-byte CRC. Its
 * length() sets how far loadData advances for each active group.
 */
package com.torvitor.brasavel.commond.device.g104.struct;

import com.torvitor.brasavel.commond.device.g104.struct.programGroup.PxParam;
import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

public class ProgramGroupInfo extends PStruct {
    /*
    分组记录
    */
    public PInt ok = Int(1);
    public PxParam[] pxParams = array(new PxParam(), 6);
    public PInt freq = Int(1);
    public PInt flag = Int(2);
    public PInt cycTimeOn = Int(1);
    public PInt cycTimeOff = Int(1);
    public PInt softTime = Int(1);
    public PInt ctrlFreqHi = Int(1);
    public PInt ctrlFreqLow = Int(1);
    public PInt runHour = Int(2);
    public PInt runMinute = Int(1);
    public PInt res = Int(1);
    public PInt groupName = Int(1);
    public PByte CRC = Byte(2);

}
