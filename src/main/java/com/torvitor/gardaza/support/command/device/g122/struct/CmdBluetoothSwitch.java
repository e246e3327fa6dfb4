/*
 * Describes the outgoing Bluetooth switch frame; declaration order fixes each field's position on
 * the wire. openBluetooth fills every field except CRC before wrapping the frame in a Command. The
 * fields roughly mirror the BluetoothSwitch reply: a 12-entry MAC, a 6-entry pairing password, and
 * broadcast and keep-time settings.
 */
package com.torvitor.gardaza.support.command.device.g122.struct;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

import java.util.Arrays;

public class CmdBluetoothSwitch extends PStruct {
    public PByte cmdType    	= Byte(1);
    public PByte deviceType     = Byte(1);
    public PByte operationType  = Byte(1);
    /**
     * Twelve one-width entries rather than a string, so each position is set individually.
     */
    public PInt[] mac           =array(Int(1),6*2);
    public PByte macType        = Byte(1);
    public PByte whiteFlag      = Byte(1);
    public PByte pairFlag       = Byte(1);
    /**
     * Six one-width entries; openBluetooth writes 1 through 6.
     */
    public PInt[] pairPwd       = array(Int(1),6);
    public PInt broadcastInteval    = Int(1);
    public PInt bleKeepTime         = Int(1);
    public PInt broadcastKeepTime   = Int(1);
    public PByte bleMode            = Byte(1);
    public PInt broadcastIntevalSlow= Int(1);
    public PByte CRC        = Byte(2);

    /**
     * Produces a readable dump of every field; the two arrays are rendered with Arrays.toString,
     * which calls each element's toString.
     */
    public String createPrintMsg() {
        return "CmdBluetoothSwitch{" +
                "cmdType=" + cmdType.toString() +
                ", deviceType=" + deviceType.toString() +
                ", operationType=" + operationType.toString() +
                ", mac=" + Arrays.toString(mac) +
                ", macType=" + macType.toString() +
                ", whiteFlag=" + whiteFlag.toString() +
                ", pairFlag=" + pairFlag.toString() +
                ", pairPwd=" + Arrays.toString(pairPwd) +
                ", broadcastInteval=" + broadcastInteval.toString() +
                ", bleKeepTime=" + bleKeepTime.toString() +
                ", broadcastKeepTime=" + broadcastKeepTime.toString() +
                ", bleMode=" + bleMode.toString() +
                ", broadcastIntevalSlow=" + broadcastIntevalSlow.toString() +
                ", CRC=" + CRC.toString() +
                '}';
    }


}
