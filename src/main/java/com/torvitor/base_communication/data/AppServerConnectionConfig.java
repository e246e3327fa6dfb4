package com.torvitor.base_communication.data;

/**
 * Where and as whom MqttConnectionClient connects. clientId and username identify the app user;
 * the password stays unset (null) and automatic reconnect is on.
 */
public class AppServerConnectionConfig {
    public String brokerUrl;
    public String clientId;
    public String username;
    public String password;
    public String willTopic;
    public boolean reconnect = true;
    public String environmentCode;

    public AppServerConnectionConfig(String brokerUrl, String clientId, String username, String willTopic) {
        this.brokerUrl = brokerUrl;
        this.clientId = clientId;
        this.username = username;
        this.willTopic = willTopic;
    }
}
