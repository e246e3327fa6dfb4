/*
 * Lays out a parameter reply whose fields from ok through autoStopTime match the opening fields of
 * Telemeter in size and order, followed by two reserved bytes and a CRC.
 */
package com.torvitor.brasavel.commond.device.g101a.struct;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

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
    /**
     * Bit 14 of this two-byte flag is the bit that isVoltageMode reads on the Telemeter copy.
     */
    public PInt flag = Int(2);
    public PInt loopOpenTime = Int(1);
    public PInt loopIntervalTime = Int(1);
    public PInt autoStartTime = Int(1);
    public PInt autoStopTime = Int(1);


    public PByte res =Byte(2);
    /**
     * The fields add to 17 bytes through autoStopTime, then 2 reserved and 2 CRC bytes, giving 21,
     * which equals ACK_LENGTH.
     */
    public PByte CRC =Byte(2);
}
