/*
 * Part of the backend stand-in (see BackendStandin): the parser service's ECG read instructions
 * (getEcgReadIns), a plain stand-in. From the implant's handshake that the app sends (dev_info) it
 * names the implant (model, serial) and packages two instruction groups in the older BLE stack's
 * form: the ECG status check (C1) and the collection start (C2 with the collection's seconds, 16
 * bit LE), each with its CRC16 and the length of the answer it waits for, CRC-checked and not
 * retried. The implant stand-in (stubs.device.EcgImplant) answers them and streams the collection.
 */
package com.torvitor.standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class Ecg {

    /** The length of a collection, in minutes. */
    static final int MINUTES = 1;

    private Ecg() {
    }

    static String readIns(JsonObject req) {
        JsonArray ack = JsonParser.parseString(req.get("dev_info").getAsString()).getAsJsonArray();
        int model = ack.get(1).getAsInt() & 0xFF;
        int serial = (ack.get(2).getAsInt() & 0xFF) | (ack.get(3).getAsInt() & 0xFF) << 8 | (ack.get(4).getAsInt() & 0xFF) << 16;
        int seconds = MINUTES * 60;
        JsonObject o = new JsonObject();
        o.addProperty("result_code", 200);
        o.addProperty("result_msg", "ok");
        o.addProperty("data_type", 1);
        o.addProperty("dev_model", String.valueOf(model));
        o.addProperty("dev_sn", String.valueOf(serial));
        o.addProperty("dev_pcba_version", "");
        o.addProperty("dev_pcba_sn", "");
        o.addProperty("acquisition_time", MINUTES);
        o.addProperty("acquisition_setting", "");
        JsonArray additional = new JsonArray();
        additional.add(group("ECG status", new byte[]{(byte) 0xC1}, 6));
        o.add("additional_ins", additional);
        o.add("acquisition_ins", group("ECG collection", new byte[]{(byte) 0xC2, (byte) seconds, (byte) (seconds >> 8)}, 4));
        return BackendStandin.GSON.toJson(o);
    }

    /** One group holding one instruction: the command with its CRC16 and the answer length. */
    private static JsonObject group(String name, byte[] command, int answerLength) {
        byte[] content = Parser.withCrc(command);
        JsonObject step = new JsonObject();
        step.addProperty("index", 1);
        step.addProperty("length", content.length);
        step.add("ins_content", bytes(content));
        step.addProperty("recv_length", answerLength);
        step.addProperty("recv_timeout", 1);
        step.addProperty("retry_cnt", 0);
        step.addProperty("crc_check", 1);
        step.addProperty("delay", 0);
        step.addProperty("dest_dev", 0);
        JsonArray steps = new JsonArray();
        steps.add(step);
        JsonObject g = new JsonObject();
        g.addProperty("description", name);
        g.addProperty("name", name);
        g.addProperty("index", 1);
        g.add("content", bytes(content));
        g.addProperty("crc", 0);
        g.addProperty("head", 0);
        g.add("sequence_body", steps);
        g.addProperty("sequence_cnt", 1);
        g.addProperty("length", content.length);
        g.addProperty("recv_length", answerLength);
        g.addProperty("recv_timeout", 1);
        g.addProperty("retry_cnt", 0);
        g.addProperty("restart_cnt", 0);
        g.addProperty("restart_index", -1);
        g.addProperty("delay", 0);
        g.addProperty("crc_check", 1);
        g.add("other_check", new JsonArray());
        g.add("recv_head", new JsonArray());
        return g;
    }

    private static JsonArray bytes(byte[] b) {
        JsonArray a = new JsonArray();
        for (byte x : b) {
            a.add(x);
        }
        return a;
    }
}
