/*
 * Holds the fixed numbers of the G101A command protocol: command codes written as the first
 * parameter of built commands, battery thresholds for two device types, and expected response
 * lengths.
 */
package com.torvitor.gardaza.support.command.device.g101a;

public class G101AConstData {

    public static final int NFREQ_ADD = 0x11;

    public static final int NFREQ_EDIT = 0x33;

    public static final int NFREQ_DEL = 0x22;

    /**
     * Same value that G101APulser.getAckLength returns; the sizes declared in Reply also add up to
     * 21.
     */
    public static final int ACK_LENGTH = 21;

    public static final double VOLTAGE_LOW_G101T = 2.65d;
    public static final double VOLTAGE_EOS_G101T = 2.45d;
    public static final double VOLTAGE_LOW_G101A = 2.44d;
    public static final double VOLTAGE_EOS_G101A = 2.35d;

    public static final byte CMD_ONOFF = 0x25;//启动/停止刺激
    public static final byte CMD_AMPPRO = 0x26;
    public static final byte CMD_BASEPRO = 0x27;//基础程序
    public static final byte CMD_SPECPRO = 0x28;//频谱程序
    public static final byte CMD_IMPTEST = 0x29;//阻抗检测
    public static final byte CMD_CLEARREC = 0x2a;//清除记录
    public static final byte CMD_PATIENTINFO = 0x2b;//用户信息
    public static final byte CMD_VOLTEST = 0x2c;//电池电压检测

    public static final byte CMD_NEWTHERAPYSET = 0x36;
    public static final byte CMD_NEWTHERAPYREAD = 0x37;

    //遥测返回的信息长度
    public static final int TELE_RETLENGTH = 112;
}
