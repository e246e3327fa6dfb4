/*
 * Same items and types as the 101 variant in a different order: cycle, day cycle, soft start and a
 * ParamDetailBean list.
 */
package com.torvitor.brasavel.view.bean;

import java.util.List;

public class PulserDetails131 extends IPulserParser {
    public  ParamItem<Object,Integer> cycle;
    public  ParamItem<Object,Integer> daycycle;
    public  ParamItem<Object,Integer> softstart;
    public  ParamItem<List<ParamDetailBean>,Object>  stim_param;
}
