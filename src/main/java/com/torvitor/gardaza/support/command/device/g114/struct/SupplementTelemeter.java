/*
 * Describes a G114 supplementary telemetry reply as PStruct fields, built mostly from fixed-count
 * arrays of G122 sub-structures. It holds 15 communication entries, 16 timing stimulation
 * parameter sets, 6 stance info entries and 4 stance logs. These sit between one-size scalar
 * fields, and a two-size CRC closes the layout. The counts are fixed, so every parse expects all
 * entries present.
 */
package com.torvitor.gardaza.support.command.device.g114.struct;

import com.torvitor.gardaza.support.command.device.g122.struct.stance.StanceInfo;
import com.torvitor.gardaza.support.command.device.g122.struct.stance.StanceLog;
import com.torvitor.gardaza.support.command.device.g122.struct.telemeterSub.CommunicationSub;
import com.torvitor.gardaza.support.command.device.g122.struct.telemeterSub.StimulationParam;
import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public class SupplementTelemeter extends PStruct {
    public PInt ok = Int(1);

    /**
     * Fifteen CommunicationSub entries made from one template instance.
     */
    public CommunicationSub[] communicationSubs = array(new CommunicationSub(), 15);

    public PInt timingStimulationGroup = Int(1);

    /**
     * Sixteen StimulationParam entries, following the one-size timingStimulationGroup field.
     */
    public StimulationParam[] timingStimulationParam = array(new StimulationParam(), 16);

    public PInt stanceResult = Int(1);

    public StanceInfo[] stanceInfos = array(new StanceInfo(), 6);

    public PInt walkingSpeed = Int(1);

    public PInt movementSwitchingTime = Int(1);

    public StanceLog[] stanceLogs = array(new StanceLog(), 4);

    public PInt stanceTimerTime = Int(1);

    public PInt patientProgramCtlCycle = Int(1);

    public PInt doctorProgramCtlCycle = Int(1);

    public PByte CRC = Byte(2);
}
