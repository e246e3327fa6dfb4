/*
 * Per-pulse values; unlike RemoteParserBean114C, each *_range item here uses Integer, not String,
 * as its first type argument, and List<Integer> as its second.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.parserG108;

import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemoteParamItem;

import java.util.List;

public class RemoteParserBeanG108C {

    public RemoteParamItem<String, Integer> name;
    public RemoteParamItem<String, Integer> polarity;
    public RemoteParamItem<String, Integer> freq;
    public RemoteParamItem<Integer, List<Integer>> freq_range;
    public RemoteParamItem<String, Integer> amp;
    public RemoteParamItem<Integer, List<Integer>> amp_range;
    public RemoteParamItem<String, Integer> pw;
    public RemoteParamItem<Integer, List<Integer>> pw_range;

}
