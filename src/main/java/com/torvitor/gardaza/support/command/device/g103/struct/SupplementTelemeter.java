/*
 * Declares the telemetry block that G103Pulser reads after the program groups. It holds counts
 * next to fixed-size arrays of 16 StimulationParam, 15 CommunicateRecord and two sets of 5
 * GroupFreq, followed by a reset time and a CRC.
 */
package com.torvitor.gardaza.support.command.device.g103.struct;

import com.torvitor.gardaza.support.command.device.g103.struct.telemeterSub.CommunicateRecord;
import com.torvitor.gardaza.support.command.device.g103.struct.telemeterSub.GroupFreq;
import com.torvitor.gardaza.support.command.device.g103.struct.telemeterSub.StimulationParam;
import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class SupplementTelemeter extends PStruct {
	public PInt ok = Int(1);
	public PInt schthyCnt = Int(1);
	/**
	 * The array sizes are fixed, so the block's length does not depend on schthyCnt, freqCnt1 or
	 * freqCnt2.
	 */
	public StimulationParam[] timingStimulationParam = array(new StimulationParam(), 16);
	public CommunicateRecord[] records = array(new CommunicateRecord(), 15);
	public PInt freqCnt1 = Int(1);
	public GroupFreq[] groupFreqs1 = array(new GroupFreq(), 5);
	public PInt freqCnt2 = Int(1);
	public GroupFreq[] groupFreqs2 = array(new GroupFreq(), 5);
	public PInt resetHour = Int(2);
	public PInt resetMinute = Int(1);
	public PByte CRC = Byte(2);
}
