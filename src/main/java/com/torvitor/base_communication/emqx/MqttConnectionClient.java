/*
 * Wraps one Eclipse Paho MQTT v5 client behind a static shared instance, which getInstance builds
 * from an AppServerConnectionConfig the first time it runs. Initialisation copies the config into
 * fields, builds the connection options and the client, and installs one callback object; connect
 * then opens the session. Paho callbacks pass each event to two listener lists, one for connection
 * state changes and one for received and delivered payloads. Topics subscribed through the
 * tracking methods are remembered in order, and the single-argument sendMessage publishes to the
 * most recently added one. disconnect tears the client down and clears the shared instance so the
 * next getInstance builds a fresh one.
 */
package com.torvitor.base_communication.emqx;

import android.content.Context;

import com.torvitor.base_communication.data.AppServerCommunicationImp;
import com.torvitor.base_communication.data.AppServerCommunicationState;
import com.torvitor.base_communication.data.AppServerConnectStateImp;
import com.torvitor.base_communication.data.AppServerConnectionConfig;
import com.torvitor.base_communication.data.CommunicationCallback;
import com.torvitor.pins_android_log.logFile.AppBusinessType;
import com.torvitor.pins_android_log.logFile.PinsLogger;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.eclipse.paho.mqttv5.client.IMqttMessageListener;
import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttCallback;
import org.eclipse.paho.mqttv5.client.MqttClient;
import org.eclipse.paho.mqttv5.client.MqttConnectionOptions;
import org.eclipse.paho.mqttv5.client.MqttDisconnectResponse;
import org.eclipse.paho.mqttv5.client.persist.MemoryPersistence;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.packet.MqttProperties;
import org.eclipse.paho.mqttv5.common.packet.UserProperty;

public class MqttConnectionClient {
    /**
     * Shared by every caller of getInstance and replaced only after disconnect sets it back to
     * null, so a config passed while it is set is ignored.
     */
    private static MqttConnectionClient instance; // 单例实例
    public Context context;
    /**
     * 服务器地址
     */
    public String brokerUrl;
    /**
     * 客户端ID
     */
    public String clientId;
    /**
     * 服务器密码
     */
    public String password;
    /**
     * 服务器用户名
     */
    public String userName;
    /**
     * mqtt连接设置
     */
    private MqttConnectionOptions conOpt;
    /**
     * mqtt客户端
     */
    private MqttClient client;
    /**
     * 是否自动重连
     */
    public boolean reconnect;

    /**
     * 环境编码
     */
    public String environmentCode;

    /**
     * 当前mqtt连接的状态显示
     */
    private List<AppServerConnectStateImp> appServerConnectStateImp = new CopyOnWriteArrayList<>();
    /**
     * 返回mqtt回调数据
     */
    private List<AppServerCommunicationImp> appServerCommunicationImp = new CopyOnWriteArrayList<>();

    /**
     * 订阅的topic
     */
    List<String> topicList = new ArrayList<>();

    /**
     * 按key存储的通知回调
     */
    Map<String, CommunicationCallback> mCommunicationListener = new HashMap<>();

    /**
     * mqtt 回调
     */
    MqttCallback mqttCallback = new MqttCallback() {
        // Reached when the broker ends the session or the connection drops, and each state
        // listener is told the link is down. With automatic reconnect on, a later connectComplete
        // can report connected again.
        @Override
        public void disconnected(MqttDisconnectResponse mqttDisconnectResponse) {
            System.out.println("emqx==========disconnected --- " + client.getClientId() + " --- " + mqttDisconnectResponse);
            updateLog("emqx==========disconnected --- " + client.getClientId() + " --- " + mqttDisconnectResponse);
            if (!appServerConnectStateImp.isEmpty()) {
                for (AppServerConnectStateImp appServerConnectStateImp : appServerConnectStateImp) {
                    appServerConnectStateImp.appServerCommunicationStateChange(AppServerCommunicationState.disconnected);
                }
            }
        }

        // Errors reported here are only logged, and listeners get no state change from this path.
        @Override
        public void mqttErrorOccurred(MqttException e) {
            try {
                System.out.println("emqx==========mqtt_exception" + e.getMessage());
                updateLog("emqx==========mqtt_exception" + e.getMessage());
            } catch (Exception e1) {
            }
        }

        // Each data listener gets the payload text first and the topic second. The bytes are
        // decoded with the platform default charset, so a payload "on" on topic "dev/1" reaches
        // each data listener as ("on", "dev/1").
        @Override
        public void messageArrived(String s, MqttMessage mqttMessage) {
            System.out.println("emqx==========收到消息：" + s + "------" + new String(mqttMessage.getPayload()));
            updateLog("emqx==========收到消息：" + s + "------" + new String(mqttMessage.getPayload()));
            //回调收到的消息
            String mqttMessageData = new String(mqttMessage.getPayload());
            if (!appServerCommunicationImp.isEmpty()) {
                for (AppServerCommunicationImp appServerCommunicationImp : appServerCommunicationImp) {
                    appServerCommunicationImp.appServerCommunicationReceive(mqttMessageData, s);
                }
            }
        }

        // Reports the payload of a finished outgoing message to every data listener through
        // appServerCommunicationSend. If the token cannot return its message, the MqttException is
        // printed and no listener is called.
        @Override
        public void deliveryComplete(IMqttToken iMqttToken) {
            try {
                String message = new String(iMqttToken.getMessage().getPayload());
                System.out.println("emqx==========已发送消息：" + message);
                if (!appServerCommunicationImp.isEmpty()) {
                    for (AppServerCommunicationImp appServerCommunicationImp : appServerCommunicationImp) {
                        appServerCommunicationImp.appServerCommunicationSend(message);
                    }
                }
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }

        // Runs for the first connect and for every automatic reconnect, and the flag b tells the
        // two apart. State listeners may therefore see connected more than once.
        @Override
        public void connectComplete(boolean b, String serverURI) {
            try {
                System.out.println("emqx==========连接成功：" + b + serverURI);
                updateLog("emqx==========连接成功：" + b + serverURI);
                if (!appServerConnectStateImp.isEmpty()) {
                    for (AppServerConnectStateImp appServerConnectStateImp : appServerConnectStateImp) {
                        appServerConnectStateImp.appServerCommunicationStateChange(AppServerCommunicationState.connected);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // AUTH packets for enhanced authentication are ignored.
        @Override
        public void authPacketArrived(int i, MqttProperties mqttProperties) {
        }
    };

    /**
     * Private, so instances come only from getInstance.
     */
    private MqttConnectionClient(Context context, AppServerConnectionConfig mAppServerConnectionConfig) {
        initMqttConnectionClient(context, mAppServerConnectionConfig);
    }

    /**
     * Builds the instance on first use. Later calls return it unchanged even when they pass a
     * different config or context.
     */
    public static MqttConnectionClient getInstance(Context context, AppServerConnectionConfig mAppServerConnectionConfig) {
        if (instance == null) {
            instance = new MqttConnectionClient(context, mAppServerConnectionConfig);
        }
        return instance;
    }

    /**
     * 初始化 MqttConnectionClient 服务
     */
    public void initMqttConnectionClient(Context context, AppServerConnectionConfig mAppServerConnectionConfig) {
        // The fields are copied before the try block, so they hold the config values even when
        // building the client below fails.
        brokerUrl = mAppServerConnectionConfig.brokerUrl;
        password = mAppServerConnectionConfig.password;
        userName = mAppServerConnectionConfig.username;
        this.context = context;
        reconnect = mAppServerConnectionConfig.reconnect;
        clientId = mAppServerConnectionConfig.clientId;
        environmentCode = mAppServerConnectionConfig.environmentCode;
        try {
            // Keeps in-flight message state only in memory, so none of it survives the process.
            MemoryPersistence persistence = new MemoryPersistence();
            conOpt = new MqttConnectionOptions();
            // A null password or user name leaves that option unset rather than sending an empty
            // value.
            if (password != null) {
                conOpt.setPassword(password.getBytes());
            }
            if (userName != null) {
                conOpt.setUserName(userName);
            }
            //自动重新连接
            conOpt.setAutomaticReconnect(reconnect);
            //关闭cleanStart 会收到上次订阅topic的报文处理
            conOpt.setCleanStart(true);
            conOpt.setMaxReconnectDelay(7 * 1000);
            conOpt.getDebug();
            //心跳保持
            conOpt.setKeepAliveInterval(30); // 单位为 秒
            //设置自动重连的延迟，1-120s
            conOpt.setAutomaticReconnectDelay(1, 120);
            // Paho checks the broker address and client id here. If it throws, client stays null
            // and connect later takes its NullPointerException branch.
            client = new MqttClient(brokerUrl, clientId, persistence);
            System.out.println("emqx==========client" + client);
            // The one callback object sends every event to the listener lists and reads them when
            // the event comes in, so listeners added after this call still receive events.
            client.setCallback(mqttCallback);
            conOpt.getDebug();
        } catch (Exception e) {
            updateLog("emqx==========初始化异常" + e.getMessage());
            // This only reaches listeners if init is called again after they were added. On first
            // construction both lists are still empty, and connect() reports the null client.
            if (!appServerConnectStateImp.isEmpty()) {
                for (AppServerConnectStateImp appServerConnectStateImp : appServerConnectStateImp) {
                    appServerConnectStateImp.appServerCommunicationStateChange(AppServerCommunicationState.disconnected);
                }
            }
        }

    }

    private static SSLSocketFactory getDummySSLSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            sslContext.init(null, null, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 注册通知回调
     */
    public void onNotice(String noticeQrCodePath, CommunicationCallback<?> communicationCallback) {
        // Stores the callback under its path key, and registering the same key again replaces the
        // earlier callback.
        mCommunicationListener.put(noticeQrCodePath, communicationCallback);
    }

    /**
     * 移除通知回调
     */
    public void removeOnNotice(String noticeQrCodePath) {
        mCommunicationListener.remove(noticeQrCodePath);
    }

    /**
     * 移除全部通知回调
     */
    public void removeAllNotices() {
        mCommunicationListener.clear();
    }

    /**
     * 服务连接状态的回调
     */
    public void addAppServerConnectStateImp(AppServerConnectStateImp appServerConnectStateImp) {
        // The contains check stops the same listener from being added twice and then notified
        // twice per event.
        if (!this.appServerConnectStateImp.contains(appServerConnectStateImp)) {
            this.appServerConnectStateImp.add(appServerConnectStateImp);
        }
    }

    /**
     * 移除服务连接状态的回调
     */
    public void removeAppServerConnectStateImp(AppServerConnectStateImp appServerConnectStateImp) {
        this.appServerConnectStateImp.remove(appServerConnectStateImp);
    }

    /**
     * 服务通信数据的回调
     */
    public void addAppServerCommunicationImp(AppServerCommunicationImp appServerCommunicationImp) {
        // Follows the same duplicate rule. The list is copy-on-write, so callbacks iterating it on
        // Paho's thread see a stable snapshot while listeners are added or removed.
        if (!this.appServerCommunicationImp.contains(appServerCommunicationImp)) {
            this.appServerCommunicationImp.add(appServerCommunicationImp);
        }
    }

    /**
     * 移除服务通信数据的回调
     */
    public void removeAppServerCommunicationImp(AppServerCommunicationImp appServerCommunicationImp) {
        this.appServerCommunicationImp.remove(appServerCommunicationImp);
    }

    /**
     * 重置回调与订阅的topic
     */
    public void reset() {
        // Clears both listener lists and the remembered topics but leaves the keyed notice
        // callbacks and the broker-side subscriptions alone. Afterwards the single-argument
        // sendMessage logs that no topic is subscribed until a tracked subscribe runs.
        appServerConnectStateImp.clear();
        appServerCommunicationImp.clear();
        topicList.clear();
    }

    /**
     * mqtt的连接方法
     */
    public void connect() {
        try {
            updateLog("conOpt" + conOpt);
            // MqttClient.connect blocks, so "connecting" is reported before it is called. The
            // connectComplete callback reports "connected" separately.
            if (!appServerConnectStateImp.isEmpty()) {
                for (AppServerConnectStateImp appServerConnectStateImp : appServerConnectStateImp) {
                    appServerConnectStateImp.appServerCommunicationStateChange(AppServerCommunicationState.connecting);
                }
            }
            client.connect(conOpt);
        } catch (MqttException | NullPointerException e) {
            // A client that init could not build (e.g. a malformed broker address) is null here.
            updateLog("emqx==========连接异常" + e.getMessage());
            if (!appServerConnectStateImp.isEmpty()) {
                for (AppServerConnectStateImp appServerConnectStateImp : appServerConnectStateImp) {
                    appServerConnectStateImp.appServerCommunicationStateChange(AppServerCommunicationState.disconnected);
                }
            }
        }
    }

    /**
     * mqtt的重连接方法
     */
    public void reconnect() throws MqttException {
        // Asks Paho to reconnect the existing client. After disconnect the client is null, so this
        // throws NullPointerException.
        client.reconnect();
    }

    /**
     * Returns the lower bound set by setAutomaticReconnectDelay, which is 1 second with the values
     * used in initialisation.
     */
    public int getAutomaticReconnectMinDelay() {
        return conOpt.getAutomaticReconnectMinDelay();
    }

    /**
     * 设置重连接
     */
    public void setAutomaticReconnect(boolean enael) {
        // Unlike setConOptReconnect, this does nothing when the options object is null.
        if (conOpt != null) {
            conOpt.setAutomaticReconnect(enael);
        }
    }

    public void setConOptReconnect(boolean enable) {
        conOpt.setAutomaticReconnect(enable);
    }

    public boolean getConOptReconnect() {
        return conOpt.isAutomaticReconnect();
    }

    /**
     * 订阅
     */
    public void subScribe(String topic, int qos) {
        try {
            // The topic is recorded only after the subscribe call succeeds, and a repeated topic
            // keeps its original position in the list.
            client.subscribe(topic, qos);
            if (!topicList.contains(topic)) {
                topicList.add(topic);
            }
        } catch (MqttException e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * 订阅：所有topic的qos均为0
     */
    public void subScribeArray(String[] topic) {
        // A new int array holds only zeros, so three topics get QoS {0, 0, 0}.
        int[] qos = new int[topic.length];
        subScribeArray(topic, qos);
    }

    /**
     * 订阅
     */
    public void subScribeArray(String[] topic, int[] qos) {
        try {
            // Topics and QoS values pair up by index. Every topic is recorded only when the whole
            // batch subscribe succeeds.
            client.subscribe(topic, qos);
            for (String s : topic) {
                if (!topicList.contains(s)) {
                    topicList.add(s);
                }
            }

        } catch (MqttException e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * 订阅
     */
    public void subScribe(String topic) throws MqttException {
        // This overload does not record the topic in topicList, so sendMessage without a topic
        // never picks it. Its per-topic listener passes each message to the shared callback, so
        // data listeners still receive it.
        client.subscribe(topic, 0, new IMqttMessageListener() {
            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                updateLog("订阅成功：" + topic);
                mqttCallback.messageArrived(topic, message);
            }
        });

    }

    public void unSubScribe(String topic) {
        try {
            // If unsubscribe throws, the topic stays in the list and may still be chosen as the
            // default publish topic.
            client.unsubscribe(topic);
            topicList.remove(topic);
        } catch (MqttException e) {
            updateLog(e.getMessage());
        }
    }


    /**
     * 发送消息：根据订阅最后一次的topic发送
     */
    public void sendMessage(String message) {
        if (topicList.isEmpty()) {
            updateLog("未订阅topic");
            return;
        }
        // Takes the last entry, which is the most recently added new topic. Example: subscribe
        // "a", then "b", then "a" again; the list stays [a, b], so messages go to "b".
        String topic = topicList.get(topicList.size() - 1);
        sendMessage(message, topic);
    }

    /**
     * 发送消息：根据订阅topic发送
     */
    public void sendMessage(String message, String topic) {
        MqttMessage mqttMessage = new MqttMessage(message.getBytes());
        // Uses QoS 0, which means at-most-once delivery. A null client after disconnect ends in
        // the NullPointerException branch and is only logged.
        mqttMessage.setQos(0);
        try {
            client.publish(topic, mqttMessage);
        } catch (NullPointerException e) {
            updateLog("MQTT未运行：" + e.getMessage());
        } catch (MqttException e) {
            updateLog(e.getMessage());
        }
    }

    /**
     * 发送消息：根据订阅topic发送：带用户属性
     */
    public void sendMessage(byte[] message, String topic, List<UserProperty> userProperty) {
        // Sends the bytes as given, with no string encoding step, unlike the String overloads.
        MqttMessage mqttMessage = new MqttMessage(message);
        MqttProperties mp = new MqttProperties();
        // User properties are MQTT 5 key/value pairs carried with this one message.
        mp.setUserProperties(userProperty);
        mqttMessage.setProperties(mp);
        mqttMessage.setQos(0);
        try {
            client.publish(topic, mqttMessage);
        } catch (NullPointerException e) {
            updateLog("MQTT未运行：" + e.getMessage());
        } catch (MqttException e) {
            updateLog(e.getMessage());
        }
    }

    /**
     * 发送消息：根据订阅topic发送：带用户属性
     */
    public void sendMessage(String message, String topic, List<UserProperty> userProperty) {
        // Works like the byte overload, except the text is first encoded with the platform default
        // charset.
        MqttMessage mqttMessage = new MqttMessage(message.getBytes());
        MqttProperties mp = new MqttProperties();
        mp.setUserProperties(userProperty);
        mqttMessage.setProperties(mp);
        mqttMessage.setQos(0);
        try {
            client.publish(topic, mqttMessage);
        } catch (NullPointerException e) {
            updateLog("MQTT未运行：" + e.getMessage());
        } catch (MqttException e) {
            updateLog(e.getMessage());
        }
    }

    /**
     * Uses QoS 0 and leaves the retain flag off.
     */
    public void publish(String topic, String msg) {
        publish(topic, msg, 0, false);
    }

    public void publish(String topic, String msg, int qos) {
        publish(topic, msg, qos, false);
    }

    public void publish(String topic, String msg, int qos, boolean retained) {
        try {
            MqttMessage message = new MqttMessage();
            message.setPayload(msg.getBytes());
            // The broker keeps a retained message and hands it to later subscribers of the topic.
            message.setRetained(retained);
            message.setQos(qos);
            client.publish(topic, message);
        } catch (MqttException e) {
            System.out.println(e.getMessage());
        }
    }

    public void disconnect() {
        try {
            if (client != null) {
                // Automatic reconnect is switched off first so Paho does not try to restore the
                // link this method is closing.
                setAutomaticReconnect(false);
                try {
                    // A failed disconnect is only printed, so close still runs and frees the
                    // client.
                    client.disconnect();
                } catch (MqttException e) {
                    System.out.println(e.getMessage());
                }
                client.close();
                client = null;
            }
            // Cleared even when client was already null, so the next getInstance builds a new
            // instance from its config, with empty listener lists.
            instance = null;
        } catch (MqttException e) {
            System.out.println(e.getMessage());
        }
    }

    public boolean isConnected() {
        // Returns false after disconnect, when client is null.
        return client != null && client.isConnected();
    }

    private void updateLog(String string) {
        AppBusinessType appBusinessType = AppBusinessType.remote_control;
        // Every message is written at warn level under the remote_control business type with an
        // empty attribute map.
        PinsLogger.INSTANCE.logWarn(string, new LinkedHashMap<>(), appBusinessType, null, 1);
    }

}
