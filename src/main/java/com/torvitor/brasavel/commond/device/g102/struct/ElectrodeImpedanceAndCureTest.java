/*
 * Electrode impedance and treatment test reply: one status byte, a two-byte test current and a
 * two-byte CRC.
 */
package com.torvitor.brasavel.commond.device.g102.struct;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

public class ElectrodeImpedanceAndCureTest extends PStruct {

    public PInt ok = Int(1);  //是否正常
    public PInt current = Int(2); //测试电流
    public PByte CRC = Byte(2);  //CRC校验
}
