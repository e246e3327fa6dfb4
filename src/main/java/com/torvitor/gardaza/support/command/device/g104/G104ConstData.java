/*
 * Protocol constants for the G104 device: command codes, sub-operation codes, limit type selectors
 * and battery voltage thresholds.
 */
package com.torvitor.gardaza.support.command.device.g104;

public interface G104ConstData {
    byte CMD_SPECPRO = (byte) 0x48;
    byte CMD_IMPTEST = (byte) 0x49;
    byte CMD_CLEARREC = (byte) 0x4A;
    byte CMD_PATIENTINFO = (byte) 0x4B;
    byte CMD_VOLTEST = (byte) 0x4C;
    byte CMD_GROUPSET = (byte) 0x4D;
    byte CMD_CLOCKSYNC = (byte) 0x54;
    byte CMD_CHARGE = (byte) 0x55;
    /** NFREQ 操作码 */
    int NFREQ_ADD = 0x11;
    int NFREQ_DEL = 0x22;
    int NFREQ_EDIT = 0x33;
    /**SCHTHY 操作码*/
    int SCHTHY_ADD = 0x11;
    /**
     * These share their values with the NFREQ codes, so a sub-code only has meaning together with
     * its command byte.
     */
    int SCHTHY_DEL = 0x22;
    int SCHTHY_EDIT = 0x33;

    byte CMD_TELE_EXTRA = 0x23;
    byte CMD_AMPPRO = 0x46;
    byte CMD_BASEPRO = 0x47;
    byte CMD_ONOFF = 0x45;
    byte CMD_PARAMLIMIT = 0x52;
    byte CMD_SCHTHY = 0x53;
    int AMP_LIMIT = 0x01;
    int FREQ_LIMIT = 0x02;
    int PW_LIMIT = 0x03;
    byte CMD_PARAMRECOVER = 0x56;
    byte CMD_MULTIFREQ = 0x57;
    byte CMD_GET_PROGRAM = 0x59;
    /**
     * G104ParamParser.getVoltagePercent returns the first state at or above VOLTAGE_LOW_G104, the
     * third below VOLTAGE_EOS_G104, and the middle one in between.
     */
    double VOLTAGE_LOW_G104 = 2.45d;
    double VOLTAGE_EOS_G104 = 2.37d;
}
