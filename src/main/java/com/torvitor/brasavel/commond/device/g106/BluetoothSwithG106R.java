package com.torvitor.brasavel.commond.device.g106;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PString;

public class BluetoothSwithG106R extends PStruct {

    public PInt ok = Int(1); // 参数错误代码

    public PInt whitelistType1 = Int(1); // 白名单 1 类型
    public PString whitelistMac1 = Str(6); // 白名单 1 的内容

    public PInt whitelistType2 = Int(1); // 白名单 2 的类型
    public PString whitelistMac2 = Str(6); // 白名单 2 的内容

    public PInt whitelistType3 = Int(1); // 白名单 3 的类型
    public PString whitelistMac3 = Str(6); // 白名单 3 的内容

    public PInt whitelistSwitch = Int(1); // 白名单开关
    public PInt matchSwitch = Int(1); // 配对开关
    public PString matchPass = Str(6); // 配对密码

    public PByte mac [] = array(Byte(1), 6); // MAC 地址

    public PInt broadcastInterval = Int(1); // 广播间隔
    public PInt disconnectTime = Int(1); // 断开蓝牙时间
    public PInt broadcastContinue = Int(1); // 广播维持时间
    public PInt workMode = Int(1); // 工作模式

    public PInt slowBroadcastInterval = Int(1); // 慢广播间隔

    public PByte crc = Byte(2); // CRC校验
}
