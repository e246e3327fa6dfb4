/*
 * Declares a parameter struct of nineteen PInt fields for amplitude, pulse width and frequency
 * with their top and bottom bounds, electrode and timing values and run time, followed by a PByte
 * field res created with Byte(2).
 */
package com.torvitor.brasavel.commond.device.g131.struct.programGroup;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

public class GxParam extends PStruct {

    public PInt amplitude = Int(1);
    public PInt pulseWidth = Int(1);
    public PInt frequency = Int(1);
    public PInt electorPolarity = Int(1);
    public PInt shell = Int(1);
    /**
     * flag and runTimeHour are the only PInt fields created with Int(2); every other PInt field
     * here uses Int(1).
     */
    public PInt flag = Int(2);
    public PInt loopOpenTime = Int(1);
    public PInt loopIntervalTime = Int(1);
    public PInt autoStartTime = Int(1);
    public PInt autoStopTime = Int(1);
    public PInt softstartTime = Int(1);
    public PInt amplitudeTop = Int(1);
    public PInt amplitudeBottom = Int(1);
    public PInt pulseWidthTop = Int(1);
    public PInt pulseWidthBottom = Int(1);
    public PInt frequencyTop = Int(1);
    public PInt frequencyBottom = Int(1);
    public PInt runTimeHour = Int(2);
    public PInt runTimeMinute = Int(1);
    public PByte res = Byte(2);

}
