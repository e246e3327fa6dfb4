/*
 * Field layout of the stimulator acknowledgment that G107RPulser parses through setSource.
 */
package com.torvitor.brasavel.commond.device.G107R;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

public class G107RReply extends PStruct {
    public PInt ok = Int(1);
    public PInt model = Int(1);
    public PInt serial = Int(3);
    public PInt[] version = array(Int(1), 3);
    /**
     * Bit 1 here, together with the protocol versions below, decides isSupportBlueSafeOrDiff.
     */
    public PInt memType = Int(1);
    public PInt sessionID = Int(2);
    public PInt bleState = Int(1);

    public PInt groupActID = Int(1);
    public PInt groupSet = Int(2);

    /**
     * hasBluetooth throws when bit 12 of this field is set.
     */
    public PInt indicate = Int(2);
    public PInt flag = Int(2);

    public PInt batteryVoltage = Int(2);
    public PInt groupFlag = Int(2);

    public PInt protocolVersion1 = Int(1);
    public PInt protocolVersion2 = Int(1);
    /**
     * The four amps of size 2 and the CRC of size 2 bring the field sizes to 35.
     */
    public PInt[] amps = array(Int(2), 4);
    public PByte CRC = Byte(2);
}
