/*
 * Part of the backend stand-in's parser service (see Parser): the monitor-data groups of a G106RS
 * implant (model code 29) as the BLE library asks for them (its requests name a DeviceCode) and
 * the device stand-in plays the implant on its own Bluetooth (stubs/device PinsDeviceModel). The
 * telemetry is one command (64), answered with the implant's 155-byte telemetry; the monitor index
 * read has one command (65 with the record type) for each record type the implant keeps,
 * answered with that type's record count and length; the end of the session (TelePeroidCtrl) is
 * one command (68). Each command carries its CRC16 and is answered with code, data and CRC16.
 * A self-check's report (getTeleReport) reads the telemetry into the pulser-detail form, as
 * Telemetry does for the G103 family: model, serial, battery (percent at [11]), stimulation switch
 * [12], active group [13], and a score with its notices; it holds no program groups, so their
 * parameters are empty and their functions off.
 */
package com.torvitor.standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class G106rs {

    static final int MODEL = 29;
    /** The answer lengths, CRC included. */
    static final int TELEMETRY_LENGTH = 155;
    static final int INDEX_LENGTH = 10;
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
            case "Telemetry":
                body.add(Telemetry.instruction(1, Parser.withCrc(new byte[]{0x64}), TELEMETRY_LENGTH, cmd, 0));
                break;
            case "MonitorIndexRead":
                for (int i = 0; i < RECORD_TYPES.length; i++) {
                    body.add(Telemetry.instruction(i + 1, Parser.withCrc(new byte[]{0x65, (byte) RECORD_TYPES[i]}), INDEX_LENGTH, cmd, RECORD_TYPES[i]));
                }
                break;
            case "TelePeroidCtrl":
                body.add(Telemetry.instruction(1, Parser.withCrc(new byte[]{0x68}), 4, cmd, 0));
                break;
            default:
                return null;
        }
        JsonArray groups = new JsonArray();
        for (int i = 0; i < body.size(); i++) {
            JsonObject ins = body.get(i).getAsJsonObject();
            JsonArray one = new JsonArray();
            one.add(ins);
            JsonObject group = new JsonObject();
            group.addProperty("ins_head", 0);
            group.addProperty("ins_length", ins.get("length").getAsInt());
            group.addProperty("ins_sequence_cnt", 1);
            group.addProperty("ins_total_timeout", 25);
            group.addProperty("ins_crc", 0);
            group.add("ins_array", new JsonArray());
            group.addProperty("ins_recv_length", ins.get("recv_length").getAsInt());
            group.addProperty("ins_delay", 0);
            group.add("ins_body", one);
            groups.add(group);
        }
        return groups;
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
        if (!on) {
            score -= 10;
            notices.add("刺激未开启");
        }
        JsonObject r = new JsonObject();
        r.add("model", Telemetry.item(null, "G106RS", MODEL));
        r.add("sn", Telemetry.item(null, "GPRS0" + serial, serial));
        r.add("battery_status", Telemetry.item(null, battery + "%", battery));
        r.add("stim_onoff", Telemetry.item(null, on ? "开" : "关", on ? 1 : 0));
        r.add("group_act", Telemetry.item("程序组", String.valueOf((char) ('A' + group)), group));
        JsonObject params = new JsonObject();
        params.addProperty("name", "刺激参数");
        params.add("parser", new JsonArray());
        r.add("stim_param", params);
        r.add("cycle", Telemetry.item("循环", "关", 0));
        r.add("softstart", Telemetry.item("软启动", "关", 0));
        r.add("vfs", Telemetry.item("变频", "关", 0));
        r.add("schedule", Telemetry.item("定时", "关", 0));
        JsonObject s = new JsonObject();
        s.addProperty("parser", score);
        r.add("score", s);
        JsonObject n = new JsonObject();
        n.add("parser", notices);
        r.add("notice", n);
        return r;
    }
}
