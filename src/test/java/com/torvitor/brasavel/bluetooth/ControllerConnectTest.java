package com.torvitor.brasavel.bluetooth;

import static org.junit.Assert.assertEquals;

import com.torvitor.base_common.utils.SpTools;
import com.torvitor.base_log.log.LogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.device.PinsBleDeviceStandIn;
import stubs.device.PinsDeviceModel;

/**
 * CommandService connecting the bound controller (the BLE stand-in) and signing in with the
 * link password.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerConnectTest {
    @Test
    public void connectsTheBoundControllerAndSignsIn() {
        LogUtils.init(RuntimeEnvironment.getApplication(), "log");
        PinsBleDeviceStandIn device = new PinsBleDeviceStandIn("11:22:33:44:55:66", new PinsDeviceModel());
        device.install();
        SpTools.saveProp("KEY_PROGRAMER_MAC", device.address);
        SpTools.saveProp("KEY_PROGRAMER_NAME", device.name);
        CommandService service = Robolectric.buildService(CommandService.class).create().startCommand(0, 0).get();
        service.begin();

        assertEquals(BluetoothState.CONNECT_SUCCESS, service.connectPPM());
        assertEquals(BluetoothService.USER_CONTROLLER_TYPE_200, service.bluetoothService.getUserControllerType());
    }
}
