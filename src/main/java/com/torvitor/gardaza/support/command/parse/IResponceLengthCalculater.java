/*
 * Lets CommandBuilder size the first response buffer from preloadLength.
 */
package com.torvitor.gardaza.support.command.parse;

public interface IResponceLengthCalculater {
    public int preloadLength();
    public int calcResponceLength(byte[] head);
}
