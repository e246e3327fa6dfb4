package com.torvitor.base_log.log;

/**
 * pins_android_log's LogRemormInfo under this package's name.
 */
public class LogRemormInfo extends com.torvitor.pins_android_log.log.LogRemormInfo {
}
