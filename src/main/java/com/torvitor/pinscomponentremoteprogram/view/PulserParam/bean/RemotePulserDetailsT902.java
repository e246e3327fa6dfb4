/*
 * The T902 variant of IPulserParser. It adds RemoteParamDetailBean entries, cycle, vfs, softstart,
 * schedule, summry and elec_config items with Integer origins, therapy and adaptive items with
 * String values, and a groups map.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean;

import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.parsert902.RemoteParserBeanT902B;

import java.util.List;
import java.util.Map;

public class RemotePulserDetailsT902 extends IPulserParser {
    public RemoteParamItem<List<RemoteParamDetailBean>, Object> stim_param;
    public RemoteParamItem<Object, Integer> cycle;
    public RemoteParamItem<Object, Integer> vfs;
    public RemoteParamItem<Object, Integer> softstart;
    public RemoteParamItem<Object, Integer> schedule;
    public RemoteParamItem<String, Integer> therapy;
    public RemoteParamItem<Object, Integer> summry;
    public RemoteParamItem<String, Integer> adaptive;
    public RemoteParamItem<Object, Integer> elec_config;  //电极排布
    /**
     * groups parses into a map from String keys to lists of RemoteParserBeanT902B, so each key can
     * carry several entries.
     */
    public RemoteParamItem<Map<String, List<RemoteParserBeanT902B>>, Object> groups;  //刺激组

}
