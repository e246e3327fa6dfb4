/*
 * Callback through which PinsLog.log hands over each message before writing it.
 */
package com.torvitor.pins_android_log.config;

public interface UploadLogListener {

    void uploadListener(Object object);
}
