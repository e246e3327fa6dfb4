package com.torvitor.brasavel.commond.parse.parse.struct.field;

import com.torvitor.brasavel.commond.parse.parse.struct.PStructContext;
import com.torvitor.brasavel.commond.parse.parse.struct.base.PType;

import java.nio.charset.StandardCharsets;

/**
 * A text of fixed width: it always takes length bytes, and a shorter text is padded with 0 bytes,
 * which stringValue leaves out.
 */
public class PString extends PType {
    byte[] value;

    public PString(int bytesLength) {
        super(bytesLength);
        this.value = new byte[bytesLength];
    }

    @Override
    public PString copyEmpty() {
        return new PString(length);
    }

    @Override
    public PString copyValue() {
        PString copy = copyEmpty();
        copy.bytes = bytes.clone();
        copy.value = value.clone();
        return copy;
    }

    @Override
    public void deserialize(PStructContext bytes) {
        for (int i = 0; i < length; i++) {
            this.bytes[i] = bytes.pick();
            this.value[i] = this.bytes[i];
        }
    }

    @Override
    public void serialize(PStructContext bytes) {
        bytes.put(serialize());
    }

    @Override
    public byte[] serialize() {
        return value;
    }

    /**
     * The text up to the first 0 byte.
     */
    public String stringValue() {
        int end = 0;
        while (end < length && value[end] != 0) {
            end++;
        }
        return new String(value, 0, end, StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return stringValue();
    }
}
