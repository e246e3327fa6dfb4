/*
 * Declares a five-byte client operation record: device note and command bytes, then a two-byte run
 * hour and a one-byte run minute.
 */
package com.torvitor.brasavel.commond.device.g103.struct.telemeterSub;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

public class CommunicateRecord extends PStruct {
    /*
    客户端操作记录
    */
    PInt devNote = Int(1);
    PInt cmd = Int(1);
    PInt runHour = Int(2);
    PInt runMinute = Int(1);

}
