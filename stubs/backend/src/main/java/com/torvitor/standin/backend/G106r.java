/*
 * Part of the backend stand-in's parser service (see Parser): the answers for a G106R implant
 * (model code 22) as the device stand-in plays it (stubs/device PinsDeviceModel). Its telemetry
 * and LIFETIME requests are packaged as the older BLE stack runs them (the handshake, then the
 * life-clock read 55 00 or set 55 01 with the new threshold) and their results read into the
 * serial, version and life clock; its telemetry report has the pulser-detail form. A firmware
 * update offers the newest enabled release of the seed's ipg_upgrade for the model above the
 * version that the implant's ack reports: reset and start instructions, the restore of the
 * programme the ack shows, and an update package (the image's blocks and its commit) that this
 * server keeps in its object store, signed by its MD5.
 */
package com.torvitor.standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

final class G106r {

    static final int MODEL = 22;
    static final String NAME = "G106R";
    private static final int ACK_LENGTH = 26;
    private static final int READING_LENGTH = 16;
    private static final int BLOCK = 16;

    private G106r() {
    }

    /** The answer for a G106R implant's request, or null when the request is not one. */
    static String answer(String op, JsonObject req) {
        JsonObject o = new JsonObject();
        o.addProperty("result_code", 200);
        o.addProperty("result_msg", "ok");
        switch (op) {
            case "PackagingInstructions": {
                String cmd = str(req, "CmdType");
                if (model(req) != MODEL || !(cmd.equals("Telemetry") || cmd.equals("LIFETIME"))) {
                    return null;
                }
                byte[] ins = cmd.equals("Telemetry") ? new byte[]{0x55, 0} : setThreshold(str(req, "ExtendArgs"));
                if (ins == null) {
                    return null;
                }
                o.addProperty("instruction_body", BackendStandin.GSON.toJson(Parser.bales(box(Parser.withCrc(ins)), req)));
                o.addProperty("new_parameters", "");
                break;
            }
            case "ParserInstructionsResult": {
                byte[] reading = model(req) == MODEL ? firstReading(parse(str(req, "ResultString"))) : null;
                if (reading == null) {
                    return null;
                }
                o.addProperty("result_body", BackendStandin.GSON.toJson(lifeClock(reading)));
                o.addProperty("result_origin", str(req, "ResultString"));
                break;
            }
            case "getTeleReport": {
                JsonElement raw = req.get("rawdata");
                byte[] reading = raw == null ? null : firstReading(raw.isJsonPrimitive() ? parse(raw.getAsString()) : raw);
                if (reading == null) {
                    return null;
                }
                JsonArray reports = new JsonArray();
                reports.add(report(reading));
                o.addProperty("result_body", BackendStandin.GSON.toJson(reports));
                break;
            }
            case "getIpgUpdateIns":
                return update(o, req);
            default:
                return null;
        }
        return BackendStandin.GSON.toJson(o);
    }

    /** 55 01 with the threshold that ExtendArgs {"Cmd":2,"Data":days} asks for. */
    private static byte[] setThreshold(String extendArgs) {
        JsonElement e = parse(extendArgs);
        if (e == null || !e.isJsonObject() || !e.getAsJsonObject().has("Data")) {
            return null;
        }
        int days = e.getAsJsonObject().get("Data").getAsInt();
        return new byte[]{0x55, 1, (byte) days, (byte) (days >> 8)};
    }

    /** The implant's life-clock reading (the 16-byte answer to 55) inside a result, or null. */
    private static byte[] firstReading(JsonElement e) {
        if (e == null) {
            return null;
        }
        if (e.isJsonArray() && e.getAsJsonArray().size() > 0 && e.getAsJsonArray().get(0).isJsonArray()) {
            e = e.getAsJsonArray().get(0);
        }
        byte[] b = bytes(e);
        if (b == null || b.length < READING_LENGTH || (b[0] & 0xFF) != 0x81 || (b[1] & 0xFF) != MODEL
                || Parser.crc16(b, READING_LENGTH) != 0) {
            return null;
        }
        return b;
    }

    private static JsonObject lifeClock(byte[] b) {
        int threshold = u16(b, 10);
        int used = u16(b, 12);
        JsonObject r = identity(b);
        JsonObject longevity = new JsonObject();
        longevity.addProperty("name", "寿命时钟");
        longevity.addProperty("parser", "已使用" + used + "天，寿命" + threshold + "天");
        JsonArray origin = new JsonArray();
        origin.add(threshold);
        origin.add(used);
        longevity.add("origin", origin);
        r.add("longevity", longevity);
        r.addProperty("lifetime_threshold", threshold);
        return r;
    }

    private static JsonObject identity(byte[] b) {
        int serial = (b[2] & 0xFF) | (b[3] & 0xFF) << 8 | (b[4] & 0xFF) << 16;
        JsonObject r = new JsonObject();
        r.add("model", item(null, NAME, MODEL));
        r.add("sn", item(null, serialText(serial), serial));
        r.add("version", item(null, (b[5] & 0xFF) + "." + (b[6] & 0xFF) + "." + (b[7] & 0xFF), b[5] & 0xFF));
        return r;
    }

    /** The pulser-detail report of a reading: identity, stimulation switch, active group, a score. */
    private static JsonObject report(byte[] b) {
        boolean on = b[8] != 0;
        int group = b[9] & 0xFF;
        JsonObject r = identity(b);
        r.add("battery_status", item(null, "NORMAL", 0));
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
        JsonObject score = new JsonObject();
        score.addProperty("parser", on ? 100 : 90);
        r.add("score", score);
        JsonObject notice = new JsonObject();
        JsonArray notices = new JsonArray();
        if (!on) {
            notices.add("刺激未开启");
        }
        notice.add("parser", notices);
        r.add("notice", notice);
        return r;
    }

    /** The newest release above the implant's version, or null (no update: the plain answer). */
    private static String update(JsonObject o, JsonObject req) {
        byte[] ack = bytes(parse(str(req, "ipg_info")));
        if (ack == null || ack.length < ACK_LENGTH - 2 || (ack[0] & 0xFF) != 0x81 || (ack[1] & 0xFF) != MODEL) {
            return null;
        }
        int[] current = {ack[7] & 0xFF, ack[8] & 0xFF, ack[9] & 0xFF};
        JsonObject release = null;
        for (JsonObject r : BackendStandin.store().seedItems("ipg_upgrade")) {
            if (NAME.equals(str(r, "device_model")) && "1".equals(str(r, "enable"))
                    && compare(version(str(r, "version")), current) > 0
                    && (release == null || compare(version(str(r, "version")), version(str(release, "version"))) > 0)) {
                release = r;
            }
        }
        if (release == null) {
            return null;
        }
        String name = str(release, "version");
        int[] v = version(name);
        byte[] image = image(name);
        int sum = 0;
        for (byte x : image) {
            sum += x & 0xFF;
        }
        JsonArray steps = new JsonArray();
        for (int at = 0; at < image.length; at += BLOCK) {
            byte[] frame = new byte[3 + BLOCK];
            frame[0] = 0x58;
            frame[1] = (byte) (at / BLOCK);
            frame[2] = (byte) (at / BLOCK >> 8);
            System.arraycopy(image, at, frame, 3, BLOCK);
            steps.add(body(Parser.withCrc(frame), "block " + at / BLOCK));
        }
        steps.add(body(Parser.withCrc(new byte[]{0x59, (byte) v[0], (byte) v[1], (byte) v[2],
                (byte) image.length, (byte) (image.length >> 8), (byte) sum}), "commit"));
        JsonObject pack = new JsonObject();
        pack.addProperty("version", name);
        pack.addProperty("releasedate", BackendStandin.isoDate(System.currentTimeMillis()).substring(0, 10));
        pack.add("ins_body", steps);
        byte[] file = BackendStandin.GSON.toJson(pack).getBytes(StandardCharsets.UTF_8);
        String key = "firmware/" + NAME + "-" + name + ".json";
        BackendStandin.store().putObject(key, file, "application/json");
        JsonArray restore = new JsonArray();
        restore.add(body(Parser.withCrc(new byte[]{0x5A, ack[15], ack[16]}), "restore"));
        o.addProperty("notice_id", release.get("id").getAsInt());
        o.addProperty("update_flag", 101);
        o.addProperty("update_version", name);
        o.addProperty("update_note", str(release, "changelog"));
        o.addProperty("file_path", BackendStandin.url() + BackendStandin.BUCKET + "/" + key);
        o.addProperty("file_sign", md5(file));
        o.add("ins_body", null);
        o.add("reset_ins_body", body(Parser.withCrc(new byte[]{0x56}), "reset"));
        o.add("start_ins_body", body(Parser.withCrc(new byte[]{0x57}), "start"));
        o.add("recovery_ins_body", restore);
        return BackendStandin.GSON.toJson(o);
    }

    /** The release's image: its model and version hashed out to four blocks. */
    private static byte[] image(String version) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] a = sha.digest((NAME + " " + version).getBytes(StandardCharsets.UTF_8));
            byte[] b = sha.digest(a);
            byte[] image = Arrays.copyOf(a, a.length + b.length);
            System.arraycopy(b, 0, image, a.length, b.length);
            return image;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One instruction body of the update, as the app's ItemInsBody holds it: one command, answered by code and op. */
    private static JsonObject body(byte[] frame, String name) {
        JsonObject item = new JsonObject();
        item.addProperty("index", 1);
        item.addProperty("name", name);
        item.addProperty("description", name);
        item.addProperty("length", frame.length);
        item.add("content", array(frame));
        item.addProperty("recv_length", 4);
        item.addProperty("recv_timeout", 10);
        item.addProperty("retry_cnt", 1);
        item.addProperty("restart_cnt", 0);
        item.addProperty("delay", 0);
        item.addProperty("restart_index", 0);
        item.addProperty("crc_check", 1);
        item.add("other_check", new JsonArray());
        item.add("ins_content", array(frame));
        item.addProperty("res", 0);
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject o = new JsonObject();
        o.addProperty("ins_head", 0);
        o.addProperty("ins_length", frame.length);
        o.addProperty("ins_sequence_cnt", 1);
        o.addProperty("ins_total_timeout", 10);
        o.add("ins_body", items);
        o.addProperty("ins_crc", 0);
        o.addProperty("ins_recv_length", 4);
        o.addProperty("ins_delay", 0);
        o.add("ins_array", array(frame));
        o.addProperty("ins_retry", 1);
        return o;
    }

    /** One instruction group as the older stack runs it: the handshake, then the life-clock command. */
    private static JsonArray box(byte[] ins) {
        JsonArray body = new JsonArray();
        body.add(instruction(1, new byte[]{0x20}, ACK_LENGTH));
        body.add(instruction(2, ins, READING_LENGTH));
        JsonObject group = new JsonObject();
        group.addProperty("ins_head", 0);
        group.addProperty("ins_length", ins.length + 1);
        group.addProperty("ins_sequence_cnt", 2);
        group.addProperty("ins_total_timeout", 25);
        group.addProperty("ins_crc", 0);
        group.add("ins_array", new JsonArray());
        group.addProperty("ins_recv_length", ACK_LENGTH + READING_LENGTH);
        group.addProperty("ins_delay", 0);
        group.add("ins_body", body);
        JsonArray groups = new JsonArray();
        groups.add(group);
        return groups;
    }

    private static JsonObject instruction(int index, byte[] content, int recvLength) {
        JsonObject o = new JsonObject();
        o.addProperty("index", index);
        o.addProperty("length", content.length);
        o.addProperty("recv_length", recvLength);
        o.addProperty("recv_timeout", 10);
        o.addProperty("retry_cnt", 3);
        o.addProperty("delay", 1);
        o.addProperty("crc_check", 1);
        o.add("ins_content", array(content));
        o.addProperty("res", 0);
        return o;
    }

    private static JsonObject item(String name, String parser, int origin) {
        JsonObject o = new JsonObject();
        if (name != null) {
            o.addProperty("name", name);
        }
        o.addProperty("parser", parser);
        o.addProperty("origin", origin);
        return o;
    }

    /** The serial as the implant's label shows it: the model's prefix and six digits. */
    static String serialText(int serial) {
        return "GPR0" + String.format("%06d", serial);
    }

    private static int[] version(String text) {
        int[] v = new int[3];
        String[] parts = text.split("\\.");
        for (int i = 0; i < 3 && i < parts.length; i++) {
            v[i] = Integer.parseInt(parts[i].trim());
        }
        return v;
    }

    private static int compare(int[] a, int[] b) {
        for (int i = 0; i < 3; i++) {
            if (a[i] != b[i]) {
                return Integer.compare(a[i], b[i]);
            }
        }
        return 0;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
                s.append(String.format("%02x", x));
            }
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int model(JsonObject req) {
        try {
            return Integer.parseInt(str(req, "Model"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? Store.text(o.get(key)) : "";
    }

    private static JsonElement parse(String text) {
        try {
            return text.isEmpty() ? null : JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static byte[] bytes(JsonElement e) {
        if (e == null || !e.isJsonArray()) {
            return null;
        }
        JsonArray a = e.getAsJsonArray();
        byte[] b = new byte[a.size()];
        for (int i = 0; i < b.length; i++) {
            if (!a.get(i).isJsonPrimitive()) {
                return null;
            }
            b[i] = (byte) a.get(i).getAsInt();
        }
        return b;
    }

    private static JsonArray array(byte[] bytes) {
        JsonArray a = new JsonArray();
        for (byte x : bytes) {
            a.add(x);
        }
        return a;
    }

    private static int u16(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
    }
}
