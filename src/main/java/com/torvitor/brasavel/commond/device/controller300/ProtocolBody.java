/*
 * Field layout of a body record: sequence, instruction and reply lengths, timeout, retry count,
 * sleep time, a CRC check value and four offset/verify pairs, with widths adding up to 17.
 */
package com.torvitor.brasavel.commond.device.controller300;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

/********
 * 构体描述
 *      协议体 body 结构
 ********/
public class ProtocolBody extends PStruct{

    public PInt sequence        = Int(1);
    public PInt instructionlength = Int(2);

    public PInt respLength      = Int(2);
    public PInt timeout         = Int(1);
    public PInt tryCount        = Int(1);
    public PInt sleepTime       = Int(1);
    public PInt crcCheck        = Int(1);
    /**
     * The four offset/verify pairs are each one wide and follow in fixed order, 1 to 4.
     */
    public PInt offset1         = Int(1);
    public PInt verify1         = Int(1);
    public PInt offset2         = Int(1);
    public PInt verify2         = Int(1);
    public PInt offset3         = Int(1);
    public PInt verify3         = Int(1);
    public PInt offset4         = Int(1);
    public PInt verify4         = Int(1);
}
