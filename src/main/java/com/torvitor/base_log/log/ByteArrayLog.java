package com.torvitor.base_log.log;

/**
 * pins_android_log's ByteArrayLog under this package's name.
 */
public class ByteArrayLog extends com.torvitor.pins_android_log.log.ByteArrayLog {
    public ByteArrayLog(byte[] data, String message) {
        super(data, message);
    }

    public ByteArrayLog(byte[] data, int length, String message) {
        super(data, length, message);
    }
}
