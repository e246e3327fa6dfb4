/*
 * Struct of per-instruction settings: a sequence number, size-2 instructionlength and respLength,
 * then size-1 timeout, tryCount, sleepTime and crcCheck, and four offset/verify pairs of size 1
 * each. The size arguments total 17.
 */
package com.torvitor.gardaza.support.command.device.controller300;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class ProtocolBody extends PStruct {
    public PInt sequence = Int(1);
    public PInt instructionlength = Int(2);
    public PInt respLength = Int(2);
    public PInt timeout = Int(1);
    public PInt tryCount = Int(1);
    public PInt sleepTime = Int(1);
    public PInt crcCheck = Int(1);
    public PInt offset1 = Int(1);
    public PInt verify1 = Int(1);
    public PInt offset2 = Int(1);
    public PInt verify2 = Int(1);
    public PInt offset3 = Int(1);
    public PInt verify3 = Int(1);
    public PInt offset4 = Int(1);
    public PInt verify4 = Int(1);
}
