/*
 * Generic holder that pairs a display value of type PARSER with a raw value of type ORIGIN, plus a
 * label and an evaluation level.
 */
package com.torvitor.gardaza.view.PulserParam.bean;

public class ParamItem<PARSER,ORIGIN> {
    /**
     * 显示内容
     */
    public PARSER parser;

    /**
     * 原始值
     */
    public ORIGIN origin;

    /**
     * 标签名称
     */
    public String name;

    /**
     * 评估等级
     */
    public int evaluation;

}
