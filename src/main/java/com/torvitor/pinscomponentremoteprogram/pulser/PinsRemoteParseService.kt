/*
 * Turns two callback-based network requests into suspend functions that report their outcome
 * through a PinsBLEResult. Each method creates an empty result, passes a Retrofit call from
 * apiServe to Ant.flyForWholeResponse, and fills the result in onSuccess, onAppError or onError.
 * The coroutine is resumed only in onComplete, so it stays suspended until that callback runs
 * after the others. Server-side errors and thrown exceptions both become serverException, carrying
 * the server message or the exception message.
 */
package com.torvitor.pinscomponentremoteprogram.pulser

import android.content.Context
import com.torvitor.base_net.network.Ant
import com.torvitor.base_net.network.Callback
import com.torvitor.base_net.network.HttpResponse
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.isProductionEnvironment
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinscomponentremoteprogram.network.RemotePinsDevApiService
import com.torvitor.pinscomponentremoteprogram.network.RemoteRetrofitTools
import com.torvitor.pinscomponentremoteprogram.network.data.TelemetryDataBean
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteContext
import com.torvitor.pinscomponentremoteprogram.utils.getCurrentLanguageCode
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 简介：解析服务
 */
class PinsRemoteParseService {
    var apiServe: RemotePinsDevApiService = RemoteRetrofitTools.createApi(
        RemotePinsDevApiService::class.java
    )

    /**
     * Sends the raw data together with the app's current language code. The environment check only
     * chooses between getTeleReport and getTeleReportTest; both get the same map.
     */
    suspend fun getTeleReport(paramData: String): PinsBLEResult<String, PinsBLEError> {
        return suspendCancellableCoroutine {
            val result = PinsBLEResult<String, PinsBLEError>()
            val map = mapOf(
                "rawdata" to paramData,
                "lang" to getCurrentLanguageCode(RemoteContext.share.mApplication as Context)
            )
            Ant.flyForWholeResponse(
                if (isProductionEnvironment()) apiServe.getTeleReport(map)
                else apiServe.getTeleReportTest(map),
                object : Callback<String>() {
                    override fun onComplete() {
                        super.onComplete()
                        // Resumes with whatever the earlier callbacks put into the result. The
                        // null argument means no extra cleanup runs on cancellation.
                        it.resume(result, null)
                    }

                    override fun onSuccess(data: String) {
                        result.success(data)
                    }

                    override fun onAppError(it: HttpResponse<String>?): Boolean {
                        result.failure(it?.message, PinsBLEProgramError.serverException)
                        return true
                    }

                    override fun onError(e: Throwable?): Boolean {
                        result.failure(e?.message, PinsBLEProgramError.serverException)
                        // Unlike addTelemetryData, the return value here comes from the base
                        // Callback instead of being fixed to true.
                        return super.onError(e)
                    }
                })
        }
    }


    suspend fun addTelemetryData(telemetryDataBean: TelemetryDataBean): PinsBLEResult<Any, PinsBLEError> {
        return suspendCancellableCoroutine {
            val result = PinsBLEResult<Any, PinsBLEError>()
            // The callback type is HttpResponse<Any?>, so on success the result stores the whole
            // response object, not just its payload.
            Ant.flyForWholeResponse(apiServe.addTelemetryData(telemetryDataBean),
                object : Callback<HttpResponse<Any?>>() {
                    override fun onSuccess(data: HttpResponse<Any?>) {
                        result.success(data)
                    }

                    override fun onAppError(it: HttpResponse<HttpResponse<Any?>>?): Boolean {
                        result.failure(it?.message, PinsBLEProgramError.serverException)
                        return true
                    }

                    override fun onComplete() {
                        super.onComplete()
                        it.resume(result, null)
                    }

                    override fun onError(e: Throwable?): Boolean {
                        result.failure(e?.message, PinsBLEProgramError.serverException)
                        return true
                    }
                })
        }
    }
}
