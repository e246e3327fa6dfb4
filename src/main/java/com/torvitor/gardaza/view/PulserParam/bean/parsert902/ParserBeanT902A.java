/*
 * Display value of PulserDetailsT902.groups, holding a single G1 list of ParserBeanT902B entries.
 */
package com.torvitor.gardaza.view.PulserParam.bean.parsert902;

import java.util.List;

public class ParserBeanT902A {

    public List<ParserBeanT902B> G1;

}
