/*
 * Holds one parameter as a name, an evaluation number, a parsed value of type PARSER and an origin
 * of type ORIGIN.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean;

public class RemoteParamItem<PARSER, ORIGIN> {
    public int evaluation;
    public String name;
    public PARSER parser;
    public ORIGIN origin;
}
