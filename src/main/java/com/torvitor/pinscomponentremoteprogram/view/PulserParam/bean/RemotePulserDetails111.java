/*
 * The 111 variant of IPulserParser. It uses RemoteParamDetailBean entries plus is_double_therapy
 * and therapy items with String values and a softstart item.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean;

import java.util.List;

public class RemotePulserDetails111 extends IPulserParser {

    public RemoteParamItem<List<RemoteParamDetailBean>, Object> stim_param;
    public RemoteParamItem<String, Integer> is_double_therapy;
    public RemoteParamItem<String, Integer> therapy;
    public RemoteParamItem<Object, Integer> softstart;


}
