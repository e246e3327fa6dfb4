/*
 * Base fields plus a list of ParamBean103 entries, each nesting its own program list, and
 * top-level cycle, vfs, softstart and schedule items.
 */
package com.torvitor.gardaza.view.PulserParam.bean;

import java.util.List;

public class PulserDetails103 extends IPulserParser {

    public ParamItem<List<ParamBean103>, Object> stim_param;


    public ParamItem<Object, Integer> cycle;

    public ParamItem<Object, Integer> vfs;

    public ParamItem<Object, Integer> softstart;

    public ParamItem<Object, Integer> schedule;

}
