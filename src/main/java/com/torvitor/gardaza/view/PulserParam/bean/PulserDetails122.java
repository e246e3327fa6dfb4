/*
 * Base fields plus a ParamBean122 list and top-level cycle, schedule, vfs and softstart items.
 * adaptive alone has a String display value.
 */
package com.torvitor.gardaza.view.PulserParam.bean;

import java.util.List;

public class PulserDetails122 extends IPulserParser {

    public ParamItem<List<ParamBean122>, Object> stim_param;


    public ParamItem<Object, Integer> cycle;

    public ParamItem<Object, Integer> schedule;

    public ParamItem<Object, Integer> vfs;

    public ParamItem<Object, Integer> softstart;
    public ParamItem<String, Integer> adaptive;


}
