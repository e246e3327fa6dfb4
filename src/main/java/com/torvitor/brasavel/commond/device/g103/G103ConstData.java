/*
 * Constants for the G103 protocol: parameter-limit kinds, byte command codes, add/delete/edit
 * codes for the SCHTHY and NFREQ edits, and the battery voltage thresholds used by
 * G103ParamParser.
 */
package com.torvitor.brasavel.commond.device.g103;

public interface G103ConstData {

    //参数上下限
    int AMP_LIMIT    = 0x01; //幅度
    int FREQ_LIMIT   = 0x02; //频率
    int PW_LIMIT     = 0x03; //脉宽
    byte CMD_ONOFF        = 0x25; //开关机
    byte CMD_AMPPRO       = 0x26;
    byte CMD_BASEPRO      = 0x27;
    byte CMD_SPECPRO      = 0x28; //特殊工作模式
    byte CMD_IMPTEST      = 0x29; //阻抗测试
    byte CMD_CLEARREC     = 0x2A; //清除数据
    byte CMD_PATIENTINFO  = 0x2B;
    byte CMD_VOLTEST      = 0x2C; //电压检测
    byte CMD_GROUPSET     = 0x2D; //设置组
    byte CMD_CLOCKSYNC    = 0x34; //时钟同步
    /**
     * Sent as the first parameter by G103Pulser.runParamRecovery.
     */
    byte CMD_PARAMRECOVER = 0x35; //参数恢复
    byte CMD_MULTIFREQ    = 0x36; //定频多频
    byte CMD_TELE_EXTRA   = 0x23;
    byte CMD_PARAMLIMIT   = 0x32;
    byte CMD_SCHTHY       = 0x33;
    byte CMD_GET_PROGRAM  = 0x39;

    //计划疗法编辑
    int SCHTHY_ADD  = 0x11;
    int SCHTHY_DEL  = 0x22;
    int SCHTHY_EDIT = 0x33;

    //调频
    int NFREQ_ADD   = 0x11;
    int NFREQ_DEL   = 0x22;
    int NFREQ_EDIT  = 0x33;


    /**
     * G103ParamParser.getVoltagePercent treats a voltage at or above VOLTAGE_LOW_G103 as normal,
     * below VOLTAGE_EOS_G103 as EOS, and anything in between as LOW.
     */
    double VOLTAGE_EOS_G103 = 2.35;
    double VOLTAGE_LOW_G103 = 2.44;
}
