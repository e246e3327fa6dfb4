/*
 * Model 114 details: the base fields plus several top-level items with Integer raw values, a
 * groups item whose display value is the ParserBean114A group tree, and a stim_param list of
 * ParamBean114.
 */
package com.torvitor.gardaza.view.PulserParam.bean;

import com.torvitor.gardaza.view.PulserParam.bean.parser114.ParserBean114A;

import java.util.List;

public class PulserDetails114 extends IPulserParser {

    public ParamItem<Object, Integer> softstart;

    public ParamItem<Object, Integer> voltage;

    public ParamItem<Object, Integer> fall;

    public ParamItem<Object, Integer> magnet;

    public ParamItem<Object, Integer> summry;

    public ParamItem<Object, Integer> schedule;

    public ParamItem<Object, Integer> autostim;

    public ParamItem<Object, Integer> hr;

    /**
     * Unlike the other items here, groups and stim_param carry a String raw value.
     */
    public ParamItem<ParserBean114A, String> groups;

    public ParamItem<List<ParamBean114>, String> stim_param;


}
