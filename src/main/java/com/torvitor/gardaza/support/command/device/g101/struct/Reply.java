/*
 * Short status struct whose fields up to autoStopTime match Telemeter's in name, order and size.
 * It ends with size-2 res and CRC byte fields. Its size arguments add up to 21, the value of
 * ACK_LENGTH, so changing any width breaks that match.
 */
package com.torvitor.gardaza.support.command.device.g101.struct;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class Reply extends PStruct {
    public PInt ok = Int(1);
    public PInt model = Int(1);
    public PInt serial = Int(3);
    public PByte blank = Byte(1);
    public PInt electorPolarity = Int(1);
    public PInt shellAndSoftstartTime = Int(1);
    public PInt amplitude = Int(1);
    public PInt frequency = Int(1);
    public PInt pulseWidth = Int(1);
    public PInt flag = Int(2);
    public PInt loopOpenTime = Int(1);
    public PInt loopIntervalTime = Int(1);
    public PInt autoStartTime = Int(1);
    public PInt autoStopTime = Int(1);
    public PByte res = Byte(2);
    public PByte CRC = Byte(2);
}
