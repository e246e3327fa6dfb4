// Stand-in for the NetEase IM SDK's StatusCode (com.netease.nimlib.sdk): the online state of the login.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, LOGINED, KICKOUT, KICK_BY_OTHER_CLIENT
}
