/*
 * Header struct with size-2 start and length fields, then size-1 commondCount and timeOut fields,
 * six in total.
 */
package com.torvitor.gardaza.support.command.device.controller300;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class ProtocolHeader extends PStruct {
    public PInt start = Int(2);
    public PInt length = Int(2);
    public PInt commondCount = Int(1);
    public PInt timeOut = Int(1);
}
