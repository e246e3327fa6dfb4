/*
 * Leaf values, each in its own RemoteParamItem; each *_range sibling carries a List<Integer> where
 * its single-value partner carries an Integer.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.parser114;

import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemoteParamItem;

import java.util.List;

public class RemoteParserBean114C {


    public RemoteParamItem<String, Integer> freq;
    public RemoteParamItem<String, List<Integer>> freq_range;
    public RemoteParamItem<String, Integer> amp;
    public RemoteParamItem<String, List<Integer>> amp_range;
    public RemoteParamItem<String, Integer> pw;
    public RemoteParamItem<String, List<Integer>> pw_range;
    /**
     * ontime and offtime have no *_range counterpart.
     */
    public RemoteParamItem<String, Integer> ontime;
    public RemoteParamItem<String, Integer> offtime;

}
