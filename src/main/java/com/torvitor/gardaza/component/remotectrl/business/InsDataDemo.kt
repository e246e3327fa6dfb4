/*
 * Keeps sample messages as raw JSON text, each shaped like a CollectEegMqtt envelope whose Data
 * field is itself a JSON string, plus one empty shared SparseArray. Type 3 samples carry an
 * instruction list in Data. Type 5 samples wrap a second envelope whose own Data is a
 * ModeSetting-shaped object, so reading them takes one decode per nesting level. Each extra level
 * adds another round of backslash escaping before inner quotes, so a hand edit must keep every
 * level's escaping intact or the inner decode fails.
 */
package com.torvitor.gardaza.component.remotectrl.business

import android.util.SparseArray

object InsDataDemo {

    /**
     * Starts empty and nothing here fills it; as a var on a singleton, any caller can read, add to
     * or replace it for the whole process.
     */
    var selelctIns: SparseArray<String> = object : SparseArray<String>() {
    }

    /**
     * ReqId 1, Type 3 (MqttCollectType.controller_ins) with CmdType Telemetry; ins_sequence_cnt is
     * 1 and ins_body holds one entry, the same count rule the telemetry sample keeps with 2. Like
     * most samples it ends in a newline, which a JSON parser skips as trailing whitespace.
     */
    const val start_collect =
        "{\"ReqId\":1,\"Type\":3,\"Data\":\"[{\\\"ins_head\\\":65278,\\\"ins_length\\\":32,\\\"ins_sequence_cnt\\\":1,\\\"ins_total_timeout\\\":100,\\\"ins_body\\\":[{\\\"index\\\":1,\\\"length\\\":24,\\\"recv_length\\\":2,\\\"recv_timeout\\\":0,\\\"retry_cnt\\\":0,\\\"delay\\\":0,\\\"crc_check\\\":0,\\\"other_check1_offset\\\":0,\\\"other_check1_value\\\":0,\\\"other_check2_offset\\\":0,\\\"other_check2_value\\\":0,\\\"other_check3_offset\\\":0,\\\"other_check3_value\\\":0,\\\"other_check4_offset\\\":0,\\\"other_check4_value\\\":0,\\\"ins_content\\\":[1,3,1,1,1,1],\\\"res\\\":1,\\\"RecvLen\\\":2}],\\\"ins_crc\\\":63143,\\\"ins_array\\\":[254,254,32,0,1,100,1,24,0,2,0,0,0,0,0,0,0,0,0,0,0,0,0,1,3,1,1,1,1,1,167,246],\\\"ins_recv_length\\\":16,\\\"ins_delay\\\":5}]\",\"CmdType\":\"Telemetry\"}\n"

    /**
     * Same instruction layout as start_collect except one ins_content value, ins_crc and the last
     * two ins_array values, and it has no CmdType field. Its Data text also appears, escaped one
     * level deeper, as StopGatherCmd inside collect_data_mode, so a change here must be repeated
     * there.
     */
    const val stop_collect =
        "{\"ReqId\":2,\"Type\":3,\"Data\":\"[{\\\"ins_head\\\":65278,\\\"ins_length\\\":32,\\\"ins_sequence_cnt\\\":1,\\\"ins_total_timeout\\\":100,\\\"ins_body\\\":[{\\\"index\\\":1,\\\"length\\\":24,\\\"recv_length\\\":2,\\\"recv_timeout\\\":0,\\\"retry_cnt\\\":0,\\\"delay\\\":0,\\\"crc_check\\\":0,\\\"other_check1_offset\\\":0,\\\"other_check1_value\\\":0,\\\"other_check2_offset\\\":0,\\\"other_check2_value\\\":0,\\\"other_check3_offset\\\":0,\\\"other_check3_value\\\":0,\\\"other_check4_offset\\\":0,\\\"other_check4_value\\\":0,\\\"ins_content\\\":[1,3,0,1,1,1],\\\"res\\\":1,\\\"RecvLen\\\":2}],\\\"ins_crc\\\":13978,\\\"ins_array\\\":[254,254,32,0,1,100,1,24,0,2,0,0,0,0,0,0,0,0,0,0,0,0,0,1,3,0,1,1,1,1,154,54],\\\"ins_recv_length\\\":16,\\\"ins_delay\\\":5}]\"}\n"

    /**
     * Longer instruction: ins_length 44 and body length 36 against 32 and 24 in start_collect,
     * each 12 more, matching the 18-value ins_content versus 6; editing ins_content without these
     * lengths breaks that pattern.
     */
    const val setting_eeg_parameter =
        "{\"ReqId\":3,\"Type\":3,\"Data\":\"[{\\\"ins_head\\\":65278,\\\"ins_length\\\":44,\\\"ins_sequence_cnt\\\":1,\\\"ins_total_timeout\\\":100,\\\"ins_body\\\":[{\\\"index\\\":1,\\\"length\\\":36,\\\"recv_length\\\":2,\\\"recv_timeout\\\":0,\\\"retry_cnt\\\":0,\\\"delay\\\":0,\\\"crc_check\\\":0,\\\"other_check1_offset\\\":0,\\\"other_check1_value\\\":0,\\\"other_check2_offset\\\":0,\\\"other_check2_value\\\":0,\\\"other_check3_offset\\\":0,\\\"other_check3_value\\\":0,\\\"other_check4_offset\\\":0,\\\"other_check4_value\\\":0,\\\"ins_content\\\":[2,0,1,1,1,2,15,10,148,2,2,0,0,0,0,0,0,0],\\\"res\\\":1,\\\"RecvLen\\\":2}],\\\"ins_crc\\\":25919,\\\"ins_array\\\":[254,254,44,0,1,100,1,36,0,2,0,0,0,0,0,0,0,0,0,0,0,0,0,2,0,1,1,1,2,15,10,148,2,2,0,0,0,0,0,0,0,1,63,101],\\\"ins_recv_length\\\":16,\\\"ins_delay\\\":5}]\"}\n"

    /**
     * Its 4-value ins_content sits under ins_length 30 and body length 22, two less than
     * start_collect's for two fewer values.
     */
    const val setting_acceleration_parameter =
        "{\"ReqId\":4,\"Type\":3,\"Data\":\"[{\\\"ins_head\\\":65278,\\\"ins_length\\\":30,\\\"ins_sequence_cnt\\\":1,\\\"ins_total_timeout\\\":100,\\\"ins_body\\\":[{\\\"index\\\":1,\\\"length\\\":22,\\\"recv_length\\\":2,\\\"recv_timeout\\\":0,\\\"retry_cnt\\\":0,\\\"delay\\\":0,\\\"crc_check\\\":0,\\\"other_check1_offset\\\":0,\\\"other_check1_value\\\":0,\\\"other_check2_offset\\\":0,\\\"other_check2_value\\\":0,\\\"other_check3_offset\\\":0,\\\"other_check3_value\\\":0,\\\"other_check4_offset\\\":0,\\\"other_check4_value\\\":0,\\\"ins_content\\\":[2,2,2,1],\\\"res\\\":1,\\\"RecvLen\\\":2}],\\\"ins_crc\\\":9648,\\\"ins_array\\\":[254,254,30,0,1,100,1,22,0,2,0,0,0,0,0,0,0,0,0,0,0,0,0,2,2,2,1,1,176,37],\\\"ins_recv_length\\\":16,\\\"ins_delay\\\":5}]\"}\n"

    /**
     * Only sample with recv_length and RecvLen 4 instead of 2, and its ins_recv_length is 18
     * rather than 16, two more; its 2-value ins_content sits under lengths 28 and 20.
     */
    const val read_acceleration_parameter =
        "{\"ReqId\":5,\"Type\":3,\"Data\":\"[{\\\"ins_head\\\":65278,\\\"ins_length\\\":28,\\\"ins_sequence_cnt\\\":1,\\\"ins_total_timeout\\\":100,\\\"ins_body\\\":[{\\\"index\\\":1,\\\"length\\\":20,\\\"recv_length\\\":4,\\\"recv_timeout\\\":0,\\\"retry_cnt\\\":0,\\\"delay\\\":0,\\\"crc_check\\\":0,\\\"other_check1_offset\\\":0,\\\"other_check1_value\\\":0,\\\"other_check2_offset\\\":0,\\\"other_check2_value\\\":0,\\\"other_check3_offset\\\":0,\\\"other_check3_value\\\":0,\\\"other_check4_offset\\\":0,\\\"other_check4_value\\\":0,\\\"ins_content\\\":[2,130],\\\"res\\\":1,\\\"RecvLen\\\":4}],\\\"ins_crc\\\":322,\\\"ins_array\\\":[254,254,28,0,1,100,1,20,0,4,0,0,0,0,0,0,0,0,0,0,0,0,0,2,130,1,66,1],\\\"ins_recv_length\\\":18,\\\"ins_delay\\\":5}]\"}\n"

    /**
     * Type 5 (MqttCollectType.change_mode) wrapping a second Type 5 envelope with ReqId 0; that
     * inner Data is a ModeSetting-shaped object with Mode 1, MaxMQTTMessageSize 32,
     * MaxSendTimeWindow 2 and StopGatherCmd set to the stop_collect instruction list. It carries
     * no TeleId, which ModeSetting declares.
     */
    const val collect_data_mode =
        "{\"ReqId\":6,\"Type\":5,\"Data\":\"{\\\"ReqId\\\":0,\\\"Type\\\":5,\\\"Data\\\":\\\"{\\\\\\\"Mode\\\\\\\":1,\\\\\\\"StopGatherCmd\\\\\\\":\\\\\\\"[{\\\\\\\\\\\\\\\"ins_head\\\\\\\\\\\\\\\":65278,\\\\\\\\\\\\\\\"ins_length\\\\\\\\\\\\\\\":32,\\\\\\\\\\\\\\\"ins_sequence_cnt\\\\\\\\\\\\\\\":1,\\\\\\\\\\\\\\\"ins_total_timeout\\\\\\\\\\\\\\\":100,\\\\\\\\\\\\\\\"ins_body\\\\\\\\\\\\\\\":[{\\\\\\\\\\\\\\\"index\\\\\\\\\\\\\\\":1,\\\\\\\\\\\\\\\"length\\\\\\\\\\\\\\\":24,\\\\\\\\\\\\\\\"recv_length\\\\\\\\\\\\\\\":2,\\\\\\\\\\\\\\\"recv_timeout\\\\\\\\\\\\\\\":0,\\\\\\\\\\\\\\\"retry_cnt\\\\\\\\\\\\\\\":0,\\\\\\\\\\\\\\\"delay\\\\\\\\\\\\\\\":0,\\\\\\\\\\\\\\\"crc_check\\\\\\\\\\\\\\\":0,\\\\\\\\\\\\\\\"other_check1_offset\\\\\\\\\\\\\\\":0,\\\\\\\\\\\\\\\"other_check1_value\\\\\\\\\\\\\\\":0,\\\\\\\\\\\\\\\"other_check2_offset\\\\\\\\\\\\\\\":0,\\\\\\\\\\\\\\\"other_check2_value\\\\\\\\\\\\\\\":0,\\\\\\\\\\\\\\\"other_check3_offset\\\\\\\\\\\\\\\":0,\\\\\\\\\\\\\\\"other_check3_value\\\\\\\\\\\\\\\":0,\\\\\\\\\\\\\\\"other_check4_offset\\\\\\\\\\\\\\\":0,\\\\\\\\\\\\\\\"other_check4_value\\\\\\\\\\\\\\\":0,\\\\\\\\\\\\\\\"ins_content\\\\\\\\\\\\\\\":[1,3,0,1,1,1],\\\\\\\\\\\\\\\"res\\\\\\\\\\\\\\\":1,\\\\\\\\\\\\\\\"RecvLen\\\\\\\\\\\\\\\":2}],\\\\\\\\\\\\\\\"ins_crc\\\\\\\\\\\\\\\":13978,\\\\\\\\\\\\\\\"ins_array\\\\\\\\\\\\\\\":[254,254,32,0,1,100,1,24,0,2,0,0,0,0,0,0,0,0,0,0,0,0,0,1,3,0,1,1,1,1,154,54],\\\\\\\\\\\\\\\"ins_recv_length\\\\\\\\\\\\\\\":16,\\\\\\\\\\\\\\\"ins_delay\\\\\\\\\\\\\\\":5}]\\\\\\\",\\\\\\\"MaxMQTTMessageSize\\\\\\\":32,\\\\\\\"MaxSendTimeWindow\\\\\\\":2}\\\"}\"}\n"

    /**
     * Mode 2 counterpart of collect_data_mode: same double envelope, but StopGatherCmd is JSON
     * null, which ModeSetting's nullable stopGatherCmd accepts, and both limits are 0.
     */
    const val change_parameter_mode =
        "{\"ReqId\":7,\"Type\":5,\"Data\":\"{\\\"ReqId\\\":0,\\\"Type\\\":5,\\\"Data\\\":\\\"{\\\\\\\"Mode\\\\\\\":2,\\\\\\\"StopGatherCmd\\\\\\\":null,\\\\\\\"MaxMQTTMessageSize\\\\\\\":0,\\\\\\\"MaxSendTimeWindow\\\\\\\":0}\\\"}\"}\n"

    /**
     * Two-step instruction: ins_sequence_cnt 2 with two ins_body entries, each with crc_check 1,
     * nonzero recv_timeout and retry_cnt, res 0 and no RecvLen. It reuses ReqId 1 from
     * start_collect and, unlike the others, ends without a newline.
     */
    const val telemetry =
        "{\"ReqId\":1,\"Type\":3,\"Data\":\"[{\\\"ins_head\\\":65278,\\\"ins_length\\\":49,\\\"ins_sequence_cnt\\\":2,\\\"ins_total_timeout\\\":100,\\\"ins_body\\\":[{\\\"index\\\":1,\\\"length\\\":19,\\\"recv_length\\\":35,\\\"recv_timeout\\\":3,\\\"retry_cnt\\\":10,\\\"delay\\\":10,\\\"crc_check\\\":1,\\\"other_check1_offset\\\":0,\\\"other_check1_value\\\":0,\\\"other_check2_offset\\\":0,\\\"other_check2_value\\\":0,\\\"other_check3_offset\\\":0,\\\"other_check3_value\\\":0,\\\"other_check4_offset\\\":0,\\\"other_check4_value\\\":0,\\\"ins_content\\\":[32],\\\"res\\\":0},{\\\"index\\\":2,\\\"length\\\":22,\\\"recv_length\\\":158,\\\"recv_timeout\\\":10,\\\"retry_cnt\\\":1,\\\"delay\\\":10,\\\"crc_check\\\":1,\\\"other_check1_offset\\\":0,\\\"other_check1_value\\\":0,\\\"other_check2_offset\\\":0,\\\"other_check2_value\\\":0,\\\"other_check3_offset\\\":0,\\\"other_check3_value\\\":0,\\\"other_check4_offset\\\":0,\\\"other_check4_value\\\":0,\\\"ins_content\\\":[36,2,155,113],\\\"res\\\":0}],\\\"ins_crc\\\":34756,\\\"ins_array\\\":[254,254,49,0,2,100,1,19,0,35,0,3,10,10,1,0,0,0,0,0,0,0,0,32,0,2,22,0,158,0,10,1,10,1,0,0,0,0,0,0,0,0,36,2,155,113,0,196,135],\\\"ins_recv_length\\\":224,\\\"ins_delay\\\":5}]\",\"CmdType\":\"Telemetry\"}"


}
