/*
 * Declares the app's HTTP endpoints as a Retrofit service: each abstract method pairs a verb and a
 * path with a return type, and Retrofit generates the code that serializes the @Body map, fills
 * @Path segments, adds @HeaderMap headers and parses the reply into the declared type. Relative
 * paths resolve against the base URL from the static baseUrl method, which comes from a system
 * property or the current remote-setting environment. Annotations holding a full URL, and methods
 * taking @Url, bypass that base. All but one method return an RxJava 2 Observable, which sends its
 * request on each subscription; the download method returns a Call instead. Replies arrive in one
 * of two HttpResponse wrappers or TempRes, or unwrapped, as in the parser-service calls.
 */
package com.torvitor.gardaza.network;

import com.brasavel.business.business.ECGReadInsBean;
import com.torvitor.brasavel.business.EEGReadInsbean;
import com.torvitor.base_common.base.Environment;
import com.torvitor.network.HttpResponse;
import com.torvitor.network.TempRes;
import com.torvitor.pinscomponentremoteprogram.section.data.DirectRemoteBean;
import com.torvitor.pinscomponentremoteprogram.section.data.DoctorInfoBean;
import com.torvitor.pinscomponentremoteprogram.section.data.RemoteReserveDoctorBean;
import com.torvitor.gardaza.component.buymedicine.data.model.MenueState;
import com.torvitor.gardaza.component.buymedicine.data.model.PrescriptionCount;
import com.torvitor.gardaza.component.buymedicine.model.UserDrugInfoBean;
import com.torvitor.gardaza.component.buymedicine.model.UserInfoCheckBean;
import com.torvitor.gardaza.component.buymedicine.model.WechatUserInfoBean;
import com.torvitor.gardaza.component.common.NewYearBean;
import com.torvitor.gardaza.component.coupon.CouponBean;
import com.torvitor.gardaza.component.diagnosis.business.AnswerListBean;
import com.torvitor.gardaza.component.diagnosis.business.AnswerResult;
import com.torvitor.gardaza.component.diagnosis.business.AssesAnswerDetail;
import com.torvitor.gardaza.component.diagnosis.business.DbsRecordBean;
import com.torvitor.gardaza.component.diagnosis.business.DiseaseCategoryListBean;
import com.torvitor.gardaza.component.diagnosis.business.DiseaseQuestionItemBean;
import com.torvitor.gardaza.component.diagnosis.business.QuestionBean;
import com.torvitor.gardaza.component.diagnosis.business.QuestionNewBean;
import com.torvitor.gardaza.component.diagnosis.business.VnsEffectLabelBean;
import com.torvitor.gardaza.component.diary.business.DBSListData;
import com.torvitor.gardaza.component.diary.business.DiaryListBean;
import com.torvitor.gardaza.component.diary.business.DiarySnmBean;
import com.torvitor.gardaza.component.diary.business.DiaryVnsBean;
import com.torvitor.gardaza.component.diary.business.SNMListData;
import com.torvitor.gardaza.component.diary.business.VNSListData;
import com.torvitor.gardaza.component.discovery.business.ArticleBean;
import com.torvitor.gardaza.component.discovery.business.ArticleDetail;
import com.torvitor.gardaza.component.discovery.business.ArticlePictureBean;
import com.torvitor.gardaza.component.evaluation.Business.BaseInfoBean;
import com.torvitor.gardaza.component.evaluation.Business.EvaluateRecordBean;
import com.torvitor.gardaza.component.evaluation.Business.QuestionIdBean;
import com.torvitor.gardaza.component.followup.business.FolloupSubRecord;
import com.torvitor.gardaza.component.followup.business.FollowupDetail;
import com.torvitor.gardaza.component.followup.business.FollowupDetailQuestionList;
import com.torvitor.gardaza.component.followup.business.SummaryCount;
import com.torvitor.gardaza.component.home.business.BannerBean;
import com.torvitor.gardaza.component.home.business.ChannelStatusBean;
import com.torvitor.gardaza.component.home.business.HomeNoticeBean;
import com.torvitor.gardaza.component.home.business.MenuCountBean;
import com.torvitor.gardaza.component.home.business.TaskBean;
import com.torvitor.gardaza.component.home.business.UnreadBean;
import com.torvitor.gardaza.component.home.business.UserProfile;
import com.torvitor.gardaza.component.inquiry.model.CheckInquiryBean;
import com.torvitor.gardaza.component.inquiry.model.DiscountCardBean;
import com.torvitor.gardaza.component.inquiry.model.DoctorGoodsInfoBean;
import com.torvitor.gardaza.component.inquiry.model.DoctorListBean;
import com.torvitor.gardaza.component.inquiry.model.InquiryCurrentListBean;
import com.torvitor.gardaza.component.inquiry.model.InquiryOngoingBean;
import com.torvitor.gardaza.component.inquiry.model.IntroduceDetailBean;
import com.torvitor.gardaza.component.inquiry.model.MedicineNameBean;
import com.torvitor.gardaza.component.inquiry.model.MyDoctorListBean;
import com.torvitor.gardaza.component.invite.model.GetInviteListRes;
import com.torvitor.gardaza.component.medicine.business.ConfirmOrderModel;
import com.torvitor.gardaza.component.medicine.business.MedicineOrderDetailModel;
import com.torvitor.gardaza.component.medicine.business.TipModel;
import com.torvitor.gardaza.component.myDoctor.bean.AssistantBean;
import com.torvitor.gardaza.component.myDoctor.business.DoctorGroupBean;
import com.torvitor.gardaza.component.myDoctor.business.DoctorIdBean;
import com.torvitor.gardaza.component.myDoctor.business.DoctorListInfo;
import com.torvitor.gardaza.component.myDoctor.business.MyPrivateDoctorBean;
import com.torvitor.gardaza.component.myDoctor.business.PrivateDoctorApplyBean;
import com.torvitor.gardaza.component.myDoctor.business.PrivateDoctorOrderDetailBean;
import com.torvitor.gardaza.component.myDoctor.business.SearchDcotorBean;
import com.torvitor.gardaza.component.myGift.business.LogisticBean;
import com.torvitor.gardaza.component.myGift.business.MyGiftBean;
import com.torvitor.gardaza.component.pay.data.WeiXinPayInfo;
import com.torvitor.gardaza.component.person.SCSPackage.business.PackageOrderDoctorListBean;
import com.torvitor.gardaza.component.person.business.AddressBean;
import com.torvitor.gardaza.component.person.business.AddressNewBean;
import com.torvitor.gardaza.component.person.business.NoticeBean;
import com.torvitor.gardaza.component.person.business.PatientCardInfo;
import com.torvitor.gardaza.component.person.collect.business.CollectBean;
import com.torvitor.gardaza.component.person.order.business.MedicineOrderModel;
import com.torvitor.gardaza.component.person.order.business.OrderBean;
import com.torvitor.gardaza.component.person.picture.business.PictureBean;
import com.torvitor.gardaza.component.person.remotectrl.business.CheckCanEegCollectionBean;
import com.torvitor.gardaza.component.person.remotectrl.business.PackagingInstructionsBean;
import com.torvitor.gardaza.component.person.remotectrl.business.TeleReportBean;
import com.torvitor.gardaza.component.person.treatment.business.TreatmentBean;
import com.torvitor.gardaza.component.prescription.viewmodel.PrescriptionDetail;
import com.torvitor.gardaza.component.prescription.viewmodel.PrescriptionListBean;
import com.torvitor.gardaza.component.remoteChargeLog.LogDevInBean;
import com.torvitor.gardaza.component.remoteChargeLog.LogReadInsBean;
import com.torvitor.gardaza.component.remoteProgram.business.AppointmentLastContentBean;
import com.torvitor.gardaza.component.remoteProgram.business.DirectAppointmentControlOrderBean;
import com.torvitor.gardaza.component.remoteProgram.business.ParamRecoverData;
import com.torvitor.gardaza.component.remoteProgram.business.RemoteOrderSn;
import com.torvitor.gardaza.component.remoteProgram.business.TeleproListBean;
import com.torvitor.gardaza.component.remoteUpdate.DeviceInfoBean;
import com.torvitor.gardaza.component.remoteUpdate.UpdateInfoBean;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.component.videoInquiry.business.CommentBean;
import com.torvitor.gardaza.component.videoInquiry.business.InquiryBean;
import com.torvitor.gardaza.manageCenter.RemoteSettingBean;
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

/**
 * Retrofit implements only the abstract methods, through a dynamic proxy. The static baseUrl below
 * is ordinary code called directly on the interface, and no endpoint uses it. Several endpoints
 * share one path and differ only in headers or in the bean the same reply is parsed into, so the
 * method a caller picks decides the parsed shape.
 */
public interface ApiService {

    /**
     * Picks the base URL in a fixed order: the system property first, then three equality checks
     * against the environment singletons, then an empty-string fallback. Retrofit needs a base
     * ending in '/' so that relative paths such as api3/v1/user/logout are appended after the last
     * segment rather than replacing it; every literal returned below ends that way.
     */
    public static String baseUrl() {
        // Any non-null property value is returned exactly as set, with no check for a trailing
        // slash or a valid URL, and the environment is never consulted after that. The property is
        // read once for the test and again for the return.
        if (System.getProperty("gardaza.api.url") != null) return System.getProperty("gardaza.api.url");
        // equals is called on the singleton, not on the returned environment, so a null
        // environment gives false here instead of a NullPointerException. getEnvironment is called
        // afresh in each branch.
        if (Environment.DevEnvironment.INSTANCE.equals(RemoteSettingUtils.getEnvironment())) {
            // This base carries a path prefix after the host and port, so every relative endpoint
            // below lands under that prefix rather than at the host root.
            return "https://dev-gateway.example:10000/dev/app/";
        } else if (Environment.TestEnvironment.INSTANCE.equals(RemoteSettingUtils.getEnvironment())) {
            // This base is a bare host and port with no prefix, so the same relative path starts
            // directly at the root. Responses then come from a different route layout than in the
            // other two environments.
            return "http://192.168.5.62:10000/";
        } else if (Environment.ProductionEnvironment.INSTANCE.equals(RemoteSettingUtils.getEnvironment())) {
            // The production base also carries a path prefix, so relative endpoints resolve one
            // level below the host root, as in the first branch.
            return "https://gateway.example/app/";
        }else {
            // Reached for any other environment value, including null. The method never throws; it
            // hands back the empty string and leaves any error to whatever consumes it.
            return "";
        }
    }

    /**
     * Payload typed Object, so no bean shape is imposed on the data inside the wrapper, and
     * callers read only the wrapper's own fields. Many write endpoints below follow the same
     * pattern.
     */
    @POST("api3/v1/common/device/sign")
    Observable<HttpResponse<Object>> userSignTag(@Body Map<String, Object> param);

    //注销
    @POST("api3/v1/user/logout")
    Observable<HttpResponse<Object>> userExitTag(@Body Map<String, Object> param);


    // 获取验证码
    @POST("api3/v1/common/getMessageCode")
    Observable<HttpResponse<Object>> getMessageCode(@Body Map<String, Object> param);

    @POST("api3/v1/account/patient-delete")
    Observable<HttpResponse<Object>> accountPatientDelete(@Body Map<String, Object> param);

    // 短信登录
    @POST("api3/v1/user/doLogin/patient-sms")
    Observable<com.torvitor.gardaza.support.http.common.HttpResponse<PatientDetail>>  login3(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> param);

    // 重设手机号
    @POST("api3/v1/patient/resetTelephone")
    Observable<com.torvitor.gardaza.support.http.common.HttpResponse<Object>>  resetTelephone(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> param);

    // 获取用户详情
    @POST("api3/v1/patient/getUserDetail/{patientId}")
    Observable<HttpResponse<PatientDetail>> getUserDetail(@Path("patientId") String patientId);

    // 保存用户档案
    @POST("api3/v1/patient/setPatientDetail")
    Observable<HttpResponse<Object>> setPatientDetail(@Body Map<String, Object> param);

    /**
     * Posts to the scale module, while setPatientDetail just above posts to the patient module.
     * Both take an untyped map, so the keys each server route expects are enforced only by
     * callers.
     */
    @POST("api3/v1/scale/setPatientInfo")
    Observable<HttpResponse<Object>> setPatientInfo(@Body Map<String, Object> param);

    // 任务列表
    @POST("api3/v1/task/getTaskList/{userId}")
    Observable<HttpResponse<List<TaskBean>>> getTaskList(@Path("userId") String userId);

    //新年活动分享次数+1
    @POST("api3/new-year/forward/add")
    Observable<HttpResponse<Object>> addShareCount(@Body Map<String, Object> param);


    //医生团队接口
    @POST("api3/v1/doctor/getTeam")
    Observable<HttpResponse<List<DoctorGroupBean>>> getDoctorTeam(@Body Map<String, Object> param);

    //获取新年活动分享信息
    @GET()
    Observable<HttpResponse<NewYearBean>> getShareImage(@Url String url);

    // 意见反馈
    @POST("api3/v1/common/feedback/add")
    Observable<HttpResponse<Object>> addFeedback(@Body Map<String, Object> param);

    // ----------------------我的问诊---------------------------

    // 进行中的问诊列表
    @POST("api3/v1/inquiry/patient/getOnGoingList")
    Observable<HttpResponse<List<InquiryCurrentListBean>>> getOnGoingList(@Body Map<String, Object> param);

    /**
     * A read sent as POST with a body map, like nearly every query in this interface. Retrofit
     * draws no distinction between reads and writes beyond the verb annotation.
     */
    @POST("api3/v1/common/getChannelStatus")
    Observable<HttpResponse<ChannelStatusBean>> getChannelStatus(@Body Map<String, Object> param);

    // 取消问诊
    @POST("api3/v1/inquiry/patient/cancel")
    Observable<HttpResponse<Object>> cancel(@Body Map<String, Object> param);

    // 结束问诊
    @POST("api3/v1/inquiry/finishInquiry")
    Observable<HttpResponse<Object>> finishInquiry(@Body Map<String, Object> param);

    // 检查是否支付成功
    @GET
    Observable<HttpResponse<Object>> checkPaymentResult(@Url String url);


    // 提交问诊
    @POST("api3/v1/inquiry/submitInquiry")
    Observable<HttpResponse<Integer>> submitInquiry(@Body Map<String, Object> param);

    /**
     * One of several doctor-list endpoints, each parsed into its own bean (DoctorListInfo here;
     * DoctorListBean, MyDoctorListBean and DoctorInfoBean elsewhere), so their results are not
     * interchangeable.
     */
    @POST("api3/v1/patient/getDoctorListByUser")
    Observable<HttpResponse<List<DoctorListInfo>>> getDoctorListByUser(@Body Map<String, Object> param);

    // 取消支付
    @POST("api3/v1/order/payCancel")
    Observable<HttpResponse<Object>> cancelPay(@Body Map<String, Object> param);

    // 问诊状态校验
    @POST("api3/v1/inquiry/doctor/checkInquiry")
    Observable<HttpResponse<CheckInquiryBean>> checkInquiry(@Body Map<String, Object> param);

    // 获取微信支付参数
    @POST("api3/v1/pay/wx/order")
    Observable<HttpResponse<WeiXinPayInfo>> getWeiXinPayInfo(@Body Map<String, Object> params);

    // 获取支付宝支付所需参数
    @POST("api3/v1/pay/ali/order")
    Observable<HttpResponse<Map<String, String>>> getAlipayParam(@Body Map<String, Object> params);

    // 问诊评价
    @POST("api3/v1/inquiry/addComment")
    Observable<HttpResponse<Object>> addInquiryComment(@Body Map<String, Object> param);

    // 根据订单id获取订单详情
    @POST("api3/v1/order/getOrderDetail/{id}")
    Observable<HttpResponse<InquiryBean>> getOrderDetail(@Path("id") Integer id);

    // 获取问诊评价
    @POST("api3/v1/order/getComment")
    Observable<HttpResponse<CommentBean>> getComment(@Body Map<String, Object> param);

    /**
     * The Integer is turned into text and percent-encoded into the segment: 42 gives
     * .../getIntroduceDetail/42. A null id makes Retrofit throw IllegalArgumentException before
     * sending.
     */
    @POST("api3/v1/inquiry/getIntroduceDetail/{inquiryId}")
    Observable<HttpResponse<IntroduceDetailBean>> getIntroduceTypeDetail(@Path("inquiryId") Integer inquiryId);

    /**
     * The reply payload is a single String. The patientId is percent-encoded into the path, so it
     * cannot inject query text or fragments.
     */
    @POST("api3/v1/inquiry/getLastContent/{patientId}")
    Observable<HttpResponse<String>> getLastContent(@Path("patientId") String patientId);

    // 获取最近的用药
    @POST("api3/v1/inquiry/getLastMedicines/{patientId}")
    Observable<HttpResponse<String>> getLastMedicines(@Path("patientId") String patientId);

    // 首页轮播图
    @POST("api3/v1/manage/getBannerList")
    Observable<HttpResponse<List<BannerBean>>> getBannerList(@Body Map<String, Object> param);

    //历史订单查询
    @POST("api3/v1/order/patient/getAllList")
    Observable<HttpResponse<List<OrderBean>>> getAllList(@Body Map<String, Object> param);

    /**
     * Returns the same IntroduceDetailBean as getIntroduceTypeDetail, but from the order module
     * and keyed by an order id rather than an inquiry id.
     */
    @POST("api3/v1/order/getInquiryInfo/{id}")
    Observable<HttpResponse<IntroduceDetailBean>> getIntroduceDetail(@Path("id") Integer id);

    /**
     * This path has no v1 segment. The version segment is only part of the literal path; every
     * relative path still resolves against the one base URL.
     */
    @POST("api3/prescription/continue")
    Observable<HttpResponse<Object>> submitmedcinePatientInfo(@Body Map<String, Object> param);

    //按照名称模糊查询
    @POST("api3/v1/inquiry/medicine/getList")
    Observable<HttpResponse<List<MedicineNameBean>>> getMedicineListByName(@Body Map<String, Object> param);
    // 收藏列表
    @POST("api3/v1/article/getCollectionList")
    Observable<com.torvitor.gardaza.support.http.common.HttpResponse<List<CollectBean>>> getCollectionList(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> param);

    // 绑定微信
    @POST("api3/v1/user/bindWeixin")
    Observable<com.torvitor.gardaza.support.http.common.HttpResponse<Object>> bindWeixin(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> param);

    // 解绑微信
    @POST("api3/v1/user/unbindWeixin")
    Observable<com.torvitor.gardaza.support.http.common.HttpResponse<Object>> unbindWeixin(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> param);

    // 微信登录
    @POST("api3/v1/user/doLogin/patient-weixin")
    Observable<com.torvitor.gardaza.support.http.common.HttpResponse<PatientDetail>> loginOnWeixin(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> param);

    // 收藏文章
    @POST("api3/v1/article/addCollection")
    Observable<com.torvitor.gardaza.support.http.common.HttpResponse<Integer>> addArticleCollection(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> param);

    // 菜单数量
    @POST("api3/v1/common/menu/getCount")
    Observable<HttpResponse<MenuCountBean>> getMenuCount(@Body Map<String, Object> param);

    // 获取物流信息
    @POST("api3/v1/gift/express/getInfo")
    Observable<HttpResponse<LogisticBean>> getLogisticInfo(@Body Map<String, Object> param);
    // 获取我的礼品信息
    @POST("api3/v1/gift/myGift/list")
    Observable<HttpResponse<List<MyGiftBean>>> getMyGiftList(@Body Map<String, Object> param);

    /**
     * A third route yielding IntroduceDetailBean, this one keyed by inquiry id through the
     * chat-based endpoint, so three methods fill the same bean from different server logic.
     */
    @POST("api3/v1/inquiry/getIntroduceByChat/{inquiryId}")
    Observable<HttpResponse<IntroduceDetailBean>> getIntroduceDetailOld(@Path("inquiryId") Integer inquiryId);

    // 资讯列表
    @POST("api3/v1/article/getHomeArticleList")
    Observable<HttpResponse<List<ArticleBean>>> getHomeArticleList(@Body Map<String, Object> param);

    // 开通问诊, 选择医生
    @POST("api3/v1/patient/getDoctorInfo")
    Observable<HttpResponse<DoctorGoodsInfoBean>> getDoctorGoodsInfo(@Body Map<String, Object> param);
    //开通问诊, 获取医生列表
    @POST("api3/v1/patient/inquiry/getDoctorList")
    Observable<HttpResponse<DoctorListBean>> getDoctorList(@Body Map<String, Object> param);

    //获取邀请列表
    @POST("api3/v1/recorder/invitee/list")
    Observable<HttpResponse<List<GetInviteListRes>>> getInviteList(@Body Map<String, Object> param);

    // 查优惠券
    @POST("api3/v1/coupon/patient/query")
    Observable<HttpResponse<List<DiscountCardBean>>> getCouponList(@Body Map<String, Object> param);

    //治疗方案列表
    @POST("api3/v1/treatment/getTrmtList")
    Observable<com.torvitor.gardaza.support.http.common.HttpResponse<List<TreatmentBean>>> getTrmtList(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> param);

    //添加图片视频
    @POST("api3/v1/picture/addPicture")
    Observable<HttpResponse<Object>> pictureAddPicture(@Body Map<String, Object> param);

    //提交答案
    @POST("api3/v1/aiEvaluation/submitAnswer")
    Observable<HttpResponse<QuestionIdBean>> submitAnswer(@Body Map<String, Object> param);

    /**
     * An overload of the submitAnswer above with the same path. It adds per-call headers, uses the
     * fully qualified wrapper with an untyped payload, and drops the QuestionIdBean result. Java
     * picks the overload by argument count, so passing only a map selects the other one. Retrofit
     * rejects a null header map, or a null header name or value, with IllegalArgumentException.
     */
    @POST("api3/v1/aiEvaluation/submitAnswer")
    Observable<com.torvitor.gardaza.support.http.common.HttpResponse<Object>> submitAnswer(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> param);

    //获取自查问题
    @POST("api3/v1/question/getQuestionList/{module}")
    Observable<HttpResponse<List<QuestionNewBean>>> getQuestionList(@Path("module") Integer module);
    /**
     * The same path as the getQuestionList above, with caller headers and the other wrapper type;
     * the module Integer becomes the final segment, so module 3 requests .../getQuestionList/3.
     */
    @POST("api3/v1/question/getQuestionList/{module}")
    Observable<com.torvitor.gardaza.support.http.common.HttpResponse<List<QuestionNewBean>>> getQuestionList(
            @HeaderMap Map<String, String> headers,
            @Path("module") Integer module);

    //扫码添加医生
    @POST("api3/v1/attention/addDoctorByQrcode")
    Observable<com.torvitor.gardaza.support.http.common.HttpResponse<DoctorIdBean>> addDoctorByQrcode(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> param);

    //根据医生id添加医生
    @POST("api3/v1/attention/addDoctorWithId")
    Observable<HttpResponse<Object>> addDoctorWithId(
            @Body Map<String, Object> param);

    //更新图片视频信息
    @POST("api3/v1/picture/updateMessage")
    Observable<HttpResponse<Object>> updateImageOrVideo(@Body Map<String, Object> param);

    /**
     * Under the medicine path without v1, like the other purchase endpoints that follow; all of
     * them still resolve against the same base.
     */
    @POST("api3/medicine/package/receive")
    Observable<HttpResponse<Object>> getReceive(@Body Map<String, Object> param);

    /**
     * Returns MenueState, whose name is used as it stands; the reply data is parsed into that
     * bean.
     */
    @POST("api3/medicine/getContext")
    Observable<HttpResponse<MenueState>> getMenuState(@Body Map<String, Object> param);

    // 上传档案
    @POST("api3/v1/patient/setUserDetail")
    Observable<com.torvitor.gardaza.support.http.common.HttpResponse<Object>> setDetail(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> param);

    // 身份证校验
    @POST("api3/v1/user/idCardCheck")
    Observable<HttpResponse<UserInfoCheckBean>> getUserDrugInfo(@Body Map<String, Object> param);

    // 获取上次的购药用户信息
    @POST("api3/medicine/user/last")
    Observable<HttpResponse<UserDrugInfoBean>> lastUserDrugInfo(@Body Map<String, Object> param);

    // 新增购药用户信息
    @POST("api3/medicine/user/add")
    Observable<HttpResponse<Object>> addUserDrugInfo(@Body Map<String, Object> param);

    // 修改购药用户信息
    @POST("api3/medicine/user/edit")
    Observable<HttpResponse<Object>> editUserDrugInfo(@Body Map<String, Object> param);

    // 购药信息初始化
    @POST("api3/medicine/order/init")
    Observable<HttpResponse<ConfirmOrderModel>> initOrder(@Body Map<String, Object> param);

    //购药创建订单
    @POST("api3/medicine/order/createOrderByPres")
    Observable<HttpResponse<String>> createMedicineOrder(@Body Map<String, Object> param);

    // 购药状态查询
    @POST("api3/v1/medicine/getStatus")
    Observable<HttpResponse<String>> checkStatus(@Body Map<String, Object> param);

    // 取消购药订单
    @POST("api3/medicine/order/payCancel")
    Observable<HttpResponse<Object>> cancelMedicineOrder(@Body Map<String, Object> param);

    //可预约医生列表
    @POST("api3/v1/appointment/patient/getDoctorList/{patientRealId}")
    Observable<HttpResponse<List<RemoteReserveDoctorBean>>> getReserveList(@Path("patientRealId") Integer patientRealId);

    //远程控制预约列表
    @POST("api3/v1/appointment/patient/getAppointmentList")
    Observable<HttpResponse<List<DirectRemoteBean>>> getAppointmentList(@Body Map<String, Object> param);

    //远程控制上一次预约内容填充
    @POST("api3/v1/appointment/getLastContent")
    Observable<HttpResponse<AppointmentLastContentBean>> appointmentGetLastContent(@Body Map<String, Object> param);

    //远程控制自己预约
    @POST("api3/v1/appointment/submitAppointment")
    Observable<HttpResponse<Integer>> submitAppointment(@Body Map<String, Object> param);

    //远程控制取消预约
    @POST("api3/v1/appointment/patientCancel")
    Observable<HttpResponse<Object>> patientCancelAppointment(@Body Map<String, Object> param);

    //远程控制医生评价
    @POST("api3/v1/appointment/addComment")
    Observable<HttpResponse<Object>> appointmentEvaluation(@Body Map<String, Object> param);

    //远程控制签到
    @POST("api3/v1/appointment/patient/signIn")
    Observable<HttpResponse<Object>> signIn(@Body Map<String, Object> param);

    //首页公告展示
    @POST("api3/v1/scheme/getPopUpsConf")
    Observable<HttpResponse<List<HomeNoticeBean>>> getHomeNoticeList(@Body Map<String, Object> param);

    //首页公告已读
    @POST("api3/v1/scheme/setMarkRead")
    Observable<HttpResponse<Object>> readHomeNotice(@Body Map<String, Object> param);

    /**
     * Reads through the imported wrapper, while setProfile below writes through the fully
     * qualified one with headers. Code that handles both must unwrap each type on its own.
     */
    @POST("api3/v1/scheme/getProfileList")
    Observable<HttpResponse<List<UserProfile>>> getProfileList(@Body Map<String, Object> param);

    /**
     * Every method in this interface that returns the fully qualified wrapper also takes a header
     * map, so each of those calls needs headers from the caller.
     */
    @POST("api3/v1/scheme/setProfile")
    Observable<com.torvitor.gardaza.support.http.common.HttpResponse<Object>> setProfile(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> param);

    //读取文章信息
    @POST("api3/v1/article/getArticleDetail")
    Observable<com.torvitor.gardaza.support.http.common.HttpResponse<ArticleDetail>> getArticleDetail(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> param);

    /**
     * A notification post with an untyped payload; only the wrapper's own fields tell the caller
     * the outcome.
     */
    @POST("api3/v1/scsServicePack/sign/notification")
    Observable<HttpResponse<Object>> ScsSign(@Body Map<String, Object> param);

    //处方数量
    @POST("api3/v1/prescription/getCount")
    Observable<HttpResponse<PrescriptionCount>> getUnusedPrescription(@Body Map<String, Object> param);

    //处方列表
    @POST("api3/v1/prescription/getPatientList")
    Observable<HttpResponse<List<PrescriptionListBean>>> getPrescriptionList(@Body Map<String, Object> param);

    // 远程控制 （设置页）
    @POST("api3/v1/configuration/manage/item/check")
    Observable<HttpResponse<RemoteSettingBean>> getManage(@Body Map<String, Object> param);

    // 我的医生
    @POST("api3/v1/patient/getMyDoctorList")
    Observable<HttpResponse<List<MyDoctorListBean>>> getMyDoctorList(@Body Map<String, Object> param);

    //助理列表
    @POST("api3/v1/patient/getAssistantList")
    Observable<HttpResponse<List<AssistantBean>>> getAssistantList(@Body Map<String, Object> param);

    //我的私人医生
    @POST("api3/v1/special/patient/getMyPrivateDoctor")
    Observable<HttpResponse<List<MyPrivateDoctorBean>>> getMyPrivateDoctor(@Body Map<String, Object> param);

    //私人医生详情接口
    @POST("api3/v1/special/patient/getPrivateDoctorDetail")
    Observable<HttpResponse<PrivateDoctorOrderDetailBean>> getPrivateDoctorDetail(@Body Map<String, Object> param);

    /**
     * Parses into the same MyPrivateDoctorBean list as getMyPrivateDoctor above, but from a
     * separate list route.
     */
    @POST("api3/v1/special/patient/getMyPrivateDoctorList")
    Observable<HttpResponse<List<MyPrivateDoctorBean>>> getMyPrivateDoctorList(@Body Map<String, Object> param);

    /**
     * The submission result is untyped, so callers get no identifier back and would need to query
     * the private-doctor lists again to see the new entry.
     */
    @POST("api3/v1/special/patient/submitPrivateDoctor")
    Observable<HttpResponse<Object>> submitPrivateDoctor(@Body Map<String, Object> param);

    // 搜索医生
    @POST("api3/v1/doctor/searchDoctor/{name}")
    Observable<com.torvitor.gardaza.support.http.common.HttpResponse<List<SearchDcotorBean>>> searchDoctorByName(
            @HeaderMap Map<String, String> headers,
            @Path("name") String name);

    // 删除就诊医生
    @POST("api3/v1/attention/deleteDoctorFromPatient")
    Observable<HttpResponse<Object>> deleteDoctorFromPatient(@Body Map<String, Object> param);

    // 文章列表
    @POST("api3/v1/article/getArticleList")
    Observable<HttpResponse<List<ArticleBean>>> getArticleList(@Body Map<String, Object> param);

    /**
     * Path casing is sent exactly as written; the upper-case segment is part of the literal route.
     */
    @POST("api3/patient/IPG/getTeleproList")
    Observable<HttpResponse<List<TeleproListBean>>> getTeleproList(@Body Map<String, Object> param);

    //地区列表
    @POST("api3/v1/address/area/list")
    Observable<HttpResponse<List<AddressNewBean>>> getAreaList(@Body Map<String, Object> param);

    //城市列表
    @POST("api3/v1/address/city/list")
    Observable<HttpResponse<List<AddressNewBean>>> getCityList(@Body Map<String, Object> param);

    // 确认收货
    @POST("api3/v1/gift/myGift/update")
    Observable<HttpResponse<Object>> confirmReceive(@Body Map<String, Object> param);

    // 已建立问诊关系的医生
    @POST("api3/v1/patient/established/getDoctorList")
    Observable<HttpResponse<List<DoctorInfoBean>>> getHadInquiryDoctorList(@Body Map<String, Object> param);

    //获取文章图片内容
    @POST("api3/v1/article/getArticlePictureList")
    Observable<HttpResponse<List<ArticlePictureBean>>> getArticlePicture(@Body Map<String, Object> param);

    //文章阅读数+1
    @POST("api3/v1/article/readCount/add")
    Observable<HttpResponse<Object>> addArticleReadCount(@Body Map<String, Object> param);

    //量表分类
    @POST("api3/v1/scale/getCategoryList")
    Observable<HttpResponse<List<DiseaseCategoryListBean>>> getCategoryList(@Body Map<String, Object> param);

    /**
     * Returns the patient's scale items; setAnswer, getAnswerList and getAnswerDetail below work
     * on the same scale module with separate beans.
     */
    @POST("api3/v1/scale/getPatientScaleList")
    Observable<HttpResponse<List<DiseaseQuestionItemBean>>> getPatientScaleList(@Body Map<String, Object> param);

    //提交答案
    @POST("api3/v1/scale/setAnswer")
    Observable<HttpResponse<AnswerResult>> setAnswer(@Body Map<String, Object> param);

    //答题记录列表
    @POST("api3/v1/scale/getAnswerList")
    Observable<HttpResponse<List<AnswerListBean>>> getAnswerList(@Body Map<String, Object> param);

    //查看量表结果
    @POST("api3/v1/scale/getAnswerDetail")
    Observable<HttpResponse<AssesAnswerDetail>> getAnswerDetail(@Body Map<String, Object> param);

    //购药评价
    @POST("api3/v1/medicine/order/comment/add")
    Observable<HttpResponse<Object>> addMedicineComment(@Body Map<String, Object> param);

    // 提示语接口
    @POST("api3/v1/tip")
    Observable<HttpResponse<TipModel>> getTip(@Body Map<String, Object> params);

    // ----------------------参数解析服务---------------------------

    @POST("https://parser-gateway.example/api/parser/ParamRecovery")
    Observable<ParamRecoverData> ParamRecovery(@Body Map<String, Object> param);

    /**
     * A full URL in the annotation makes Retrofit ignore the base from baseUrl, so this call
     * always reaches the test parser host. The production twin above uses another host and a path
     * prefix but the same bean. Nothing in this interface chooses between the pair; the caller
     * must pick one.
     */
    @POST("http://test-parser.example/ParamRecovery")
    Observable<ParamRecoverData> ParamRecoveryTest(@Body Map<String, Object> param);

    /**
     * The parser endpoints return bare beans with no HttpResponse wrapper, so any status the
     * parser reports must be read from the bean's own fields. This one also forwards caller
     * headers.
     */
    @POST("https://parser-gateway.example/api/parser/checkCanStartCollect")
    Observable<CheckCanEegCollectionBean> checkCanStartCollect(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> param);

    /**
     * The test twin of checkCanStartCollect, with the same headers and bean, aimed at the fixed
     * test host.
     */
    @POST("http://test-parser.example/checkCanStartCollect")
    Observable<CheckCanEegCollectionBean> checkCanStartCollectTest(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> param);

    /**
     * Production device-info call; like the other parser calls it is independent of the
     * environment chosen in baseUrl.
     */
    @POST("https://parser-gateway.example/api/parser/getDevInfoIns")
    Observable<DeviceInfoBean> getDevInfoIns(@Body Map<String, Object> param);

    /**
     * Test twin of getDevInfoIns. Its path has no prefix because the test host serves operations
     * at its root.
     */
    @POST("http://test-parser.example/getDevInfoIns")
    Observable<DeviceInfoBean> getDevInfoInsTest(@Body Map<String, Object> param);

    /**
     * Returns UpdateInfoBean from the production parser; its test twin follows.
     */
    @POST("https://parser-gateway.example/api/parser/getDevUpdateIns")
    Observable<UpdateInfoBean> getDevUpdateIns(@Body Map<String, Object> param);

    /**
     * Same bean and body as getDevUpdateIns, sent to the test parser host.
     */
    @POST("http://test-parser.example/getDevUpdateIns")
    Observable<UpdateInfoBean> getDevUpdateInsTest(@Body Map<String, Object> param);

    /**
     * The bean type comes from the com.brasavel package, not com.torvitor.
     */
    @POST("https://parser-gateway.example/api/parser/getEcgReadIns")
    Observable<ECGReadInsBean> getEcgReadIns(@Body Map<String, Object> param);

    /**
     * The test twin of getEcgReadIns, parsed into the same ECGReadInsBean.
     */
    @POST("http://test-parser.example/getEcgReadIns")
    Observable<ECGReadInsBean> getEcgReadInsTest(@Body Map<String, Object> param);

    /**
     * The method and bean say Eeg, but the request goes to the getLfpReadIns operation, so the
     * server treats it by that route's rules.
     */
    @POST("https://parser-gateway.example/api/parser/getLfpReadIns")
    Observable<EEGReadInsbean> getEegReadInS(@Body Map<String, Object> param);

    /**
     * Test twin of getEegReadInS, also hitting getLfpReadIns.
     */
    @POST("http://test-parser.example/getLfpReadIns")
    Observable<EEGReadInsbean> getEegReadInsTest(@Body Map<String, Object> param);

    /**
     * The reply is delivered as a String rather than a bean, so the registered converters must be
     * able to produce a String from this body.
     */
    @POST("https://parser-gateway.example/api/parser/getIpgUpdateIns")
    Observable<String> getIpgUpdateIns(@Body Map<String, Object> param);

    /**
     * Test twin of getIpgUpdateIns, also returning the body as a String.
     */
    @POST("http://test-parser.example/getIpgUpdateIns")
    Observable<String> getIpgUpdateInsTest(@Body Map<String, Object> param);

    /**
     * Returns LogDevInBean straight from the parser; the read-log counterpart below returns
     * LogReadInsBean.
     */
    @POST("https://parser-gateway.example/api/parser/getLogDevinfoIns")
    Observable<LogDevInBean> getLogDevinfoIns(@Body Map<String, Object> param);

    /**
     * Test twin of getLogDevinfoIns.
     */
    @POST("http://test-parser.example/getLogDevinfoIns")
    Observable<LogDevInBean> getLogDevinfoInsTest(@Body Map<String, Object> param);

    /**
     * Production read-log call; pairs with getLogDevinfoIns through its caller, not through this
     * interface.
     */
    @POST("https://parser-gateway.example/api/parser/getLogReadIns")
    Observable<LogReadInsBean> getLogReadIns(@Body Map<String, Object> param);

    /**
     * Test twin of getLogReadIns.
     */
    @POST("http://test-parser.example/getLogReadIns")
    Observable<LogReadInsBean> getLogReadInsTest(@Body Map<String, Object> param);

    /**
     * Parses into TeleReportBean, the same bean as getTeleReport, although the operation and its
     * inputs differ.
     */
    @POST("https://parser-gateway.example/api/parser/ParserInstructionsResult")
    Observable<TeleReportBean> getParserInstructionsResult(@Body Map<String, Object> param);

    /**
     * Test twin of getParserInstructionsResult.
     */
    @POST("http://test-parser.example/ParserInstructionsResult")
    Observable<TeleReportBean> getParserInstructionsResultTest(@Body Map<String, Object> param);

    /**
     * The header-taking report call; its reply shares TeleReportBean with the instruction-result
     * call above.
     */
    @POST("https://parser-gateway.example/api/parser/getTeleReport")
    Observable<TeleReportBean> getTeleReport(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> param);

    /**
     * Test twin of getTeleReport, with the same header map and bean.
     */
    @POST("http://test-parser.example/getTeleReport")
    Observable<TeleReportBean> getTeleReportTest(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> param);

    /**
     * Two overloads hit this URL: this one sends no extra headers and the next forwards a header
     * map. Java picks by argument count.
     */
    @POST("https://parser-gateway.example/api/parser/PackagingInstructions")
    Observable<PackagingInstructionsBean> packagingInstructions(@Body Map<String, Object> param);

    /**
     * Header-taking overload of packagingInstructions; same URL and bean as the one above.
     */
    @POST("https://parser-gateway.example/api/parser/PackagingInstructions")
    Observable<PackagingInstructionsBean> packagingInstructions(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> param);

    /**
     * Test twin without headers.
     */
    @POST("http://test-parser.example/PackagingInstructions")
    Observable<PackagingInstructionsBean> packagingInstructionsTest(@Body Map<String, Object> param);

    /**
     * Test twin with headers; the four packaging methods cover both hosts and both header choices.
     */
    @POST("http://test-parser.example/PackagingInstructions")
    Observable<PackagingInstructionsBean> packagingInstructionsTest(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> param);

    // ----------------------地址---------------------------

    @POST("api3/v1/address/add")
    Observable<HttpResponse<String>> addAddress(@Body Map<String, Object> param);

    /**
     * Deletion with an untyped reply; the map must identify the address, since no path parameter
     * is used.
     */
    @POST("api3/v1/address/delete")
    Observable<HttpResponse<Object>> deleteAddress(@Body Map<String, Object> param);

    /**
     * Modify goes through the same body-map convention as add and delete, so the address id and
     * new fields all travel in the map.
     */
    @POST("api3/v1/address/modify")
    Observable<HttpResponse<Object>> modifyAddress(@Body Map<String, Object> param);

    /**
     * Saved addresses parse into AddressBean, while the province, city and area lookups all use
     * AddressNewBean.
     */
    @POST("api3/v1/address/list")
    Observable<HttpResponse<List<AddressBean>>> getAddressList(@Body Map<String, Object> param);

    /**
     * Top of the region lookup chain; getCityList and getAreaList declared earlier return the same
     * AddressNewBean list for lower levels.
     */
    @POST("api3/v1/address/province/list")
    Observable<HttpResponse<List<AddressNewBean>>> getProvinceList(@Body Map<String, Object> param);

    // ----------------------日记---------------------------

    @POST("api3/v1/diary/addDbsDiary")
    Observable<HttpResponse<Object>> addDiary(@Body Map<String, Object> param);

    /**
     * The diary endpoints come in add, delete-item, delete-by-day and list forms for each of the
     * DBS, SNM and VNS kinds, all with untyped write results.
     */
    @POST("api3/v1/diary/deleteDbsDiary")
    Observable<HttpResponse<Object>> deleteDiary(@Body Map<String, Object> param);

    /**
     * Returns per-entry DiaryListBean items, while allDbsList below returns DBSListData; the two
     * views of the same diary parse into different beans.
     */
    @POST("api3/v1/diary/getDbsDiaryList")
    Observable<HttpResponse<List<DiaryListBean>>> getDiaryList(@Body Map<String, Object> param);

    /**
     * Removes a whole day's DBS records at once, whereas deleteDiary removes by whatever the map
     * identifies.
     */
    @POST("api3/v1/diary/deleteDbsByDay")
    Observable<HttpResponse<Object>> deleteDbsByDay(@Body Map<String, Object> param);

    /**
     * The all-records list for the DBS kind; SNM and VNS have matching allSnmList and allVnsList
     * methods.
     */
    @POST("api3/v1/diary/allDbsList")
    Observable<HttpResponse<List<DBSListData>>> allDbsList(@Body Map<String, Object> param);

    /**
     * This path lives under api2 while its neighbours use api3/v1; both resolve against the same
     * base.
     */
    @POST("api2/diary/getDbsChartData")
    Observable<HttpResponse<DbsRecordBean>> getDbsChartData(@Body Map<String, Object> param);

    /**
     * First of the SNM writes: day info, drinking and pee records each have their own add route.
     */
    @POST("api3/v1/diary/addSnmDayinfo")
    Observable<HttpResponse<Object>> addSnmDayinfo(@Body Map<String, Object> param);

    /**
     * Drinking entry add; deleted one at a time with deleteSnmDrinking.
     */
    @POST("api3/v1/diary/addSnmDrinking")
    Observable<HttpResponse<Object>> addSnmDrinking(@Body Map<String, Object> param);

    /**
     * Pee entry add; deleted one at a time with deleteSnmPee.
     */
    @POST("api3/v1/diary/addSnmPee")
    Observable<HttpResponse<Object>> addSnmPee(@Body Map<String, Object> param);

    /**
     * Clears the whole SNM day, the by-day counterpart to the single-item deletes below.
     */
    @POST("api3/v1/diary/deleteSnmByDay")
    Observable<HttpResponse<Object>> deleteSnmByDay(@Body Map<String, Object> param);

    /**
     * Single drinking-entry delete.
     */
    @POST("api3/v1/diary/deleteSnmDrinking")
    Observable<HttpResponse<Object>> deleteSnmDrinking(@Body Map<String, Object> param);

    /**
     * Single pee-entry delete.
     */
    @POST("api3/v1/diary/deleteSnmPee")
    Observable<HttpResponse<Object>> deleteSnmPee(@Body Map<String, Object> param);

    /**
     * Returns a list of SNMListData, unlike getSnmDiaryList, which returns one DiarySnmBean.
     */
    @POST("api3/v1/diary/allSnmList")
    Observable<HttpResponse<List<SNMListData>>> allSnmList(@Body Map<String, Object> param);

    /**
     * Returns one DiarySnmBean rather than a list, so paging or grouping, if any, lives inside
     * that bean.
     */
    @POST("api3/v1/diary/getSnmDiaryList")
    Observable<HttpResponse<DiarySnmBean>> getSnmDiaryList(@Body Map<String, Object> param);

    /**
     * The name carries an API3 suffix, but the path follows the same api3/v1 pattern as its
     * neighbours.
     */
    @POST("api3/v1/diary/addVnsEffect")
    Observable<HttpResponse<Object>> addVnsEffectAPI3(@Body Map<String, Object> param);

    /**
     * Label saves and deletes sit under the vnsEffect sub-path, while effect, medicine and note
     * deletes use flat diary paths.
     */
    @POST("api3/v1/diary/vnsEffect/labelSave")
    Observable<HttpResponse<Object>> addVnsEffectLabel(@Body Map<String, Object> param);

    /**
     * Medicine entry add for the VNS diary; its delete is deleteVnsMedicine.
     */
    @POST("api3/v1/diary/addVnsMedicine")
    Observable<HttpResponse<Object>> addVnsMedicine(@Body Map<String, Object> param);

    /**
     * By-day deletion for VNS, matching the DBS and SNM by-day routes.
     */
    @POST("api3/v1/diary/deleteVnsByDay")
    Observable<HttpResponse<Object>> deleteVnsByDay(@Body Map<String, Object> param);

    /**
     * Deletes a single effect entry.
     */
    @POST("api3/v1/diary/deleteVnsEffect")
    Observable<HttpResponse<Object>> deleteVnsEffect(@Body Map<String, Object> param);

    /**
     * Deletes an effect label through the nested vnsEffect path, the counterpart of
     * addVnsEffectLabel.
     */
    @POST("api3/v1/diary/vnsEffect/delete/label")
    Observable<HttpResponse<Object>> deleteVnsEffectLabel(@Body Map<String, Object> param);

    /**
     * Single medicine-entry delete.
     */
    @POST("api3/v1/diary/deleteVnsMedicine")
    Observable<HttpResponse<Object>> deleteVnsMedicine(@Body Map<String, Object> param);

    /**
     * Deletes a note, while notes are written through diaryVnsEffectNote under the vnsEffect
     * sub-path.
     */
    @POST("api3/v1/diary/deleteVnsNote")
    Observable<HttpResponse<Object>> deleteVnsNote(@Body Map<String, Object> param);

    /**
     * Writes a note on the effect sub-path; its delete lives at the flat deleteVnsNote path.
     */
    @POST("api3/v1/diary/vnsEffect/note")
    Observable<HttpResponse<Object>> diaryVnsEffectNote(@Body Map<String, Object> param);

    /**
     * All-records list for VNS, parsed into VNSListData.
     */
    @POST("api3/v1/diary/allVnsList")
    Observable<HttpResponse<List<VNSListData>>> allVnsList(@Body Map<String, Object> param);

    /**
     * Returns a single DiaryVnsBean, the VNS counterpart of getSnmDiaryList.
     */
    @POST("api3/v1/diary/getVnsDiaryList")
    Observable<HttpResponse<DiaryVnsBean>> getVnsDiaryList(@Body Map<String, Object> param);

    /**
     * Supplies the labels used by addVnsEffectLabel and deleteVnsEffectLabel.
     */
    @POST("api3/v1/diary/vnsEffect/label")
    Observable<HttpResponse<List<VnsEffectLabelBean>>> getVnsEffectLabel(@Body Map<String, Object> param);

    // ----------------------评估---------------------------

    @POST("api3/v1/aiEvaluation/add")
    Observable<HttpResponse<Object>> addEvaluate(@Body Map<String, Object> param);

    /**
     * Update uses the same body-map convention as add, so the record id travels in the map.
     */
    @POST("api3/v1/aiEvaluation/update")
    Observable<HttpResponse<Object>> updateEvaluate(@Body Map<String, Object> param);

    /**
     * Detail and list both use EvaluateRecordBean, one as a single object and one as a list.
     */
    @POST("api3/v1/aiEvaluation/getDetail")
    Observable<HttpResponse<EvaluateRecordBean>> getEvaluateDetail(@Body Map<String, Object> param);

    /**
     * List form of the evaluation records.
     */
    @POST("api3/v1/aiEvaluation/getList")
    Observable<HttpResponse<List<EvaluateRecordBean>>> getEvaluateList(@Body Map<String, Object> param);

    /**
     * Despite the name, this is a read that returns BaseInfoBean; callers decide from that bean
     * whether base info exists.
     */
    @POST("api3/v1/aiEvaluation/baseInfo/get")
    Observable<HttpResponse<BaseInfoBean>> haveSaveBaseInfo(@Body Map<String, Object> param);

    /**
     * Video, voice and answer submissions all return QuestionIdBean, so callers can follow each
     * with the next question id.
     */
    @POST("api3/v1/aiEvaluation/videoUrl/add")
    Observable<HttpResponse<QuestionIdBean>> submitVideo(@Body Map<String, Object> param);

    /**
     * Voice counterpart of submitVideo, with the same result bean.
     */
    @POST("api3/v1/aiEvaluation/voice/add")
    Observable<HttpResponse<QuestionIdBean>> submitVoice(@Body Map<String, Object> param);

    // ----------------------随访---------------------------

    @POST("api2/followup/finish")
    Observable<HttpResponse<Object>> finishFOllowUp(@Body Map<String, Object> param);

    /**
     * The follow-up endpoints all sit under api2 and resolve against the same base as the api3
     * routes.
     */
    @POST("api2/followup/patient/getDetail")
    Observable<HttpResponse<FollowupDetail>> getFollowupDetail(@Body Map<String, Object> param);

    /**
     * Diary and inquiry sub-records both parse into FolloupSubRecord; the route decides which kind
     * comes back.
     */
    @POST("api2/followup/getDiaryList")
    Observable<HttpResponse<List<FolloupSubRecord>>> getFollowupDiaryList(@Body Map<String, Object> param);

    /**
     * Finished and ongoing follow-ups both return FollowupDetail lists from separate routes.
     */
    @POST("api2/followup/patient/getFinishList")
    Observable<HttpResponse<List<FollowupDetail>>> getFollowupFinishList(@Body Map<String, Object> param);

    /**
     * Inquiry sub-records, in the same bean as getFollowupDiaryList.
     */
    @POST("api2/followup/getInquiryList")
    Observable<HttpResponse<List<FolloupSubRecord>>> getFollowupInquiryList(@Body Map<String, Object> param);

    /**
     * Ongoing follow-ups, the counterpart of getFollowupFinishList.
     */
    @POST("api2/followup/patient/getOngoList")
    Observable<HttpResponse<List<FollowupDetail>>> getFollowupOngoList(@Body Map<String, Object> param);

    /**
     * Returns the question list for a follow-up as FollowupDetailQuestionList items.
     */
    @POST("api2/followup/getQuestionList")
    Observable<HttpResponse<List<FollowupDetailQuestionList>>> getFollowupQuestionList(@Body Map<String, Object> param);

    /**
     * Returns summary counts as one SummaryCount bean.
     */
    @POST("api2/followup/getSummaryCount")
    Observable<HttpResponse<SummaryCount>> getFollowupSummaryCount(@Body Map<String, Object> param);

    // ----------------------其他---------------------------

    @POST("api3/v1/appointment/directControlOrder")
    Observable<HttpResponse<DirectAppointmentControlOrderBean>> directAppointmentControlOrder(@Body Map<String, Object> param);

    /**
     * Returns RemoteOrderSn; the serial is wrapped in a bean rather than a bare string.
     */
    @POST("api3/v1/appointment/patient/getServiceSn")
    Observable<HttpResponse<RemoteOrderSn>> getServiceSn(@Body Map<String, Object> param);

    // 下载升级文件
    @GET
    Call<ResponseBody> downloadUpdateFile(@Url String url);

    /**
     * The module Integer becomes the last path segment; a null module throws in Retrofit before
     * sending.
     */
    @POST("api3/v1/doctor/allDoctor/{module}")
    Observable<HttpResponse<List<MyDoctorListBean>>> getAllDoctorList(@Path("module") Integer module);

    /**
     * Returns CouponBean items, while getCouponList earlier returns DiscountCardBean from the
     * query route.
     */
    @POST("api3/v1/coupon/patient/list")
    Observable<HttpResponse<List<CouponBean>>> getCouponAllList(@Body Map<String, Object> param);

    /**
     * Same path as both getQuestionList methods, but the reply is parsed into QuestionBean instead
     * of QuestionNewBean.
     */
    @POST("api3/v1/question/getQuestionList/{module}")
    Observable<HttpResponse<List<QuestionBean>>> getDiagnosisQuestionList(@Path("module") Integer module);

    /**
     * The payload is a list of string lists, such as [["a","b"],["c"]], with one inner list per
     * group.
     */
    @POST("api3/v1/scsServicePack/userDiseaseGroup/list")
    Observable<HttpResponse<List<List<String>>>> getDiseaseGroupList(@Body Map<String, Object> param);

    /**
     * Reads the getDoctorCharge route into DoctorInfoBean, the same bean used for
     * getHadInquiryDoctorList elements.
     */
    @POST("api3/v1/doctor/getDoctorCharge")
    Observable<HttpResponse<DoctorInfoBean>> getDoctorInfo(@Body Map<String, Object> param);

    /**
     * The trailing 1 is a fixed literal, not a parameter, so every call hits that same segment and
     * anything else identifying the order must go in the body.
     */
    @POST("api3/v1/medicine/order/detail/1")
    Observable<HttpResponse<MedicineOrderDetailModel>> getMedicineOrderDetail(@Body Map<String, Object> param);

    /**
     * Same path as getAllList earlier, but each element is parsed into MedicineOrderModel instead
     * of OrderBean.
     */
    @POST("api3/v1/order/patient/getAllList")
    Observable<HttpResponse<List<MedicineOrderModel>>> getMedicineOrderList(@Body Map<String, Object> param);

    /**
     * Notices are listed here; read state is handled by the three methods that follow.
     */
    @POST("api3/v1/common/getNoticeList")
    Observable<HttpResponse<List<NoticeBean>>> getNoticeList(@Body Map<String, Object> param);

    /**
     * Returns the unread count wrapped in UnreadBean.
     */
    @POST("api3/v1/common/notice/getUnreadCount")
    Observable<HttpResponse<UnreadBean>> getUnreadNoticeSize(@Body Map<String, Object> param);

    /**
     * Marks every notice read in one call; setNoticeRead below marks one.
     */
    @POST("api3/v1/common/notice/markAllRead")
    Observable<HttpResponse<Object>> markAllRead(@Body Map<String, Object> param);

    /**
     * Single-notice read flag; the notice is identified through the map.
     */
    @POST("api3/v1/common/setNoticeRead")
    Observable<HttpResponse<Object>> setNoticeRead(@Body Map<String, Object> param);

    /**
     * The String patientId is percent-encoded into the final segment.
     */
    @POST("api3/v1/inquiry/getOngoingData/{patientId}")
    Observable<HttpResponse<InquiryOngoingBean>> getOngoingData(@Path("patientId") String patientId);

    /**
     * The detail and the patient list both use PackageOrderDoctorListBean, one as a single object
     * and one per list element.
     */
    @POST("api3/v1/packageOrder/detail/{id}")
    Observable<HttpResponse<PackageOrderDoctorListBean>> getPackageOrderDetail(@Path("id") Integer id);

    /**
     * List form of the package orders.
     */
    @POST("api3/v1/packageOrder/patientList")
    Observable<HttpResponse<List<PackageOrderDoctorListBean>>> getPackageOrderPatientList(@Body Map<String, Object> param);

    /**
     * Returns a list of PatientCardInfo even though it reads one card's info, so callers must
     * handle zero or several entries.
     */
    @POST("api3/mri/select/IdentificationCard/info")
    Observable<HttpResponse<List<PatientCardInfo>>> getPatientCardDetail(@Body Map<String, Object> param);

    /**
     * The prescription id is a String path segment, percent-encoded by Retrofit.
     */
    @POST("api3/v1/prescription/getDetail/{prescriptionId}")
    Observable<HttpResponse<PrescriptionDetail>> getPrescriptionDetail(@Path("prescriptionId") String prescriptionId);

    /**
     * Uses the TempRes wrapper instead of either HttpResponse, so its unwrapping differs from
     * every other call here.
     */
    @POST("api3/v1/special/getPrivateDoctorgetList")
    Observable<TempRes<List<PrivateDoctorApplyBean>>> getPrivateDoctorApplyResponse(@Body Map<String, Object> param);

    @GET
    Observable<WechatUserInfoBean> getWeChatUserInfo(@Url String url);

    /**
     * Yields the same PatientDetail as login3, but in the imported wrapper and without caller
     * headers.
     */
    @POST("api3/v1/user/fast/login")
    Observable<HttpResponse<PatientDetail>> login4(@Body Map<String, Object> param);

    @POST
    Observable<HttpResponse<Object>> pictureDeletePicture(@Url String url);

    /**
     * Like the delete above, the caller passes the complete URL, including any patient key, and
     * the reply is a list of PictureBean.
     */
    @POST
    Observable<HttpResponse<List<PictureBean>>> pictureGetPaitientPicture(@Url String url);
}
