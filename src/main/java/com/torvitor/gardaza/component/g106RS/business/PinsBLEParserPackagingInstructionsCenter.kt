/*
 * Wraps the parser service's HTTP endpoints as suspend functions, each returning a PinsBLEResult
 * that holds the response body as a string. Each method builds a Callback that records either the
 * body or a serverException failure into a fresh result. The callback resumes the coroutine in
 * onComplete, and the request is sent with Ant.flyForWholeResponse. On each call, the remote
 * setting environment picks between the production and test variant of the endpoint. The init
 * block calls initNetWork, which installs OkHttp headers and creates apiServe, so apiServe exists
 * before any request method can run.
 */
package com.torvitor.gardaza.component.g106RS.business

import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.network.HttpResponse
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEAgreement
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.ApiService
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult

import com.torvitor.base_common.base.Environment
import com.torvitor.network.HeaderInterceptor
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils
import com.torvitor.utils.OkHttpTools

import kotlinx.coroutines.suspendCancellableCoroutine

class PinsBLEParserPackagingInstructionsCenter {


    /**
     * Assigned only in initNetWork, which the init block calls. Reading it before that would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var apiServe: ApiService


    init {
        initNetWork()
    }

    suspend fun packagingInstructions(param: Map<String, Any?>): PinsBLEResult<String, PinsBLEError> {

        // The continuation is resumed only from onComplete, so the caller receives whatever state
        // onSuccess or a failure hook last wrote into result. If onComplete never fires, the
        // caller stays suspended.
        return suspendCancellableCoroutine {

            val result = PinsBLEResult<String, PinsBLEError>()
            val flyCallback = object : Callback<String>() {
                override fun onSuccess(responseData: String?) {

                    // A null body is still stored as success here; callers such as
                    // PLSLocalParserServerHandle check for null or empty themselves.
                    result.success(resultInfo = responseData)
                }
                override fun onAppError(response: HttpResponse<String>?) : Boolean {

                    // The response message, which may be null, becomes the failure text, and the
                    // error is always serverException, whatever the server reported.
                    result.failure(response?.message, PinsBLEProgramError.serverException)
                    return true
                }
                override fun onError(throwable: Throwable?): Boolean {

                    result.failure(throwable?.message, PinsBLEProgramError.serverException)
                    // The result is marked failed before the base Callback decides the return
                    // value.
                    return super.onError(throwable)
                }
                override fun onComplete() {
                    super.onComplete()
                    // The null second argument means no extra action is registered for
                    // cancellation of the waiting coroutine.
                    it.resume(result, null)
                }
            }

            // Evaluated on every call, so a change to the remote environment setting affects the
            // next request without rebuilding this center.
            isProductionEnvironment().let {

                Ant.flyForWholeResponse(
                    if (it)
                        apiServe.packagingInstructions(param)
                    else
                        apiServe.packagingInstructionsTest(param),
                    flyCallback
                )
            }
        }
    }

    /**
     * Same callback and resume flow as packagingInstructions, but sent to the result endpoint
     * pair.
     */
    suspend fun packagingInstructionsResult(paramResult: Map<String, Any?>): PinsBLEResult<String, PinsBLEError> {

        return suspendCancellableCoroutine {

            val result = PinsBLEResult<String, PinsBLEError>()
            val flyCallback = object : Callback<String>() {
                override fun onSuccess(responseData: String?) {

                    result.success(resultInfo = responseData)
                }
                override fun onAppError(response: HttpResponse<String>?) : Boolean {

                    result.failure(response?.message, PinsBLEProgramError.serverException)
                    return true
                }
                override fun onError(throwable: Throwable?): Boolean {

                    result.failure(throwable?.message, PinsBLEProgramError.serverException)
                    return super.onError(throwable)
                }
                override fun onComplete() {
                    super.onComplete()
                    it.resume(result, null)
                }
            }

            isProductionEnvironment().let {

                Ant.flyForWholeResponse(
                    if (it)
                        apiServe.packagingInstructionsResult(paramResult)
                    else
                        apiServe.packagingInstructionsResultTest(paramResult),
                    flyCallback
                )
            }
        }
    }

    /**
     * Same flow again, sent to the report endpoint pair.
     */
    suspend fun getTeleReport(param: Map<String, Any?>): PinsBLEResult<String, PinsBLEError> {

        return suspendCancellableCoroutine {

            val result = PinsBLEResult<String, PinsBLEError>()
            val flyCallback = object : Callback<String>() {
                override fun onSuccess(responseData: String?) {

                    result.success(resultInfo = responseData)
                }
                override fun onAppError(response: HttpResponse<String>?) : Boolean {

                    result.failure(response?.message, PinsBLEProgramError.serverException)
                    return true
                }
                override fun onError(throwable: Throwable?): Boolean {

                    result.failure(throwable?.message, PinsBLEProgramError.serverException)
                    return super.onError(throwable)
                }
                override fun onComplete() {
                    super.onComplete()
                    it.resume(result, null)
                }
            }

            // The boolean is named here only for reading; the choice between endpoints is the same
            // as in the methods above.
            isProductionEnvironment().let { isProductionEnvironment ->

                Ant.flyForWholeResponse(
                    if (isProductionEnvironment)
                        apiServe.getTeleReport(param)
                    else apiServe.getTeleReportTest(param),
                    flyCallback
                )
            }
        }
    }

    /**
     * Builds its own request body instead of taking a map. The body holds the raw argument string,
     * the protocol type of the given agreement (OK300 when none is passed) and an empty
     * ExtendArgs.
     */
    suspend fun requestRecovery(
        argsResult: String,
        deviceBLEAgreement: PinsBLEAgreement = PinsBLEAgreement.OK300
    ): PinsBLEResult<String, PinsBLEError> {


        val param = mapOf(
            "ArgsString" to argsResult,
            "ProtocolType" to deviceBLEAgreement.getProtocolType(),
            "ExtendArgs" to ""
        )

        return suspendCancellableCoroutine {

            val result = PinsBLEResult<String, PinsBLEError>()
            val flyCallback = object : Callback<String>() {
                override fun onSuccess(responseData: String?) {

                    result.success(resultInfo = responseData)
                }
                override fun onAppError(response: HttpResponse<String>?): Boolean {

                    // Only this method logs failures as warnings before recording them, so
                    // recovery errors also show up in PinsLogger.
                    PinsLogger.logWarn("恢复参数接口调用失败：requestRecovery error:${response?.message}")
                    result.failure(response?.message, PinsBLEProgramError.serverException)
                    return true
                }

                override fun onError(throwable: Throwable?): Boolean {

                    PinsLogger.logWarn("恢复参数接口调用失败：requestRecovery error:${throwable?.message}")
                    result.failure(throwable?.message, PinsBLEProgramError.serverException)
                    return super.onError(throwable)
                }
                override fun onComplete() {
                    super.onComplete()
                    it.resume(result, null)
                }
            }

            isProductionEnvironment().let {

                Ant.flyForWholeResponse(
                    if (it)
                        apiServe.ParamRecovery(param)
                    else
                        apiServe.ParamRecoveryTest(param),
                    flyCallback
                )
            }
        }
    }
}

/**
 * Any environment other than production selects the Test variant of every endpoint.
 */
fun isProductionEnvironment() = RemoteSettingUtils.getEnvironment() == Environment.ProductionEnvironment

/**
 * Runs once per center instance from its init block, so each new center runs the OkHttp and
 * Retrofit setup again and gets its own apiServe.
 */
fun PinsBLEParserPackagingInstructionsCenter.initNetWork() {
    OkHttpTools.init(object : HeaderInterceptor() {
        override fun getHeader(): Map<String, String> {
            val map: MutableMap<String, String> = HashMap()
            map["Content-Type"] = "application/json"
            // These fixed headers are attached together with the timestamp below each time the
            // interceptor asks for headers.
            map["pins-source"] = "3"
            // Read anew on every getHeader call, so each header map carries the time it was built
            // rather than the init time.
            map["pins-timestamp"] = System.currentTimeMillis().toString()
            map["pins-device"] = "android"
            return map
        }
    })
    // When the system property gardaza.parser.url is set it replaces the default gateway address;
    // otherwise the default shown here is used.
    val baseUrl = System.getProperty("gardaza.parser.url", "https://api-gateway.example/app/")

    // The same baseUrl goes to init and getRetrofit, so apiServe points at this gateway.
    RetrofitTools.init(baseUrl)
    apiServe = RetrofitTools.getRetrofit(baseUrl).create(
        ApiService::class.java
    )
}
