package com.torvitor.brasavel.commond.device;

import com.torvitor.brasavel.bluetooth.Command;

/**
 * hasBluetooth never returns false. Callers must catch ProtocolException for the unsupported or
 * error case.
 */
public interface IBluetoothAbility {

    /**
     *  刺激器是否支持蓝牙
     *
     * @return 支持时返回 true，不支持时抛出 ProtocolException
     */
    boolean hasBluetooth();

    /**
     * 打开刺激器蓝牙
     *
     * @return 刺激器蓝牙地址
     */
    String openBluetooth();

    /**
     * 刺激器确权
     *
     * @return 返回确权信息
     */
    Command queryAuthorInfo();

    /**
     * 返回数据
     */
    Command responseData();

}
