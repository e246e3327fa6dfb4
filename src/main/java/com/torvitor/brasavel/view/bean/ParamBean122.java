/*
 * One entry of the 122 stim_param list: name, pulse values, polarity, cure area and ranges, each a
 * String over an untyped raw value.
 */
package com.torvitor.brasavel.view.bean;

public class ParamBean122 {

    public  ParamItem<String,  Object> name;
    public  ParamItem<String,  Object> freq;
    public  ParamItem<String,  Object> pw;
    public  ParamItem<String,  Object> amp;
    public  ParamItem<String,  Object> polarity;
    public  ParamItem<String,  Object> cure_area;
    public  ParamItem<String,  Object> freq_range;
    public  ParamItem<String,  Object> pw_range;
    public  ParamItem<String,  Object> amp_range;
}
