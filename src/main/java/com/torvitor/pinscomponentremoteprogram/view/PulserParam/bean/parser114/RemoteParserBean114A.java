/*
 * Groups four lists of RemoteParserBean114B under separate fields; any field left unassigned stays
 * null.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.parser114;

import java.util.List;

public class RemoteParserBean114A {

    public List<RemoteParserBean114B> G1;
    public List<RemoteParserBean114B> G4;
    public List<RemoteParserBean114B> G5;
    public List<RemoteParserBean114B> G16;
}
