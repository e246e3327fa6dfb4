/*
 * Wide stimulation entry that the 101, 102, 111, 131 and T902 variants use in their stim_param
 * lists. Every field is an object reference, so any one of them may be null.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean;

import java.util.List;

public class RemoteParamDetailBean {

    /**
     * daycycle, cycle and softstart keep both type arguments as Object, so their values need a
     * cast or an instanceof check before use.
     */
    public RemoteParamItem<Object, Object> daycycle;
    public RemoteParamItem<Object, Object> cycle;
    public RemoteParamItem<String, Object> freq;
    public RemoteParamItem<String, Object> freq_range;
    public RemoteParamItem<String, Object> pw;
    public RemoteParamItem<String, Object> pw_range;
    public RemoteParamItem<String, Object> amp;
    public RemoteParamItem<String, Object> amp_range;
    public RemoteParamItem<String, Object> polarity;
    public RemoteParamItem<String, Object> imp_target;
    public RemoteParamItem<String, Object> cure_area;
    public RemoteParamItem<String, Object> ontime;
    public RemoteParamItem<String, Object> offtime;
    public RemoteParamItem<Object, Object> softstart;
    /**
     * This reuses RemoteParamBean103's program entry, so the same ProgramParamBean shape appears
     * under both beans.
     */
    public RemoteParamItem<List<RemoteParamBean103.ProgramParamBean>, Object> stim_pulse;
    /**
     * name is the only item here with an Integer origin.
     */
    public RemoteParamItem<String, Integer> name;
    public RemoteParamItem<String, Object> mag_ctrl;
}
