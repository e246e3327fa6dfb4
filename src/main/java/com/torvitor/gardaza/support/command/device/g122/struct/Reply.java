/*
 * Lays out the acknowledgement payload. Its fields up to curStance match the start of Telemeter,
 * and hasBluetooth parses it from commandService.getAckData().
 */
package com.torvitor.gardaza.support.command.device.g122.struct;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class Reply extends PStruct {
    public PInt ok              = Int(1);
    public PInt model           = Int(1);
    public PInt serial          = Int(3);
    public PInt[] version       = array(Int(1),3);
    public PInt memType         = Int(1);
    public PInt sessionID       = Int(2);
    public PInt bleState        = Int(1);
    public PInt groupActID      = Int(1);
    public PInt groupSet        = Int(2);
    /**
     * hasBluetooth throws when bit 12 of this field is set.
     */
    public PInt indicate        = Int(2);
    public PInt flag           = Int(2);
    public PInt batteryVoltage  = Int(2);
    public PInt groupFlag       = Int(2);
    public PInt curStance       = Int(1);
    public PByte res            = Byte(1);
    /**
     * Four two-width entries, occupying the same positions as amp1 to amp4 in Telemeter.
     */
    public PInt[] amps          = array(Int(2),4);
    public PByte CRC            = Byte(2);
}
