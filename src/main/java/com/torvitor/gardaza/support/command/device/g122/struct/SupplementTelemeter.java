/*
 * Lays out the supplement block that loadData parses after the program group records when the
 * model is 0x1A or 0x21. It matches SupplementTelemeterR except that it has no recharge records,
 * so every field after communicationSubs sits earlier than in that layout.
 */
package com.torvitor.gardaza.support.command.device.g122.struct;

import com.torvitor.gardaza.support.command.device.g122.struct.stance.StanceInfo;
import com.torvitor.gardaza.support.command.device.g122.struct.stance.StanceLog;
import com.torvitor.gardaza.support.command.device.g122.struct.telemeterSub.CommunicationSub;
import com.torvitor.gardaza.support.command.device.g122.struct.telemeterSub.StimulationParam;
import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class SupplementTelemeter extends PStruct {
    public PInt ok					= Int(1);
    /**
     * Fifteen CommunicationSub entries, followed directly by timingStimulationGroup.
     */
    public CommunicationSub[] communicationSubs	= array(new CommunicationSub(),15);
    public PInt timingStimulationGroup 		= Int(1);
    /**
     * Sixteen StimulationParam entries.
     */
    public StimulationParam[] timingStimulationParam = array(new StimulationParam(),16);
    public PInt stanceResult			= Int(1);
    public StanceInfo[] stanceInfos	= array(new StanceInfo(),6);
    public PInt walkingSpeed			= Int(1);
    public PInt movementSwitchingTime	= Int(1);
    /**
     * Four StanceLog entries; the six StanceInfo entries come before them.
     */
    public StanceLog[] stanceLogs	= array(new StanceLog(),4);
    public PInt stanceTimerTime = Int(1);
    public PInt patientProgramCtlCycle = Int(1);
    public PInt doctorProgramCtlCycle = Int(1);
    public PByte CRC		 			= Byte(2);
}
