/*
 * Parameters of one stimulation entry for the 114 layout: the offtime, duration and ontime timing
 * items, freq, pw and amp each beside its _range item, threshold, and two recovery mode items.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean;

public class RemoteParamBean114 {
    public RemoteParamItem<String, Object> offtime;
    public RemoteParamItem<String, Object> duration;
    public RemoteParamItem<String, Object> ontime;
    public RemoteParamItem<String, Object> freq;
    public RemoteParamItem<String, Object> freq_range;
    public RemoteParamItem<String, Object> pw;
    public RemoteParamItem<String, Object> pw_range;
    public RemoteParamItem<String, Object> amp;
    public RemoteParamItem<String, Object> amp_range;
    public RemoteParamItem<String, Object> threshold;  //阈值
    /**
     * Both recovery mode items keep an Integer origin, unlike the Object origins of the other
     * fields.
     */
    public RemoteParamItem<String, Integer> recovery_mode;
    public RemoteParamItem<String, Integer> recovery_mode2;  //属于recovery_mode的其他键值
}
