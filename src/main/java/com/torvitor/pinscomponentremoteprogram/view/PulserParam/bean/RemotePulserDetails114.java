/*
 * The 114 variant of IPulserParser. It adds a list of RemoteParamBean114 entries and voltage,
 * magnet, softstart, hr, schedule, autostim, fall and summry items with Integer origins. It also
 * has a groups item parsed into RemoteParserBean114A.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean;

import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.parser114.RemoteParserBean114A;

import java.util.List;

public class RemotePulserDetails114 extends IPulserParser {
    /**
     * stim_param and groups keep their origin as a String, not the Integer used by the other
     * items.
     */
    public RemoteParamItem<List<RemoteParamBean114>, String> stim_param;
    public RemoteParamItem<Object, Integer> voltage;
    public RemoteParamItem<Object, Integer> magnet;
    public RemoteParamItem<Object, Integer> softstart;
    public RemoteParamItem<Object, Integer> hr;
    public RemoteParamItem<Object, Integer> schedule;
    public RemoteParamItem<Object, Integer> autostim;  //自动化刺激档位
    public RemoteParamItem<Object, Integer> fall;
    public RemoteParamItem<Object, Integer> summry;
    public RemoteParamItem<RemoteParserBean114A, String> groups;  //刺激组
}
