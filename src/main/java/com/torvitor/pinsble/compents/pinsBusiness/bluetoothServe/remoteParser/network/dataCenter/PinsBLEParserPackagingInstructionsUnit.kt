/*
 * Converts instruction descriptions into PinsBLECommandInfoForParserServe objects. The input is
 * either JSON array text or maps that hold such text. Each result pairs an operator type and a
 * mode with a list of PinsBLEComunicationInfo groups, and each group carries a body of
 * PinsBLEComunication200Info sub-instructions. A strict path (commandInfoForParserServeReforming
 * and commandInfoForIpgUpdateReforming) needs most keys as exact Int values and returns null as
 * soon as any required key is absent. A lenient path (commandInfoForEcgAndLogCollection and its
 * Reforming wrapper) accepts any Number, fills defaults, logs a warning before giving up, and
 * turns each sequence element into its own one-member group. Both paths multiply timeouts by 200
 * and group delays by 100, but leave sub-instruction delays unscaled.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.dataCenter

import com.alibaba.fastjson.JSONObject
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLECommandInfoForParserServe
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEComunication200Info
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEComunicationInfo
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEUtils

/**
 * 通讯协议解析/拆包指令组装类
 */
internal class PinsBLEParserPackagingInstructionsUnit {
    /**
     * Holds no state, so every function builds its result from its arguments alone and calls need
     * no particular order.
     */
    companion object {
        /**
         * 重组指令信息
         * @param parameterString String 用于组装指令的参数
         * @param mode Int 指令模式
         * @param type PinsBLECommandOperatorType 指令类型
         * @return PinsBLECommandInfoForParserServe?
         */
        fun commandInfoForParserServeReforming(parameterString: String, mode: Int, type: PinsBLECommandOperatorType): PinsBLECommandInfoForParserServe? {
            // Collects one group per element of the parsed JSON array, in array order.
            val operator = mutableListOf<PinsBLEComunicationInfo>()
            (JSONObject.parseArray(parameterString) as MutableList<MutableMap<String, Any?>>).apply {
                for (j in indices) {
                    val inputInfo = this[j]
                    val operatorInstructionHead = inputInfo["ins_head"] as Int? ?: return null
                    val operatorInstructionLength = inputInfo["ins_length"] as Int? ?: return null
                    val operatorSequenceCount = inputInfo["ins_sequence_cnt"] as Int? ?: return null
                    val operatorRemoteNotFoundTimeout = inputInfo["ins_total_timeout"] as Int? ?: return null
                    val operatorCRC = inputInfo["ins_crc"] as Int? ?: return null
                    val operatorInstruction = inputInfo["ins_array"] as List<Byte>? ?: return null
                    val operatorReplyDataLength = inputInfo["ins_recv_length"] as Int? ?: return null
                    // ins_delay is the only optional group-level key; if it is missing, the
                    // group's insDelay becomes 0.
                    val operatorDelay = inputInfo["ins_delay"] as Int? ?: 0
                    // An empty ins_body is accepted; the group then gets an empty body and keeps
                    // the default retry count of 1.
                    val subInstructionData = inputInfo["ins_body"] as List<Map<String, Any?>>? ?: return null

                    val computerInstruction = mutableListOf<PinsBLEComunication200Info>()
                    // Starts at 1 and is replaced by the first sub-instruction's retry_cnt, so the
                    // group's insRetryCnt follows its first sub-instruction only.
                    var cmdRetryCnt: Int = 1
                    for (i in subInstructionData.indices) {
                        val paramCmds = subInstructionData[i]
                        val mainTxInfoSequenceCount = paramCmds["index"] as Int? ?: return null
                        val mainTxInfoInstructionLength = paramCmds["length"] as Int? ?: return null
                        val mainTxInfoReplyLength = paramCmds["recv_length"] as Int? ?: return null
                        val mainTxInfoSingleRemoteNotFoundTimeout = paramCmds["recv_timeout"] as Int? ?: return null
                        val mainTxInfoRetryCount = paramCmds["retry_cnt"] as Int? ?: return null
                        // When restart_cnt is missing, the value comes from the group's position
                        // in the outer array rather than the sub-instruction's. For example, every
                        // sub-instruction of the third group (j = 2) defaults to 4.
                        val mainTxInfoRestartTransmissionCount = paramCmds["restart_cnt"] as Int? ?: (j * 2)
                        val mainTxInfoDelay = paramCmds["delay"] as Int? ?: return null
                        val crc = paramCmds["crc_check"] as Int? ?: return null
                        // The four other_check offset/value pairs are optional and default to 0,
                        // unlike crc_check, which is required.
                        val otherCheck1Offset = paramCmds["other_check1_offset"] as Int? ?: 0
                        val otherCheck1Value = paramCmds["other_check1_value"] as Int? ?: 0
                        val otherCheck2Offset = paramCmds["other_check2_offset"] as Int? ?: 0
                        val otherCheck2Value = paramCmds["other_check2_value"] as Int? ?: 0
                        val otherCheck3Offset = paramCmds["other_check3_offset"] as Int? ?: 0
                        val otherCheck3Value = paramCmds["other_check3_value"] as Int? ?: 0
                        val otherCheck4Offset = paramCmds["other_check4_offset"] as Int? ?: 0
                        val otherCheck4Value = paramCmds["other_check4_value"] as Int? ?: 0
                        val mainTxInfoInstruction = paramCmds["ins_content"] as List<Byte>? ?: return null
                        // Uses a safe cast, so a tag of the wrong type falls back to an empty map
                        // instead of throwing.
                        val tagMap = paramCmds["tag"] as? Map<String, Any> ?: emptyMap()
                        
                        // The destination is read from the key res here, whereas the lenient
                        // builder reads dest_dev.
                        val destDev = paramCmds["res"] as Int? ?: return null

                        // The timeout is scaled but the delay is not: recv_timeout 5 becomes
                        // receiveTimeout 1000, while delay 5 stays 5. retryOffset alternates 0, 1,
                        // 0, … by position within the body. isFinal is true only for the last
                        // entry, so a three-entry body marks only index 2.
                        val commandInfo = PinsBLEComunication200Info(
                            index = mainTxInfoSequenceCount,
                            length = mainTxInfoInstructionLength,
                            receiveLength = mainTxInfoReplyLength,
                            receiveTimeout = mainTxInfoSingleRemoteNotFoundTimeout * 200,
                            retryCount = mainTxInfoRetryCount,
                            restartCnt = mainTxInfoRestartTransmissionCount,
                            retryOffset = i % 2,
                            delay = mainTxInfoDelay,
                            CRCCheck = crc,
                            otherCheckOffset1 = otherCheck1Offset,
                            otherCheckValue1 = otherCheck1Value,
                            otherCheckOffset2 = otherCheck2Offset,
                            otherCheckValue2 = otherCheck2Value,
                            otherCheckOffset3 = otherCheck3Offset,
                            otherCheckValue3 = otherCheck3Value,
                            otherCheckOffset4 = otherCheck4Offset,
                            otherCheckValue4 = otherCheck4Value,
                            content = mainTxInfoInstruction.toByteArray(),
                            res = destDev,
                            isFinal = i == subInstructionData.size - 1,
                            tag = tagMap
                        )

                        if (i == 0) {
                            cmdRetryCnt = mainTxInfoRetryCount
                        }
                        computerInstruction.add(commandInfo)
                    }

                    // Group-level values are scaled here: ins_total_timeout 10 becomes 2000, and
                    // ins_delay 3 becomes insDelay 300.
                    operator.add(PinsBLEComunicationInfo(
                        insHead = operatorInstructionHead,
                        insLength = operatorInstructionLength,
                        insSequenceCount = operatorSequenceCount,
                        insTotalTimeout = operatorRemoteNotFoundTimeout * 200,
                        insCRC = operatorCRC,
                        insReveiveLength = operatorReplyDataLength,
                        insDelay = operatorDelay * 100,
                        insRetryCnt = cmdRetryCnt,
                        insArray = operatorInstruction.toByteArray(),
                        insBody = computerInstruction))
                }
            }

            // An empty JSON array still yields a non-null result with empty params. The lenient
            // Reforming function returns null in that case.
            return PinsBLECommandInfoForParserServe(
                programType = type,
                type = mode,
                params = operator
            )
        }

        /**
         * 重组指令信息
         */
        fun commandInfoForParserServeReforming(packagingInstructions: Map<String, Any?>, mode: Int, type: PinsBLECommandOperatorType): PinsBLECommandInfoForParserServe? {
            // Returns null only when the key is missing or null; any non-String value throws
            // ClassCastException at the cast.
            return if (packagingInstructions["instruction_body"] == null) {
                null
            } else {
                commandInfoForParserServeReforming(packagingInstructions["instruction_body"] as String, mode, type)
            }
        }

        /**
         * 组装心电等采集指令
         */
        fun commandInfoForECGCollection(packagingInstructions: Map<String, Any?>, mode: Int, type: PinsBLECommandOperatorType): PinsBLECommandInfoForParserServe? {
            // Same contract as the map overload above, but reads acquisition_ins, and the text
            // still goes through the strict parser, not the lenient collection builder.
            return if (packagingInstructions["acquisition_ins"] == null) {
                null
            } else {
                commandInfoForParserServeReforming(packagingInstructions["acquisition_ins"] as String, mode, type)
            }
        }

        /**
         * 组装采集指令数据。
         * sequence_body 中每个元素扁平输出为一个独立的 PinsBLEComunicationInfo。
         *
         * - dest_dev：子指令目标设备
         * - 每个元素可配置 other_check1..4 + crc_check 校验
         */
        fun commandInfoForEcgAndLogCollection(parameters: Map<String, Any?>): List<PinsBLEComunicationInfo>? {
            // name is used only in warning messages and in each sub-instruction's tag, so it never
            // affects whether parsing succeeds.
            val name: Any = parameters["name"] ?: ""

            val subInstructionData: List<Map<String, Any?>>? =
                parameters["sequence_body"] as? List<Map<String, Any?>>
            // A missing, mistyped or empty sequence_body is logged and yields null, so a result
            // from this function is never an empty list.
            if (subInstructionData.isNullOrEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(null, "心电采集指令组装失败：sequence_body 为空，name:$name")
                return null
            }

            // Group-level keys are optional and read as any Number, so both Integer and Long
            // values are accepted and truncated by toInt. These values are shared by every group
            // this call produces.
            val index = parameters["index"].let { (it as? Number)?.toInt() } ?: 1
            val head = parameters["head"].let { (it as? Number)?.toInt() } ?: 0
            val length = parameters["length"].let { (it as? Number)?.toInt() } ?: 0
            // Defaults to the number of sequence_body elements. With three elements and no
            // sequence_cnt, every group reports 3.
            val sequenceCnt = (parameters["sequence_cnt"].let { (it as? Number)?.toInt() }) ?: subInstructionData.size
            // Scaled like the strict path: recv_timeout 3 gives insTotalTimeout 600; a missing
            // value gives 0.
            val recvTimeout = ((parameters["recv_timeout"].let { (it as? Number)?.toInt() }) ?: 0) * 200
            val crc = parameters["crc"].let { (it as? Number)?.toInt() } ?: 0
            val recvLength = parameters["recv_length"].let { (it as? Number)?.toInt() } ?: 0
            val delay = ((parameters["delay"].let { (it as? Number)?.toInt() }) ?: 0) * 100
            val retryCnt = parameters["retry_cnt"].let { (it as? Number)?.toInt() } ?: 1
            // A missing content value, or one with any non-numeric element, silently becomes an
            // empty array rather than failing the call.
            val contentBytes = parameters["content"].toByteArrayOrNull() ?: ByteArray(0)

            val result = mutableListOf<PinsBLEComunicationInfo>()
            // forEachIndexed is inline, so the return null statements below leave the whole
            // function and drop groups already added to result.
            subInstructionData.forEachIndexed { idx, paramCmds ->
                val instructionByteArray = paramCmds["ins_content"].toByteArrayOrNull()
                // Unlike the group-level content, an empty or unreadable ins_content is an error,
                // because each group's single sub-instruction must carry bytes.
                if (instructionByteArray == null || instructionByteArray.isEmpty()) {
                    PinsBLELogUtils.share.PinsBLELogWaring(
                        null,
                        "心电采集指令组装失败：ins_content 为空，name:$name,子指令序号:${paramCmds["index"]}"
                    )
                    return null
                }

                // recv_length and recv_timeout are the only required numeric keys per element; the
                // rest fall back to defaults.
                val mainTxInfoReplyLength = paramCmds["recv_length"].let { (it as? Number)?.toInt() }
                val mainTxInfoSingleRemoteNotFoundTimeout =
                    paramCmds["recv_timeout"].let { (it as? Number)?.toInt() }
                if (mainTxInfoReplyLength == null || mainTxInfoSingleRemoteNotFoundTimeout == null) {
                    PinsBLELogUtils.share.PinsBLELogWaring(
                        null,
                        "心电采集指令组装失败：recv_length / recv_timeout 缺失，name:$name,子指令序号:${paramCmds["index"]}"
                    )
                    return null
                }

                val mainTxInfoSequenceCount =
                    paramCmds["index"].let { (it as? Number)?.toInt() } ?: (idx + 1)
                val mainTxInfoInstructionLength =
                    paramCmds["length"].let { (it as? Number)?.toInt() } ?: instructionByteArray.size
                val mainTxInfoRetryCount =
                    paramCmds["retry_cnt"].let { (it as? Number)?.toInt() } ?: 1
                val mainTxInfoDelay =
                    paramCmds["delay"].let { (it as? Number)?.toInt() } ?: 0
                val mainTxInfoCrc =
                    paramCmds["crc_check"].let { (it as? Number)?.toInt() } ?: 0
                val mainTxInfoOther1Offset = paramCmds["other_check1_offset"].toIntOrNull() ?: 0
                val mainTxInfoOther1Value = paramCmds["other_check1_value"].toIntOrNull() ?: 0
                val mainTxInfoOther2Offset = paramCmds["other_check2_offset"].toIntOrNull() ?: 0
                val mainTxInfoOther2Value = paramCmds["other_check2_value"].toIntOrNull() ?: 0
                val mainTxInfoOther3Offset = paramCmds["other_check3_offset"].toIntOrNull() ?: 0
                val mainTxInfoOther3Value = paramCmds["other_check3_value"].toIntOrNull() ?: 0
                val mainTxInfoOther4Offset = paramCmds["other_check4_offset"].toIntOrNull() ?: 0
                val mainTxInfoOther4Value = paramCmds["other_check4_value"].toIntOrNull() ?: 0
                // A missing or non-numeric dest_dev gives destination 0.
                val mainTxInfoDestDev = paramCmds["dest_dev"].toIntOrNull() ?: 0

                // Each sub-instruction stands alone in its group, so isFinal is always true, and
                // restartCnt and retryOffset are fixed at 0. The tag carries the outer index and
                // name rather than any tag from the input.
                val instructionInfo = PinsBLEComunication200Info(
                    index = mainTxInfoSequenceCount,
                    length = mainTxInfoInstructionLength,
                    receiveLength = mainTxInfoReplyLength,
                    receiveTimeout = mainTxInfoSingleRemoteNotFoundTimeout*200,
                    retryCount = mainTxInfoRetryCount,
                    restartCnt = 0,
                    retryOffset = 0,
                    delay = mainTxInfoDelay,
                    CRCCheck = mainTxInfoCrc,
                    otherCheckOffset1 = mainTxInfoOther1Offset,
                    otherCheckValue1 = mainTxInfoOther1Value,
                    otherCheckOffset2 = mainTxInfoOther2Offset,
                    otherCheckValue2 = mainTxInfoOther2Value,
                    otherCheckOffset3 = mainTxInfoOther3Offset,
                    otherCheckValue3 = mainTxInfoOther3Value,
                    otherCheckOffset4 = mainTxInfoOther4Offset,
                    otherCheckValue4 = mainTxInfoOther4Value,
                    content = instructionByteArray,
                    res = mainTxInfoDestDev,
                    isFinal = true,
                    tag = mapOf<String, Any>(
                        "index" to index,
                        "name" to name
                    ),
                    0
                )

                // 每个成员自成一组；仅最后一组保留后置 delay
                result.add(
                    PinsBLEComunicationInfo(
                        insHead = head,
                        insLength = length,
                        insSequenceCount = sequenceCnt,
                        insTotalTimeout = recvTimeout,
                        insCRC = crc,
                        insReveiveLength = recvLength,
                        insDelay = if (idx == subInstructionData.size - 1) delay else 0,
                        insRetryCnt = retryCnt,
                        insArray = contentBytes,
                        insBody = listOf(instructionInfo)
                    )
                )
            }
            // The list holds exactly one group per sequence_body element, in input order.
            return result
        }

        // 重组心电等采集指令：逐项组装 JSON 数组中的成员并合并为一组指令
        fun commandInfoForEcgAndLogCollectionReforming(parameterString: String, mode: Int, type: PinsBLECommandOperatorType): PinsBLECommandInfoForParserServe? {
            // A parse result that is not a list gives null; each element must be a map shaped like
            // the parameters of commandInfoForEcgAndLogCollection.
            val output = (JSONObject.parseArray(parameterString) as? List<Map<String, Any?>>)
                ?: return null
            val instructions = mutableListOf<PinsBLEComunicationInfo>()
            for (param in output) {
                // One failing member makes the whole call return null; otherwise the groups of all
                // members are joined in order into one instruction set.
                val parsed = commandInfoForEcgAndLogCollection(param) ?: return null
                instructions.addAll(parsed)
            }
            // Reached with an empty list only when the JSON array itself was empty, since each
            // successful member adds at least one group.
            if (instructions.isEmpty()) return null
            return PinsBLECommandInfoForParserServe(
                programType = type,
                type = mode,
                params = instructions
            )
        }

        // 列表中任一元素不是数字时返回 null
        private fun Any?.toByteArrayOrNull(): ByteArray? {
            // A non-list value gives null, while an empty list gives an empty array. Callers
            // decide whether empty is acceptable.
            val list = this as? List<*> ?: return null
            val bytes = ByteArray(list.size)
            for (i in list.indices) {
                val number = list[i] as? Number ?: return null
                // toByte keeps only the low 8 bits: 300 becomes 44, and 255 becomes -1.
                bytes[i] = number.toByte()
            }
            return bytes
        }

        /**
         * Accepts any Number and truncates toward zero, so 2.7 becomes 2; strings and other types
         * give null.
         */
        private fun Any?.toIntOrNull(): Int? = (this as? Number)?.toInt()

        // Ipg_update
        fun commandInfoForIpgUpdateReforming(parameterString: String, mode: Int, type: PinsBLECommandOperatorType): PinsBLECommandInfoForParserServe? {
            // Follows the same parsing, defaults, scaling and early-null rules as the String
            // overload of commandInfoForParserServeReforming. The only difference is the
            // generateCRC call on each sub-instruction's bytes.
            val operator = mutableListOf<PinsBLEComunicationInfo>()
            (JSONObject.parseArray(parameterString) as MutableList<MutableMap<String, Any?>>).apply {
                for (j in indices) {
                    val inputInfo = this[j]
                    val operatorInstructionHead = inputInfo["ins_head"] as Int? ?: return null
                    val operatorInstructionLength = inputInfo["ins_length"] as Int? ?: return null
                    val operatorSequenceCount = inputInfo["ins_sequence_cnt"] as Int? ?: return null
                    val operatorRemoteNotFoundTimeout = inputInfo["ins_total_timeout"] as Int? ?: return null
                    val operatorCRC = inputInfo["ins_crc"] as Int? ?: return null
                    val operatorInstruction = inputInfo["ins_array"] as List<Byte>? ?: return null
                    val operatorReplyDataLength = inputInfo["ins_recv_length"] as Int? ?: return null
                    val operatorDelay = inputInfo["ins_delay"] as Int? ?: 0
                    val subInstructionData = inputInfo["ins_body"] as List<Map<String, Any?>>? ?: return null

                    val computerInstruction = mutableListOf<PinsBLEComunication200Info>()
                    var cmdRetryCnt: Int = 1
                    for (i in subInstructionData.indices) {
                        val paramCmds = subInstructionData[i]
                        val mainTxInfoSequenceCount = paramCmds["index"] as Int? ?: return null
                        val mainTxInfoInstructionLength = paramCmds["length"] as Int? ?: return null
                        val mainTxInfoReplyLength = paramCmds["recv_length"] as Int? ?: return null
                        val mainTxInfoSingleRemoteNotFoundTimeout = paramCmds["recv_timeout"] as Int? ?: return null
                        val mainTxInfoRetryCount = paramCmds["retry_cnt"] as Int? ?: return null
                        // Same group-position default as the strict builder: the second group (j =
                        // 1) defaults to 2.
                        val mainTxInfoRestartTransmissionCount = paramCmds["restart_cnt"] as Int? ?: (j * 2)
                        val mainTxInfoDelay = paramCmds["delay"] as Int? ?: return null
                        val crc = paramCmds["crc_check"] as Int? ?: return null
                        val otherCheck1Offset = paramCmds["other_check1_offset"] as Int? ?: 0
                        val otherCheck1Value = paramCmds["other_check1_value"] as Int? ?: 0
                        val otherCheck2Offset = paramCmds["other_check2_offset"] as Int? ?: 0
                        val otherCheck2Value = paramCmds["other_check2_value"] as Int? ?: 0
                        val otherCheck3Offset = paramCmds["other_check3_offset"] as Int? ?: 0
                        val otherCheck3Value = paramCmds["other_check3_value"] as Int? ?: 0
                        val otherCheck4Offset = paramCmds["other_check4_offset"] as Int? ?: 0
                        val otherCheck4Value = paramCmds["other_check4_value"] as Int? ?: 0
                        val mainTxInfoInstruction = paramCmds["ins_content"] as List<Byte>? ?: return null
                        val tagMap = paramCmds["tag"] as? Map<String, Any> ?: emptyMap()
                        val destDev = paramCmds["res"] as Int? ?: return null

                        // The converted array is also the one stored as content below, so it is
                        // passed to generateCRC before being stored.
                        val instructionArray = mainTxInfoInstruction.toByteArray()

                        // generateCRC is called only when the array has more than two bytes, with
                        // a length two less than the array size. For a 6-byte instruction the call
                        // gets length 4.
                        if (instructionArray.size > 2) {
                            PinsBLEUtils.generateCRC(instructionArray, instructionArray.size - 2)
                        }

                        val commandInfo = PinsBLEComunication200Info(
                            index = mainTxInfoSequenceCount,
                            length = mainTxInfoInstructionLength,
                            receiveLength = mainTxInfoReplyLength,
                            receiveTimeout = mainTxInfoSingleRemoteNotFoundTimeout * 200,
                            retryCount = mainTxInfoRetryCount,
                            restartCnt = mainTxInfoRestartTransmissionCount,
                            retryOffset = i % 2,
                            delay = mainTxInfoDelay,
                            CRCCheck = crc,
                            otherCheckOffset1 = otherCheck1Offset,
                            otherCheckValue1 = otherCheck1Value,
                            otherCheckOffset2 = otherCheck2Offset,
                            otherCheckValue2 = otherCheck2Value,
                            otherCheckOffset3 = otherCheck3Offset,
                            otherCheckValue3 = otherCheck3Value,
                            otherCheckOffset4 = otherCheck4Offset,
                            otherCheckValue4 = otherCheck4Value,
                            content = instructionArray,
                            res = destDev,
                            isFinal = i == subInstructionData.size - 1,
                            tag = tagMap
                        )

                        // As in the strict builder, the group's retry count comes from the first
                        // sub-instruction, or stays 1 for an empty body.
                        if (i == 0) {
                            cmdRetryCnt = mainTxInfoRetryCount
                        }
                        computerInstruction.add(commandInfo)
                    }

                    // Scaling matches the strict builder: ins_total_timeout is multiplied by 200
                    // and ins_delay by 100.
                    operator.add(PinsBLEComunicationInfo(
                        insHead = operatorInstructionHead,
                        insLength = operatorInstructionLength,
                        insSequenceCount = operatorSequenceCount,
                        insTotalTimeout = operatorRemoteNotFoundTimeout * 200,
                        insCRC = operatorCRC,
                        insReveiveLength = operatorReplyDataLength,
                        insDelay = operatorDelay * 100,
                        insRetryCnt = cmdRetryCnt,
                        insArray = operatorInstruction.toByteArray(),
                        insBody = computerInstruction))
                }
            }

            // As with the strict builder, an empty JSON array returns a non-null result with empty
            // params.
            return PinsBLECommandInfoForParserServe(
                programType = type,
                type = mode,
                params = operator
            )
        }
    }
}
