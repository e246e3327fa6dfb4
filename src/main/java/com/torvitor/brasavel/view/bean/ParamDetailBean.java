/*
 * Per-entry stimulation settings used by the stim_param lists of the 101, 102, 111, 131 and T902
 * variants. Most fields convert to a String, but cycle, softstart and daycycle keep an untyped
 * converted value, so readers must check or cast its type.
 */
package com.torvitor.brasavel.view.bean;

public class ParamDetailBean {
    public  ParamItem<String,  Object> polarity;
    public  ParamItem<String,  Object> freq;
    public  ParamItem<String,  Object> pw;
    public  ParamItem<Object,  Object> cycle;

    public  ParamItem<String,  Object> ontime;
    public  ParamItem<String,  Object> offtime;
    public  ParamItem<Object,  Object> softstart;
    public  ParamItem<Object,  Object> daycycle;
    public   ParamItem<String,  Object> imp_target;
    public  ParamItem<String,  Object> amp;
    public  ParamItem<String,  Object> freq_range;
    public  ParamItem<String,  Object> pw_range;
    public  ParamItem<String,  Object> amp_range;
    public  ParamItem<String,  Object> cure_area;
    public   ParamItem<String,  Object> mag_ctrl;
}
