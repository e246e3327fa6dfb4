/*
 * Layout of the supplementary telemetry read last in G103Pulser.loadData: ok and schthyCnt,
 * sixteen StimulationParam entries, fifteen CommunicateRecord entries, two lists of five GroupFreq
 * each with its own count, a reset run time and a CRC.
 */
package com.torvitor.brasavel.commond.device.g103.struct;

import com.torvitor.brasavel.commond.device.g103.struct.telemeterSub.CommunicateRecord;
import com.torvitor.brasavel.commond.device.g103.struct.telemeterSub.GroupFreq;
import com.torvitor.brasavel.commond.device.g103.struct.telemeterSub.StimulationParam;
import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

public class SupplementTelemeter extends PStruct {

    public PInt ok = Int(1);
    public PInt schthyCnt = Int(1);
    public StimulationParam[] timingStimulationParam = array(new StimulationParam(), 16);
    public CommunicateRecord[] records = array(new CommunicateRecord(), 15);
    /**
     * Both GroupFreq arrays always have five slots; freqCnt1 and freqCnt2 are separate fields and
     * are not used here to size them.
     */
    public PInt freqCnt1 = Int(1);
    public GroupFreq[] groupFreqs1 = array(new GroupFreq(), 5);
    public PInt freqCnt2 = Int(1);
    public GroupFreq[] groupFreqs2 = array(new GroupFreq(), 5);
    public PInt resetHour = Int(2);
    public PInt resetMinute = Int(1);
    public PByte CRC = Byte(2);

}
