// Stand-in for the NetEase IM UIKit's UserInfoHelper (com.netease.nim.uikit.business.uinfo): the name shown for an account.
package com.netease.nim.uikit.business.uinfo;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public class UserInfoHelper {

    public static String getUserDisplayName(String account) {
        if (account == null) return "";
        if (account.equals(NimUIKit.getAccount())) return "我";
        UserInfo info = NimUIKit.getUserInfoProvider() == null ? null : NimUIKit.getUserInfoProvider().getUserInfo(account);
        return info != null && info.getName() != null && !info.getName().isEmpty() ? info.getName() : account;
    }
}
