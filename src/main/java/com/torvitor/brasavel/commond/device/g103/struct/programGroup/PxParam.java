/*
 * Layout of one of the three parameter sets inside ProgramGroupInfo: electrodePolar, can, amp and
 * pw, plus high and low control bounds for amp and pw, each declared with size 1 or 2.
 */
package com.torvitor.brasavel.commond.device.g103.struct.programGroup;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

public class PxParam extends PStruct {

    public PInt electrodePolar = Int(1);
    public PInt can = Int(1);
    public PInt amp = Int(2);
    public PInt pw = Int(1);
    public PInt ctrlAmpHi = Int(2);
    public PInt ctrlAmpLow = Int(2);
    public PInt ctrlPwHi = Int(1);
    public PInt ctrlPwLow = Int(1);

}
