/*
 * Contract for a device handler: it loads status bytes, replays stored parameters as a Command,
 * tells whether the device changed, and reports its expected reply length.
 */
package com.torvitor.gardaza.support.command.device;

import com.torvitor.gardaza.support.bluetooth.Command;

public interface IPulser {
     Command runParamRecovery();
    void loadData(byte[] deviceData, byte[] params);
    boolean checkDeviceChanged(byte[] cache, byte[] deviceData);

    int getAckLength();
}
