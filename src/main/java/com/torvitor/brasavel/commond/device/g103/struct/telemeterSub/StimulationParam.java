/*
 * Declares a three-byte timed stimulation entry holding a group ID, a start time and an end time,
 * one byte each.
 */
package com.torvitor.brasavel.commond.device.g103.struct.telemeterSub;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

public class StimulationParam extends PStruct {
    /*
    时控刺激参数
    */
    public PInt groupID = Int(1);
    public PInt startTime = Int(1);
    public PInt endTime = Int(1);
}
