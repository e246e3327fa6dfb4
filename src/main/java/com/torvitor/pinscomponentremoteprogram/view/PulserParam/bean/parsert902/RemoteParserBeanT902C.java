/*
 * Flat set of nine items, each typed with String and Object, so at this level the *_range fields
 * are not told apart from single values by type.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.parsert902;

import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemoteParamItem;

public class RemoteParserBeanT902C {

    public RemoteParamItem<String, Object> pw_range;
    public RemoteParamItem<String, Object> amp_range;
    public RemoteParamItem<String, Object> amp;
    public RemoteParamItem<String, Object> polarity;
    public RemoteParamItem<String, Object> name;
    /**
     * cure_area also appears on RemoteParserBeanT902B.
     */
    public RemoteParamItem<String, Object> cure_area;
    public RemoteParamItem<String, Object> pw;
    public RemoteParamItem<String, Object> freq_range;
    public RemoteParamItem<String, Object> freq;
}
