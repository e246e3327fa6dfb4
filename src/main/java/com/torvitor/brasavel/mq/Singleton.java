/*
 * Keeps process-wide state in statics: the MQTT connection, a Bluetooth status receiver and the
 * current remote doctor. Only the bitmap belongs to the single eager instance.
 */
package com.torvitor.brasavel.mq;

import android.graphics.Bitmap;

import com.torvitor.brasavel.bluetooth.BluetoothStatusReceiver;
import com.torvitor.brasavel.business.UserCommon;

public class Singleton {
    static Singleton instance = new Singleton();

    public static BluetoothStatusReceiver bluetoothStatusReceiver;
    public Bitmap patientCardBitmap;
    public static MqttConnection getMqttConnection(){
        return MqttConnectionHolder.instance;
    }

    private Singleton() {
    }

    /**
     * 为了懒加载
     */
    private static class MqttConnectionHolder {
        /**
         * The holder class loads on the first getMqttConnection call, so the connection and its
         * reads of the remote settings happen then, and class initialization runs once even under
         * concurrent calls.
         */
        private final static MqttConnection instance = new MqttConnection();
    }

    // 当前的远程诊疗医生
    private static UserCommon currentRemoteCtrlDoctor = new UserCommon();

    // 获取当前的远程医生对象
    public static UserCommon getCurrentRemoteCtrlDoctor() {
        // The setter can store null, so the getter swaps null for a new empty UserCommon.
        if (currentRemoteCtrlDoctor == null) {
            currentRemoteCtrlDoctor = new UserCommon();
        }
        return currentRemoteCtrlDoctor;
    }

    // 设置当前的远程医生对象
    public static void setCurrentRemoteCtrlDoctor(UserCommon userCommon) {
        currentRemoteCtrlDoctor = userCommon;
    }


    /**
     * 静态工厂方法
     */
    public static Singleton getInstance() {
        return instance;
    }

}
