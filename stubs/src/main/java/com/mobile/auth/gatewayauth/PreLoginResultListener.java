// Stand-in for the one-key login's PreLoginResultListener (com.mobile.auth.gatewayauth).
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String errorMsg);
}
