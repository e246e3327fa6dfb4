/*
 * Same fields as ParamBean114 except threshold, but with typed raw values: pulse values and on/off
 * times keep an Integer, while the three range items keep a List<Integer>. Every converted value
 * is a String.
 */
package com.torvitor.brasavel.view.bean.parser114;

import com.torvitor.brasavel.view.bean.ParamItem;

import java.util.List;

public class ParserBean114C {

        public  ParamItem<String,Integer>  freq;
        public  ParamItem<String,Integer>  pw;
        public  ParamItem<String,Integer>  amp;
        public  ParamItem<String, List<Integer>> freq_range;
        public  ParamItem<String,List<Integer>> pw_range;
        public  ParamItem<String,List<Integer>> amp_range;
        public  ParamItem<String,Integer>   ontime;
        public  ParamItem<String,Integer>   offtime;

}
