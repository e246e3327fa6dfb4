/*
 * Declares a reply record as a PStruct subclass of typed fields made by the inherited Int and Byte
 * factories. Its field sequence matches the head of Telemeter in this package, except that
 * Telemeter has no serial field between model and pcbaSerial.
 */
package com.torvitor.brasavel.commond.device.g114.struct;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

public class Reply extends PStruct {
    public PInt ok = Int(1);
    public PInt model = Int(1);
    public PInt serial = Int(3);
    public PInt pcbaSerial = Int(3);
    public PInt pcbaVersion = Int(1);
    public PInt bootVersion = Int(1);
    public PInt groupActID = Int(1);
    public PInt groupSet = Int(2);
    public PInt verifyCode = Int(2);
    public PInt version = Int(3);
    public PInt communicationProtocolVersion = Int(1);
    public PInt memType = Int(1);
    public PInt bleState = Int(1);
    public PInt sessionID = Int(2);
    public PInt indicate = Int(2);
    public PInt flag = Int(2);
    public PInt batteryVoltage = Int(2);
    public PInt groupFlag = Int(2);
    public PByte CRC = Byte(2);
}
