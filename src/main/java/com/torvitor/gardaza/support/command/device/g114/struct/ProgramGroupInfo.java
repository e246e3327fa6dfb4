/*
 * Describes a G114 program group reply as PStruct fields. It has four PxParam entries, frequency
 * limits, loop and soft-start timings, a run time counter, and five FrequencyParam entries. It
 * also holds seven amplitude adjust times and a trailing CRC. Nested entries are PStruct types
 * from the G122 package, so their layout is defined there.
 */
package com.torvitor.gardaza.support.command.device.g114.struct;

import com.torvitor.gardaza.support.command.device.g122.struct.programGroup.FrequencyParam;
import com.torvitor.gardaza.support.command.device.g122.struct.programGroup.PxParam;
import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;
import com.torvitor.gardaza.support.command.parse.struct.field.PLong;

public class ProgramGroupInfo extends PStruct {
    public PInt ok = Int(1);
    /**
     * array takes a template instance and a count, here four PxParam entries.
     */
    public PxParam[] pxParams = array(new PxParam(), 4);
    public PInt frequency = Int(1);
    public PInt frequencyTop = Int(1);
    public PInt frequencyBottom = Int(1);
    public PInt loopOpenTime = Int(1);
    public PInt loopCloseTime = Int(1);
    public PInt softStartEndTime = Int(1);
    public PInt programGroupFlag = Int(2);
    public PLong programGroupRunTime = Long(4);
    public PInt programGroupEvaluate = Int(1);
    public PInt frequencys = Int(1);
    public FrequencyParam[] frequencyParams = array(new FrequencyParam(), 5);
    public PInt programGroupName = Int(1);
    public PInt programGroupStanceSet = Int(1);
    /**
     * Seven entries, each built from a two-size Int template.
     */
    public PInt[] ampAdjustTimes = array(Int(2), 7);
    public PInt programUseFlag = Int(1);
    public PByte res = Byte(3);
    public PByte CRC = Byte(2);
}
