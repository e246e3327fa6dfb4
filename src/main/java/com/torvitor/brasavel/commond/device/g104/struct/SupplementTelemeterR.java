/*
 * Lays out a variant of the extended telemetry block. The 16 timed entries are kept as raw
 * three-byte fields instead of StimulationParam, and a two-byte charge count plus an 80-byte
 * charge history sit before the CRC. All other fields match SupplementTelemeter in the same order.
 * G104Pulser.loadData parses SupplementTelemeter, not this layout.
 */
package com.torvitor.brasavel.commond.device.g104.struct;

import com.torvitor.brasavel.commond.device.g104.struct.telemeterSub.CommunicateRecord;
import com.torvitor.brasavel.commond.device.g104.struct.telemeterSub.GroupFreq;
import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

public class SupplementTelemeterR extends PStruct {
    /*
        扩展遥测记录R
        */
    public PInt ok = Int(1);//1

    public PInt schthyCnt = Int(1);//1
    public PByte[] param = array(Byte(3), 16);//48
    public CommunicateRecord[] records = array(new CommunicateRecord(), 15);

    public PInt freqCnt1 = Int(1);//1
    public GroupFreq[] groupFreqs1 = array(new GroupFreq(), 5);//10
    public PInt freqCnt2 = Int(1);//1
    public GroupFreq[] groupFreqs2 = array(new GroupFreq(), 5);//10

    public PInt resetHour = Int(2);//2
    public PInt resetMinute = Int(1);//1

    public PInt chargeCnt = Int(2);
    public PByte chargeHistory = Byte(80);

    public PByte CRC = Byte(2);
}
