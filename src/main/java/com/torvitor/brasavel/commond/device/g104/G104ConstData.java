/*
 * Holds the G104 constants: battery voltage thresholds, parameter-limit modes, one-byte command
 * codes, and add, edit and delete sub-codes for timed schedules and frequency lists.
 * G104ParamParser reads the voltage thresholds and AMP_LIMIT.
 */
package com.torvitor.brasavel.commond.device.g104;

public interface G104ConstData {
    //电量耗尽
    double VOLTAGE_EOS_G104 = 2.37;
    //低电量
    double VOLTAGE_LOW_G104 = 2.45;
    int AMP_LIMIT = 1, FREQ_LIMIT = 2, PW_LIMIT = 3;
    /*
     * G104 COMMAND LIST
     */
    byte CMD_ONOFF = (byte) 0x45;
    byte CMD_AMPPRO = (byte) 0x46;
    byte CMD_BASEPRO = (byte) 0x47;
    byte CMD_IMPTEST = (byte) 0x49;
    byte CMD_SPECPRO = (byte) 0x48;
    byte CMD_CHARGE = (byte) 0x55;
    byte CMD_MULTIFREQ = (byte) 0x57;
    byte CMD_TELE_EXTRA = (byte) 0x23;
    byte CMD_CLEARREC = (byte) 0x4A;
    byte CMD_PATIENTINFO = (byte) 0x4B;
    byte CMD_VOLTEST = (byte) 0x4C;
    byte CMD_GROUPSET = (byte) 0x4D;
    byte CMD_CLOCKSYNC = (byte) 0x54;
    byte CMD_SCHTHY = (byte) 0x53;
    byte CMD_PARAMLIMIT = (byte) 0x52;
    byte CMD_PARAMRECOVER = (byte) 0x56;
    byte CMD_GET_PROGRAM = (byte) 0x59;

    /**
     * SCHTHY_* and NFREQ_* hold identical values (add 0x11, delete 0x22, edit 0x33), so a sub-code
     * alone does not say which list it targets.
     */
    int SCHTHY_ADD = 0x11;
    int SCHTHY_EDIT = 0x33;
    int SCHTHY_DEL = 0x22;

    int NFREQ_ADD = 0x11;
    int NFREQ_EDIT = 0x33;
    int NFREQ_DEL = 0x22;
}
