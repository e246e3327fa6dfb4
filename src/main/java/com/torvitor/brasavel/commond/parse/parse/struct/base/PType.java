package com.torvitor.brasavel.commond.parse.parse.struct.base;

/**
 * Base of the fixed-width fields of a PStruct: length bytes on the wire, bitSize = length * 8.
 * bytes holds the raw bytes last read by deserialize.
 */
public abstract class PType implements Parsable {
    protected int length;
    protected int bitSize;
    protected byte[] bytes;

    public PType(int bytesLength) {
        this.length = bytesLength;
        this.bitSize = bytesLength * 8;
        this.bytes = new byte[bytesLength];
    }

    /**
     * 同长度的空字段
     */
    public abstract PType copyEmpty();

    /**
     * 同长度同值的字段
     */
    public abstract PType copyValue();

    @Override
    public int length() {
        return length;
    }

    public int unsigned(byte bt) {
        return bt & 0xFF;
    }
}
