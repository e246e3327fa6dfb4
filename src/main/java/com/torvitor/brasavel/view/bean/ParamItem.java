/*
 * One device parameter: its name, converted value, raw value and an int evaluation.
 */
package com.torvitor.brasavel.view.bean;

public class ParamItem<PARSER,ORIGIN> {
    public  String name;           //这俩项的意思，原始要转的值，转换后的值
    public PARSER parser;
    public ORIGIN  origin;
    public int evaluation;
}
