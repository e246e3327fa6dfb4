/*
 * Layout of one program group block, which G104Pulser.loadData reads once for each group flagged
 * in Telemeter.groupSet.
 */
package com.torvitor.gardaza.support.command.device.g104.struct;

import com.torvitor.gardaza.support.command.device.g104.struct.programGroup.PxParam;
import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class ProgramGroupInfo extends PStruct{
    public PInt ok = Int(1);
    /**
     * Six PxParam entries in a row; changing the count changes length() and therefore the offsets
     * used in loadData.
     */
    public PxParam[] pxParams = array(new PxParam(), 6);
    public PInt freq = Int(1);
    public PInt flag = Int(2);
    public PInt cycTimeOn = Int(1);
    public PInt cycTimeOff = Int(1);
    public PInt softTime = Int(1);
    public PInt ctrlFreqHi = Int(1);
    public PInt ctrlFreqLow = Int(1);
    /**
     * Run time is split into a width-2 hour and a width-1 minute.
     */
    public PInt runHour = Int(2);
    public PInt runMinute = Int(1);
    public PInt res = Int(1);
    public PInt groupName = Int(1);
    public PByte CRC=Byte(2);
}
