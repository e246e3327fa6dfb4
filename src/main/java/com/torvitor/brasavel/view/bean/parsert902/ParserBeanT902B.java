/*
 * One T902 group entry: soft start, cycle and vfs items plus a stim_pulse list of ParserBeanT902C
 * pulses.
 */
package com.torvitor.brasavel.view.bean.parsert902;

import com.torvitor.brasavel.view.bean.ParamItem;

import java.util.List;

public class ParserBeanT902B {

    public  ParamItem<String,Integer> softstart;
    public  ParamItem<Object,Integer> cycle;
    public  ParamItem<String,Integer> vfs;
    public  ParamItem<List<ParserBeanT902C>,Integer> stim_pulse;

}
