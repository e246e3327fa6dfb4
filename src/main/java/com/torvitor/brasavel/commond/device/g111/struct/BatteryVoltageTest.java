/*
 * Layout of the battery-voltage test reply: a status, a voltage reading and a checksum, sized 1, 2
 * and 2 by the numbers passed to Int and Byte.
 */
package com.torvitor.brasavel.commond.device.g111.struct;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

/**
 * <p>
 * 电池电压<br>
 */

public class BatteryVoltageTest extends PStruct {

    public PInt ok = Int(1); //状态
    public PInt batteryVoltage = Int(2);//电压

    public PByte CRC = Byte(2);// 校验和

}
