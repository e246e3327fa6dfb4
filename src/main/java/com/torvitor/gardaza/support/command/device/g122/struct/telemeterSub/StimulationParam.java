/*
 * Parsed entry linking a group ID to a start and end time, each a width-1 integer.
 */
package com.torvitor.gardaza.support.command.device.g122.struct.telemeterSub;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class StimulationParam extends PStruct {
    public PInt groupID = Int(1);
    public PInt startTime = Int(1);
    public PInt endTime = Int(1);
}
