// Stand-in for the NetEase IM SDK's SessionTypeEnum (com.netease.nimlib.sdk.msg.constant).
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    P2P
}
