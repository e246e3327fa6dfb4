/*
 * Parsed record of a width-1 device mark and command, followed by a width-4 run time held as
 * PLong.
 */
package com.torvitor.gardaza.support.command.device.g122.struct.telemeterSub;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;
import com.torvitor.gardaza.support.command.parse.struct.field.PLong;

public class CommunicationSub extends PStruct {
    public PInt deviceMark = Int(1);
    public PInt command=Int(1);
    public PLong runTime = Long(4);
}
