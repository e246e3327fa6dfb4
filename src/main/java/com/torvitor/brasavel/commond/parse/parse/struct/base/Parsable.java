package com.torvitor.brasavel.commond.parse.parse.struct.base;

import com.torvitor.brasavel.commond.parse.parse.struct.PStructContext;

/**
 * Parsable
 */
public interface Parsable extends Cloneable {
    /**
     * 序列化
     *
     * @param bytes 被序列化成字节数组
     */
    void serialize(PStructContext bytes);

    /**
     * 反序列化
     *
     * @param bytes 反序列化自字节数组
     */
    void deserialize(PStructContext bytes);

    /**
     * 序列化
     *
     * @return 序列化成字节数组
     */
    byte[] serialize();

    /**
     * 字节数组长度
     *
     * @return 字节数组长度
     */
    int length();

}
