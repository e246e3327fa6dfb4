/*
 * Same items as the 101 variant plus vfs, and stim_param again holds ParamDetailBean entries over
 * an untyped raw value.
 */
package com.torvitor.brasavel.view.bean;

import java.util.List;

public class PulserDetails102 extends IPulserParser {
    public  ParamItem<Object,Integer> vfs;
    public  ParamItem<Object,Integer> cycle;
    public  ParamItem<Object,Integer> softstart;
    public  ParamItem<Object,Integer> daycycle;
    public  ParamItem<List<ParamDetailBean>,Object>  stim_param;
}
