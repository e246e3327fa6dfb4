/*
 * Layout of one timed stimulation entry: a width-1 group ID, then width-1 start and end times.
 */
package com.torvitor.gardaza.support.command.device.g103.struct.telemeterSub;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class StimulationParam extends PStruct {
    public PInt groupID = Int(1);
    public PInt startTime = Int(1);
    public PInt endTime = Int(1);
}
