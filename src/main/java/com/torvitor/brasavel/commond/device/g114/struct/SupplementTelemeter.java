/*
 * Declares a supplementary telemetry record as a PStruct subclass, reusing element structs from
 * the g122 stance and telemeterSub packages. Its fields follow the groups listed in the class
 * comment: stimulation entries, timed-stimulation settings, stance results, walking values and
 * stance logs, two management cycles, then a closing Byte(2) field. Each array is built by array
 * from one template element and a fixed count.
 */
package com.torvitor.brasavel.commond.device.g114.struct;

import com.torvitor.brasavel.commond.device.g122.struct.stance.StanceInfo;
import com.torvitor.brasavel.commond.device.g122.struct.stance.StanceLog;
import com.torvitor.brasavel.commond.device.g122.struct.telemeterSub.CommunicationSub;
import com.torvitor.brasavel.commond.device.g122.struct.telemeterSub.StimulationParam;
import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

/**
 * 应答 之 远程参数附加
 *
 * 刺激数据
 * 站姿数据
 * 行走速度
 * 行走切换
 * 站姿日志
 * 管理设置
 * CRC
 * */

public class SupplementTelemeter extends PStruct {
    public PInt ok = Int(1); // 刺激计时 Flag

    public CommunicationSub[]  communicationSubs =  array(new CommunicationSub(), 15); // 15个刺激数据

    public PInt timingStimulationGroup = Int(1); // 定时刺激设置
    public StimulationParam[]  timingStimulationParam = array(new StimulationParam(), 16); // 16个定时设置

    public PInt stanceResult = Int(1); // 站姿结果
    public StanceInfo[] stanceInfos = array(new StanceInfo(), 6); // 6个站姿

    public PInt walkingSpeed = Int(1); // 行走速度
    public PInt movementSwitchingTime = Int(1); // 行走切换时间
    public StanceLog[] stanceLogs = array(new StanceLog(), 4); // 4组站姿日志
    public PInt stanceTimerTime = Int(1); // 站姿计时时间

    public PInt patientProgramCtlCycle = Int(1); // 病人程控管理周期

    public PInt doctorProgramCtlCycle = Int(1); // 医生程控管理周期

    public PByte CRC = Byte(2);
}
