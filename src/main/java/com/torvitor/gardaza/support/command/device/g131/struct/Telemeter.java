/*
 * Parsed header at the start of the G131 data buffer, carrying model, serial, battery voltage and
 * device settings.
 */
package com.torvitor.gardaza.support.command.device.g131.struct;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class Telemeter extends PStruct {
    public PInt ok = Int(1);
    public PInt model = Int(1);
    public PInt serial = Int(3);
    public PInt flag = Int(2);
    public PInt batteryVoltage = Int(2);
    /**
     * G131Pulser.loadData reads bit i of group to decide whether group block i follows.
     */
    public PInt group = Int(2);
    public PInt groupAct = Int(2);
    public PInt indicate = Int(2);
    public PInt memType = Int(1);
    public PInt v1 = Int(1);
    public PInt v2 = Int(1);
    public PInt v3 = Int(1);
}
