/*
 * Plain holder of a command type string, an int Model and a parameter string.
 */
package com.torvitor.gardaza.component.remotectrl.business;

public class Telecommand {
    public String Commandtype;
    public int Model;
    public String Parameter;
}
