package com.torvitor.base_communication.data;

/**
 * Told of each message that arrives on a subscribed topic, and of each message sent.
 */
public abstract class AppServerCommunicationImp {
    public void appServerCommunicationReceive(String data, String topic) {
    }

    public void appServerCommunicationSend(String data) {
    }
}
