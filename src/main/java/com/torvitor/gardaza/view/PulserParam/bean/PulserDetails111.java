/*
 * Smallest detail bean: the base fields, a ParamDetailBean list and a single softstart item.
 */
package com.torvitor.gardaza.view.PulserParam.bean;

import java.util.List;

public class PulserDetails111 extends IPulserParser {

    public ParamItem<List<ParamDetailBean>, Object> stim_param;


    public ParamItem<Object, Integer> softstart;


}
