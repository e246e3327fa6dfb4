/*
 * Process-wide holder for the test flag and MQTT tag: the flag is read once when the connection is
 * built, and the tag on each connect.
 */
package com.torvitor.pinscomponentremoteprogram.mq;

public class RemoteSettingData {

    public static RemoteSettingData remoteSettingData;
    public String remotectrlMqttTag;
    public boolean isTest;

    public static RemoteSettingData getInstance() {
        if (remoteSettingData == null) {
            remoteSettingData = new RemoteSettingData();
        }
        return remoteSettingData;
    }

    /**
     * Only the tag still takes effect after the connection object exists; the flag has been read
     * by then.
     */
    public void setRemoteSettingData(boolean isTest, String tag) {
        this.isTest = isTest;
        this.remotectrlMqttTag = tag;


    }
}
