/*
 * Short status reply whose fields from ok through autoStopTime match Telemeter's in order and
 * size, followed directly by a two-byte CRC instead of Telemeter's dates, name, counters and
 * extended limits.
 */
package com.torvitor.brasavel.commond.device.g102.struct;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

public class Reply extends PStruct {
    //是否正常
    public PInt ok = Int(1);

    //设备型号
    public PInt model = Int(1);

    public PInt serial = Int(3); // UID,serial

    public PInt batteryVoltage = Int(1);//电池电压比例系数

    /**
     * Index 0 is program A and index 1 is program B, the same as in the amplitude and pulse width
     * arrays.
     */
    public PInt[] electorPolarity = array(Int(1), 2); //A, B

    public PInt shellAndSoftstartTime = Int(1);//刺激与间歇时间

    public PInt[] amplitude = array(Int(1), 2);

    public PInt[] pulseWidth = array(Int(1), 2);

    public PInt frequency = Int(1);

    public PInt flag = Int(2);

    //循环时间
    public PInt loopOpenTime = Int(1);

    //重复时间
    public PInt loopIntervalTime = Int(1);

    //自动启动时间
    public PInt autoStartTime = Int(1);

    //自动停止时间
    public PInt autoStopTime = Int(1);

    //CRC
    public PByte CRC = Byte(2);
}
