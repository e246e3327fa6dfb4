/*
 * Wraps four callback-based HTTP calls made through Ant.flyForWholeResponse as suspend functions,
 * each returning a PinsBLEResult that holds either the response string or a failure tagged
 * serverException. Building an instance runs initNetWork, which sets up the OkHttp header
 * interceptor and Retrofit base and then creates apiServe, so every request method depends on
 * construction having finished. Each method chooses the production or test endpoint through
 * isProductionEnvironment, records the outcome in a fresh result from onSuccess, onAppError or
 * onError, and resumes its caller only from onComplete.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.dataCenter

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.base_net.network.Ant
import com.torvitor.base_net.network.Callback
import com.torvitor.base_net.network.HttpResponse
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEAgreement
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.ApiService
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.isProductionEnvironment
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

import kotlinx.coroutines.suspendCancellableCoroutine
import com.torvitor.base_common.utils.SpTools
import com.torvitor.base_net.network.HeaderInterceptor
import com.torvitor.base_net.network.utils.OkHttpTools
import com.torvitor.base_net.network.utils.RetrofitTools

/**
 *
 * desc  : 解析中心网络请求
 */
@Deprecated("这个类已弃用")
class PinsBLEParserPackagingInstructionsCenter {

    /**
     * Assigned only by initNetWork, which runs from init; any read before that assignment would
     * throw UninitializedPropertyAccessException.
     */
    lateinit var apiServe: ApiService
    /**
     * Each new instance calls OkHttpTools.init and RetrofitTools.init again before apiServe is
     * set.
     */
    init {
        initNetWork()
    }

    //获取指令包装
    suspend fun packagingInstructions(param:Map<String, Any?>): PinsBLEResult<String, PinsBLEError> {
        // The caller stays suspended until onComplete resumes it. Nothing resumes from onSuccess
        // or the error callbacks.
        return suspendCancellableCoroutine {
            // Each call creates its own result, so two calls running at once never share state. It
            // stays empty until one of the callbacks records success or failure.
            val result = PinsBLEResult<String, PinsBLEError>()
            Ant.flyForWholeResponse(
                when (isProductionEnvironment()) {
                    true -> apiServe.packagingInstructions(param)
                    false -> apiServe.packagingInstructionsTest(param)
                },
                object : Callback<String>() {
                    override fun onComplete() {
                        super.onComplete()
                        // This hands back whatever the earlier callbacks stored in result. The
                        // onCancellation handler is null, so nothing extra runs on cancellation.
                        it.resume(result, null)
                        //完成
                    }
                    override fun onSuccess(responseData: String?) {
                        // Writes the param map, serialised by JsonTools, and the raw response at
                        // warning level.
                        PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务获取指令成功，入参："+JsonTools.toString(param)+",返参："+responseData)
                        // A null responseData is stored as is.
                        result.success(responseData)
                    }

                    // Handles an error response that the server returned. Its message, which may
                    // be null, becomes the failure text. This handler returns true, while onError
                    // returns whatever the base Callback returns.
                    override fun onAppError(response: HttpResponse<String>?): Boolean {
                        PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务获取指令异常，入参: ${JsonTools.toString(param)},返参： ${response?.message}")
                        result.failure(response?.message, PinsBLEProgramError.serverException)
                        return true
                    }

                    override fun onError(throwable: Throwable?): Boolean {
                        PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务获取指令异常：${throwable?.message}")
                        // A null throwable gives a null failure message, but the failure is still
                        // tagged serverException.
                        result.failure(throwable?.message, PinsBLEProgramError.serverException)
                        return super.onError(throwable)
                    }
                }
            )
        }
    }

    //解析服务，结果解析
    suspend fun packagingInstructionsResult(paramResult:Map<String, Any?>): PinsBLEResult<String, PinsBLEError> {
        // Follows the same suspend, callback and resume-on-complete flow as packagingInstructions,
        // but sends paramResult to the result endpoints.
        return suspendCancellableCoroutine {
            val result = PinsBLEResult<String, PinsBLEError>()
            Ant.flyForWholeResponse(
                when (isProductionEnvironment()) {
                    // Production selects packagingInstructionsResult. The test environment selects
                    // packagingInstructionsResultTest.
                    true -> apiServe.packagingInstructionsResult(paramResult)
                    false -> apiServe.packagingInstructionsResultTest(paramResult)
                },
                object : Callback<String>() {
                    override fun onComplete() {
                        super.onComplete()
                        it.resume(result, null)
                        //完成
                    }
                    override fun onSuccess(responseData: String?) {
                        PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析结果成功，入参："+JsonTools.toString(paramResult)+",返参："+responseData)
                        result.success(responseData)
                    }

                    override fun onAppError(response: HttpResponse<String>?): Boolean {
                        PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析结果异常，入参："+ JsonTools.toString(paramResult)+",返参："+response?.message)
                        result.failure(response?.message, PinsBLEProgramError.serverException)
                        return true
                    }

                    override fun onError(throwable: Throwable?): Boolean {
                        PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析结果异常："+throwable?.message)
                        result.failure(throwable?.message, PinsBLEProgramError.serverException)
                        return super.onError(throwable)
                    }
                }
            )
        }
    }

    //Mark: 获取远程报告
    suspend fun getTeleReport(param:Map<String, Any?>) : PinsBLEResult<String, PinsBLEError>{
        // Follows the same pattern, using the getTeleReport and getTeleReportTest endpoints with
        // the caller's param map.
        return suspendCancellableCoroutine{
            val result = PinsBLEResult<String, PinsBLEError>()
            Ant.flyForWholeResponse(
                when (isProductionEnvironment()) {
                    true -> apiServe.getTeleReport(param)
                    false -> apiServe.getTeleReportTest(param)
                },
                object : Callback<String>() {
                    override fun onComplete() {
                        super.onComplete()
                        it.resume(result, null)
                        //完成
                    }
                    override fun onSuccess(responseData: String?) {
                        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取取自诊成功，入参："+JsonTools.toString(param)+",返参："+responseData)
                        result.success(responseData)
                    }

                    override fun onAppError(response: HttpResponse<String>?): Boolean {
                        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取自诊异常，入参："+ JsonTools.toString(param)+",返参："+response?.message)
                        result.failure(response?.message, PinsBLEProgramError.serverException)
                        return true
                    }

                    override fun onError(throwable: Throwable?): Boolean {
                        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取自诊异常："+throwable?.message)
                        result.failure(throwable?.message, PinsBLEProgramError.serverException)
                        return super.onError(throwable)
                    }
                }
            )
        }
    }

    //Mark: 恢复参数接口
    suspend fun requestRecovery(argsResult:String, deviceBLEAgreement: PinsBLEAgreement = PinsBLEAgreement.OK300): PinsBLEResult<String, PinsBLEError> {
        // Unlike the other three methods, this one builds its own request body from its arguments.
        return suspendCancellableCoroutine {
            val result = PinsBLEResult<String, PinsBLEError>()
            // For example, argsResult "abc" with the default OK300 gives ArgsString "abc" and
            // ProtocolType set to OK300.protocolType. ExtendArgs is always sent as an empty
            // string.
            val params = mapOf<String, Any?>(
                "ArgsString" to argsResult,
                "ProtocolType" to deviceBLEAgreement.protocolType,
                "ExtendArgs" to ""
            )
            Ant.flyForWholeResponse(
                when (isProductionEnvironment()) {
                    true -> apiServe.ParamRecovery(params)
                    false -> apiServe.ParamRecoveryTest(params)
                },
                object : Callback<String>() {
                    override fun onComplete() {
                        super.onComplete()
                        it.resume(result, null)
                        //完成
                    }

                    override fun onSuccess(responseData: String?) {

                        // Logs through PinsLogger instead of PinsBLELogUtils and leaves out the
                        // request parameters.
                        PinsLogger.logWarn("解析服务，获取恢复参数指令成功：requestRecovery result:" + responseData)
                        result.success(responseData)
                    }

                    override fun onAppError(response: HttpResponse<String>?): Boolean {
                        PinsLogger.logWarn("解析服务，获取恢复参数指令失败：requestRecovery error:" + response?.message)
                        result.failure(response?.message, PinsBLEProgramError.serverException)
                        return true
                    }

                    override fun onError(throwable: Throwable?): Boolean {
                        PinsLogger.logWarn("解析服务，获取恢复参数指令失败：requestRecovery error:" + throwable?.message)
                        result.failure(throwable?.message, PinsBLEProgramError.serverException)
                        return super.onError(throwable)
                    }
                }
            )
        }
    }
}

//初始化网络请求：请求头与ApiService
fun PinsBLEParserPackagingInstructionsCenter.initNetWork() {
    // getHeader builds a new map each time it is called, so pins-timestamp and canaryFlag reflect
    // the moment of that call.
    OkHttpTools.init(object : HeaderInterceptor() {
        override fun getHeader(): MutableMap<String, String> {
            val header = mutableMapOf<String, String>()
            header["Content-Type"] = "application/json"
            header["pins-source"] = "3"
            header["Authorization"] = "PINSV1"
            // The timestamp is the current time in milliseconds since the epoch, written as a
            // decimal string.
            header["pins-timestamp"] = "${System.currentTimeMillis()}"
            header["pins-device"] = "android"
            // SpTools.getString is given an empty-string default, so a missing KEY_USER_ID
            // produces an empty canaryFlag header.
            val userId = SpTools.getString("KEY_USER_ID", "")
            header["canaryFlag"] = userId
            return header
        }
    })
    // This base URL must match the one passed to getRetrofit below, so that apiServe is created
    // from the Retrofit set up here.
    RetrofitTools.init("https://gateway.example/app/")

    // Creates the ApiService implementation that every request method calls. As an extension
    // function, this can assign apiServe only because the property is a public var.
    apiServe = RetrofitTools.getRetrofit("https://gateway.example/app/").create(ApiService::class.java)

}
