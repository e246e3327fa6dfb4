// Stand-in for the NetEase IM SDK's services (com.netease.nimlib.sdk): an IM kept in this process's memory. It logs an
// account in and out, stores messages per conversation and the recent contacts with their unread counts, keeps the
// user profiles it is given (others it asks once of the IM server's user service, which the backend stand-in serves),
// and tells the registered observers (on the main thread) of each change. Nothing else goes over a network: what the
// account sends is stored, and what it receives comes in through the receive* methods, which
// the doctor's-side stand-in or a test calls; a received message that is not in the open chat is also posted as a
// status-bar notification that opens the configured entrance activity.
package com.netease.nimlib.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.BroadcastMessage;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalIm implements AuthService, AuthServiceObserver, MsgService, MsgServiceObserve, UserService {
    private static final LocalIm INSTANCE = new LocalIm();
    public static final String EXTRA_NOTIFY_CONTENT = "com.netease.nim.EXTRA.NOTIFY_CONTENT";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, List<Message>> messages = new HashMap<>();
    private final Map<String, Recent> recents = new LinkedHashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Set<String> asked = new HashSet<>();
    private final List<CustomNotification> sentNotifications = new ArrayList<>();
    private final List<IMMessage> sentMessages = new ArrayList<>();
    private final List<Observer<StatusCode>> statusObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<IMMessage>>> messageObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<RecentContact>>> recentObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<CustomNotification>> notificationObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<BroadcastMessage>> broadcastObservers = new CopyOnWriteArrayList<>();
    private MsgAttachmentParser parser;
    private volatile String account;
    private volatile String chatting = MSG_CHATTING_ACCOUNT_NONE;

    public static LocalIm get() {
        return INSTANCE;
    }

    public String getAccount() {
        return account;
    }

    // ---- auth

    @Override
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        if (info == null || empty(info.getAccount()) || empty(info.getToken())) return new Done<>(302, null);
        account = info.getAccount();
        emit(statusObservers, StatusCode.LOGINED);
        return new Done<>(ResponseCode.RES_SUCCESS, info);
    }

    @Override
    public void logout() {
        account = null;
        chatting = MSG_CHATTING_ACCOUNT_NONE;
        emit(statusObservers, StatusCode.UNLOGIN);
    }

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        register(statusObservers, observer, register);
    }

    // ---- messages

    @Override
    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        this.parser = parser;
    }

    public IMMessage outgoing(String sessionId, SessionTypeEnum type, MsgTypeEnum msgType, String content, MsgAttachment attachment) {
        return new Message(sessionId, type, account == null ? "" : account, MsgDirectionEnum.Out, msgType, content, attachment);
    }

    @Override
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        if (account == null) return new Done<>(ResponseCode.RES_EACCESS, null);
        synchronized (this) {
            if (!resend || find(message) == null) session(message.getSessionId()).add((Message) message);
            sentMessages.add(message);
            touchRecent((Message) message, false);
        }
        emit(recentObservers, recentList());
        return new Done<>(ResponseCode.RES_SUCCESS, null);
    }

    /** A text message from another account arrives. */
    public IMMessage receiveText(String from, String text) {
        return receive(new Message(from, SessionTypeEnum.P2P, from, MsgDirectionEnum.In, MsgTypeEnum.text, text, null));
    }

    /** A tip line from another account arrives. */
    public IMMessage receiveTip(String from, String text) {
        return receive(new Message(from, SessionTypeEnum.P2P, from, MsgDirectionEnum.In, MsgTypeEnum.tip, text, null));
    }

    /** A custom message arrives; its attachment JSON goes through the registered parser. */
    public IMMessage receiveCustom(String from, String attachJson) {
        MsgAttachment attachment = parser == null ? null : parser.parse(attachJson);
        return receive(new Message(from, SessionTypeEnum.P2P, from, MsgDirectionEnum.In, MsgTypeEnum.custom, attachJson, attachment));
    }

    private IMMessage receive(Message message) {
        boolean open;
        synchronized (this) {
            session(message.sessionId).add(message);
            open = message.sessionId.equals(chatting);
            touchRecent(message, !open);
        }
        emit(messageObservers, Collections.<IMMessage>singletonList(message));
        emit(recentObservers, recentList());
        if (!open) main.post(() -> notifyNewMessage(message));
        return message;
    }

    public void receiveCustomNotification(String from, String content) {
        CustomNotification notification = new CustomNotification();
        notification.setSessionId(from);
        notification.setSessionType(SessionTypeEnum.P2P);
        notification.setFromAccount(from);
        notification.setContent(content);
        emit(notificationObservers, notification);
    }

    public void receiveBroadcast(String from, String content) {
        emit(broadcastObservers, new BroadcastMessage(from, content));
    }

    @Override
    public void sendCustomNotification(CustomNotification notification) {
        notification.setFromAccount(account);
        synchronized (sentNotifications) {
            sentNotifications.add(notification);
        }
    }

    public List<CustomNotification> getSentNotifications() {
        synchronized (sentNotifications) {
            return new ArrayList<>(sentNotifications);
        }
    }

    /** What the account has sent, in order (what the other side receives). */
    public synchronized List<IMMessage> getSentMessages() {
        return new ArrayList<>(sentMessages);
    }

    @Override
    public synchronized List<IMMessage> queryMessageListBySession(String account, SessionTypeEnum type) {
        return new ArrayList<>(session(account));
    }

    @Override
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        return new Done<>(ResponseCode.RES_SUCCESS, recentList());
    }

    @Override
    public synchronized int getTotalUnreadCount() {
        int total = 0;
        for (Recent r : recents.values()) total += r.unread;
        return total;
    }

    @Override
    public void clearUnreadCount(String account, SessionTypeEnum type) {
        synchronized (this) {
            Recent recent = recents.get(account);
            if (recent == null || recent.unread == 0) return;
            recent.unread = 0;
        }
        emit(recentObservers, recentList());
    }

    @Override
    public void setChattingAccount(String account, SessionTypeEnum type) {
        chatting = account == null ? MSG_CHATTING_ACCOUNT_NONE : account;
        if (!chatting.isEmpty()) clearUnreadCount(chatting, type);
    }

    @Override
    public synchronized void deleteChattingHistory(IMMessage message) {
        Message found = find(message);
        if (found != null) session(found.sessionId).remove(found);
    }

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        register(messageObservers, observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        register(recentObservers, observer, register);
    }

    @Override
    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        register(notificationObservers, observer, register);
    }

    @Override
    public void observeBroadcastMessage(Observer<BroadcastMessage> observer, boolean register) {
        register(broadcastObservers, observer, register);
    }

    // ---- users

    /**
     * The profile of an account. One this IM holds none of is asked of the IM server's user service until it answers,
     * as the SDK syncs a chat partner's; the backend stand-in serves it (api3/im/user/{account} at gardaza.api.url).
     */
    @Override
    public NimUserInfo getUserInfo(String account) {
        if (account == null) return null;
        synchronized (this) {
            if (users.containsKey(account) || asked.contains(account)) return users.get(account);
        }
        String server = System.getProperty("gardaza.api.url");
        if (server == null) return null;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server + "api3/im/user/" + URLEncoder.encode(account, "UTF-8")).openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write("{}".getBytes(StandardCharsets.UTF_8));
            String reply = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            JSONObject profile = new JSONObject(reply).optJSONObject("data");
            synchronized (this) {
                asked.add(account);
            }
            if (profile != null && !profile.optString("name").isEmpty()) {
                putUserInfo(account, profile.optString("name"), profile.optString("face_url"),
                        new JSONObject().put("ul", profile.optInt("user_level", 3)).toString());
            }
        } catch (Exception e) {
            // no IM server here: the account stays without a profile
        }
        synchronized (this) {
            return users.get(account);
        }
    }

    @Override
    public InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields) {
        if (account == null) return new Done<>(ResponseCode.RES_EACCESS, null);
        synchronized (this) {
            User user = user(account);
            for (Map.Entry<UserInfoFieldEnum, Object> e : fields.entrySet()) {
                String value = e.getValue() == null ? null : String.valueOf(e.getValue());
                if (e.getKey() == UserInfoFieldEnum.Name) user.name = value;
                else if (e.getKey() == UserInfoFieldEnum.AVATAR) user.avatar = value;
                else if (e.getKey() == UserInfoFieldEnum.EXTEND) user.extension = value;
            }
        }
        return new Done<>(ResponseCode.RES_SUCCESS, null);
    }

    /** Another account's profile, as the IM server would hold it. */
    public synchronized void putUserInfo(String account, String name, String avatar, String extension) {
        User user = user(account);
        user.name = name;
        user.avatar = avatar;
        user.extension = extension;
    }

    // ---- helpers

    private User user(String account) {
        User user = users.get(account);
        if (user == null) users.put(account, user = new User(account));
        return user;
    }

    private List<Message> session(String sessionId) {
        List<Message> list = messages.get(sessionId);
        if (list == null) messages.put(sessionId, list = new ArrayList<>());
        return list;
    }

    private Message find(IMMessage message) {
        for (Message m : session(message.getSessionId())) if (m.uuid.equals(message.getUuid())) return m;
        return null;
    }

    private void touchRecent(Message m, boolean unread) {
        Recent recent = recents.remove(m.sessionId);
        if (recent == null) recent = new Recent(m.sessionId);
        recent.last = m;
        if (unread) recent.unread++;
        recents.put(m.sessionId, recent);
    }

    private synchronized List<RecentContact> recentList() {
        List<RecentContact> list = new ArrayList<>();
        for (Recent r : recents.values()) list.add(0, r.copy());
        return list;
    }

    private static <T> void register(List<Observer<T>> list, Observer<T> observer, boolean register) {
        if (register) {
            if (!list.contains(observer)) list.add(observer);
        } else {
            list.remove(observer);
        }
    }

    private <T> void emit(List<Observer<T>> list, T event) {
        for (Observer<T> observer : list) main.post(() -> observer.onEvent(event));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private void notifyNewMessage(Message m) {
        Context context = NIMClient.context;
        SDKOptions options = NIMClient.options;
        if (context == null || !NIMClient.notification || options == null || options.statusBarNotificationConfig == null
                || options.statusBarNotificationConfig.notificationEntrance == null) return;
        StatusBarNotificationConfig config = options.statusBarNotificationConfig;
        User from = users.get(m.from);
        String nick = from != null && from.name != null ? from.name : m.from;
        String text = options.messageNotifierCustomization == null ? null : options.messageNotifierCustomization.makeNotifyContent(nick, m);
        if (text == null) text = m.type == MsgTypeEnum.text || m.type == MsgTypeEnum.tip ? m.content : "[消息]";
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("nim_message", "消息", NotificationManager.IMPORTANCE_DEFAULT));
        Intent intent = new Intent(context, config.notificationEntrance);
        intent.putExtra(EXTRA_NOTIFY_CONTENT, new ArrayList<>(Collections.singletonList(m)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pending = PendingIntent.getActivity(context, m.from.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context, "nim_message")
                .setSmallIcon(config.notificationSmallIconId != 0 ? config.notificationSmallIconId : android.R.drawable.sym_action_chat)
                .setContentTitle(nick).setContentText(text).setContentIntent(pending).setAutoCancel(true).build();
        manager.notify(m.from.hashCode(), notification);
    }

    /** A request that has already finished; its callback runs on the main thread. */
    private class Done<T> implements AbortableFuture<T> {
        private final int code;
        private final T result;

        Done(int code, T result) {
            this.code = code;
            this.result = result;
        }

        @Override
        public void setCallback(RequestCallback<T> callback) {
            if (callback == null) return;
            main.post(() -> {
                if (code == ResponseCode.RES_SUCCESS) callback.onSuccess(result);
                else callback.onFailed(code);
            });
        }

        @Override
        public boolean abort() {
            return false;
        }
    }

    static class Message implements IMMessage {
        final String uuid = UUID.randomUUID().toString();
        final String sessionId;
        final SessionTypeEnum sessionType;
        final String from;
        final MsgDirectionEnum direct;
        final MsgTypeEnum type;
        final String content;
        final MsgAttachment attachment;
        final long time = System.currentTimeMillis();
        HashMap<String, Object> remoteExtension;
        HashMap<String, Object> pushPayload;

        Message(String sessionId, SessionTypeEnum sessionType, String from, MsgDirectionEnum direct, MsgTypeEnum type, String content, MsgAttachment attachment) {
            this.sessionId = sessionId;
            this.sessionType = sessionType;
            this.from = from;
            this.direct = direct;
            this.type = type;
            this.content = content;
            this.attachment = attachment;
        }

        @Override public String getUuid() { return uuid; }
        @Override public String getSessionId() { return sessionId; }
        @Override public SessionTypeEnum getSessionType() { return sessionType; }
        @Override public String getFromAccount() { return from; }
        @Override public MsgDirectionEnum getDirect() { return direct; }
        @Override public MsgTypeEnum getMsgType() { return type; }
        @Override public String getContent() { return content; }
        @Override public MsgAttachment getAttachment() { return attachment; }
        @Override public long getTime() { return time; }
        @Override public Map<String, Object> getRemoteExtension() { return remoteExtension; }
        @Override public void setRemoteExtension(Map<String, Object> extension) { remoteExtension = extension == null ? null : new HashMap<>(extension); }
        @Override public void setPushPayload(Map<String, Object> payload) { pushPayload = payload == null ? null : new HashMap<>(payload); }
    }

    static class Recent implements RecentContact {
        final String contactId;
        Message last;
        int unread;

        Recent(String contactId) {
            this.contactId = contactId;
        }

        Recent copy() {
            Recent r = new Recent(contactId);
            r.last = last;
            r.unread = unread;
            return r;
        }

        @Override public String getContactId() { return contactId; }
        @Override public SessionTypeEnum getSessionType() { return last.sessionType; }
        @Override public String getFromAccount() { return last.from; }
        @Override public MsgTypeEnum getMsgType() { return last.type; }
        @Override public String getContent() { return last.content; }
        @Override public MsgAttachment getAttachment() { return last.attachment; }
        @Override public long getTime() { return last.time; }
        @Override public int getUnreadCount() { return unread; }
    }

    static class User implements NimUserInfo {
        final String account;
        String name, avatar, extension;

        User(String account) {
            this.account = account;
        }

        @Override public String getAccount() { return account; }
        @Override public String getName() { return name; }
        @Override public String getAvatar() { return avatar; }
        @Override public String getExtension() { return extension; }

        @Override
        public Map<String, Object> getExtensionMap() {
            if (extension == null) return null;
            try {
                JSONObject object = new JSONObject(extension);
                Map<String, Object> map = new HashMap<>();
                for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                    String key = it.next();
                    map.put(key, object.get(key));
                }
                return map;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
