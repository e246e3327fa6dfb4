/*
 * Parsed record of one recharge: width-4 start time, three width-2 readings for duration, charge
 * over-pressure and shell peak temperature, a width-1 average efficiency and a width-1 byte field
 * res.
 */
package com.torvitor.gardaza.support.command.device.g122.struct.telemeterSub;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;
import com.torvitor.gardaza.support.command.parse.struct.field.PLong;

public class RechargeRecord extends PStruct {
    public PLong startTime = Long(4);
    public PInt continueTime = Int(2);
    public PInt chargeOverHighPressure = Int(2);
    public PInt shellHighestTemperature = Int(2);
    public PInt averageChargeEfficiency = Int(1);
    public PByte res = Byte(1);
}
