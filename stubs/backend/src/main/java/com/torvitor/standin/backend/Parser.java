/*
 * Part of the backend stand-in (see BackendStandin): a plain stand-in for the parser service that
 * packages device instructions, reads telemetry into reports, recovers parameters and reads
 * instruction results. It commands the implant in the real system; here it only builds answers
 * in the shapes that the app reads, from what the request carries: the bytes to send are the
 * request's ArgsString when that is hex, else the command type's text; a result echoes the
 * device's answer back as the report; the telemetry of a G103-family implant is packaged and read
 * into its report by Telemetry, and a G106RS implant's telemetry and monitor index by G106rs; the
 * ECG read instructions for an implant's handshake come from
 * Ecg. A request of the older BLE stack (its handshake in ExtendArgs, no DeviceCode)
 * gets each other group as that stack runs it: the handshake, then the command.
 */
package com.torvitor.standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;

final class Parser {

    private static final Set<String> OPS = Set.of("PackagingInstructions", "ParserInstructionsResult", "getTeleReport",
            "ParamRecovery", "checkCanStartCollect", "getDevInfoIns", "getDevUpdateIns", "getEcgReadIns",
            "getLfpReadIns", "getIpgUpdateIns");

    private Parser() {
    }

    static boolean handles(String op) {
        return OPS.contains(op);
    }

    static String answer(String op, JsonObject req) {
        if (op.equals("getEcgReadIns") && req.has("dev_info")) return Ecg.readIns(req);
        String cmd = str(req, "CmdType", op);
        byte[] bytes = payload(req, cmd);
        String g106r = G106r.answer(op, req);
        if (g106r != null) {
            return g106r;
        }
        JsonObject o = new JsonObject();
        if (op.equals("checkCanStartCollect")) {
            o.addProperty("success", true);
            o.add("error_msg", new JsonArray());
            return BackendStandin.GSON.toJson(o);
        }
        o.addProperty("result_code", 200);
        o.addProperty("result_msg", "ok");
        switch (op) {
            case "PackagingInstructions":
                JsonArray telemetry = Telemetry.instructions(cmd, req);
                if (telemetry == null) {
                    telemetry = G106rs.instructions(cmd, req);
                }
                JsonArray handshake = handshake(req);
                o.addProperty("instruction_body", BackendStandin.GSON.toJson(bales(telemetry != null ? telemetry
                        : handshake == null ? groups(cmd, bytes) : pairs(cmd, bytes, handshake.size()), req)));
                o.addProperty("new_parameters", str(req, "ArgsString", ""));
                break;
            case "ParserInstructionsResult":
            case "getTeleReport": {
                JsonArray reports = op.equals("getTeleReport") ? Telemetry.reports(req) : null;
                if (reports != null) {
                    o.addProperty("result_body", BackendStandin.GSON.toJson(reports));
                    break;
                }
                String result = str(req, "ResultString", str(req, "ArgsString", ""));
                JsonObject report = new JsonObject();
                report.addProperty("CmdType", cmd);
                report.addProperty("Model", str(req, "Model", ""));
                report.addProperty("ProtocolType", str(req, "ProtocolType", ""));
                report.addProperty("length", hex(result) == null ? result.length() : hex(result).length);
                report.addProperty("data", result);
                o.addProperty("result_body", BackendStandin.GSON.toJson(report));
                o.addProperty("new_parameters", str(req, "ArgsString", ""));
                o.addProperty("result_origin", result);
                break;
            }
            case "ParamRecovery":
                o.addProperty("instruction_body", BackendStandin.GSON.toJson(groups("ParamRecovery", bytes)));
                o.addProperty("reset_ins_body", BackendStandin.GSON.toJson(groups("Reset", bytes)));
                o.addProperty("ipg_model", str(req, "Model", str(req, "ProtocolType", "")));
                o.addProperty("ipg_sn", str(req, "SN", ""));
                o.addProperty("param_summry", bytes.length + " bytes");
                o.add("param", byteArray(bytes));
                break;
            case "getDevInfoIns":
                o.add("ins_body", item(1, cmd, bytes));
                break;
            case "getDevUpdateIns":
            case "getIpgUpdateIns":
                o.addProperty("notice_id", 0);
                o.addProperty("update_flag", 0);
                o.addProperty("update_version", str(req, "version", str(req, "Version", "")));
                o.addProperty("update_note", "");
                o.addProperty("file_path", "");
                o.addProperty("file_sign", "");
                o.add("ins_body", item(1, cmd, bytes));
                o.add("reset_ins_body", groups("Reset", bytes).get(0));
                o.add("start_ins_body", groups("Start", bytes).get(0));
                o.add("recovery_ins_body", new JsonArray());
                break;
            case "getEcgReadIns":
            case "getLfpReadIns": {
                o.addProperty("data_type", 0);
                o.addProperty("dev_model", str(req, "Model", ""));
                o.addProperty("dev_sn", str(req, "SN", ""));
                o.addProperty("dev_pcba_version", str(req, "version", ""));
                o.addProperty("dev_pcba_sn", "");
                o.addProperty("acquisition_time", req.has("acquisition_time") ? req.get("acquisition_time").getAsInt() : 0);
                o.addProperty("acquisition_setting", "");
                JsonObject acq = acquisition(cmd, bytes);
                if (op.equals("getLfpReadIns")) {
                    JsonArray list = new JsonArray();
                    list.add(acq);
                    o.add("acquisition_ins", list);
                } else {
                    o.add("acquisition_ins", acq);
                    o.add("additional_ins", new JsonArray());
                }
                break;
            }
            default:
                break;
        }
        return BackendStandin.GSON.toJson(o);
    }

    /** One instruction group holding one sub-instruction, in the form the BLE layer rebuilds. */
    private static JsonArray groups(String name, byte[] bytes) {
        JsonObject sub = new JsonObject();
        sub.addProperty("index", 1);
        sub.addProperty("length", bytes.length);
        sub.addProperty("recv_length", 0);
        sub.addProperty("recv_timeout", 10);
        sub.addProperty("retry_cnt", 1);
        sub.addProperty("restart_cnt", 0);
        sub.addProperty("delay", 0);
        sub.addProperty("crc_check", 0);
        sub.add("ins_content", byteArray(bytes));
        sub.addProperty("res", 0);
        JsonObject tag = new JsonObject();
        tag.addProperty("name", name);
        sub.add("tag", tag);
        JsonArray body = new JsonArray();
        body.add(sub);
        JsonObject group = new JsonObject();
        group.addProperty("ins_head", 0);
        group.addProperty("ins_length", bytes.length);
        group.addProperty("ins_sequence_cnt", 1);
        group.addProperty("ins_total_timeout", 10);
        group.addProperty("ins_crc", 0);
        group.add("ins_array", byteArray(bytes));
        group.addProperty("ins_recv_length", 0);
        group.addProperty("ins_delay", 0);
        group.add("ins_body", body);
        JsonArray groups = new JsonArray();
        groups.add(group);
        return groups;
    }

    /**
     * The ack the older stack's request carries (ExtendArgs {"Handshake": [...]}, and no
     * DeviceCode, which the BLE library's requests name), or null. That stack runs each group as
     * a handshake and a command.
     */
    private static JsonArray handshake(JsonObject req) {
        if (req.has("DeviceCode")) {
            return null;
        }
        try {
            JsonObject args = com.google.gson.JsonParser.parseString(str(req, "ExtendArgs", "")).getAsJsonObject();
            return args.has("Handshake") && args.get("Handshake").isJsonArray() ? args.getAsJsonArray("Handshake") : null;
        } catch (RuntimeException notJson) {
            return null;
        }
    }

    /**
     * One group for the older stack: the handshake byte 0x20, answered by an ack of the given
     * length, then the command with room for its CRC16, answered by answer code, op and CRC16;
     * both answers CRC-checked.
     */
    private static JsonArray pairs(String name, byte[] bytes, int ackLength) {
        JsonArray groups = groups(name, bytes);
        JsonObject group = groups.get(0).getAsJsonObject();
        JsonObject command = group.getAsJsonArray("ins_body").get(0).getAsJsonObject();
        command.addProperty("index", 2);
        command.addProperty("length", bytes.length + 2);
        command.addProperty("recv_length", 4);
        command.addProperty("crc_check", 1);
        command.add("ins_content", byteArray(java.util.Arrays.copyOf(bytes, bytes.length + 2)));
        JsonObject shake = command.deepCopy();
        shake.addProperty("index", 1);
        shake.addProperty("length", 1);
        shake.addProperty("recv_length", ackLength);
        shake.addProperty("retry_cnt", 3);
        shake.add("ins_content", byteArray(new byte[]{0x20}));
        JsonArray body = new JsonArray();
        body.add(shake);
        body.add(command);
        group.add("ins_body", body);
        group.addProperty("ins_sequence_cnt", 2);
        group.addProperty("ins_recv_length", ackLength + 4);
        group.addProperty("ins_total_timeout", 25);
        return groups;
    }

    /**
     * For the older stack's request (its handshake in ExtendArgs) through a controller of the OK300
     * protocol (ProtocolType 2), each group's handshake and command, framed as one bale in
     * ins_array as that stack's CommandService frames them itself: FE FE,
     * length, count, timeout; per instruction its sequence, length, answer length, timeout, tries
     * (10 for the handshake, whose answer entry the app reads at a fixed place), pause, CRC check,
     * the places and values of the handshake to verify (the request's ack, bytes 1-4), the bytes
     * and 00; the CRC16 last. ins_recv_length is the length of the controller's answer: 81 81,
     * length, count, 00, per instruction sequence, length, answer length, the answer and its tries'
     * codes, then the CRC16. Other requests run ins_body and keep the groups as they are.
     */
    static JsonArray bales(JsonArray groups, JsonObject req) {
        JsonArray ack = handshake(req);
        if (ack == null || !str(req, "ProtocolType", "").equals("2")) {
            return groups;
        }
        for (JsonElement g : groups) {
            JsonObject group = g.getAsJsonObject();
            java.io.ByteArrayOutputStream subs = new java.io.ByteArrayOutputStream();
            int timeouts = 0;
            int answer = 6 + 2;
            for (JsonElement i : group.getAsJsonArray("ins_body")) {
                JsonObject ins = i.getAsJsonObject();
                byte[] content = Telemetry.bytes(ins.get("ins_content"));
                boolean shake = subs.size() == 0;
                int timeout = shake ? 5 : ins.get("recv_timeout").getAsInt();
                int tries = shake ? 10 : 1;
                int recv = ins.get("recv_length").getAsInt();
                byte[] sub = new byte[17];
                sub[0] = (byte) ins.get("index").getAsInt();
                sub[1] = (byte) (17 + content.length + 1);
                sub[2] = (byte) ((17 + content.length + 1) >> 8);
                sub[3] = (byte) recv;
                sub[4] = (byte) (recv >> 8);
                sub[5] = (byte) timeout;
                sub[6] = (byte) tries;
                sub[7] = (byte) (shake ? 5 : 0);
                sub[8] = (byte) ins.get("crc_check").getAsInt();
                for (int k = 1; shake && k <= 4 && k < ack.size(); k++) {
                    sub[7 + 2 * k] = (byte) k;
                    sub[8 + 2 * k] = ack.get(k).getAsByte();
                }
                subs.write(sub, 0, sub.length);
                subs.write(content, 0, content.length);
                subs.write(0);
                timeouts += timeout;
                answer += 5 + recv + tries + 1;
            }
            byte[] bale = new byte[6 + subs.size()];
            bale[0] = (byte) 0xFE;
            bale[1] = (byte) 0xFE;
            bale[2] = (byte) (bale.length + 2);
            bale[3] = (byte) ((bale.length + 2) >> 8);
            bale[4] = (byte) group.getAsJsonArray("ins_body").size();
            bale[5] = (byte) (timeouts * 11);
            System.arraycopy(subs.toByteArray(), 0, bale, 6, subs.size());
            group.add("ins_array", byteArray(withCrc(bale)));
            group.addProperty("ins_length", bale.length + 2);
            group.addProperty("ins_recv_length", answer);
        }
        return groups;
    }

    private static JsonObject item(int index, String name, byte[] bytes) {
        JsonObject o = new JsonObject();
        o.addProperty("index", index);
        o.addProperty("name", name);
        o.addProperty("description", name);
        o.addProperty("length", bytes.length);
        o.add("content", byteArray(bytes));
        o.addProperty("recv_length", 0);
        o.addProperty("recv_timeout", 10);
        o.addProperty("retry_cnt", 1);
        o.addProperty("restart_cnt", 0);
        o.addProperty("delay", 0);
        o.addProperty("restart_index", 0);
        o.addProperty("crc_check", 0);
        o.add("other_check", new JsonArray());
        o.add("ins_content", byteArray(bytes));
        o.addProperty("res", 0);
        return o;
    }

    private static JsonObject acquisition(String name, byte[] bytes) {
        JsonObject o = item(1, name, bytes);
        o.addProperty("crc", 0);
        o.addProperty("head", 0);
        o.addProperty("sequence_cnt", 1);
        JsonArray seq = new JsonArray();
        seq.add(item(1, name, bytes));
        o.add("sequence_body", seq);
        o.add("recv_head", new JsonArray());
        return o;
    }

    private static byte[] payload(JsonObject req, String cmd) {
        byte[] b = hex(str(req, "ArgsString", ""));
        return b != null && b.length > 0 ? b : cmd.getBytes(StandardCharsets.UTF_8);
    }

    /** Hex text (spaces allowed) to bytes, or null when it is not hex. */
    private static byte[] hex(String s) {
        String h = s.replaceAll("\\s+", "");
        if (h.length() % 2 != 0 || !h.matches("[0-9a-fA-F]*")) {
            return null;
        }
        byte[] out = new byte[h.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    private static JsonArray byteArray(byte[] bytes) {
        JsonArray a = new JsonArray();
        for (byte b : bytes) {
            a.add(b);
        }
        return a;
    }

    private static String str(JsonObject o, String key, String def) {
        return o.has(key) && !o.get(key).isJsonNull() ? Store.text(o.get(key)) : def;
    }

    /** The frame with its CRC16 appended, low byte first. */
    static byte[] withCrc(byte[] body) {
        byte[] f = Arrays.copyOf(body, body.length + 2);
        int crc = crc16(f, body.length);
        f[body.length] = (byte) crc;
        f[body.length + 1] = (byte) (crc >> 8);
        return f;
    }

    /** CRC16 (init 0xFFFF, reflected polynomial 0xA001), low byte first; over a frame with its CRC it is 0. */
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
}
