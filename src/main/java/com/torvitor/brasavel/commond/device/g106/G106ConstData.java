/*
 * Command codes and the acknowledgement length for the G106 Bluetooth protocol, split into
 * one-byte codes and two-byte codes.
 */
package com.torvitor.brasavel.commond.device.g106;

public class G106ConstData {

    //蓝牙开关
    public static final byte CMD_BLUETOOTH_SWITCH=(byte)0xD7;

    //授权查询
    public static final int CMD_AUTHOR_QUERY=0x8400;

    //授权发送
    public static final int CMD_AUTHOR_SEND=0x0400;

    //启停刺激
    public static final byte CMD_ONOFF=0x65;
    //程序组切换
    public static final byte CMD_BASEPRO=0x67;
    //阻抗测试
    public static final byte CMD_IMPTEST=0x69;
    //电量电压测试
    public static final byte CMD_VOLTEST=0x6C;

    //患者信息
    public static final byte CMD_PATIENTINFO=0x6B;

    //清除记录
    public static final byte CMD_CLEARREC=0x6A;

    //应答长度
    public static final int ACK_LENGTH=35;
    //参数设置与查询
    public static final int CMD_CURRUENT_PARAM_SET=0x0401;
    /**
     * Each query code is its set code plus bit 15 (0x8000), so 0x0401 becomes 0x8401; the
     * authorization pair 0x0400 and 0x8400 follows the same rule.
     */
    public static final int CMD_CURRUENT_PARAM_QUERY =0x8401;
    public static final int CMD_ORIGIN_PARAM_SET=0x0402;
    public static final int CMD_ORIGIN_PARAM_QUERY =0x8402;
    public static final int CMD_MORE_PARAM_SET=0x0403;
    public static final int CMD_MORE_PARAM_QUERY =0x8403;

}
