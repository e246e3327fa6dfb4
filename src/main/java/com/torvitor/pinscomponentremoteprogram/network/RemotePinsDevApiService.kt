/*
 * Declares the Retrofit endpoints of the pins-soft-api backend, covering version and configuration
 * lookups, device telemetry, doctor availability and appointment lists, video-recording calls and
 * remote-control records; each is a POST returning an Observable. Relative paths resolve against
 * the companion's baseUrl, which a non-null pins.remote.pinsdev.url system property overrides.
 * getTeleReport, getTeleReportTest, ParamRecovery and ParamRecoveryTest instead carry absolute
 * URLs, which Retrofit uses as given without the base URL, so they ignore the environment and the
 * caller chooses the production or test variant. Those four also return a plain String or
 * ParamRecoverData rather than the HttpResponse wrapper, so their results are not unwrapped the
 * same way.
 */
package com.torvitor.pinscomponentremoteprogram.network

import com.torvitor.base_common.base.Environment
import com.torvitor.base_net.network.HttpResponse
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.dataCenter.ParamRecoverData
import com.torvitor.pinscomponentremoteprogram.network.data.TelemetryDataBean
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteContext
import com.torvitor.pinscomponentremoteprogram.section.data.AppointmentDoctorTimeListBean
import com.torvitor.pinscomponentremoteprogram.section.data.DirectRemoteBean
import com.torvitor.pinscomponentremoteprogram.section.data.DoctorStateBean
import com.torvitor.pinscomponentremoteprogram.section.data.RemoteVideoData
import com.torvitor.pinscomponentremoteprogram.section.data.RemotectrlMedicine
import com.torvitor.pinscomponentremoteprogram.section.data.RemotectrlRecord
import com.torvitor.pinscomponentremoteprogram.section.data.VideoRecord
import com.torvitor.pinscomponentremoteprogram.section.order.data.AliyunVoiceBean
import com.torvitor.pinscomponentremoteprogram.section.remoteSp.data.ProductInfoBean
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

@JvmSuppressWildcards
interface RemotePinsDevApiService {
    /**
     * 版本更新
     */
    @POST("pins-soft-api/v1/soft/get/version/info")
    fun getProductInfo(@Body map: Map<String, Any?>): Observable<HttpResponse<ProductInfoBean>>

    /**
     * 获取阿里云配置
     */
    @POST("pins-soft-api/v1/user/get/configInfo")
    fun getAliyunConfig(@Body map: Map<String, Any?>): Observable<HttpResponse<String>>

    /**
     * 获取阿里云离线语音Token
     */
    @POST("pins-soft-api/v1/appointment/nui/getToken")
    fun getAliyunVoiceToken(): Observable<HttpResponse<AliyunVoiceBean>>

    /**
     * 推送数据
     */
    @POST("pins-soft-api/v1/device/addTelemetryData")
    fun addTelemetryData(@Body telemetryDataBean: TelemetryDataBean): Observable<HttpResponse<Any?>>

    /**
     * 获取推送数据
     */
    @POST("pins-soft-api/v1/device/getTelemetryDataList")
    fun getTelemetryDataList(@Body map: Map<String, Any?>): Observable<HttpResponse<List<TelemetryDataBean>>>

    /**
     * 获取医生在线状态
     */
    @POST("pins-soft-api/v1/appointmentSign/patient/getOnLineDoctor/{pinsmedId}")
    fun getOnLineDoctor(@Path("pinsmedId") pinsmedId: Int?): Observable<HttpResponse<DoctorStateBean>>

    /**
     * 获取所有关联关系
     */
    @POST("pins-soft-api/v1/s50x/getAllByRelatedSn/v2")
    fun getAllByRelatedSn(@Body map: Map<String, Any?>): Observable<HttpResponse<String>>

    /**
     * 获取关联的ipg数据
     */
    @POST("https://api.gamma.example/api/parser/getTeleReport")
    fun getTeleReport(@Body map: Map<String, Any?>): Observable<String>

    /**
     * 获取关联的ipg数据 测试环境
     */
    @POST("http://parser-test.dev.gamma.example/getTeleReport")
    fun getTeleReportTest(@Body map: Map<String, Any?>): Observable<String>

    /**
     * 还原ipg判读数据
     */
    @POST("pins-soft-api/v1/ipgUpdate/restoreParam")
    fun restoreParam(@Body map: Map<String, Any?>): Observable<HttpResponse<Any?>>

    /**
     * 保存ipg第三方判读数据
     */
    @POST("pins-soft-api/v1/ipgUpdate/saveTeleproInfo")
    fun saveTeleproInfo(@Body map: Map<String, Any?>): Observable<HttpResponse<Any?>>

    /**
     * 参数恢复解析
     */
    @POST("https://api.gamma.example/api/parser/ParamRecovery")
    fun ParamRecovery(@Body map: Map<String, Any?>): Observable<ParamRecoverData>

    /**
     * 参数恢复解析 测试环境
     */
    @POST("http://parser-test.dev.gamma.example/ParamRecovery")
    fun ParamRecoveryTest(@Body map: Map<String, Any?>): Observable<ParamRecoverData>

    /**
     * 直接预约获取预约列表
     */
    @POST("pins-soft-api/v1/appointmentSign/patient/getDirectDoctorList")
    fun getDirectDoctorList(@Body map: Map<String, Any?>): Observable<HttpResponse<List<DirectRemoteBean>>>

    /**
     * 签到结束获取预约列表
     */
    @POST("pins-soft-api/v1/appointmentSign/patient/getSignInList")
    fun getSignInList(@Body map: Map<String, Any?>): Observable<HttpResponse<List<DirectRemoteBean>>>

    /**
     * 开始录制
     */
    @POST("pins-soft-api/v1/videoRecording/start")
    fun startVideoRecording(@Body map: Map<String, Any?>): Observable<HttpResponse<RemoteVideoData?>>

    /**
     * 结束录制
     */
    @POST("pins-soft-api/v1/videoRecording/stop")
    fun stopVideoRecording(@Body map: Map<String, Any?>): Observable<HttpResponse<Any?>>

    /**
     * 录制文件上传
     */
    @POST("pins-soft-api/v1/videoRecording/addFile")
    fun addRecordFile(@Body map: Map<String, Any?>): Observable<HttpResponse<VideoRecord>>

    /**
     * 获取远程控制记录
     */
    @POST("pins-soft-api/v1/remoteCtrlRecord/getRecordList")
    fun getRemoteCtrlRecord(@Body map: Map<String, Any?>): Observable<HttpResponse<List<RemotectrlRecord>>>

    /**
     * 上报录制时长
     */
    @POST("pins-soft-api/v1/videoRecording/addDuration")
    fun addDuring(@Body map: Map<String, Any?>): Observable<HttpResponse<Any?>>


    /**
     * 获取处方列表
     */
    @POST("pins-soft-api/v1/remoteCtrlRecord/getMedicineHistory/{trmtchiefId}")
    fun getMedicineHistory(@Path("trmtchiefId") trmtchiefId: String): Observable<HttpResponse<List<RemotectrlMedicine>>>

    /**
     * 医生告知页面获取时间列表
     */
    @POST("pins-soft-api/v1/appointmentTimeSet/get")
    fun getDoctorAppointmentTimeList(@Body map: Map<String, Any?>): Observable<HttpResponse<List<AppointmentDoctorTimeListBean>>>

    // 区分环境
    companion object {
        // This works the same as RemoteApiServe.baseUrl. The environment is read on every call,
        // each base ends with "/", and "pins-soft-api/..." paths are appended after the base path.
        // The environment must be set before the Retrofit instance that uses this URL is built.
        fun baseUrl() = System.getProperty("pins.remote.pinsdev.url") ?: when (RemoteContext.share.environment) {

            // The production base is HTTPS with the app/ path prefix, on the same host as the
            // absolute parser endpoints above. Those endpoints are not resolved against this base,
            // so changing it does not move them, and changing them does not affect the
            // pins-soft-api paths here.
            Environment.ProductionEnvironment -> {
                "https://api.gamma.example/app/"
            }

            // The test base is plain HTTP with no port and no path prefix, so pins-soft-api paths
            // sit at the server root. The parser test endpoints use a separate host of their own.
            // On Android 9 and later, cleartext traffic must be allowed in the app's network
            // security settings for this base to work.
            Environment.TestEnvironment -> {
                "http://tele.dev.gamma.example/"
            }

            // The dev base shares a host with RemoteApiServe's dev base and differs only in the
            // last path segment. Keep both trailing segments distinct when editing.
            Environment.DevEnvironment -> {
                "https://dev.beta.example:10000/dev/gamma/"
            }

        }
    }
}
