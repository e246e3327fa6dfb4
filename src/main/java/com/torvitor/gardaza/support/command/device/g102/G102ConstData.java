/*
 * Shared constants for the G102 protocol: command bytes that CommandBuilder puts first in a
 * request, expected record lengths, edit codes, and the battery voltage thresholds that
 * G102ParamParser compares against.
 */
package com.torvitor.gardaza.support.command.device.g102;

public class G102ConstData {
	/**
	 * Equals the sum of the field widths declared in Telemeter, which total 117 including its
	 * 2-wide CRC.
	 */
	public static final int TELE_RETLENGTH = 117;

	public final static byte CMD_SEQUENCEPRO = 0x42;

	public final static byte CMD_AMPPRO = 0x46;
	public final static byte CMD_ONOFF = 0x45;
	public final static byte CMD_BASEPRO = 0x47;
	public final static byte CMD_SPECPRO = 0x48;
	public final static byte CMD_IMPTEST = 0x49;
	/**
	 * Equals the summed widths of Reply, 20 plus its 2-wide CRC; G102Pulser returns it from
	 * getAckLength.
	 */
	public static final int ACK_LENGTH = 22;
	public final static byte CMD_CLEARREC = 0x4A;
	public final static byte CMD_PATIENTINFO = 0x4B;
	public final static byte CMD_VOLTEST = 0x4C;
	public final static byte CMD_CHARGING_TEST = 0x55;
	public final static byte CMD_NEWTHERAPYSET = 0x56;
	public final static byte CMD_NEWTHERAPYREAD = 0x57;
	public final static int NFREQ_ADD = 0x11;
	public final static int NFREQ_DEL = 0x22;
	public final static int NFREQ_EDIT = 0x33;
	/**
	 * getRemainPower returns state 0 at or above LOW, state 2 below EOS, and otherwise 1; the R
	 * pair spans 0.30 V for getRemainPowerR.
	 */
	public static final double VOLTAGE_LOW_G102 = 2.45;
	public static final double VOLTAGE_EOS_G102 = 2.37;
	public static final double VOLTAGE_FULL_G102R = 4.05;
	public static final double VOLTAGE_EMPTY_G102R = 3.75;
	public static final double VOLTAGE_LOW_G102T = 2.44;
	public static final double VOLTAGE_EOS_G102T = 2.35;
}
