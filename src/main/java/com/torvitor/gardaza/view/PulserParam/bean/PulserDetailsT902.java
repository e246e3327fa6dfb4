/*
 * Here the top-level items have typed display values: cycle and therapy are Integer, the others
 * String. groups holds the ParserBeanT902A tree alongside the flat ParamDetailBean list in
 * stim_param.
 */
package com.torvitor.gardaza.view.PulserParam.bean;

import com.torvitor.gardaza.view.PulserParam.bean.parsert902.ParserBeanT902A;

import java.util.List;

public class PulserDetailsT902 extends IPulserParser {

    public ParamItem<List<ParamDetailBean>, Object> stim_param;

    public ParamItem<Integer, Integer> cycle;

    public ParamItem<String, Integer> softstart;

    public ParamItem<String, Integer> vfs;

    public ParamItem<ParserBeanT902A, Object> groups;

    public ParamItem<String, Integer> elec_config;

    public ParamItem<String, Integer> schedule;

    public ParamItem<Integer, Integer> therapy;

    public ParamItem<String, Integer> summry;


}
