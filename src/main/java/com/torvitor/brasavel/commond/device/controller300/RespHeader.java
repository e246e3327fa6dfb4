/*
 * Reply header layout of ack code, length and a blank field, each two wide, six in total.
 */
package com.torvitor.brasavel.commond.device.controller300;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

/********
 * 构造描述
 *      返回帧 header 结构
 ********/
public class RespHeader extends PStruct{

    public PInt ackCode      = Int(2);
    public PInt length       = Int(2);
    public PInt blank        = Int(2);
}
