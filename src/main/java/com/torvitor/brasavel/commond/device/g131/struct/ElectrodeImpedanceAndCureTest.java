/*
 * Response layout for an electrode impedance and stimulation recovery test: an ok field, a
 * two-byte current value and a CRC.
 */
package com.torvitor.brasavel.commond.device.g131.struct;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

/**
 * 电极阻抗和刺激恢复时间测试结果{@link ElectrodeImpedanceAndCureTest }
 */
public class ElectrodeImpedanceAndCureTest extends PStruct {

    public PInt ok = Int(1);

    public PInt current = Int(2);

    public PByte CRC =Byte( 2);
}
