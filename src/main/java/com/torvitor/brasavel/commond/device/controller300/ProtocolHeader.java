/*
 * Header layout with start and length two wide and command count and timeout one wide, six in
 * total.
 */
package com.torvitor.brasavel.commond.device.controller300;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

/********
 * 构造描述
 *      协议头 header 结构
 ********/
public class ProtocolHeader extends PStruct{

    public PInt start        = Int(2);
    public PInt length       = Int(2);
    public PInt commondCount = Int(1);
    public PInt timeOut      = Int(1);
}
