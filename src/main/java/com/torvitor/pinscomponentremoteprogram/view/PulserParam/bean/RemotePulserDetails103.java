/*
 * The 103 variant of IPulserParser. stim_param holds RemoteParamBean103 entries, and cycle, vfs,
 * softstart and schedule are items with Integer origins.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean;

import java.util.List;

public class RemotePulserDetails103 extends IPulserParser {

    public RemoteParamItem<List<RemoteParamBean103>, Object> stim_param;

    public RemoteParamItem<Object, Integer> cycle;

    public RemoteParamItem<Object, Integer> vfs;

    public RemoteParamItem<Object, Integer> softstart;

    public RemoteParamItem<Object, Integer> schedule;

}
