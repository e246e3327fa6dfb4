package com.torvitor.gardaza.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torvitor.gardaza.component.home.business.RemoteKeyInfo;
import com.torvitor.gardaza.support.listerner.WeixinListener;

/**
 * WeChat's entry into the app, and the app's WeChat requests: sign-in, sharing a web page to a
 * chat or to Moments, and opening a mini program. WeChat answers this activity, which hands a
 * sign-in's authorization code to the waiting listener. The app id is the server's wx_app_id.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final int THUMB_SIZE = 120;
    private static WeixinListener loginListener;

    private static IWXAPI api(Context context) {
        String appId = RemoteKeyInfo.INSTANCE.getWx_app_id();
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        api.registerApp(appId);
        return api;
    }

    public static void loginWtihWechat(Activity activity, WeixinListener listener) {
        IWXAPI api = api(activity);
        if (!api.isWXAppInstalled()) {
            listener.onError(new IllegalStateException("WeChat is not installed"));
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "gardaza_login";
        loginListener = listener;
        if (!api.sendReq(req)) {
            loginListener = null;
            listener.onError(new IllegalStateException("WeChat refused the request"));
        }
    }

    public static boolean shareToWeixinSession(Context context, String title, String description, String url, int thumbRes) {
        return share(context, title, description, url, BitmapFactory.decodeResource(context.getResources(), thumbRes), SendMessageToWX.Req.WXSceneSession);
    }

    public static boolean shareToWeixinSession(Context context, String title, String description, String url, Bitmap thumb) {
        return share(context, title, description, url, thumb, SendMessageToWX.Req.WXSceneSession);
    }

    public static boolean shareToWeixinTimeline(Context context, String title, String description, String url, int thumbRes) {
        return share(context, title, description, url, BitmapFactory.decodeResource(context.getResources(), thumbRes), SendMessageToWX.Req.WXSceneTimeline);
    }

    public static boolean shareToWeixinTimeline(Context context, String title, String description, String url, Bitmap thumb) {
        return share(context, title, description, url, thumb, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * True when WeChat took the request.
     */
    private static boolean share(Context context, String title, String description, String url, Bitmap thumb, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        if (thumb != null) {
            message.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        IWXAPI api = api(context);
        return api.isWXAppInstalled() && api.sendReq(req);
    }

    public static void toWxMiniProgram(Context context, String userName, String path, int miniProgramType) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        req.miniprogramType = miniProgramType;
        api(context).sendReq(req);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api(this).handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api(this).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        WeixinListener listener = loginListener;
        if (resp instanceof SendAuth.Resp && listener != null) {
            loginListener = null;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                listener.onComplete(((SendAuth.Resp) resp).code);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL || resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                listener.onCancel();
            } else {
                listener.onError(new IllegalStateException(resp.errStr));
            }
        }
        finish();
    }
}
