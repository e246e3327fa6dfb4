/*
 * Part of the backend stand-in's parser service (see Parser): the monitor-data groups of a G106RS
 * implant (model code 29) as the BLE library asks for them (its requests name a DeviceCode) and
 * the device stand-in plays the implant on its own Bluetooth (stubs/device PinsDeviceModel). The
 * telemetry is the handshake (20, answered by the implant's 35-byte ack, which tells the BLE
 * library its protocol and monitor-data version) and the telemetry read (64, answered with the
 * implant's 155-byte telemetry); the monitor index read has one command (65 with the record type)
 * for each record type the implant keeps, answered with that type's record count and length; the
 * monitor data read (MonitorDataRead, from the index answers the request carries) reads each
 * type that holds data in commands of at most READ_CHUNK bytes (66 type, offset (16 bit),
 * length), each answered in packages of a 10-byte head and data; the clear (MonitorDataClear) is
 * one command (67); the end of the session (TelePeroidCtrl) is one command (68). Each command
 * carries its CRC16 and is answered with code, data and CRC16 (the read's packages without).
 * A self-check's report (getTeleReport) reads the telemetry into the pulser-detail form, as
 * Telemetry does for the G103 family: model, serial, battery (percent at [11]), stimulation switch
 * [12], active group [13], and a score with its notices; it holds no program groups, so their
 * parameters are empty and their functions off.
 */
package com.torvitor.standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class G106rs {

    static final int MODEL = 29;
    /** The answer lengths, CRC included. */
    static final int TELEMETRY_LENGTH = 155;
    static final int INDEX_LENGTH = 10;
    static final int ACK_LENGTH = 35;
    /** The most bytes one read command asks for. */
    static final int READ_CHUNK = 64;
    /** The record types a G106RS keeps monitor data of. */
    static final int[] RECORD_TYPES = {1, 2};

    private G106rs() {
    }

    /** The instruction groups for a G106RS request of the BLE library, or null when the request is not one. */
    static JsonArray instructions(String cmd, JsonObject req) {
        if (!req.has("DeviceCode") || !String.valueOf(MODEL).equals(Store.text(req.get("Model")))) {
            return null;
        }
        JsonArray body = new JsonArray();
        switch (cmd) {
            case "Telemetry": {
                JsonArray pair = new JsonArray();
                pair.add(Telemetry.instruction(1, new byte[]{0x20}, ACK_LENGTH, "HandShake", 0));
                pair.add(Telemetry.instruction(2, Parser.withCrc(new byte[]{0x64}), TELEMETRY_LENGTH, cmd, 0));
                JsonArray groups = new JsonArray();
                groups.add(group(pair));
                return groups;
            }
            case "MonitorIndexRead":
                for (int i = 0; i < RECORD_TYPES.length; i++) {
                    body.add(Telemetry.instruction(i + 1, Parser.withCrc(new byte[]{0x65, (byte) RECORD_TYPES[i]}), INDEX_LENGTH, cmd, RECORD_TYPES[i]));
                }
                break;
            case "MonitorDataRead":
                for (byte[] index : indexAnswers(req)) {
                    int type = index[1] & 0xFF;
                    int length = (index[4] & 0xFF) | (index[5] & 0xFF) << 8;
                    for (int at = 0; at < length; at += READ_CHUNK) {
                        int size = Math.min(READ_CHUNK, length - at);
                        byte[] read = Parser.withCrc(new byte[]{0x66, (byte) type, (byte) at, (byte) (at >> 8), (byte) size});
                        body.add(Telemetry.instruction(body.size() + 1, read, size, cmd, type));
                    }
                }
                break;
            case "MonitorDataClear":
                body.add(Telemetry.instruction(1, Parser.withCrc(new byte[]{0x67}), 4, cmd, 0));
                break;
            case "TelePeroidCtrl":
                body.add(Telemetry.instruction(1, Parser.withCrc(new byte[]{0x68}), 4, cmd, 0));
                break;
            default:
                return null;
        }
        JsonArray groups = new JsonArray();
        for (int i = 0; i < body.size(); i++) {
            JsonArray one = new JsonArray();
            one.add(body.get(i));
            groups.add(group(one));
        }
        return groups;
    }

    /** One instruction group of the given instructions, sent one after the other. */
    private static JsonObject group(JsonArray body) {
        int length = 0;
        int recv = 0;
        for (int i = 0; i < body.size(); i++) {
            length += body.get(i).getAsJsonObject().get("length").getAsInt();
            recv += body.get(i).getAsJsonObject().get("recv_length").getAsInt();
        }
        JsonObject group = new JsonObject();
        group.addProperty("ins_head", 0);
        group.addProperty("ins_length", length);
        group.addProperty("ins_sequence_cnt", body.size());
        group.addProperty("ins_total_timeout", 25);
        group.addProperty("ins_crc", 0);
        group.add("ins_array", new JsonArray());
        group.addProperty("ins_recv_length", recv);
        group.addProperty("ins_delay", 0);
        group.add("ins_body", body);
        return group;
    }

    /**
     * The index answers (code 81, record type, count, length, CRC) a monitor data read carries, in
     * whichever of its arguments holds them (the BLE library's parameter reformers differ).
     */
    private static java.util.List<byte[]> indexAnswers(JsonObject req) {
        java.util.List<byte[]> answers = new java.util.ArrayList<>();
        for (String key : new String[]{"ArgsString", "ExtendArgs"}) {
            JsonElement e;
            try {
                e = JsonParser.parseString(Store.text(req.get(key)));
            } catch (RuntimeException ex) {
                continue;
            }
            if (!e.isJsonArray()) continue;
            for (JsonElement item : e.getAsJsonArray()) {
                if (!item.isJsonArray() || item.getAsJsonArray().size() != INDEX_LENGTH) continue;
                byte[] b = new byte[INDEX_LENGTH];
                for (int i = 0; i < b.length; i++) b[i] = item.getAsJsonArray().get(i).getAsByte();
                if ((b[0] & 0xFF) == 0x81 && Parser.crc16(b, b.length) == 0) answers.add(b);
            }
        }
        return answers;
    }

    /** The battery level (percent) below which the report asks for a charge. */
    static final int BATTERY_LOW = 20;

    /** Whether the bytes are a G106RS telemetry answer: answer code, model, length, CRC16. */
    static boolean isTelemetry(byte[] b) {
        return b != null && b.length >= TELEMETRY_LENGTH && (b[0] & 0xFF) == 0x81 && (b[1] & 0xFF) == MODEL
                && Parser.crc16(b, TELEMETRY_LENGTH) == 0;
    }

    static JsonObject report(byte[] b) {
        int serial = (b[2] & 0xFF) | (b[3] & 0xFF) << 8 | (b[4] & 0xFF) << 16;
        int battery = b[11] & 0xFF;
        boolean on = b[12] != 0;
        int group = b[13] & 0xFF;
        int score = 100;
        JsonArray notices = new JsonArray();
        if (battery < BATTERY_LOW) {
            score -= 30;
            notices.add("电池电量低，请及时充电");
        }
        return Telemetry.form(Telemetry.item(null, "G106RS", MODEL), Telemetry.item(null, "GPRS0" + serial, serial),
                Telemetry.item(null, battery + "%", battery), on, group, score, notices);
    }
}
