/*
 * One channel's parameter record of eight integer fields, each one or two bytes wide, eleven bytes
 * in all.
 */
package com.torvitor.brasavel.commond.device.g104.struct.programGroup;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

public class PxParam extends PStruct {

    public PInt electrodePolar = Int(1); // 正负电极，5级
    public PInt can = Int(1); // 第一路极数，8级
    public PInt amp = Int(2); // 电流强度，0-2500，单位0.1%
    /**
     * At the top value 255, the pulse width is 255 × 10us = 2550us.
     */
    public PInt pw = Int(1); // 脉宽，1-255，单位10us

    public PInt ctrlAmpHi = Int(2); // 回路控幅上限，0-2500，单位0.1%
    public PInt ctrlAmpLow = Int(2); // 回路控幅下限，0-2500，单位0.1%
    public PInt ctrlPwHi = Int(1); // 回路控宽上限，0-128，单位10us
    public PInt ctrlPwLow = Int(1); // 回路控宽下限，0-128，单位10us

}
