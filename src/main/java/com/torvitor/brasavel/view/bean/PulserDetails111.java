/*
 * Smallest variant: base fields, a list of ParamDetailBean entries and a soft start item.
 */
package com.torvitor.brasavel.view.bean;

import java.util.List;

public class PulserDetails111 extends IPulserParser {
        public  ParamItem<List<ParamDetailBean>,Object> stim_param;
        public  ParamItem<Object,Integer> softstart;
}
