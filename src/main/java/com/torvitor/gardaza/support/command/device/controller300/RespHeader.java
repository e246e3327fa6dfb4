/*
 * Response header struct of three size-2 fields, ackCode, length and blank, six in total.
 */
package com.torvitor.gardaza.support.command.device.controller300;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class RespHeader extends PStruct {
    public PInt ackCode = Int(2);
    public PInt length = Int(2);
    public PInt blank = Int(2);
}
