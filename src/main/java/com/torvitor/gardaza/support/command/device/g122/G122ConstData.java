/*
 * Holds the command codes, acknowledgement length and probe-test bit masks for this device family
 * as constants. Codes above 0x7F need a (byte) cast and are stored as negative bytes, so 0xB1
 * reads back as -79. Some callers use the literal values rather than these names.
 */
package com.torvitor.gardaza.support.command.device.g122;

public interface G122ConstData {
    byte CMD_PROGRAMCTL_SET     = 0x21;
    byte CMD_RESET_SET          = 0x43;
    byte CMD_TELEEXTRA			= 0x23;
    byte CMD_TELEMTER			= 0x24;
    byte CMD_RESET              = 0x41;

    byte CMD_BASEPRO			= (byte) 0xa4;
    byte CMD_ONOFF				= (byte) 0xa2;
    byte CMD_AMPPRO				= (byte) 0xa3;
    byte CMD_MULTIFREQ			= (byte) 0xb2;
    byte CMD_SPECPRO			= (byte) 0xa5;
    byte CMD_PROBE_TEST			= (byte) 0xa6;
    byte CMD_GROUP_TEST			= (byte) 0xa7;
    byte CMD_CLEARREC			= (byte) 0xa8;
    byte CMD_PATIENTINFO		= (byte) 0xa9;
    byte CMD_GROUP_PRO			= (byte) 0xab;
    byte CMD_CLOCKSYNC			= (byte) 0xb0;
    byte CMD_PARAMRECOVER		= (byte) 0xb1;
    byte CMD_SCHTHY				= (byte) 0xaf;
    byte CMD_PARAMLIMIT			= (byte) 0xae;
    byte CMD_PA_CONT			= (byte) 0xad;
    byte CMD_PRO_NAME			= (byte) 0xac;
    byte CMD_VOL_TEST			= (byte) 0xaa;
    byte CMD_CHARGING_TEST		= (byte) 0xb9;
    byte CMD_POWER_TEST		    = (byte) 0xb8;
    byte CMD_AUTO_FIT			= (byte) 0xb6;
    byte CMD_BODY_POSE			= (byte) 0xb5;
    byte CMD_POSE_RECORD		= (byte) 0xb7;
    byte CMD_GET_PROGRAM		= (byte) 0xa0;
    byte CMD_BLUETOOTH_SWITCH   = (byte)0xB3;

    /**
     * Matches the literal 35 that G122Pulser.getAckLength returns.
     */
    int ACK_LENGTH = 35;

    int PROBE_TEST_CONFIG_1 = 0x000000ff;
    int PROBE_TEST_CONFIG_2 = 0x0000ff00;
    /**
     * Equals PROBE_TEST_CONFIG_1 | PROBE_TEST_CONFIG_2: 0xFF | 0xFF00 = 0xFFFF, covering both low
     * bytes.
     */
    int PROBE_TEST_CONFIG_3 = 0x0000ffff;
}
