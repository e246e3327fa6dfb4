// Stand-in for the NetEase IM SDK's NimUserInfo (com.netease.nimlib.sdk.uinfo.model): a user's profile and extension.
package com.netease.nimlib.sdk.uinfo.model;

import java.util.Map;

public interface NimUserInfo extends UserInfo {
    String getExtension();

    Map<String, Object> getExtensionMap();
}
