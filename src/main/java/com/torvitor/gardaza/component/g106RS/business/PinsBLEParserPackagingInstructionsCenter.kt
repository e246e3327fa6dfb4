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

import kotlinx.coroutines.suspendCancellableCoroutine

class PinsBLEParserPackagingInstructionsCenter {


    lateinit var apiServe: ApiService


    init {
        initNetWork(this)
    }

    suspend fun packagingInstructions(param: Map<String, Any?>): PinsBLEResult<String, PinsBLEError> {

        return suspendCancellableCoroutine {

            val result = PinsBLEResult<String, PinsBLEError>()
            val flyCallback = object : Callback<String>() {
                override fun onSuccess(responseData: String?) {

                    result.success(resultInfo = responseData)
                }
                override fun onAppError(response: HttpResponse<String>?) : Boolean {

                    result.failure(errorMsg = response?.message, error = PinsBLEProgramError.serverException)
                    return true
                }
                override fun onError(throwable: Throwable?): Boolean {

                    result.failure(errorMsg = throwable?.message, error = PinsBLEProgramError.serverException)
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
                        apiServe.packagingInstructions(param)
                    else
                        apiServe.packagingInstructionsTest(param),
                    flyCallback
                )
            }
        }
    }

    suspend fun packagingInstructionsResult(paramResult: Map<String, Any?>): PinsBLEResult<String, PinsBLEError> {

        return suspendCancellableCoroutine {

            val result = PinsBLEResult<String, PinsBLEError>()
            val flyCallback = object : Callback<String>() {
                override fun onSuccess(responseData: String?) {

                    result.success(resultInfo = responseData)
                }
                override fun onAppError(response: HttpResponse<String>?) : Boolean {

                    result.failure(errorMsg = response?.message, error = PinsBLEProgramError.serverException)
                    return true
                }
                override fun onError(throwable: Throwable?): Boolean {

                    result.failure(errorMsg = throwable?.message, error = PinsBLEProgramError.serverException)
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

    suspend fun getTeleReport(param: Map<String, Any?>): PinsBLEResult<String, PinsBLEError> {

        return suspendCancellableCoroutine {

            val result = PinsBLEResult<String, PinsBLEError>()
            val flyCallback = object : Callback<String>() {
                override fun onSuccess(responseData: String?) {

                    result.success(resultInfo = responseData)
                }
                override fun onAppError(response: HttpResponse<String>?) : Boolean {

                    result.failure(errorMsg = response?.message, error = PinsBLEProgramError.serverException)
                    return true
                }
                override fun onError(throwable: Throwable?): Boolean {

                    result.failure(errorMsg = throwable?.message, error = PinsBLEProgramError.serverException)
                    return super.onError(throwable)
                }
                override fun onComplete() {
                    super.onComplete()
                    it.resume(result, null)
                }
            }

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

                    PinsLogger.logWarn("恢复参数接口调用失败：requestRecovery error:${response?.message}")
                    result.failure(errorMsg = response?.message, error = PinsBLEProgramError.serverException)
                    return true
                }

                override fun onError(throwable: Throwable?): Boolean {

                    PinsLogger.logWarn("恢复参数接口调用失败：requestRecovery error:${throwable?.message}")
                    result.failure(errorMsg = throwable?.message, error = PinsBLEProgramError.serverException)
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
