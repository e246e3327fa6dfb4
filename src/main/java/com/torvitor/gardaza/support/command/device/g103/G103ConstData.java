/*
 * Holds the command bytes, sub-codes and battery voltage thresholds shared by the G103 classes.
 * G103Pulser builds its recovery command from CMD_PARAMRECOVER, PW_LIMIT and FREQ_LIMIT, and
 * G103ParamParser classifies battery state against the two voltages.
 */
package com.torvitor.gardaza.support.command.device.g103;

public interface G103ConstData {

    //檢查.開關定義
    byte CMD_ONOFF = 37;
    //檢查.脈衝定義
    byte CMD_IMPTEST = 41;
    //檢查.電激發test
    byte CMD_AMPPRO = 0x26;
    //檢查.基礎参数配置,UI設病人配置)(機芯）
    byte CMD_BASEPRO = 0x27;
    //(重置個案數據
    byte CMD_CLEARREC = 42;
    byte CMD_PATIENTINFO = 43;
    //检测電池
    byte CMD_VOLTEST = 44;


    //CMDPROGRAM
    //遠程控制-程序/程式
    byte CMD_SPECPRO = 40;
    //团队模式程序/程式设定
    byte CMD_GROUPSET = 45;

    //CMD_PARAM_LOCK 參數鎖機
    //應用的边界值：幅度/頻率/脈寬
    int AMP_LIMIT = 1;
    int FREQ_LIMIT = 2;
    int PW_LIMIT = 3;
    byte CMD_PARAMLIMIT = 0x32;

    //CMD_PARA_RECOVERY  參數恢復
    byte CMD_PARAMRECOVER = 0x35;


    /**
     * The SCHTHY_* and NFREQ_* constants share the same three values 17, 34 and 51, so a value
     * alone does not tell the two sets apart.
     */
    byte CMD_SCHTHY = 0x33;
    int SCHTHY_ADD = 17;
    int SCHTHY_DEL = 34;
    int SCHTHY_EDIT = 51;
    int NFREQ_ADD = 17;
    int NFREQ_DEL = 34;
    int NFREQ_EDIT = 51;

    byte CMD_MULTIFREQ = 0x36;

    byte CMD_CLOCKSYNC = 0x34;
    byte CMD_TELE_EXTRA = 0x23;
    byte CMD_GET_PROGRAM = 0x39;

    /**
     * VOLTAGE_EOS_G103 must stay below VOLTAGE_LOW_G103, because getVoltagePercent tests LOW first
     * and treats anything between the two as the middle state.
     */
    double VOLTAGE_EOS_G103 = 2.35;
    double VOLTAGE_LOW_G103 = 2.44;
}
