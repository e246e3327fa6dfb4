/*
 * Holds G131 command codes, battery voltage thresholds, frequency action codes and the
 * acknowledgement length used by the parser and pulser.
 */
package com.torvitor.gardaza.support.command.device.g131;

public class G131ConstData {
    /**
     * The (byte) cast stores codes above 0x7F as negative values, so compare them with bytes, not
     * int literals.
     */
    public static byte CMD_GROUPSET = (byte) 0x8D;
    public static final byte CMD_NEWTHERAPYSET = (byte) 0x92;
    public static final byte CMD_NEWTHERAPYREAD = (byte) 0x93;
    public static byte CMD_VOLTEST = (byte) 0x8C;
    public static byte CMD_PATIENTINFO = (byte) 0x8B;
    public static byte CMD_CLEARREC = (byte) 0x8A;
    public static byte CMD_IMPTEST = (byte) 0x89;
    public static byte CMD_SPECPRO = (byte) 0x88;
    public static byte CMD_AMPPRO = (byte) 0x86;
    public static byte CMD_BASEPRO = (byte) 0x87;
    public static byte CMD_ONOFF = (byte) 0x85;
    public static byte CMD_PARAMRECOV = (byte) 0x96;
    /**
     * getRemainPower treats each LOW value as the upper threshold and EOS as the lower; model 9
     * uses G131, model 10 G132.
     */
    public static final double VOLTAGE_EOS_G132 = 2.16;
    public static final double VOLTAGE_EOS_G131 = 2.45;
    public static final double VOLTAGE_LOW_G131 = 2.65;
    public static final double VOLTAGE_LOW_G132 = 2.66;
    public static final int NFREQ_ADD = 0x11;
    public static final int NFREQ_DEL = 0x22;
    public static final int NFREQ_EDIT = 0x33;

    public static final int ACK_LENGTH = 22;

}
