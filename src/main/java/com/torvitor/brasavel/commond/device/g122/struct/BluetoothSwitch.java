package com.torvitor.brasavel.commond.device.g122.struct;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PString;

/**
 * Reply to the Bluetooth settings query. Each MAC field holds 12 ASCII hex characters for a 6-byte
 * address, so raw bytes 0x6C 0xF3 arrive as the characters 0x36 0x43 0x46 0x33, read as "6CF3".
 * Broadcast interval counts 10 ms steps, so 20 means 200 ms.
 */
public class BluetoothSwitch extends PStruct {
    //是否成功
    public PInt ok = Int(1);
    //第一个白名单类型
    public PInt whitelistType1 = Int(1);
    //第1个白名单mac
    public PString whitelistMac1 = Str(12);
    //第2个白名单类型
    public PInt whitelistType2 = Int(1);
    //第2个白名单mac
    public PString whitelistMac2 = Str(12);
    //第3个白名单类型
    public PInt whitelistType3 = Int(1);
    //第3个白名单mac
    public PString whitelistMac3 = Str(12);
    //开启/关闭白名单
    public PInt whitelistSwitch = Int(1);
    //开启/关闭配对
    public PInt matchSwitch = Int(1);
    //配对密码，不足补零
    public PString matchPass = Str(6);
    //蓝牙mac，以ASCLL码方式传输，如：具体mac = 0x6c 0xf3 0x7f ...... 则当前接受到的mac=0x36 0x43 0x46 0x33 0x37 0x46 ...... 用户收到数据后根据传输的ascll码将单个元素组成mac。
    public PString mac = Str(12);
    //广播间隔，单位10ms
    public PInt broadcastInterval = Int(1);
    //蓝牙连接状态下长时间无广播通信自动断开蓝牙连接
    public PInt disconnectTime = Int(1);
    //蓝牙开机广播持续时间，为0将持续3小时，为0xFFFF将持续120小时
    public PInt broadcastContinue = Int(1);
    //串口 高8位广播开启、低8位广播状态  1连接、0未连接
    public PInt workMode = Int(1);
    //无设备连接情况下可触发的广播模式，每秒在增大广播间隔值与设定值中切换
    public PInt slowBroadcastInterval = Int(1);
    //校验码
    public PByte crc = Byte(2);  //校验码
}
