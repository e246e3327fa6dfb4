/*
 * One parameter set in the stim_param list of PulserDetails114. Every field is a ParamItem with a
 * String display value and an untyped raw value, including threshold and the three range items.
 */
package com.torvitor.gardaza.view.PulserParam.bean;

public class ParamBean114 {

    public ParamItem<String, Object> ontime;

    public ParamItem<String, Object> offtime;

    public ParamItem<String, Object> freq;

    public ParamItem<String, Object> amp;

    public ParamItem<String, Object> pw;


    public ParamItem<String, Object> freq_range;

    public ParamItem<String, Object> amp_range;

    public ParamItem<String, Object> pw_range;

    public ParamItem<String, Object> threshold;

}
