/*
 * Parsed structure holding two integer fields of width 1: frequency and continued time.
 */
package com.torvitor.gardaza.support.command.device.g122.struct.programGroup;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class FrequencyParam extends PStruct {
    public PInt frequency = Int(1);
    public PInt continuedTime = Int(1);
}
