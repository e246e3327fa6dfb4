// Stand-in for the NetEase IM SDK's AuthService (com.netease.nimlib.sdk.auth).
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;

public interface AuthService {
    AbortableFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
