/*
 * Holds fixed request strings, each a JSON envelope with ReqId, Type and Data, where Data is
 * itself JSON stored as an escaped string, so a reader must parse once more per nesting level.
 * Type 3 samples carry a one-element instruction array describing per-body settings alongside the
 * complete ins_array. Type 5 samples carry a mode change whose innermost object has the keys that
 * ModeSetting maps. Nothing is computed: ins_crc, ins_length and every ins_array entry are literal
 * text, so editing one field changes no other. The only mutable state is selelctIns.
 */
package com.torvitor.pinscomponentremoteprogram.section.data

import android.util.SparseArray

object InsDataDemo {

    /**
     * Process-wide, starts empty and is keyed by Int; as a var on a singleton, any caller can
     * read, fill or replace it, and no code here writes to it.
     */
    var selelctIns: SparseArray<String> = object : SparseArray<String>() {}

    /**
     * ins_array has 32 entries, matching ins_length 32: ten leading values, thirteen zeros, the
     * six ins_content values 1,3,1,1,1,1, then three trailing values. Like every single-body
     * sample here, ins_recv_length (16) is 14 more than recv_length (2). The string ends with a
     * newline, and it has the same ReqId 1 and CmdType as telemetry.
     */
    const val start_collect =
        "{\"ReqId\":1,\"Type\":3,\"Data\":\"[{\\\"ins_head\\\":65278,\\\"ins_length\\\":32,\\\"ins_sequence_cnt\\\":1,\\\"ins_total_timeout\\\":100,\\\"ins_body\\\":[{\\\"index\\\":1,\\\"length\\\":24,\\\"recv_length\\\":2,\\\"recv_timeout\\\":0,\\\"retry_cnt\\\":0,\\\"delay\\\":0,\\\"crc_check\\\":0,\\\"other_check1_offset\\\":0,\\\"other_check1_value\\\":0,\\\"other_check2_offset\\\":0,\\\"other_check2_value\\\":0,\\\"other_check3_offset\\\":0,\\\"other_check3_value\\\":0,\\\"other_check4_offset\\\":0,\\\"other_check4_value\\\":0,\\\"ins_content\\\":[1,3,1,1,1,1],\\\"res\\\":1,\\\"RecvLen\\\":2}],\\\"ins_crc\\\":63143,\\\"ins_array\\\":[254,254,32,0,1,100,1,24,0,2,0,0,0,0,0,0,0,0,0,0,0,0,0,1,3,1,1,1,1,1,167,246],\\\"ins_recv_length\\\":16,\\\"ins_delay\\\":5}]\",\"CmdType\":\"Telemetry\"}\n"
    /**
     * Matches start_collect except that ReqId is 2, ins_content's third value is 0 instead of 1,
     * ins_crc and the final two ins_array entries differ, and there is no CmdType key.
     */
    const val stop_collect =
        "{\"ReqId\":2,\"Type\":3,\"Data\":\"[{\\\"ins_head\\\":65278,\\\"ins_length\\\":32,\\\"ins_sequence_cnt\\\":1,\\\"ins_total_timeout\\\":100,\\\"ins_body\\\":[{\\\"index\\\":1,\\\"length\\\":24,\\\"recv_length\\\":2,\\\"recv_timeout\\\":0,\\\"retry_cnt\\\":0,\\\"delay\\\":0,\\\"crc_check\\\":0,\\\"other_check1_offset\\\":0,\\\"other_check1_value\\\":0,\\\"other_check2_offset\\\":0,\\\"other_check2_value\\\":0,\\\"other_check3_offset\\\":0,\\\"other_check3_value\\\":0,\\\"other_check4_offset\\\":0,\\\"other_check4_value\\\":0,\\\"ins_content\\\":[1,3,0,1,1,1],\\\"res\\\":1,\\\"RecvLen\\\":2}],\\\"ins_crc\\\":13978,\\\"ins_array\\\":[254,254,32,0,1,100,1,24,0,2,0,0,0,0,0,0,0,0,0,0,0,0,0,1,3,0,1,1,1,1,154,54],\\\"ins_recv_length\\\":16,\\\"ins_delay\\\":5}]\"}\n"
    /**
     * The same layout with an 18-value ins_content: 23 leading entries, 18 content entries and 3
     * trailing ones give the 44 stated in ins_length.
     */
    const val setting_eeg_parameter =
        "{\"ReqId\":3,\"Type\":3,\"Data\":\"[{\\\"ins_head\\\":65278,\\\"ins_length\\\":44,\\\"ins_sequence_cnt\\\":1,\\\"ins_total_timeout\\\":100,\\\"ins_body\\\":[{\\\"index\\\":1,\\\"length\\\":36,\\\"recv_length\\\":2,\\\"recv_timeout\\\":0,\\\"retry_cnt\\\":0,\\\"delay\\\":0,\\\"crc_check\\\":0,\\\"other_check1_offset\\\":0,\\\"other_check1_value\\\":0,\\\"other_check2_offset\\\":0,\\\"other_check2_value\\\":0,\\\"other_check3_offset\\\":0,\\\"other_check3_value\\\":0,\\\"other_check4_offset\\\":0,\\\"other_check4_value\\\":0,\\\"ins_content\\\":[2,0,1,1,1,2,15,10,148,2,2,0,0,0,0,0,0,0],\\\"res\\\":1,\\\"RecvLen\\\":2}],\\\"ins_crc\\\":25919,\\\"ins_array\\\":[254,254,44,0,1,100,1,36,0,2,0,0,0,0,0,0,0,0,0,0,0,0,0,2,0,1,1,1,2,15,10,148,2,2,0,0,0,0,0,0,0,1,63,101],\\\"ins_recv_length\\\":16,\\\"ins_delay\\\":5}]\"}\n"
    /**
     * Four ins_content values give ins_length 30, counted as 23 leading entries plus 4 content
     * entries plus 3 trailing ones.
     */
    const val setting_acceleration_parameter =
        "{\"ReqId\":4,\"Type\":3,\"Data\":\"[{\\\"ins_head\\\":65278,\\\"ins_length\\\":30,\\\"ins_sequence_cnt\\\":1,\\\"ins_total_timeout\\\":100,\\\"ins_body\\\":[{\\\"index\\\":1,\\\"length\\\":22,\\\"recv_length\\\":2,\\\"recv_timeout\\\":0,\\\"retry_cnt\\\":0,\\\"delay\\\":0,\\\"crc_check\\\":0,\\\"other_check1_offset\\\":0,\\\"other_check1_value\\\":0,\\\"other_check2_offset\\\":0,\\\"other_check2_value\\\":0,\\\"other_check3_offset\\\":0,\\\"other_check3_value\\\":0,\\\"other_check4_offset\\\":0,\\\"other_check4_value\\\":0,\\\"ins_content\\\":[2,2,2,1],\\\"res\\\":1,\\\"RecvLen\\\":2}],\\\"ins_crc\\\":9648,\\\"ins_array\\\":[254,254,30,0,1,100,1,22,0,2,0,0,0,0,0,0,0,0,0,0,0,0,0,2,2,2,1,1,176,37],\\\"ins_recv_length\\\":16,\\\"ins_delay\\\":5}]\"}\n"
    /**
     * recv_length is 4 here rather than 2, and ins_recv_length rises by the same amount, from 16
     * to 18.
     */
    const val read_acceleration_parameter =
        "{\"ReqId\":5,\"Type\":3,\"Data\":\"[{\\\"ins_head\\\":65278,\\\"ins_length\\\":28,\\\"ins_sequence_cnt\\\":1,\\\"ins_total_timeout\\\":100,\\\"ins_body\\\":[{\\\"index\\\":1,\\\"length\\\":20,\\\"recv_length\\\":4,\\\"recv_timeout\\\":0,\\\"retry_cnt\\\":0,\\\"delay\\\":0,\\\"crc_check\\\":0,\\\"other_check1_offset\\\":0,\\\"other_check1_value\\\":0,\\\"other_check2_offset\\\":0,\\\"other_check2_value\\\":0,\\\"other_check3_offset\\\":0,\\\"other_check3_value\\\":0,\\\"other_check4_offset\\\":0,\\\"other_check4_value\\\":0,\\\"ins_content\\\":[2,130],\\\"res\\\":1,\\\"RecvLen\\\":4}],\\\"ins_crc\\\":322,\\\"ins_array\\\":[254,254,28,0,1,100,1,20,0,4,0,0,0,0,0,0,0,0,0,0,0,0,0,2,130,1,66,1],\\\"ins_recv_length\\\":18,\\\"ins_delay\\\":5}]\"}\n"
    /**
     * Four string-decoding steps reach the instruction array: the outer Data, the inner Data, the
     * StopGatherCmd value, and then the array inside it. That array equals stop_collect's Data,
     * with the same ins_content and ins_crc 13978. The innermost object sets Mode 1,
     * MaxMQTTMessageSize 32 and MaxSendTimeWindow 2, and the inner envelope uses ReqId 0.
     */
    const val collect_data_mode =
        "{\"ReqId\":6,\"Type\":5,\"Data\":\"{\\\"ReqId\\\":0,\\\"Type\\\":5,\\\"Data\\\":\\\"{\\\\\\\"Mode\\\\\\\":1,\\\\\\\"StopGatherCmd\\\\\\\":\\\\\\\"[{\\\\\\\\\\\\\\\"ins_head\\\\\\\\\\\\\\\":65278,\\\\\\\\\\\\\\\"ins_length\\\\\\\\\\\\\\\":32,\\\\\\\\\\\\\\\"ins_sequence_cnt\\\\\\\\\\\\\\\":1,\\\\\\\\\\\\\\\"ins_total_timeout\\\\\\\\\\\\\\\":100,\\\\\\\\\\\\\\\"ins_body\\\\\\\\\\\\\\\":[{\\\\\\\\\\\\\\\"index\\\\\\\\\\\\\\\":1,\\\\\\\\\\\\\\\"length\\\\\\\\\\\\\\\":24,\\\\\\\\\\\\\\\"recv_length\\\\\\\\\\\\\\\":2,\\\\\\\\\\\\\\\"recv_timeout\\\\\\\\\\\\\\\":0,\\\\\\\\\\\\\\\"retry_cnt\\\\\\\\\\\\\\\":0,\\\\\\\\\\\\\\\"delay\\\\\\\\\\\\\\\":0,\\\\\\\\\\\\\\\"crc_check\\\\\\\\\\\\\\\":0,\\\\\\\\\\\\\\\"other_check1_offset\\\\\\\\\\\\\\\":0,\\\\\\\\\\\\\\\"other_check1_value\\\\\\\\\\\\\\\":0,\\\\\\\\\\\\\\\"other_check2_offset\\\\\\\\\\\\\\\":0,\\\\\\\\\\\\\\\"other_check2_value\\\\\\\\\\\\\\\":0,\\\\\\\\\\\\\\\"other_check3_offset\\\\\\\\\\\\\\\":0,\\\\\\\\\\\\\\\"other_check3_value\\\\\\\\\\\\\\\":0,\\\\\\\\\\\\\\\"other_check4_offset\\\\\\\\\\\\\\\":0,\\\\\\\\\\\\\\\"other_check4_value\\\\\\\\\\\\\\\":0,\\\\\\\\\\\\\\\"ins_content\\\\\\\\\\\\\\\":[1,3,0,1,1,1],\\\\\\\\\\\\\\\"res\\\\\\\\\\\\\\\":1,\\\\\\\\\\\\\\\"RecvLen\\\\\\\\\\\\\\\":2}],\\\\\\\\\\\\\\\"ins_crc\\\\\\\\\\\\\\\":13978,\\\\\\\\\\\\\\\"ins_array\\\\\\\\\\\\\\\":[254,254,32,0,1,100,1,24,0,2,0,0,0,0,0,0,0,0,0,0,0,0,0,1,3,0,1,1,1,1,154,54],\\\\\\\\\\\\\\\"ins_recv_length\\\\\\\\\\\\\\\":16,\\\\\\\\\\\\\\\"ins_delay\\\\\\\\\\\\\\\":5}]\\\\\\\",\\\\\\\"MaxMQTTMessageSize\\\\\\\":32,\\\\\\\"MaxSendTimeWindow\\\\\\\":2}\\\"}\"}\n"
    /**
     * Same two-envelope nesting as collect_data_mode but with Mode 2, StopGatherCmd null and both
     * limits 0, so no instruction array needs decoding.
     */
    const val change_parameter_mode =
        "{\"ReqId\":7,\"Type\":5,\"Data\":\"{\\\"ReqId\\\":0,\\\"Type\\\":5,\\\"Data\\\":\\\"{\\\\\\\"Mode\\\\\\\":2,\\\\\\\"StopGatherCmd\\\\\\\":null,\\\\\\\"MaxMQTTMessageSize\\\\\\\":0,\\\\\\\"MaxSendTimeWindow\\\\\\\":0}\\\"}\"}\n"
    /**
     * Two bodies, so ins_sequence_cnt is 2; ins_array's 49 entries match ins_length and hold 6
     * leading values, then an 18-entry and a 22-entry block ending in each body's ins_content,
     * then 3 trailing values. Unlike the other samples, the bodies set crc_check, retries and
     * timeouts, use res 0 and omit RecvLen, and the string has no trailing newline.
     */
    const val telemetry =
        "{\"ReqId\":1,\"Type\":3,\"Data\":\"[{\\\"ins_head\\\":65278,\\\"ins_length\\\":49,\\\"ins_sequence_cnt\\\":2,\\\"ins_total_timeout\\\":100,\\\"ins_body\\\":[{\\\"index\\\":1,\\\"length\\\":19,\\\"recv_length\\\":35,\\\"recv_timeout\\\":3,\\\"retry_cnt\\\":10,\\\"delay\\\":10,\\\"crc_check\\\":1,\\\"other_check1_offset\\\":0,\\\"other_check1_value\\\":0,\\\"other_check2_offset\\\":0,\\\"other_check2_value\\\":0,\\\"other_check3_offset\\\":0,\\\"other_check3_value\\\":0,\\\"other_check4_offset\\\":0,\\\"other_check4_value\\\":0,\\\"ins_content\\\":[32],\\\"res\\\":0},{\\\"index\\\":2,\\\"length\\\":22,\\\"recv_length\\\":158,\\\"recv_timeout\\\":10,\\\"retry_cnt\\\":1,\\\"delay\\\":10,\\\"crc_check\\\":1,\\\"other_check1_offset\\\":0,\\\"other_check1_value\\\":0,\\\"other_check2_offset\\\":0,\\\"other_check2_value\\\":0,\\\"other_check3_offset\\\":0,\\\"other_check3_value\\\":0,\\\"other_check4_offset\\\":0,\\\"other_check4_value\\\":0,\\\"ins_content\\\":[36,2,155,113],\\\"res\\\":0}],\\\"ins_crc\\\":34756,\\\"ins_array\\\":[254,254,49,0,2,100,1,19,0,35,0,3,10,10,1,0,0,0,0,0,0,0,0,32,0,2,22,0,158,0,10,1,10,1,0,0,0,0,0,0,0,0,36,2,155,113,0,196,135],\\\"ins_recv_length\\\":224,\\\"ins_delay\\\":5}]\",\"CmdType\":\"Telemetry\"}"
}
