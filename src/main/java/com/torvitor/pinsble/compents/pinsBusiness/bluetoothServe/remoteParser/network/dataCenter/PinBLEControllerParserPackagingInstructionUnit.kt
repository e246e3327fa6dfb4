/*
 * Turns a JSON array string into a charge-log collection command. Each array element becomes one
 * PinsBLEComunicationInfo instruction, and the entries of its ins_body become that instruction's
 * PinsBLEComunication200Info sub-orders. Optional header and check fields default to 0. A missing
 * ins_body, or a body entry without a required key, makes the whole call return null. Timeouts are
 * multiplied by 200 and the instruction delay by 100 before storing, and the resulting list is
 * wrapped together with the caller's type and mode.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.dataCenter

import com.alibaba.fastjson.JSONObject
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLECommandInfoForParserServe
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEComunication200Info
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEComunicationInfo
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType

internal fun PinsBLEParserPackagingInstructionsUnit.Companion.commandInfoForChargeLogCollection(
    parameterString: String,
    mode: Int,
    type: PinsBLECommandOperatorType
): PinsBLECommandInfoForParserServe?  {

    val jsonData = JSONObject.parseArray(parameterString)

    val list = mutableListOf<PinsBLEComunicationInfo>()

    for (i in 0 until jsonData.size) {
        // Each element is cast straight to a map, so a non-object element in the array makes the
        // cast throw instead of being skipped.
        val item: Map<String, Any?> = jsonData[i] as Map<String, Any?>

        // An absent key gives 0, but a present value of any non-Int type makes the cast throw
        // rather than fall back to the default.
        val ins_head = if (item["ins_head"] != null) item["ins_head"] as Int else 0
        val ins_length = if (item["ins_length"] != null) item["ins_length"] as Int else 0
        val ins_sequence_cnt = if (item["ins_sequence_cnt"] != null) item["ins_sequence_cnt"] as Int else 0
        val ins_total_timeout = if (item["ins_total_timeout"] != null) item["ins_total_timeout"] as Int else 0
        val ins_crc = if (item["ins_crc"] != null) item["ins_crc"] as Int else 0
        val ins_array = if (item["ins_array"] != null) item["ins_array"] as List<Byte> else emptyList()
        val ins_recv_length = if (item["ins_recv_length"] != null) item["ins_recv_length"] as Int else 0
        val ins_delay = if (item["ins_delay"] != null) item["ins_delay"] as Int else 0

        // retry count of the whole instruction, taken from the first body entry
        var ins_retry_cnt = 1
        // order_info can only stay null when ins_body is absent, and that branch returns null, so
        // the non-null assertion when building the instruction holds.
        var order_info : List<PinsBLEComunication200Info> ?
             = null
        if (item["ins_body"] != null) {

            val ins_body = item["ins_body"] as List<Map<String, Any?>>
            order_info = mutableListOf<PinsBLEComunication200Info>()
            var index = 0
            // forEach is inline, so each return null inside it leaves the whole function,
            // discarding every instruction already collected, not just this entry.
            ins_body.forEach {
                if (it["index"] == null) {
                    // The seven keys checked from here on (index, length, recv_length,
                    // recv_timeout, retry_cnt, delay, crc_check) are required; only the check
                    // pairs, content and res may be missing.
                    return null
                }
                val indexNumber = it["index"] as Int?
                if (it["length"] == null) {
                    return null
                }
                val item_length = it["length"] as Int?
                if (it["recv_length"] == null) {
                    return null
                }
                val item_recv_length = it["recv_length"] as Int?
                if (it["recv_timeout"] == null) {
                    return null
                }
                val item_recv_timeout_temp = it["recv_timeout"] as Int?

                if (it["retry_cnt"] == null) {
                    return null
                }
                val item_retry_cnt_temp = it["retry_cnt"] as Int?

                if (it["delay"] == null) {
                    return null
                }
                val item_temp_delay = it["delay"] as Int?
                if (it["crc_check"] == null) {
                    return null
                }
                val item_crc_check_temp = it["crc_check"] as Int?

                var other_check1_offset = if (it["other_check1_offset"] != null) it["other_check1_offset"] as Int else 0
                var other_check1_value = if (it["other_check1_value"] != null) it["other_check1_value"] as Int else 0
                var other_check2_offset = if (it["other_check2_offset"] != null) it["other_check2_offset"] as Int else 0
                var other_check2_value = if (it["other_check2_value"] != null) it["other_check2_value"] as Int else 0
                var other_check3_offset = if (it["other_check3_offset"] != null) it["other_check3_offset"] as Int else 0
                var other_check3_value = if (it["other_check3_value"] != null) it["other_check3_value"] as Int else 0
                var other_check4_offset = if (it["other_check4_offset"] != null) it["other_check4_offset"] as Int else 0
                var other_check4_value = if (it["other_check4_value"] != null) it["other_check4_value"] as Int else 0

                val other_check = if (it["other_check"] != null) it["other_check"] as List<*> else null
                if (other_check != null) {

                    // Inside this lambda, index is the position within other_check and shadows the
                    // body-entry counter. Positions 0 to 2 fill slots 1 to 3, and every later
                    // position writes slot 4, so the last one wins. Non-map items are skipped and
                    // non-Int values become 0. Example: [{offset:5,value:9},{value:2}] gives
                    // check1 = (5,9), and check2 takes value 2 while keeping its flat or default
                    // offset.
                    other_check.forEachIndexed { index, tempItem ->
                        if (tempItem is Map<*,*>) {
                            tempItem.forEach {

                                if (it.key == "offset") {
                                    when(index) {
                                        0 -> {
                                            other_check1_offset = it.value as? Int ?: 0
                                        }
                                        1 -> {
                                            other_check2_offset = it.value as? Int ?: 0
                                        }
                                        2 -> {
                                            other_check3_offset = it.value as? Int ?: 0
                                        }
                                        else -> {
                                            other_check4_offset = it.value as? Int ?: 0
                                        }
                                    }
                                } else if (it.key == "value") {
                                    when(index) {
                                        0 -> {
                                            other_check1_value = it.value as? Int ?: 0
                                        }
                                        1 -> {
                                            other_check2_value = it.value as? Int ?: 0
                                        }
                                        2 -> {
                                            other_check3_value = it.value as? Int ?: 0
                                        }
                                        else -> {
                                            other_check4_value = it.value as? Int ?: 0
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                val item_content = if (it["content"] != null) it["content"] as List<Byte> else emptyList()
                val item_res = if (it["res"] != null) it["res"] as Int else 0
                // The fill flag alternates by body position: entry 0 gives 0, entry 1 gives 1,
                // entry 2 gives 0, and so on.
                val item_is_fill_stuff_byte = index % 2
                // Only the first entry's retry_cnt becomes the instruction's retry count. With an
                // empty ins_body it stays 1 and order_info is an empty list.
                if (index == 0) {
                    ins_retry_cnt = item_retry_cnt_temp!!
                }
                // recv_timeout is scaled by 200 (a recv_timeout of 3 is stored as 600), and the
                // last-entry flag is true only when index equals ins_body.size - 1.
                order_info.add(
                    PinsBLEComunication200Info(
                        indexNumber!!,
                        item_length!!,
                        item_recv_length!!,
                        item_recv_timeout_temp!! * 200,
                        item_retry_cnt_temp!!,
                        0,
                        item_is_fill_stuff_byte,
                        item_temp_delay!!,
                        item_crc_check_temp!!,
                        other_check1_offset, other_check1_value,
                        other_check2_offset, other_check2_value,
                        other_check3_offset, other_check3_value,
                        other_check4_offset, other_check4_value,
                        item_content .toByteArray(),
                        item_res,
                        index == ins_body.size - 1,
                        mapOf()
                    )
                )
                // The counter advances only after the entry is added, so the first-entry and
                // last-entry tests above see the entry's own position.
                index += 1

            }

        } else {
            return null
        }

        // Header timeouts are scaled here: ins_total_timeout 4 becomes 800, and ins_delay 5
        // becomes 500.
        list.add(
            PinsBLEComunicationInfo(
                ins_head,
                ins_length,
                ins_sequence_cnt,
                ins_total_timeout * 200,
                ins_crc,
                ins_recv_length,
                ins_delay * 100,
                ins_retry_cnt,
                ins_array.toByteArray(),
                order_info!!
            )
        )
    }

    // type and mode pass through unchanged. An empty input array yields a command with an empty
    // list rather than null.
    return PinsBLECommandInfoForParserServe(
        type,
        null,
        mode,
        list,
        2
    )
}
