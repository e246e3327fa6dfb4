/*
 * Checks the parsing service's instruction-execution result before passing new parameters on.
 * "result_body" must be a non-empty String, and "result_code" must be the Int 200. If either check
 * fails, the call returns a responseDataEmpty failure.
 */
package com.torvitor.pinsble.compents.pinBusiness.remoteParser

import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pinsble.compents.pinBusiness.I_ParserServiceInsresultResponseReformer
import com.torvitor.pinsble.compents.pinBusiness.ParserServiceInsresultResponseModel
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * 服务端解析指令
 */
class RemoteParseInsresultResponseReformer : I_ParserServiceInsresultResponseReformer
{
    override suspend fun ipgSelfDiagnosisResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {

        val resultBody = params?.instantiationResult?.get("result_body") as? String
        if (resultBody.isNullOrEmpty()) {
            LogUtils.log("【解析服务】校验指令执行结果返参result_body异常 resultBody为null 或 空字符串")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.responseDataEmpty)
        }

        // A code stored as another type, such as a Long or the string "200", fails the cast and is
        // treated as a failure.
        val remoteResultCode = params!!.instantiationResult?.get("result_code") as? Int
        if (remoteResultCode == null || remoteResultCode != 200) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.responseDataEmpty)
        }

        // The result body is only checked, not returned; the caller gets newParamsResult instead.
        return PinsBLEResult.init().success(resultInfo = params!!.newParamsResult)
    }
}
