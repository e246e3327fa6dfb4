/*
 * Checks a self-diagnosis request's raw bytes, device model and handshake, then builds the
 * parameter map sent to the parsing service. The bytes go into the map as JSON under "rawdata",
 * and the current language goes under "lang". If the caller supplies non-empty extend data, it is
 * merged with the handshake and a timestamp. That merged data is stored as a JSON string under the
 * extendArgs key, and env is added too. Each failed check logs the model and returns a parserError
 * failure.
 */
package com.torvitor.pinsble.compents.pinBusiness.remoteParser

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pinsble.compents.pinBusiness.I_ParserServiceInsresultParamsReformer
import com.torvitor.pinsble.compents.pinBusiness.ParserServicInsresultParamsModel
import com.torvitor.pinsble.compents.pinBusiness.env
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEIPGResReformerKey
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * 为解析服务组装自诊断请求参数
 */
class RemoteParseInsresultParamsReformer : I_ParserServiceInsresultParamsReformer
{
    override suspend fun ipgSelfDiagnosisResponseReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<MutableMap<String, Any>, PinsBLEError> {
        // If data is null or not a ByteArray, it becomes an empty array and fails the emptiness
        // check below.
        var data = params.data as? ByteArray ?: byteArrayOf()

        if (data.isEmpty()) {
            LogUtils.log("遥测数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.parserError)
        }

        val model = params.model
        if (model == null) {
            LogUtils.log("遥测数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.parserError)
        }

        val handshake = params?.handshakeResult
        if (handshake == null) {
            LogUtils.log("遥测数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.parserError)
        }

        if (handshake.isEmpty()) {
            LogUtils.log("遥测数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.parserError)
        }

        // The bytes are wrapped in a one-element list, so "rawdata" holds a JSON array containing
        // a single entry.
        val rawDataBean: ArrayList<ByteArray> = arrayListOf()
        rawDataBean.add(data)

        val rawContent: String = JsonTools.toString(rawDataBean)

        val it: MutableMap<String, Any> = mutableMapOf(
            "rawdata" to rawContent,
            "lang" to PinsBLE.shared.language
        )

        params?.extendData?.let { extendData ->
            if (extendData.isNotEmpty()) {

                // The handshake entry is put in first, so an extendData key with the same name
                // replaces it during putAll.
                var extend: MutableMap<String, Any> = mutableMapOf(
                    PinsBLEIPGResReformerKey.handshake.rawValue to handshake
                )

                extend.putAll(extendData.mapValues { it.value })

                // "now" defaults to the current epoch milliseconds only when the key is absent or
                // maps to null.
                if (extend["now"] == null) {
                    extend["now"] = System.currentTimeMillis()
                }

                val extendArgsBean: String = JsonTools.toString(extend)

                // env and extendArgs are added only in this branch; otherwise the map holds just
                // "rawdata" and "lang".
                it[PinsBLEIPGResReformerKey.env.rawValue] = env
                it[PinsBLEIPGResReformerKey.extendArgs.rawValue] = extendArgsBean

                LogUtils.log("遥测数据解析-携带调用方参数 Env: $env ExtendArgs: $extendArgsBean")
            }

        }
        return PinsBLEResult.init().success(resultInfo = it)
    }

}
