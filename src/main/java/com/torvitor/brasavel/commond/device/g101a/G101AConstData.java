/*
 * Holds the constants shared by the G101A code: the command bytes that open outgoing frames, fixed
 * reply lengths, and battery thresholds in volts for each model, which G101AParamParser compares a
 * converted reading against.
 */
package com.torvitor.brasavel.commond.device.g101a;

public class G101AConstData {
    public static final byte CMD_ONOFF        = (byte)0x25;
    public static final byte CMD_AMPPRO       = (byte)0x26;
    public static final byte CMD_BASEPRO      = (byte)0x27;
    public static final byte CMD_SPECPRO      = (byte)0x28;
    public static final byte CMD_IMPTEST      = (byte)0x29;
    public static final byte CMD_CLEARREC     = (byte)0x2A;
    public static final byte CMD_PATIENTINFO  = (byte)0x2B;
    public static final byte CMD_VOLTEST      = (byte)0x2c;
    public static final byte CMD_NEWTHERAPYSET      = (byte)0x36;
    public static final byte CMD_NEWTHERAPYREAD      = (byte)0x37;


    /* G101A param */
    public static final int NFREQ_ADD = 0x11;
    public static final int NFREQ_DEL = 0x22;
    public static final int NFREQ_EDIT = 0x33;

    public static final int ACK_LENGTH   = 21;


    /**
     * Equals the byte total of the Telemeter layout, so a change to that struct's field sizes must
     * change this too.
     */
    public static final int TELE_RETLENGTH = 112;

    /**
     * For each model the EOS level sits below the LOW level; getRemainPower tests LOW first and
     * relies on that order.
     */
    public static final double VOLTAGE_EOS_G101T  =     2.45;
    public static final double VOLTAGE_LOW_G101T  =     2.65;
    public static final double VOLTAGE_EOS_G101A  =     2.35;
    public static final double VOLTAGE_LOW_G101A  =     2.44;



}
