/*
 * Wraps the analytics SDK used for event tracking. One start-up call configures and starts the
 * shared SDK instance, and three helpers send named events with a small JSON property object. The
 * helpers all go through SensorsDataAPI.sharedInstance(), so they depend on initSensorData having
 * started it. The collection URL comes from RemoteSettingUtils and the application context from
 * SystemTools. If building the JSON fails, a helper prints the stack trace and sends no event.
 */
package com.torvitor.gardaza.support;

import com.torvitor.base_common.utils.SystemTools;
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsAnalyticsAutoTrackEventType;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 神策埋点初始化类
 */
public class SensorData {


    /**
     * 初始化神策埋点
     */
    public static void initSensorData() {
        // All configuration goes on this options object, which is handed to startWithConfigOptions
        // below. The enableLog and Fragment page-view calls after that act on the running shared
        // instance instead.
        SAConfigOptions saConfigOptions = new SAConfigOptions(RemoteSettingUtils.getSensorUrl());
        // 设置 setAutoTrackEventType 开启多项自动埋点。
        // SensorsAnalyticsAutoTrackEventType.APP_CLICK ，开启 $AppClick 元素点击事件；
        // SensorsAnalyticsAutoTrackEventType.APP_START，开启 $AppStart 元素启动事件；
        // SensorsAnalyticsAutoTrackEventType.APP_END ，开启 $AppEnd 元素退出事件；
        // SensorsAnalyticsAutoTrackEventType.APP_VIEW_SCREEN ，开启 $AppViewScreen 页面浏览事件。
        // 以上4种事件可通过 | 进行组合设置。
        saConfigOptions.setAutoTrackEventType(SensorsAnalyticsAutoTrackEventType.APP_CLICK | SensorsAnalyticsAutoTrackEventType.APP_START | SensorsAnalyticsAutoTrackEventType.APP_END | SensorsAnalyticsAutoTrackEventType.APP_VIEW_SCREEN)
                // 开启打印数据
                .enableLog(true)
                // 开启点击图功能
                .enableHeatMap(true)
                // 开启页面离开事件采集
                .enableTrackPageLeave(true, true)
                // 启用可视化全埋点
                .enableVisualizedAutoTrack(true)
                // 启用可视化属性采集功能
                .enableVisualizedProperties(true);
        // Crash collection is switched on in the options before the SDK starts, alongside the
        // auto-track flags above.
        saConfigOptions.enableTrackAppCrash();
        SensorsDataAPI.startWithConfigOptions(SystemTools.getApplication(), saConfigOptions);
        SensorsDataAPI.sharedInstance().enableLog(true);
        // Asks the running instance to also record page views for Fragments.
        SensorsDataAPI.sharedInstance().trackFragmentAppViewScreen();
    }

    /**
     * 自定义事件
     *
     * @param event     事件名称
     * @param patientId id
     * @param page      跳转页面
     */
    public static void SensorCustomEvent(String event, String patientId, String page) {
        try {
            JSONObject properties = new JSONObject();
            // patientId is added only when it is non-empty, and page is always added. A call with
            // patientId "" therefore carries only page. patientId must not be null, because
            // isEmpty() is called on it directly. A null page makes JSONObject.put remove the key
            // instead of storing it.
            if (!patientId.isEmpty()) {
                properties.put("patientId", patientId);
            }
            properties.put("page", page);
            SensorsDataAPI.sharedInstance().track(event, properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 自定义事件 轮播事件
     *
     * @param event     事件名称
     * @param patientId
     * @param pageName
     */
    public static void SensorCustomEventBanner(String event, String patientId, String pageName) {
        try {
            JSONObject properties = new JSONObject();
            // Follows the same rule as SensorCustomEvent, but the second value is stored under
            // pageIndex. patientId again must be non-null.
            if (!patientId.isEmpty()) {
                properties.put("patientId", patientId);
            }
            properties.put("pageIndex", pageName);
            SensorsDataAPI.sharedInstance().track(event, properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送验证码
     *
     * @param tel
     * @param success
     */
    public static void SensorValidationTelToke(String tel, String success) {
        try {
            JSONObject properties = new JSONObject();
            // Unlike the other helpers, both values are null-checked. A call with (null, null)
            // still tracks tel_validation_token, with an empty property object.
            if (tel != null && !tel.isEmpty()) {
                properties.put("tel", tel);
            }

            if (success != null && !success.isEmpty()) {
                properties.put("result", success);
            }
            SensorsDataAPI.sharedInstance().track("tel_validation_token", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
