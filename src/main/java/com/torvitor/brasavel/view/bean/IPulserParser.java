/*
 * Shared base for every variant's detail bean: each field is a ParamItem, and each subclass adds
 * its own items next to these.
 */
package com.torvitor.brasavel.view.bean;

import java.util.List;

public abstract class IPulserParser {
    //通用..
    public ParamItem<String,Integer> model;
    public ParamItem<String,Integer> sn;
    public ParamItem<String,Integer> battery_status;
    public ParamItem<String,Integer> charge_pos;               //充电位置
    public ParamItem<String,Integer> stim_onoff;               //是否在治疗中
    public ParamItem<Integer,Object> score;
    public ParamItem<List<String>,Object> notice;
    public ParamItem<String,Integer> group_act;

    //获取终端运行的得分
    public int  getScore(){
        // A missing score reads as 0, but a present score needs a non-null parser, since unboxing
        // a null Integer throws NullPointerException.
        if (score==null)return 0;
        return score.parser;
    }
    //获取终端运行提示
    public List<String>  getDiagnoseNotices(){
        // No null check: notice must be set before this is called.
        return  notice.parser;
    }

    public ParamItem<String, Integer> getSerial() {
        return sn;
    }
}
