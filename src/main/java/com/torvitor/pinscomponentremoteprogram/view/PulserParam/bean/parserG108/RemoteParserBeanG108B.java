/*
 * One entry with three items typed with String and Integer, plus stim_pulse, whose first type
 * argument nests a list of RemoteParserBeanG108C.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.parserG108;

import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemoteParamItem;

import java.util.List;

public class RemoteParserBeanG108B {

    public RemoteParamItem<String, Integer> cycle;
    public RemoteParamItem<String, Integer> softstart;
    public RemoteParamItem<String, Integer> vfs;
    public RemoteParamItem<List<RemoteParserBeanG108C>, Integer> stim_pulse;

}
