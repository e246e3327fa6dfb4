/*
 * Carries both a flat ParamDetailBean list in stim_param and a ParserBeanT902A group tree in
 * groups. Beside them are therapy, schedule, vfs, summry, cycle, elec_config and soft start items,
 * all with Integer raw values.
 */
package com.torvitor.brasavel.view.bean;

import com.torvitor.brasavel.view.bean.parsert902.ParserBeanT902A;

import java.util.List;

public class PulserDetailsT902 extends IPulserParser{

    public  ParamItem<List<ParamDetailBean>,Object> stim_param;
    public ParamItem<ParserBeanT902A,Object> groups;
    public  ParamItem<Object,Integer> therapy;
    public  ParamItem<Object,Integer> schedule;
    public  ParamItem<Object,Integer> vfs;
    public  ParamItem<Object,Integer> summry;
    public  ParamItem<Object,Integer> cycle;
    public  ParamItem<Object,Integer> elec_config;
    public  ParamItem<Object,Integer> softstart;
}
