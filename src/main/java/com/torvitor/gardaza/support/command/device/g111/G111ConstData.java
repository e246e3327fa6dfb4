/*
 * Command codes, base-program styles, reply lengths and battery voltage limits for G111 and G112
 * devices.
 */
package com.torvitor.gardaza.support.command.device.g111;

public class G111ConstData {

    //start command
    public static final byte CMD_ONOFF = 0x65;
    public static final byte CMD_BASEPRO = 0x67;
    public static final byte CMD_IMPTEST = 0x69;
    public static final byte CMD_CLEARREC = 0x6A;
    public static final byte CMD_PATIENTINFO = 0x6B;
    public static final byte CMD_VOLTEST = 0x6C;



    /**
     * Style values sent right after CMD_BASEPRO by G111Pulser.baseProgram; NORMAL also selects the
     * normal-parameter branch there.
     */
    public static final int BASEPRO_NORMAL = 0x00;
    public static final int BASEPRO_MAGNET = 0x01;


    /**
     * ACK_LENGTH is what G111Pulser.getAckLength returns.
     */
    public static final int ACK_LENGTH = 22;
    public static final int TELE_RETLENGTH = 112;

    /**
     * G111 电池
     */
    public static final double VOLTAGE_LOW_G111 = 2.66;
    public static final double VOLTAGE_EOS_G111 = 2.16;
    /**
     * G112 电池
     */
    public static final double VOLTAGE_LOW_G112 = 2.55;
    public static final double VOLTAGE_EOS_G112 = 2.2;

}
