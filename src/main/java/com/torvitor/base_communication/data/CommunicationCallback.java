package com.torvitor.base_communication.data;

/**
 * A notice callback that MqttConnectionClient keeps by key.
 */
public interface CommunicationCallback<T> {
    void callback(T data);
}
