/*
 * Top-level holder whose single list nests RemoteParserBeanG108B entries.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.parserG108;

import java.util.List;

public class RemoteParserBeanG108A {


    public List<RemoteParserBeanG108B> G1;

}
