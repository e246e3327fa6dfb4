// Stand-in for the NetEase IM SDK's UserInfoProvider (com.netease.nimlib.sdk.uinfo): gives the profile of an account.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public interface UserInfoProvider {
    UserInfo getUserInfo(String account);
}
