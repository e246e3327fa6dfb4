/*
 * The 101 variant: base fields plus cycle, soft start, day cycle and a list of ParamDetailBean
 * entries.
 */
package com.torvitor.brasavel.view.bean;

import java.util.List;

public class PulserDetails101 extends IPulserParser {
    public  ParamItem<Object,Integer> cycle;
    public  ParamItem<Object,Integer> softstart;
    public  ParamItem<Object,Integer> daycycle;
    public  ParamItem<List<ParamDetailBean>,Object>  stim_param;
}
