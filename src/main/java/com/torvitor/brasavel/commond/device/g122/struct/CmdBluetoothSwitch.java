/*
 * Describes a Bluetooth settings command as a fixed sequence of fields, each created with its
 * size, and renders it as text for logging through createPrintMsg. If each size counts as bytes in
 * declaration order, the frame is 31 bytes: three header bytes, 12 mac entries, three flag bytes,
 * 6 password entries, five one-byte settings, then the 2-byte CRC.
 */
package com.torvitor.brasavel.commond.device.g122.struct;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

import java.util.Arrays;

public class CmdBluetoothSwitch extends PStruct {
    public PByte cmdType = Byte(1);                         							//0x73
    public PByte deviceType = Byte(1);                      							//0x01
    public PByte operationType = Byte(1);                   							//0x76:查询设置
    /**
     * Twelve one-byte elements; the array length is part of the frame size, so it must stay 12 for
     * every later field to keep its position.
     */
    public PInt[] mac = array(Int(1),12);                   							//12位mac  小端格式
    public PByte macType = Byte(1);                         							//(1)白名单类型:0公共/1个人/2医生/3厂家
    public PByte whiteFlag = Byte(1);                       							//开启/关闭白名单//0关闭/1开启
    public PByte pairFlag = Byte(1);                        							//开启/关闭配对//0关闭/1开启
    public PInt[] pairPwd = array(Int(1),6);//配对密码       							//6位配对密码
    public PInt broadcastInteval = Int(1);                  							//广播间隔
    public PInt bleKeepTime = Int(1);                       							//蓝牙连接状态下长时间无广播通信自动断开蓝牙连接//秒
    public PInt broadcastKeepTime = Int(1);                 							//蓝牙开机广播持续时间,0:3h常广播;0xffff:120h常广播 //min
    public PByte bleMode = Byte(1);                         							//串口	高8位广播开启、低8位广播状态  1连接、0未连接
    public PInt broadcastIntevalSlow = Int(1);              							//无设备连接情况下可触发的广播模式，每秒在广播间隔值与设定值中切换
    /**
     * If sizes count as bytes, the sum covers the 29 bytes before this field (offsets 0 through
     * 28), so adding, removing or reordering any field above changes both what is summed and where
     * the CRC sits.
     */
    public PByte CRC = Byte(2);                             							//校验  第一个字节的地址到CRC前一个字节累加得到的数值

    /**
     * Builds the log text by concatenation: scalar fields use their own toString, while the two
     * arrays go through Arrays.toString, which gives "[e1, e2, ...]" from each element's toString
     * and prints "null" if an array is null.
     */
    @Override
    public String createPrintMsg() {
        return "CmdBluetoothSwitch{" +
                "cmdType=" + cmdType.toString() +
                ", deviceType=" + deviceType.toString() +
                ", operationType=" + operationType.toString() +
                ", mac=" + Arrays.toString(mac) +
                ", macType=" + macType.toString() +
                ", whiteFlag=" + whiteFlag.toString() +
                ", pairFlag=" + pairFlag.toString() +
                ", pairPwd=" + Arrays.toString(pairPwd) +
                ", broadcastInteval=" + broadcastInteval.toString() +
                ", bleKeepTime=" + bleKeepTime.toString() +
                ", broadcastKeepTime=" + broadcastKeepTime.toString() +
                ", bleMode=" + bleMode.toString() +
                ", broadcastIntevalSlow=" + broadcastIntevalSlow.toString() +
                ", CRC=" + CRC.toString() +
                '}';
    }
}
