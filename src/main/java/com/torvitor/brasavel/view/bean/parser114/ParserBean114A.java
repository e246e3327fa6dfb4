/*
 * Group tree for the 114 groups item, holding a list of group entries under each of G1, G2 and
 * G14.
 */
package com.torvitor.brasavel.view.bean.parser114;

import java.util.List;

public class ParserBean114A {

    public    List<ParserBean114B> G1;
    public    List<ParserBean114B> G2;
    public    List<ParserBean114B> G14;
}
