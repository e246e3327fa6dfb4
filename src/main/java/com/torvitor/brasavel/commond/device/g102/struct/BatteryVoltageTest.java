/*
 * Battery check reply: one status byte, a two-byte voltage coefficient (wider than the one-byte
 * field in Telemeter) and a two-byte CRC.
 */
package com.torvitor.brasavel.commond.device.g102.struct;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

/**
 * 设备电压测试
 */
public class BatteryVoltageTest extends PStruct {

    public PInt ok = Int(1); //是否正常
    public PInt batteryVoltage = Int(2); //	电池电压比例系数
    public PByte CRC = Byte(2);  //CRC校验
}
