/*
 * Command bytes for the G114 board, plus the 33-long acknowledgement length returned by
 * getAckLength. G114Pulser builds its parameter-recovery and Bluetooth-switch commands from these
 * values.
 */
package com.torvitor.brasavel.commond.device.g114;

public class G114ConstData {
    /* 定义命令 */
    public static final byte CMD_ONOFF = 0x65; // 101 回复
    public static final byte CMD_PARAMRECOVER = 0x6B; // 107 回复
    public static final byte CMD_BASEPRO = 0x67; // 103 回复
    public static final byte CMD_IMPTEST = 0x69; // 105 回复
    public static final byte CMD_PATIENTINFO = 0x6B; // 107 回复
    public static final byte CMD_CLEARREC = 0x6A; // 106 回复
    public static final byte CMD_VOLTEST = 0x6C; // 108 回复
    public static final byte CMD_BLUETOOTH_SWITCH = 0x71; // 113 回复
    public static final int ACK_LENGTH = 33;
}
