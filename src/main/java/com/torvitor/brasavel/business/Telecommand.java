/*
 * Remote operation request holding a command type string, a model code and a parameter string.
 */
package com.torvitor.brasavel.business;

/**
 * 远程操作
 */
public class Telecommand {
    public String Commandtype;

    public int Model;

    public String Parameter;
}
