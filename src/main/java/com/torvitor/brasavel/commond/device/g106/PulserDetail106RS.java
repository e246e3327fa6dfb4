/*
 * A set of ParamItem slots for a G106RS pulse generator, each holding one section of its
 * parameters.
 */
package com.torvitor.brasavel.commond.device.g106;

import com.torvitor.brasavel.view.bean.IPulserParser;
import com.torvitor.brasavel.view.bean.ParamDetailBean;
import com.torvitor.brasavel.view.bean.ParamItem;

import java.util.List;

public class PulserDetail106RS extends IPulserParser {
    public ParamItem<Object, Integer> groups; // 程序组
    public ParamItem<Object, Integer> cycle; // 循环日程
    public ParamItem<Object, Integer> schedule; // 基本日程
    public ParamItem<Object, Integer> softstart; // 软启
    /**
     * Unlike the other slots, this one takes a list of ParamDetailBean as its first type argument
     * and Object as its second.
     */
    public ParamItem<List<ParamDetailBean>, Object> stim_param;
    public ParamItem<Object, Integer> summry; // 程序组摘要
    public ParamItem<Object, Integer> vfs; // 细纤维
}
