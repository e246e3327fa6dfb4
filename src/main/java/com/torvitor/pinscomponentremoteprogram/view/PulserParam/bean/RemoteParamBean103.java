/*
 * Holds one stimulation entry for the 103 layout as RemoteParamItem fields. cure_area and
 * imp_target carry String parsed values. cycle, vfs and softstart carry Integer origins.
 * stim_pulse lists the per-program parameters.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean;

import java.util.List;

public class RemoteParamBean103 {

    public RemoteParamItem<String, Object> cure_area;
    public RemoteParamItem<Object, Integer> cycle;
    public RemoteParamItem<String, Object> imp_target;
    public RemoteParamItem<Object, Integer> vfs;
    public RemoteParamItem<Object, Integer> softstart;
    public RemoteParamItem<List<ProgramParamBean>, Integer> stim_pulse;

    /**
     * It is static so other beans can use it on its own, as RemoteParamDetailBean's stim_pulse
     * does; each program pairs freq, pw and amp with a matching _range item.
     */
    public static class ProgramParamBean {
        public RemoteParamItem<String, Object> name;
        public RemoteParamItem<String, Object> freq;
        public RemoteParamItem<String, Object> freq_range;
        public RemoteParamItem<String, Object> pw;
        public RemoteParamItem<String, Object> pw_range;
        public RemoteParamItem<String, Object> amp;
        public RemoteParamItem<String, Object> amp_range;
        public RemoteParamItem<String, Object> polarity;
    }
}
