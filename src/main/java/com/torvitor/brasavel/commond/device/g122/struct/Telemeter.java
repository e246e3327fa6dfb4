/*
 * Describes the full telemetry frame. It repeats Reply's leading identity and status fields but
 * lists the four amplitudes as separate fields. It then adds run-time counters, service-life
 * figures, clear and build dates, charger and stimulation settings, a 20-character name and
 * electrode socket states before a 2-byte CRC. Counting each size as bytes in declaration order,
 * the frame is 109 bytes, with the CRC at offsets 107 and 108.
 */
package com.torvitor.brasavel.commond.device.g122.struct;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PLong;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PString;

/**
 * 功能说明：遥测
 */
public class Telemeter extends PStruct {


    public PInt ok = Int(1);  //是否成功

    public PInt model = Int(1);     //★机型

    public PInt serial = Int(3);    //★序列号

    public PInt[] version = array(Int(1), 3);    //★版本号

    public PInt memType = Int(1);             //★存储器型号

    public PInt sessionID = Int(2);      //★会话期ID编号

    public PInt bleState = Int(1);       //★蓝牙状态

    public PInt groupActID = Int(1);          //★活动程控组的当前ID号

    public PInt groupSet = Int(2);    //★当前群组的标示数值

    public PInt indicate = Int(2);       //★临床指示

    public PInt flag = Int(2);               //★当前操作状态

    public PInt batteryVoltage = Int(2);       //★当前电池电压

    public PInt groupFlag = Int(2);          //★当前程控组数值状态

    public PInt curStance = Int(1);         //★当前姿态

    /**
     * Reserved byte that keeps amp1 at offset 25, the same position as the amps array in Reply.
     */
    public PByte res1 = Byte(1);            //★预留1字节

    public PInt amp1 = Int(2);          //★ 四组电流幅值
    public PInt amp2 = Int(2);
    public PInt amp3 = Int(2);
    public PInt amp4 = Int(2);

    /**
     * The four-byte counters in this block start at offset 33, right after amp4, and run through
     * workTimeReset, which ends at offset 48.
     */
    public PLong clock = Long(4);                  //★★★★★系统时钟已运行时间单位S

    public PLong runTime = Long(4);                  //★★总运行工作时间

    public PLong runTimeReset = Long(4);                 //★★已运行工作时间不可回零无参数

    public PLong workTimeReset = Long(4);                //★★工作时间可回零

    /**
     * Two bytes are needed because the upper bound 1000 exceeds the 255 a single byte can hold.
     */
    public PInt lifeThreshold = Int(2);          //★★★★★★★★寿命阀值单位小时范围100-1000Hr

    public PInt currentUselife = Int(2);          //★★★★★当前被使用寿命

    public PLong lastClearTime = Long(4);            //★★★★★★★距离上次清空的时间距离不正确之前为零

    public PLong lastResetTime = Long(4);                //★★★★★★★上次清楚时间距离不正确前为零

    /**
     * Year, month and day take one byte each, so the year cannot hold a full four-digit value such
     * as 2000.
     */
    public PInt lastClearYear = Int(1);              // ★★★★★★★★已使用寿命成功清空不必判断成功与否

    public PInt lastClearMonth = Int(1);

    public PInt lastClearDay = Int(1);

    public PInt stanceResult = Int(1);//★★站立结果

    public PInt chargingCurrentGear = Int(1);         //充电器的充电电流挡位

    public PInt compileDescInfoYear = Int(1);       //内置软件编译信息,描述版本编译日期信息

    public PInt compileDescInfoMonth = Int(1);

    public PInt compileDescInfoDay = Int(1);

    public PInt timingStimulationGroup = Int(1);      //★定时刺激组数

    public PByte res2 = Byte(1);

    public PInt powerOnCurrent = Int(2);          //★接通电流

    /**
     * Four reserved bytes; removing them would move name and every later field, including the CRC,
     * four positions earlier.
     */
    public PByte res3 = Byte(4);                               //预留给4位调整字节

    public PString name = Str(20);                       //★★电针刺激程控器名称

    public PInt electrodeConfig = Int(1);        //单双对配置

    public PInt year = Int(1);

    public PInt month = Int(1);

    public PInt day = Int(1);

    public PInt electrodeOneModel = Int(1);         //双对组+一模式  电针电极插座状态
    public PInt electrodeOneSide = Int(1);         //双对组+一电极  电针电极插座状态
    public PInt electrodeOneTarget = Int(1);         //双对组+一目标  电针电极插座状态

    public PInt electrodeTwoModel = Int(1);         //双对组+二模式  电针电极插座状态
    public PInt electrodeTwoSide = Int(1);         //双对组+二电极  电针电极插座状态
    public PInt electrodeTwoTarget = Int(1);         //双对组+二目标  电针电极插座状态

    public PByte CRC = Byte(2);                              //校验码
}
