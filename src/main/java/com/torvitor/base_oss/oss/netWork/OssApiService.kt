package com.torvitor.base_oss.oss.netWork

import com.torvitor.base_net.network.HttpResponse
import com.torvitor.base_oss.oss.OssData
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Each api3 endpoint has a pins-soft-api counterpart of the same shape. Callers use the
 * counterpart when no token is held. Map bodies keep their declared types (no wildcards), which
 * Retrofit requires.
 */
@JvmSuppressWildcards
interface OssApiService {

    @POST("api3/v1/pins-oss/object/sign-url-batch")
    fun signUrlBatch(@Body requestBody: Map<String, Any>): Observable<HttpResponse<List<String>>>

    /**
     * There is no fixed path here: the caller passes the full request URL.
     */
    @GET
    fun getOssToken(@Url url: String): Observable<HttpResponse<OssData>>

    @POST("api3/v1/pins-oss/object/records/save")
    fun saveOssRecord(@Body requestBody: Map<String, Any>): Observable<HttpResponse<Any>>

    @POST("api3/v1/pins-oss/object/delete")
    fun deleteOssRecord(@Body requestBody: Map<String, Any>): Observable<HttpResponse<Any>>


    // 不带token的接口
    @POST("pins-soft-api/v1/pins-oss/object/sign-url-batch")
    fun signUrlBatchNoToken(@Body requestBody: Map<String, Any>): Observable<HttpResponse<List<String>>>

    @POST("pins-soft-api/v1/pins-oss/object/records/save")
    fun saveOssRecordNoToken(@Body requestBody: Map<String, Any>): Observable<HttpResponse<Any>>

    @POST("pins-soft-api/v1/pins-oss/object/delete")
    fun deleteOssRecordNoToken(@Body requestBody: Map<String, Any>): Observable<HttpResponse<Any>>

}
