/*
 * A variant of IPulserParser that shares RemoteParamBean103 entries with the 103 layout. It adds
 * cycle, vfs, softstart, schedule, voltage and summry items, a groups item parsed into
 * RemoteParserBeanG108A, and a list of TherapyParamData.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean;

import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.parserG108.RemoteParserBeanG108A;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.parserG108.TherapyParamData;

import java.util.List;

public class RemotePulserDetailsG108R extends IPulserParser {
    public RemoteParamItem<List<RemoteParamBean103>, Object> stim_param;
    public RemoteParamItem<Object, Integer> cycle;
    public RemoteParamItem<Object, Integer> vfs;
    public RemoteParamItem<Object, Integer> softstart;
    public RemoteParamItem<Object, Integer> schedule;
    public RemoteParamItem<RemoteParserBeanG108A, Object> groups;  //刺激组
    public RemoteParamItem<Object, Integer> voltage;  //阈值测试电压值
    public RemoteParamItem<Object, Integer> summry;
    /**
     * hns_therapy_param keeps its origin as a String, while groups leaves its origin untyped.
     */
    public RemoteParamItem<List<TherapyParamData>, String> hns_therapy_param;
}
