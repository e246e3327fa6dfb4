/*
 * Parses one five-byte communication record of a note byte, a command byte, a two-byte run hour
 * and a one-byte run minute; fields are package-private.
 */
package com.torvitor.gardaza.support.command.device.g104.struct.telemeterSub;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

/**
 * 文件说明：记录一次通信的数据包
 */

public class CommunicateRecord extends PStruct {

    PInt devNote = Int(1);
    PInt cmd = Int(1);
    PInt runHour = Int(2);
    PInt runMinute = Int(1);

}
