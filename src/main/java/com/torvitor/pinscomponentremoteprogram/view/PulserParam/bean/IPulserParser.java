/*
 * Base for the per-variant pulser detail beans. It holds the header items that the subclasses
 * share, each wrapped as a RemoteParamItem, and gives accessors for the score, the notice lines
 * and the serial item.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean;

import java.util.List;

public abstract class IPulserParser {

    public RemoteParamItem<Integer, Object> score;
    public RemoteParamItem<List<String>, Object> notice;
    public RemoteParamItem<String, Integer> charge_pos;
    public RemoteParamItem<String, Integer> model;
    public RemoteParamItem<String, Integer> sn;
    public RemoteParamItem<String, Integer> stim_onoff;
    public RemoteParamItem<String, Integer> battery_status;
    public RemoteParamItem<String, Integer> group_act;


    public int getScore() {
        // A missing score item reads as 0; otherwise the item's Integer parser is unboxed.
        if (score == null) {
            return 0;
        }
        return score.parser;
    }

    public List<String> getDiagnoseNotices() {
        return notice.parser;
    }

    public RemoteParamItem<String, Integer> getSerial() {
        return sn;
    }
}
