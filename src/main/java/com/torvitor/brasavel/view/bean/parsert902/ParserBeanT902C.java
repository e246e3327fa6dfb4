/*
 * One pulse in a T902 group: name, pulse values, polarity and cure area keep an Integer raw value,
 * while the three range items keep a List<Integer>. Every field converts to a String.
 */
package com.torvitor.brasavel.view.bean.parsert902;

import com.torvitor.brasavel.view.bean.ParamItem;

import java.util.List;

public class ParserBeanT902C {

    public  ParamItem<String, Integer> name;
    public  ParamItem<String, Integer> freq;
    public  ParamItem<String, Integer> pw;
    public  ParamItem<String, Integer> amp;
    public  ParamItem<String, Integer> polarity;
    public  ParamItem<String, Integer> cure_area;
    public  ParamItem<String, List<Integer> > freq_range;
    public  ParamItem<String, List<Integer> > pw_range;
    public  ParamItem<String, List<Integer> > amp_range;
}
