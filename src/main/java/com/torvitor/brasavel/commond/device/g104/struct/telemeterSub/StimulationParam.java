/*
 * A three-byte entry tying a parameter group number to a start time and an end time, one byte
 * each.
 */
package com.torvitor.brasavel.commond.device.g104.struct.telemeterSub;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

public class StimulationParam extends PStruct {
    public PInt groupID = Int(1); // 参数组编号
    public PInt startTime = Int(1); // 开始时间
    public PInt endTime = Int(1); // 结束时间
}
