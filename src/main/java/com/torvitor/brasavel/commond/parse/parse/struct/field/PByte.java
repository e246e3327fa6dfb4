/*
 * Holds a fixed-length byte field of a parsed structure in the value array, and reads or writes it
 * through a PStructContext. deserialize pulls length bytes one at a time into both the inherited
 * bytes buffer and value, while serialize writes value out unchanged. The setters fill value from
 * ints, hex or binary text, or flip single bits, and return this so calls can be chained.
 */
package com.torvitor.brasavel.commond.parse.parse.struct.field;

import com.torvitor.brasavel.commond.parse.parse.struct.PStructContext;
import com.torvitor.brasavel.commond.parse.parse.struct.base.PType;
import com.torvitor.brasavel.utils.MyAPIs;

public class PByte extends PType {
    byte[] value;

    @Deprecated
    public PByte(int bytesLength) {
        super(bytesLength);
        this.value = new byte[bytesLength];
    }


    @Override
    public PByte copyEmpty() {
        return new PByte(length);
    }

    @Override
    public PByte copyValue() {
        PByte copy = copyEmpty();
        // Both arrays are cloned so the copy and the original never share storage.
        copy.bytes = bytes.clone();
        copy.value = value.clone();
        return copy;
    }

    @Override
    public void deserialize(PStructContext bytes) {
        // A fresh value array is allocated, but the inherited bytes array is reused, so it must
        // already hold at least length entries.
        value = new byte[length];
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
        // Returns the live array, so a caller who changes it also changes this field and what
        // serialize(PStructContext) writes.
        return value;
    }

    @Override
    public String toString() {
        return MyAPIs.toHexString(value) + " - " + MyAPIs.toBinaryString(value);
    }

    /**
     * 设置字节，只有下标为0的字节有效
     *
     * @param value 值
     * @return this
     */
    public PByte setByte(byte value) {
        return setByte(0, value);
    }

    /**
     * 设置单字节
     *
     * @param value 值
     * @return this
     */
    public PByte setByte(int index, byte value) {
        this.value[index] = value;
        return this;
    }

    public PByte setInt(int value) {
        int mod;
        for (int i = 0; i < length; i++) {
            // Byte 0 gets the lowest-order byte: with length 2 and 300, value[0]=44 and
            // value[1]=1; any higher-order part beyond length bytes is dropped.
            mod = value % 256;
            this.value[i] = (byte) mod;
            value = value / 256;
        }
        return this;
    }



    public PByte setHex(String hex) {
        // Tokens are space-separated and stored in order, so "A1 02" gives value[0]=0xA1 and
        // value[1]=0x02; more tokens than length overruns the array.
        String[] split = hex.split(" ");
        for (int i = 0; i < split.length; i++) {
            setByte(i, Integer.valueOf(split[i], 16).byteValue());
        }
        return this;
    }

    public PByte setBinary(String binary) {
        String simple = binary.replace(" ", "");
        int binaryLength = simple.length();
        if (binaryLength % 8 != 0) {
            throw new RuntimeException("二进制位数有误：" + binaryLength);
        }
        int length = binaryLength / 8;
        for (int i = 0; i < length; i++) {
            // Groups are taken from the right end, so "00000001 10000000" puts 0x80 in byte 0 and
            // 0x01 in byte 1.
            int begin = binaryLength - i * 8;
            setByte(i, Integer.valueOf(simple.substring(begin - 8, begin), 2).byteValue());
        }
        return this;
    }


    /**
     * 取非当前位
     *
     * @param index
     * @return this
     */
    public PByte toggleBit(int index) {
        // Reads the current bit first, then writes its inverse through the same bound check.
        return setBit1(index, !isBit1(index));
    }

    /**
     * 根据boolean类型的值设置当前位
     *
     * @param index
     * @param boolValue
     * @return this
     */
    public PByte setBit1(int index, boolean boolValue) {
        if (boolValue) {
            setBit1(index);
        } else {
            setBit0(index);
        }
        return this;
    }

    /**
     * 设置为1
     *
     * @param index
     * @return this
     */
    public PByte setBit1(int index) {
        if (index >= bitSize)
            throw new IndexOutOfBoundsException("下标超过长度限制");
        // Bit n lives in byte n/8 at position n%8 from the least significant end: index 10 sets
        // mask 0x04 in value[1].
        this.value[index / 8] |= 1 << (index % 8);
        return this;
    }

    /**
     * 设置为0
     *
     * @param index
     * @return this
     */
    public PByte setBit0(int index) {
        if (index >= bitSize)
            throw new IndexOutOfBoundsException("下标超过长度限制");
        value[index / 8] &= ~(1 << (index % 8));
        return this;
    }

    public byte[] getBytes() {
        return value;
    }

    /**
     * 设置字节数组，深拷贝
     *
     * @param bytes
     * @return this
     */
    public PByte setBytes(byte[] bytes) {
        if (bytes.length > value.length)
            throw new IndexOutOfBoundsException();
        // A shorter array overwrites only the leading bytes and leaves the rest as they were.
        System.arraycopy(bytes, 0, value, 0, bytes.length);
        return this;
    }

    /**
     * 获取指定bit，下标须在value长度内。
     *
     * @param index
     * @return
     */
    public int bitValue(int index) {
        // Unlike the setters, this has no bitSize check; an index past the array throws.
        return MyAPIs.getBit(value[index / 8], index % 8);
    }

    public byte byteValue(int index) {
        return value[index];
    }

    public int byteValueUnsigned(int index) {
        return unsigned(value[index]);
    }

    /**
     * 判断指定bit是否为1，下标须在value长度内。
     *
     * @param index
     * @return
     */
    public boolean isBit1(int index) {
        return bitValue(index) == 1;
    }

    /**
     * 判断指定bit是否为0，下标须在value长度内。
     *
     * @param index
     * @return
     */
    public boolean isBit0(int index) {
        return bitValue(index) == 0;
    }
}
