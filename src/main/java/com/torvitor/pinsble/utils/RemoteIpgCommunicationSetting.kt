/*
 * Decides, from a device handshake reply and a stored encrypted configuration, whether userPPM
 * returns true for that device. A single shared instance holds the configuration text and its
 * update time, which callers set before calling userPPM. userPPM checks the command type and the
 * reply length, then reads the model byte and the serial. It then decrypts and parses the JSON and
 * looks for a matching entry under key "1". Every outcome is written as a warning log with the
 * class tag, including the update time and the raw reply.
 */
package com.torvitor.pinsble.utils

import com.alibaba.fastjson.JSONObject
import com.torvitor.base_common.utils.DES3
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import java.text.SimpleDateFormat

class RemoteIpgCommunicationSetting {

    companion object {
        /**
         * Created once on first access under a lock, so every caller shares the same configuration
         * and update time.
         */
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            RemoteIpgCommunicationSetting()
        }
    }

    /**
     * DES3-encoded JSON text; while empty, userPPM logs that no configuration is set and returns
     * false.
     */
    var ipgSetting: String = ""

    /**
     * Epoch milliseconds of the last configuration update; 0 means unknown and shows as an empty
     * string in logs.
     */
    var updateDate: Long = 0

    /**
     * Returns false on every path except a configuration entry matching this device; a null
     * command type is handled the same way as an empty configuration.
     */
    fun userPPM(data: ByteArray, pinsBLECommandType: PinsBLECommandType?): Boolean {
        if (ipgSetting.isNotEmpty() && pinsBLECommandType != null) {
            if (pinsBLECommandType != PinsBLECommandType.telemetry) {
                postLog("使用PPM+蓝牙模式，当前不是自诊或者远程")
                return false
            }
            //byte[1]是模式
            if (data.size < 5) {
                postLog("使用PPM+蓝牙模式，握手返回数据长度小于5，握手返回数据：${JsonTools.toString(data)}")
                return false
            }
            // Formatted up front so each log below can include it.
            val updateDateStr = getIpgSettingUpdateDate(updateDate)
            // Read as a signed byte, so a reply byte 0x83 becomes -125: the device lookup gets
            // "-125" and a matching config entry needs model -125.
            val ipgModel = data[1]
            // An unrecognised model falls back to PINS, which the next check rejects.
            val pinsBLEDeviceType = PinsBLEDeviceType.getPinsBLEDeviceType(ipgModel.toString())
                ?: PinsBLEDeviceType.PINS
            val pulserSerial = PinsBLEUtils.getPulserSerial(data)
            if (pulserSerial.isNullOrEmpty() || pinsBLEDeviceType == PinsBLEDeviceType.PINS) {
                postLog(
                    "使用PPM+蓝牙模式，当前刺激器型号：${pinsBLEDeviceType.name}, sn：${pulserSerial}" + "，握手返回数据：${
                        JsonTools.toString(data)
                    }"
                )
                return false
            }
            try {
                // This local shadows the field; a decode or parse failure throws into the catch
                // below and yields false.
                val ipgSetting =
                    JSONObject.parseObject(DES3.decode(ipgSetting))
                // Both a null result and an empty object stop here.
                if (ipgSetting?.isEmpty() != false) {
                    postLog(
                        "使用PPM+蓝牙模式，配置信息json解析为空,updateDate:$updateDateStr，握手返回数据：${
                            JsonTools.toString(
                                data
                            )
                        }"
                    )
                    return false
                }
                val ipgModelArray = ipgSetting.getJSONArray("1")
                // An empty array is only logged; the loop then runs zero times and control reaches
                // the final false.
                if (ipgModelArray.isNullOrEmpty()) {
                    postLog(
                        "使用PPM+蓝牙模式，配置信息jsonArray解析为空,updateDate:$updateDateStr，握手返回数据：${
                            JsonTools.toString(
                                data
                            )
                        }"
                    )
                }
                for (i in 0 until ipgModelArray.size) {
                    val ipgModelJson = ipgModelArray.getJSONObject(i)
                    val sn = ipgModelJson.getString("productSn")
                    // The safe casts mean a value not stored as an Int counts as missing, and that
                    // entry is skipped.
                    val model = ipgModelJson["model"] as? Int
                    val modelType = ipgModelJson["type"] as? Int
                    // Example: the reply has serial S and model byte 3, so only an entry with
                    // productSn S, model 3 and type 1 returns true.
                    if (sn != null
                        && model != null
                        && modelType != null
                        && sn == pulserSerial
                        && model == ipgModel.toInt()
                        && modelType == 1
                    ) {
                        postLog(
                            "使用纯PPM模式，当前刺激器型号：${pinsBLEDeviceType.name}, sn：${pulserSerial},updateDate:$updateDateStr，握手返回数据：${
                                JsonTools.toString(
                                    data
                                )
                            }"
                        )
                        return true
                    }
                }
            } catch (e: Exception) {
                // Any exception, from decoding, parsing or reading entries, is logged with its
                // message and gives false.
                postLog(
                    "使用PPM+蓝牙模式，解析错误：${e.message}，mode:${ipgModel},updateDate:$updateDateStr" + "，握手返回数据：${
                        JsonTools.toString(
                            data
                        )
                    }"
                )
                return false
            }
            // Reached when no entry matched serial, model and type.
            postLog(
                "使用PPM+蓝牙模式，当前刺激器型号：${pinsBLEDeviceType.name}, sn：${pulserSerial},updateDate:$updateDateStr" + "，握手返回数据：${
                    JsonTools.toString(
                        data
                    )
                }"
            )
            return false
        }
        // Reached when the configuration is empty or the command type is null.
        postLog("使用PPM+蓝牙模式，配置信息为空")
        return false
    }

    fun getIpgSettingUpdateDate(updateDate: Long): String {
        // 0 is the unset marker and gives an empty string rather than a formatted time.
        return if (updateDate == 0L) {
            ""
        } else {
            // A new formatter per call; the Long is taken as epoch milliseconds and shown in the
            // default time zone down to milliseconds.
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS").format(updateDate)
        }
    }

    fun postLog(event: String) {
        PinsLogger.logWarn("ipgCommunicationSetting:$event")
    }
}
