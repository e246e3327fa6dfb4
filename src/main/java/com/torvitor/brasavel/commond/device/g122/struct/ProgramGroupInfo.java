/*
 * Holds the reply layout for a program group query: a status field, four nested PxParam entries,
 * frequency limits and timing, control flags and run time, five nested FrequencyParam results, and
 * per-group adjustment counts, closed by a 2-byte CRC. Nested structs and arrays are embedded in
 * place, so their sizes push every later field further along.
 */
package com.torvitor.brasavel.commond.device.g122.struct;

import com.torvitor.brasavel.commond.device.g122.struct.programGroup.FrequencyParam;
import com.torvitor.brasavel.commond.device.g122.struct.programGroup.PxParam;
import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PLong;

/**
 * 功能说明：★程控组信息
 */
public class ProgramGroupInfo extends PStruct {

    public PInt ok = Int(1);  //是否成功

    /**
     * Fixed at four entries, one per parameter P1 to P4; changing the count moves every field
     * after it.
     */
    public PxParam[] pxParams = array(new PxParam(), 4);  //★获取四个参数p1-p4的信息参数

    public PInt frequency = Int(1);                      //★生效的频率P1-P4中频率

    public PInt frequencyTop = Int(1);                   //★频率上限

    public PInt frequencyBottom = Int(1);                //★频率下限

    public PInt loopOpenTime = Int(1);                   //★工作输出循环时间,单位S
    public PInt loopCloseTime = Int(1);                  //★停歇时间,单位S
    public PInt softStartEndTime = Int(1);               //★硬启停时间,单位0.1S

    public PInt programGroupFlag = Int(2);               //★★★★★★☆★★★★程控组控制标志
    public PLong programGroupRunTime = Long(4);          //★★运行时间

    public PInt programGroupEvaluate = Int(1);           //程控组程控结果评估
    public PInt frequencys = Int(1);                     //★★★获取所有频率选项
    public FrequencyParam[] frequencyParams = array(new FrequencyParam(), 5);//★★★存放多种频率的结果

    public PInt programGroupName = Int(1);                //★★存放当前程控组名称
    public PInt programGroupStanceSet = Int(1);           //★★存放当前程控组姿态设置位

    /**
     * Seven two-byte counters, 14 bytes in total when sizes count as bytes.
     */
    public PInt[] ampAdjustTimes = array(Int(2), 7);    //★答辩的补调次数
    public PInt programUseFlag = Int(1);                 //程控组选用的方式
    /**
     * Reserved bytes; removing them would move the CRC three positions earlier.
     */
    public PByte res = Byte(3);                                //预留字节
    public PByte CRC = Byte(2);                                   //校验码

}
