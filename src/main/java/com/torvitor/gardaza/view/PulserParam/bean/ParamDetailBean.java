/*
 * Shared stimulation entry used in the stim_param lists of PulserDetails101, 102, 111, 131 and
 * T902. Most fields carry a String display value. softstart, cycle and daycycle keep both sides as
 * Object, so their display type is not fixed here.
 */
package com.torvitor.gardaza.view.PulserParam.bean;

public class ParamDetailBean {

    public ParamItem<String, Object> ontime;

    public ParamItem<String, Object> offtime;

    public ParamItem<String, Object> freq;

    public ParamItem<String, Object> amp;

    public ParamItem<String, Object> pw;

    public ParamItem<String, Object> polarity;

    public ParamItem<String, Object>  cure_area;


    public ParamItem<Object, Object> softstart;

    public ParamItem<Object, Object> cycle;

    public ParamItem<Object, Object> daycycle;


    public ParamItem<String, Object> freq_range;

    public ParamItem<String, Object> amp_range;

    public ParamItem<String, Object> pw_range;

    public ParamItem<String, Object>imp_target;

    public ParamItem<String, Object> mag_ctrl;
}
