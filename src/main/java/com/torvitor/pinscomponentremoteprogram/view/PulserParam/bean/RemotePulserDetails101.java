/*
 * The 101 variant of IPulserParser. It adds a list of RemoteParamDetailBean entries and daycycle,
 * cycle, vfs and softstart items with Integer origins.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean;

import java.util.List;

public class RemotePulserDetails101 extends IPulserParser {
    public RemoteParamItem<List<RemoteParamDetailBean>, Object> stim_param;
    public RemoteParamItem<Object, Integer> daycycle;
    public RemoteParamItem<Object, Integer> cycle;
    public RemoteParamItem<Object, Integer> vfs;
    public RemoteParamItem<Object, Integer> softstart;
}
