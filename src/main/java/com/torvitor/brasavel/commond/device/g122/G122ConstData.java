/*
 * Collects the command codes and shared numbers used by the g122 pulser code. Every code is a Java
 * byte, so codes above 0x7F are written as negative literals: -0x4d has the bit pattern 0xB3.
 * Interface fields are implicitly public, static and final, so ACK_LENGTH is a constant just like
 * the fields marked explicitly. G122Pulser.getAckLength returns it as the shared ack length of 35.
 */
package com.torvitor.brasavel.commond.device.g122;

/**
 * BaseBlePulser and G122Pulser read these values by qualified name, such as
 * G122ConstData.CMD_BLUETOOTH_SWITCH and CMD_PARAMRECOVER, without implementing the interface.
 */
public interface G122ConstData {

    /**
     * 获取主参数
     * */
    public static final byte CMD_TELEMTER = 0x24;

    /**
     * 获取附参
     */
    public static final byte CMD_TELEEXTRA = 0x23;

    /**
     * 脉冲主控设置 命令码
     * */
    public static final byte CMD_PROGRAMCTL_SET = 0x21;

    /**
     * 复位命令
     * */
    public static final byte CMD_RESET = 0x41;

    /**
     * 复位命令 设置
     * */
    public static final byte CMD_RESET_SET = 0x43;


    /**
     * 蓝牙的开关 命令码设置
     * */
    public static final byte CMD_BLUETOOTH_SWITCH = -0x4d;

    /**
     * 自动调试的 命令码设置
     * */
    public static final byte CMD_AUTO_FIT = -0x4a;

    /**
     * 体位的 命令码设置
     * */
    public static final byte CMD_BODY_POSE = -0x4b;

    /**
     * 充电 命令码设置
     * */
    public static final byte CMD_CHARGING_TEST = -0x47;

    /**
     * 电压 命令码设置
     * */
    public static final byte CMD_POWER_TEST = -0x48;

    /**
     * 体位记录 命令码设置
     * */
    public static final byte CMD_POSE_RECORD = -0x49;


    /**
     * 设备上下限 命令码设置
     * */
    public static final byte CMD_PARAMLIMIT = -0x52;

    /**
     *  对数字体设置
     * */
    public static final byte CMD_PA_CONT = -0x53;

    /**
     * 时间同步 命令码设置
     * */
    public static final byte CMD_CLOCKSYNC = -0x50;
    /**
     * 恢复出厂值 命令码设置
     * */
    public static final byte CMD_PARAMRECOVER = -0x4f;


    /**
     * 记录清除 命令码设置
     * */
    public static final byte CMD_CLEARREC = -0x58;


    /**
     * 修改脉冲主控的 命令码设置
     * */
    public static final byte CMD_BASEPRO = -0x5c;
    /**
     * 修改多频率的 命令码设置
     * */
    public static final byte CMD_MULTIFREQ = -0x4e;
    /**
     * 修改单通道多频率的 命令码设置
     * */
    public static final byte CMD_SPECPRO = -0x5b;
    /**
     * 修改计划表结合的 命令码设置
     * */
    public static final byte CMD_SCHTHY = -0x51;
    /**
     * 修改组合程控的命令码
     * */
    public static final byte CMD_GROUP_PRO = -0x55;
    /**
     *  修改组合程控名称的命令码
     * */
    public static final byte CMD_PRO_NAME = -0x54;
    /**
     * 修改幅值调控次数的命令码
     * */
    public static final byte CMD_AMPPRO = -0x5d;

    /**
     * 获取病人资料的命令码
     * */
    public static final byte CMD_PATIENTINFO = -0x57;


    /**
     * 获取电压测试命令码
     * */
    public static final byte CMD_VOL_TEST = -0x56;


    /**
     * 开关状态 命令码设置
     * */
    public static final byte CMD_ONOFF = -0x5e;

    /**
     * 组合通道测试命令码
     * */
    public static final byte CMD_GROUP_TEST = -0x59;

    /**
     * 探头正负极 命令码设置
     * */
    public static final byte CMD_PROBE_TEST = -0x5a;

    /**
     * 获取物理程控 命令码设置
     * */
    public static final byte CMD_GET_PROGRAM = -0x60;
    /**
     * 组合测试里面，通道的电极位置
     * */
    public static final int PROBE_TEST_CONFIG_1 = 0xff;
    /**
     * 0xff << 8 evaluates to 0xff00, which is the second-lowest byte, next to CONFIG_1's 0xff in
     * the lowest byte.
     */
    public static final int PROBE_TEST_CONFIG_2 = 0xff << 8;
    /**
     * 0xffff covers both bytes and equals PROBE_TEST_CONFIG_1 | PROBE_TEST_CONFIG_2.
     */
    public static final int PROBE_TEST_CONFIG_3 = 0xffff;
    // 一个公共的ack长度。
    int ACK_LENGTH = 35;
}
