/*
 * Variant of the SupplementTelemeter layout in which the 16 stimulation entries are width-3 byte
 * fields, with a charge count and an 80-width charge history inserted before the closing CRC
 * field.
 */
package com.torvitor.gardaza.support.command.device.g104.struct;

import com.torvitor.gardaza.support.command.device.g104.struct.telemeterSub.CommunicateRecord;
import com.torvitor.gardaza.support.command.device.g104.struct.telemeterSub.GroupFreq;
import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class SupplementTelemeterR extends PStruct {
    public PInt ok = Int(1);
    public PInt schthyCnt =Int(1);
    /**
     * Sixteen raw width-3 fields in place of StimulationParam entries; this struct does not split
     * them further.
     */
    public PByte[] param = array(Byte(3), 16);
    public CommunicateRecord[] records = array(new CommunicateRecord(), 15);

    public PInt freqCnt1 = Int(1);
    public GroupFreq[] groupFreqs1 = array(new GroupFreq(), 5);

    public PInt freqCnt2 = Int(1);
    public GroupFreq[] groupFreqs2 = array(new GroupFreq(), 5);

    public PInt resetHour = Int(2);
    public PInt resetMinute = Int(1);
    public PInt chargeCnt = Int(2);
    public PByte chargeHistory = Byte(80);
    public PByte CRC = Byte(2);
}
