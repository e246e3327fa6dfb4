/*
 * Lays out the supplement block that loadData parses when the model is 0x1B or 0x20. Apart from
 * ten RechargeRecord entries, its fields match SupplementTelemeter in the same order. Those
 * records sit right after communicationSubs, so every later field is offset by their combined
 * length compared with the other layout.
 */
package com.torvitor.gardaza.support.command.device.g122.struct;

import com.torvitor.gardaza.support.command.device.g122.struct.stance.StanceInfo;
import com.torvitor.gardaza.support.command.device.g122.struct.stance.StanceLog;
import com.torvitor.gardaza.support.command.device.g122.struct.telemeterSub.CommunicationSub;
import com.torvitor.gardaza.support.command.device.g122.struct.telemeterSub.RechargeRecord;
import com.torvitor.gardaza.support.command.device.g122.struct.telemeterSub.StimulationParam;
import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class SupplementTelemeterR extends PStruct {
    public PInt ok				                    = Int(1);
    public CommunicationSub[] communicationSubs     = array(new CommunicationSub(),15);
    /**
     * This array is the only field SupplementTelemeter lacks; it sits between communicationSubs
     * and timingStimulationGroup.
     */
    public RechargeRecord[] rechargeRecords         = array(new RechargeRecord(),10);
    public PInt timingStimulationGroup              = Int(1);
    /**
     * Sixteen StimulationParam entries, as in SupplementTelemeter.
     */
    public StimulationParam[] timingStimulationParam= array(new StimulationParam(),16);
    public PInt stanceResult                        = Int(1);
    public StanceInfo[] stanceInfos                 = array(new StanceInfo(), 6);
    public PInt walkingSpeed		=	Int(1);
    public PInt movementSwitchingTime	=	Int(1);
    /**
     * Four StanceLog entries after walkingSpeed and movementSwitchingTime.
     */
    public StanceLog[] stanceLogs =	array(new StanceLog(),4);
    public PInt stanceTimerTime = Int(1);
    public PInt patientProgramCtlCycle = Int(1);
    public PInt doctorProgramCtlCycle = Int(1);
    public PByte CRC 			=	Byte(2);
}
