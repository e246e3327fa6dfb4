/*
 * Link and pulser-authentication states. BleConnectFuture waits for CONNECT_SUCCESS, and when it
 * times out it turns a final CONNECT_FIRST_SUCCESS or CONNECT_FOBBID into CONNECT_FOBBID.
 */
package com.torvitor.brasavel.bluetooth;

public enum BluetoothState {
    /**
     * 连接已建立（第一次来着刚开始连接时使用）
     */
    CONNECT_FIRST_SUCCESS,
    /**
     * 传输通道（蓝牙）建立
     */
    CONNECT_SUCCESS,
    /**
     * 禁止连接
     */
    CONNECT_FOBBID,
    /**
     * 连接超时，通道异常
     */
    CONNECT_TIMEOUT,
    CONNECT_SUSPEND,
    /**
     * 连接脉冲器错误
     */
    CONNECT_PULSER_ERROR,
    /**
     * 脉冲器配对错误
     */
    PULSER_PAIR_ERROR,
    /**
     * 脉冲器认证超时
     */
    PULSER_AUTH_TIMEOUT,
    /**
     * 脉冲器认证成功
     */
    PULSER_AUTH_SUCCESS,
    /**
     * 脉冲器未认证
     */
    PULSER_AUTH_NONE,
    /**
     * 脉冲器认证失败
     */
    PULSER_AUTH_ERROR;
}
