package com.torvitor.base_log.log;

/**
 * pins_android_log's PinsLog under this package's name.
 */
public class PinsLog extends com.torvitor.pins_android_log.log.PinsLog {
}
