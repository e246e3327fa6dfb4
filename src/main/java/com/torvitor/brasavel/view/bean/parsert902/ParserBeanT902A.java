/*
 * Group tree for the T902 groups item; G1 is its only group, a list of entries.
 */
package com.torvitor.brasavel.view.bean.parsert902;

import java.util.List;

public class ParserBeanT902A {

    public    List<ParserBeanT902B> G1;

}
