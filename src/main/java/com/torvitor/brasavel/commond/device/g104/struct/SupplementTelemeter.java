/*
 * Lays out the extended telemetry block that G104Pulser.loadData reads after the program groups.
 * It holds a count byte and 16 timed stimulation entries, then 15 client operation records. Two
 * frequency lists of five entries follow, each preceded by its own count byte, then a reset run
 * time and a two-byte CRC.
 */
package com.torvitor.brasavel.commond.device.g104.struct;

import com.torvitor.brasavel.commond.device.g104.struct.telemeterSub.CommunicateRecord;
import com.torvitor.brasavel.commond.device.g104.struct.telemeterSub.GroupFreq;
import com.torvitor.brasavel.commond.device.g104.struct.telemeterSub.StimulationParam;
import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

public class SupplementTelemeter extends PStruct {
    /*
        扩展遥测记录
        */
    public PInt ok = Int(1);//1

    public PInt schthyCnt = Int(1);//1
    public StimulationParam[] timingStimulationParam = array(new StimulationParam(), 16);//48
    public CommunicateRecord[] records = array(new CommunicateRecord(), 15);

    public PInt freqCnt1 = Int(1);//1
    public GroupFreq[] groupFreqs1 = array(new GroupFreq(), 5);//10
    public PInt freqCnt2 = Int(1);//1
    public GroupFreq[] groupFreqs2 = array(new GroupFreq(), 5);//10

    public PInt resetHour = Int(2);//2
    public PInt resetMinute = Int(1);//1

    public PByte CRC = Byte(2);
}
