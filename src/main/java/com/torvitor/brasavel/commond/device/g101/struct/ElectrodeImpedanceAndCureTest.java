/*
 * Layout of the electrode impedance and cure test reply: a one-wide ok value, a two-wide current
 * read as an integer, and a two-byte CRC kept as raw bytes, five in total.
 */
package com.torvitor.brasavel.commond.device.g101.struct;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

/********
 * 构造描述
 *      电极阻抗与固化测试返回包
 *
 *      +-----+------------+------+
 *      | 争取标识 | 电池固化电流  | CRC  |
 *      +-----+------------+------+
 *      |  1  |    2       |  2   |
 *      +-----+------------+------+
 ********/
public class ElectrodeImpedanceAndCureTest extends PStruct {

    public PInt ok = Int(1);
    public PInt current = Int(2);
    public PByte CRC = Byte(2);
}
