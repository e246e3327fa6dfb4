/*
 * Parsed structure for one program's stimulation settings: electrode pair, amplitude with top and
 * bottom limits, adaptive amplitudes, pulse width with limits, flags and name entries.
 */
package com.torvitor.gardaza.support.command.device.g122.struct.programGroup;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class PxParam extends PStruct {
    public PInt pElectrode = Int(2);
    public PInt nElectrode = Int(2);
    public PInt amplitude = Int(2);
    public PInt amplitudeTop = Int(2);
    public PInt amplitudeBottom = Int(2);
    /**
     * Seven width-2 integers built by array, each parsed as its own field.
     */
    public PInt[] adaptiveAmplitudes = array(Int(2), 7);
    public PInt adaptiveStimulationFlag = Int(1);
    public PInt pulseWidth = Int(1);
    public PInt pulseWidthTop = Int(1);
    public PInt pulseWidthBottom = Int(1);
    public PInt shellGating = Int(1);
    public PInt[] programNames = array(Int(1), 3);
}
