package com.torvitor.brasavel.commond.parse.parse.struct;

/**
 * A cursor over a byte array: pick() reads the next byte and put() writes the next bytes, both
 * starting at the offset given and moving forward. Past the end of the array bytes read as 0 and
 * are not written, so a frame shorter than its struct leaves the missing fields at 0.
 */
public class PStructContext {
    private final byte[] source;
    private int position;

    public PStructContext(byte[] source, int offset) {
        this.source = source;
        this.position = offset;
    }

    public byte pick() {
        byte value = position < source.length ? source[position] : 0;
        position++;
        return value;
    }

    public void put(byte[] bytes) {
        for (byte b : bytes) {
            if (position < source.length) {
                source[position] = b;
            }
            position++;
        }
    }
}
