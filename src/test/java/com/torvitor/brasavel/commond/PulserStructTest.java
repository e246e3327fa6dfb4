package com.torvitor.brasavel.commond;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torvitor.brasavel.bluetooth.ProtocolFactory;
import com.torvitor.brasavel.commond.device.g102.G102ConstData;
import com.torvitor.brasavel.commond.device.g102.G102ParamParser;
import com.torvitor.brasavel.commond.device.g102.G102Pulser;
import com.torvitor.brasavel.commond.device.g102.struct.Reply;
import com.torvitor.brasavel.commond.device.g103.G103Pulser;
import com.torvitor.brasavel.utils.MyAPIs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Telemetry frames parsed by the pulsers into their structs, and structs serialised back, against
 * the documented layouts: fields in declaration order, little-endian, no padding.
 */
@RunWith(RobolectricTestRunner.class)
public class PulserStructTest {

    @Test
    public void g102TelemetryParsesAtItsOffsetsAndSerialisesBack() {
        byte[] frame = new byte[G102ConstData.TELE_RETLENGTH];
        frame[0] = (byte) 0x81;
        frame[1] = 3;                                       // model
        frame[2] = 0x05; frame[3] = 0x10; frame[4] = 0x0D;  // serial 0x0D1005, low byte first
        frame[15] = 0x40;                                   // flag 0x4000: bit 14 set, constant current
        System.arraycopy("G102".getBytes(), 0, frame, 23, 4); // name, 8 bytes from offset 23
        frame[53] = 0x34; frame[54] = 0x12;                 // clock 0x1234
        MyAPIs.generateCRC(frame, frame.length - 2);

        ProtocolFactory.init();
        G102Pulser pulser = ProtocolFactory.getPulser(3);
        pulser.loadData(frame, null);

        assertEquals(G102ConstData.TELE_RETLENGTH, pulser.telemeter.length());
        assertEquals(G102ConstData.ACK_LENGTH, new Reply().length());
        assertEquals(3, pulser.getModel());
        assertEquals(0x0D1005, pulser.telemeter.serial.intValue());
        assertEquals("G102", pulser.telemeter.name.stringValue());
        assertEquals(0x1234, pulser.telemeter.clock.intValue());
        assertFalse(G102ParamParser.isVoltageMode());
        assertArrayEquals(frame, pulser.telemeter.serialize());

        pulser.telemeter.flag.setInt(0);
        assertTrue(G102ParamParser.isVoltageMode());
        byte[] changed = pulser.telemeter.serialize();
        assertEquals(0, changed[15]);
        assertFalse(MyAPIs.validCRC(changed, changed.length));
    }

    @Test
    public void g103GroupsAndNestedArraysFollowTheGroupSet() {
        // Telemeter 73 bytes, one 49-byte ProgramGroupInfo per groupSet bit, then the 152-byte
        // SupplementTelemeter whose 15 five-byte records come before freqCnt1.
        byte[] frame = new byte[73 + 2 * 49 + 152];
        frame[1] = 17;
        frame[13] = 0b101;                // groupSet: groups 0 and 2
        frame[73 + 49 + 25] = (byte) 0xE8; // group 2, pxParams[2].amp = 1000
        frame[73 + 49 + 26] = 0x03;
        frame[73 + 2 * 49 + 125] = 4;      // supplement freqCnt1

        G103Pulser pulser = new G103Pulser();
        pulser.loadData(frame, null);

        assertEquals(17, pulser.getModel());
        assertNull(pulser.programGroupInfos.get(1));
        assertEquals(0, pulser.programGroupInfos.get(0).pxParams[2].amp.intValue());
        assertEquals(1000, pulser.programGroupInfos.get(2).pxParams[2].amp.intValue());
        assertEquals(4, pulser.supplementTelemeter.freqCnt1.intValue());
    }
}
