/*
 * One entry whose items all use Object as their second type argument, so readers must check and
 * cast values; stim_pulse nests a list of RemoteParamDetailBean.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.parsert902;

import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemoteParamDetailBean;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemoteParamItem;

import java.util.List;

public class RemoteParserBeanT902B {

    public RemoteParamItem<String, Object> cycle;
    public RemoteParamItem<String, Object> softstart;
    public RemoteParamItem<String, Object> cure_area;
    public RemoteParamItem<String, Object> imp_target;
    public RemoteParamItem<String, Object> vfs;
    /**
     * Its list element type is RemoteParamDetailBean, not RemoteParserBeanT902C.
     */
    public RemoteParamItem<List<RemoteParamDetailBean>, Object> stim_pulse;
}
