package com.torvitor.brasavel.commond.device.g106;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

// 蓝牙开关指令
public class CmdBlueSwithG106RS extends PStruct {

    public PByte cmdType = Byte(1);//指令类型 0x01：读取指令，0x02：设置指令

    public PByte deviceType=Byte(1);//设备通信硬件类型(1字节)
// 0x1A：G100S，0x1B：G100SR，0x0F：G117C, 0x1D:G106RS, 0x1E:G100R
    //仅作区分设备型号参考，BLE在读取信息的时候才会识别设备蓝牙mac、软硬件版本；
    //对于通信模块为G100/G102的，此部分可放到预留字段(字节数不变)
    public PByte operationType=Byte(1);//操作类型(1字节) //0x01：读取蓝牙mac地址，
    // 0x02：设置蓝牙的mac地址，0x0F：配对状态设置 ，0x15：读取开放信息（mac地址、软硬件版本），0x2A:绑定操作， 0x1B：:读取蓝牙白名单

    public PInt[] mac=array(Int(1),6);//6个字节，低字节在前，为0进行占位
    public PByte macType=Byte(1);//1字节，0x01公共地址，仅读取时有效
    public PByte whiteFlag=Byte(1);//1字节，0x00白名单开，0x01白名单关闭，仅在操作类型是0x0F配对状态设置时有效
    public PByte pairFlag=Byte(1);//1字节，0x00配对开，0x01配对关闭，仅在操作类型是0x0F配对状态设置时有效
    public PInt[] pairPwd=array(Int(1),6);//6个字节，配对密码，低字节在前，为0进行占位，仅在配对状态变化（0x0F）时候有意义

    public PInt broadcastInteval=Int(1);//广播间隔（ms）。取值范围：0或32~2000   0表示保留无修改；仅在操作类型为0x0E设备类型是0x1D的情况下有效
    public PInt bleKeepTime=Int(1);//蓝牙维持时间（min）。取值范围：0或2~255    0表示保留无修改；仅在操作类型为0x0E设备类型是0x1D的情况下有效
    public PInt broadcastKeepTime=Int(1);//广播维持时间（min）。取值范围：0或2~255 。0表示保留无修改；仅在操作类型为0x0E设备类型是0x1D的情况下有效
    public PByte bleMode=Byte(1);//特殊蓝牙模式使能（0x00：禁用 0x01：启用）；仅在操作类型为0x0E设备类型是0x1D的情况下有效
    public PInt broadcastIntevalSlow=Int(1);//特殊蓝牙模式广播间隔（ms）；仅在操作类型为0x0E设备类型是0x1D的情况下有效， 且特殊蓝牙模式启用（0x01）时生效
    public PByte res1=Byte(33); //33字节 预留
    public PByte CRC=Byte(2);//CRC校验，2字节
}
