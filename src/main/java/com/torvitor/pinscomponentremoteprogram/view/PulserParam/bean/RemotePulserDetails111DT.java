/*
 * A variant of the 111 layout whose stim_param holds StimParamSectionBean sections instead of flat
 * detail entries. It also adds summry, voltage and a second softstart item, each with an Integer
 * origin.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean;

import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.parser111.StimParamSectionBean;

import java.util.List;

public class RemotePulserDetails111DT extends IPulserParser {

    public RemoteParamItem<Object, Integer> softstart;
    public RemoteParamItem<String, Integer> therapy;
    public RemoteParamItem<String, Integer> is_double_therapy;
    public RemoteParamItem<List<StimParamSectionBean>, Object> stim_param;
    public RemoteParamItem<Object, Integer> summry;
    public RemoteParamItem<Object, Integer> voltage;
    public RemoteParamItem<Object, Integer> softstart2;

}
