/*
 * Holds constants for the G131 and G132 models: battery voltage thresholds for each model, command
 * code bytes, NFREQ codes and the expected acknowledgement length.
 */
package com.torvitor.brasavel.commond.device.g131;

public class G131ConstData {
    /**
     * For each model the EOS threshold sits below the LOW threshold, and
     * G131ParamParser.getRemainPower relies on that order to pick one of three bands.
     */
    public static final double VOLTAGE_EOS_G131 = 2.45;
    public static final double VOLTAGE_LOW_G131 = 2.65;
    public static final double VOLTAGE_EOS_G132 = 2.16;
    public static final double VOLTAGE_LOW_G132 = 2.66;

    public static byte CMD_ONOFF       = (byte)0x85;
    public static byte CMD_BASEPRO     = (byte)0x87;
    public static byte CMD_AMPPRO      = (byte)0x86;
    public static byte CMD_SPECPRO     = (byte)0x88;
    public static byte CMD_IMPTEST     = (byte)0x89;
    public static byte CMD_CLEARREC    = (byte)0x8A;
    public static byte CMD_PATIENTINFO = (byte)0x8B;
    public static byte CMD_VOLTEST     = (byte)0x8C;
    public static byte CMD_GROUPSET    = (byte)0x8D;
    /**
     * G131Pulser.runParamRecovery sends this as the first parameter of its command.
     */
    public static byte CMD_PARAMRECOV  =  (byte)0x96;
    public static final byte CMD_NEWTHERAPYSET  = (byte)0x92;
    public static final byte CMD_NEWTHERAPYREAD = (byte)0x93;

    public static final int NFREQ_ADD = 0x11;
    public static final int NFREQ_DEL = 0x22;
    public static final int NFREQ_EDIT = 0x33;

    /**
     * G131Pulser.getAckLength returns this value.
     */
    public static final int ACK_LENGTH = 22;
}
