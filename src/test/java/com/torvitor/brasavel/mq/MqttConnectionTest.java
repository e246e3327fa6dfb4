package com.torvitor.brasavel.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torvitor.brasavel.business.RemoteSettingData;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import com.torvitor.base_log.log.LogUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * MqttConnection against a mosquitto broker on loopback, which the setting
 * RemoteSettingData.mqttBroker points it at.
 */
@RunWith(RobolectricTestRunner.class)
public class MqttConnectionTest {
    private Process broker;
    private int port;
    private MqttClient peer;
    private final Map<String, String> seen = new ConcurrentHashMap<>();

    @Before
    public void startBroker() throws Exception {
        LogUtils.init(RuntimeEnvironment.getApplication(), "log");
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Only the signed-in user name and the peer may use the topics.
        File acl = File.createTempFile("mosquitto", ".acl");
        Files.write(acl.toPath(), ("user Signature|access|YOUR_MQTT_INSTANCE_ID\ntopic readwrite pins/#\ntopic readwrite pins\n"
                + "user peer\ntopic readwrite pins/#\ntopic readwrite pins\n").getBytes());
        File conf = File.createTempFile("mosquitto", ".conf");
        Files.write(conf.toPath(), ("listener " + port + " 127.0.0.1\nallow_anonymous true\nacl_file " + acl + "\n").getBytes());
        acl.deleteOnExit();
        conf.deleteOnExit();
        broker = new ProcessBuilder("/usr/sbin/mosquitto", "-c", conf.getPath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                if (System.currentTimeMillis() > deadline) throw e;
                Thread.sleep(50);
            }
        }
        RemoteSettingData.getInstance().mqttBroker = "tcp://127.0.0.1:" + port;
    }

    @After
    public void stopBroker() throws Exception {
        if (peer != null && peer.isConnected()) peer.disconnect();
        broker.destroy();
        broker.waitFor();
    }

    @Test
    public void signsInSubscribesPublishesAndDispatchesNotices() throws Exception {
        // The password is Base64(HMAC-SHA1(secretKey, clientId)); RFC 2202 test case 2.
        assertEquals("7/zfauXrL6LSdBbV8YTfnCWafHk=", MacSignature.macSignature("what do ya want for nothing?", "Jefe"));

        peer = new MqttClient("tcp://127.0.0.1:" + port, "peer", new MemoryPersistence());
        org.eclipse.paho.client.mqttv3.MqttConnectOptions options = new org.eclipse.paho.client.mqttv3.MqttConnectOptions();
        options.setUserName("peer");
        peer.connect(options);
        peer.subscribe(new String[]{"pins", "pins/p2p/#"}, new int[]{0, 0},
                new org.eclipse.paho.client.mqttv3.IMqttMessageListener[]{
                        (topic, m) -> seen.put(topic, new String(m.getPayload())),
                        (topic, m) -> seen.put(topic, new String(m.getPayload()))});

        MqttConnection connection = new MqttConnection();
        connection.onNotice(MqttConnection.MQTT_CONNECTION_SUCCESS, s -> seen.put("success", "" + s));
        connection.onNotice("DoctorAccept", content -> seen.put("DoctorAccept", "" + content));
        connection.connect("access", "secret", "42");
        await(() -> seen.containsKey("success"));
        assertTrue(connection.isConnected());

        connection.sendTopNotice(new Message("PatientDisconnect", "bye"));
        connection.sendP2PMessage("42", "hello");
        await(() -> seen.containsKey("pins") && seen.containsKey("pins/p2p/GID_pins@@@tele42"));
        Message sent = com.torvitor.base_common.utils.JsonTools.fromJson(seen.get("pins"), Message.class);
        assertEquals("PatientDisconnect", sent.MsgName);
        assertTrue(sent.ClientId.startsWith("GID_pins@@@tele_42_"));
        assertEquals("hello", seen.get("pins/p2p/GID_pins@@@tele42"));

        peer.publish("pins/notice/", "{\"MsgName\":\"DoctorAccept\",\"MsgContent\":\"room 7\"}".getBytes(), 0, false);
        await(() -> seen.containsKey("DoctorAccept"));
        assertEquals("room 7", seen.get("DoctorAccept"));
        connection.disconnect();
    }

    @Test
    public void aRefusedConnectionReportsTheLoss() throws Exception {
        broker.destroy();
        broker.waitFor();
        MqttConnection connection = new MqttConnection();
        connection.onNotice(MqttConnection.MQTT_CONNECTION_LOST, s -> seen.put("lost", "" + s));
        connection.connect("access", "secret", "42");
        await(() -> seen.containsKey("lost"));
        assertTrue(!connection.isConnected());
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
