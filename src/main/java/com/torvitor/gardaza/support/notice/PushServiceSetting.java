/*
 * Links this device's cloud push registration to the signed-in user. bindAccount tags the device
 * with the suffixed "patient" tag, then reports the push device ID and the user ID to the server
 * through setPushId. unbindAccount removes the same tag and, if asked, reports an empty push ID
 * for the given user. setPushId runs its request on the RxJava io scheduler and only logs
 * failures, and the tag callbacks are empty, so callers get no result from these methods.
 */
package com.torvitor.gardaza.support.notice;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.HeaderUtils;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils;
import com.torvitor.gardaza.utils.ImUtils;
import com.torvitor.gardaza.utils.LogUtils;
import com.torvitor.gardaza.utils.ThirdPartyUtils;
import com.torvitor.gardaza.utils.UserUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class PushServiceSetting {

    public static void bindAccount() {

        // Nothing is tagged or reported without a logged-in user, since the report needs
        // UserUtils.getUserId().
        if (!UserUtils.isLogin()) {
            return;
        }
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // Tag binding completes asynchronously and its outcome is ignored. The push ID report
        // below is sent without waiting for it.
        pushService.bindTag(CloudPushService.DEVICE_TARGET, new String[]{ImUtils.setDebugSuffix("patient")}, null, new CommonCallback() {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onFailed(String s, String s1) {

            }
        });
        setPushId(pushService.getDeviceId(), UserUtils.getUserId());
    }

    /**
     * Unlike bindAccount, it does not check login and takes the user ID as an argument, so it
     * works with whatever ID the caller passes in.
     */
    public static void unbindAccount(boolean clearPushId, String userId) {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        //回调消息
        CommonCallback tagcallback = new CommonCallback() {
            @Override
            public void onSuccess(final String s) {

            }

            @Override
            public void onFailed(final String s, final String s1) {

            }
        };
        // Uses the same suffixed tag as bindAccount, so bind and unbind act on one tag.
        pushService.unbindTag(CloudPushService.DEVICE_TARGET, new String[]{ImUtils.setDebugSuffix("patient")} , null , tagcallback);

        if (clearPushId){
            // Sends the same request as a normal report, but with an empty push_id for this user.
            setPushId("", userId);
        }
    }

    public static void setPushId(String pushId, String userId) {
        // The emitted update URL only starts the chain; the lambda never reads it. The
        // subscription is not kept, so the request cannot be cancelled, and its response is
        // dropped by the empty onNext.
        Observable.just(RemoteSettingUtils.getUpdateUrl())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap((Function<String, ObservableSource<?>>) o -> {
                    LogUtils.log("推送设备ID：" + pushId);

                    ParamMap paramMap = new ParamMap()
                                    .addParam("push_id", pushId)
                                    .addParam("user_id", userId);

                    String channel = ThirdPartyUtils.getChannel();
                    // download_channel is sent only when a non-empty channel is known; otherwise
                    // the request carries just push_id and user_id.
                    if(channel != null && !channel.isEmpty()) {
                        paramMap.addParam("download_channel", channel);
                    }
                    // The API call's observable is flattened into the chain, so its emissions and
                    // errors reach the subscriber below.
                    return RetrofitTools.createApi(ApiService.class)
                            .setDetail(HeaderUtils.buildHeader(), paramMap);
                })
                .subscribe(o -> {
                }, throwable -> {
                    // Failures are only logged; nothing retries and the caller is not told.
                    LogUtils.e(throwable.getMessage(), throwable);
                });
    }
}
