package com.torvitor.base_log.config;

/**
 * pins_android_log's log level codes and names.
 */
public interface LogConst extends com.torvitor.pins_android_log.config.LogConst {
}
