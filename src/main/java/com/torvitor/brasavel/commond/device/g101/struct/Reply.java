/*
 * Layout of the device's short reply: identity fields, stimulation settings, the control flag and
 * loop and auto timers, reserved bytes and a CRC. Its widths add up to 21, the length
 * G101ConstData.ACK_LENGTH and G101Pulser.getAckLength report, and its first 17 bytes match the
 * opening fields of Telemeter.
 */
package com.torvitor.brasavel.commond.device.g101.struct;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

/********
 * 构造描述
 *      设备返回信息结构体
 ********/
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
