/*
 * Wraps one Paho MqttClient that connects to the configured broker, subscribes to a notice topic
 * and dispatches incoming messages by name. connect builds a time-stamped client ID, signs it with
 * the secret key to make the password, installs the callbacks and then connects. Incoming payloads
 * are parsed into Message and routed through noticeCallbackHub to the callback registered with
 * onNotice under their MsgName. Connection success and loss are reported through the same map
 * under two fixed keys. Callers register callbacks and call connect before using the send methods,
 * which publish with QoS 0.
 */
package com.torvitor.brasavel.mq;

import com.torvitor.brasavel.business.RemoteSettingData;
import com.torvitor.brasavel.listener.CommonCallback;
import com.torvitor.brasavel.utils.ThreadUtils;
import com.torvitor.base_common.utils.JsonTools;
import com.torvitor.base_log.config.LogConst;
import com.torvitor.base_log.log.LogUtils;
import com.torvitor.base_log.logFile.LogStorePrinter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttConnection {
    // MQTT服务器地址
    final String brokerNew = RemoteSettingData.getInstance().mqttBroker;
    /**
     * Empty until the three-argument connect stores keys; the one-argument connect signs with
     * whatever is stored here.
     */
    String acessKey = "";
    String secretKey = "";
    /**
     * Base topic: sendTopNotice publishes here, and the subscribed notice topics are built by
     * appending to it.
     */
    final String topic = "pins";
    final String groupId = "GID_pins";
    final String instanceId = "YOUR_MQTT_INSTANCE_ID";

    public static final String MQTT_CONNECTION_SUCCESS = "MQTT_CONNECTION_SUCCESS";  // MQTT连接成功
    public static final String MQTT_CONNECTION_LOST = "_MQTT_CONNECTION_LOST";  // MQTT连接断开
    // MQTT客户端对象
    MqttClient mqttClient;
    // 日志打印器
    LogStorePrinter mLogStorePrinter = LogStorePrinter.getInstance();
    /**
     * Holds one QoS per entry of topicFilters, so both arrays must keep the same length for
     * subscribe.
     */
    final int[] qos = {0};
    String[] topicFilters;
    /**
     * Holds one callback per key, with message names and the two connection keys sharing the map.
     * It is synchronized because the Paho callback thread reads it while other threads may add or
     * remove entries.
     */
    Map<String, CommonCallback> noticeCallbackHub = Collections.synchronizedMap(new HashMap<>());

    /**
     * Picks the subscription topic once, from the test flag as read at construction:
     * pins/testnotice/ when testing, otherwise pins/notice/.
     */
    public MqttConnection() {
        if (RemoteSettingData.getInstance().isTest) {
            topicFilters = new String[]{topic + "/testnotice/"};
        } else {
            topicFilters = new String[]{topic + "/notice/"};
        }
    }

    /**
     * 设置连接MQTT所需要的accessKey、secretKey、deviceNo
     *
     * @param accessKey accessKey
     * @param secretKey secretKey
     */
    public void connect(String accessKey, String secretKey, String deviceNo) {
        // The keys stay in the fields, so later one-argument connects reuse them.
        this.acessKey = accessKey;
        this.secretKey = secretKey;
        connect(deviceNo);
    }

    /**
     * 连接MQTT服务器
     */
    public void connect(String deviceNo) throws RuntimeException {

        // 客户端ID：groupId@@@tele_设备号_MQTT标识_时间戳
        final String clientId = groupId + "@@@tele_"
                + deviceNo + "_" + RemoteSettingData.getInstance().remotectrlMqttTag
                + "_" + System.currentTimeMillis();
        final String username = "Signature|" + acessKey + "|" + instanceId;
        MemoryPersistence memoryPersistence = new MemoryPersistence();
        try {
            // Each call replaces the client field, and the earlier client is disconnected and
            // closed here first.
            if (mqttClient != null) {
                try {
                    if (mqttClient.isConnected()) {
                        mqttClient.disconnect();
                    }
                    mqttClient.close();
                } catch (MqttException e) {
                    postLog("MQTT断连失败：" + JsonTools.toString(e));
                }
            }
            mqttClient = new MqttClient(brokerNew, clientId, memoryPersistence);
            MqttConnectOptions options = new MqttConnectOptions();
            // The client ID ends with the current time, so the signed password differs on every
            // connect.
            String password = MacSignature.macSignature(clientId, secretKey);
            options.setUserName(username);
            options.setServerURIs(new String[]{brokerNew});
            options.setPassword(password.toCharArray());
            // With a clean session the broker keeps no subscriptions between connections, which is
            // why connectComplete subscribes again each time.
            options.setCleanSession(true);
            options.setKeepAliveInterval(10);
            // With automatic reconnect off, nothing here reconnects after a loss; the
            // MQTT_CONNECTION_LOST callback is the only signal, and connect must be called again.
            options.setAutomaticReconnect(false);

            // The callback is set before connect so that connectComplete for this connection is
            // received.
            mqttClient.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    postLog("MQTT连接成功:mqttClient_id:" + mqttClient.getClientId() + "，reconnect:" + reconnect);
                    try {
                        mqttClient.subscribe(topicFilters, qos);
                        // 通知连接成功
                        CommonCallback remoteCallBack = noticeCallbackHub.get(MQTT_CONNECTION_SUCCESS);
                        if (remoteCallBack != null) {
                            remoteCallBack.callback(MQTT_CONNECTION_SUCCESS);
                        }
                    } catch (MqttException e) {
                        postLog("MQTT订阅主题出错:" + e.toString());
                        CommonCallback remoteCallBack = noticeCallbackHub.get(MQTT_CONNECTION_LOST);
                        if (remoteCallBack != null) {
                            // Observable.just with observeOn hands the call to the Android main
                            // thread; the callback gets only the key, not the exception.
                            Observable.just(e).observeOn(AndroidSchedulers.mainThread()).
                                    subscribe(throwable -> remoteCallBack.callback(MQTT_CONNECTION_LOST));
                        }
                    }
                }

                @Override
                public void connectionLost(Throwable throwable) {
                    postLog("MQTT连接断开:" + JsonTools.toString(throwable));
                    CommonCallback remoteCallBack = noticeCallbackHub.get(MQTT_CONNECTION_LOST);
                    if (remoteCallBack != null) {
                        Observable.just(throwable).observeOn(AndroidSchedulers.mainThread()).
                                subscribe(throwable1 -> remoteCallBack.callback(MQTT_CONNECTION_LOST));
                    }
                }

                @Override
                public void messageArrived(String s, MqttMessage mqttMessage) throws Exception {
                    // 按消息名分发给已注册的监听方法，在主线程回调消息内容
                    postLog("MQTT收到消息：" + s + "------" + new String(mqttMessage.getPayload()));
                    // Routing uses the MsgName inside the JSON payload, not the topic s, and only
                    // the MsgContent string reaches the callback, on the main thread.
                    Message msg = JsonTools.fromJson(new String(mqttMessage.getPayload()), Message.class);
                    CommonCallback commonCallback = noticeCallbackHub.get(msg.MsgName);
                    if (commonCallback == null) {
                        postLog("MQTT没有监听方法：" + msg.MsgName);
                        return;
                    }
                    Observable.just(msg).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(message -> commonCallback.callback(message.MsgContent));

                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
                    try {
                        postLog("MQTT已发送消息：" + new String(iMqttDeliveryToken.getMessage().getPayload()));
                    } catch (MqttException e) {
                        e.printStackTrace();
                        postLog("MQTT发送消息失败" + e.toString());
                    }
                }
            });
            // 连接MQTT
            try {
                // MqttClient.connect blocks the calling thread until the broker accepts or the
                // attempt fails; connectComplete then subscribes.
                mqttClient.connect(options);
            } catch (MqttException e) {
                postLog("MQTT连接失败" + e.toString());
                CommonCallback remoteCallBack = noticeCallbackHub.get(MQTT_CONNECTION_LOST);
                if (remoteCallBack != null) {
                    // This waits 500 ms, without blocking, before reporting the loss on the main thread.
                    Observable.just(e).delay(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(e1 -> remoteCallBack.callback(MQTT_CONNECTION_LOST));
                }
            }
        } catch (Exception e) {
            // Failures here, for example while signing or creating the client, are logged and
            // reported through the connection-lost callback.
            LogUtils.e(e.getMessage(), e);
            CommonCallback remoteCallBack = noticeCallbackHub.get(MQTT_CONNECTION_LOST);
            if (remoteCallBack != null) {
                Observable.just(e).delay(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(e1 -> remoteCallBack.callback(MQTT_CONNECTION_LOST));
            }
        }
    }

    /**
     * Registering a name again replaces its earlier callback. Message callbacks receive MsgContent
     * as a String, and the connection callbacks receive their own key string.
     */
    public void onNotice(String msgName, CommonCallback<?> onMessageReceive) {
        noticeCallbackHub.put(msgName, onMessageReceive);
    }

    public void removeOnNotice(String msgName) {
        noticeCallbackHub.remove(msgName);
    }

    /**
     * This also clears the connection success and loss callbacks.
     */
    public void removeAllNotices() {
        noticeCallbackHub.clear();
    }

    public void sendP2PMessage(String deviceNo, Object message) {
        String jsonStr = message instanceof String ? message.toString() : JsonTools.toJson(message);
        MqttMessage mqttMessage = new MqttMessage(jsonStr.getBytes());
        mqttMessage.setQos(0);
        String topic = "pins/p2p/GID_pins@@@tele" + deviceNo;

        try {
            mqttClient.publish(topic, mqttMessage);
        } catch (NullPointerException | MqttException e) {
            postLog("MQTT发送消息失败：" + JsonTools.toString(e));
        }
    }

    public void sendTopNotice(Message message) {
        // The client ID is read before the try, so this needs a client created by connect.
        message.ClientId = mqttClient.getClientId();

        String jsonStr = JsonTools.toJson(message);
        postLog("MQTT准备发送消息：" + jsonStr);
        MqttMessage mqttMessage = new MqttMessage(jsonStr.getBytes());
        mqttMessage.setQos(0);
        try {
            // This publishes to the bare pins topic, which the notice subscription does not match,
            // so this client does not receive its own notice.
            mqttClient.publish(topic, mqttMessage);
        } catch (NullPointerException | MqttException e) {
            postLog("MQTT发送消息失败：" + JsonTools.toString(e));
        }

    }

    public void disconnect() throws RuntimeException {
        try {
            // Only disconnects; the next connect closes this client before it builds a new one.
            mqttClient.disconnect();
            postLog("MQTT主动断连");
        } catch (NullPointerException | MqttException e) {
            postLog("MQTT断连失败：" + JsonTools.toString(e));
        }
    }

    public boolean isConnected() {
        // False before the first connect, and after a loss or a disconnect.
        return mqttClient != null && mqttClient.isConnected();
    }

    public void postLog(String msg) {
        // Each line is written through LogUtils and also stored by LogStorePrinter as a warning
        // event tagged V4RemoteProgram.
        LogUtils.log(msg);
        mLogStorePrinter.putEvent(msg, LogConst.warning, "V4RemoteProgram");
    }
}
