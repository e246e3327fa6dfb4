/*
 * Response layout for a battery voltage test: an ok field, a raw two-byte voltage reading and a
 * CRC. getVoltage converts such a reading.
 */
package com.torvitor.brasavel.commond.device.g131.struct;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

/**
 * 电池电压测试{@link BatteryVoltageTest }
 */
public class BatteryVoltageTest extends PStruct {
    public PInt ok = Int(1);

    //电池电压值
    //电池电压 = AD测量值 * 参考电压1.236 * 2 * 2 / 4095（2字节）
    //需要根据对应的设备型号按不同算法计算
    public PInt batteryVoltage = Int(2);
    public PByte CRC = Byte(2);
}
