/*
 * Part of the backend stand-in (see BackendStandin): the parser service's two calls of the patient
 * controller's firmware update, NOT the real service. getDevInfoIns hands out the controller's
 * base-information command (03); getDevUpdateIns reads the controller's answer to it (version at
 * bytes 1-3, serial at 8-16), looks up the newest firmware of its model in the seed
 * (controller_firmware: model, version, note, image as hex, the boot loader's factory password),
 * and when that is newer builds the update package from the image, keeps it as an object of the
 * OSS store and answers its URL, its MD5 and the command that restarts the controller into its
 * boot loader. The package holds the boot loader's commands (as the device stand-in takes them):
 * unlock with the serial (password_normal) or the factory password (password_default), the image
 * in pieces and the finish with the version and the image's CRC16. Every command and answer ends
 * with CRC16 (init FFFF, polynomial A001, low byte first); each answer must begin with 81.
 * The charge-log collection's two calls: getLogDevinfoIns hands out the controller's log-information
 * command (3C); getLogReadIns reads its answer (serial at 4-12, number of records at 13-14, record
 * size at 15, soft version at 1-3) and answers the read commands (3D, first record and count) that
 * fetch every record, a few at a time.
 */
package com.torvitor.standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

final class ControllerFirmware {

    /** Bytes of the image per piece. */
    static final int PIECE = 16;

    private ControllerFirmware() {
    }

    static boolean handles(String op) {
        return op.equals("getDevInfoIns") || op.equals("getDevUpdateIns") || op.equals("getLogDevinfoIns")
                || op.equals("getLogReadIns");
    }

    static String answer(String op, JsonObject req, Store store, String baseUrl) {
        JsonObject o = new JsonObject();
        o.addProperty("result_code", 200);
        o.addProperty("result_msg", "ok");
        if (op.equals("getDevInfoIns")) {
            o.add("ins_body", item(1, "读取设备信息", new byte[]{0x03}, 36));
            return BackendStandin.GSON.toJson(o);
        }
        if (op.equals("getLogDevinfoIns")) {
            JsonArray body = new JsonArray();
            body.add(item(1, "读取日志信息", new byte[]{0x3C}, LOG_INFO_LENGTH));
            o.add("ins_body", body);
            return BackendStandin.GSON.toJson(o);
        }
        byte[] info = devInfo(req.get("dev_info"));
        if (op.equals("getLogReadIns")) return logReadIns(o, info);
        JsonObject firmware = null;
        String serial = "";
        if (info != null && info.length >= 36 && (info[0] & 0xFF) == 0x81) {
            serial = new String(info, 8, 9, StandardCharsets.US_ASCII).trim();
            for (JsonObject f : store.seedItems("controller_firmware")) {
                if (serial.startsWith(f.get("model").getAsString())) firmware = f;
            }
        }
        o.addProperty("notice_id", 0);
        o.addProperty("update_note", "");
        o.add("recovery_ins_body", new JsonArray());
        if (firmware == null) {
            o.addProperty("result_code", 404);
            o.addProperty("result_msg", "未知的设备");
            o.addProperty("update_flag", 102);
            o.addProperty("update_version", "");
            return BackendStandin.GSON.toJson(o);
        }
        String version = firmware.get("version").getAsString();
        String current = (info[1] & 0xFF) + "." + (info[2] & 0xFF) + "." + (info[3] & 0xFF);
        o.addProperty("update_version", version);
        if (compare(version, current) <= 0) {
            o.addProperty("update_flag", 102);
            o.addProperty("file_path", "");
            o.addProperty("file_sign", "");
            return BackendStandin.GSON.toJson(o);
        }
        byte[] pack = BackendStandin.GSON.toJson(pack(firmware, serial)).getBytes(StandardCharsets.UTF_8);
        String key = "firmware/" + firmware.get("model").getAsString() + "-" + version + ".json";
        store.putObject(key, pack, "application/json");
        o.addProperty("update_flag", 101);
        o.addProperty("update_note", firmware.get("note").getAsString());
        o.addProperty("file_path", baseUrl + BackendStandin.BUCKET + "/" + key);
        o.addProperty("file_sign", md5(pack));
        o.add("ins_body", item(1, "重启进入升级模式", new byte[]{0x60}, 4));
        return BackendStandin.GSON.toJson(o);
    }

    /** Records per log read command. */
    static final int RECORDS_PER_READ = 8;
    static final int LOG_INFO_LENGTH = 38;

    /** The commands that read every record the log-information answer counts, with the device's identity. */
    private static String logReadIns(JsonObject o, byte[] info) {
        if (info == null || info.length < LOG_INFO_LENGTH || (info[0] & 0xFF) != 0x81 || Parser.crc16(info, LOG_INFO_LENGTH) != 0) {
            o.addProperty("result_code", 404);
            o.addProperty("result_msg", "未知的设备");
            return BackendStandin.GSON.toJson(o);
        }
        String serial = new String(info, 4, 9, StandardCharsets.US_ASCII).trim();
        int records = (info[13] & 0xFF) | (info[14] & 0xFF) << 8;
        int size = info[15] & 0xFF;
        JsonArray body = new JsonArray();
        for (int first = 0; first < records; first += RECORDS_PER_READ) {
            int n = Math.min(RECORDS_PER_READ, records - first);
            body.add(item(body.size() + 1, "读取日志", new byte[]{0x3D, (byte) first, (byte) (first >> 8), (byte) n}, 6 + n * size));
        }
        o.addProperty("data_type", 3);
        o.addProperty("dev_model", serial.length() >= 4 ? serial.substring(0, 4) : serial);
        o.addProperty("dev_sn", serial);
        o.addProperty("dev_pcba_version", "");
        o.addProperty("dev_pcba_sn", new String(info, 19, 16, StandardCharsets.US_ASCII).trim());
        o.addProperty("log_start", 0);
        o.addProperty("log_end", records);
        o.addProperty("log_addr", 0);
        o.add("ins_body", body);
        o.addProperty("soft_version", (info[1] & 0xFF) + "." + (info[2] & 0xFF) + "." + (info[3] & 0xFF));
        return BackendStandin.GSON.toJson(o);
    }

    /** The update package (version, date, the two unlocks, the image's pieces and the finish). */
    private static JsonObject pack(JsonObject firmware, String serial) {
        byte[] image = hex(firmware.get("image").getAsString());
        String[] v = firmware.get("version").getAsString().split("\\.");
        JsonObject box = new JsonObject();
        box.addProperty("version", firmware.get("version").getAsString());
        box.addProperty("releasedate", firmware.get("releasedate").getAsString());
        JsonArray normal = new JsonArray();
        normal.add(item(1, "解锁", concat(new byte[]{0x61}, serial.getBytes(StandardCharsets.US_ASCII)), 4));
        box.add("password_normal", normal);
        JsonArray factory = new JsonArray();
        factory.add(item(1, "解锁", concat(new byte[]{0x61},
                firmware.get("default_password").getAsString().getBytes(StandardCharsets.US_ASCII)), 4));
        box.add("password_default", factory);
        JsonArray body = new JsonArray();
        for (int at = 0; at < image.length; at += PIECE) {
            byte[] piece = Arrays.copyOfRange(image, at, Math.min(image.length, at + PIECE));
            body.add(item(body.size() + 2, "写入固件", concat(new byte[]{0x62, (byte) at, (byte) (at >> 8)}, piece), 4));
        }
        int crc = Parser.crc16(image, image.length);
        body.add(item(body.size() + 2, "完成更新", new byte[]{0x63, (byte) Integer.parseInt(v[0]),
                (byte) Integer.parseInt(v[1]), (byte) Integer.parseInt(v[2]), (byte) crc, (byte) (crc >> 8)}, 4));
        box.add("ins_body", body);
        return box;
    }

    /** One command with its CRC, whose answer of the given length must be CRC-closed and begin with 81. */
    private static JsonObject item(int index, String name, byte[] command, int answerLength) {
        byte[] content = Parser.withCrc(command);
        JsonObject o = new JsonObject();
        o.addProperty("index", index);
        o.addProperty("name", name);
        o.addProperty("description", name);
        o.addProperty("length", content.length);
        o.add("content", bytes(content));
        o.addProperty("recv_length", answerLength);
        o.addProperty("recv_timeout", 10);
        o.addProperty("retry_cnt", 1);
        o.addProperty("restart_cnt", 0);
        o.addProperty("delay", 0);
        o.addProperty("restart_index", -1);
        o.addProperty("crc_check", 1);
        JsonArray checks = new JsonArray();
        JsonObject ok = new JsonObject();
        ok.addProperty("offset", 0);
        ok.addProperty("value", 0x81);
        checks.add(ok);
        o.add("other_check", checks);
        o.add("ins_content", bytes(content));
        o.addProperty("res", 0);
        return o;
    }

    /** The device's answer, sent as a JSON array of bytes or as its text (or the list of answers, of which the first). */
    private static byte[] devInfo(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        try {
            JsonArray a = e.isJsonArray() ? e.getAsJsonArray() : JsonParser.parseString(e.getAsString()).getAsJsonArray();
            if (a.size() > 0 && a.get(0).isJsonArray()) a = a.get(0).getAsJsonArray();
            byte[] out = new byte[a.size()];
            for (int i = 0; i < out.length; i++) out[i] = (byte) a.get(i).getAsInt();
            return out;
        } catch (RuntimeException bad) {
            return null;
        }
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(a, 0, a.length);
        out.write(b, 0, b.length);
        return out.toByteArray();
    }

    private static JsonArray bytes(byte[] b) {
        JsonArray a = new JsonArray();
        for (byte x : b) a.add(x);
        return a;
    }

    private static byte[] hex(String s) {
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return out;
    }

    private static String md5(byte[] b) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) s.append(String.format("%02x", x));
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
