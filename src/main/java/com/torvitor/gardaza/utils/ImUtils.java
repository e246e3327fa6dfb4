/*
 * Connects the app's user data to the NIM IM SDK. loginIM logs in with the stored user id as both
 * account and token. On success it pushes the user's profile through updateImUserinfo and posts
 * any unread count on EventBus. The other helpers send a video-call custom notification and map
 * between doctor ids and IM account ids, which carry a "_dev" suffix under test settings. getSex
 * turns an M or F code into a Chinese label.
 */
package com.torvitor.gardaza.utils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.gardaza.component.home.business.EventImNotice;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils;
import com.torvitor.utils.JsonTools;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM 云信工具
 *
 */
public class ImUtils {

    /**
     * 通知医生视频连接信息
     *
     * @param sessionId
     * @param channel
     * @param notice
     */
    public static void sendVideoCallCustomNotification(String sessionId, String channel, String notice) {
        // A P2P notification goes to the single account sessionId. Its content is a JSON string
        // with the keys module, notice and channel.
        CustomNotification config = new CustomNotification();
        config.setSessionId(sessionId);
        config.setSessionType(SessionTypeEnum.P2P);
        JSONObject json = new JSONObject();
        try {
            json.put("module", "101");//模块101为视频通话模块
            json.put("notice", notice);//通知通话状态
            json.put("channel", channel);//通话channel
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String content = json.toString();
        config.setContent(content);
        NIMClient.getService(MsgService.class).sendCustomNotification(config);
    }

    /**
     * 更新IM个人信息
     * @param detail
     */
    public static void updateImUserinfo(PatientDetail detail) {

        Map<UserInfoFieldEnum, Object> fields = new HashMap<>();
        // The avatar goes into the update only when it is not blank, so an empty URL leaves that
        // field out. The name is always sent, even when it is null.
        if(StringUtils.isNotBlank(detail.user_face_url)){
            fields.put(UserInfoFieldEnum.AVATAR,detail.user_face_url);
        }

        fields.put(UserInfoFieldEnum.Name, detail.user_name);

        // Extra profile data is packed as JSON into the EXTEND field under short keys, and ul is
        // always the fixed value 3.
        ParamMap paramMap = new ParamMap();
        paramMap.addParam("xm", detail.patient_name); // 真实姓名
        paramMap.addParam("hp", detail.clinic_hospital); //就诊医院
        paramMap.addParam("ul", 3);
        fields.put(UserInfoFieldEnum.EXTEND, JsonTools.toString(paramMap));

        NIMClient.getService(UserService.class).updateUserInfo(fields);

    }


    /**
     * 登陆云信服务器，用于IM会话
     */
    public static void loginIM() {
        loginIM(true);
    }

    /**
     * retry is true only on the first attempt, so a 415 or 408 failure triggers at most one more
     * login.
     */
    private static void loginIM(final boolean retry) {

        if(!UserUtils.isLogin()){
            return;
        }

        String account = SpTools.getString("KEY_USER_ID");
        // The token is the same string as the account id.
        String token = account;
        LoginInfo info = new LoginInfo(account, token);
        NIMClient.getService(AuthService.class).login(info).setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                LogUtils.log("【IM】"+"登录成功");
                // 无论如何都更新下IM内容信息
                updateImUserinfo(UserUtils.getUserDetail());

                // The unread total is read after login and posted only when it is positive, so
                // listeners get no event when it is zero.
                int total = NIMClient.getService(MsgService.class).getTotalUnreadCount();
                if (total > 0) {
                    EventBus.getDefault().post(new EventImNotice(total));
                }
            }

            @Override
            public void onFailed(int code) {
                if((code == 415 || code == 408) && retry){
                    loginIM(false);
                }else{
                    LogUtils.log("【IM】"+"登录失败，" + "CODE:"+ code);
                }

            }

            @Override
            public void onException(Throwable exception) {
                LogUtils.log(exception);
            }
        });
    }

    public static int getDoctorIdFromIM(String doctorIMId) {
        // Removes the suffix that setDebugSuffix adds, so "123_dev" gives 123. A value that is not
        // a number returns 0.
        if (doctorIMId.endsWith("_dev")) {
            doctorIMId = doctorIMId.substring(0, doctorIMId.length() - 4);
        }
        try {
            return Integer.valueOf(doctorIMId);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Under test settings "_dev" is appended, so 123 becomes "123_dev"; otherwise the plain string
     * value is returned.
     */
    public static String setDebugSuffix(Object doctorId) {
        String s = String.valueOf(doctorId);
        if (RemoteSettingUtils.isTest()) {
            return doctorId + "_dev";
        }
        return s;
    }

    /**
     * The match ignores case, and any other value, including null, is returned unchanged.
     */
    public static String getSex(String idcardSex) {

        if("F".equalsIgnoreCase(idcardSex)) return "女";

        if("M".equalsIgnoreCase(idcardSex)) return "男";

        return idcardSex;
    }
}
