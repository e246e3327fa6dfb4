/*
 * Describes one program group record as fixed-width fields in declaration order.
 * G122Pulser.loadData parses one per set bit of the telemeter's groupSet. Records sit
 * back-to-back, so this struct's length decides where the next record starts. Adding or resizing a
 * field shifts every later record and the supplement that follows.
 */
package com.torvitor.gardaza.support.command.device.g122.struct;

import com.torvitor.gardaza.support.command.device.g122.struct.programGroup.FrequencyParam;
import com.torvitor.gardaza.support.command.device.g122.struct.programGroup.PxParam;
import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;
import com.torvitor.gardaza.support.command.parse.struct.field.PLong;

public class ProgramGroupInfo extends PStruct {
    public PInt ok                      = Int(1);
    /**
     * Four PxParam sub-structs, parsed consecutively.
     */
    public PxParam[] pxParams           = array(new PxParam(),4);
    public PInt frequency               = Int(1);
    public PInt frequencyTop            = Int(1);
    public PInt frequencyBottom         = Int(1);
    public PInt loopOpenTime            = Int(1);
    public PInt loopCloseTime           = Int(1);
    public PInt softStartEndTime        = Int(1);
    public PInt programGroupFlag        = Int(2);
    public PLong programGroupRunTime    = Long(4);
    public PInt programGroupEvaluate    = Int(1);

    public PInt frequencys              = Int(1);
    /**
     * Five FrequencyParam sub-structs follow the one-width frequencys field.
     */
    public FrequencyParam[] frequencyParams = array(new FrequencyParam(),5);

    public PInt programGroupName        = Int(1);
    public PInt programGroupStanceSet   = Int(1);
    /**
     * Seven two-width entries.
     */
    public PInt[] ampAdjustTimes        = array(Int(2), 7);
    public PInt programUseFlag          = Int(1);
    public PByte res                    = Byte(3);
    public PByte CRC                    = Byte(2);
}
