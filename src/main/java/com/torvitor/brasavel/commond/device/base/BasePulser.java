/*
 * Base for pulser devices: keeps the CommandService, which setCommandService must supply before
 * getModel runs, and detects changes between two parameter byte arrays.
 */
package com.torvitor.brasavel.commond.device.base;

import com.torvitor.brasavel.bluetooth.CommandService;
import com.torvitor.brasavel.commond.device.IPulser;

public abstract class BasePulser implements IPulser {

    protected CommandService commandService;

    public int getModel() {
        return commandService.getModel();
    }

    /**
     * 设备参数是否发生变化
     * 比较索引 1 到 4 的字节
     */
    @Override
    public boolean checkDeviceChanged(byte[] old, byte[] newly) {
        // Index 0 and bytes past index 4 never count, and both arrays need at least five elements
        // or indexing throws.
        for (int i = 1; i < 5; i++) {
            if (old[i] != newly[i]) {
                return true;
            }
        }
        return false;
    }

    public void setCommandService(CommandService commandService) {
        this.commandService = commandService;
    }

}
