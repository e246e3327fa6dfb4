/*
 * The stim_param list here holds ParamBean114 entries over a String raw value, and extra
 * Integer-backed items cover schedule, magnet, voltage, fall, hr and autostim. The groups item
 * converts to a ParserBean114A group tree instead of a flat value.
 */
package com.torvitor.brasavel.view.bean;

import com.torvitor.brasavel.view.bean.parser114.ParserBean114A;

import java.util.List;

public class PulserDetails114  extends IPulserParser{

    public  ParamItem<List<ParamBean114>,String> stim_param;
    public  ParamItem<Object,Integer> softstart;
    public  ParamItem<Object,Integer> schedule;
    public  ParamItem<Object,Integer> magnet;
    public  ParamItem<Object,Integer> summry;
    public  ParamItem<Object,Integer> voltage;
    public  ParamItem<Object,Integer> fall;
    public  ParamItem<Object,Integer> hr;
    public  ParamItem<Object,Integer> autostim;
    //groups  有单独的解析方式..
    public ParamItem<ParserBean114A,String> groups;
}
