/*
 * Contract for fields that read from and write into a PStructContext, or produce their raw bytes.
 */
package com.torvitor.gardaza.support.command.parse.struct.base;

import com.torvitor.gardaza.support.command.parse.struct.PStructContext;

public interface Parsable extends Cloneable {
    void deserialize(PStructContext context);
    void serialize(PStructContext context);
    byte[] serialize();

    int length();
}
