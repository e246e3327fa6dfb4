/*
 * Holds an int value and a byte length and writes the value into a buffer low byte first, at
 * position start plus offset.
 */
package com.torvitor.brasavel.commond.parse.parse.impl;

import com.torvitor.brasavel.commond.parse.parse.IParamInfo;

public class CommonParamInfo implements IParamInfo {
    int length;
    int paramValue;
    int start;

    public CommonParamInfo(int paramValue, int length) {
        this.paramValue = paramValue;
        this.length = length;
    }

    public CommonParamInfo(int paramValue, int size, int start) {
        this.start = start;
        this.length = size;
        this.paramValue = paramValue;
    }

    @Override
    public int setValue(byte[] send, int offset) {
        for (int i = 0; i < length; i++) {
            // Example: value 0x1234 with length 2, start 3 and offset 0 writes 0x34 to index 3 and
            // 0x12 to index 4. A write past the end of the array throws
            // ArrayIndexOutOfBoundsException.
            send[start + offset + i] = (byte) ((paramValue >> (i * 8)) & 0xFF);
        }
        return length;
    }

    @Override
    public void setStart(int start) {
        this.start = start;
    }

    public int getStart() {
        return start;
    }

    @Override
    public int getLength() {
        return length;
    }
}
