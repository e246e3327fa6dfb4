/*
 * One group entry: softstart and autostim items plus three ParserBean114C parameter sets, one each
 * for normal_mode, auto_mode and magnet_mode. Each of the three carries a String raw value.
 */
package com.torvitor.gardaza.view.PulserParam.bean.parser114;

import com.torvitor.gardaza.view.PulserParam.bean.ParamItem;

public class ParserBean114B {

    public ParamItem<String, Integer> softstart;

    public ParamItem<String, Integer> autostim;

    public ParamItem<ParserBean114C, String> normal_mode;

    public ParamItem<ParserBean114C, String> auto_mode;

    public ParamItem<ParserBean114C, String> magnet_mode;

}
