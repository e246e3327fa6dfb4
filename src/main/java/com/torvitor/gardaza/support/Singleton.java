/*
 * Keeps process-wide state: static fields for the MQTT connection, the current remote-control user
 * and a Bluetooth status receiver, plus one eagerly created instance that holds a cached patient
 * card bitmap. The MQTT connection is created lazily by a holder class on the first
 * getMqttConnection() call. JVM class initialisation makes that creation happen once.
 */
package com.torvitor.gardaza.support;

import android.graphics.Bitmap;

import com.torvitor.gardaza.component.remotectrl.business.UserCommon;
import com.torvitor.gardaza.component.remotectrl.mq.MqttOldConnection;
import com.torvitor.gardaza.support.bluetooth.BluetoothStatusReceiver;

/**
 * 全局数据保存
 *
 */
public class Singleton {
    private Singleton() {
    }

    static Singleton instance = new Singleton();

    private static UserCommon currentRemoteCtrlDoctor = new UserCommon();
    public static BluetoothStatusReceiver bluetoothStatusReceiver;

    /**
     * 缓存就诊卡片
     */
    public Bitmap patientCardBitmap;

    private static class MqttConnectionHolder {
        private static final MqttOldConnection instance = new MqttOldConnection();
    }

    public static MqttOldConnection getMqttConnection() {
        return MqttConnectionHolder.instance;
    }

    public static UserCommon getCurrentRemoteCtrlDoctor() {
        // Never returns null. If null was stored through the setter, a fresh UserCommon is created
        // and kept on the next read.
        if (currentRemoteCtrlDoctor == null) {
            currentRemoteCtrlDoctor = new UserCommon();
        }
        return currentRemoteCtrlDoctor;
    }

    public static void setCurrentRemoteCtrlDoctor(UserCommon currentRemoteCtrlDoctor) {
        Singleton.currentRemoteCtrlDoctor = currentRemoteCtrlDoctor;
    }

    public static Singleton getInstance() {
        return instance;
    }

}
