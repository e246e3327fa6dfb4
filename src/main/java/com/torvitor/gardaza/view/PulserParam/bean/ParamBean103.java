/*
 * Holds one stimulation entry for model 103 data: cure_area, imp_target, cycle-related items and a
 * list of per-program pulse settings. Each field is a ParamItem of display value and raw value.
 */
package com.torvitor.gardaza.view.PulserParam.bean;

import java.util.List;

public class ParamBean103 {

    public ParamItem<String, Object> cure_area;



    public ParamItem<String, Object> imp_target;



    public ParamItem<Object, Integer> softstart;

    public ParamItem<Object, Integer> vfs;

    public ParamItem<Object, Integer> cycle;

    /**
     * Each list element describes one program, and the raw side is an Integer.
     */
    public ParamItem<List<ProgramParamBean>, Integer> stim_pulse;



    /**
     * Per-program pulse settings: name, freq, amp, pw, polarity and their range items. All have
     * String display values.
     */
    public static class ProgramParamBean {

        public ParamItem<String, Object> name;

        public ParamItem<String, Object> freq;

        public ParamItem<String, Object> amp;

        public ParamItem<String, Object> pw;

        public ParamItem<String, Object> polarity;


        public ParamItem<String, Object> freq_range;

        public ParamItem<String, Object> amp_range;

        public ParamItem<String, Object> pw_range;

    }
}
