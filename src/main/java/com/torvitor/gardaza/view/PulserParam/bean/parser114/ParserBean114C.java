/*
 * Pulse settings of one mode, all with String display values. freq, amp, pw, ontime and offtime
 * carry an Integer raw value, while each range item keeps its raw bounds as a List of Integer.
 */
package com.torvitor.gardaza.view.PulserParam.bean.parser114;

import com.torvitor.gardaza.view.PulserParam.bean.ParamItem;

import java.util.List;

public class ParserBean114C {

    public ParamItem<String, Integer> freq;

    public ParamItem<String, Integer> amp;

    public ParamItem<String, Integer> pw;

    public ParamItem<String, Integer> ontime;

    public ParamItem<String, Integer> offtime;

    public ParamItem<String, List<Integer>> freq_range;

    public ParamItem<String, List<Integer>> amp_range;

    public ParamItem<String, List<Integer>> pw_range;


}
