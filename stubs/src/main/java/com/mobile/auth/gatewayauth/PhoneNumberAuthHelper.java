// Stand-in for the one-key login (com.mobile.auth.gatewayauth): a sign-in service that is not rebuilt. It refuses every
// request through the failure callbacks, so the app falls back to its SMS login.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PhoneNumberAuthHelper {
    static final String REFUSED = "{\"code\":\"-1\",\"msg\":\"one-key login is not available\"}";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TokenResultListener listener;

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        this.listener = listener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(listener);
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setAuthSDKInfo(String secret) {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void accelerateVerify(int timeout, PreLoginResultListener preListener) {
        handler.post(() -> preListener.onTokenFailed("", REFUSED));
    }

    public void getVerifyToken(int timeout) {
        final TokenResultListener l = listener;
        if (l != null) handler.post(() -> l.onTokenFailed(REFUSED));
    }
}
