package com.torvitor.pinsble.compents.pinsBLEconnection.writeRead

import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.OtherCheckItem
import com.torvitor.pinsble.utils.toHexStringWithFormat

/**
 * One write/response exchange. stepLength is the packet size the value is split into, 15 by
 * default. The retry and restart counters are var so they can be updated on the instance.
 */
data class PinsBLECommand(
    var type: PinsBLECommandType,
    var label: String = "",
    val value: ByteArray? = null,
    /**
     * 分包长度
     */
    var stepLength: Int = 15,
    val timeout: Int = 0,
    var sleepBeforeSend: Int = 0,
    var responseLength: Int = 0,
    val crcValidateType: Int = 0,
    val appendCRCType: Int = 0,
    val otherCheck: ArrayList<OtherCheckItem> = arrayListOf(),
    val retryCnt: Int = 1,
    var currentRetryCnt: Int = 0,
    val restartIndex: Int = 0,
    val restartCnt: Int = 0,
    var currentRestartCnt: Int = 0,
    val shouldBlockWhenTimeout: Boolean = false,
    val shouldValidAnswerCode: Boolean = true,
    val index: Int = 0, // 第几个命令
    val tag: PinsBLECommandTag = PinsBLECommandTag(mapOf())
){
    /**
     * Equality ignores currentRetryCnt, shouldBlockWhenTimeout, shouldValidAnswerCode and index,
     * so commands that differ only in those fields are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PinsBLECommand

        if (type != other.type) return false
        if (label != other.label) return false
        // value is compared by content. Two null values are equal; a null and a non-null value are
        // not.
        if (value != null) {
            if (other.value == null) return false
            if (!value.contentEquals(other.value)) return false
        } else if (other.value != null) return false
        if (stepLength != other.stepLength) return false
        if (timeout != other.timeout) return false
        if (sleepBeforeSend != other.sleepBeforeSend) return false
        if (responseLength != other.responseLength) return false
        if (crcValidateType != other.crcValidateType) return false
        if (appendCRCType != other.appendCRCType) return false
        if (otherCheck != other.otherCheck) return false
        if (retryCnt != other.retryCnt) return false
        if (restartIndex != other.restartIndex) return false
        if (restartCnt != other.restartCnt) return false
        if (currentRestartCnt != other.currentRestartCnt) return false
        // Tag equality rests only on the tag's dataType.
        if (tag != other.tag) return false
        return true
    }

    /**
     * tag and currentRetryCnt are left out of the hash. currentRestartCnt is included, so changing
     * it changes the hash of an instance already stored in a hashed collection.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + (value?.contentHashCode() ?: 0)
        result = 31 * result + stepLength
        result = 31 * result + timeout
        result = 31 * result + sleepBeforeSend
        result = 31 * result + responseLength
        result = 31 * result + crcValidateType
        result = 31 * result + appendCRCType
        result = 31 * result + otherCheck.hashCode()
        result = 31 * result + retryCnt
        result = 31 * result + restartIndex
        result = 31 * result + restartCnt
        result = 31 * result + currentRestartCnt
        return result
    }

    /**
     * value is printed as formatted hex, and a null value prints as null.
     */
    override fun toString(): String {
        return "type = $type,lable = $label,value = ${value?.toHexStringWithFormat()},stepLength = $stepLength,timeout = $timeout,sleepBeforeSend = $sleepBeforeSend,responseLength = $responseLength" +
                ",crcValidateType = $crcValidateType,appendCRCType = $appendCRCType,otherCheck = $otherCheck,retryCnt = $retryCnt,restartIndex = $restartIndex,restartCnt = $restartCnt,currentRestartCnt=$currentRestartCnt,shouldBlockWhenTimeout=$shouldBlockWhenTimeout," +
                "shouldValidAnswerCode=$shouldValidAnswerCode,index=$index,tag=${tag}"
    }
}
