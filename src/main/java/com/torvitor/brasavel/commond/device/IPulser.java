package com.torvitor.brasavel.commond.device;

import com.torvitor.brasavel.bluetooth.Command;

/**
 * Per-model handling: reply length, reply parsing, the device-change check before connecting, and
 * parameter recovery.
 */
public interface IPulser {

    /**
     * 获取刺激器应答字节数量
     */
    int getAckLength();

    /**
     * 数据加载
     *
     * @param ackData
     * @param maintData
     */
    void loadData(byte[] ackData, byte[] maintData);

    /**
     * 刺激器连接前的判断
     *
     * @param ackData
     * @param sendData
     */
    boolean checkDeviceChanged(byte[] ackData, byte[] sendData);

    /**
     * 参数恢复
     */
    Command runParamRecovery();
}
