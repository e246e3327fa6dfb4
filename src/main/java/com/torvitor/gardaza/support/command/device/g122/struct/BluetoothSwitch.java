/*
 * Describes the reply to the Bluetooth switch command as fixed-width fields in declaration order.
 * It reports three whitelist entries, pairing settings, the device MAC and broadcast timing.
 * openBluetooth only reads mac from it.
 */
package com.torvitor.gardaza.support.command.device.g122.struct;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;
import com.torvitor.gardaza.support.command.parse.struct.field.PString;

public class BluetoothSwitch  extends PStruct {
    public PInt ok                      = Int(1);
    public PInt whitelistType1          = Int(1);
    /**
     * Each whitelist entry is a one-width type followed by a string field declared 6*2 wide; the
     * same pattern repeats three times.
     */
    public PString whitelistMac1        = Str(6*2);
    public PInt whitelistType2          = Int(1);
    public PString whitelistMac2        = Str(6*2);
    public PInt whitelistType3          = Int(1);
    public PString whitelistMac3        = Str(6*2);
    public PInt whitelistSwitch         = Int(1);
    public PInt matchSwitch             = Int(1);
    public PString matchPass            = Str(6);
    /**
     * openBluetooth requires at least 12 characters here and formats them as six colon-separated
     * pairs.
     */
    public PString mac                  = Str(6*2);
    public PInt broadcastInterval       = Int(1);
    public PInt disconnectTime          = Int(1);
    public PInt broadcastContinue       = Int(1);
    public PInt workMode                = Int(1);
    public PInt slowBroadcastInterval   = Int(1);
    public PByte crc                     = Byte(2);
}
