/*
 * Holds objects shared across the process: the MQTT connection, the current remote-control user
 * and a bitmap slot.
 */
package com.torvitor.pinscomponentremoteprogram.mq;

import android.graphics.Bitmap;

public class RemoteSingleton {

    /**
     * The holder class is initialized the first time getMqttConnection runs, so the connection's
     * constructor, and its read of the test flag, happens then.
     */
    private static final class MqttConnectionHolder{
        private static final RemoteMqttConnection instance = new RemoteMqttConnection();
    }

    static RemoteSingleton instance = new RemoteSingleton();

    public Bitmap patientCardBitmap;

    private RemoteSingleton() { }

    public static RemoteMqttConnection getMqttConnection() {
        return MqttConnectionHolder.instance;
    }

   private static UserCommon currentRemoteCtrlDoctor = new UserCommon();

    /**
     * A null set through the setter is replaced with an empty user on the next read, so this
     * getter does not return null.
     */
    public static UserCommon getCurrentRemoteCtrlDoctor() {
        if (currentRemoteCtrlDoctor == null) {
            currentRemoteCtrlDoctor = new UserCommon();
        }
        return currentRemoteCtrlDoctor;
    }
    public static void setCurrentRemoteCtrlDoctor(UserCommon d) {
        currentRemoteCtrlDoctor = d;
    }


    public static RemoteSingleton getInstance() {
        return instance;
    }
}
