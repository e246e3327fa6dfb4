// Stand-in for the NetEase IM SDK's UserInfoFieldEnum (com.netease.nimlib.sdk.uinfo.constant): profile fields.
package com.netease.nimlib.sdk.uinfo.constant;

public enum UserInfoFieldEnum {
    Name, AVATAR, EXTEND
}
