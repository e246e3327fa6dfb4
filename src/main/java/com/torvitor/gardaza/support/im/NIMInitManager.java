/*
 * Boots the NetEase IM SDK, its UI kit and its AV chat kit for the app. initIM runs first: it
 * initializes NIMClient with the stored account when the user is logged in, or with none
 * otherwise. In the main process only, it then sets up pinyin search, the UI kit, notifications
 * and observers. The UI kit setup registers custom attachment parsing, per-attachment message view
 * holders, message filters, avatar-click handling and the chat input actions. SDK options supply
 * notification styling and a notifier that labels custom messages by their "type" field. A single
 * instance, reached through getInstance, owns the broadcast observer so the same reference can be
 * registered and unregistered.
 */
package com.torvitor.gardaza.support.im;

import android.app.Application;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.netease.nim.avchatkit.AVChatKit;
import com.netease.nim.avchatkit.config.AVChatOptions;
import com.netease.nim.avchatkit.model.IUserInfoProvider;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.api.wrapper.NimUserInfoProvider;
import com.netease.nim.uikit.business.contact.core.query.PinYin;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.BroadcastMessage;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.component.home.LauncherActivity;
import com.torvitor.gardaza.component.myDoctor.DoctorInfoNewActivity;
import com.torvitor.gardaza.component.myDoctor.MessageActivity;
import com.torvitor.gardaza.support.im.extension.Advice.AdviceAttachment;
import com.torvitor.gardaza.support.im.extension.Advice.AdviceViewHolder;
import com.torvitor.gardaza.support.im.extension.CustomAttachParser;
import com.torvitor.gardaza.support.im.extension.DefaultAttachment;
import com.torvitor.gardaza.support.im.extension.DefaultViewHolder;
import com.torvitor.gardaza.support.im.extension.VideoCallViewHolder;
import com.torvitor.gardaza.support.im.extension.actions.ComplaintAction;
import com.torvitor.gardaza.support.im.extension.actions.ImageSelectAction;
import com.torvitor.gardaza.support.im.extension.actions.VideoSelelctAction;
import com.torvitor.gardaza.support.im.extension.agora.AgoraVideoCallAttachment;
import com.torvitor.gardaza.support.im.extension.agora.AgoraVideoCallViewHolder;
import com.torvitor.gardaza.support.im.extension.comment.InquiryCommentAttachment;
import com.torvitor.gardaza.support.im.extension.comment.InquiryCommentViewHolder;
import com.torvitor.gardaza.support.im.extension.coupon.CouponAttachment;
import com.torvitor.gardaza.support.im.extension.coupon.CouponViewHolder;
import com.torvitor.gardaza.support.im.extension.introduce.InquiryIntroduceAttachment;
import com.torvitor.gardaza.support.im.extension.introduce.InquiryIntroduceViewHolder;
import com.torvitor.gardaza.support.im.extension.prescription.InquiryPrescriptionAttachment;
import com.torvitor.gardaza.support.im.extension.prescription.InquiryPrescriptionViewHolder;
import com.torvitor.gardaza.support.im.extension.tip.Tip2Attachment;
import com.torvitor.gardaza.support.im.extension.tip.Tip2ViewHolder;
import com.torvitor.gardaza.support.im.extension.tip.TipAttachment;
import com.torvitor.gardaza.support.im.extension.tip.TipViewHolder;
import com.torvitor.gardaza.utils.FileUtils;
import com.torvitor.gardaza.utils.ImUtils;
import com.torvitor.gardaza.utils.LogUtils;
import com.torvitor.gardaza.utils.UserUtils;

import java.util.ArrayList;
import java.util.Map;

public class NIMInitManager {
    /**
     * Must run before any other NIMClient use. Passing LoginInfo lets the SDK start with the
     * stored account, while null starts it with no login.
     */
    public static void initIM(Application application) {
        if (UserUtils.isLogin()) {
            String account = SpTools.getString("KEY_USER_ID");
            // The stored user id serves as both account and token.
            LoginInfo loginInfo = new LoginInfo(account, account);
            NIMClient.init(application, loginInfo, buildSdkOption(application));
        } else {
            NIMClient.init(application, null, buildSdkOption(application));
        }
        // Only the main process gets the UI kit, notifications and observers; every other process
        // stops after NIMClient.init.
        if (NIMUtil.isMainProcess(application)) {
            PinYin.init(application);
            PinYin.validate();

            initUIKit(application);

            NIMClient.toggleNotification(true); // 打开或关闭通知栏开关

            // The observer registration lives on the singleton, so it holds the broadcast observer
            // reference for a later unregister.
            NIMInitManager.getInstance().initObserver(true);
        }
    }

    /**
     * The accounts are set before NimUIKit.init. Without a login, neither kit gets an account
     * here.
     */
    private static void initUIKit(Application application) {
        // 初始化UIKit模块
        if (UserUtils.isLogin()) {
            NimUIKit.setAccount(SpTools.getString("KEY_USER_ID"));
            AVChatKit.setAccount(SpTools.getString("KEY_USER_ID"));
        }
        UIKitOptions options = new UIKitOptions();
        options.appCacheDir = FileUtils.getSdcardPath("/PINS/GardaZa2/im_home_ui/");
        NimUIKit.init(application, options);
        // initUI runs after NimUIKit.init, so its parser, view holder and filter registrations go
        // to the initialized kit.
        NIMInitManager.initUI();
        // AV chat looks up user info through the UI kit's provider, so calls show the same names
        // and avatars as the chat screens.
        AVChatKit.setUserInfoProvider(new IUserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String account) {
                return NimUIKit.getUserInfoProvider().getUserInfo(account);
            }

            @Override
            public String getUserDisplayName(String account) {
                return UserInfoHelper.getUserDisplayName(account);
            }
        });
        // The logout override is empty, so an AV chat kit logout request does nothing in this app.
        AVChatOptions avChatOptions = new AVChatOptions() {

            @Override
            public void logout(Context context) {

            }
        };
        // This activity and icon are used for call notifications; setContext runs before init so
        // the kit has a context when it starts.
        avChatOptions.entranceActivity = LauncherActivity.class;
        avChatOptions.notificationIconRes = R.mipmap.ic_launcher;
        AVChatKit.setContext(application);
        AVChatKit.init(avChatOptions);
    }

    /**
     * A static field, set at class load, so it already exists when buildSdkOption assigns it to
     * the options.
     */
    private static MessageNotifierCustomization messageNotifierCustomization = new MessageNotifierCustomization() {
        @Override
        public String makeNotifyContent(String nick, IMMessage message) {
            String s = "[通知消息]";
            // Only custom messages get a label; "[通知消息]" is the fallback for custom types not
            // listed below.
            if (message.getMsgType() == MsgTypeEnum.custom) {
                try {
                    // The value must be a boxed Integer. A missing attachment, missing type or
                    // non-integer value throws, is caught, and leaves the fallback label. For
                    // example, type 5 gives "[处方单]" and type 4 keeps "[通知消息]".
                    int type = (int) JSON.parseObject(message.getAttachment().toJson(false)).get("type");
                    switch (type) {
                        case 1:
                            s = "[问诊评价]";
                            break;
                        case 2:
                        case 5:
                            s = "[处方单]";
                            break;
                        case 3:
                            s = "[问诊单]";
                            break;
                    }
                } catch (Exception e) {
                }
                return s;
            }
            // Non-custom messages get null instead of a label.
            return null;
        }

        @Override
        public String makeTicker(String nick, IMMessage message) {
            return null;
        }

        @Override
        public String makeRevokeMsgTip(String revokeAccount, IMMessage item) {
            return null;
        }
    };

    /**
     * Called twice per initIM only in the sense of building one fresh options object for each
     * NIMClient.init branch, with identical settings either way.
     */
    private static SDKOptions buildSdkOption(Application application) {
        SDKOptions options = new SDKOptions();
        options.appKey = "YOUR_NIM_APP_KEY";
        options.shouldConsiderRevokedMessageUnreadCount = true;
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.notificationEntrance = MessageActivity.class; // 点击通知栏跳转到该Activity
        config.notificationSmallIconId = R.mipmap.ic_launcher;
        // 呼吸灯配置
        config.ledARGB = 0xff00ff00;
        config.ledOnMs = 1000;
        config.ledOffMs = 1500;
        // 通知铃声的uri字符串
        config.notificationSound = "android.resource://com.netease.nim.demo/raw/msg";
        options.statusBarNotificationConfig = config;
        // 配置保存图片，文件，log 等数据的目录
        options.sdkStorageRootPath = FileUtils.getSdcardPath("/PINS/GardaZa2/im_home/");
        options.userInfoProvider = new NimUserInfoProvider(application);
        options.messageNotifierCustomization = messageNotifierCustomization;
        options.disableAwake = true;
        return options;
    }

    /**
     * Kept as an instance field so registering and unregistering use the same observer object. It
     * only logs what it receives.
     */
    Observer<BroadcastMessage> broadcastMessageObserver = new Observer<BroadcastMessage>() {
        @Override
        public void onEvent(BroadcastMessage broadcastMessage) {
            LogUtils.log("observeBroadcastMessage" + broadcastMessage);
        }
    };

    /**
     * The register flag applies to the broadcast observer: true subscribes and false unsubscribes.
     */
    public void initObserver(boolean register) {
        // 监听广播消息
        NIMClient.getService(MsgServiceObserve.class).observeBroadcastMessage(broadcastMessageObserver, register);
        // Custom notifications are routed to CustomNotificationObserver, which handles the
        // video-call signals.
        NIMClient.getService(MsgServiceObserve.class)
                .observeCustomNotification(new CustomNotificationObserver(), true);
    }

    public static void initUI() {
        final MsgService msgService = NIMClient.getService(MsgService.class);
        // The parser is registered first, so custom message JSON is decoded into the attachment
        // classes that the view holders below are keyed on.
        msgService.registerCustomAttachmentParser(new CustomAttachParser());
        NimUIKit.registerMsgItemViewHolder(AVChatAttachment.class,
                VideoCallViewHolder.class);//视频通话
        NimUIKit.registerMsgItemViewHolder(InquiryCommentAttachment.class,
                InquiryCommentViewHolder.class);//问诊评论
        NimUIKit.registerMsgItemViewHolder(InquiryPrescriptionAttachment.class,
                InquiryPrescriptionViewHolder.class);//问诊处方
        NimUIKit.registerMsgItemViewHolder(InquiryIntroduceAttachment.class,
                InquiryIntroduceViewHolder.class);//问诊介绍

        NimUIKit.registerMsgItemViewHolder(TipAttachment.class, TipViewHolder.class);//自定义
        NimUIKit.registerMsgItemViewHolder(Tip2Attachment.class, Tip2ViewHolder.class);//自定义
        NimUIKit.registerMsgItemViewHolder(CouponAttachment.class, CouponViewHolder.class);//自定义
        NimUIKit.registerMsgItemViewHolder(DefaultAttachment.class, DefaultViewHolder.class);//自定义
        NimUIKit.registerMsgItemViewHolder(AgoraVideoCallAttachment.class, AgoraVideoCallViewHolder.class);//自定义
        NimUIKit.registerMsgItemViewHolder(AdviceAttachment.class, AdviceViewHolder.class);//自定义

        // Each filter returns true for any message, so one verdict applies to every message
        // regardless of its type.
        NimUIKit.setMsgRevokeFilter(imMessage -> true);
        NimUIKit.setMsgUsefulExpressionFilter(imMessage -> true);
        NimUIKit.setMsgForwardFilter(imMessage -> true);

        NimUIKit.setSessionListener(new SessionEventListener() {
            @Override
            public void onAvatarClicked(Context context, IMMessage imMessage) {

                // Messages sent without a remote extension have no author data, so the click is
                // ignored.
                Map<String, Object> map = imMessage.getRemoteExtension();
                if (map == null) return;
                // A missing or non-integer "author_from" is ignored.
                Object type = map.get("author_from");
                // Only an author_from of exactly 1 opens the doctor profile; a value of 2 does
                // nothing. The doctor id is taken from the session id, not from the message body.
                if (type instanceof Integer && (Integer) type == 1) {
                    DoctorInfoNewActivity.startActivity(context, ImUtils.getDoctorIdFromIM(imMessage.getSessionId()));
                }
            }

            @Override
            public void onAvatarLongClicked(Context context, IMMessage imMessage) {

            }

        });

        //自定义actions
        SessionCustomization sessionCustomization = new SessionCustomization();
        // These three actions become the input actions for every ordinary one-to-one session.
        ArrayList<BaseAction> actions = new ArrayList<>();
        actions.add(new ImageSelectAction());
        actions.add(new VideoSelelctAction());
        actions.add(new ComplaintAction());
        sessionCustomization.actions = actions;
        NimUIKit.setCommonP2PSessionCustomization(sessionCustomization);

    }

    /**
     * The instance is created on first access when InstanceHolder loads, and the JVM's class
     * initialization makes that creation happen once even across threads.
     */
    public static NIMInitManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        static NIMInitManager instance = new NIMInitManager();
    }
}
