/*
 * G101 constants: expected frame lengths, command codes (CMD_BASEPRO and CMD_SPECPRO open the
 * frames G101Pulser builds) and the voltage limits G101ParamParser.getRemainPower ranks batteries
 * by.
 */
package com.torvitor.brasavel.commond.device.g101;

/**
 * TELE_RETLENGTH matches the summed field widths of Telemeter (112) and ACK_LENGTH those of Reply
 * (21), so a width change in either struct must be matched here.
 */
public class G101ConstData {
    /** 遥测返回数据长度 */
    public static final int TELE_RETLENGTH = 112;
    /** 正确返回数据长度 */
    public static final int ACK_LENGTH = 21;

    /****
     * 最新控制字回应
     */
    public static final byte CMD_NEWTHERAPYSET = 0x36; // 设置新的配置

    public static final byte CMD_NEWTHERAPYREAD = 0x37; // 读取新的配置


    /*****
     * 设置控制
     */
    // 手持机开关机
    public static final byte CMD_ONOFF = 0x25;
    // 设置基本参数
    public static final byte CMD_BASEPRO = 0x27;
    // 设置本机特殊控制字
    public static final byte CMD_SPECPRO = 0x28;

    // 设置阻抗测试
    public static final byte CMD_IMPTEST = 0x29;
    // 清除运行和刺激时间
    public static final byte CMD_CLEARREC = 0x2a;
    // 患者信息与本机控制字设置
    public static final byte CMD_PATIENTINFO = 0x2b;
    // 设置电压测试
    public static final byte CMD_VOLTEST = 0x2c;

    /** 指令 设置时使用 */
    public static final byte CMD_AMPPRO = 0x26;

    /**
     * Below this voltage, a raw reading under 145 through getVoltage, getRemainPower reports the
     * low state.
     */
    public static final double VOLTAGE_EOS_G101 = 2.45;

    /** 电池电量低的最大电压值 */
    public static final double VOLTAGE_LOW_G101 = 2.65;
}
