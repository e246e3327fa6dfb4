/*
 * A five-byte run-command record; its fields are package-private, so only this package's code can
 * read them directly.
 */
package com.torvitor.brasavel.commond.device.g104.struct.telemeterSub;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

public class CommunicateRecord extends PStruct {

    PInt devNote = Int(1); // 写入设备
    PInt cmd = Int(1); //运行指令
    PInt runHour = Int(2); // 时段运行指令的时
    PInt runMinute = Int(1); // 时段运行指令的分
}
