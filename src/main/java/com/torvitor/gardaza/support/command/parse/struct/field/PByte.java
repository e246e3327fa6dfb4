/*
 * Holds a fixed-length byte field of a parsed structure: value is the working array that serialize
 * returns and the setters change, while bytes receives the raw input during deserialize. The
 * setters treat index 0 as the least significant byte, so setInt, setBinary and the bit methods
 * share one ordering. Bit n lives in byte n / 8 at bit n % 8.
 */
package com.torvitor.gardaza.support.command.parse.struct.field;

import com.torvitor.gardaza.support.command.MyAPIs;
import com.torvitor.gardaza.support.command.parse.struct.PStructContext;
import com.torvitor.gardaza.support.command.parse.struct.base.PType;

public class PByte extends PType {
    byte[] value;

    /**
     * @param length 初始化时长度
     */
    @Deprecated
    public PByte(int length) {
        super(length);

        this.value = new byte[length];
    }

    @Override
    public PByte copyEmpty() {
        return new PByte(length);
    }

    @Override
    public PByte copyValue() {
        PByte copy = copyEmpty();
        // Both arrays are cloned so that later edits to the copy leave this instance unchanged.
        copy.bytes = bytes.clone();
        copy.value = value.clone();
        return copy;
    }

    @Override
    public void deserialize(PStructContext context) {
        // value is allocated afresh, but bytes is reused and must already hold at least length
        // entries.
        this.value = new byte[length];

        for (int index = 0; index < length; index++) {
            // Each call to pick takes the next byte from the context, so exactly length bytes are
            // read, in order.
            bytes[index] = context.pick();
            value[index] = bytes[index];
        }
    }

    @Override
    public void serialize(PStructContext put) {
        put.put(serialize());
    }

    @Override
    public byte[] serialize() {
        // This returns the live array, so a caller who changes it also changes this field.
        return value;
    }

    @Override
    public String toString() {
        return MyAPIs.toHexString(value) + " - " + MyAPIs.toBinaryString(value);
    }

    /**
     * 设置第 0 位数据
     *
     * @param byteValue byte 应该填写无符号的值，范围是 0 ~ 255，更建议的方式是直接写 byte 类型的值
     */
    public PByte setByte(byte byteValue) {
        return setByte(0, byteValue);
    }

    /**
     * 设置单个 byte 值
     *
     * @param index     第几位，从 0 开始
     * @param byteValue byte 应该填写无符号的值，范围是 0 ~ 255，更建议的方式是直接写 byte 类型的值
     */
    public PByte setByte(int index, byte byteValue) {
        this.value[index] = byteValue;
        return this;
    }

    /**
     * 向左侧添加数据；即初始数据是 00 00，在添加 11 后会变成 00 11
     */
    public PByte setInt(int intValue) {
        int n = intValue;
        for (int index = 0; index < length; index++) {
            // Low byte first: with length 2, 300 gives value[0] = 0x2C (44), then n = 1 gives
            // value[1] = 0x01.
            value[index] = (byte) (n % 256);
            n = n / 256;
        }
        return this;
    }

    /**
     * 向左侧添加数据；{@link PByte#setByte(int, byte)}
     */
    public PByte setHex(String h) {
        String[] hex = h.split(" ");
        for (int index = 0; index < hex.length; index++) {
            // Tokens fill value from index 0 up: "0A FF" gives value[0] = 0x0A, and value[1] =
            // (byte) 255, which is 0xFF.
            setByte(index, Integer.valueOf(hex[index], 16).byteValue());
        }
        return this;
    }

    /**
     * 设置多个二进制位。仅支持大端模式
     *
     * @param input 必须是 8 的整数倍，如果不是 8 的整数倍则抛出异常
     */
    public PByte setBinary(String input) {
        input = input.replace(" ", "");
        // This local length counts input characters and hides the field of the same name.
        int length = input.length();
        if (length % 8 != 0) {
            throw new RuntimeException("二进制位数有误：" + length);
        }
        int count = length / 8;
        int endIndex, startIndex;
        for (int index = 0; index < count; index++) {
            // Groups are taken from the right end, so "00000001 00000010" gives value[0] = 0x02
            // and value[1] = 0x01.
            endIndex = length - (index * 8);
            startIndex = endIndex - 8;
            String s = input.substring(startIndex, endIndex);
            setByte(index, Integer.valueOf(s, 2).byteValue());
        }
        return this;
    }

    /**
     * 切换第 index 位二进制，索引从右到左、从 0 开始、到最大值
     *
     * @param index 第几个二进制位
     */
    public PByte toggleBit(int index) {
        return setBit1(index, !isBit1(index));
    }

    /**
     * 将第 index 位二进制设置为 1 或 0，索引从右到左、从 0 开始、到最大值
     *
     * @param index 第几个二进制位
     * @param b     为 true 时设置为 1，否则设置为 0
     */
    public PByte setBit1(int index, boolean b) {
        if (b) {
            setBit1(index);
        } else {
            setBit0(index);
        }
        return this;
    }

    /**
     * 将第 index 位设置为 1，索引从右向左，从 0 开始，到最长的二进制长度
     *
     * @param index 第几位，索引从 0 开始从右到左
     */
    public PByte setBit1(int index) {
        if (index >= bitSize) {
            throw new IndexOutOfBoundsException("下标超过长度限制");
        }
        // For index 10 this ORs bit 2 into value[1].
        value[index / 8] |= (byte) (1 << (index % 8));
        return this;
    }

    /**
     * 将第 index 位设置为 0，索引从右向左，从 0 开始，到最长的二进制长度
     *
     * @param index 第几位，索引从 0 开始从右到左
     */
    public PByte setBit0(int index) {
        if (index >= bitSize) {
            throw new IndexOutOfBoundsException("下标超过长度限制");
        }
        // The inverted mask clears only the chosen bit and keeps the other seven.
        value[index / 8] &= (byte) ~(1 << (index % 8));
        return this;
    }

    public byte[] getBytes() {
        return value;
    }

    public PByte setBytes(byte[] bytes) {
        if (bytes.length > value.length) {
            throw new IndexOutOfBoundsException();
        }
        // Only the first bytes.length entries are overwritten; the rest of value keeps its current
        // contents.
        System.arraycopy(bytes, 0, value, 0, bytes.length);
        return this;
    }

    public int bitValue(int index) {
        // Uses the same byte and bit mapping as setBit1, so index 10 reads bit 2 of value[1].
        return MyAPIs.getBit(value[index / 8], index % 8);
    }

    public byte byteValue(int index) {
        return value[index];
    }

    public int byteValueUnsigned(int index) {
        return unsigned(value[index]);
    }

    public boolean isBit1(int index) {
        return bitValue(index) == 1;
    }

    public boolean isBit0(int index) {
        return bitValue(index) == 0;
    }
}
