/*
 * Constants for the G111 protocol: command bytes, reply lengths, the two base-programming modes
 * and the battery thresholds that G111ParamParser compares against. For each board the LOW
 * threshold sits above the EOS threshold, which is what lets getRemainPower tell three battery
 * states apart.
 */
package com.torvitor.brasavel.commond.device.g111;

public class G111ConstData {
    /* 定义命令 */
    public static final byte CMD_ONOFF = 0x65; // 101
    public static final byte CMD_BASEPRO = 0x67; // 103
    public static final byte CMD_IMPTEST = 0x69; // 105
    public static final byte CMD_PATIENTINFO = 0x6B; // 107
    public static final byte CMD_CLEARREC = 0x6A; // 106
    public static final byte CMD_VOLTEST = 0x6C; // 108

    public static final int ACK_LENGTH = 22;
    public static final int TELE_RETLENGTH = 112;
    /**
     * baseProgram takes one of these two modes; G111Pulser sends NORMAL first and MAGNET second.
     */
    public static final int BASEPRO_NORMAL = 0;
    public static final int BASEPRO_MAGNET = 1;

    /* g111的低压和终止电压 */
    public static final double VOLTAGE_LOW_G111 = 2.66;
    public static final double VOLTAGE_EOS_G111 = 2.16;

    /* g112的低压和终止电压 */
    public static final double VOLTAGE_LOW_G112 = 2.55;
    public static final double VOLTAGE_EOS_G112 = 2.20;
}
