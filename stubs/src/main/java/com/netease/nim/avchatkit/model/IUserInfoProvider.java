// Stand-in for the NetEase AV chat kit's IUserInfoProvider (com.netease.nim.avchatkit.model): profiles and names of accounts.
package com.netease.nim.avchatkit.model;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public interface IUserInfoProvider {
    UserInfo getUserInfo(String account);

    String getUserDisplayName(String account);
}
