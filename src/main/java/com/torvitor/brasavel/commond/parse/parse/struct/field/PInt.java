package com.torvitor.brasavel.commond.parse.parse.struct.field;

import com.torvitor.brasavel.commond.parse.parse.struct.PStructContext;
import com.torvitor.brasavel.commond.parse.parse.struct.base.PType;
import com.torvitor.brasavel.utils.MyAPIs;

/**
 * An unsigned little-endian integer of length bytes, like PByte.setInt and MyAPIs.intFrom:
 * with length 2, 0x1234 is sent as 0x34 0x12. Lengths above 4 overflow intValue.
 */
public class PInt extends PType {
    byte[] value;

    public PInt(int bytesLength) {
        super(bytesLength);
        this.value = new byte[bytesLength];
    }

    @Override
    public PInt copyEmpty() {
        return new PInt(length);
    }

    @Override
    public PInt copyValue() {
        PInt copy = copyEmpty();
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

    public int intValue() {
        return MyAPIs.intFrom(value);
    }

    /**
     * Bits beyond length * 8 are dropped: 300 with length 1 keeps 0x2C.
     */
    public PInt setInt(int value) {
        for (int i = 0; i < length; i++) {
            this.value[i] = i < 4 ? (byte) (value >> (i * 8)) : 0;
        }
        return this;
    }

    /**
     * Bit index i lives in byte i/8 at bit i%8, counted from the low bit.
     */
    public int bitValue(int index) {
        return MyAPIs.getBit(value[index / 8], index % 8);
    }

    public boolean isBitValue1(int index) {
        return bitValue(index) == 1;
    }

    public boolean isBitValue0(int index) {
        return bitValue(index) == 0;
    }

    public byte byteValue(int index) {
        return value[index];
    }

    public String toHexString() {
        return MyAPIs.toHexString(value);
    }

    @Override
    public String toString() {
        return String.valueOf(intValue());
    }
}
