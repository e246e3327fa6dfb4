/*
 * Declares a six-field layout on PStruct, each field built with Int(1) and laid out in declaration
 * order.
 */
package com.torvitor.brasavel.commond.device.g122.struct.stance;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

public class StanceInfo extends PStruct {
    public PInt x = Int(1);
    public PInt y = Int(1);
    public PInt z = Int(1);
    public PInt stanceBoundary = Int(1);
    public PInt stanceSwitchingTime = Int(1);
    public PInt stanceStopThreshold = Int(1);
}
