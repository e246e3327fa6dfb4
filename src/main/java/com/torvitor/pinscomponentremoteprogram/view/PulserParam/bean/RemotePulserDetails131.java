/*
 * The 131 variant of IPulserParser. It adds RemoteParamDetailBean entries plus daycycle, cycle and
 * softstart items with Integer origins; unlike the 101 variant it has no vfs.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean;

import java.util.List;

public class RemotePulserDetails131 extends IPulserParser {
    public RemoteParamItem<List<RemoteParamDetailBean>, Object> stim_param;
    public RemoteParamItem<Object, Integer> daycycle;
    public RemoteParamItem<Object, Integer> cycle;
    public RemoteParamItem<Object, Integer> softstart;

}
