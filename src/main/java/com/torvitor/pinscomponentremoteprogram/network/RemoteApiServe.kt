/*
 * Declares the Retrofit endpoints of the remote-program backend, one method per call, each
 * returning an RxJava Observable of the shared HttpResponse wrapper; with Retrofit's RxJava
 * adapter the request runs when the Observable is subscribed, not when the method is called. Most
 * methods post a Map body whose keys the caller builds, and a few put an id into the path instead.
 * Every path here is relative, so the companion's baseUrl picks the server for the whole
 * interface, and a non-null pins.remote.api.url system property overrides the environment switch
 * without reading the environment at all. checkPaymentResult is the only GET; every other method
 * is a POST, including those that send no body.
 */
package com.torvitor.pinscomponentremoteprogram.network

import com.torvitor.base_common.base.Environment
import com.torvitor.base_net.network.HttpResponse
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteContext
import com.torvitor.pinscomponentremoteprogram.section.data.DirectRemoteBean
import com.torvitor.pinscomponentremoteprogram.section.data.DiscountCardBean
import com.torvitor.pinscomponentremoteprogram.section.data.IntroduceDetailBean
import com.torvitor.pinscomponentremoteprogram.section.data.MedicineNameBean
import com.torvitor.pinscomponentremoteprogram.section.data.MyPrivateDoctorBean
import com.torvitor.pinscomponentremoteprogram.section.data.PatientDetail
import com.torvitor.pinscomponentremoteprogram.section.data.RemoteOrderSn
import com.torvitor.pinscomponentremoteprogram.section.data.RemoteReserveDoctorBean
import com.torvitor.pinscomponentremoteprogram.section.data.TeleproListBean
import com.torvitor.pinscomponentremoteprogram.section.order.data.InquiryBean
import com.torvitor.pinscomponentremoteprogram.section.order.data.OrderBean
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.data.AppointmentLastContentBean
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.data.DirectAppointmentControlOrderBean
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

@JvmSuppressWildcards
interface RemoteApiServe {

    /**
     * 搜索药品
     */
    @POST("api3/v1/inquiry/medicine/getList")
    fun getMedicineListByName(@Body map: Map<String, Any?>): Observable<HttpResponse<List<MedicineNameBean>>>

    /**
     * 我的专属医生
     */
    @POST("api3/v1/special/patient/getMyPrivateDoctor")
    fun getMyPrivateDoctor(@Body map: Map<String, Any?>): Observable<HttpResponse<List<MyPrivateDoctorBean>>>

    /**
     * 工单详情
     */
    @POST("api3/v1/order/getOrderDetail/{id}")
    fun getOrderDetail(@Path("id") id: Int): Observable<HttpResponse<InquiryBean>>

    /**
     * 植入信息
     */
    @POST("api3/v1/order/getInquiryInfo/{id}")
    fun getIntroduceDetail(@Path("id") id: Int?): Observable<HttpResponse<IntroduceDetailBean>>

    /**
     * 获取最近处方
     */
    @POST("api3/v1/inquiry/getLastMedicines/{patientId}")
    fun getLastMedicines(@Path("patientId") patientId: String): Observable<HttpResponse<String>>

    /**
     * 获取全部工单
     */
    @POST("api3/v1/order/patient/getAllList")
    fun getAllList(@Body map: Map<String, Any?>): Observable<HttpResponse<List<OrderBean>>>

    /**
     * 患者取消问诊
     */
    @POST("api3/v1/inquiry/patient/cancel")
    fun cancel(@Body map: Map<String, Any?>): Observable<HttpResponse<Any?>>

    /**
     * 获取预约列表
     */
    @POST("api3/v1/appointment/patient/getAppointmentList")
    fun getAppointmentList(@Body map: Map<String, Any?>): Observable<HttpResponse<List<DirectRemoteBean>>>


    /**
     * 获取我的优惠券列表
     */
    @POST("api3/v1/coupon/patient/query")
    fun getCouponList(@Body map: Map<String, Any?>): Observable<HttpResponse<List<DiscountCardBean>>>

    /**
     * 提交预约
     */
    @POST("api3/v1/appointment/submitAppointment")
    fun submitAppointment(@Body map: Map<String, Any?>): Observable<HttpResponse<Int>>

    /**
     * 患者取消预约
     */
    @POST("api3/v1/appointment/patientCancel")
    fun patientCancelAppointment(@Body map: Map<String, Any?>): Observable<HttpResponse<Any?>>

    /**
     * 患者签到
     */
    @POST("api3/v1/appointment/patient/signIn")
    fun signIn(@Body map: Map<String, Any?>): Observable<HttpResponse<Any?>>

    /**
     * 新增反馈
     */
    @POST("api3/v1/common/feedback/add")
    fun addFeedback(@Body map: Map<String, Any?>): Observable<HttpResponse<Any?>>


    /**
     * 获取海外工单列表
     */
    @POST("api3/v1/appointment/oversea/getOrderList")
    fun getOverseaOrderList(@Body map: Map<String, Any?>): Observable<HttpResponse<List<OrderBean>>>

    /**
     * 获取预约服务商单号
     */
    @POST("api3/v1/appointment/patient/getServiceSn")
    fun getServiceSn(@Body map: Map<String, Any?>): Observable<HttpResponse<RemoteOrderSn>>


    /**
     * 获取设备列表
     */
    @POST("api3/patient/IPG/getTeleproList")
    fun getTeleproList(@Body map: Map<String, Any?>): Observable<HttpResponse<List<TeleproListBean>>>

    /**
     * 获取可预约医生列表
     */
    @POST("api3/v1/appointment/patient/getDoctorList/{patientRealId}")
    fun getReserveList(@Path("patientRealId") patientRealId: Int?): Observable<HttpResponse<List<RemoteReserveDoctorBean>>>

    /**
     * 直接控制，生成订单
     */
    @POST("api3/v1/appointment/directControlOrder")
    fun directAppointmentControlOrder(@Body map: Map<String, Any?>): Observable<HttpResponse<DirectAppointmentControlOrderBean>>

    /**
     * 预约医生,获取最新入会文案
     */
    @POST("api3/v1/appointment/getLastContent")
    fun appointmentGetLastContent(@Body map: Map<String, Any?>): Observable<HttpResponse<AppointmentLastContentBean>>

    /**
     * 取消支付
     */
    @POST("api3/v1/order/payCancel")
    fun cancelPay(@Body map: Map<String, Any?>): Observable<HttpResponse<Any?>>

    /**
     * 支付结束检查结果
     */
    @GET("api3/v1/pay/checkPayment/{orderSn}")
    fun checkPaymentResult(@Path("orderSn") orderSn: String): Observable<HttpResponse<Any?>>

    /**
     * 获取患者个人信息
     */
    @POST("api3/v1/patient/getUserDetail/{patientId}")
    fun getUserDetail(@Path("patientId") patientId: String): Observable<HttpResponse<PatientDetail?>>

    // 区分环境
    companion object {
        // The environment is read on every call, but Retrofit fixes its base URL when the instance
        // is built, so the environment must be set before that. The when has no else branch, so a
        // new Environment value must get its own branch here. Each base URL ends with "/", and the
        // endpoint paths have no leading "/", so "api3/..." is appended after the base path. A
        // path starting with "/" would drop the base path.
        fun baseUrl() = System.getProperty("pins.remote.api.url") ?: when (RemoteContext.share.environment) {

            // Production is the only HTTPS base without an explicit port. Keep the trailing "/"
            // when changing any of these values.
            Environment.ProductionEnvironment -> {
                "https://api.alpha.example/app/"
            }

            // The test base is plain HTTP to a private-network address on port 10000 with no path
            // prefix, so endpoint paths start at the server root. It is reachable only from that
            // network. On Android 9 and later, requests to it need cleartext traffic allowed in
            // the app's network security settings.
            Environment.TestEnvironment -> {
                "http://192.168.5.62:10000/"
            }

            // The dev base adds the path prefix dev/alpha/ under the same host and port that
            // RemotePinsDevApiService uses for dev. For example, getAllList resolves to
            // dev/alpha/api3/v1/order/patient/getAllList on that host. Changing the host here does
            // not move the other service's dev base.
            Environment.DevEnvironment -> {
                "https://dev.beta.example:10000/dev/alpha/"
            }

        }
    }
}
