// Stand-in for the NetEase AV chat kit (com.netease.nim.avchatkit): the app's calls go through Agora, so the kit only keeps
// the account, context, options and user-info provider it is given.
package com.netease.nim.avchatkit;

import android.content.Context;

import com.netease.nim.avchatkit.config.AVChatOptions;
import com.netease.nim.avchatkit.model.IUserInfoProvider;

public class AVChatKit {
    private static String account;
    private static Context context;
    private static AVChatOptions options;
    private static IUserInfoProvider userInfoProvider;

    public static void setAccount(String account) { AVChatKit.account = account; }
    public static String getAccount() { return account; }
    public static void setContext(Context context) { AVChatKit.context = context; }
    public static Context getContext() { return context; }
    public static void init(AVChatOptions options) { AVChatKit.options = options; }
    public static AVChatOptions getAvChatOptions() { return options; }
    public static void setUserInfoProvider(IUserInfoProvider provider) { userInfoProvider = provider; }
    public static IUserInfoProvider getUserInfoProvider() { return userInfoProvider; }
}
