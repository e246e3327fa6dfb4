/*
 * Connects to a stimulator over BLE through the BluetoothService base. After the GATT link is up,
 * initService finds the fixed service, enables notifications on the read characteristic, writes a
 * config value, and reads back a value from which the pause between writes is derived. It then
 * re-enables any extra notifications cached in characteristicMap, which maps characteristic UUID
 * strings to their service UUIDs. One instance is kept per Service context, and asking with a
 * different context disconnects the old instance.
 */
package com.torvitor.gardaza.support.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.torvitor.pins_android_log.log.ByteArrayLog;
import com.torvitor.gardaza.support.command.MyAPIs;
import com.torvitor.gardaza.utils.LogUtils;
import com.torvitor.gardaza.utils.ThreadUtils;
import com.torvitor.utils.JsonTools;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RemoteBleService  extends BluetoothService {
    public Map<String,UUID> characteristicMap=new  HashMap<>();

    public Map<String,BluetoothGattService> serviceMap=new  HashMap<>();

    static RemoteBleService instance;
    /**
     * The old instance is disconnected before it is replaced, so two instances never hold links at
     * once.
     */
    public static RemoteBleService getInstance(Service context) {
        if (instance == null || instance.getContext()!=context) {
            if(instance!=null)
                instance.disconnect();
            instance = new RemoteBleService(context);
        }
        return instance;
    }

    protected RemoteBleService(Service context) {
        super(context);
    }

    @Override
    protected void buildConnect() {
        if(initService()){
            authorication();
            LogUtils.log(deviceName()+"蓝牙获取Characteristic完成");
        }
    }

    @Override
    protected boolean initService() {
        gattService=m_bluetoothGatt.getService(m_serviceUUID2);
        if(gattService!=null){
            LogUtils.log( deviceName() +"蓝牙设备类型：【利尔达/碧德（定制）】");
            m_readCharacter = gattService.getCharacteristic(m_readCharacterUUID2);
            m_writeCharacter = gattService.getCharacteristic(m_writeCharacterUUID2);
            if (m_readCharacter != null && m_writeCharacter != null) {
                setCharacteristicNotification2(m_readCharacter, true);
                UUID WriteUUID = UUID
                        .fromString("0000ff05-0000-1000-8000-00805f9b34fb");
                configCharacter = gattService.getCharacteristic(WriteUUID);
                if (configCharacter != null) {
                    // Android GATT handles one request at a time, so these blocking sleeps give
                    // the notification setup, config write and read time to finish before the next
                    // request.
                    ThreadUtils.sleep(1000);
                    byte[] bytes=new byte[]{20,0,20,0,72,0,0,0};
                    configCharacter.setValue(bytes);
                    if(m_bluetoothGatt!=null) {
                        m_bluetoothGatt.writeCharacteristic(configCharacter);
                        LogUtils.log( deviceName() +"配置蓝牙间隔【碧德（定制）】");
                    }
                }
                ThreadUtils.sleep(1000);
                UUID  readuuid= UUID
                        .fromString("0000ff04-0000-1000-8000-00805f9b34fb");
                BluetoothGattCharacteristic readCharacter = gattService.getCharacteristic(readuuid);
                if(readCharacter!=null){
                    // The value arrives later in readCharacteristic, which recomputes sleepTime
                    // from it.
                    m_bluetoothGatt.readCharacteristic(readCharacter);
                }

                ThreadUtils.sleep(300);

                // Runs last, so the cached notifications are re-enabled on the newly connected
                // GATT.
                registerCached();

                return  true;
            }
        }
        return false;
    }

    @Override
    protected void authorication() {
        // Performs no exchange with the device: it marks the state CONNECT_SUCCESS only if
        // connectStatus is already set.
        userControllerType = 1;
        if (connectStatus)
            bluetoothState = BluetoothState.CONNECT_SUCCESS;
    }
    /**
     * Set by readCharacteristic; getSleepTime never returns below 70.
     */
    int sleepTime=70;

    public int getSleepTime() {
        if(sleepTime>70){
            LogUtils.log("间隔时间 ###### "+ sleepTime);
            return sleepTime;
        }
        else
            return 70;
    }

    public void  registerCached(){
        if(characteristicMap==null||characteristicMap.isEmpty())
            return ;
         // Swaps in an empty map first, because registerCharacteristicNotificationIt puts back
         // each entry it registers. Entries whose service or characteristic is absent on this
         // connection are dropped.
         Map<String,UUID> tempmap = characteristicMap;
         characteristicMap =new  HashMap<>();
        try {
            if (tempmap == null || tempmap.isEmpty())
                return;

            for (Map.Entry<String, UUID> entry : tempmap.entrySet()) {
                registerCharacteristicNotificationIt(entry.getValue(), UUID.fromString(entry.getKey()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void readCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] data = characteristic.getValue();
        LogUtils.log(JsonTools.toJson(data));
        if (data != null) {
            // interval comes from bytes 0-1 and subRate from bytes 4-5. For example, interval 20
            // and subRate 0 give 1.25*20*2*1+5 = 55, so getSleepTime still returns 70; interval 40
            // and subRate 1 give 1.25*40*2*2+5 = 205. A value shorter than six bytes throws
            // ArrayIndexOutOfBoundsException.
            int interval=MyAPIs.intFrom(data[0],data[1]);
            int subRate=MyAPIs.intFrom(data[4],data[5]);
            sleepTime=(int) (1.25* interval *2*(subRate+1))+5;

            LogUtils.log("读取间隔时间 ###### "+sleepTime);
        }
    }


    public void registerCharacteristicNotification( UUID service, UUID  characteristicUuid) {
        // Characteristics already in the map are skipped, so a duplicate request does not enable
        // them again.
        if (characteristicMap.get(characteristicUuid.toString()) != null) {
            return;
        }
        registerCharacteristicNotificationIt(service, characteristicUuid);
    }

    /**
     * Does nothing if the service or characteristic is missing on the device; only a successful
     * registration is recorded, keyed by the characteristic UUID string.
     */
    public void registerCharacteristicNotificationIt(UUID service, UUID  characteristicUuid) {

        BluetoothGattService serviceUUID=m_bluetoothGatt.getService(service);

        if(serviceUUID==null){
            return;
        }
        BluetoothGattCharacteristic  characteristic=serviceUUID.getCharacteristic(characteristicUuid);

        LogUtils.log("注册的uuid"+characteristicUuid);
        if(characteristic==null){
            return ;
        }
        setCharacteristicNotification2(characteristic,true);

        characteristicMap.put(characteristicUuid.toString(),service);

    }

    public void unregisterCharacteristicNotification(UUID characteristicUuid) {
        // Only removes the cache entry so registerCached will not restore it; no notification
        // setting is written to the device here.
        characteristicMap.remove(characteristicUuid.toString());
    }

    /**
     * Returns null when the connected device lacks the service.
     */
    public BluetoothGattCharacteristic getCharacteristic(UUID service,UUID characteristicUUID) {
        BluetoothGattService serviceUUID=m_bluetoothGatt.getService(service);

        if(serviceUUID==null){
            return null;
        }
        return  serviceUUID.getCharacteristic(characteristicUUID);
    }
    public void writeData(byte[] data, BluetoothGattCharacteristic characteristic) {
        // Returns without writing if there is no characteristic or no GATT connection.
        if(characteristic==null||m_bluetoothGatt==null)
            return;
        LogUtils.log("读取当前服务的UUid" + characteristic.getService().getUuid());
        LogUtils.log("读取当前特性的UUid" + characteristic.getUuid());
        characteristic.setValue(data);

        m_bluetoothGatt.writeCharacteristic(characteristic);
        LogUtils.log(new ByteArrayLog(data, "-> 写出数据" + deviceName() + deviceName()
                + "device: " + m_bluetoothGatt.getDevice().toString()
                + " service: " + characteristic.getService().getUuid().toString()
                + "  character: " + characteristic.getUuid().toString()));
    }

    @Override
    public String deviceName() {
        return "【刺激器】";
    }
    @Override
    public boolean isPulserConnetion() {
        return true;
    }

}
