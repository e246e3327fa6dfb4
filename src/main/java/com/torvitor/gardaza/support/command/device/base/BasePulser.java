/*
 * Shared base for pulsers that holds the CommandService every device command runs through. Call
 * setCommandService before getModel, or before any subclass command that uses commandService.
 */
package com.torvitor.gardaza.support.command.device.base;

import com.torvitor.gardaza.support.bluetooth.CommandService;
import com.torvitor.gardaza.support.command.device.IPulser;

public abstract class BasePulser implements IPulser {
    protected CommandService commandService; //指令执行者


    /**
     * 设备型号
     */
    public int getModel() {
        return commandService.getModel();
    }

    /**
     * Compares only indexes 1 to 4, so index 0 and any later bytes are ignored. Both arrays need
     * at least five elements.
     */
    public boolean checkDeviceChanged(byte[] cache, byte[] deviceData) {

        for (int i = 1; i < 5; i++) {
            if (cache[i] != deviceData[i]) {
                return true;
            }
        }

        return false;
    }

    public void setCommandService(CommandService commandService) {
        this.commandService = commandService;
    }
}
