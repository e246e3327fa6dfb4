/*
 * Top-level holder wrapping a single list of RemoteParserBeanT902B entries.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.parsert902;

import java.util.List;

public class RemmoteParserBeanT902A {

    public List<RemoteParserBeanT902B> G1;
}
