/*
 * Describes the G114 ack as PStruct fields whose size arguments total 33, equal to
 * G114ConstData.ACK_LENGTH. G114Pulser.hasBluetooth sets this struct's source to commandService's
 * ack and reads indicate. Unlike Telemeter, it carries a three-size serial right after model, so
 * the two layouts diverge from that point.
 */
package com.torvitor.gardaza.support.command.device.g114.struct;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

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

    /**
     * Two-size flag word; hasBluetooth treats bit 10 as the bluetooth error indicator.
     */
    public PInt indicate = Int(2);

    public PInt flag = Int(2);

    public PInt batteryVoltage = Int(2);

    public PInt groupFlag = Int(2);

    public PByte CRC = Byte(2);

    public Reply() {
    }
}
