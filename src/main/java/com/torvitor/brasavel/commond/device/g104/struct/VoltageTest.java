/*
 * Lays out the seven-byte voltage test reply: an ok byte, two-byte voltage and current test
 * results, and a two-byte CRC.
 */
package com.torvitor.brasavel.commond.device.g104.struct;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

public class VoltageTest extends PStruct {
    /*
            00：OK
    01-02：电压测试结果
            03-04：电流测试结果
            05-06：CRC校验*/
    public PInt ok = Int(1);
    public PInt volTestRes = Int(2);
    public PInt curTestRes = Int(2);
    public PByte CRC = Byte(2);
}
