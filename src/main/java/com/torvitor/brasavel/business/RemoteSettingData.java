package com.torvitor.brasavel.business;

public class RemoteSettingData {
    public static RemoteSettingData remoteSettingData = null;
    public  boolean isTest;
    public  String remotectrlMqttTag;
    /**
     * Broker that MqttConnection signs in to, read when the connection is created. The setting
     * gardaza.mqtt.url replaces it.
     */
    public String mqttBroker = System.getProperty("gardaza.mqtt.url", "ssl://mqtt-instance.example:8883");


    /**
     * Creates the shared instance on the first call and returns the same one afterwards. The
     * static field is public, so callers can also replace it directly.
     */
    public static RemoteSettingData getInstance() {
        if (remoteSettingData == null) {
            remoteSettingData = new RemoteSettingData();
        }
        return remoteSettingData;
    }


    /**
     * 测试环境
     */
    public void setRemoteSettingData(boolean isTest, String remotectrlMqttTag) {
        this.isTest = isTest;
        this.remotectrlMqttTag = remotectrlMqttTag;
    }

}
