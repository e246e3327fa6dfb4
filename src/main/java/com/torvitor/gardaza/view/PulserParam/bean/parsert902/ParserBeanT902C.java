/*
 * One pulse program in a T902 group. Most items pair a String display value with an Integer raw
 * value. The range items reverse this, with an Integer display value over a raw List of Integer.
 */
package com.torvitor.gardaza.view.PulserParam.bean.parsert902;

import com.torvitor.gardaza.view.PulserParam.bean.ParamItem;

import java.util.List;

public class ParserBeanT902C {

    public ParamItem<String, Integer> name;

    public ParamItem<String, Integer> freq;

    public ParamItem<String, Integer> amp;

    public ParamItem<String, Integer> pw;

    public ParamItem<String, Integer> polarity;

    public ParamItem<Integer, List<Integer>> freq_range;

    public ParamItem<Integer, List<Integer>> amp_range;

    public ParamItem<Integer, List<Integer>> pw_range;

    public ParamItem<String, Integer> cure_area;
}
