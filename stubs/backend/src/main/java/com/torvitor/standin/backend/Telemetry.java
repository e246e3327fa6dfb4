/*
 * Part of the backend stand-in's parser service (see Parser): the telemetry of a G103-family
 * implant (model codes 12, 17 and 20, as the older BLE stack's ProtocolFactory groups them).
 * Packaging gives one instruction group: the handshake (20, answered by the implant's 26-byte
 * ack) and the main telemetry read (24 with its CRC16, answered in 73 bytes in the layout of the
 * app's G103 Telemeter struct). A report reads that answer into the pulser-detail form the app
 * shows: model, serial, battery state from the voltage reading (G103ParamParser's scale and
 * limits), stimulation switch (flag bit 0), active group, and a score with its notices. Only the
 * main block is read: it holds no program groups, so their parameters are empty and their
 * functions off.
 */
package com.torvitor.standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

final class Telemetry {

    /** The G103-family models: name and serial prefix. */
    private static final Map<Integer, String[]> G103_FAMILY = Map.of(
            12, new String[]{"G101ANEW", "GAPA1"}, 17, new String[]{"G103", "GKP0"}, 20, new String[]{"G105", "GNP0"});
    private static final int ACK_LENGTH = 26;
    private static final int TELEMETRY_LENGTH = 73;
    private static final double VOLTS_LOW = 2.44;
    private static final double VOLTS_EOS = 2.35;

    private Telemetry() {
    }

    /** The instruction groups of a telemetry read for a G103-family model; null for other requests. */
    static JsonArray instructions(String cmd, JsonObject req) {
        if (!cmd.equals("Telemetry") || !G103_FAMILY.containsKey(model(req))) {
            return null;
        }
        JsonArray body = new JsonArray();
        body.add(instruction(1, new byte[]{0x20}, ACK_LENGTH, "HandShake"));
        body.add(instruction(2, Parser.withCrc(new byte[]{0x24}), TELEMETRY_LENGTH, "Telemetry"));
        JsonObject group = new JsonObject();
        group.addProperty("ins_head", 0);
        group.addProperty("ins_length", 4);
        group.addProperty("ins_sequence_cnt", 2);
        group.addProperty("ins_total_timeout", 25);
        group.addProperty("ins_crc", 0);
        group.add("ins_array", new JsonArray());
        group.addProperty("ins_recv_length", ACK_LENGTH + TELEMETRY_LENGTH);
        group.addProperty("ins_delay", 0);
        group.add("ins_body", body);
        JsonArray groups = new JsonArray();
        groups.add(group);
        return groups;
    }

    /** One report per G103-family (or G106RS) telemetry in the request's rawdata; null if rawdata holds anything else. */
    static JsonArray reports(JsonObject req) {
        JsonElement raw = req.get("rawdata");
        if (raw == null || raw.isJsonNull()) {
            return null;
        }
        if (raw.isJsonPrimitive()) {
            try {
                raw = JsonParser.parseString(raw.getAsString());
            } catch (RuntimeException e) {
                return null;
            }
        }
        if (!raw.isJsonArray() || raw.getAsJsonArray().isEmpty()) {
            return null;
        }
        JsonArray reports = new JsonArray();
        for (JsonElement e : raw.getAsJsonArray()) {
            byte[] b = bytes(e);
            if (G106rs.isTelemetry(b)) {
                reports.add(G106rs.report(b));
                continue;
            }
            if (b == null || b.length < TELEMETRY_LENGTH || (b[0] & 0xFF) != 0x81
                    || !G103_FAMILY.containsKey(b[1] & 0xFF) || Parser.crc16(b, TELEMETRY_LENGTH) != 0) {
                return null;
            }
            reports.add(report(b));
        }
        return reports;
    }

    private static JsonObject report(byte[] b) {
        int model = b[1] & 0xFF;
        int serial = (b[2] & 0xFF) | (b[3] & 0xFF) << 8 | (b[4] & 0xFF) << 16;
        int flag = (b[16] & 0xFF) | (b[17] & 0xFF) << 8;
        int reading = (b[18] & 0xFF) | (b[19] & 0xFF) << 8;
        int group = b[15] & 0xFF;
        double volts = reading * 1.236 * 4 / 4095.0;
        boolean on = (flag & 1) != 0;
        int score = 100;
        JsonArray notices = new JsonArray();
        String battery = "NORMAL";
        if (volts < VOLTS_EOS) {
            battery = "EOS";
            score -= 60;
            notices.add("电池电量耗尽，请尽快联系医生更换");
        } else if (volts < VOLTS_LOW) {
            battery = "LOW";
            score -= 30;
            notices.add("电池电量低，请联系医生");
        }
        String[] names = G103_FAMILY.get(model);
        return form(item(null, names[0], model), item(null, names[1] + serialText(serial), serial),
                item(null, battery, reading), on, group, score, notices);
    }

    /**
     * The pulser-detail form of a report: model, serial, battery, stimulation switch, active group,
     * no program groups (their parameters empty, their functions off), the score and its notices,
     * stimulation off taking 10 from the score with its notice.
     */
    static JsonObject form(JsonObject model, JsonObject sn, JsonObject battery, boolean on, int group, int score,
            JsonArray notices) {
        JsonObject r = new JsonObject();
        r.add("model", model);
        r.add("sn", sn);
        r.add("battery_status", battery);
        r.add("stim_onoff", item(null, on ? "开" : "关", on ? 1 : 0));
        r.add("group_act", item("程序组", String.valueOf((char) ('A' + group)), group));
        JsonObject params = new JsonObject();
        params.addProperty("name", "刺激参数");
        params.add("parser", new JsonArray());
        r.add("stim_param", params);
        r.add("cycle", item("循环", "关", 0));
        r.add("softstart", item("软启动", "关", 0));
        r.add("vfs", item("变频", "关", 0));
        r.add("schedule", item("定时", "关", 0));
        if (!on) {
            score -= 10;
            notices.add("刺激未开启");
        }
        JsonObject s = new JsonObject();
        s.addProperty("parser", score);
        r.add("score", s);
        JsonObject n = new JsonObject();
        n.add("parser", notices);
        r.add("notice", n);
        return r;
    }

    static JsonObject item(String name, String parser, int origin) {
        JsonObject o = new JsonObject();
        if (name != null) {
            o.addProperty("name", name);
        }
        o.addProperty("parser", parser);
        o.addProperty("origin", origin);
        return o;
    }

    private static JsonObject instruction(int index, byte[] content, int recvLength, String name) {
        return instruction(index, content, recvLength, name, 1);
    }

    /** One instruction of a group, its answer tagged with the name and data type the BLE library reads. */
    static JsonObject instruction(int index, byte[] content, int recvLength, String name, int dataType) {
        JsonObject o = new JsonObject();
        o.addProperty("index", index);
        o.addProperty("length", content.length);
        o.addProperty("recv_length", recvLength);
        o.addProperty("recv_timeout", 10);
        o.addProperty("retry_cnt", 3);
        o.addProperty("restart_cnt", 0);
        o.addProperty("delay", 1);
        o.addProperty("crc_check", 1);
        JsonArray a = new JsonArray();
        for (byte x : content) {
            a.add(x);
        }
        o.add("ins_content", a);
        o.addProperty("res", 0);
        JsonObject tag = new JsonObject();
        tag.addProperty("name", name);
        tag.addProperty("data_type", dataType);
        o.add("tag", tag);
        return o;
    }

    private static int model(JsonObject req) {
        try {
            return Integer.parseInt(Store.text(req.get("Model")));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static byte[] bytes(JsonElement e) {
        if (!e.isJsonArray()) {
            return null;
        }
        JsonArray a = e.getAsJsonArray();
        byte[] b = new byte[a.size()];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) a.get(i).getAsInt();
        }
        return b;
    }

    /** The serial as the implant's label shows it: six digits, or two digits, a hex digit and a count. */
    private static String serialText(int serial) {
        if (serial == 0xFFFFFF) {
            return "FFFFFF";
        }
        if (serial < 856064) {
            return String.format("%06d", serial);
        }
        String sn = String.format("%02d%01X", ((serial >> 16) & 0xFF) - 10, (serial >> 12) & 0xF);
        return serial > 1576960 ? sn + String.format("%04d", serial & 0xFFF) + "A" : sn + String.format("%03d", serial & 0xFFF);
    }
}
