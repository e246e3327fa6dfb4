/*
 * Parameters of one stimulation entry for the 122 layout: polarity, pw, amp and freq with their
 * _range companions, plus cure_area and name. Each has a String parsed value and an untyped
 * origin.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean;

public class RemoteParamBean122 {
    public RemoteParamItem<String, Object> polarity;
    public RemoteParamItem<String, Object> pw;
    public RemoteParamItem<String, Object> pw_range;
    public RemoteParamItem<String, Object> amp;
    public RemoteParamItem<String, Object> amp_range;
    public RemoteParamItem<String, Object> freq;
    public RemoteParamItem<String, Object> freq_range;
    public RemoteParamItem<String, Object> cure_area;
    public RemoteParamItem<String, Object> name;
}
