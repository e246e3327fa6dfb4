/*
 * Wraps a Paho MqttClient that sends and receives JSON Message notices. connect builds a fresh
 * client each time, with signature auth, a clean session and no automatic reconnect, and
 * subscribes to the notice topic once the link is up. Incoming messages go to the callback that
 * onNotice registered under the message's MsgName, and the lost-connection callback runs on the
 * Android main thread. Callbacks should be registered before connect, and sendTopNotice or
 * sendP2PMessage only work after connect has built a client.
 */
package com.torvitor.gardaza.component.remotectrl.mq;

import com.torvitor.pins_android_log.logFile.LogStorePrinter;
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils;
import com.torvitor.gardaza.support.listerner.CommonCallback;
import com.torvitor.gardaza.utils.LogUtils;
import com.torvitor.gardaza.utils.ThreadUtils;
import com.torvitor.utils.JsonTools;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.torvitor.brasavel.mq.MacSignature;
import com.torvitor.pins_android_log.config.LogConst;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttOldConnection {
    /**
     * Keys for the connection-status callbacks; they share noticeCallbackHub with message names,
     * so a message whose MsgName equals one of these reaches that callback.
     */
    public static final String MQTT_CONNECTION_LOST = "MQTT_CONNECTION_LOST";
    public static final String MQTT_CONNECTION_SUCCESS = "MQTT_CONNECTION_SUCCESS";

    //MQTT连接地址
    final String broker = "tcp://mqtt-legacy.example:1883";
    /**
     * The address used both to build the client and as its only server URI; the system property
     * can override the default.
     */
    final String brokerNew = System.getProperty("gardaza.mqtt.url", "tcp://mqtt.example:1883");
    final String acessKey="";
    final String secretKey="";
    final String topic = "pins";
    final String groupId="GID_pins";
    /**
     * Goes into the connection user name after "Signature||".
     */
    final String instanceId="YOUR_INSTANCE_ID";

    MqttClient mqttClient;
    LogStorePrinter mLogStorePrinter = LogStorePrinter.getInstance();

    /**
     * Paired by index with topicFilters, so both arrays must stay the same length: one filter at
     * QoS 0.
     */
    final int[] qos = {0};
    String[] topicFilters;
    /**
     * One callback per name, filled by onNotice and read from Paho's callback thread;
     * synchronizedMap makes each get, put and remove synchronized.
     */
    Map<String,CommonCallback> noticeCallbackHub = Collections.synchronizedMap(new HashMap<>());

    public MqttOldConnection(){
        // Test mode subscribes to the test notice filter instead of the normal one.
        if (RemoteSettingUtils.isTest()){
            topicFilters = new String[]{"pins/testnotice/"};
        }else {
            topicFilters = new String[]{"pins/notice/"};
        }

    }


    public void connect(String teleId) throws RuntimeException {
        // The timestamp suffix makes each call's client id distinct; e.g. teleId "7", tag "a" and
        // time 1000 give "GID_pins@@@tele_7_a_1000".
        String clientId = groupId + "@@@tele_" + teleId +"_"+ RemoteSettingUtils.getHolder().remotectrlMqttTag+"_"+System.currentTimeMillis();
        // Memory persistence means no in-flight state survives this client.
        MemoryPersistence persistence = new MemoryPersistence();
        try {
            // The previous client is closed before being replaced; a failure to close is logged
            // and ignored.
            if (mqttClient != null) {
                try {
                    mqttClient.close();
                } catch (MqttException ce) {
                    LogUtils.e(ce.getMessage(), ce);
                }
            }
            mqttClient = new MqttClient(brokerNew, clientId, persistence);
            MqttConnectOptions connOpts = new MqttConnectOptions();
            // Signature auth: the password is signed from the client id, the user name carries the instance id
            String signature = MacSignature.macSignature(clientId, secretKey);
            String username = "Signature" + "||" + instanceId;
            connOpts.setUserName(username);
            connOpts.setServerURIs(new String[]{brokerNew});
            connOpts.setPassword(signature.toCharArray());
            // Clean session drops subscriptions on each connect and auto-reconnect is off, so only
            // a new connect call restores a lost link.
            connOpts.setCleanSession(true);
            connOpts.setKeepAliveInterval(30);
            connOpts.setAutomaticReconnect(false);
            // The callback is set before connect so that connectComplete fires for this
            // connection.
            mqttClient.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    LogUtils.log("MQTT连接成功 --- "+mqttClient.getClientId()+" --- "+reconnect);
                    mLogStorePrinter.putEvent("MQTT连接成功:mqttClient_id:"+mqttClient.getClientId()+"，reconnect:"+reconnect,LogConst.warning,"V4RemoteProgram");
                    try {
                        // The subscription is made here, on each completed connection, because the
                        // clean session keeps no earlier subscription.
                        mqttClient.subscribe(topicFilters, qos);
                        // The success callback runs on Paho's callback thread, not on the main
                        // thread.
                        CommonCallback callback = noticeCallbackHub.get(MQTT_CONNECTION_SUCCESS);
                        if (callback!=null)callback.callback(MQTT_CONNECTION_SUCCESS);
                    } catch (MqttException e) {
                        LogUtils.e("MQTT连接出错",e);
                        mLogStorePrinter.putEvent("MQTT连接出错"+e.getMessage(),LogConst.warning,"V4RemoteProgram");
                    }
                }

                @Override
                public void connectionLost(Throwable cause) {
                    LogUtils.log("MQTT 连接断开"+cause.getMessage());
                    mLogStorePrinter.putEvent("MQTT已断开连接"+cause.getMessage(),LogConst.warning,"V4RemoteProgram");
                    CommonCallback callback = noticeCallbackHub.get(MQTT_CONNECTION_LOST);
                    if (callback!=null){
                        // The lost callback is posted to the Android main thread through RxJava;
                        // the callback gets the key, not the cause.
                        Observable.just(cause)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(e -> callback.callback(MQTT_CONNECTION_LOST));
                    }

                }

                @Override
                public void messageArrived(String tpic_name, MqttMessage message) throws Exception {
                    LogUtils.log("MQTT收到消息："+tpic_name+"------"+new String(message.getPayload()));
                    Message msg;
                    try {
                        // Payloads that fail to parse as a Message, or parse to null, are logged
                        // and dropped.
                        msg = JsonTools.fromJson(new String(message.getPayload()),Message.class);
                    } catch (Exception e) {
                        LogUtils.e(e.getMessage(), e);
                        return;
                    }
                    if (msg == null) return;
                    // Dispatch is by MsgName; only MsgContent reaches the callback, on the main
                    // thread.
                    CommonCallback callback = noticeCallbackHub.get(msg.MsgName);
                    if (callback == null){
                        LogUtils.log("没有监听方法："+msg.MsgName);
                        mLogStorePrinter.putEvent("MQTT收到消息:没有监听方法"+msg.MsgName,LogConst.warning,"V4RemoteProgram");
                        return ;
                    }
                      Observable.just(msg)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(e -> callback.callback(e.MsgContent));

                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    try {
                        // getMessage can throw MqttException, which is logged as a failed send.
                        LogUtils.log("MQTT已发送消息："+ new String(token.getMessage().getPayload()));
                        mLogStorePrinter.putEvent("MQTT发送消息成功:"+new String(token.getMessage().getPayload()),3,"V4RemoteProgram");
                    } catch (MqttException e) {
                        e.printStackTrace();
                        mLogStorePrinter.putEvent("MQTT发送消息失败:"+e.getMessage(),LogConst.warning,"V4RemoteProgram");
                    }
                }
            });
            try {
                // connect blocks until it succeeds or fails; on failure the lost callback is
                // scheduled on the main thread and calls ThreadUtils.sleep(500) before it reports.
                mqttClient.connect(connOpts);
            } catch (MqttException e) {
                CommonCallback callback = noticeCallbackHub.get(MQTT_CONNECTION_LOST);
                if (callback!=null){
                    Observable.just(e)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(t->{
                                ThreadUtils.sleep(500);
                                callback.callback(MQTT_CONNECTION_LOST);
                            });
                }
            }

        } catch(Exception e) {
            // Errors outside connect itself, such as building the client or signing, are only
            // logged and no callback hears of them.
            LogUtils.e(e.getMessage(),e);
        }
    }

    /**
     * Registering a name a second time replaces the earlier callback.
     */
    public void onNotice(String methodName, CommonCallback<?> callback){
        noticeCallbackHub.put(methodName,callback);
    }

    public void removeOnNotice(String methodName){
        noticeCallbackHub.remove(methodName);
    }

    public void removeAllNotices(){
        noticeCallbackHub.clear();
    }

    public void sendP2PMessage(String clientId,Object content){
        String message;
        if (content instanceof String){
            message = content.toString();
        }else {
            message = JsonTools.toJson(content);
        }
        MqttMessage mqttMessage = new MqttMessage(message.getBytes());
        mqttMessage.setQos(0);
        try {
            mqttClient.publish(topic+"/p2p/"+groupId+"@@@tele"+clientId, mqttMessage);
        } catch (NullPointerException e){
            LogUtils.log("MQTT未运行："+e.getMessage());
        } catch (MqttException e) {
            LogUtils.e(e.getMessage(),e);
        }


    }

    /**
     * Overwrites message.ClientId with this client's id, then publishes the JSON at QoS 0 to the
     * base topic, not to the notice filter it subscribes to.
     */
    public void sendTopNotice(Message message){
        if (mqttClient == null) {
            LogUtils.log("MQTT未运行");
            mLogStorePrinter.putEvent("MQTT未运行",LogConst.warning,"V4RemoteProgram");
            return;
        }
        message.ClientId = mqttClient.getClientId();
        String messageStr = JsonTools.toJson(message);
        mLogStorePrinter.putEvent("MQTT发送消息:"+messageStr,LogConst.warning,"V4RemoteProgram");
        MqttMessage mqttMessage = new MqttMessage(messageStr.getBytes());
        mqttMessage.setQos(0);
        try {
            mqttClient.publish(topic, mqttMessage);
        } catch (NullPointerException e){
            LogUtils.log("MQTT未运行："+e.getMessage());
            mLogStorePrinter.putEvent("MQTT未运行:"+e.getMessage(),LogConst.warning,"V4RemoteProgram");
        } catch (MqttException e) {
            LogUtils.e(e.getMessage(),e);
        }
    }


    /**
     * Disconnects, then closes; with no client the NullPointerException is logged. The field keeps
     * the closed client, so isConnected reports through that client's own state.
     */
    public void disconnect() throws RuntimeException {
        try {
            mqttClient.disconnect();
            mqttClient.close();
            LogUtils.log("MQTT已断开连接");
            mLogStorePrinter.putEvent("MQTT已断开连接",LogConst.warning,"V4RemoteProgram");
        } catch (NullPointerException e){
            LogUtils.log("MQTT未运行："+e.getMessage());
            mLogStorePrinter.putEvent("MQTT未运行:"+e.getMessage(),LogConst.warning,"V4RemoteProgram");
        } catch (MqttException e) {
            LogUtils.e(e.getMessage(),e);
        }
    }

    /**
     * Returns false before the first connect and otherwise asks the current client.
     */
    public boolean isConnected(){
        return mqttClient != null && mqttClient.isConnected();
    }
}
