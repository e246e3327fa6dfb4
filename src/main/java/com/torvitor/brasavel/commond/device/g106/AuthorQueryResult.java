/*
 * An eight-byte authorization reply made of a status code, a random number, a session ID and a
 * CRC, each two bytes wide.
 */
package com.torvitor.brasavel.commond.device.g106;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

public class AuthorQueryResult extends PStruct {

    public PInt ok = Int(2); // 状态/错误代码
    public PInt random = Int(2); //随机数
    public PInt session = Int(2); //会话ID
    public PInt crc = Int(2); //CRC校验

}
