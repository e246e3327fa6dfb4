/*
 * The device status reply parsed from the stored acknowledgement. G106Pulser reads its protocol
 * date and software version to choose a Bluetooth switch flow.
 */
package com.torvitor.brasavel.commond.device.g106;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

public class G106RSReply extends PStruct {

    public PInt ok = Int(1);
    /**
     * This byte sits at index 1, the position hasBluetooth checks in the raw acknowledgement.
     */
    public PInt model = Int(1);
    public PInt serial = Int(3);
    public PInt pcbaSerial = Int(3);
    /**
     * isSupportSafe weights these three one-byte parts by 100, 10 and 1, so 1,0,4 reads as 104.
     */
    public PInt softVersion [] = array( Int(1), 3);
    public PInt programCompileYear = Int(1);
    public PInt programCompileMonth = Int(1);
    public PInt programCompileDay = Int(1);
    public PInt memoryMapInfo = Int(1); // 存储方案:bit0~bit1:程序组,bit2:数采,bit3-bit4:帧格式设置,bit5:程序组参数,bit6:事件表
    public PInt communicationAndDataCollectStatus = Int(1); // 通信信道:bit0-bit1,数据采集使能:bit2
    public PInt currentProgramGroup = Int(1); // 当前程序组编号
    public PInt groupSwitch = Int(2); // 组切换状态
    public PInt programGroupFlag = Int(2); // 程序组参数采样标志
    public PInt sessionId = Int(2); // 会话ID
    public PInt voltage = Int(2); // 电压值((V+D)/256)
    public PInt intervalStatus = Int(2); // 间歇状态:bit0-bit7:间歇剩余时间
    public PInt runtimeStatusFlag = Int(2); // 动作标志（刺激状态1:付费程序,0:免费程序）
    /**
     * isSupportSafe returns false for year 2 before it compares the combined date.
     */
    public PInt protocolYear = Int(1); // 协议编译时间:年
    public PInt protocolMonth = Int(1); // 协议编译时间:月
    public PInt protocolDay = Int(1); // 协议编译时间:日
    public PInt bootVersion = Int(1); // BOOT版本号
    public PByte crc = Byte(2);
}
