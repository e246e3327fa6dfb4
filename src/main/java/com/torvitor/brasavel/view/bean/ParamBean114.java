/*
 * One entry of the 114 stim_param list, and also the payload of each mode item in ParserBean114B;
 * all nine fields convert to a String over an untyped raw value.
 */
package com.torvitor.brasavel.view.bean;

public class ParamBean114 {

    public  ParamItem<String,  Object> freq;
    public  ParamItem<String,  Object> pw;
    public  ParamItem<String,  Object> amp;
    public  ParamItem<String,  Object> freq_range;
    public  ParamItem<String,  Object> pw_range;
    public  ParamItem<String,  Object> amp_range;
    public  ParamItem<String,  Object> threshold;
    public  ParamItem<String,  Object> ontime;
    public  ParamItem<String,  Object> offtime;
}
