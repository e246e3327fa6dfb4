/*
 * Part of the backend stand-in's parser service (see Parser): the monitor-data groups of a G106RS
 * implant (model code 29) as the BLE library asks for them (its requests name a DeviceCode) and
 * the device stand-in plays the implant on its own Bluetooth (stubs/device PinsDeviceModel). The
 * telemetry is one command (64), answered with the implant's 155-byte telemetry; the monitor index
 * read has one command (65 with the record type) for each record type the implant keeps,
 * answered with that type's record count and length; the end of the session (TelePeroidCtrl) is
 * one command (68). Each command carries its CRC16 and is answered with code, data and CRC16.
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
}
