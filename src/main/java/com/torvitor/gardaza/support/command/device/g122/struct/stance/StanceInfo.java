/*
 * Parsed structure of six width-1 integers: x, y and z values plus the stance boundary, switching
 * time and stop threshold settings.
 */
package com.torvitor.gardaza.support.command.device.g122.struct.stance;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class StanceInfo extends PStruct {
    public PInt x = Int(1);
    public PInt y = Int(1);
    public PInt z = Int(1);
    public PInt stanceBoundary = Int(1);
    public PInt stanceSwitchingTime = Int(1);
    public PInt stanceStopThreshold = Int(1);
}
