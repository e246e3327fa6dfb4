/*
 * Abstract base for every pulser detail bean; it holds the fields they all share, each a ParamItem
 * that pairs a display value with a raw value, and subclasses add their own stimulation fields.
 */
package com.torvitor.gardaza.view.PulserParam.bean;

import java.util.List;

public abstract class IPulserParser {
    public ParamItem<Integer, Object> score;

    public ParamItem<String, Integer> model;

    public ParamItem<String, Integer> sn;

    public ParamItem<String, Integer> charge_pos;

    public ParamItem<List<String>, Object> notice;

    public ParamItem<String, Integer> group_act;

    public ParamItem<String, Integer> battery_status;

    public ParamItem<String, Integer> stim_onoff;

    /**
     * Returns 0 when no score item is present; otherwise it unboxes the item's display value, so
     * that value must be non-null.
     */
    public int getScore() {
        return score == null ? 0 : score.parser;
    }

    /**
     * This getter has no null guard, unlike getScore, so notice must be set before it is called.
     */
    public List<String> getDiagnoseNotices() {
        return notice.parser;
    }

    public ParamItem<String, Integer> getSerial(){
        return sn;
    }
}
