/*
 * Layout of one communication record: width-1 note and command fields, then run time as a width-2
 * hour and a width-1 minute.
 */
package com.torvitor.gardaza.support.command.device.g103.struct.telemeterSub;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class CommunicateRecord extends PStruct {
    PInt devNote = Int(1);
    PInt cmd = Int(1);
    PInt runHour = Int(2);
    PInt runMinute = Int(1);
}
