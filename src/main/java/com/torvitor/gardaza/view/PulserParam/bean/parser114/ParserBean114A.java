/*
 * Display value of PulserDetails114.groups: four group lists, G1, G4, G5 and G16, each of
 * ParserBean114B.
 */
package com.torvitor.gardaza.view.PulserParam.bean.parser114;

import java.util.List;

public class ParserBean114A {

    public List<ParserBean114B> G1;

    public List<ParserBean114B> G4;

    public List<ParserBean114B> G5;

    public List<ParserBean114B> G16;



}
