/*
 * Describes the supplementary telemetry frame as fixed-length blocks: 15 communication
 * sub-entries, 16 timing stimulation parameter sets, 6 stance entries and 4 stance logs. One-byte
 * counters and settings sit between these blocks, and a 2-byte CRC closes the frame.
 */
package com.torvitor.brasavel.commond.device.g122.struct;

import com.torvitor.brasavel.commond.device.g122.struct.stance.StanceInfo;
import com.torvitor.brasavel.commond.device.g122.struct.stance.StanceLog;
import com.torvitor.brasavel.commond.device.g122.struct.telemeterSub.CommunicationSub;
import com.torvitor.brasavel.commond.device.g122.struct.telemeterSub.StimulationParam;
import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

/**
 * 功能说明：★★补充遥测
 */
public class SupplementTelemeter extends PStruct {

    public PInt ok = Int(1);  //是否成功

    //★对外通信补充(通信设置子命令)
    public CommunicationSub[] communicationSubs = array(new CommunicationSub(), 15);

    //★定时刺激予温故刺激实施查询
    public PInt timingStimulationGroup = Int(1);      //★定时刺激组数
    /**
     * Always 16 entries whatever value timingStimulationGroup holds, so the frame length does not
     * depend on that count.
     */
    public StimulationParam[] timingStimulationParam = array(new StimulationParam(), 16);//★获取四个参数p1-p4的频率以及幅值（十六组）

    //★★站立结果
    public PInt stanceResult = Int(1);   //★★站立结果
    /**
     * Six nested StanceInfo entries follow stanceResult directly; resizing this array moves
     * walkingSpeed and everything after it.
     */
    public StanceInfo[] stanceInfos = array(new StanceInfo(), 6);

    //性格 2
    public PInt walkingSpeed = Int(1);                    //★加速步行模式下走路速度
    public PInt movementSwitchingTime = Int(1);            //★运动切换时间

    //状态日志 3  ★★★
    public StanceLog[] stanceLogs = array(new StanceLog(), 4); // ★★★四季（站立日志、坐立日志、卧床日志、不明姿态日志）

    //姿态定时器时间 4
    public PInt stanceTimerTime = Int(1); //★★★姿态时间

    public PInt patientProgramCtlCycle = Int(1);    //★主程序控制周期（病人）

    public PInt doctorProgramCtlCycle = Int(1);    //★主程序控制周期（医生）

    public PByte CRC = Byte(2);  //校验码

}
