/*
 * Lays out the Bluetooth switch request as command, device and operation type bytes, a six-byte
 * MAC with its type, whitelist and pairing flags, a six-byte pairing password and broadcast timing
 * and mode bytes.
 */
package com.torvitor.gardaza.support.command.device.g106;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

/**get device mac**/
public class CmdBlueSwithG106RS extends PStruct {
    public PByte cmdType = Byte(1);
    public PByte deviceType = Byte(1);
    public PByte operationType = Byte(1);
    public PInt[] mac = array(Int(1), 6);
    public PByte macType = Byte(1);
    public PByte whiteFlag = Byte(1);
    public PByte pairFlag = Byte(1);
    public PInt[] pairPwd = array(Int(1), 6);
    public PInt broadcastInteval = Int(1);
    public PInt bleKeepTime = Int(1);
    public PInt broadcastKeepTime = Int(1);
    public PByte bleMode = Byte(1);
    public PInt broadcastIntevalSlow = Int(1);
    /**
     * 33 reserved bytes pad the request so that, with the CRC, it totals 58 bytes, the length of
     * G106Pulser's preset array.
     */
    public PByte res1 = Byte(33);
    public PByte CRC = Byte(2);
}
