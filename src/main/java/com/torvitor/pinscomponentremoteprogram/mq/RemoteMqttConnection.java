/*
 * Keeps one MQTT client that logs in with a signed username and password, subscribes to the notice
 * filter once connected, and hands incoming JSON messages to listeners registered by name.
 * Listeners live in one synchronized map keyed by notice name, and connection success and loss are
 * reported through two reserved keys in that same map. Register listeners with onNotice before
 * calling connect, or the outcome of that attempt is not reported to them. Message and loss
 * callbacks are posted to the Android main thread through RxJava, while the success callback runs
 * inside connectComplete itself.
 */
package com.torvitor.pinscomponentremoteprogram.mq;

import com.torvitor.base_common.utils.JsonTools;
import com.torvitor.pins_android_log.logFile.LogStorePrinter;
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteContext;
import com.torvitor.pinscomponentremoteprogram.utils.PinsRemoteLogUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.torvitor.brasavel.mq.MacSignature;
import com.torvitor.pins_android_log.config.LogConst;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class RemoteMqttConnection {
    /**
     * Chosen once in the constructor from the test flag, so RemoteSettingData must be set before
     * this object is first built; later flag changes do not affect it.
     */
    final String[] topicFilters;

    /**
     * Both broker fields read the same system property and differ only in their default, so when
     * the property is set both branches in connect use the same URL.
     */
    final String s503brokerNew = System.getProperty("pins.remote.mqtt.url", "ssl://mqtt.remote.example:8883");

    final String brokerNew = System.getProperty("pins.remote.mqtt.url", "ssl://YOUR_INSTANCE_ID.mqtt.aliyuncs.com:8883");
    /**
     * Filled by the public connect and read on every connection attempt, for the username and the
     * password signature.
     */
    String acessKey = "";
    String secretKey = "";
    final String topic = "pins";
    final String groupId = "GID_pins";
    final String instanceId = "YOUR_INSTANCE_ID";

    MqttClient mqttClient;

    /**
     * Only disconnect writes to this printer.
     */
    LogStorePrinter mLogStorePrinter = LogStorePrinter.getInstance();

    //订阅消息的质量级别都是0
    final int[] qos = {0};
    /**
     * The map is also searched by each incoming MsgName, so a remote message named like either
     * reserved key would also reach that listener, with its MsgContent as the argument.
     */
    public static final String MQTT_CONNECTION_SUCCESS = "MQTT_CONNECTION_SUCCESS";   // 成功连接MQTT后发出。
    public static final String MQTT_CONNECTION_LOST = "_MQTT_CONNECTION_LOST";   // MQTT断开后发出

    /**
     * Holds one listener per name: putting the same name again replaces the earlier listener.
     */
    Map<String, CommonCallback> noticeCallbackHub = Collections.synchronizedMap(new HashMap<>());

    public RemoteMqttConnection() {
        if (RemoteSettingData.getInstance().isTest) {
            topicFilters = new String[]{"pins/testnotice/"};
        } else {
            topicFilters = new String[]{"pins/notice/"};
        }
    }

    /**
     * @param key    MQTT签名用的AccessKey
     * @param secret MQTT签名用的SecretKey
     * @param uid    用于生成clientId
     */
    public void connect(String key, String secret, String uid) {
        acessKey = key;
        secretKey = secret;
        connect(uid);
    }

    /**
     * 建立MQTT连接并设置回调。
     *
     * @param uid
     * @throws RuntimeException
     */
    private void connect(String uid) throws RuntimeException {
        // Appending the current milliseconds makes each call's id different, e.g. uid "42" and tag
        // "t" give "GID_pins@@@tele_42_t_<millis>".
        String clientId = "GID_pins@@@tele_" + uid + "_" + RemoteSettingData.getInstance().remotectrlMqttTag + "_" + System.currentTimeMillis();
        String userName = "Signature|" + acessKey + "|" + instanceId;
        MemoryPersistence persistence = new MemoryPersistence();

        String appName = RemoteContext.Companion.getShare().getAppName();
        try {

            String brokerUrl = null;
            // The app name alone decides which broker field is used.
            if ("app_remote_program".equals(appName)) {
                brokerUrl = s503brokerNew;
            } else {
                brokerUrl = brokerNew;
            }

            // The previous client is closed before it is replaced; if closing fails, the failure
            // is only logged and the new client is still created.
            if (mqttClient != null) {
                try {
                    mqttClient.close();
                } catch (MqttException ce) {
                    PinsRemoteLogUtils.Companion.logWarn("MQTT关闭旧连接失败：" + ce.getMessage());
                }
            }
            mqttClient = new MqttClient(brokerUrl, clientId, persistence);
            // MQTT 连接选项
            MqttConnectOptions connOpts = new MqttConnectOptions();

            // The password is a signature of this clientId, so it changes on every call along with
            // the id.
            String password = MacSignature.macSignature(clientId, secretKey);
            // 鉴权所需参数。设置用户名和密码。
            connOpts.setUserName(userName);
            connOpts.setServerURIs(new String[]{brokerUrl});
            connOpts.setPassword(password.toCharArray());
            // With a clean session the broker does not keep subscriptions between connections,
            // which is why subscribing happens again in connectComplete.
            connOpts.setCleanSession(true);
            // 心跳间隔，单位为秒
            connOpts.setKeepAliveInterval(10);
            // With automatic reconnect off, nothing here reconnects after a loss; whoever listens
            // for MQTT_CONNECTION_LOST has to call connect again.
            connOpts.setAutomaticReconnect(false);
            mqttClient.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {

                    PinsRemoteLogUtils.Companion.logWarn("MQTT连接成功 --- " + mqttClient.getClientId() + " --- " + reconnect);

                    try {
                        //此刻连接后才订阅监听
                        mqttClient.subscribe(topicFilters, qos);
                        //通知监听
                        CommonCallback mqttSuccessListen = noticeCallbackHub.get(MQTT_CONNECTION_SUCCESS);
                        if (mqttSuccessListen != null) {
                            mqttSuccessListen.callback(MQTT_CONNECTION_SUCCESS);
                        }
                    } catch (MqttException e) {
                        PinsRemoteLogUtils.Companion.logWarn("MQTT连接出错" + e.getMessage());
                    }
                }

                @Override
                public void connectionLost(Throwable cause) {
                    PinsRemoteLogUtils.Companion.logWarn("MQTT连接断开" + cause.getMessage());
                    CommonCallback onconnectionLost = noticeCallbackHub.get(MQTT_CONNECTION_LOST);
                    if (onconnectionLost != null) {
                        // The cause is only used to start the stream; the listener receives the
                        // constant MQTT_CONNECTION_LOST, not the throwable.
                        Observable.just(cause).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(e -> onconnectionLost.callback(MQTT_CONNECTION_LOST));
                    }
                }

                @Override
                public void messageArrived(String noticeName, MqttMessage message) throws Exception {
                    // The payload bytes are decoded with the platform default charset, both here
                    // and in the parse below.
                    PinsRemoteLogUtils.Companion.logWarn("MQTT收到消息：" + noticeName + "------" + new String(message.getPayload()));
                    Message message1;
                    try {
                        // A parse error, or a null result below, drops the message after logging
                        // it.
                        message1 = JsonTools.fromJson(new String(message.getPayload()), Message.class);
                    } catch (Exception e) {
                        PinsRemoteLogUtils.Companion.logWarn("MQTT消息解析失败:" + e.getMessage());
                        return;
                    }
                    if (message1 == null) {
                        PinsRemoteLogUtils.Companion.logWarn("MQTT消息解析失败:" + noticeName);
                        return;
                    }
                    // Dispatch is by the message's MsgName, not by the MQTT topic, and only
                    // MsgContent is passed to the listener.
                    CommonCallback remoteCtrlDataListen = noticeCallbackHub.get(message1.MsgName);
                    if (remoteCtrlDataListen == null) {
                        PinsRemoteLogUtils.Companion.logWarn("MQTT没有设置监听:" + message1.MsgName);
                        return;
                    }

                    //切换到主线程回调监听
                    Observable.just(message1).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    m -> remoteCtrlDataListen.callback(m.MsgContent)
                            );
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    try {
                        // getMessage can throw, and in that case the failure is only logged.
                        PinsRemoteLogUtils.Companion.logWarn("MQTT发送消息：" + new String(token.getMessage().getPayload()));
                    } catch (MqttException e) {
                        e.printStackTrace();
                        PinsRemoteLogUtils.Companion.logWarn("MQTT发送消息失败:" + e.getMessage());
                    }
                }
            });
            // 建立连接
            try {
                // The synchronous client blocks here until the connection completes or fails; on
                // success, connectComplete does the subscribing.
                mqttClient.connect(connOpts);

            } catch (MqttException e) {
                // A failed connect is reported to the loss listener after a 500 ms delay, on the
                // main thread.
                CommonCallback onconnectionLost = noticeCallbackHub.get(MQTT_CONNECTION_LOST);
                if (onconnectionLost != null) {
                    Observable.just(e).delay(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(t -> onconnectionLost.callback(MQTT_CONNECTION_LOST));
                }
            }
        } catch (Exception e) {
            // Failures outside connect itself, such as building the client, are logged and reported
            // through the same lost listener.
            PinsRemoteLogUtils.Companion.logWarn("MQTT连接异常：" + e.getMessage());
            // This catch covers failures before connect itself, such as building the client or the
            // signature, and reports them the same way as a failed connect.
            CommonCallback onconnectionLost = noticeCallbackHub.get(MQTT_CONNECTION_LOST);
            if (onconnectionLost != null) {
                Observable.just(e).delay(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(t -> onconnectionLost.callback(MQTT_CONNECTION_LOST));
            }
        }
    }

    /**
     * Listener callbacks receive either a reserved key or the MsgContent of a matching message.
     */
    public void onNotice(String noticeName, CommonCallback<String> dataCallback) {
        noticeCallbackHub.put(noticeName, dataCallback);
    }

    /**
     * 移除指定名称的监听。
     *
     * @param noticeName
     */
    public void removeOnNotice(String noticeName) {
        noticeCallbackHub.remove(noticeName);
    }

    /**
     * 清空所有监听。
     */
    public void removeAllNotices() {
        noticeCallbackHub.clear();
    }

    public void sendP2PMessage(String clientId, Object msg) {
        String msgStr = (msg instanceof String) ? (msg.toString()) : (JsonTools.toJson(msg));
        MqttMessage message = new MqttMessage(msgStr.getBytes());
        message.setQos(0);
        String p2pClientId = "pins/p2p/" + groupId + "@@@tele" + clientId;

        try {
            mqttClient.publish(p2pClientId, message);
        } catch(NullPointerException ne) {
            PinsRemoteLogUtils.Companion.logWarn("MQTT未连接：" + ne.getMessage());
        } catch (MqttException e) {
            PinsRemoteLogUtils.Companion.logWarn("MQTT发送P2P消息失败：" + e.getMessage());
        }
    }

    public void sendTopNotice(Message msg) {
        // This overwrites ClientId on the caller's own Message object with the current client's
        // id.
        msg.ClientId = mqttClient.getClientId();
        String msgStr = JsonTools.toJson(msg);
        PinsRemoteLogUtils.Companion.logWarn("MQTT发送消息:" + msgStr);
        MqttMessage message = new MqttMessage(msgStr.getBytes());
        message.setQos(0);

        try {
            // The message is published to the fixed topic "pins", not to the filter this client
            // subscribes to.
            mqttClient.publish(topic, message);
        }catch(NullPointerException ne) {
            PinsRemoteLogUtils.Companion.logWarn("MQTT未连接：" + ne.getMessage());
        } catch (MqttException e) {
            PinsRemoteLogUtils.Companion.logWarn("MQTT发送消息失败：" + e.getMessage());
        }
    }

    public void disconnect() throws RuntimeException {
        try {
            // If connect was never called, the NullPointerException is logged and also written to
            // the log store.
            mqttClient.disconnect();
            PinsRemoteLogUtils.Companion.logWarn( "MQTT连接主动断开");
        } catch (NullPointerException ne) {
            PinsRemoteLogUtils.Companion.logWarn( "MQTT未连接：" + ne.getMessage());
            mLogStorePrinter.putEvent( "MQTT未连接:" + ne.getMessage(), LogConst.warning, "V4RemoteProgram");
        } catch (MqttException me) {
            PinsRemoteLogUtils.Companion.logWarn( "MQTT断连失败：" + me.getMessage());
        }
    }

    public boolean isConnected() {
        // Returns false before the first connect and after any loss, because automatic reconnect
        // is off.
        return (mqttClient != null && mqttClient.isConnected());
    }
}
