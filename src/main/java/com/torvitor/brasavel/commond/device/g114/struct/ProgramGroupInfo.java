/*
 * Declares a program-group record as a PStruct subclass. It is a fixed run of typed fields made by
 * the inherited Int, Long and Byte factories, each given a numeric argument, plus three arrays
 * that array builds from a template element and a count. The PxParam and FrequencyParam elements
 * come from the g122 struct package.
 */
package com.torvitor.brasavel.commond.device.g114.struct;

import com.torvitor.brasavel.commond.device.g122.struct.programGroup.FrequencyParam;
import com.torvitor.brasavel.commond.device.g122.struct.programGroup.PxParam;
import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PLong;

public class ProgramGroupInfo extends PStruct {
    public PInt ok = Int(1);
    public PxParam[] pxParams = array(new PxParam(),4);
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
    public FrequencyParam[] frequencyParams = array(new FrequencyParam(),5);
    public PInt programGroupName = Int(1);
    public PInt programGroupStanceSet = Int(1);
    /**
     * Seven entries, each made from Int(2), while most scalars around it use Int(1).
     */
    public PInt[] ampAdjustTimes = array(Int(2),7);
    public PInt programUseFlag = Int(1);
    public PByte res = Byte(3);
    public PByte CRC = Byte(2);
}
