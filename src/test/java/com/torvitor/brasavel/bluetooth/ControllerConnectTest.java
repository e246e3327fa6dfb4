package com.torvitor.brasavel.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.google.gson.reflect.TypeToken;
import com.torvitor.base_common.utils.JsonTools;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.base_log.log.LogUtils;
import com.torvitor.brasavel.business.InstructionBox;
import com.torvitor.brasavel.commond.StimulatorConst;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.device.G106rsImplantStandIn;
import stubs.device.PinsBleDeviceStandIn;
import stubs.device.PinsDeviceModel;

/**
 * CommandService on the BLE stand-in: connecting the bound controller and signing in with the
 * link password, handshaking with the implant behind it (a G102, model 3) and running a server's
 * instruction list on it, with the error paths of that list.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerConnectTest {
    private final PinsDeviceModel model = new PinsDeviceModel();
    private PinsBleDeviceStandIn device;
    private CommandService service;

    @Before
    public void setUp() {
        LogUtils.init(RuntimeEnvironment.getApplication(), "log");
        device = new PinsBleDeviceStandIn("11:22:33:44:55:66", model);
        device.install();
        SpTools.saveProp("KEY_PROGRAMER_MAC", device.address);
        SpTools.saveProp("KEY_PROGRAMER_NAME", device.name);
        ProtocolFactory.init();
        service = Robolectric.buildService(CommandService.class).create().startCommand(0, 0).get();
        service.begin();
    }

    @After
    public void tearDown() {
        service.closePPM();
        CommandService.instance = null;
    }

    @Test
    public void connectsTheBoundControllerAndSignsIn() {
        assertEquals(BluetoothState.CONNECT_SUCCESS, service.connectPPM());
        assertEquals(BluetoothService.USER_CONTROLLER_TYPE_200, service.bluetoothService.getUserControllerType());
    }

    /**
     * The list as the server sends it (instruction_body): a box of the handshake and the G102
     * stimulation switch 'E' on, whose last two bytes take the CRC.
     */
    private List<InstructionBox> switchStimulationOn() {
        String json = "[{\"ins_total_timeout\":10,\"ins_delay\":1,\"ins_body\":["
                + "{\"ins_content\":[32],\"recv_length\":22,\"retry_cnt\":3,\"crc_check\":1,\"recv_timeout\":5,\"delay\":1},"
                + "{\"ins_content\":[69,1,0,0],\"recv_length\":3,\"retry_cnt\":1,\"crc_check\":1,\"recv_timeout\":5,\"delay\":1}]}]";
        return JsonTools.fromJson(json, new TypeToken<List<InstructionBox>>() {});
    }

    @Test
    public void handshakesWithTheImplantAndRunsAnInstructionList() {
        model.ipgTypeCode = 3;
        CommandResult handshake = service.handshakeFirst();
        assertNull(handshake.getProtocolException());
        assertEquals(3, service.getModel());
        byte[] ack = handshake.getResultZip();
        assertEquals((byte) 0x81, ack[0]);
        assertEquals(model.ipgSerial, (ack[2] & 0xFF) | (ack[3] & 0xFF) << 8 | (ack[4] & 0xFF) << 16);

        CommandResult result = service.run(switchStimulationOn());
        assertFalse(result.doneError());
        assertTrue(model.stimulationOn);
        byte[] sent = model.received.get(model.received.size() - 1);
        assertArrayEquals(new byte[]{'E', 1}, new byte[]{sent[0], sent[1]});
    }

    @Test
    public void instructionListFailsOnBadCrcErrorCodeAndSilence() {
        model.ipgTypeCode = 3;
        assertNull(service.handshakeFirst().getProtocolException());

        model.breakNextCrcs(1);
        assertEquals(ProtocolEvent.MSG_COMMTIMEOUT_CRC, service.run(switchStimulationOn()).getProtocolEvent());

        model.failNextAnswers(0x83, 1);
        assertEquals(ProtocolEvent.MSG_RESPONSE_CODE_ERROR, service.run(switchStimulationOn()).getProtocolEvent());

        model.stayQuiet(Integer.MAX_VALUE);
        assertEquals(ProtocolEvent.MSG_COMMTIMEOUT_DATA, service.run(switchStimulationOn()).getProtocolEvent());
    }

    /** On the G106RS implant's own link a notification counts as enabled only once the implant has confirmed its descriptor write. */
    @Test
    public void pulserNotificationRefusedByTheImplantIsNotEnabled() {
        model.ipgTypeCode = StimulatorConst.MODEL_G106RS;
        G106rsImplantStandIn implant = new G106rsImplantStandIn(model);
        implant.install();
        RemoteBleService pulser = service.remoteBleService;
        pulser.connect(model.implantAddress, StimulatorConst.MODEL_G106RS).get(15 * 1000);
        assertTrue(pulser.isConnected());
        BluetoothGattCharacteristic samples = pulser.getCharacteristic(G106rsImplantStandIn.EEG_SERVICE, G106rsImplantStandIn.EEG_SAMPLES);
        implant.descriptorStatus = BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
        assertFalse(pulser.setCharacteristicNotification2(samples, true));
    }
}
