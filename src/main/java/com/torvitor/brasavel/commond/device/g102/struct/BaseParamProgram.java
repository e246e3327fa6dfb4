/*
 * Reply to a program A/B write: a one-byte validity flag, a one-byte write result and a two-byte
 * check code, with each size set by its Int or Byte call.
 */
package com.torvitor.brasavel.commond.device.g102.struct;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

/**
 * 程序A，程序B
 */
public class BaseParamProgram extends PStruct {

    public PInt ok = Int(1);              //	返回刺激程序设置是否有效
    public PInt programResult = Int(1);   //	返回刺激程序写入的结果
    public PByte CRC = Byte(2);           //	校验码
}
