/*
 * Shared G101 constants: the reply length returned by G101Pulser.getAckLength, command codes used
 * to start built commands, and the voltage thresholds that getRemainPower compares against.
 */
package com.torvitor.gardaza.support.command.device.g101;

public class G101ConstData {
    /**
     * Equals the sum of Reply's field size arguments.
     */
    public static final int ACK_LENGTH = 21;

    public static final byte CMD_ONOFF = 0x25;
    public static final byte CMD_AMPPRO = 0x26;
    public static final byte CMD_BASEPRO = 0x27;
    public static final byte CMD_SPECPRO = 0x28;
    public static final byte CMD_IMPTEST = 0x29;
    public static final byte CMD_CLEARREC = 0x2A;
    public static final byte CMD_PATIENTINFO = 0x2B;
    public static final byte CMD_VOLTEST = 0x2C;
    /**
     * Equals the sum of Telemeter's field size arguments.
     */
    public static final int TELE_RETLENGTH = 112;

    public static final byte CMD_NEWTHERAPYREAD = 55;
    public static final byte CMD_NEWTHERAPYSET = 54;
    /**
     * getRemainPower picks state 0 at or above this value, state 2 below VOLTAGE_EOS_G101, and
     * state 1 between the two.
     */
    public static final double VOLTAGE_LOW_G101 = 2.65;
    public static final double VOLTAGE_EOS_G101 = 2.45;

}
