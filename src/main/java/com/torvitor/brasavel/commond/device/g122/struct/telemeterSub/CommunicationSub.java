package com.torvitor.brasavel.commond.device.g122.struct.telemeterSub;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PLong;

/**
 * 通信首地址信息
 * 对应结构体{@link CommunicationSub }
 */
public class CommunicationSub extends PStruct {
    /**
     * 标志位 测试标志  0-未测试 1-测试
     */
    public PInt deviceMark = Int(1);

    /**
     * 需要执行的命令
     */
    public PInt command = Int(1);

    /**
     * 系统运行时钟 读取或写入系统自带时钟
     * 0-1字节为年，2-5为月 ，6-10为日，11-15为时，16-21为分，22-27为秒
     */
    public PLong runTime = Long(4);
}
