package com.torvitor.pins_android_log.log;

/**
 * A message with bytes to log: toString gives the message followed by the first length bytes in
 * hex, e.g. "read 01 A2".
 */
public class ByteArrayLog {
    private final byte[] data;
    private final int length;
    private final String message;

    public ByteArrayLog(byte[] data, String message) {
        this(data, data == null ? 0 : data.length, message);
    }

    public ByteArrayLog(byte[] data, int length, String message) {
        this.data = data;
        this.length = data == null ? 0 : Math.max(0, Math.min(length, data.length));
        this.message = message;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(message == null ? "" : message);
        for (int i = 0; i < length; i++) {
            sb.append(" ").append(String.format("%02X", data[i] & 0xff));
        }
        return sb.toString();
    }
}
