/*
 * A parameter with a length and a start that writes itself into a byte buffer.
 */
package com.torvitor.brasavel.commond.parse.parse;

public interface IParamInfo {
    int setValue(byte[] send, int offset);

    void setStart(int start);

    int getLength();
}
