/*
 * One 114 group entry: autostim and soft start convert to a String over an Integer, and each of
 * the three mode items converts to a full ParamBean114 over a String raw value.
 */
package com.torvitor.brasavel.view.bean.parser114;

import com.torvitor.brasavel.view.bean.ParamBean114;
import com.torvitor.brasavel.view.bean.ParamItem;

public class ParserBean114B {
    public  ParamItem<String,Integer> autostim;         //自动..
    public  ParamItem<String,Integer> softstart;
    public  ParamItem<ParamBean114,String> auto_mode;
    public  ParamItem<ParamBean114,String> magnet_mode;
    public  ParamItem<ParamBean114,String> normal_mode;

}
