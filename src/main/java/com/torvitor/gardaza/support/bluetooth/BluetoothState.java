package com.torvitor.gardaza.support.bluetooth;

/**
 * 蓝牙连接状态
 *
 */
public enum BluetoothState {
    /**
     * 连接成功
     */
    CONNECT_SUCCESS,
    /**
     * 连接被系统禁止
     */
    CONNECT_FOBBID,
    /**
     * 连接超时
     */
    CONNECT_TIMEOUT,
    /**
     * 连接暂停
     */
    CONNECT_SUSPEND,
    /**
     * 程控不可用（可能是起博器类型不支持）
     */
    CONNECT_PULSER_ERROR,
}
