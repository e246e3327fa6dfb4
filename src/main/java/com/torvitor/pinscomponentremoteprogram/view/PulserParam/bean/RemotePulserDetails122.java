/*
 * The 122 variant of IPulserParser. It adds RemoteParamBean122 entries, cycle, vfs, softstart and
 * schedule items with Integer origins, and an adaptive item with a String value.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean;

import java.util.List;

public class RemotePulserDetails122 extends IPulserParser {

    public RemoteParamItem<List<RemoteParamBean122>, Object> stim_param;
    public RemoteParamItem<Object, Integer> cycle;
    public RemoteParamItem<Object, Integer> vfs;
    public RemoteParamItem<Object, Integer> softstart;
    public RemoteParamItem<String, Integer> adaptive;
    public RemoteParamItem<Object, Integer> schedule;
}
