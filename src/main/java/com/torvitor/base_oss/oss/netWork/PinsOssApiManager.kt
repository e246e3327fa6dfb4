/*
 * Wraps the OSS backend calls (token fetch, batch URL signing, record save and record delete)
 * around OssApiService and Ant.fly callbacks, and exposes each one as a suspend function, a
 * completion lambda or an RxJava Single. Every call except getOssToken reads PinsOssManager's
 * token when it builds its request. When that token is empty it picks the pins-soft-api variant,
 * so a token set later only affects later requests. The failure callbacks shown deliver a value
 * instead of an error: null, the unsigned input list, an empty list, false, or a
 * SaveRecordResponse whose flag is false, and callers must check for those values.
 */
package com.torvitor.base_oss.oss.netWork

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.base_net.network.Ant
import com.torvitor.base_net.network.Callback
import com.torvitor.base_net.network.HttpResponse
import com.torvitor.base_oss.oss.OssData
import com.torvitor.base_oss.oss.PinsOssLogUtils
import com.torvitor.base_oss.oss.PinsOssManager
import io.reactivex.Single
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

object PinsOssApiManager {

    /**
     * Suspends until the Ant.fly callback fires. It resumes with the OssData on success and with
     * null on either an application error or a transport error, so the caller tests for null
     * instead of catching.
     */
    suspend fun getOssToken(url: String): OssData? {
        return suspendCancellableCoroutine { continuation ->
            val ossToeknApi = ossService.getOssToken(url)
            Ant.fly(ossToeknApi, object :
                    Callback<OssData>() {
                override fun onSuccess(ossToken: OssData?) {
                    continuation.resume(ossToken)
                    PinsOssLogUtils.logInfo(
                        "[base_oss]Ant Fly Call: success, url = $url"            )
                }

                override fun onAppError(response: HttpResponse<OssData>): Boolean {
                    PinsOssLogUtils.logError(
                        "[base_oss]Ant Fly Call: failed, code = ${response.error_code}, msg = ${response.message}, url = $url",
                    )
                    continuation.resume(null)
                    return true
                }

                override fun onError(th: Throwable): Boolean {
                    PinsOssLogUtils.logError("[base_oss]Ant Fly Call: failed, msg = $url")

                    continuation.resume(null)
                    return true
                }
            })
        }
    }

    /**
     * The service that PinsOssManager.prepare built for its auth base URL.
     */
    private val ossService: OssApiService
        get() = PinsOssManager.instance.apiService


    /**
     * Sends urlList with an expiry of duration seconds (default 60 * 60 = 3600, one hour). The
     * completion gets either the signed list from the server or, on any failure, the original
     * urlList. The caller therefore always receives a list, but cannot tell signed from unsigned
     * URLs by its size.
     */
    fun SignUrlApiManagerAsync(urlList: List<String>, userid: String, duration: Int = 60 * 60, completion: (List<String>) -> Unit) {
        val param = mapOf("url_list" to urlList, "duration_seconds" to duration, "userid" to userid)

        val api = if (PinsOssManager.getInstance().token.isEmpty()) ossService.signUrlBatchNoToken(param) else ossService.signUrlBatch(param)
        Ant.fly(api, object: Callback<List<String>>() {
            override fun onSuccess(data: List<String>) {
                postLog("签名接口异步化调用成功：入参：${JsonTools.toString(param)}, 返参： ${JsonTools.toString(data)}")
                completion(data)
            }

            override fun onAppError(response: HttpResponse<List<String>>): Boolean {
                postLog("签名接口异步化调用失败：入参：${JsonTools.toString(param)}, 返参： ${JsonTools.toString(response)}")
                completion(urlList)

                return true;
            }

            override fun onError(th: Throwable): Boolean {
                postLog("签名接口异步化调用失败：入参：${JsonTools.toString(param)}, 返参： $th")
                completion(urlList)

                return true
            }
        })

    }

    /**
     * Uses flyForWholeResponse, so onSuccess receives the HttpResponse envelope itself, and its
     * success flag decides the outcome. The completion gets that flag plus a log message holding
     * the request and the reply, and both failure callbacks report false.
     */
    fun SaveRecordApiManagerAsync(directory_id: Int, object_key_list: Array<String>, userid: String, completion: (SaveRecordResponse) -> Unit) {
        val param = mapOf("directory_id" to directory_id, "object_key_list" to object_key_list, "userid" to userid)

        val api = if (PinsOssManager.getInstance().token.isEmpty()) ossService.saveOssRecordNoToken(param) else ossService.saveOssRecord(param)
        Ant.flyForWholeResponse(api, object: Callback<HttpResponse<Any>>() {
            override fun onSuccess(data: HttpResponse<Any>) {
                val logMessage = "入参：${JsonTools.toString(param)} , 返参： ${JsonTools.toString(data)}"
                // A delivered response can still carry success = false; that case is logged as a
                // failure and its flag is passed on unchanged.
                if (data.success) {
                    postLog("OSS Token 落库成功:$logMessage")
                } else {
                    postLog("OSS Token 落库失败:$logMessage")
                }
                completion(SaveRecordResponse(data.success, logMessage))
            }

            override fun onAppError(response: HttpResponse<HttpResponse<Any>>): Boolean {
                val logMessage = "入参：${JsonTools.toString(param)} , 返参： ${JsonTools.toString(response)}"
                postLog("OSS Token 落库失败:$logMessage")

                completion(SaveRecordResponse(false, logMessage))
                return true
            }

            override fun onError(th: Throwable): Boolean {
                val logMessage = "入参：${JsonTools.toString(param)} , 返参：$th"
                postLog("OSS Token 落库失败:$logMessage")

                completion(SaveRecordResponse(false, logMessage))
                return true
            }
        })
    }

    /**
     * Performs the same save as SaveRecordApiManagerAsync, wrapped in a Single. The body of
     * Single.create runs for each subscriber, so each subscription rebuilds the parameters,
     * rereads the token and sends a new request. Failures are emitted through onSuccess with a
     * false flag, and unlike the async form nothing is logged here.
     */
    fun SaveRecordApiManager(directory_id: Int, object_key_list: Array<String>, userid: String): Single<SaveRecordResponse> {
        return Single.create<SaveRecordResponse> {
            val param = mapOf("directory_id" to directory_id, "object_key_list" to object_key_list, "userid" to userid)
            val api = if (PinsOssManager.getInstance().token.isEmpty()) ossService.saveOssRecordNoToken(param) else ossService.saveOssRecord(param)

            Ant.flyForWholeResponse(api, object : Callback<HttpResponse<Any>>() {
                override fun onSuccess(data: HttpResponse<Any>) {
                    val logMessage = "入参：${JsonTools.toString(param)} , 返参： ${JsonTools.toString(data)}"
                    if (data.success) {
                        it.onSuccess(SaveRecordResponse(true, logMessage))
                    } else {
                        it.onSuccess(SaveRecordResponse(false, logMessage))

                    }

                }

                override fun onAppError(response: HttpResponse<HttpResponse<Any>>): Boolean {
                    val logMessage = "入参：${JsonTools.toString(param)} , 返参： ${JsonTools.toString(response)}"

                    it.onSuccess(SaveRecordResponse(false, logMessage))

                    return true
                }

                override fun onError(th: Throwable): Boolean {
                    val logMessage = "入参：${JsonTools.toString(param)} , 返参：$th"

                    it.onSuccess(SaveRecordResponse(false, logMessage))

                    return true
                }
            })
        }
    }

    /**
     * Single form of URL signing. On an application or transport error it emits an empty list
     * rather than the input list that SignUrlApiManagerAsync returns, so a caller that matches
     * results to inputs by position must check the size first.
     */
    fun SignUrlApiManager(urlList: List<String>, userid: String, duration: Int = 60 * 60): Single<List<String>> {
        return Single.create<List<String>> {
            val param = mapOf("url_list" to urlList, "userid" to userid, "duration_seconds" to duration)
            val api = if (PinsOssManager.getInstance().token.isEmpty()) ossService.signUrlBatchNoToken(param) else ossService.signUrlBatch(param)

            Ant.fly(api, object : Callback<List<String>>() {
                override fun onSuccess(data: List<String>) {
                    postLog("签名接口调用成功：入参：${JsonTools.toString(param)} , 返参： ${JsonTools.toString(data)}")

                    it.onSuccess(data)
                }

                override fun onAppError(response: HttpResponse<List<String>>): Boolean {
                    // The value is emitted before the super call, so the subscriber already has
                    // its result whatever the base class does next; a Single emitter ignores any
                    // later emission.
                    it.onSuccess(listOf<String>())
                    postLog("签名接口调用失败：入参：${JsonTools.toString(param)} , 返参： ${JsonTools.toString(response)}")

                    return super.onAppError(response)
                }

                override fun onError(th: Throwable): Boolean {
                    it.onSuccess(listOf<String>())
                    return super.onError(th)
                }
            })
        }
    }

    /**
     * Reports the envelope's success flag on delivery and false from either failure callback. When
     * onSuccess receives a null envelope, neither the completion nor the log runs.
     */
    fun DeleteRecordApiManager(object_key_list: Array<String>, userid: String, completion: (Boolean) -> Unit) {
        val param = mapOf("object_key_list" to object_key_list, "userid" to userid)
        val api = if (PinsOssManager.getInstance().token.isEmpty()) ossService.deleteOssRecordNoToken(param) else ossService.deleteOssRecord(param)

        Ant.flyForWholeResponse(api, object: Callback<HttpResponse<Any>>() {
            override fun onSuccess(data: HttpResponse<Any>?) {
                data?.let {
                    completion(it.success)
                    postLog("删除OSS资源成功：请求参数：${JsonTools.toString(param)}， 返参：${JsonTools.toString(data)}")
                }
            }

            override fun onAppError(response: HttpResponse<HttpResponse<Any>>): Boolean {
                completion(false)
                postLog("删除OSS资源失败：参数：${JsonTools.toString(param)}， 返参： ${JsonTools.toString(response)}")
                return true
            }

            override fun onError(th: Throwable): Boolean {
                completion(false)
                postLog("删除OSS资源失败：参数：${JsonTools.toString(param)}， 返参： $th")
                return true
            }
        })
    }

    // 日志记录封装，统一添加 [oss manager] 前缀并以警告级别输出
    fun postLog(event: String) {
        val warningMessage = "[oss manager]：$event"
        PinsOssLogUtils.logWarn(warningMessage)
    }

}
