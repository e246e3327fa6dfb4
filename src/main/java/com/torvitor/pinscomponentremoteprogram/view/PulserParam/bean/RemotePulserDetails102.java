/*
 * The 102 variant of IPulserParser. Its fields and types are the same as the 101 variant: detail
 * entries plus daycycle, cycle, vfs and softstart items.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean;

import java.util.List;

public class RemotePulserDetails102 extends IPulserParser {
    public RemoteParamItem<List<RemoteParamDetailBean>, Object> stim_param;
    public RemoteParamItem<Object, Integer> daycycle;
    public RemoteParamItem<Object, Integer> cycle;
    public RemoteParamItem<Object, Integer> vfs;
    public RemoteParamItem<Object, Integer> softstart;
}
