/*
 * Lays out the device report frame with the same leading fields, sizes and order as Telemeter up
 * to its reserved byte. It stores the four current amplitudes as one array and ends right after
 * them with a 2-byte CRC.
 */
package com.torvitor.brasavel.commond.device.g122.struct;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

/**
 * 功能说明：报告
 */
public class Reply extends PStruct {

    public PInt ok = Int(1);  //是否成功

    public PInt model = Int(1);     //★机型

    public PInt serial = Int(3);    //★序列号

    public PInt[] version = array(Int(1), 3);    //★版本号

    public PInt memType = Int(1);             //★存储器型号

    public PInt sessionID = Int(2);      //★会话期ID编号

    public PInt bleState = Int(1);       //★蓝牙状态

    public PInt groupActID = Int(1);          //★活动程控组的当前ID号

    public PInt groupSet = Int(2);    //★当前群组的标示数值

    public PInt indicate = Int(2);       //★临床指示

    public PInt flag = Int(2);               //★当前操作状态flag

    public PInt batteryVoltage = Int(2);       //★当前电池电压

    public PInt groupFlag = Int(2);          //★当前程控组数值状态

    public PInt curStance = Int(1);         //★当前姿态

    public PByte res = Byte(1);            //★预留1字节

    /**
     * Four two-byte entries, matching Telemeter's amp1 to amp4, so the CRC follows 33 bytes of
     * data when sizes count as bytes.
     */
    public PInt[] amps = array(Int(2), 4);//★ 四组电流幅值

    public PByte CRC = Byte(2);  //校验码

}
