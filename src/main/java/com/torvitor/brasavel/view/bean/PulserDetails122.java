/*
 * Uses ParamBean122 entries in stim_param, alongside vfs, cycle, soft start and schedule items.
 * Adaptive is the only one of these whose converted value is a String.
 */
package com.torvitor.brasavel.view.bean;

import java.util.List;

public class PulserDetails122  extends IPulserParser{

    public  ParamItem<List<ParamBean122>,Object> stim_param;
    public  ParamItem<Object,Integer>  vfs;
    public  ParamItem<Object,Integer> cycle;
    public  ParamItem<Object,Integer> softstart;
    public  ParamItem<Object,Integer> schedule;
    public  ParamItem<String,Integer> adaptive;
}
