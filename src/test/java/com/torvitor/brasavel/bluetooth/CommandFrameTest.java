package com.torvitor.brasavel.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.bluetooth.BluetoothGattCharacteristic;

import com.torvitor.brasavel.commond.device.g101a.G101APulser;
import com.torvitor.brasavel.commond.device.g102.G102ConstData;
import com.torvitor.brasavel.commond.device.g102.G102Pulser;
import com.torvitor.brasavel.utils.MyAPIs;

import com.torvitor.base_log.log.LogUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * CommandService's native exchange (handshake 0x20, then the command with its CRC, then the
 * answer code and CRC checks) against a G102 on a controller link that answers each frame through
 * the link's own notification path.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandFrameTest {
    private CommandService service;
    private DeviceLink link;
    private G102Pulser pulser;

    /** The controller link: each written frame is answered by notifying the read characteristic. */
    static class DeviceLink extends BluetoothService {
        final List<byte[]> frames = new ArrayList<>();
        byte answerCode = (byte) 0x81;
        boolean breakCrc;

        DeviceLink(Service service) {
            super(service);
            connectStatus = true;
            bluetoothState = BluetoothState.CONNECT_SUCCESS;
            userControllerType = USER_CONTROLLER_TYPE_200;
            m_readCharacter = new BluetoothGattCharacteristic(m_readCharacterUUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        }

        @Override
        public void writeData(byte onedata) {
            byte[] ack = new byte[G102ConstData.ACK_LENGTH];
            ack[0] = (byte) 0x81;
            ack[1] = 3;
            answer(ack);
        }

        @Override
        public void writeData(byte[] bytes, int elen, int gap) {
            frames.add(Arrays.copyOf(bytes, elen));
            answer(new byte[]{answerCode, 0, 0});
        }

        private void answer(byte[] reply) {
            MyAPIs.generateCRC(reply, reply.length - 2);
            if (breakCrc && reply.length == 3) reply[2] ^= 0x01;
            m_readCharacter.setValue(reply);
            m_fGattCallback.onCharacteristicChanged(null, m_readCharacter);
        }
    }

    @Before
    public void setUp() {
        LogUtils.init(RuntimeEnvironment.getApplication(), "log");
        service = Robolectric.buildService(CommandService.class).create().startCommand(0, 0).get();
        link = new DeviceLink(service);
        service.bluetoothService = link;
        ProtocolFactory.init();
        pulser = ProtocolFactory.getPulser(3);
        byte[] tele = new byte[G102ConstData.TELE_RETLENGTH];
        tele[1] = 3;
        tele[9] = 12;    // amplitude A
        tele[15] = 0x40; // flag bit 14: constant current
        pulser.loadData(tele, null);
        service.begin();
    }

    @Test
    public void parameterRecoverySendsThreeCrcFramesAndAcceptsOkAnswers() {
        Command command = pulser.runParamRecovery();

        assertFalse(command.doneError());
        assertEquals(3, link.frames.size());
        byte[] first = link.frames.get(0);
        assertEquals(G102ConstData.CMD_BASEPRO, first[0]);
        assertEquals((byte) 0x81, first[1]); // constant current, program A
        assertEquals(12, first[2]);
        for (byte[] frame : link.frames) {
            assertTrue(MyAPIs.validCRC(frame, frame.length));
        }
    }

    /** A G101A's recovery: the special-parameter frame sends the limits in the base frame's order (A, F, P). */
    @Test
    public void g101aRecoverySendsTheLimitsInTheBaseOrder() {
        G101APulser g101a = ProtocolFactory.getPulser(5);
        byte[] tele = new byte[112];
        tele[1] = 5;
        for (int i = 0; i < 6; i++) tele[102 + i] = (byte) (i + 1); // A+ A- F+ F- P+ P-
        g101a.loadData(tele, null);

        assertFalse(g101a.runParamRecovery().doneError());
        byte[] limits = {1, 2, 3, 4, 5, 6};
        assertArrayEquals(limits, Arrays.copyOfRange(link.frames.get(0), 7, 13));
        assertArrayEquals(limits, Arrays.copyOfRange(link.frames.get(1), 10, 16));
    }

    @Test
    public void badCrcAndErrorAnswerCodesFailTheCommand() {
        link.breakCrc = true;
        Command command = pulser.runParamRecovery();
        assertEquals(ProtocolEvent.MSG_COMMTIMEOUT_CRC, command.getProtocolEvent());
        assertEquals(1, link.frames.size());

        link.breakCrc = false;
        link.answerCode = (byte) 0x82;
        command = pulser.runParamRecovery();
        assertEquals(ProtocolEvent.MSG_RESPONSE_CODE_ERROR, command.getProtocolEvent());
        assertEquals(1, service.countCRC);
    }
}
