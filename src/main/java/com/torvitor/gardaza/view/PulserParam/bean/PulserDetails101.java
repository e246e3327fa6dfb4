/*
 * Model 101 details: the base fields plus a ParamDetailBean list and top-level cycle, softstart
 * and daycycle items with Integer raw values.
 */
package com.torvitor.gardaza.view.PulserParam.bean;

import java.util.List;

public class PulserDetails101 extends IPulserParser {
    public ParamItem<List<ParamDetailBean>, Object> stim_param;


    public ParamItem<Object, Integer> cycle;

    public ParamItem<Object, Integer> softstart;

    public ParamItem<Object, Integer> daycycle;


}
