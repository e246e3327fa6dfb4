/*
 * Holds the G106 command codes and the acknowledgement length its pulser reports.
 */
package com.torvitor.gardaza.support.command.device.g106;

public class G106ConstData {

    //start command
    public static final byte CMD_ONOFF = 0x65;
    public static final byte CMD_BASEPRO = 0x67;
    public static final byte CMD_IMPTEST = 0x69;
    public static final byte CMD_CLEARREC = 0x6A;
    public static final byte CMD_PATIENTINFO = 0x6B;
    public static final byte CMD_VOLTEST = 0x6C;
    /**
     * The cast is needed because 0xD7 is above the byte range; it matches the first byte of
     * G106Pulser's switch request.
     */
    public static final byte CMD_BLUETOOTH_SWITCH = (byte) 0xD7;


    /**
     * Returned as is by G106Pulser.getAckLength.
     */
    public static final int ACK_LENGTH = 35;

}
