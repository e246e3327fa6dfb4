/*
 * Decides, from a stimulator handshake reply, whether to use pure PPM mode or PPM plus Bluetooth,
 * by matching the reply's model byte and serial against an encrypted JSON setting. One lazily
 * created instance holds ipgSetting and updateDate, and callers must assign both before calling
 * userPPM. While ipgSetting is empty the answer is always false. Each return after the
 * business-type check logs its reason through postLog, and getIpgSettingUpdateDate only feeds
 * those messages.
 */
package com.torvitor.brasavel.utils

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.torvitor.base_common.utils.DES3
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.base_log.config.LogConst
import com.torvitor.base_log.log.LogUtils
import com.torvitor.base_log.logFile.LogStorePrinter
import java.text.SimpleDateFormat

class IpgCommunicationSetting {

    companion object {
        /**
         * The instance is created once, under a lock, on first access.
         */
        val instance: IpgCommunicationSetting by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            IpgCommunicationSetting()
        }
    }

    /**
     * Holds the epoch milliseconds of the last setting update and is used only in log text; 0
     * prints as blank.
     */
    var updateDate: Long = 0

    /**
     * Holds 3DES-encoded JSON; once decoded, key "1" must hold an array of objects with productSn,
     * model and type.
     */
    var ipgSetting: String = ""

    /**
     * user PPM
     */
    fun userPPM(
        data: ByteArray,
        communicationType: CommunicationBusinessType
    ): Boolean {
        // Any other business type returns false without logging.
        if (communicationType != CommunicationBusinessType.ipg_check && communicationType != CommunicationBusinessType.remote_control) {
            return false
        }
        if (ipgSetting.isEmpty()) {
            postLog("使用PPM+蓝牙模式，配置信息为空")
            return false
        }
        if (data.size < 5) {
            postLog("使用PPM+蓝牙模式，握手返回数据长度小于5，握手返回数据：" + JsonTools.toString(data))
            return false
        }
        val ipgSettingUpdateDate = getIpgSettingUpdateDate(updateDate)
        // mode is a signed Byte, so raw values 0x80 to 0xFF read as negative (0x85 is -123), and
        // the check below rejects them along with 0.
        val mode = data[1]
        val serial = MyAPIs.getPulserSerial(data)
        if (serial.isNullOrEmpty() || mode <= 0) {
            postLog(
                "使用PPM+蓝牙模式，当前刺激器型号：" + mode + ", sn：" + serial +
                        "，握手返回数据：" + JsonTools.toString(data)
            )
            return false
        } else {
            try {
                // Decode or parse failures are caught below and also yield false.
                val jsonObject = JSONObject.parseObject(DES3.decode(ipgSetting))
                if (jsonObject == null || jsonObject.isEmpty()) {
                    postLog(
                        "使用PPM+蓝牙模式，配置信息json解析为空,updateDate:$ipgSettingUpdateDate" +
                                "，握手返回数据：" + JsonTools.toString(data)
                    )
                    return false
                } else {
                    val jsonArray: JSONArray? = jsonObject.getJSONArray("1")
                    if (jsonArray == null || jsonArray.isEmpty()) {
                        postLog(
                            "使用PPM+蓝牙模式，配置信息jsonArray解析为空,updateDate:$ipgSettingUpdateDate" +
                                    "，握手返回数据：" + JsonTools.toString(data)
                        )
                        return false
                    }
                    // Malformed entries are skipped rather than failing the loop; for example, a
                    // model written as 3.0 parses as a decimal, fails the Int test and is ignored.
                    for (i in 0 until jsonArray.size) {
                        val jsonObject1 = jsonArray.getJSONObject(i)
                        val productSn = jsonObject1.getString("productSn")
                        if (productSn == null) {
                            continue
                        }
                        val model = jsonObject1.get("model")
                        if (model !is Int) {
                            continue
                        }
                        val type = jsonObject1.get("type")
                        if (type !is Int) {
                            continue
                        }
                        // The first entry that matches all three fields wins: for mode byte 3 and
                        // serial S, {productSn:S, model:3, type:1} returns true, while the same
                        // entry with type 2 is passed over.
                        if (productSn == serial && model == mode.toInt() && type == 1) {
                            postLog(
                                "使用纯PPM模式，当前刺激器型号：" + mode + ", sn：" + serial
                                        + ",updateDate:$ipgSettingUpdateDate，握手返回数据：" + JsonTools.toString(
                                    data
                                )
                            )
                            return true
                        }
                    }
                    postLog(
                        "使用PPM+蓝牙模式，当前刺激器型号：" + mode + ", sn：" + serial
                                + ",updateDate:$ipgSettingUpdateDate，握手返回数据：" + JsonTools.toString(data)
                    )
                    return false
                }
            } catch (e: Exception) {
                // data[1] exists here because the size was checked before the try.
                val mode = data[1]
                postLog(
                    "使用PPM+蓝牙模式，解析错误：" + e.message
                            + "，mode:" + mode + ",updateDate:$ipgSettingUpdateDate，握手返回数据：" + JsonTools.toString(
                        data
                    )
                )
                return false
            }
        }
    }


    fun getIpgSettingUpdateDate(updateDate: Long): String {
        if (updateDate == 0L) {
            return ""
        }
        // A new formatter is built on each call and uses the device's default time zone.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS")
        return format.format(updateDate)
    }

    fun postLog(event: String) {
        LogUtils.log(event)
        LogStorePrinter.getInstance().putEvent("ipgCommunicationSetting:$event", LogConst.warning, "IpgDiagnostics")
    }


}
