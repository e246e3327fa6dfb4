// Stand-in for the NetEase IM UIKit's NimUIKit (com.netease.nim.uikit.api): keeps the account, the view holder of each
// custom attachment type, the chat listeners, filters and input actions that its chat screens use.
package com.netease.nim.uikit.api;

import android.content.Context;

import com.netease.nim.uikit.api.model.session.MsgFilter;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.api.wrapper.NimUserInfoProvider;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

import java.util.HashMap;
import java.util.Map;

public class NimUIKit {
    private static final Map<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> VIEW_HOLDERS = new HashMap<>();
    private static Context context;
    private static UIKitOptions options;
    private static String account;
    private static UserInfoProvider userInfoProvider;
    private static SessionEventListener sessionListener;
    private static SessionCustomization p2pCustomization;
    private static MsgFilter revokeFilter, usefulExpressionFilter, forwardFilter;

    public static void init(Context context, UIKitOptions options) {
        NimUIKit.context = context.getApplicationContext();
        NimUIKit.options = options;
        userInfoProvider = new NimUserInfoProvider(context);
    }

    public static void setAccount(String account) {
        NimUIKit.account = account;
    }

    public static String getAccount() {
        return account;
    }

    public static UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> viewHolder) {
        VIEW_HOLDERS.put(attach, viewHolder);
    }

    /** The holder registered for the attachment's class or the nearest superclass; null if none. */
    public static Class<? extends MsgViewHolderBase> getViewHolder(MsgAttachment attachment) {
        for (Class<?> c = attachment == null ? null : attachment.getClass(); c != null; c = c.getSuperclass()) {
            Class<? extends MsgViewHolderBase> holder = VIEW_HOLDERS.get(c);
            if (holder != null) return holder;
        }
        return null;
    }

    public static void setMsgRevokeFilter(MsgFilter filter) { revokeFilter = filter; }
    public static void setMsgUsefulExpressionFilter(MsgFilter filter) { usefulExpressionFilter = filter; }
    public static void setMsgForwardFilter(MsgFilter filter) { forwardFilter = filter; }

    public static void setSessionListener(SessionEventListener listener) {
        sessionListener = listener;
    }

    public static SessionEventListener getSessionListener() {
        return sessionListener;
    }

    public static void setCommonP2PSessionCustomization(SessionCustomization customization) {
        p2pCustomization = customization;
    }

    public static SessionCustomization getCommonP2PSessionCustomization() {
        return p2pCustomization;
    }
}
