package com.torvitor.brasavel.commond.parse.parse.struct.field;

import com.torvitor.brasavel.commond.parse.parse.struct.PStructContext;
import com.torvitor.brasavel.commond.parse.parse.struct.base.PType;

/**
 * An unsigned little-endian integer of length bytes read as a long, so Long(4) keeps values above
 * Integer.MAX_VALUE.
 */
public class PLong extends PType {
    byte[] value;

    public PLong(int bytesLength) {
        super(bytesLength);
        this.value = new byte[bytesLength];
    }

    @Override
    public PLong copyEmpty() {
        return new PLong(length);
    }

    @Override
    public PLong copyValue() {
        PLong copy = copyEmpty();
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

    public long longValue() {
        long result = 0;
        for (int i = length - 1; i >= 0; i--) {
            result = (result << 8) | unsigned(value[i]);
        }
        return result;
    }

    @Override
    public String toString() {
        return String.valueOf(longValue());
    }
}
