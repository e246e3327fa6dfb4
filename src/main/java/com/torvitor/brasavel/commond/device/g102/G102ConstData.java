/*
 * Constants for the G102 code: single-letter command codes that start each outgoing frame, reply
 * lengths, add/delete/edit opcodes, and battery voltage thresholds that G102ParamParser compares
 * converted readings against.
 */
package com.torvitor.brasavel.commond.device.g102;

/**
 * g102通信协议
 */
public class G102ConstData {

    public static final byte CMD_SEQUENCEPRO = 'B'; //序列程序设置;
    public static final byte CMD_AMPPRO = 'F'; //振幅载波程序设置;
    public static final byte CMD_BASEPRO = 'G'; //基本程序设置;
    public static final byte CMD_SPECPRO = 'H'; //特殊程序设置;
    public static final byte CMD_ONOFF = 'E'; //刺激开关设置;
    public static final byte CMD_CLEARREC = 'J'; //清除记录;
    public static final byte CMD_IMPTEST = 'I'; //电极阻抗和质量测试;
    public static final byte CMD_PATIENTINFO = 'K';//病人信息读取与设置
    public static final byte CMD_VOLTEST = 'L'; //电池电量检查
    public static final byte CMD_CHARGING_TEST = 'U'; //充电测试
    public static final byte CMD_NEWTHERAPYSET = 'V';
    public static final byte CMD_NEWTHERAPYREAD = 'W';

    public static final int TELE_RETLENGTH = 0x75;
    /**
     * G102Pulser.getAckLength returns this as the expected acknowledgement length.
     */
    public static final int ACK_LENGTH = 22;

    public static final int NFREQ_ADD = 0x11;
    public static final int NFREQ_DEL = 0x22;
    public static final int NFREQ_EDIT = 0x33;


    /**
     * getRemainPowerR scales a G102R voltage linearly across the 0.30 V span between EMPTY and
     * FULL.
     */
    public static final double VOLTAGE_FULL_G102R = 4.05;  //G102R的电池高压
    public static final double VOLTAGE_EMPTY_G102R = 3.75; //G102R的电池低压

    /**
     * getRemainPower reports state 0 at or above LOW, state 2 below EOS and state 1 in between;
     * getRemainPowerT uses the T pair the same way.
     */
    public static final double VOLTAGE_LOW_G102 = 2.45;  //G102的电池低压
    public static final double VOLTAGE_EOS_G102 = 2.37; //G102的电池耗尽点

    public static final double VOLTAGE_LOW_G102T = 2.44;
    public static final double VOLTAGE_EOS_G102T = 2.35;

}
