/*
 * Manages the GATT session with the device: buildConnect runs initService, which finds the main
 * service and the optional secure service, subscribes to their notify characteristics and sends a
 * fixed configuration write, then authorication marks the connection successful. A read of one
 * configuration characteristic reaches readCharacteristic, which derives sleepTime, and
 * getSleepTime applies a floor of 70. characteristicMap caches extra subscriptions by
 * characteristic UUID so that registerCached can replay them at the end of initService, and
 * disconnect clears it. Each subscription blocks the calling thread while it waits for the
 * descriptor write, and initService adds fixed pauses of several seconds.
 */
package com.torvitor.brasavel.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.torvitor.brasavel.utils.MyAPIs;
import com.torvitor.brasavel.utils.ThreadUtils;
import com.torvitor.base_common.utils.JsonTools;
import com.torvitor.base_log.log.ByteArrayLog;
import com.torvitor.base_log.log.LogUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Describe  蓝牙服务
 */
public class RemoteBleService extends BluetoothService {
    /**
     * Single shared instance, replaced whenever getInstance is called with a different Service.
     */
    static RemoteBleService instance;

    protected RemoteBleService(Service context) {
        super(context);
    }
    /**
     * Returns the cached instance while it belongs to the same Service object; for a new Service
     * the old instance is disconnected first, so its GATT session and caches are released before a
     * fresh one takes its place.
     */
    public static RemoteBleService getInstance(Service context) {
        if (instance == null || instance.getContext() != context) {
            if (instance != null) {
                instance.disconnect(4);
            }
            instance = new RemoteBleService(context);
        }
        return instance;
    }


    @Override
    protected void buildConnect() {
        // authorication runs only when every required service and characteristic was found and
        // subscribed; on failure the connection is not marked successful.
        if (initService()) {
            authorication();
            LogUtils.log(deviceName() + "蓝牙获取Characteristic完成");

        }
    }


    /**
     * 断开连接
     *
     * @param disconnectType
     */
    @Override
    public void disconnect(int disconnectType) {//断开
        // Both caches are emptied before the base disconnect, so subscriptions recorded through
        // registerCharacteristicNotification are not replayed on the next connection.
        characteristicChangeListenerMap.clear();
        characteristicMap.clear();
        super.disconnect(disconnectType);
    }


    /**
     * Maps characteristic UUID text to the UUID of the service that holds it; only characteristics
     * whose subscription succeeded are recorded, and registerCached replays them.
     */
    public Map<String, UUID> characteristicMap = new HashMap<>();
    public Map<String, BluetoothGattService> serviceMap = new HashMap<>();

    /**
     * Needs m_bluetoothGatt with services already discovered. Returns false when the main service,
     * its read or write characteristic, or a subscription is missing. The secure service is
     * optional, but if it is present both of its characteristics must subscribe. The ff05 write
     * and ff04 read happen only when those characteristics exist, and the ff04 result later
     * reaches readCharacteristic.
     */
    @Override
    protected boolean initService() {
        characteristicChangeListenerMap.clear();
        gattService = m_bluetoothGatt.getService(m_serviceUUID2);
        if (gattService != null) {
            LogUtils.log(deviceName() + "蓝牙设备类型：【利尔达/碧德（定制）】");
            m_readCharacter = gattService.getCharacteristic(m_readCharacterUUID2);
            m_writeCharacter = gattService.getCharacteristic(m_writeCharacterUUID2);
            if (m_readCharacter != null && m_writeCharacter != null) {
                if (!setCharacteristicNotification2(m_readCharacter, true)) {
                    postLog(deviceName() + "蓝牙设备类型：【利尔达/碧德（定制）】订阅特征失败，m_readCharacterUUID2：" + m_readCharacterUUID2.toString());
                    return false;
                }
                //蓝牙应答
                UUID serviceUuid = UUID.fromString("0000ff05-0000-1000-8000-00805f9b34fb");
                configCharacter = gattService.getCharacteristic(serviceUuid);
                if (configCharacter != null) {
                    // Android runs one GATT operation at a time, so the pause keeps this write
                    // from overlapping the descriptor write just issued.
                    ThreadUtils.sleep(1000);
                    configCharacter.setValue(new byte[]{0x14, 0x00, 0x14, 0x00, 0x48, 0x00, 0x00, 0x00});
                    if (m_bluetoothGatt != null) {
                        m_bluetoothGatt.writeCharacteristic(configCharacter);
                        LogUtils.log(deviceName() + "配置蓝牙间隔【碧德（定制）】");
                    }
                }
                ThreadUtils.sleep(1000);
                UUID characteristicUUID = UUID.fromString("0000ff04-0000-1000-8000-00805f9b34fb");
                BluetoothGattCharacteristic configCharacteristic = gattService.getCharacteristic(characteristicUUID);
                if (configCharacteristic != null) {
                    m_bluetoothGatt.readCharacteristic(configCharacteristic);
                }

                //蓝牙响应
                gattService = m_bluetoothGatt.getService(m_serviceUUIDSafe);
                if (gattService != null) {
                    postLog(deviceName() + "蓝牙安全");
                    m_CharacterSafe = gattService.getCharacteristic(m_CharacterUUIDSafe);
                    if (m_CharacterSafe != null) {

                    } else {
                        return false;
                    }

                    if (!setCharacteristicNotification2(m_CharacterSafe, true)) {
                        postLog(deviceName() + "蓝牙安全订阅特征失败,m_CharacterUUIDSafe：" + m_CharacterUUIDSafe.toString());
                        return false;
                    }
                    ThreadUtils.sleep(500);

                    m_CharacterConnect = gattService.getCharacteristic(m_CharacterUUIDConnect);
                    if (m_CharacterConnect != null) {

                    } else {
                        return false;
                    }

                    if (!setCharacteristicNotification2(m_CharacterConnect, true)) {
                        postLog(deviceName() + "蓝牙安全订阅特征失败,m_CharacterUUIDConnect：" + m_CharacterUUIDConnect.toString());
                        return false;
                    }
                }

            } else {
                return false;
            }
            ThreadUtils.sleep(1000);
            // Cached subscriptions are replayed only after the fixed ones and a pause, so they do
            // not compete with earlier GATT operations.
            registerCached();
            return true;
        }
        return false;

    }

    @Override
    protected void authorication() {
        // The connection is reported successful only if connectStatus is already set;
        // userControllerType is set either way.
        userControllerType = 1;
        if (connectStatus) {
            bluetoothState = BluetoothState.CONNECT_SUCCESS;
        }

    }

    @Override
    public boolean isPulserConnetion() {
        return true;
    }

    @Override
    public String deviceName() {
        return "【刺激器】";
    }

    /**
     * Returns the derived interval only when it exceeds 70; any smaller value, such as the 55 from
     * the example in readCharacteristic, yields 70.
     */
    public int getSleepTime() {
        if (sleepTime > 70) {
            LogUtils.log("间隔时间 ###### " + sleepTime);
            return sleepTime;
        }
        return 70;
    }

    public void registerCached() {
        // The map is swapped for an empty one before the replay, so each entry is added back only
        // when its subscription succeeds again; an exception ends the loop and the remaining
        // entries are dropped.
        if (null != characteristicMap && !characteristicMap.isEmpty()) {
            Map<String, UUID> map = characteristicMap;
            characteristicMap = new HashMap<>();
            try {
                if (!map.isEmpty()) {
                    for (Map.Entry<String, UUID> enter : map.entrySet()) {
                        // The entry value is the service UUID and the key is the characteristic
                        // UUID text, matching the argument order of
                        // registerCharacteristicNotificationIt.
                        registerCharacteristicNotificationIt(enter.getValue(), UUID.fromString(enter.getKey()));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    int sleepTime = 70;


    /**
     * Handles the ff04 read and needs at least six bytes; a null value keeps the previous
     * sleepTime. Bytes 0–1 and 4–5 are each combined by MyAPIs.intFrom, and the first result is
     * scaled by 1.25. For example, results 20 and 0 give v = 25.0 and sleepTime = 25 × 2 × 1 + 5 =
     * 55, while results 40 and 1 give 50 × 2 × 2 + 5 = 205.
     */
    @Override
    protected void readCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] value = characteristic.getValue();
        LogUtils.log(JsonTools.toJson(value));
        if (value != null) {

            byte n = value[0];
            byte m = value[1];
            int n1 = MyAPIs.intFrom(n, m);
            double v = n1 * 1.25;

            byte n5 = value[4];
            byte m5 = value[5];
            int n15 = MyAPIs.intFrom(n5, m5);

            sleepTime = (int) (v * 2 * (n15 + 1)) + 5;
            LogUtils.log("读取间隔时间 ###### " + sleepTime);
        }
    }

    public void registerCharacteristicNotification(UUID serviceUUID, UUID uuid) {
        // Already subscribed characteristics are skipped. The check uses only the characteristic
        // UUID, so the same UUID under another service is also skipped.
        if (characteristicMap.get(uuid.toString()) != null) {
            return;
        }
        postLog("G106RS注册特征：serviceUUID：" + serviceUUID.toString() + "\nuuid:" + uuid.toString());
        registerCharacteristicNotificationIt(serviceUUID, uuid);
    }

    public void registerCharacteristicNotificationIt(UUID serviceUUID, UUID uuid) {
        // Returns quietly when the service or characteristic is absent or the subscription fails,
        // so characteristicMap lists only working subscriptions.
        BluetoothGattService gattService = m_bluetoothGatt.getService(serviceUUID);
        if (gattService == null) {
            return;
        }
        BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(uuid);
        LogUtils.log("注册的uuid" + uuid);
        if (gattCharacteristic == null) {
            return;
        }
        if (setCharacteristicNotification2(gattCharacteristic, true)) {
            characteristicMap.put(uuid.toString(), serviceUUID);
        }
    }

    /**
     * Enables notifications locally, then writes the standard Client Characteristic Configuration
     * descriptor (0x2902). It polls every 20 ms for up to about one second until
     * isCharacteristicNotificationEnabled holds. When the characteristic has no such descriptor,
     * the local enable alone counts as success.
     */
    @Override
    public boolean setCharacteristicNotification2(BluetoothGattCharacteristic characteristic, boolean isRegist) {

        if (null == m_bluetoothGatt) {
            return false;
        }
        m_bluetoothGatt.setCharacteristicNotification(characteristic, isRegist);
        BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (clientConfig != null) {
            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // Reset before the write so that only a completion recorded after this point can
            // satisfy the poll.
            descriptorWritten = false;
            m_bluetoothGatt.writeDescriptor(clientConfig);  // 通知写出结果
            // 最多等待约1秒，直到设备确认描述符已启用通知
            for (int time = 0; time < 1000 && !isCharacteristicNotificationEnabled(characteristic); time += 20) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // An interrupt is logged and polling goes on until the time budget runs out.
                    e.printStackTrace();
                }
            }
            // A final check after the loop lets a confirmation that arrived during the last sleep
            // still count.
            if (!isCharacteristicNotificationEnabled(characteristic)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when the write-completion flag is set and the descriptor's stored value equals the
     * enable-notification bytes; false when the descriptor is absent.
     */
    private boolean isCharacteristicNotificationEnabled(BluetoothGattCharacteristic characteristic) {
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (descriptor != null) {
            byte[] value = descriptor.getValue();
            return descriptorWritten && Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }
        return false;
    }

    public void unregisterCharacteristicNotification(UUID uuid) {
        // Only drops the cache entry so later replays skip it; the notification on the device is
        // left as it is.
        characteristicMap.remove(uuid.toString());
    }

    public BluetoothGattCharacteristic getCharacteristic(UUID serviceUUid, UUID uuid) {
        // Returns null when the service is not on the connected device; m_bluetoothGatt must be
        // non-null.
        BluetoothGattService gattService = m_bluetoothGatt.getService(serviceUUid);
        if (gattService == null) {
            return null;
        }
        return gattService.getCharacteristic(uuid);
    }

    public void writeData(byte[] fsd, BluetoothGattCharacteristic gattCharacteristic) {
        // The call is ignored silently when there is no characteristic or no GATT connection.
        if (null == gattCharacteristic || null == m_bluetoothGatt) {
        } else {
            LogUtils.log("读取当前服务的UUid" + gattCharacteristic.getService().getUuid());
            LogUtils.log("读取当前特性的UUid" + gattCharacteristic.getUuid());
            gattCharacteristic.setValue(fsd);
            m_bluetoothGatt.writeCharacteristic(gattCharacteristic);
            LogUtils.log(new ByteArrayLog(fsd, "-> 写出数据" + deviceName()));
        }
    }

}
