/*
 * Stand-in for the patient controller (a PINS-R803 charger/programmer) and the implant (IPG) it
 * reaches: NOT the real devices. It answers the frames the BLE library (com.torvitor.pinsble)
 * builds, in the layout the library checks: the password with OK / OK200 / OK300, the pre- and
 * confirm handshake, the implant's protocol metadata, base information, charging status,
 * settings, and the OK300 bale; and, for the older stack (com.torvitor.brasavel), the ack of the
 * length its pulser model documents, the stimulation switch and battery check of the G102 command
 * set (which also reach it as remote-programming instructions of the BLE library), the main
 * telemetry read (24 with no argument) of a G103-family implant, and the controller's own firmware
 * update (restart into its boot loader, unlock, image, finish). Every answer is computed from the
 * received frame and the model's state; a test may set faults for the next command answers
 * (answer code, broken CRC) or silence the next answers of any kind. The G114 Bluetooth switch
 * (71) opens the ECG implant, EcgImplant. An older implant's 26-byte
 * ack also carries its firmware version, active group and stimulation switch; a G106R implant (22)
 * reads and sets its life clock (55) and takes a firmware update (56 reset, 57 start, 58 blocks,
 * 59 commit of a checked image, which clears its programme) and a parameter restore (5A).
 * The newer controller also runs the R80x charger security exchange (50-53) on its security
 * service: fresh random bytes, unlocked only by the answer computed from them. A G106RS
 * implant also opens its own Bluetooth at the controller's request (D7) and, over it
 * (G106rsImplantStandIn), runs the EEG collection: its settings, start and stop, and the sample
 * frames it streams, generated from its state; its telemetry (64) and the index of the monitor
 * records it keeps (65, by record type) and the end of a session (68); on its collection service
 * the index too, the records' read in packages (66) and their clear (67). The controller keeps a charge log (one record a
 * charging session), which it describes (3C) and reads out (3D).
 */
package stubs.device;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PinsDeviceModel {

    /** The link protocol the controller reports after the password. */
    public enum Agreement {
        OK100("OK"), OK200("OK200"), OK300("OK300"), OKBOOT("OKBOOT");

        final String reply;

        Agreement(String reply) {
            this.reply = reply;
        }
    }

    public static final byte[] PASSWORD = "TELEPINS".getBytes(StandardCharsets.US_ASCII);

    static final int OK = 0x81;
    static final int CRC_ERROR = 0x83;
    static final int COMMAND_ERROR = 0x84;

    // controller state
    public Agreement agreement = Agreement.OK200;
    public String controllerSerial = "R80312345";
    public int[] softVersion = {1, 2, 3};
    public int volume = 3;
    public int toneType = 1;
    public int communicationMode = 0;
    public int coil = 0;
    public int remoteMode = 0;

    // implant state
    public int ipgTypeCode = 36;
    public int ipgSerial = 0x0A0B0C;
    public int ipgBattery = 76;
    public int chargeStatus = 1;
    public int chargeEfficiency = 85;
    public int chargeErrorCode = 0;
    public boolean stimulationOn = false;
    /** The ECG side of a G114-family implant, whose Bluetooth the controller opens (71). */
    public final EcgImplant ecg = new EcgImplant();

    // faults a test sets for the next answer
    private int nextAnswerCode = 0;
    private int wrongCodeAnswers = 0;
    private int brokenCrcAnswers = 0;
    private int silentAnswers = 0;

    /** Frames received, in order, as the device saw them. */
    public final List<byte[]> received = new CopyOnWriteArrayList<>(); // read by a test while the device thread adds

    /** The next command answers (as many as given) carry this answer code. */
    public synchronized void failNextAnswers(int answerCode, int answers) {
        nextAnswerCode = answerCode;
        wrongCodeAnswers = answers;
    }

    /** The next command answers (as many as given) have a broken CRC. */
    public synchronized void breakNextCrcs(int answers) {
        brokenCrcAnswers = answers;
    }

    public synchronized void stayQuiet(int answers) {
        silentAnswers = answers;
    }

    /**
     * Whether a frame is whole by its documented form: the password, a one-byte handshake, an
     * OK300 bale of its declared length, or a command closed by its CRC16.
     */
    public boolean isComplete(byte[] frame) {
        if (Arrays.equals(frame, PASSWORD)) return true;
        if (frame.length == 1) return frame[0] == 0x20 || frame[0] == 0x21;
        if (frame.length >= 4 && (frame[0] & 0xFF) == 0xFE && (frame[1] & 0xFF) == 0xFE) {
            return frame.length >= u16(frame, 2) && crc16(frame, frame.length) == 0;
        }
        return frame.length >= 3 && crc16(frame, frame.length) == 0;
    }

    /** The answers to one received frame; none when the device stays quiet. */
    public synchronized List<byte[]> answer(byte[] frame) {
        received.add(frame.clone());
        if (silentAnswers > 0) {
            silentAnswers--;
            return Collections.emptyList();
        }
        byte[] reply;
        if (Arrays.equals(frame, PASSWORD)) {
            reply = agreement.reply.getBytes(StandardCharsets.US_ASCII);
        } else if (agreement == Agreement.OK300 && frame.length > 6
                && (frame[0] & 0xFF) == 0xFE && (frame[1] & 0xFF) == 0xFE) {
            reply = answerBale(frame);
        } else if (frame.length == 1) {
            reply = answerCommand(frame);
        } else {
            reply = applyFaults(answerCommand(frame));
        }
        return Collections.singletonList(reply);
    }

    private byte[] applyFaults(byte[] reply) {
        if (wrongCodeAnswers > 0) {
            reply[0] = (byte) nextAnswerCode;
            appendCrc(reply);
            wrongCodeAnswers--;
        }
        if (brokenCrcAnswers > 0) {
            reply[reply.length - 1] ^= 0x5A;
            brokenCrcAnswers--;
        }
        return reply;
    }

    /** The answer to one plain command: answer code first, CRC16 last. */
    byte[] answerCommand(byte[] frame) {
        byte[] cmd = frame;
        if (frame.length > 2 && crc16(frame, frame.length) == 0) {
            cmd = Arrays.copyOf(frame, frame.length - 2);
        }
        if (cmd.length == 0) {
            return withCrc(new byte[]{(byte) COMMAND_ERROR, 0});
        }
        int op = cmd[0] & 0xFF;
        if (op == 0x24 && cmd.length == 1) return mainTelemetry();
        switch (op) {
            case 0x20:
                return legacyAckLength(ipgTypeCode) > 0 ? legacyAck(legacyAckLength(ipgTypeCode)) : handshake(20);
            case 0x21:
                return handshake(25);
            case 0x03:
                return baseInfo();
            case 0x71:
                return ecg.bluetoothSwitch();
            case 0x31:
                return chargingStatus();
            case 0x22:
                if (cmd.length > 3 && cmd[1] == 0x42) return protocolMetaInfo();
                volume = arg(cmd, 1);
                return echo(op);
            case 0x23:
                toneType = arg(cmd, 1);
                return echo(op);
            case 0x24:
                communicationMode = arg(cmd, 1);
                return echo(op);
            case 0x28:
                coil = arg(cmd, 1);
                return echo(op);
            case 0x38:
                remoteMode = arg(cmd, 1);
                return echo(op);
            case 0x55:
                return lifeClock(cmd);
            case 0x56: case 0x57: case 0x58: case 0x59: case 0x5A:
                return ipgFirmware(cmd);
            case 0x29: case 0x32: case 0x33: case 0x34: case 0x39: case 0x09:
                return echo(op);
            case 'E':
                // G102 stimulation switch: 'E', on (1) or off (0); acknowledged with the code alone
                stimulationOn = arg(cmd, 1) != 0;
                return withCrc(new byte[]{(byte) OK});
            case 'L':
                // G102 battery check: code, battery level, stimulation on (1) or off (0)
                return withCrc(new byte[]{(byte) OK, (byte) ipgBattery, (byte) (stimulationOn ? 1 : 0)});
            case 0x30:
                // patient information request of a model: acknowledged (3 bytes with the CRC)
                return withCrc(new byte[]{(byte) OK});
            case 0xD5:
            case 0xD7:
                return openImplantBluetooth();
            case 0x60: case 0x61: case 0x62: case 0x63:
                return bootLoader(cmd);
            case 0x50: case 0x51: case 0x52: case 0x53:
                return chargerSecurity(cmd);
            case 0x3C:
                return logInfo();
            case 0x3D:
                return logRead(cmd);
            case 0x64:
                return g106rsTelemetry();
            case 0x65:
                return monitorIndex(arg(cmd, 1));
            case 0x68:
                return echo(op);
            default:
                return withCrc(new byte[]{(byte) COMMAND_ERROR, (byte) op});
        }
    }

    private static int arg(byte[] cmd, int i) {
        return cmd.length > i ? cmd[i] & 0xFF : 0;
    }

    private byte[] echo(int op) {
        return withCrc(new byte[]{(byte) OK, (byte) op});
    }

    /**
     * Handshake: [1] the implant's type code, [3..5] its serial little-endian, [6] battery; the
     * confirm handshake (25 bytes) also carries the confirm codes at [2..6].
     */
    private byte[] handshake(int length) {
        byte[] r = new byte[length - 2];
        r[0] = (byte) OK;
        r[1] = (byte) ipgTypeCode;
        r[2] = (byte) (length == 25 ? 1 : 0);
        r[3] = (byte) ipgSerial;
        r[4] = (byte) (ipgSerial >> 8);
        r[5] = (byte) (ipgSerial >> 16);
        r[6] = (byte) ipgBattery;
        return withCrc(r);
    }

    /**
     * The ack lengths of the older pulser models (their ids as the older stack's ProtocolFactory
     * maps them, lengths from their getAckLength); 0 for the models the BLE library knows, whose
     * handshake answer is 20 bytes.
     */
    static int legacyAckLength(int typeCode) {
        switch (typeCode) {
            case 1: case 5: case 6:
                return 21;
            case 2: case 3: case 4: case 7: case 8: case 9: case 10: case 11: case 16:
                return 22;
            case 12: case 13: case 14: case 17: case 18: case 19: case 20: case 21: case 22: case 23: case 28:
                return 26;
            case 15: case 30: case 41:
                return 33;
            case 25: case 26: case 27: case 29: case 31: case 32: case 33:
                return 35;
            default:
                return 0;
        }
    }

    /** An older pulser's ack, as its Reply struct begins: code, model, serial [2..4], battery [5]. */
    private byte[] legacyAck(int length) {
        byte[] r = new byte[length - 2];
        r[0] = (byte) OK;
        r[1] = (byte) ipgTypeCode;
        r[2] = (byte) ipgSerial;
        r[3] = (byte) (ipgSerial >> 8);
        r[4] = (byte) (ipgSerial >> 16);
        r[5] = (byte) ipgBattery;
        if (length == 26) telemeterHead(r);
        if (length == 35) {
            // the G106 family's ack also carries its communication protocol version at [29..31]
            for (int i = 0; i < 3; i++) r[29 + i] = (byte) ipgProtocolVersion[i];
        }
        return withCrc(r);
    }

    /**
     * The implant's protocol metadata (22 42 ..., 108 bytes): answer code, 42, its type code and
     * serial; the rest is reserved.
     */
    private byte[] protocolMetaInfo() {
        byte[] r = new byte[106];
        r[0] = (byte) OK;
        r[1] = 0x42;
        r[2] = (byte) ipgTypeCode;
        r[3] = (byte) ipgSerial;
        r[4] = (byte) (ipgSerial >> 8);
        r[5] = (byte) (ipgSerial >> 16);
        return withCrc(r);
    }

    /** Base information, 36 bytes: version, date, link, serial, board. */
    private byte[] baseInfo() {
        byte[] r = new byte[34];
        r[0] = (byte) OK;
        r[1] = (byte) softVersion[0];
        r[2] = (byte) softVersion[1];
        r[3] = (byte) softVersion[2];
        r[4] = 24;
        r[5] = 6;
        r[6] = 1;
        r[7] = (byte) communicationMode;
        byte[] sn = String.format("%-9.9s", controllerSerial).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(sn, 0, r, 8, 9);
        r[17] = 2;
        System.arraycopy("PCBA01".getBytes(StandardCharsets.US_ASCII), 0, r, 18, 6);
        r[24] = 1;
        return withCrc(r);
    }

    /** Charging status, 20 bytes: battery, status, efficiency, error. */
    private byte[] chargingStatus() {
        byte[] r = new byte[18];
        r[0] = (byte) OK;
        r[1] = (byte) ipgBattery;
        r[2] = (byte) chargeStatus;
        r[3] = (byte) chargeEfficiency;
        r[4] = (byte) chargeErrorCode;
        return withCrc(r);
    }

    /**
     * An OK300 bale: FE FE, length, count, timeout, then per sub-command seq, length, expected
     * answer length, timeout, retries, 0A, answer-check flag, 8 reserved bytes, the command and its
     * identifier; CRC16 last. The answer is 81 81, total length, count, 0, one entry per
     * sub-command (seq, entry length, data length, data) and CRC16.
     */
    byte[] answerBale(byte[] bale) {
        if (crc16(bale, bale.length) != 0) {
            return baleReply(CRC_ERROR, new ArrayList<>());
        }
        int count = bale[4] & 0xFF;
        int at = 6;
        List<byte[]> entries = new ArrayList<>();
        for (int i = 0; i < count && at + 17 <= bale.length - 2; i++) {
            int seq = bale[at] & 0xFF;
            int subLength = u16(bale, at + 1);
            int expected = u16(bale, at + 3);
            int retries = bale[at + 6] & 0xFF;
            int valueLength = subLength - 18;
            // the command as the app gives it, closed by its CRC or not (the flag at +8 asks the
            // controller to check the implant's answer, not the command)
            byte[] value = Arrays.copyOfRange(bale, at + 17, at + 17 + valueLength);
            byte[] data = Arrays.copyOf(answerCommand(value), expected);
            int entryLength = 5 + expected + retries + 1;
            byte[] entry = new byte[entryLength];
            entry[0] = (byte) seq;
            entry[1] = (byte) entryLength;
            entry[2] = (byte) (entryLength >> 8);
            entry[3] = (byte) expected;
            entry[4] = (byte) (expected >> 8);
            System.arraycopy(data, 0, entry, 5, expected);
            entries.add(entry);
            at += subLength;
        }
        int code = OK;
        if (wrongCodeAnswers > 0) {
            code = nextAnswerCode;
            wrongCodeAnswers--;
        }
        byte[] reply = baleReply(code, entries);
        if (brokenCrcAnswers > 0) {
            reply[reply.length - 1] ^= 0x5A;
            brokenCrcAnswers--;
        }
        return reply;
    }

    private static byte[] baleReply(int code, List<byte[]> entries) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size = 8;
        for (byte[] e : entries) size += e.length;
        out.write(code);
        out.write(code);
        out.write(size);
        out.write(size >> 8);
        out.write(entries.size());
        out.write(0);
        for (byte[] e : entries) out.write(e, 0, e.length);
        out.write(0);
        out.write(0);
        return appendCrc(out.toByteArray());
    }

    private static int u16(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
    }

    /** Room for the CRC is added and filled. */
    static byte[] withCrc(byte[] body) {
        return appendCrc(Arrays.copyOf(body, body.length + 2));
    }

    /** Fills the last two bytes with the CRC16 of the rest, low byte first. */
    static byte[] appendCrc(byte[] frame) {
        int crc = crc16(frame, frame.length - 2);
        frame[frame.length - 2] = (byte) crc;
        frame[frame.length - 1] = (byte) (crc >> 8);
        return frame;
    }

    /** CRC16 (init 0xFFFF, reflected polynomial 0xA001); over a frame with its CRC it is 0. */
    static int crc16(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc & 0xFFFF;
    }

    /** The implant's battery voltage, which an older (G103-family) implant reports in its telemetry. */
    public double ipgVolts = 2.80;

    /**
     * The main telemetry of a G103-family implant (24, no argument), 73 bytes in the layout of its
     * Telemeter struct: code, model, serial [2..4], group set [13..14] (none), active group [15],
     * flag [16..17] (bit 0: stimulation on), voltage [18..19] as the 12-bit reading that
     * G103ParamParser.getVoltage turns back into volts; the rest zero; CRC16 last.
     */
    private byte[] mainTelemetry() {
        byte[] r = new byte[71];
        r[0] = (byte) OK;
        r[1] = (byte) ipgTypeCode;
        r[2] = (byte) ipgSerial;
        r[3] = (byte) (ipgSerial >> 8);
        r[4] = (byte) (ipgSerial >> 16);
        r[16] = (byte) (stimulationOn ? 1 : 0);
        int reading = (int) Math.round(ipgVolts * 4095 / (1.236 * 4));
        r[18] = (byte) reading;
        r[19] = (byte) (reading >> 8);
        return withCrc(r);
    }

    // ---------------------------------------------------------------- the controller's charge log

    /** Bytes of one charge-log record. */
    static final int LOG_RECORD = 10;
    /** The controller's charge log, one record a charging session, oldest first (see recordCharge). */
    public final List<byte[]> chargeLog = new ArrayList<>();

    {
        // the nightly charges of the last three days (from 2025-12-01 on), each from 40% to the battery level now
        for (int day = 0; day < 3; day++) {
            int battery = ipgBattery;
            ipgBattery = 40;
            recordCharge(817_862_400L + day * 86_400L + 22 * 3600, 90, battery);
        }
    }

    /**
     * Records a charging session as the controller logs it: start (seconds since 2000, 32 bit), minutes
     * (16 bit), the implant's battery before and after, the efficiency and the error code of the charge.
     */
    public synchronized void recordCharge(long start, int minutes, int batteryAfter) {
        byte[] r = new byte[LOG_RECORD];
        for (int i = 0; i < 4; i++) r[i] = (byte) (start >> (8 * i));
        r[4] = (byte) minutes;
        r[5] = (byte) (minutes >> 8);
        r[6] = (byte) ipgBattery;
        r[7] = (byte) batteryAfter;
        r[8] = (byte) chargeEfficiency;
        r[9] = (byte) chargeErrorCode;
        chargeLog.add(r);
        ipgBattery = batteryAfter;
    }

    /**
     * 3C, the log information, 38 bytes: code, soft version [1..3], serial [4..12], number of records
     * [13..14], record size [15], board serial [19..34], hardware version [35], CRC16.
     */
    private byte[] logInfo() {
        byte[] r = new byte[36];
        r[0] = (byte) OK;
        for (int i = 0; i < 3; i++) r[1 + i] = (byte) softVersion[i];
        System.arraycopy(String.format("%-9.9s", controllerSerial).getBytes(StandardCharsets.US_ASCII), 0, r, 4, 9);
        r[13] = (byte) chargeLog.size();
        r[14] = (byte) (chargeLog.size() >> 8);
        r[15] = LOG_RECORD;
        System.arraycopy(String.format("%-16.16s", "PCBA01" + controllerSerial).getBytes(StandardCharsets.US_ASCII), 0, r, 19, 16);
        r[35] = 1;
        return withCrc(r);
    }

    /** 3D first(16 bit) count: code, first, count, the records, CRC16; refused past the last record. */
    private byte[] logRead(byte[] cmd) {
        int first = arg(cmd, 1) | arg(cmd, 2) << 8;
        int count = arg(cmd, 3);
        if (cmd.length < 4 || first + count > chargeLog.size()) return withCrc(new byte[]{(byte) COMMAND_ERROR, 0x3D});
        byte[] r = new byte[4 + count * LOG_RECORD];
        r[0] = (byte) OK;
        System.arraycopy(cmd, 1, r, 1, 3);
        for (int i = 0; i < count; i++) System.arraycopy(chargeLog.get(first + i), 0, r, 4 + i * LOG_RECORD, LOG_RECORD);
        return withCrc(r);
    }

    // ---------------------------------------------------------------- controller firmware update

    /** The boot loader's factory password, for a controller that is found already in boot mode. */
    public static final byte[] DEFAULT_BOOT_PASSWORD = "00000000".getBytes(StandardCharsets.US_ASCII);

    /** The image the boot loader has taken so far. */
    public final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    private boolean unlocked;
    private Agreement appAgreement = Agreement.OK300;
    private boolean restarting;

    /**
     * The boot loader: 60 restarts into it (the password is then answered with OKBOOT); in it,
     * 61 &lt;password&gt; unlocks with the controller's serial or the factory password, 62 &lt;offset
     * 16LE&gt; &lt;data&gt; takes the next piece of the image, and 63 &lt;version 3 bytes&gt; &lt;image CRC16
     * LE&gt; installs the whole image as that version and restarts into it. Each is answered with
     * 81 and its code, or 84 when refused.
     */
    private byte[] bootLoader(byte[] cmd) {
        int op = cmd[0] & 0xFF;
        if (op == 0x60) {
            if (agreement != Agreement.OKBOOT) appAgreement = agreement;
            agreement = Agreement.OKBOOT;
            unlocked = false;
            firmware.reset();
            restarting = true;
            return echo(op);
        }
        if (agreement != Agreement.OKBOOT) return withCrc(new byte[]{(byte) COMMAND_ERROR, (byte) op});
        if (op == 0x61) {
            byte[] key = Arrays.copyOfRange(cmd, 1, cmd.length);
            unlocked = Arrays.equals(key, controllerSerial.getBytes(StandardCharsets.US_ASCII))
                    || Arrays.equals(key, DEFAULT_BOOT_PASSWORD);
            return unlocked ? echo(op) : withCrc(new byte[]{(byte) COMMAND_ERROR, (byte) op});
        }
        if (!unlocked || cmd.length < 3) return withCrc(new byte[]{(byte) COMMAND_ERROR, (byte) op});
        if (op == 0x62) {
            if (u16(cmd, 1) != firmware.size()) return withCrc(new byte[]{(byte) COMMAND_ERROR, (byte) op});
            firmware.write(cmd, 3, cmd.length - 3);
            return echo(op);
        }
        byte[] image = firmware.toByteArray();
        if (cmd.length < 6 || image.length == 0 || crc16(image, image.length) != u16(cmd, 4)) {
            return withCrc(new byte[]{(byte) COMMAND_ERROR, (byte) op});
        }
        softVersion = new int[]{cmd[1] & 0xFF, cmd[2] & 0xFF, cmd[3] & 0xFF};
        agreement = appAgreement;
        unlocked = false;
        restarting = true;
        return echo(op);
    }

    /** Whether the last answer restarts the controller (once asked, it is no longer pending). */
    public synchronized boolean takeRestart() {
        boolean r = restarting;
        restarting = false;
        return r;
    }

    // ---------------------------------------------------------------- R80x charger security

    /** The controller's security switches, as 50 reports them: main switch and factory switch. */
    public int safeSwitch = 0;
    public int factorySafeSwitch = 0;
    /** Whether the last 53 answered the random the controller gave out (until then it stays locked). */
    public boolean chargerUnlocked;
    private final java.security.SecureRandom securityRandoms = new java.security.SecureRandom();
    private byte[] givenRandom;
    private boolean securityRefused;
    private int forgottenRandoms;

    /**
     * The next random answers (as many as given) are forgotten as soon as they are sent, as by a
     * controller that restarts its security session: the 53 that follows cannot match.
     */
    public synchronized void forgetNextRandoms(int answers) {
        forgottenRandoms = answers;
    }

    /**
     * The answer to a frame on the security service. The app sends it in the OK300 bale form (the
     * link's agreement is not yet known there); a refused 53 turns the bale's answer code to 84.
     */
    public synchronized byte[] answerSecurity(byte[] frame) {
        received.add(frame.clone());
        securityRefused = false;
        boolean bale = frame.length > 6 && (frame[0] & 0xFF) == 0xFE && (frame[1] & 0xFF) == 0xFE;
        byte[] reply = bale ? answerBale(frame) : answerCommand(frame);
        if (bale && securityRefused && (reply[0] & 0xFF) == OK) {
            reply[0] = (byte) COMMAND_ERROR;
            reply[1] = (byte) COMMAND_ERROR;
            appendCrc(reply);
        }
        return reply;
    }

    /**
     * 50: status 0, main switch, factory switch, 0. 51 &lt;on&gt;: sets the main switch and answers
     * as 50. 52: status 0, four fresh random bytes, their CRC16. 53 d1 d2 &lt;CRC&gt;: accepted
     * (status 0, 0) only when the CRC is the one over random[1], random[2], the low and high byte
     * of random[3] + random[4] * 256 + 1 (signed bytes, as the app adds them), d1 and d2;
     * otherwise refused and the controller stays locked.
     */
    private byte[] chargerSecurity(byte[] cmd) {
        int op = cmd[0] & 0xFF;
        if (op == 0x51) safeSwitch = arg(cmd, 1);
        if (op == 0x50 || op == 0x51) {
            return new byte[]{0, (byte) safeSwitch, (byte) factorySafeSwitch, 0};
        }
        if (op == 0x52) {
            byte[] r = new byte[7];
            byte[] random = new byte[4];
            securityRandoms.nextBytes(random);
            System.arraycopy(random, 0, r, 1, 4);
            int crc = crc16(random, 4);
            r[5] = (byte) crc;
            r[6] = (byte) (crc >> 8);
            givenRandom = r.clone();
            if (forgottenRandoms > 0) {
                forgottenRandoms--;
                securityRandoms.nextBytes(random);
                System.arraycopy(random, 0, givenRandom, 1, 4);
            }
            chargerUnlocked = false;
            return r;
        }
        byte[] r = givenRandom;
        givenRandom = null;
        if (r != null && cmd.length >= 5) {
            int value = r[3] + r[4] * 256 + 1;
            byte[] check = {r[1], r[2], (byte) (value % 256), (byte) (value / 256), cmd[1], cmd[2]};
            chargerUnlocked = crc16(check, check.length) == u16(cmd, 3);
        } else {
            chargerUnlocked = false;
        }
        securityRefused = !chargerUnlocked;
        return new byte[]{0, (byte) (chargerUnlocked ? 0 : COMMAND_ERROR)};
    }

    // the implant's firmware, programme and life clock

    /** The implant's firmware version. */
    public int[] ipgVersion = {1, 0, 0};
    /**
     * The communication protocol version a G106-family implant reports in its ack; its major
     * version is also the layout of its monitor data (1: packages with a 10-byte head).
     */
    public int[] ipgProtocolVersion = {1, 0, 0};
    /** The active programme group. */
    public int ipgGroup = 2;
    /** The life clock: the threshold and the time used, in days. */
    public int lifeThreshold = 3650;
    public int lifeUsed = 1200;
    /** Whether a reset has put the implant in its boot loader. */
    public boolean ipgBootLoader = false;
    /** The image received since the last update start; null when none is under way. */
    private ByteArrayOutputStream ipgImage;

    /**
     * The 26-byte ack of the G103/G104 families is the head of their Telemeter struct: version
     * [7..9], active group [15], flag [16..17] (bit 0: stimulation on).
     */
    private void telemeterHead(byte[] r) {
        for (int i = 0; i < 3; i++) r[7 + i] = (byte) ipgVersion[i];
        r[15] = (byte) ipgGroup;
        r[16] = (byte) (stimulationOn ? 1 : 0);
    }

    /**
     * 55 00 reads the life clock, 55 01 lo hi sets its threshold; both answer 16 bytes: code,
     * model, serial [2..4], version [5..7], stimulation [8], group [9], threshold [10..11], used
     * [12..13], CRC16.
     */
    private byte[] lifeClock(byte[] cmd) {
        if (arg(cmd, 1) == 1 && cmd.length >= 4) lifeThreshold = arg(cmd, 2) | arg(cmd, 3) << 8;
        byte[] r = new byte[14];
        r[0] = (byte) OK;
        r[1] = (byte) ipgTypeCode;
        r[2] = (byte) ipgSerial;
        r[3] = (byte) (ipgSerial >> 8);
        r[4] = (byte) (ipgSerial >> 16);
        for (int i = 0; i < 3; i++) r[5 + i] = (byte) ipgVersion[i];
        r[8] = (byte) (stimulationOn ? 1 : 0);
        r[9] = (byte) ipgGroup;
        r[10] = (byte) lifeThreshold;
        r[11] = (byte) (lifeThreshold >> 8);
        r[12] = (byte) lifeUsed;
        r[13] = (byte) (lifeUsed >> 8);
        return withCrc(r);
    }

    /**
     * The firmware update: 56 resets into the boot loader; 57 starts an image; 58 seq(2) data
     * appends the block of that number; 59 v0 v1 v2 length(2) sum commits an image of that length
     * and byte sum as the new version, which clears the programme (stimulation off, group 0);
     * 5A group flag restores the programme. Each is answered by code and op; a block out of turn
     * or an image that does not check is refused.
     */
    private byte[] ipgFirmware(byte[] cmd) {
        int op = cmd[0] & 0xFF;
        switch (op) {
            case 0x56:
                ipgBootLoader = true;
                return echo(op);
            case 0x57:
                ipgImage = new ByteArrayOutputStream();
                return echo(op);
            case 0x58:
                if (ipgImage == null || cmd.length < 3 || (arg(cmd, 1) | arg(cmd, 2) << 8) != ipgImage.size() / 16) break;
                ipgImage.write(cmd, 3, cmd.length - 3);
                return echo(op);
            case 0x59: {
                if (ipgImage == null || cmd.length < 7) break;
                byte[] got = ipgImage.toByteArray();
                int sum = 0;
                for (byte b : got) sum += b & 0xFF;
                if (got.length != (arg(cmd, 4) | arg(cmd, 5) << 8) || (sum & 0xFF) != arg(cmd, 6)) break;
                ipgVersion = new int[]{arg(cmd, 1), arg(cmd, 2), arg(cmd, 3)};
                stimulationOn = false;
                ipgGroup = 0;
                ipgImage = null;
                ipgBootLoader = false;
                return echo(op);
            }
            default:
                ipgGroup = arg(cmd, 1);
                stimulationOn = (arg(cmd, 2) & 1) != 0;
                return echo(op);
        }
        return withCrc(new byte[]{(byte) COMMAND_ERROR, (byte) op});
    }

    // the G106RS implant's own Bluetooth and its EEG collection

    /** The implant's Bluetooth address, which the controller reports when it opens the implant's Bluetooth. */
    public String implantAddress = "66:55:44:33:22:11";
    /** Whether the controller has opened the implant's own Bluetooth (D5/D7); it advertises from then on. */
    public volatile boolean implantBluetoothOpen;
    public int eegChannels = 2;
    public int eegRate = 250;
    public boolean accelerationOn = false;
    /** Peak value and frequency (Hz) of the rhythm the electrodes pick up. */
    public int eegAmplitude = 120;
    public int eegFrequency = 10;
    /** Everything the implant has streamed on its sample channel, in order. */
    public final ByteArrayOutputStream streamed = new ByteArrayOutputStream();

    static final int EEG_SET = 0xE1;
    static final int ACCELERATION_SET = 0xE2;
    static final int EEG_START = 0xE3;
    static final int EEG_STOP = 0xE4;
    /** The end frames of the EEG and of the acceleration stream. */
    static final byte[] EEG_END = {2, 0, 0, 0};
    static final byte[] ACCELERATION_END = {2, 0, 2, 0};
    /** Sample sets per EEG frame; acceleration sets per second. */
    static final int SETS_PER_FRAME = 4;
    static final int ACCELERATION_RATE = 25;

    /**
     * The controller's answer to the G106RS Bluetooth switch (D7, and D5 as the BLE library opens the
     * implant's link for its data), 43 bytes: answer code, three
     * empty whitelist entries, the whitelist and pairing switches and password, the implant's
     * address (low byte first) at [30..35], then the advertising settings.
     */
    private byte[] openImplantBluetooth() {
        implantBluetoothOpen = true;
        byte[] r = new byte[41];
        r[0] = (byte) OK;
        String[] parts = implantAddress.split(":");
        for (int i = 0; i < 6; i++) {
            r[30 + i] = (byte) Integer.parseInt(parts[5 - i], 16);
        }
        r[36] = 100;
        r[37] = 10;
        r[38] = 10;
        return withCrc(r);
    }

    /**
     * A frame the implant gets over its own Bluetooth: a command that the parser stand-in packages
     * from a command type's name (its ASCII letters, with a CRC) is acknowledged with the answer
     * code and its first byte; any other frame is answered as through the controller.
     */
    public synchronized List<byte[]> answerImplant(byte[] frame) {
        if (frame.length > 3 && crc16(frame, frame.length) == 0) {
            boolean text = true;
            for (int i = 0; i < frame.length - 2; i++) {
                text &= Character.isLetter(frame[i]);
            }
            if (text) {
                received.add(frame.clone());
                return Collections.singletonList(withCrc(new byte[]{(byte) OK, frame[0]}));
            }
        }
        return answer(frame);
    }

    /** The monitor records a G106RS implant keeps, by record type: its hourly readings (1) and its events (2). */
    public final java.util.Map<Integer, List<byte[]>> monitorRecords = new java.util.TreeMap<>();

    {
        List<byte[]> hourly = new ArrayList<>();
        for (int hour = 0; hour < 24; hour++) {
            hourly.add(new byte[]{1, (byte) hour, (byte) ipgBattery, (byte) (stimulationOn ? 1 : 0), (byte) ipgGroup, 0, 0, 0});
        }
        monitorRecords.put(1, hourly);
        monitorRecords.put(2, new ArrayList<>());
    }

    /**
     * 64, a G106RS implant's telemetry, 155 bytes: code, model, serial [2..4], board number [5..7],
     * version [8..10], battery [11], stimulation [12], group [13], communication protocol version
     * [29..31], compile code [97], Bluetooth protocol version [149..152], CRC16.
     */
    private byte[] g106rsTelemetry() {
        byte[] r = new byte[153];
        r[0] = (byte) OK;
        r[1] = (byte) ipgTypeCode;
        for (int i = 0; i < 3; i++) {
            r[2 + i] = (byte) (ipgSerial >> (8 * i));
            r[5 + i] = (byte) (ipgSerial >> (8 * i));
            r[8 + i] = (byte) ipgVersion[i];
        }
        r[11] = (byte) ipgBattery;
        r[12] = (byte) (stimulationOn ? 1 : 0);
        r[13] = (byte) ipgGroup;
        r[29] = 1;
        r[97] = 1;
        r[149] = 1;
        return withCrc(r);
    }

    /** 65 type: code, type, number of records (16 bit), their bytes (32 bit), CRC16; refused for a type it does not keep. */
    private byte[] monitorIndex(int type) {
        List<byte[]> records = monitorRecords.get(type);
        if (records == null) return withCrc(new byte[]{(byte) COMMAND_ERROR, 0x65});
        int bytes = 0;
        for (byte[] record : records) bytes += record.length;
        return withCrc(new byte[]{(byte) OK, (byte) type, (byte) records.size(), (byte) (records.size() >> 8),
                (byte) bytes, (byte) (bytes >> 8), (byte) (bytes >> 16), (byte) (bytes >> 24)});
    }

    /** The data a monitor-record package carries at most, so that a package fits one notification. */
    static final int MONITOR_PACKAGE_DATA = 10;

    /**
     * A command on the G106RS collection service: the monitor records' index (65 type), their
     * read (66 type, offset (16 bit), length) and their clear (67); any other as an EEG command.
     */
    public synchronized List<byte[]> answerCollection(byte[] frame) {
        int op = frame.length >= 3 && crc16(frame, frame.length) == 0 ? frame[0] & 0xFF : 0;
        if (op != 0x65 && op != 0x66 && op != 0x67) {
            return Collections.singletonList(answerEeg(frame));
        }
        received.add(frame.clone());
        if (op == 0x65) return Collections.singletonList(monitorIndex(arg(frame, 1)));
        if (op == 0x66) return monitorRead(arg(frame, 1), u16(frame, 2), arg(frame, 4));
        for (List<byte[]> records : monitorRecords.values()) records.clear();
        return Collections.singletonList(echo(op));
    }

    /**
     * The bytes of one record type from an offset, as packages of a 10-byte head (code, 66, type,
     * package number, the type's record count (16 bit), the offset of the package's data (16
     * bit), its length, 0) and at most MONITOR_PACKAGE_DATA bytes; refused for a type it does not
     * keep or a range past its records.
     */
    private List<byte[]> monitorRead(int type, int offset, int length) {
        List<byte[]> records = monitorRecords.get(type);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        if (records != null) for (byte[] record : records) all.write(record, 0, record.length);
        byte[] data = all.toByteArray();
        if (records == null || length == 0 || offset + length > data.length) {
            return Collections.singletonList(withCrc(new byte[]{(byte) COMMAND_ERROR, 0x66}));
        }
        List<byte[]> packages = new ArrayList<>();
        for (int at = offset, n = 0; at < offset + length; at += MONITOR_PACKAGE_DATA, n++) {
            int size = Math.min(MONITOR_PACKAGE_DATA, offset + length - at);
            byte[] p = new byte[10 + size];
            p[0] = (byte) OK;
            p[1] = 0x66;
            p[2] = (byte) type;
            p[3] = (byte) n;
            p[4] = (byte) records.size();
            p[5] = (byte) (records.size() >> 8);
            p[6] = (byte) at;
            p[7] = (byte) (at >> 8);
            p[8] = (byte) size;
            System.arraycopy(data, at, p, 10, size);
            packages.add(p);
        }
        return packages;
    }

    /**
     * An EEG collection command (op, arguments, CRC16): E1 channels and rate (16 bit), E2
     * acceleration on or off, E3 start for the given seconds, E4 stop. Answered with the answer
     * code and the op; a broken CRC with the CRC error.
     */
    public synchronized byte[] answerEeg(byte[] frame) {
        received.add(frame.clone());
        if (frame.length < 3 || crc16(frame, frame.length) != 0) {
            return withCrc(new byte[]{(byte) CRC_ERROR, 0});
        }
        int op = frame[0] & 0xFF;
        switch (op) {
            case EEG_SET:
                eegChannels = arg(frame, 1);
                eegRate = u16(frame, 2);
                break;
            case ACCELERATION_SET:
                accelerationOn = arg(frame, 1) != 0;
                break;
            case EEG_START:
            case EEG_STOP:
                break;
            default:
                return withCrc(new byte[]{(byte) COMMAND_ERROR, (byte) op});
        }
        return echo(op);
    }

    /**
     * The frames a collection of the given seconds streams: EEG frames (01, sequence, then
     * SETS_PER_FRAME sets of one 16-bit sample a channel, low byte first) of a sine of
     * eegAmplitude at eegFrequency, each channel a quarter period later, then the EEG end frame;
     * with acceleration on, its frames (03, sequence, x, y, z) and its end frame.
     */
    public List<byte[]> eegFrames(int seconds) {
        List<byte[]> frames = new ArrayList<>();
        int sets = eegRate * seconds;
        for (int n = 0, seq = 0; n < sets; seq++) {
            int count = Math.min(SETS_PER_FRAME, sets - n);
            byte[] f = new byte[2 + count * eegChannels * 2];
            f[0] = 1;
            f[1] = (byte) seq;
            for (int k = 0; k < count; k++, n++) {
                for (int c = 0; c < eegChannels; c++) {
                    int v = (int) Math.round(eegAmplitude * Math.sin(2 * Math.PI * eegFrequency * n / eegRate + c * Math.PI / 2));
                    f[2 + (k * eegChannels + c) * 2] = (byte) v;
                    f[3 + (k * eegChannels + c) * 2] = (byte) (v >> 8);
                }
            }
            frames.add(f);
        }
        frames.add(EEG_END.clone());
        if (accelerationOn) {
            for (int n = 0; n < ACCELERATION_RATE * seconds; n++) {
                int z = 1000 - (n % 5);
                frames.add(new byte[]{3, (byte) n, 0, 0, 0, 0, (byte) z, (byte) (z >> 8)});
            }
            frames.add(ACCELERATION_END.clone());
        }
        return frames;
    }
}
