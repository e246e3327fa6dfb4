/*
 * Parameter set for one entry of the 103 stim_param list: cycle, soft start, cure area, impedance
 * target and vfs items, plus a stim_pulse list of programs, each with its own pulse values and
 * ranges.
 */
package com.torvitor.brasavel.view.bean;

import java.util.List;

public class ParamBean103 {


    /**
     * One program inside stim_pulse, with every value converted to a String over an untyped raw
     * value.
     */
    public static class ProgramParamBean{
        public ParamItem<String,Object> name;
        public ParamItem<String,Object> freq;
        public ParamItem<String,Object> pw;
        public ParamItem<String,Object> amp;
        public ParamItem<String,Object> polarity;
        public ParamItem<String,Object> amp_range;
        public ParamItem<String,Object> pw_range;
        public ParamItem<String,Object> freq_range;
    }
    public ParamItem<List<ProgramParamBean>,Integer> stim_pulse;
    public ParamItem<Object,Integer> cycle;
    public ParamItem<Object,Integer> softstart;
    public ParamItem<String,Object> cure_area;
    public ParamItem<String,Object> imp_target;
    public ParamItem<Object,Integer> vfs;
}
