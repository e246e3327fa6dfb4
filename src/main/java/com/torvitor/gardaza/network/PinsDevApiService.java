/*
 * Declares the Retrofit endpoints the app posts to under pins-soft-api: configuration and updates,
 * recharger and IPG upgrades, products, remote-control records, after-sale maintenance and
 * payment, video recording, telemetry, appointments and ECG/EEG logs. Every method uses POST and
 * returns an RxJava2 Observable, so no request is sent until it is subscribed. Most bodies are
 * Map<String, Object> serialized by Gson, and a few values go into the path. Results come wrapped
 * in an HttpResponse envelope, except saveLifeClockRecord, whose whole body is read as Object.
 */
package com.torvitor.gardaza.network;

import com.torvitor.base_common.base.Environment;
import com.torvitor.common.config.VideoData;
import com.torvitor.common.config.VideoRecord;
import com.torvitor.network.HttpResponse;
import com.torvitor.pinscomponentremoteprogram.section.data.AppointmentDoctorTimeListBean;
import com.torvitor.pinscomponentremoteprogram.section.data.DirectRemoteBean;
import com.torvitor.gardaza.component.afterSale.model.AfterSaleDetail;
import com.torvitor.gardaza.component.afterSale.model.AfterSaleList;
import com.torvitor.gardaza.component.afterSale.model.AfterSaleRecord;
import com.torvitor.gardaza.component.afterSale.model.ExpressAddress;
import com.torvitor.gardaza.component.afterSale.model.Questionlevel;
import com.torvitor.gardaza.component.device.business.ControllerExplainBean;
import com.torvitor.gardaza.component.device.business.MyProductBean;
import com.torvitor.gardaza.component.device.business.TelemetryDataBean;
import com.torvitor.gardaza.component.g106RS.business.EegTypeData;
import com.torvitor.gardaza.component.home.business.DeclareInfoBean;
import com.torvitor.gardaza.component.home.business.IPGEntrySettingBean;
import com.torvitor.gardaza.component.ipgUpdate.UpdateId;
import com.torvitor.gardaza.component.pay.data.WeiXinPayInfo;
import com.torvitor.gardaza.component.person.remotectrl.business.RemotectrlMedicine;
import com.torvitor.gardaza.component.person.remotectrl.business.RemotectrlRecord;
import com.torvitor.gardaza.component.remoteDataECG.business.ECGRecordBean;
import com.torvitor.gardaza.component.remoteDataECG.business.IPGUpdateBean;
import com.torvitor.gardaza.component.remoteProgram.business.DoctorStateBean;
import com.torvitor.gardaza.support.bluetooth.update.chain.UpdateRecordBean;
import com.torvitor.gardaza.support.http.pojo.UpdateInfo;
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Paths carry no leading slash, so Retrofit resolves them against the full base URL path rather
 * than the host root.
 */
public interface PinsDevApiService {
    /**
     * The gardaza.pinsdev.url system property wins if set; otherwise the environment from
     * RemoteSettingUtils picks DEV, TEST or production, and any other environment leaves the empty
     * string, which NetEnv logs as an error.
     */
    static String baseUrl() {
        String baseUrl = "";
        // Any non-null value, even an empty one, overrides the environment choice.
        if (System.getProperty("gardaza.pinsdev.url") != null) return System.getProperty("gardaza.pinsdev.url");
        // equals is called on the singleton INSTANCE objects, so a null environment falls through
        // every branch.
        if (Environment.DevEnvironment.INSTANCE.equals(RemoteSettingUtils.getEnvironment())) {
            // Each URL ends with a slash, which Retrofit requires of a base URL, so an endpoint
            // such as pins-soft-api/v1/... lands after /dev/app/.
            baseUrl = "https://dev-gateway.example:10000/dev/app/";  // DEV
        } else if (Environment.TestEnvironment.INSTANCE.equals(RemoteSettingUtils.getEnvironment())) {
            // TEST has no path prefix, so endpoints resolve directly under the host.
            baseUrl = "http://test-server.example/";   // TEST
        } else if (Environment.ProductionEnvironment.INSTANCE.equals(RemoteSettingUtils.getEnvironment())) {
            baseUrl = "https://gateway.example/app/"; // 正式
        }
        return baseUrl;
    }

    /**
     * No body is declared, so Retrofit posts an empty one; the envelope's data is typed as a plain
     * String.
     */
    @POST("pins-soft-api/v1/user/get/configInfo/jp-patient")
    Observable<HttpResponse<String>> getAppConfigInfo();

    //app 端获取发版
    @POST("pins-soft-api/v1/soft/get/update/info")
    Observable<HttpResponse<UpdateInfo>> getAppUpdateInfo(@Body Map<String, Object> appUpdateInfo_params);

    // 获取ＩＰＧ通信参数信息
    @POST("pins-soft-api/v1/device/getIpgCommunicationSetting")
    Observable<HttpResponse<String>> getIpgCommunicationSetting(@Body Map<String, Object> ipgCodeRequest);

    // 上传蓝牙参数设置
    @POST("pins-soft-api/v1/rechargerUpdate/startUpdate")
    Observable<HttpResponse<String>> startUpdate(@Body Map<String, Object> params);

    // T4设备最新的蓝牙参数设置情况
    @POST("pins-soft-api/v1/rechargerUpdate/getLastUpdate/{patientId}")
    Observable<HttpResponse<UpdateRecordBean>> getLastUpdate(@Path("patientId") String patientId);

    // 添加升级日志
    @POST("pins-soft-api/v1/rechargerUpdate/finishUpdate")
    Observable<HttpResponse<Object>> finishUpdate(@Body Map<String, Object> params);

    // 获取患者设备关联的相关配置参数
    @POST("pins-soft-api/v1/s50x/getAllByRelatedSn/v2")
    Observable<HttpResponse<String>> getAllProductSetting(@Body Map<String, Object> params);

    /**
     * 我的产品列表
     */
    @POST("pins-soft-api/v1/device/getMyProduct")
    Observable<HttpResponse<List<MyProductBean>>> getMyProduct(@Body Map<String, Object> params);

    //添加我的产品
    @POST("pins-soft-api/v1/device/addMyProduct")
    Observable<com.torvitor.gardaza.support.http.common.HttpResponse<MyProductBean>> addMyProduct(@HeaderMap Map<String, String> headers, @Body Map<String, Object> params);

    //删除我的产品方法入口
    @POST("pins-soft-api/v1/device/deleteMyProduct/{id}")
    Observable<HttpResponse<Object>> deleteMyProduct(@Path("id") Integer id);

    //远程程控记录
    @POST("pins-soft-api/v1/remoteCtrlRecord/getRecordList")
    Observable<com.torvitor.gardaza.support.http.common.HttpResponse<List<RemotectrlRecord>>> getRemoteCtrlRecord(@HeaderMap Map<String, String> headers, @Body Map<String, Object> params);

    /**
     * Uses the support.http.common HttpResponse, like every header-map method here, so callers
     * must unwrap that type and not com.torvitor.network.HttpResponse. trmtchiefId is
     * URL-encoded into the path, and a null value is rejected before any request is sent.
     */
    @POST("pins-soft-api/v1/remoteCtrlRecord/getMedicineHistory/{trmtchiefId}")
    Observable<com.torvitor.gardaza.support.http.common.HttpResponse<List<RemotectrlMedicine>>> getMedicineHistory(@HeaderMap Map<String, String> headers, @Path("trmtchiefId") String trmtchiefId);

    /**
     * Map keys become JSON field names exactly as given; nothing here checks them against what the
     * server expects.
     */
    @POST("pins-soft-api/v1/rechargerUpdate/guidanceVideo/list")
    Observable<HttpResponse<List<ControllerExplainBean>>> getGuidanceVideoList(@Body Map<String, Object> params);

    /**
     * Gson leaves the single DeclareInfoBean null when the envelope has no data.
     */
    @POST("pins-soft-api/v1/declare/get/declareInfo")
    Observable<HttpResponse<DeclareInfoBean>> getDeclareInfo(@Body Map<String, Object> detailBody);

    /**
     * Returns the same AfterSaleDetail type as afterSaleDetail, so callers can treat an apply
     * result like a detail lookup.
     */
    @POST("pins-soft-api/v1/product/maintenance/apply")
    Observable<HttpResponse<AfterSaleDetail>> afterSaleApply(@Body Map<String, Object> params);

    /**
     * A missing or null data field deserializes to null rather than an empty list, so callers must
     * check before iterating.
     */
    @POST("pins-soft-api/v1/product/maintenance/list")
    Observable<HttpResponse<List<AfterSaleList>>> afterSaleList(@Body Map<String, Object> params);

    /**
     * Also posted with an empty body; the fixed path is the only input.
     */
    @POST("pins-soft-api/v1/product/maintenance/question")
    Observable<HttpResponse<List<Questionlevel>>> afterSaleQuestion();

    /**
     * The lookup keys travel in the body, unlike deleteMyProduct or getOnLineDoctor, which put
     * their id in the path.
     */
    @POST("pins-soft-api/v1/product/maintenance/detail")
    Observable<HttpResponse<AfterSaleDetail>> afterSaleDetail(@Body Map<String, Object> params);

    @POST("pins-soft-api/v1/pay/wx/afterSale/Order")
    Observable<HttpResponse<WeiXinPayInfo>> getafterSalePay(@Body Map<String, Object> params);

    /**
     * Shares the product/express prefix with haveReceive.
     */
    @POST("pins-soft-api/v1/product/express/get")
    Observable<HttpResponse<ExpressAddress>> getCompanyAddress(@Body Map<String, Object> params);

    /**
     * With Object as the data type, Gson builds generic maps, lists or primitives from whatever
     * comes back, so only the envelope fields are meant to be read.
     */
    @POST("pins-soft-api/v1/product/maintenance/parcelPost")
    Observable<HttpResponse<Object>> parcelPost(@Body Map<String, Object> params);

    /**
     * Same untyped result as parcelPost; the two differ only in path.
     */
    @POST("pins-soft-api/v1/product/maintenance/parcelReceive")
    Observable<HttpResponse<Object>> parcelReceive(@Body Map<String, Object> params);

    /**
     * The AfterSaleRecord list keeps the order of the JSON array.
     */
    @POST("pins-soft-api/v1/product/maintenance/process")
    Observable<HttpResponse<List<AfterSaleRecord>>> getSaleProcess(@Body Map<String, Object> params);

    @POST("pins-soft-api/v1/product/express/receive")
    Observable<HttpResponse<Object>> haveReceive(@Body Map<String, Object> params);

    /**
     * The Boolean is null when the field is missing, so unboxing it straight into a boolean would
     * throw.
     */
    @POST("pins-soft-api/v1/product/select/payState")
    Observable<HttpResponse<Boolean>> getPayState(@Body Map<String, Object> params);

    /**
     * Same nullable Boolean result as getPayState.
     */
    @POST("pins-soft-api/v1/product/deductible/deposit")
    Observable<HttpResponse<Boolean>> deposit(@Body Map<String, Object> params);

    /**
     * 开始录像
     */
    @POST("pins-soft-api/v1/videoRecording/start")
    Observable<HttpResponse<VideoData>> startVideoRecording(@Body Map<String, Object> params);

    /**
     * 停止录像
     */
    @POST("pins-soft-api/v1/videoRecording/stop")
    Observable<HttpResponse<Object>> stopVideoRecording(@Body Map<String, Object> params);

    /**
     * 添加录像文件
     */
    @POST("pins-soft-api/v1/videoRecording/addFile")
    Observable<HttpResponse<VideoRecord>> addRecordFile(@Body Map<String, Object> params);

    // 添加录像时长
    @POST("pins-soft-api/v1/videoRecording/addDuration")
    Observable<HttpResponse<Object>> addDuring(@Body Map<String, Object> params);

    /**
     * 上传遥测数据
     */
    @POST("pins-soft-api/v1/device/addTelemetryData")
    Observable<com.torvitor.gardaza.support.http.common.HttpResponse<Object>> addTelemetryData(@HeaderMap Map<String, String> headers, @Body TelemetryDataBean telemetryDataBean);

    /**
     * Reads back the TelemetryDataBean type that addTelemetryData sends; each header map entry
     * becomes a request header, and Retrofit rejects a null map.
     */
    @POST("pins-soft-api/v1/device/getTelemetryDataList")
    Observable<com.torvitor.gardaza.support.http.common.HttpResponse<List<TelemetryDataBean>>> getTelemetryDataList(@HeaderMap Map<String, String> headers, @Body Map<String, Object> params);

    /**
     * 就诊
     */
    @POST("pins-soft-api/v1/appointmentTimeSet/get")
    Observable<HttpResponse<List<AppointmentDoctorTimeListBean>>> getDoctorAppointmentTimeList(@Body Map<String, Object> map);

    /**
     * 立即就诊通知医生
     */
    @POST("pins-soft-api/v1/appointmentSign/patient/getDirectDoctorList")
    Observable<HttpResponse<List<DirectRemoteBean>>> getDirectDoctorList(@Body Map<String, Object> map);

    /**
     * app直接就诊轮询完成后调用的接口 ，患者端
     */
    @POST("pins-soft-api/v1/appointmentSign/patient/getSignInList")
    Observable<HttpResponse<List<DirectRemoteBean>>> getSignInList(@Body Map<String, Object> map);

    /**
     * The Integer is written into the path as text, so a null id cannot be sent; one
     * DoctorStateBean comes back.
     */
    @POST("pins-soft-api/v1/appointmentSign/patient/getOnLineDoctor/{pinsmedId}")
    Observable<HttpResponse<DoctorStateBean>> getOnLineDoctor(@Path("pinsmedId") Integer pinsmedId);

    /**
     * 日志
     */
    @POST("pins-soft-api/v1/ipgLog/ecg/addLog")
    Observable<HttpResponse<Object>> addLog(@Body Map<String,Object> body);

    //添加脑电计时
    @POST("pins-soft-api/v1/ipgLog/ecg/addLog")
    Observable<HttpResponse<List<Integer>>> addEegLog(@Body Map<String,Object> body);

    //添加升级过程中发生升级失败
    @POST("pins-soft-api/v1/ipgUpdate/upgradeFail")
    Observable<HttpResponse<Object>> upradeFail(@Body Map<String,Object> body);

    // ipg升级
    @POST("pins-soft-api/v1/ipgUpdate/getUpgradeInfo")
    Observable<HttpResponse<IPGUpdateBean>> getUpgradeInfo(@Body Map<String,Object> params);
    /**
     * Posts to ipgUpdate/startUpdate, not the rechargerUpdate/startUpdate path used by
     * startUpdate, and returns an UpdateId.
     */
    @POST("pins-soft-api/v1/ipgUpdate/startUpdate")
    Observable<HttpResponse<UpdateId>> startIPGUpdate(@Body Map<String,Object> params);

    /**
     * The ipgUpdate flow ends with finishUpgrade, while the rechargerUpdate flow ends with
     * finishUpdate; both return untyped Object data.
     */
    @POST("pins-soft-api/v1/ipgUpdate/finishUpgrade")
    Observable<HttpResponse<Object>> finishUpgrade(@Body Map<String,Object> params);

    /**
     * addLog and addEegLog both post to ipgLog/ecg/addLog and differ only in reading data as
     * Object or as a list of Integer.
     */
    @POST("pins-soft-api/v1/ipgLog/entry/getSetting")
    Observable<HttpResponse<List<IPGEntrySettingBean>>> getIpgLogEntrySetting(@Body Map<String,Object> params);

    // ipg监测一致性回显
    @POST("pins-soft-api/v1/ipgLog/ipgMonitor/addLog")
    Observable<HttpResponse<Object>> ipgMonitorAddLog(@Body Map<String,Object> params);

    // eeg 类型列表的获取接口
    @POST("pins-soft-api/v1/ipgLog/eeg/getSetting")
    Observable<HttpResponse<List<EegTypeData>>> getEegTypeList(@Body Map<String,Object> params);

    // 修改数据的接口
    @POST("pins-soft-api/v1/ipgLog/ecg/updateLog")
    Observable<HttpResponse<Object>> updateLog(@Body Map<String,Object> params);

    // 获取日志数据的接口
    @POST("pins-soft-api/v1/ipgLog/ecg/getLog")
    Observable<HttpResponse<List<ECGRecordBean>>> getEcgLog(@Body Map<String,Object> params);

    // 恢复出厂设置
    @POST("pins-soft-api/v1/ipgUpdate/restoreParam")
    Observable<HttpResponse<Object>> restoreParam(@Body Map<String,Object> params);

    // 保存患者id等信息
    @POST("pins-soft-api/v1/ipgUpdate/saveTeleproInfo")
    Observable<HttpResponse<Object>> saveTeleproInfo(@Body Map<String,Object> params);

    // 寿命记录
    @POST("pins-soft-api/v1/ipgUpdate/longevityUpdate/record/save")
    Observable<Object> saveLifeClockRecord(@Body Map<String,Object> params);
}
