/*
 * Layout of the battery voltage test reply: a one-wide ok value, a one-wide voltage reading read
 * as an integer, and a two-byte CRC kept as raw bytes, four in total.
 */
package com.torvitor.brasavel.commond.device.g101.struct;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

/********
 * 构造描述
 *      电池电压测试返回包
 *
 *      +-----+------------+------+
 *      | 争取标识 | 电池电压值  | CRC  |
 *      +-----+------------+------+
 *      |  1  |    1       |  2   |
 *      +-----+------------+------+
 ********/
public class BatteryVoltageTest extends PStruct {

    public PInt ok = Int(1);
    public PInt batteryVoltage = Int(1);
    public PByte CRC = Byte(2);
}
