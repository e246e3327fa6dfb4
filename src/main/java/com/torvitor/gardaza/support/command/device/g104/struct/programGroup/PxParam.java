/*
 * Describes one stimulation parameter record: electrode polarity, can, amplitude and pulse width,
 * plus high and low control limits for amplitude and pulse width.
 */
package com.torvitor.gardaza.support.command.device.g104.struct.programGroup;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class PxParam extends PStruct {

    public PInt electrodePolar = Int(1);
    public PInt can = Int(1);
    /**
     * Amplitude and its two amplitude limits take two bytes each and the rest one byte, so the
     * record spans 11 bytes.
     */
    public PInt amp = Int(2);
    public PInt pw = Int(1);

    public PInt ctrlAmpHi = Int(2);
    public PInt ctrlAmpLow = Int(2);
    public PInt ctrlPwHi = Int(1);
    public PInt ctrlPwLow = Int(1);

}
