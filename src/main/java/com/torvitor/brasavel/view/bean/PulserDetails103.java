/*
 * Here stim_param holds ParamBean103 entries, each with a nested program list, while vfs, cycle,
 * soft start and schedule keep Integer raw values.
 */
package com.torvitor.brasavel.view.bean;

import java.util.List;

public class PulserDetails103 extends IPulserParser {
    public  ParamItem<List<ParamBean103>,Object> stim_param;
    public  ParamItem<Object,Integer>  vfs;
    public  ParamItem<Object,Integer> cycle;
    public  ParamItem<Object,Integer> softstart;
    public  ParamItem<Object,Integer> schedule;
}
