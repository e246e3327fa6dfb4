package com.torvitor.brasavel.commond.device.g122.struct.stance;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PLong;

/**
 * 姿态
 * 对应结构体{@link StanceLog }
 */
public class StanceLog extends PStruct {
    /**
     *  直立姿态时间
     */
    public PLong uprightstanceTime = Long(4);

    /**
     *  躺下姿态时间
     */
    public PLong lyingDownTime = Long(4);

    /**
     *  左侧卧姿态时间
     */
    public PLong lyingLeftSideTime = Long(4);

    /**
     *  右侧卧姿态时间
     */
    public PLong lyingRightSideTime = Long(4);

    /**
     *  俯卧姿态时间
     */
    public PLong pronePositionTime = Long(4);

    /**
     *  躺下姿态时间
     */
    public PLong recliningTime = Long(4);

    /**
     *  上升姿态时间
     */
    public PLong upSportTime = Long(4);

    /**
     *  下降姿态时间
     */
    public PLong lyingDownsTime = Long(4);

    /**
     *  程控时间
     */
    public PLong programControlTime = Long(4);
}
