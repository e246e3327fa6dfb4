/*
 * Parsed structure of nine width-4 PLong counters, one accumulated time per stance or mode, from
 * upright through program control.
 */
package com.torvitor.gardaza.support.command.device.g122.struct.stance;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PLong;

public class StanceLog extends PStruct {
    public PLong uprightstanceTime = Long(4);
    public PLong lyingDownTime= Long(4);
    public PLong lyingLeftSideTime = Long(4);
    public PLong lyingRightSideTime= Long(4);
    public PLong pronePositionTime= Long(4);
    public PLong recliningTime= Long(4);
    public PLong upSportTime = Long(4);
    /**
     * lyingDownsTime is a counter of its own, distinct from lyingDownTime above.
     */
    public PLong lyingDownsTime = Long(4);
    public PLong programControlTime = Long(4);
}
