/*
 * Stand-in for the ECG side of a G114-family implant (model 15) and of the controller that opens
 * its Bluetooth: NOT a real device. Its state is the heart it picks up (rate, R-wave height) and
 * the contact of its electrodes. The controller answers the G114 Bluetooth switch (71) with the
 * implant's address; over its own Bluetooth (EcgImplantStandIn) the implant answers the ECG
 * instructions that the parser stand-in packages: C1 the ECG status (answer code, C1, electrode
 * contact, heart rate), C2 &lt;seconds 16LE&gt; a collection start (answer code, C2), after which it
 * streams the collection as 14-byte packets (sequence 16LE, six 16-bit samples LE in microvolts)
 * at 250 samples a second, generated from its state. Each answer carries the CRC16 the older stack
 * checks.
 */
package stubs.device;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EcgImplant {

    public static final int STATUS = 0xC1;
    public static final int START = 0xC2;
    public static final int RATE = 250;
    public static final int SAMPLES_PER_PACKET = 6;

    /** The address the implant's Bluetooth takes once the controller opens it. */
    public String address = "66:55:44:33:22:15";
    public int heartRate = 72;
    public int rWave = 1200;
    public boolean electrodesInContact = true;

    /** Frames the implant received over its own Bluetooth, in order. */
    public final List<byte[]> received = new CopyOnWriteArrayList<>(); // read by a test while the device thread adds
    /** Every packet the implant has streamed, in order. */
    public final List<byte[]> streamed = new CopyOnWriteArrayList<>();

    private int silentAnswers = 0;

    /** The implant leaves the next frames (as many as given) unanswered. */
    public synchronized void stayQuiet(int answers) {
        silentAnswers = answers;
    }

    /**
     * The controller's answer to the G114 Bluetooth switch, as the BluetoothSwitch struct lays it
     * out (67 bytes): answer code, three empty whitelist entries, the switches and password, the
     * implant's address as 12 ASCII hex characters at [48..59], the advertising settings, CRC16.
     */
    public byte[] bluetoothSwitch() {
        byte[] r = new byte[65];
        r[0] = (byte) PinsDeviceModel.OK;
        byte[] mac = address.replace(":", "").toUpperCase().getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        System.arraycopy(mac, 0, r, 48, 12);
        r[60] = 10;
        r[61] = 4;
        r[62] = 1;
        return PinsDeviceModel.withCrc(r);
    }

    /** The answer to a frame on the implant's Bluetooth; null when it stays quiet. */
    public synchronized byte[] answer(byte[] frame) {
        received.add(frame.clone());
        if (silentAnswers > 0) {
            silentAnswers--;
            return null;
        }
        if (frame.length < 3 || PinsDeviceModel.crc16(frame, frame.length) != 0) {
            return PinsDeviceModel.withCrc(new byte[]{(byte) PinsDeviceModel.CRC_ERROR, 0});
        }
        int op = frame[0] & 0xFF;
        switch (op) {
            case STATUS:
                return PinsDeviceModel.withCrc(new byte[]{(byte) PinsDeviceModel.OK, (byte) op,
                        (byte) (electrodesInContact ? 1 : 0), (byte) heartRate});
            case START:
                return PinsDeviceModel.withCrc(new byte[]{(byte) PinsDeviceModel.OK, (byte) op});
            default:
                return PinsDeviceModel.withCrc(new byte[]{(byte) PinsDeviceModel.COMMAND_ERROR, (byte) op});
        }
    }

    /**
     * The packets of a collection of the given seconds: each sample is the R wave (a narrow peak)
     * and the T wave (a broad one of a quarter of its height) of the beat it falls in; nothing
     * while the electrodes have no contact.
     */
    public List<byte[]> collection(int seconds) {
        int samples = seconds * RATE;
        double beat = 60.0 / heartRate;
        List<byte[]> packets = new ArrayList<>();
        for (int n = 0, seq = 0; n < samples; n += SAMPLES_PER_PACKET, seq++) {
            byte[] p = new byte[2 + 2 * SAMPLES_PER_PACKET];
            p[0] = (byte) seq;
            p[1] = (byte) (seq >> 8);
            for (int i = 0; i < SAMPLES_PER_PACKET; i++) {
                double phase = ((n + i) / (double) RATE) % beat;
                double r = Math.exp(-Math.pow((phase - 0.2) / 0.012, 2));
                double t = 0.25 * Math.exp(-Math.pow((phase - 0.45) / 0.05, 2));
                int v = electrodesInContact ? (int) Math.round(rWave * (r + t)) : 0;
                p[2 + 2 * i] = (byte) v;
                p[3 + 2 * i] = (byte) (v >> 8);
            }
            packets.add(p);
        }
        return packets;
    }
}
