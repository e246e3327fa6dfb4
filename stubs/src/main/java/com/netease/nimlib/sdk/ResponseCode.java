// Stand-in for the NetEase IM SDK's ResponseCode (com.netease.nimlib.sdk).
package com.netease.nimlib.sdk;

public interface ResponseCode {
    int RES_SUCCESS = 200;
    int RES_EACCESS = 403;
    int RES_EXCEPTION = 1000;
}
