/*
 * Holds the G114 reply length and command codes. G114Pulser reads ACK_LENGTH, CMD_PARAMRECOVER and
 * CMD_BLUETOOTH_SWITCH from here.
 */
package com.torvitor.gardaza.support.command.device.g114;

public class G114ConstData {
    /**
     * Matches the size arguments of Reply, which add up to 33.
     */
    public static final int ACK_LENGTH = 33;
    public static final byte CMD_ONOFF = 0x65;
    public static final byte CMD_BASEPRO = 0x67;
    public static final byte CMD_PATIENTINFO = 0x6B;
    public static final byte CMD_CLEARREC = 0x6A;
    public static final byte CMD_PARAMRECOVER = 0x6B;
    public static final byte CMD_IMPTEST = 0x69;
    public static final byte CMD_VOLTEST = 0x6C;
    public static final byte CMD_BLUETOOTH_SWITCH = 0x71; //关闭/开始蓝牙
}
