/*
 * Holds the parsed G106 parameter items: softstart, cycle, groups, schedule, summry and vfs carry
 * Integer values, while stim_param carries a list of ParamDetailBean.
 */
package com.torvitor.gardaza.support.command.device.g106;

import com.torvitor.gardaza.view.PulserParam.bean.IPulserParser;
import com.torvitor.gardaza.view.PulserParam.bean.ParamDetailBean;
import com.torvitor.gardaza.view.PulserParam.bean.ParamItem;

import java.util.List;

public class PulserDetail106RS extends IPulserParser {
    public ParamItem<Object, Integer> softstart;
    public ParamItem<Object, Integer> cycle;
    /**
     * The only item whose first type argument is a list rather than Object.
     */
    public ParamItem<List<ParamDetailBean>, Object> stim_param;
    public ParamItem<Object, Integer> groups;
    public ParamItem<Object, Integer> schedule;
    public ParamItem<Object, Integer> summry;
    public ParamItem<Object, Integer> vfs;
}
