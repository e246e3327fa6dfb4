/*
 * One T902 group: a list of ParserBeanT902C pulse programs in stim_pulse, plus the group's own
 * cycle, vfs and softstart items.
 */
package com.torvitor.gardaza.view.PulserParam.bean.parsert902;

import com.torvitor.gardaza.view.PulserParam.bean.ParamItem;

import java.util.List;

public class ParserBeanT902B {

    public ParamItem<List<ParserBeanT902C>, Integer> stim_pulse;

    public ParamItem<String, Integer> cycle;

    public ParamItem<String, Integer> vfs;

    public ParamItem<String, Integer> softstart;

}
