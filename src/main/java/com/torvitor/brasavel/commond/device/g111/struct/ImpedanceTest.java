/*
 * Layout of the impedance test reply: status, current, voltage, battery voltage and flag, followed
 * by a two-wide checksum, each field sized by its Int or Byte argument.
 */
package com.torvitor.brasavel.commond.device.g111.struct;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

/**
 * <p>
 * 阻抗检测<br>
 */
public class ImpedanceTest extends PStruct {

    public PInt ok = Int(1); //状态

    public PInt current = Int(1);//电流
    public PInt voltage = Int(2);//电压
    public PInt vattVoltage = Int(2);//电池电压
    public PInt flag = Int(1);//标志

    public PByte CRC = Byte(2);// 校验和
}
